/*
 * Feeds red-packet entries to a ListView, one row per entry, with title, claim time, validity
 * range, total and remaining amount. Inflated rows are reused: each row keeps a ViewHolder in its
 * tag, so its text views are looked up only once. A null list counts as empty.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevan.express.bean.RedPacketDetail;

import java.util.ArrayList;

public class RedPacketAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RedPacketDetail> arrayList = null;

	public RedPacketAdapter(Context context,
			ArrayList<RedPacketDetail> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so the ListView never asks getView for a position.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates redpacketitem only when no recycled row is passed in, caching its five text views
	 * in a ViewHolder set as the row's tag. A recycled row gets its holder back from the tag and
	 * is filled with the entry at position. Amounts are shown with a ￥ sign, and the remaining
	 * amount has its own label.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		RedPacketDetail redPacketDetail = arrayList.get(position);
		if (redPacketDetail != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.redpacketitem, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvRPITitle = (TextView) convertView
						.findViewById(R.id.tvRPITitle);
				viewHolder.tvRPITime = (TextView) convertView
						.findViewById(R.id.tvRPITime);
				viewHolder.tvRPIValidateTime = (TextView) convertView
						.findViewById(R.id.tvRPIValidateTime);
				viewHolder.tvRPITotalMoney = (TextView) convertView
						.findViewById(R.id.tvRPITotalMoney);
				viewHolder.tvRPIRemainMoney = (TextView) convertView
						.findViewById(R.id.tvRPIRemainMoney);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvRPITitle.setText(redPacketDetail.getTitle());
			viewHolder.tvRPITime.setText(redPacketDetail.getDateCreate()
					+ "领取");
			viewHolder.tvRPIValidateTime.setText("有效期 "
					+ redPacketDetail.getDateBegin() + "至"
					+ redPacketDetail.getDateEnd());
			viewHolder.tvRPITotalMoney.setText("￥"
					+ redPacketDetail.getAmount());
			viewHolder.tvRPIRemainMoney.setText("余额  ￥"
					+ redPacketDetail.getRemain());

			view = convertView;

		}
		return view;
	}

	/**
	 * Holds a row's text views between getView calls so a recycled row needs no findViewById.
	 */
	private class ViewHolder {
		public TextView tvRPITitle, tvRPITime, tvRPIValidateTime,
				tvRPITotalMoney, tvRPIRemainMoney;
	}
}
