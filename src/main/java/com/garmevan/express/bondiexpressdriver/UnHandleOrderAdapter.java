/*
 * Adapter that shows pending orders from a list of PushOrderDetail, one row per order with its
 * time, a real-time or reserved flag, start and end addresses and expected price. It keeps the
 * list it is given instead of a copy, so changes to that list appear after notifyDataSetChanged.
 * Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevan.express.bean.PushOrderDetail;

import java.util.List;

/**
 * 未处理订单适配器
 */
public class UnHandleOrderAdapter extends BaseAdapter {

	private Context context = null;

	private List<PushOrderDetail> pushOrderDetails = null;

	public UnHandleOrderAdapter(Context context, List<PushOrderDetail> arrayList) {
		this.context = context;
		// Stores the caller's list reference; a null list gives an empty adapter.
		pushOrderDetails = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not called for it.
		return (pushOrderDetails != null ? pushOrderDetails.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (pushOrderDetails != null ? pushOrderDetails.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Uses the order's own ID, which the list's click handler can read back as the row ID.
		return (pushOrderDetails != null ? pushOrderDetails.get(position).getId() : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		PushOrderDetail pushOrderDetail = pushOrderDetails.get(position);

		ViewHolder viewHolder = null;

		// The row is inflated and its TextViews are looked up only once; recycled rows get the
		// ViewHolder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.unhandleorderitem, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.tvUHOITime = (TextView) convertView.findViewById(R.id.tvUHOITime);
			viewHolder.tvUHOIFlag = (TextView) convertView.findViewById(R.id.tvUHOIFlag);
			viewHolder.tvUHOIStartAddress = (TextView) convertView.findViewById(R.id.tvUHOIStartAddress);
			viewHolder.tvUHOIEndAddress = (TextView) convertView.findViewById(R.id.tvUHOIEndAddress);
			viewHolder.tvUHOIPrice = (TextView) convertView.findViewById(R.id.tvUHOIPrice);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvUHOITime.setText(pushOrderDetail.getExecuteTime());
		viewHolder.tvUHOIStartAddress.setText(pushOrderDetail.getStartAddress());
		viewHolder.tvUHOIEndAddress.setText(pushOrderDetail.getEndAddress());

		// A message type of 1 is shown as real-time ("实时"); any other value is shown as a
		// reservation ("预约").
		if (pushOrderDetail.getMessageType() == 1) {
			viewHolder.tvUHOIFlag.setText("实时");
		} else {
			viewHolder.tvUHOIFlag.setText("预约");
		}
		// Concatenating with "" turns the numeric price into text for setText.
		viewHolder.tvUHOIPrice.setText("" + pushOrderDetail.getExpectPrice());

		return convertView;
	}

	private class ViewHolder {
		public TextView tvUHOITime;
		public TextView tvUHOIFlag;
		public TextView tvUHOIStartAddress;
		public TextView tvUHOIEndAddress;
		public TextView tvUHOIPrice;
	}
}
