/*
 * Loads one order's details by id from the web service on a background thread and shows them
 * read-only. onCreate reads the id, binds the views, creates a main-looper Handler, and only then
 * starts the fetch. The handler fills the views from the response, or shows the error and closes
 * the screen. The destroyed flag and onDestroy keep results that arrive after teardown from
 * touching the views, and the wake lock is held only between onResume and onPause.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.client.WebServiceClient;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FinishedOrderDetail extends Activity {
	/**
	 * 当前Activity的名称
	 */
	private static final String TAG = "FinishedOrderDetail";
	/**
	 * Value of Message.what for the order detail result.
	 */
	private final static int FINISHED_GETORDERDETAIL = 1;
	/**
	 * From the "ID" extra, default 0, and passed unchanged to the web service.
	 */
	private int orderID = 0;
	private ProgressDialog progressDialog;
	private TextView tvFODBringBackOrder;
	private TextView tvFODBringBackMoney;
	private TextView tvFODIsNeedCarry;
	private TextView tvFODOrderType;
	private TextView tvFODOrderTime;
	private TextView tvFODPayType;
	private TextView tvFODRemark;
	private TextView tvFODPrice;
	private Button btnFODClose;
	private ImageButton ibtnFODBack;
	private ListView lvFODAddresses;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private Handler handler = null;
	/** Set in onDestroy; a result that the worker thread posts after it is dropped. */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finishedorderdetail);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"FinishedOrderDetailWakeLock");

		orderID = this.getIntent().getIntExtra("ID", 0);

		this.initControl();

		// Must be created before getOrderDetail() runs, because the worker thread sends to this
		// field and would otherwise find it null.
		handler = new Handler(this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// 完成获取订单数据
				if (msg.what == FINISHED_GETORDERDETAIL && !destroyed) {
					// 关闭ProgressDialog
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// On success the views are filled; on failure the error is shown and the
					// screen closes.
					OrderDetailResponseMessage temp = (OrderDetailResponseMessage) msg.obj;
					if (temp.getSuccess()) {
						setOrderInfo(temp);
					} else {
						Toast.makeText(
								FinishedOrderDetail.this,
								"获取订单信息错误："
										+ temp.getMessage(),
								Toast.LENGTH_SHORT).show();

						FinishedOrderDetail.this.finish();
					}

				}
			}
		};

		// Starts the fetch; the dialog it opens is closed by the handler or by onDestroy.
		this.getOrderDetail();

	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		ibtnFODBack = (ImageButton) findViewById(R.id.ibtnFODBack);
		ibtnFODBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishedOrderDetail.this.finish();
			}
		});

		lvFODAddresses = (ListView) findViewById(R.id.lvFODAddresses);

		tvFODBringBackOrder = (TextView) findViewById(R.id.tvFODBringBackOrder);
		tvFODBringBackMoney = (TextView) findViewById(R.id.tvFODBringBackMoney);
		tvFODIsNeedCarry = (TextView) findViewById(R.id.tvFODIsNeedCarry);
		tvFODOrderType = (TextView) findViewById(R.id.tvFODOrderType);
		tvFODOrderTime = (TextView) findViewById(R.id.tvFODOrderTime);
		tvFODPayType = (TextView) findViewById(R.id.tvFODPayType);
		tvFODRemark = (TextView) findViewById(R.id.tvFODRemark);
		tvFODPrice = (TextView) findViewById(R.id.tvFODPrice);

		btnFODClose = (Button) findViewById(R.id.btnFODClose);
		btnFODClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinishedOrderDetail.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause, so the lock is held only while the screen is in the
		// foreground.
		this.wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.wakeLock.release();
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		// The dialog is shown before the thread starts so that the handler always has a dialog to
		// dismiss.
		progressDialog = ProgressDialog.show(FinishedOrderDetail.this, "",
				getText(R.string.loadingdata));
		Thread t = new Thread() {
			public void run() {
				OrderDetailResponseMessage orderDetailResponseMessage = (OrderDetailResponseMessage) WebServiceClient
						.getOrderDetail(orderID);
				Message msg = new Message();
				msg.what = FINISHED_GETORDERDETAIL;
				msg.obj = orderDetailResponseMessage;
				// If the activity is gone by now, onDestroy has already removed queued messages
				// and set the flag, so this result is ignored.
				handler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * @param orderDetailResponseMessage
	 *            ，设置显示信息
	 */
	private void setOrderInfo(
			OrderDetailResponseMessage orderDetailResponseMessage) {

		ArrayList<PathDetail> listPaths = orderDetailResponseMessage.getPaths();
		// The order's stops are listed through PathAdapter.
		PathAdapter pathAdapter = new PathAdapter(this, listPaths, false, 0);
		lvFODAddresses.setAdapter(pathAdapter);

		// Each yes or no flag is shown as 是 when true and 否 when false.
		tvFODBringBackOrder.setText(orderDetailResponseMessage.getBackOrder() ? "是"
				: "否");
		tvFODBringBackMoney.setText(orderDetailResponseMessage.getBackMoney() ? "是"
				: "否");
		tvFODIsNeedCarry.setText(orderDetailResponseMessage.getNeedCarry() ? "是"
				: "否");
		// Only an IsNeedNow value of 1 shows the real-time label; any other value shows the
		// reservation label.
		tvFODOrderType
				.setText(orderDetailResponseMessage.getIsNeedNow() == 1 ? R.string.orderdetail_realtimeorder
						: R.string.orderdetail_subscribe);
		tvFODOrderTime.setText(orderDetailResponseMessage.getExecuteDateTime());
		// Pay type 1 shows balance payment; any other value shows cash.
		tvFODPayType
				.setText(orderDetailResponseMessage.getPayType() == 1 ? "余额支付"
						: "现金支付");
		// An empty or missing remark is shown as "无".
		tvFODRemark
				.setText(orderDetailResponseMessage.getRemark() == null
						|| orderDetailResponseMessage.getRemark().length() <= 0 ? "无"
						: orderDetailResponseMessage.getRemark());
		// Always two decimals and at least one integer digit: 12.5 shows as "12.50元" and 3 as
		// "3.00元".
		DecimalFormat df = new DecimalFormat("######0.00");
		tvFODPrice.setText(df.format(orderDetailResponseMessage.getPrice())
				+ "元");

	}

	@Override
	protected void onDestroy() {
		// Drops any pending result, and any posted later, so the handler does not update views or
		// call finish() after the activity is destroyed; the loading dialog closes here instead.
		destroyed = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Clears anything still queued for the handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

}
