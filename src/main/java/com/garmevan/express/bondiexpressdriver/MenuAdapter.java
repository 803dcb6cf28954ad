/*
 * Shows each MenuInformation's name in the platform's simple_list_item_1 row, and reuses recycled
 * views instead of inflating each time.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevan.express.bean.MenuInformation;

import java.util.ArrayList;

/**
 * Binds MenuInformation rows, one line with the menu's name each.
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuInformation> arrayList;

	public MenuAdapter(Context context, ArrayList<MenuInformation> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown and nothing throws.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is passed; text1 is the single TextView of that
		// layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(arrayList.get(position).getMenuName());
		return convertView;
	}
}
