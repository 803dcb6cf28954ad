/*
 * Shows the fare breakdown for the current order, draws its driving route on a Baidu map, and
 * sends the finish request to the server. Prices come from the shared CurrentDriverPrices
 * singleton, or from a background fetch when no wait price is cached. Each background thread posts
 * its result to a main-looper Handler, which updates the views and the shared order and driver
 * state. calculate() sums the fare into totalPay, which the finish request sends. A receiver
 * registered in onCreate and unregistered in onDestroy opens order screens on reservation pushes,
 * and the wake lock is held only between onResume and onPause.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import baidu.mapapi.overlayutil.DrivingRouteOverlay;
import baidu.mapapi.overlayutil.OverlayManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.FinishServiceResponseMessage;
import com.garmevan.express.bean.GetPricesResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.util.MobileUtil;

import java.util.ArrayList;

public class ExpressInvoice extends Activity {
	/**
	 * 当前Activity的名称
	 */
	private static final String TAG = "ExpressInvoice";
	/**
	 * Values of Message.what that tell the handler which background call produced msg.obj.
	 */
	private final static int FINISHED_GETPRICES = 1;
	private final static int FINISHED_ORDER = 2;
	/**
	 * Set only by calculate(); finishedOrder() sends it as the amount paid, so it stays 0 until a
	 * calculation has run.
	 */
	private double totalPay = 0;
	/**
	 * Read from the "ID" extra, default 0; the finish request takes the order id from CurrentOrder
	 * instead.
	 */
	private int orderID;
	/**
	 * Null until the first fetch returns; the finish button checks its success flag to choose
	 * between fetching again and finishing.
	 */
	private GetPricesResponseMessage getPricesResponseMessage;
	private TextView tvEITotalMomey;
	private TextView tvEIStartPayDesc;
	private TextView tvEIStartPay;
	private TextView tvEIWaitPayDesc;
	private TextView tvEIWaitPay;
	private TextView tvEIExceedPayDesc;
	private TextView tvEIExceedPay;
	private Button btnEIStartListenOrder;
	/**
	 * Shown by getPrices() and finishedOrder() just before their threads start, then dismissed and
	 * cleared by the handler for either message.
	 */
	private ProgressDialog progressDialog;
	private MapView mvEIView;
	private BaiduMap baiduMap;
	private PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the lock is held only
	 * while the activity is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;

	private Handler handler = null;
	private ExpresInvoiceReceiver expresInvoiceReceiver;
	private RoutePlanSearch routePlanSearch;
	private OverlayManager overlayManager;

	private void initHandler() {
		// Bound to the main looper so results sent from worker threads update views and start
		// activities on the UI thread.
		handler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// 关闭ProgressDialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (msg.what == FINISHED_GETPRICES) {
					getPricesResponseMessage = (GetPricesResponseMessage) msg.obj;
					// On failure the stored prices are left as they were and the invoice is not
					// recalculated; the finish button then fetches the prices again.
					if (!getPricesResponseMessage.getSuccess()) {
						Toast.makeText(ExpressInvoice.this, "获取价格信息失败！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Copies every price field into the shared singleton and saves it, so a later
					// invoice whose cached wait price is above zero skips the network fetch.
					CurrentDriverPrices.getInstance().setStartKM(
							getPricesResponseMessage.getStartKM());
					CurrentDriverPrices.getInstance().setWaitUnit(
							getPricesResponseMessage.getWaitUnit());
					CurrentDriverPrices.getInstance().setPriceUnit(
							getPricesResponseMessage.getPriceUnit());
					CurrentDriverPrices.getInstance().setExceedPrice(
							getPricesResponseMessage.getExceedPrice());
					CurrentDriverPrices.getInstance().setStartPrice(
							getPricesResponseMessage.getStartPrice());
					CurrentDriverPrices.getInstance().setFreeWaitTime(
							getPricesResponseMessage.getFreeWaitTime());
					CurrentDriverPrices.getInstance().setWaitPrice(
							getPricesResponseMessage.getWaitPrice());
					CurrentDriverPrices.getInstance().setCarTypeName(
							getPricesResponseMessage.getCarTypeName());
					// 写入数据库
					CurrentDriverPrices.getInstance().writeDataToDB();

					// Runs after the singleton is filled, because calculate() reads its prices
					// from there and not from the response.
					calculate();
				}

				if (msg.what == FINISHED_ORDER) {
					FinishServiceResponseMessage finishServiceResponseMessage = (FinishServiceResponseMessage) msg.obj;
					if (finishServiceResponseMessage.getSuccess()) {
						// On success the current order is finished, the driver goes back to
						// WaitingOrder, and the WaitingOrder screen opens with listening switched
						// on; CLEAR_TOP removes activities above an existing WaitingOrder in the
						// task.
						CurrentOrder.getInstance().finishOrder();
						CurrentDriverInformation.getInstance().setDriverState(
								DriverState.WaitingOrder);
						Intent i = new Intent(ExpressInvoice.this,
								WaitingOrder.class);
						i.putExtra("IsStartLinister", true);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ExpressInvoice.this.startActivity(i);
					} else {
						// On failure the screen stays and shows the server's message, so the
						// driver can press the button again.
						Toast.makeText(ExpressInvoice.this,
								finishServiceResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();

					}

				}
			}
		};
	}

	/**
	 * A map tap hides any open info window; POI taps return false, so they are not consumed.
	 */
	private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * 
		 * @param point
		 *            点击的地理坐标
		 */
		public void onMapClick(LatLng point) {
			baiduMap.hideInfoWindow();
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 * 
		 * @param poi
		 *            点击的 poi 信息
		 */
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressinvoice);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The full wake lock keeps the device awake along with FLAG_KEEP_SCREEN_ON set above.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"ExpressInvoiceWakeLock");
		initHandler();

		// Listens for the two reservation actions for as long as this activity exists.
		expresInvoiceReceiver = new ExpresInvoiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garmevan.express.bondiexpressdriver.getyuyueorder");
		filter.addAction("com.garmevan.express.bondiexpressdriver.yuyueorderremind");
		registerReceiver(expresInvoiceReceiver, filter);

		orderID = this.getIntent().getIntExtra("ID", 0);

		mvEIView = (MapView) findViewById(R.id.mvEIView);
		mvEIView.showZoomControls(false);
		mvEIView.showScaleControl(false);// 隐藏比例尺

		tvEITotalMomey = (TextView) findViewById(R.id.tvEITotalMomey);
		tvEIStartPayDesc = (TextView) findViewById(R.id.tvEIStartPayDesc);
		tvEIStartPay = (TextView) findViewById(R.id.tvEIStartPay);
		tvEIWaitPayDesc = (TextView) findViewById(R.id.tvEIWaitPayDesc);
		tvEIWaitPay = (TextView) findViewById(R.id.tvEIWaitPay);
		tvEIExceedPayDesc = (TextView) findViewById(R.id.tvEIExceedPayDesc);
		tvEIExceedPay = (TextView) findViewById(R.id.tvEIExceedPay);
		btnEIStartListenOrder = (Button) findViewById(R.id.btnEIStartListenOrder);

		btnEIStartListenOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the last price fetch has failed, calculate() has not run and totalPay is
				// still 0, so the press fetches the prices again instead of finishing the order.
				if (getPricesResponseMessage != null && !getPricesResponseMessage.getSuccess()) {
					getPrices();
				} else {
					finishedOrder();
				}
			}
		});

		// A wait price of zero or less is taken to mean no cached prices, so they are fetched;
		// otherwise the fare is computed at once. On a first run with wait price 0.0 the fetch
		// runs, and calculate() follows from the handler.
		if (CurrentDriverPrices.getInstance().getWaitPrice() <= 0.0) {
			getPrices();
		} else {
			this.calculate();
		}

		// 百度地图
		/* 初始化地图 */
		baiduMap = mvEIView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));// 定位图标

		// Fixed zoom level 15 until the route overlay, once drawn, zooms to fit the route.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		baiduMap.setMapStatus(msu);

		baiduMap.setOnMapClickListener(mapClickListener);
		// Results of the search arrive at getRoutePlanResultListener; the search is destroyed in
		// onDestroy.
		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(getRoutePlanResultListener);

		// Needs the current order's path list from CurrentOrder to be non-empty, since its last
		// element is the route's end.
		planRoute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.wakeLock.release();
	}

	@Override
	protected void onDestroy() {

		// The route search and map view are released before the receiver is unregistered and the
		// superclass is told.
		routePlanSearch.destroy();
		mvEIView.onDestroy();
		unregisterReceiver(expresInvoiceReceiver);
		super.onDestroy();
	}

	private void finishedOrder() {
		progressDialog = ProgressDialog.show(ExpressInvoice.this, "",
				getText(R.string.processdata));
		Thread t = new Thread() {
			public void run() {
				// The network call runs off the UI thread; it sends the driver id, order id,
				// totalPay, run distance, current longitude then latitude, wait time and wait pay.
				FinishServiceResponseMessage finishServiceResponseMessage = (FinishServiceResponseMessage) WebServiceClient
						.finishService(CurrentDriverInformation.getInstance()
								.getDriverID(), CurrentOrder.getInstance()
								.getCurrentOrderDetailResponseMessage().getId(),
								totalPay, CurrentOrder.getInstance()
										.getRunDistance(), CurrentLocation
										.getInstance().getLongitude(),
								CurrentLocation.getInstance().getLatitude(),
								CurrentOrder.getInstance().getWaitTime(),
								CurrentOrder.getInstance().getWaitPayMoney());
				Message msg = new Message();
				msg.what = FINISHED_ORDER;
				msg.obj = finishServiceResponseMessage;

				handler.sendMessage(msg);
			}
		};

		t.start();

	}

	/**
	 * 执行订单时不允许返回，只提示
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(ExpressInvoice.this, "正在执行订单，不能退出执行！",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 计算价格
	 */
	private void calculate() {
		// The total is the start price plus the order's wait pay and exceed pay. For example start
		// 10.0, wait 2.5 and exceed 7.5 give 20.0; each part is shown with the unit string
		// appended, while the total is shown bare as "20.0".
		double total = 0.0;
		tvEIStartPayDesc.setText(CurrentDriverPrices.getInstance()
				.getStartDescription());
		tvEIStartPay.setText(""
				+ CurrentDriverPrices.getInstance().getStartPrice()
				+ getText(R.string.expressinvoice_payutil));
		total += CurrentDriverPrices.getInstance().getStartPrice();

		tvEIWaitPayDesc.setText(CurrentDriverPrices.getInstance()
				.getWaitDescription());
		tvEIWaitPay.setText(""
				+ CurrentOrder.getInstance().getWaitPayMoney()
				+ getText(R.string.expressinvoice_payutil));
		total += CurrentOrder.getInstance().getWaitPayMoney();

		tvEIExceedPayDesc.setText(CurrentDriverPrices.getInstance()
				.getExceedPayDescription());
		tvEIExceedPay.setText(""
				+ CurrentOrder.getInstance().getExceedPayMoney()
				+ getText(R.string.expressinvoice_payutil));
		total += CurrentOrder.getInstance().getExceedPayMoney();
		tvEITotalMomey.setText("" + total);
		// Saved for finishedOrder(), which sends this value as the amount paid.
		totalPay = total;

	}

	private void getPrices() {
		progressDialog = ProgressDialog.show(ExpressInvoice.this, "",
				getText(R.string.processdata));
		Thread t = new Thread() {
			public void run() {
				// This call takes latitude before longitude, unlike finishService, which takes
				// longitude first.
				GetPricesResponseMessage gprm = (GetPricesResponseMessage) WebServiceClient.getPrices(
						CurrentDriverInformation.getInstance().getDriverID(),
						CurrentLocation.getInstance().getLatitude(),
						CurrentLocation.getInstance().getLongitude());
				Message msg = new Message();
				msg.what = FINISHED_GETPRICES;
				msg.obj = gprm;

				handler.sendMessage(msg);// 向handler发消息
			}
		};

		t.start();
	}

	private OnGetRoutePlanResultListener getRoutePlanResultListener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result shows the toast and returns; a non-null error shows it and falls
			// through, so an ambiguous address shows both toasts.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ExpressInvoice.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				if (result == null) {
					return;
				}
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				Toast.makeText(ExpressInvoice.this, "抱歉，起终点或途经点地址有岐义!",
						Toast.LENGTH_SHORT).show();
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Only the first route line is drawn; the overlay also handles marker taps and
				// zooms the map to fit the route.
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(
						baiduMap);
				overlayManager = overlay;
				baiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
		}
	};

	private void planRoute() {
		// The start is the first path whose index is 1; if none has index 1, the coordinates of a
		// new, empty PathDetail are used. The end is always the last element of the list.
		PathDetail pathDetailFirst = new PathDetail();
		// 获取起点
		for (PathDetail pd : CurrentOrder.getInstance()
				.getCurrentOrderDetailResponseMessage().getPaths()) {
			if (pd.getIndex() == 1) {
				pathDetailFirst = pd;
				break;
			}
		}
		// 获取端点
		PathDetail pathDetailEnd = CurrentOrder.getInstance()
				.getCurrentOrderDetailResponseMessage().getPaths()
				.get(CurrentOrder.getInstance().getCurrentOrderDetailResponseMessage().getPaths().size() - 1);
		LatLng startPosition = new LatLng(pathDetailFirst.getLatitude(),
				pathDetailFirst.getLongitude());
		LatLng endPosition = new LatLng(pathDetailEnd.getLatitude(),
				pathDetailEnd.getLongitude());
		// Waypoints are, in list order, every path except the last whose index is not 1. For paths
		// with indices 1, 2, 3 the start is the first, the second is a waypoint, and the end is
		// the third.
		ArrayList<PlanNode> passBys = new ArrayList<PlanNode>();
		// 设置途经点
		if (CurrentOrder.getInstance().getCurrentOrderDetailResponseMessage()
				.getPaths().size() > 1) {
			for (int i = 0; i < CurrentOrder.getInstance()
					.getCurrentOrderDetailResponseMessage().getPaths().size() - 1; i++) {
				if (CurrentOrder.getInstance()
						.getCurrentOrderDetailResponseMessage().getPaths()
						.get(i).getIndex() != 1
						&& i != CurrentOrder.getInstance()
								.getCurrentOrderDetailResponseMessage()
								.getPaths().size() - 1) {
					PlanNode pn = PlanNode.withLocation(new LatLng(CurrentOrder
							.getInstance()
							.getCurrentOrderDetailResponseMessage().getPaths()
							.get(i).getLatitude(), CurrentOrder.getInstance()
							.getCurrentOrderDetailResponseMessage().getPaths()
							.get(i).getLongitude()));
					passBys.add(pn);
				}
			}
		}
		PlanNode startNode = PlanNode.withLocation(startPosition);
		PlanNode endNode = PlanNode.withLocation(endPosition);

		DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption()
				.from(startNode).to(endNode);
		// passBy is set only when at least one waypoint was found.
		if (passBys.size() > 0) {
			drivingRoutePlanOption.passBy(passBys);
		}
		routePlanSearch.drivingSearch(drivingRoutePlanOption);
	}

	/**
	 * Copies the pushed order's extras into a PushOrderDetail, then routes by action; only the id
	 * is passed on to the next screen.
	 */
	private class ExpresInvoiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			PushOrderDetail pushOrderDetail = new PushOrderDetail();
			// A notice action does nothing; any other action copies the extras.
			if (actionName.equals("com.garmevan.express.bondiexpressdriver.notice")) {

			} else {
				pushOrderDetail.setId(intent.getIntExtra("ID", 0));
				pushOrderDetail.setStartAddress(intent
						.getStringExtra("StartAddress"));
				pushOrderDetail
						.setEndAddress(intent.getStringExtra("EndAddress"));
				pushOrderDetail.setCarType(intent.getIntExtra("CarType", 0));
				pushOrderDetail.setDriverID(intent.getIntExtra("DriverID", 0));
				pushOrderDetail
						.setExecuteTime(intent.getStringExtra("ExecuteTime"));
				pushOrderDetail.setLatitude(intent.getDoubleExtra("Latitude",
						0.0));
				pushOrderDetail.setLongitude(intent.getDoubleExtra("Longitude",
						0.0));
				pushOrderDetail.setRegTime(intent.getStringExtra("RegTime"));

				if (actionName
						.equals("com.garmevan.express.bondiexpressdriver.getyuyueorder")) {
					// A new reservation vibrates for 2000, marks the driver as StartOrder and
					// opens OrderDetail for the pushed id.
					MobileUtil.vibrate(ExpressInvoice.this, 2000);
					CurrentDriverInformation
							.getInstance()
							.setDriverState(
									DriverState.StartOrder);
					Intent i = new Intent(ExpressInvoice.this,
							OrderDetail.class);
					i.putExtra("ID", pushOrderDetail.getId());
					ExpressInvoice.this.startActivity(i);
				} else if (actionName
						.equals("com.garmevan.express.bondiexpressdriver.yuyueorderremind")) {
					// A reservation reminder sets the same state without vibrating and opens
					// PreviewOrderDetail instead.
					CurrentDriverInformation
							.getInstance()
							.setDriverState(
									DriverState.StartOrder);
					Intent i = new Intent(ExpressInvoice.this,
							PreviewOrderDetail.class);
					i.putExtra("ID", pushOrderDetail.getId());
					ExpressInvoice.this.startActivity(i);
				}
			}

		}

	}
}
