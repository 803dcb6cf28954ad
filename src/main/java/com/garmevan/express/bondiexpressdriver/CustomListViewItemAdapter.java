/*
 * Shows each CustomListViewItem as a customlistviewitem row with its name and id in two text
 * views, and reuses the recycled view when one is passed in.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevan.express.bean.CustomListViewItem;

import java.util.ArrayList;

/**
 * Binds CustomListViewItem rows (an id and a name) to customlistviewitem views, for a ListView
 * or a Spinner.
 */
public class CustomListViewItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CustomListViewItem> arrayList;

	public CustomListViewItemAdapter(Context context,
			ArrayList<CustomListViewItem> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
		// Inflates only when no recycled row is passed; with attachToRoot false, the parent list
		// adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customlistviewitem, parent, false);
		}
		CustomListViewItem item = arrayList.get(position);
		((TextView) convertView.findViewById(R.id.tvCLVIName)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tvCLVIID)).setText(item.getId());
		return convertView;
	}
}
