/*
 * Turns BriefOrderDetail rows into the platform's two-line simple_list_item_2 layout, and inflates
 * only when no recycled view is passed in.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevan.express.bean.BriefOrderDetail;

import java.util.ArrayList;

/**
 * Binds BriefOrderDetail rows: the start time and status, then the route and the price.
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BriefOrderDetail> arrayList;

	public OrderAdapter(Context context, ArrayList<BriefOrderDetail> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		// For example, start time "09:30", status "Done", addresses A and B and price 25.0 give
		// the lines "09:30  Done" and "A → B  ￥25.0".
		BriefOrderDetail order = arrayList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(order
				.getStartTime() + "  " + order.getOrderStatus());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(order
				.getStartAddress() + " → " + order.getEndAddress() + "  ￥"
				+ order.getPrice());
		return convertView;
	}
}
