/*
 * Screen that lists the driver's pending orders from the CurrentUnHandleOrders singleton and
 * redraws the list once a second. notifyChange posts itself again through handler on each run, so
 * the list picks up orders added to that shared list elsewhere, and onDestroy removes the pending
 * callback to end the loop. Tapping an order sets the driver state to StartOrder and opens
 * OrderDetail with the order ID. A full wake lock is held between onResume and onPause.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentUnHandleOrders;

/**
 * 未处理订单中心Activity
 */
public class UnHandleOrderCenter extends Activity {

	private static final String TAG = "UnHandleOrderCenter";

	/**
	 * Delay between list refreshes, in milliseconds.
	 */
	private static final int TIME = 1000; // ms

	private ImageButton ibtnUHOCBack;

	private ListView lvUHOCList;

	// 电源管理
	private PowerManager powerManager = null;
	// WakeLock
	private PowerManager.WakeLock wakeLock = null;

	// Adapter
	private UnHandleOrderAdapter adapter = null;

	// 定时刷新列表
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unhandleordercenter);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 初始化电源管理
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "UnHandleOrderCenterWakeLock");

		// 初始化订单列表
		adapter = new UnHandleOrderAdapter(this, CurrentUnHandleOrders
				.getInstance().getUnHandleOrders());

		lvUHOCList = (ListView) findViewById(R.id.lvUHOCList);
		// The adapter is given the shared list itself, so each notifyDataSetChanged from
		// notifyChange shows its current contents.
		lvUHOCList.setAdapter(adapter);
		lvUHOCList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						PushOrderDetail pushOrderDetail = (PushOrderDetail) adapter
								.getItem(position);

						// getItem returns null only when the adapter has no list, and then no
						// state change or navigation happens.
						if (pushOrderDetail != null) {
							CurrentDriverInformation.getInstance()
									.setDriverState(DriverState.StartOrder);
							Intent i = new Intent(UnHandleOrderCenter.this,
									OrderDetail.class);
							// OrderDetail receives the order by its ID under the "ID" key.
							i.putExtra("ID", pushOrderDetail.getId());
							startActivity(i);
						}
					}
				});

		ibtnUHOCBack = (ImageButton) findViewById(R.id.ibtnUHOCBack);
		ibtnUHOCBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created in onCreate on the main thread, so notifyChange runs on the UI thread, where
		// notifyDataSetChanged may be called.
		handler = new Handler();
		handler.postDelayed(notifyChange, TIME);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending notifyChange so the loop stops and no refresh runs after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 释放电源同步锁
		wakeLock.release();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// 获取电源同步锁，使得手机处于正常不锁定状态
		wakeLock.acquire();

		super.onResume();
	}

	// 每隔一段时间刷新订单列表
	Runnable notifyChange = new Runnable() {
		@Override
		public void run() {
			try {
				// The next run is scheduled before the refresh, so the cycle keeps going even if
				// the refresh throws.
				handler.postDelayed(this, TIME);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
}
