/*
 * Driver's main screen: shows the driver's position and nearby drivers on a map, and switches
 * order listening on or off with the server. Location fixes arrive every 2000 ms at
 * bdLocationListener. The listener moves the driver's own marker and posts GETNEARDRIVER on the
 * first fix, after a tap on the locate icon, or after a move of 1000 m or more. Each server call
 * runs on a new Thread and posts its result as a Message to the main-thread handler, and the views
 * are changed from there. Orders arrive either as broadcasts to WaitingOrderReceiver or through a
 * 3-second RUNORDER poll of CurrentUnHandleOrders, and both paths are gated by isListening and
 * isShowOrderNotify.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.GetPricesResponseMessage;
import com.garmevan.express.bean.LoginOutResponseMessage;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.NearDriver;
import com.garmevan.express.bean.NearDriverResponseMessage;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.bean.StartListenOrderResponseMessage;
import com.garmevan.express.bean.StopListenOrderResponseMessage;
import com.garmevan.express.client.ActivityManager;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentUnHandleOrders;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.service.LocationService;
import com.garmevan.express.util.BaiduMapUtil;
import com.garmevan.express.util.FormateUtil;
import com.garmevan.express.util.MobileUtil;

import java.util.ArrayList;

/**
 * 司机主页面，显示司机当前状态，位置，司机是否进入听单状态或者说空闲状态，司机进入听单状态即可以接单，并可以看到周围司机的位置信息       
 */
public class WaitingOrder extends Activity {
	
	/**
	 * 地图   
	 */
    private MapView mvWONearDriver;
    
    /**
     * 地图控制     
     */
    private BaiduMap baiduMap = null;
    
    /**
     * 是否需要重新绘制地图    
     */
    private boolean isNeedRender = true;
    
    /**
     * 当前的坐标  
     */
    private LatLng currentLatLng;
    
    /**
     * 准备开始听单按钮
     */
    private Button btnWOStartListen;
    
    /**
     * 司机标记图标  
     */
    private BitmapDescriptor bitmapDescriptor;
    
    /**
     * FULL_WAKE_LOCK created in onCreate. It is acquired in onResume and released in onPause, so
     * it is held only while this screen is in the foreground.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    
    /**
     * 用户中心 图标  
     */
    private ImageButton ibtnWOUserInfo;
    /**
     * 还未被处理的订单 图标  
     */
    private ImageButton ibtnWOUnHandleOrders;
    
    /**
     * 定位按钮
     */
    private ImageView ivWOLocation;
    
    /**
     * 更新位置状态 图标 
     */
    private ImageButton ibtnWOStatus;
    
    /**
     * 更新位置状态标题  
     */
    private TextView tvWOStatus;
    
    /**
     * 当前位置  
     */
    private TextView tvLocation;
    
    /**
     * 更新位置时间标题     
     */
    private TextView tvWOUpdateTime;
    
    /**
     * 当前界面标题   
     */
    private TextView tvWOTitle;
    
    /**
     * 弹出对话框   
     */
    private ProgressDialog progressDialog;
    
    /**
     * 是否已经弹出订单  
     */
    private boolean isShowOrderNotify = false;
    
    /**
     * 是否处于听单状态  
     */
    private boolean isListening = false;
    
    /**
     * 是否更新位置成功 
     */
    private boolean isUpdateLocationSuccess = false;
    
    /**
     * 上次定位结果  
     */
    private LatLng lastLatLng;
    
    /**
     * 上次定位是在多少秒钱  
     */
    private int lastUpdateLocationSeconds = 0;
    
    /**
     * 是否需要重置上次定位计时  
     */
    private boolean isNeedResetTime = false;
    
    /**
     * 登录返回的司机基本信息    
     */
    private LoginResponseMessage loginResponseMessage;
    
    /**
     * 获取周围司机消息类具体的信息
     */
    private volatile ArrayList<NearDriver> nearDrivers = null;
    
    /**
     * 是否需要请求当前所在经纬度 
     */
    private boolean isRequest = true;
    
    /**
     * 进入页面时是否直接开始听单
     */
    private boolean isStartLinister = false;
    
    /**
     * 状态改变类     
     */
    private WaitingOrderReceiver receiver = null;
    
    /**
     * 更新上次定位时间显示的间隔  
     */
    private static final int LOCATION_TIME = 1000;
    
    /**
     * 更新上次定位时间显示的handler    
     */
    private Handler handlerUpdateLocation = null;
   
    /**
     * 更新上次定位时间
     */
    private Runnable updateLocationRunnable = new Runnable() {
		
		@Override
		public void run() {
			// isNeedResetTime is set by WaitingOrderReceiver after a successful location-changed
			// broadcast. This tick uses it once, so the display shows 0 and then counts up again:
			// 0, 1, 2, 3 over the next three seconds without another update.
			if(isNeedResetTime)
				lastUpdateLocationSeconds = 0;
			else
				lastUpdateLocationSeconds ++;
			
			tvWOUpdateTime.setText(lastUpdateLocationSeconds + "秒前");
			//重置开关
			isNeedResetTime = false;
			// The runnable posts itself again every LOCATION_TIME (1000 ms), so it ticks for as
			// long as the activity lives. onDestroy removes it.
			handlerUpdateLocation.postDelayed(this, LOCATION_TIME);
		}
	};
	
	
	/**
	 * 查询周围司机消息类型
	 */
	private static final int GETNEARDRIVER = 1;
    
	/**
	 * 正式开始听单消息类型  
	 */
    private static final int STARTLISTENORDER = 2;
    
    /**
     * 正式停止听单消息类型     
     */
    private static final int STOPLISTENORDER = 3;
    
    /**
     * 开始听单成功消息类型  
     */
    private static final int SUCCESSSTARTLISTEN = 4;
    
    /**
     * 开始听单失败消息类型
     */
    private static final int FAILSTARTLISTEN = 5;
    
    /**
     * 结束听单成功消息类型    
     */
    private static final int SUCCESSSTOPLISTEN = 6;
    
    /**
     * 结束听单失败消息类型  
     */
    private static final int FAILSTOPLISTEN = 7; 
    
    /**
     * 获取价格消息类型  
     */
    private static final int FINISHED_GETPRICES = 8;
    
    /**
     * 注销消息类型
     */
    private static final int EXIT_SYSTEM = 9;
    
    /**
     * 定时检查是否有新订单的消息类型    
     */
    private static final int RUNORDER = 10;
    
    /**
     * 开始绘制周围司机消息类型    
     */
    private static final int FINISHED_GETNEARDRIVER = 11;
    
    /**
     * 标记TAG   
     */
    private static final String TAG = "WaitingOrder";
    
    /**
     * 定时检查订单时间间隔  
     */
    private static final int RUNORDER_TIME = 3000;//3秒
    
    /**
     * 定位    
     */
    private LocationClient locationClient;
    
    
    /**
     * Main-looper handler built in onCreate. Worker threads, the location listener and the
     * RUNORDER poll all send Messages here, and it branches on msg.what. It is created before
     * locationClient.start(), because the listener posts to it.
     */
    private Handler handler = null;
    
    /**
     * Receives each fix from locationClient. It feeds the map's my-location layer, decides whether
     * nearby drivers must be fetched again, and redraws the markers through markDriverOnMap.
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if(baiduMap == null || bdLocation == null)
				return;
			
			// Accuracy comes from the fix radius, while the direction is a fixed 100.
			MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
					.latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			
			//在地图上显示周围司机，数据处理
			if(lastLatLng == null)//第一次定位
				lastLatLng = ll;
			else {//判断两次定位之间距离是不是大于1000米，是则重新查询周围司机
				// Distance is measured from the point of the last nearby-driver query, not from
				// the previous fix, so small moves add up. For example, a straight run of 150 m
				// steps triggers a query at the seventh fix (1050 m), and lastLatLng then moves to
				// that point.
				double shortDis = BaiduMapUtil.GetShortDistance(ll.longitude, ll.latitude,lastLatLng.longitude,lastLatLng.latitude);
				if(shortDis >= 1000){
					final Message message = new Message();
					message.what = GETNEARDRIVER;
					lastLatLng = ll;
					handler.sendMessage(message);	
				}
			}
			
			//如果两次位置相等，则不重新绘制
			if(currentLatLng != null && isRequest == false){
				// When the fix equals the previous one and no explicit refresh is pending, the
				// rest is skipped. This way a driver who is not moving does not get the map
				// cleared and redrawn every 2 seconds.
				if(ll.latitude == currentLatLng.latitude && 
				   ll.longitude == currentLatLng.longitude)	{
					return;
				}
				// A difference above 50 in either coordinate sets isNeedRender, so markDriverOnMap
				// recenters the camera. Smaller moves only redraw the markers.
				if(ll.latitude - currentLatLng.latitude > 50 || 
				   ll.longitude - currentLatLng.longitude > 50) {
					isNeedRender = true;
				}
			}
			currentLatLng = ll;
			
			// isRequest is true for the first fix and after a tap on the locate icon. It forces a
			// recenter, restarts the 1000 m measurement from this point and fetches nearby drivers
			// once, then it is cleared.
			if(isRequest == true) {
				isNeedRender = true;
				final Message message = new Message();
				message.what = GETNEARDRIVER;
				lastLatLng = ll;
				handler.sendMessage(message);
				isRequest = false;
			}
			
			
			//刷新图标显示
			markDriverOnMap();
		}
	};
    
    /**
     * 标记司机位置  
     */
    private void markDriverOnMap() {
    	// The camera moves to the current point at zoom 18 only when isNeedRender was set, and the
    	// flag is cleared at the end. Ordinary fixes therefore redraw markers but leave the camera
    	// where the user put it. currentLatLng must already be set, which the listener ensures
    	// before calling this.
    	if(isNeedRender) {
	    	MapStatus mapStatus = new MapStatus.Builder().target(currentLatLng).zoom(18).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
			baiduMap.setMapStatus(u);
    	}
		
		OverlayOptions option = new MarkerOptions().position(currentLatLng).icon(bitmapDescriptor); 
		// clear() removes every overlay, including the nearby-driver markers drawn by
		// markOtherDriverOnMap, so those are drawn again from the last query's list.
		baiduMap.clear();
		baiduMap.addOverlay(option);
		if(nearDrivers != null) {
			for(NearDriver nd : nearDrivers) {
				LatLng ll = new LatLng(nd.getLatitude(), nd.getLongitude());
				baiduMap.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.mipmap.driver)));
			}
		}
		
		isNeedRender = false;
    }
    
    /**
     * 标记周围司机位置  
     */
    private void markOtherDriverOnMap() {
    	//绘制我的位置
    	MapStatus mapStatus = new MapStatus.Builder().target(currentLatLng).zoom(18).build();
		// Unlike markDriverOnMap, this always recenters at zoom 18 and leaves isNeedRender
		// untouched. It runs on FINISHED_GETNEARDRIVER, after each successful nearby-driver query.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(u);
		OverlayOptions option = new MarkerOptions().position(currentLatLng).icon(bitmapDescriptor); 
		baiduMap.clear();
		baiduMap.addOverlay(option);
		
		//绘制周围司机位置
		if(nearDrivers != null && nearDrivers.size() >0) {
			for(NearDriver nd : nearDrivers) {
				BitmapDescriptor bitmapNearDriver = BitmapDescriptorFactory.fromResource(R.mipmap.driver);
				LatLng ll = new LatLng(nd.getLatitude(), nd.getLongitude());
				OverlayOptions optionTemp = new MarkerOptions().position(ll).icon(bitmapNearDriver); 
				baiduMap.addOverlay(optionTemp);
			}
		}
    }
	
    
     
	/**
	 * Views are bound and the handler is built before the location client starts and before the
	 * receiver is registered, because both of those post to the handler or update views.
	 * FLAG_KEEP_SCREEN_ON keeps the display on while this window is shown.
	 */
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.waitingorder);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WaitingOrderWakeLock");
		
		mvWONearDriver = (MapView)findViewById(R.id.mvWONearDriver); 
		mvWONearDriver.showZoomControls(false);
		mvWONearDriver.showScaleControl(false);
		
		
		btnWOStartListen = (Button)findViewById(R.id.btnWOStartListen);
		
		ibtnWOUserInfo = (ImageButton)findViewById(R.id.ibtnWOUserInfo);
		ibtnWOUnHandleOrders = (ImageButton)findViewById(R.id.ibtnWOUnHandleOrders);
		
		tvWOTitle = (TextView)findViewById(R.id.tvWOTitle);
		ivWOLocation = (ImageView) findViewById(R.id.ivWOLocation);
		ibtnWOStatus = (ImageButton)findViewById(R.id.ibtnWOStatus);
		tvWOStatus = (TextView)findViewById(R.id.tvWOStatus);
		tvWOUpdateTime = (TextView)findViewById(R.id.tvWOUpdateTime);
		tvLocation = (TextView)findViewById(R.id.tvLocation);
		
		// IsStartLinister lets the launching screen ask for listening to start right away, which
		// happens at the end of onCreate. LoginInfo supplies the login state that the listen
		// button checks; if it is absent, the check is skipped.
		isStartLinister = getIntent().getBooleanExtra("IsStartLinister", false);
		loginResponseMessage = (LoginResponseMessage)getIntent().getSerializableExtra("LoginInfo");
		
		
		//3、挂起UI消息监听
		//3、构造Handler 供子线程使用
		handler = new Handler(this.getMainLooper()){  
			@Override
			public void handleMessage(Message msg) {  
				// The nearby-driver query itself runs on a worker thread inside getNearDriver, so
				// the main thread only starts it here.
				if(msg.what == GETNEARDRIVER) {    
					getNearDriver();
				}
				
				//绘制周围司机标志
				if(msg.what == FINISHED_GETNEARDRIVER) {    
					markOtherDriverOnMap();
				}
				
				//显示开始听单，设置相应数据
				if(msg.what == SUCCESSSTARTLISTEN) {
					// Listening has begun. Title and button switch to the stop form, the button
					// that onClick disabled is enabled again, and isShowOrderNotify is cleared so
					// the next broadcast or poll can open an order.
					tvWOTitle.setText(getText(R.string.waitingorder_titlelistening));
					btnWOStartListen.setText(R.string.waitingorder_endgetorder);
					btnWOStartListen.setBackgroundResource(R.drawable.greenbuttonstyle);
					btnWOStartListen.setEnabled(true);
					isListening = true;
					isShowOrderNotify = false;
					
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				
				// On failure the button is enabled again so the driver can retry. isListening and
				// the labels keep their previous values.
				if(msg.what == FAILSTARTLISTEN) {
					btnWOStartListen.setEnabled(true);
					progressDialog.dismiss();
				}
				
				//显示结束听单，设置相应数据
				if(msg.what == SUCCESSSTOPLISTEN) {
					tvWOTitle.setText(getText(R.string.waitingorder_title));
					btnWOStartListen.setText(R.string.waitingorder_startgetorder);
					btnWOStartListen.setBackgroundResource(R.drawable.commonbuttonstyle);
					btnWOStartListen.setEnabled(true);
					isListening = false;
					
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				
				// Same as the start failure: the driver stays listening and can press stop again.
				if(msg.what == FAILSTOPLISTEN) {
					btnWOStartListen.setEnabled(true);
					progressDialog.dismiss();
				}
				
				if(msg.what == FINISHED_GETPRICES) {
					// A successful response copies the tariff into the CurrentDriverPrices
					// singleton and stores it with writeDataToDB. An unsuccessful one leaves the
					// stored prices untouched, so the price-unit check in onCreate asks again the
					// next time this screen is created.
					GetPricesResponseMessage getPricesResponseMessage = (GetPricesResponseMessage)msg.obj;
					if(getPricesResponseMessage.getSuccess()) {
						CurrentDriverPrices.getInstance().setStartKM(getPricesResponseMessage.getStartKM());
						CurrentDriverPrices.getInstance().setWaitUnit(getPricesResponseMessage.getWaitUnit());
						CurrentDriverPrices.getInstance().setPriceUnit(getPricesResponseMessage.getPriceUnit());
						CurrentDriverPrices.getInstance().setExceedPrice(getPricesResponseMessage.getExceedPrice());
						CurrentDriverPrices.getInstance().setStartPrice(getPricesResponseMessage.getStartPrice());
						CurrentDriverPrices.getInstance().setFreeWaitTime(getPricesResponseMessage.getFreeWaitTime());
						CurrentDriverPrices.getInstance().setWaitPrice(getPricesResponseMessage.getWaitPrice());
						CurrentDriverPrices.getInstance().setCarTypeName(getPricesResponseMessage.getCarTypeName());
						
						//写入数据库
						CurrentDriverPrices.getInstance().writeDataToDB();
					}
				}
				
				//结束系统消息
				if(msg.what == EXIT_SYSTEM) {
					// Only a confirmed logout shuts down. It stops location updates, the map and
					// LocationService, pops every activity tracked by ActivityManager and ends the
					// process. A refusal shows the server's message, and the app keeps running.
					LoginOutResponseMessage loginOutResponseMessage = (LoginOutResponseMessage)msg.obj;
					if(loginOutResponseMessage.getSuccess()){
						locationClient.stop();
						mvWONearDriver.onDestroy();
						//停止服务
						Intent intent =new Intent(getApplicationContext(), LocationService.class); 
				        stopService(intent); 
						
						ActivityManager.getActivityManager().popAllActivity();
						android.os.Process.killProcess(android.os.Process.myPid());   
						System.exit(0);	
					}else {
						Toast.makeText(WaitingOrder.this, loginOutResponseMessage.getMessage(),  
						        Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == RUNORDER
						&&CurrentDriverInformation.getInstance().getDriverState() == DriverState.WaitingOrder//处于工作状态
						&&isListening
						&&!isShowOrderNotify
						&&CurrentUnHandleOrders.getInstance().getUnHandleOrders() != null
						&&CurrentUnHandleOrders.getInstance().getUnHandleOrders().size() >0) {//有未处理订单
					// Poll path for orders. It fires only while listening, in the WaitingOrder
					// state, with no order already shown and at least one queued order. It
					// vibrates for 2000 ms and opens the first order in the list; gotoOrderDetail
					// removes that order from the queue and sets StartOrder, so later polls do not
					// open it again.
					MobileUtil.vibrate(WaitingOrder.this, 2000);
					gotoOrderDetail(CurrentUnHandleOrders.getInstance().getUnHandleOrders().get(0));
				}
			}

		};
		
		// Created here but posted to only from onResume, which always runs after onCreate, so it
		// is non-null when used.
		runOrderHandler = new Handler(this.getMainLooper());
		
		
		// The seconds counter starts one second after creation and keeps running through pauses
		// until onDestroy removes it.
		handlerUpdateLocation = new Handler(this.getMainLooper());
		handlerUpdateLocation.postDelayed(updateLocationRunnable, LOCATION_TIME);
		
		
		isShowOrderNotify = false;
		// Entering this screen puts the shared driver state back to WaitingOrder, which both the
		// RUNORDER poll and real-time order broadcasts require.
		CurrentDriverInformation.getInstance().setDriverState(DriverState.WaitingOrder);
		
		//4、地图初始化
        baiduMap = mvWONearDriver.getMap();
        //普通地图   
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);    
        // In NORMAL mode the SDK does not move the camera to follow the location, so camera moves
        // are left to markDriverOnMap and markOtherDriverOnMap.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        //地图初始化
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
        // Initial zoom 15 applies only until the first fix recenters the map at zoom 18.
        baiduMap.setMapStatus(msu);
        //定位图标
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
        
        //定位初始化
        locationClient= new LocationClient(this);
        locationClient.registerLocationListener(bdLocationListener); 
        LocationClientOption option = new LocationClientOption();
        
        // GPS is on, and coordinates are in bd09ll, the map SDK's own latitude/longitude system,
        // so fixes can be drawn without conversion. A new fix is requested every 2000 ms.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        locationClient.setLocOption(option);
        locationClient.start();
        
        
        //听单事件
        btnWOStartListen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login states 3 and 4 only show a toast and change nothing. Otherwise the button
				// switches between start and stop according to isListening, and it stays disabled
				// until the worker's success or failure message re-enables it. This prevents a
				// second request while one is still running.
				if(loginResponseMessage != null 
				   && (loginResponseMessage.getLoginState() == 3
				   || loginResponseMessage.getLoginState() == 4)) {
					Toast.makeText(WaitingOrder.this, "您的账户尚未通过审核，不能听单", Toast.LENGTH_SHORT).show();
				} else {		
					if(isListening)
						stopListenOrder();
					else
						startListenOrder();
					btnWOStartListen.setEnabled(false);
				}
			}
		});
        
        
        //用户中心按钮
        ibtnWOUserInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WaitingOrder.this, PersonCenter.class);
				
				ActivityManager.getActivityManager().pushActivity(WaitingOrder.this);
				
				startActivity(intent);
			}
		});
        
        //未处理订单列表
        ibtnWOUnHandleOrders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WaitingOrder.this, UnHandleOrderCenter.class);
				startActivity(intent);
			}
		});
        
        //定位图标
        ivWOLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap sets isRequest so the next fix recenters the map and fetches nearby
				// drivers again. requestLocation then asks for that fix at once instead of waiting
				// out the 2000 ms span.
				if(locationClient != null && locationClient.isStarted()){
					Toast.makeText(WaitingOrder.this, "正在定位......", Toast.LENGTH_SHORT).show();
					isRequest = true;
					locationClient.requestLocation();
				} else {
					Log.d("log", "locClient is null or not started");
				}
			}
		});
        
        
        receiver = new WaitingOrderReceiver();
        
        //5，注册状态改变广播监听
        IntentFilter filter = new IntentFilter();
        // Four actions are listened for: two order kinds, a booking reminder, and the result of a
        // location update.
        filter.addAction("com.garmevan.express.bondiexpressdriver.getrealtimeorder");
        filter.addAction("com.garmevan.express.bondiexpressdriver.getyuyueorder");
		filter.addAction("com.garmevan.express.bondiexpressdriver.yuyueorderremind");
		filter.addAction("com.garmevan.express.bondiexpressdriver.locationchanged");
		
		// The overload with flags exists from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps away from this receiver.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		
		// A unit price below 0.1 is taken to mean that prices are not loaded yet, so they are
		// fetched. getPrices itself gives up if no location is known yet.
		if(CurrentDriverPrices.getInstance().getPriceUnit() < 0.1)
			getPrices();
		
		// Shows the progress dialog on the newly created screen, and the listen button then
		// follows the same success and failure messages as a manual tap.
		if(isStartLinister)
			startListenOrder();
	}

	
	private Handler runOrderHandler = null;
	
	/**
	 * Posts RUNORDER to the main handler and reschedules itself every RUNORDER_TIME (3000 ms).
	 * onResume starts it and onPause removes it, so the queue is polled only while the screen is
	 * visible.
	 */
	private Runnable runOrder = new Runnable() {
		
		@Override 
		public void run() {
			Message message = new Message();
			message.what = RUNORDER;
			message.obj = "RunOrder";
			handler.sendMessage(message);
			runOrderHandler.postDelayed(this, RUNORDER_TIME);
		}
	};
	
	/**
	 * 跳到订单页面    
	 * @param pushOrderDetail 
	 */
	private void gotoOrderDetail(PushOrderDetail pushOrderDetail){
		// Null orders and IDs of 0 or below are ignored; for example, a broadcast without an ID
		// extra yields 0 and nothing opens. Otherwise it sets StartOrder, removes the order from
		// the unhandled queue and passes only the ID to OrderDetail.
		if(pushOrderDetail != null  && pushOrderDetail.getId() > 0) {
			CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);
			Intent i = new Intent(WaitingOrder.this, OrderDetail.class);
			i.putExtra("ID", pushOrderDetail.getId());
			
			//从未处理订单中移除
			CurrentUnHandleOrders.getInstance().removeOrder(pushOrderDetail);
			startActivity(i);
		}
	}
	
	/**
	 * 开始听单  
	 */
	private void startListenOrder() {
    	// Shows a progress dialog and then calls the server on a new thread. The handler dismisses
    	// the dialog and re-enables the button on both outcomes.
    	progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));
    	new Thread()  {
    		public void run() {  
    			Message message = new Message();
    			StartListenOrderResponseMessage slorm = 
    					(StartListenOrderResponseMessage) WebServiceClient.startListenOrder(CurrentDriverInformation.getInstance().getDriverID());
    			
    			if(slorm.getSuccess())
    			{
    				message.what = SUCCESSSTARTLISTEN;
    			}
    			else {
    				message.what = FAILSTARTLISTEN;
    			}
    			message.obj = slorm;
    			handler.sendMessage(message);
    		}
    	}.start();
	}
	
	/**
	 * 获取价格   
	 */
	private void getPrices() {
		new Thread() {
    		public void run() { 
    			// Prices depend on location. Without a longitude above 0 the thread exits without
    			// posting, and prices stay unset.
    			if(CurrentLocation.getInstance().getLongitude() <= 0)
    				return;
    			
    			GetPricesResponseMessage gprm = (GetPricesResponseMessage) WebServiceClient.getPrices(
    					CurrentDriverInformation.getInstance().getDriverID(), CurrentLocation.getInstance().getLatitude(), CurrentLocation.getInstance().getLongitude());
    			
    			Message message = new Message();
    			message.what = FINISHED_GETPRICES;
    			message.obj = gprm;
    			handler.sendMessage(message);
    		}
    	}.start();
	}
	
	/**
	 * Mirror of startListenOrder that reports through SUCCESSSTOPLISTEN or FAILSTOPLISTEN.
	 */
	private void stopListenOrder() {
    	progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));
    	new Thread()  {
    		public void run() {  
    			Message message = new Message();
    			StopListenOrderResponseMessage slorm = 
    					(StopListenOrderResponseMessage) WebServiceClient.stopListenOrder(CurrentDriverInformation.getInstance().getDriverID());
    			
    			if(slorm.getSuccess())
    			{
    				message.what = SUCCESSSTOPLISTEN;
    			}
    			else {
    				message.what = FAILSTOPLISTEN;
    			}
    			message.obj = slorm;
    			handler.sendMessage(message);
    		}
    	}.start();
	}
	
	/**
	 * Queries drivers around currentLatLng on a worker thread. The stored nearby count is the
	 * server's full list size, while the list used for drawing leaves out this driver by comparing
	 * IDs as strings: driver ID 42 drops an entry whose ID is "42". An unsuccessful response posts
	 * nothing.
	 */
	private void getNearDriver() {
    	new Thread()  {
    		public void run() {  
    			NearDriverResponseMessage nearDriverResponseMessage = 
    				(NearDriverResponseMessage) WebServiceClient.getNearDrivers(currentLatLng.longitude, currentLatLng.latitude);
    			
    			if(nearDriverResponseMessage.getSuccess())
    			{
    				baiduMap.clear();
    				CurrentDriverInformation.getInstance().setNearDriverCount(nearDriverResponseMessage.getDrivers().size());
    				
    				// A new list is filled here and only then handed over, so the main thread, which
    				// draws from nearDrivers, never reads a list while it is being filled.
    				ArrayList<NearDriver> drivers = new ArrayList<NearDriver>();
    				
    				for (NearDriver nd : nearDriverResponseMessage.getDrivers()) {
						if(!nd.getId().equals(""+CurrentDriverInformation.getInstance().getDriverID()))
							drivers.add(nd);
					}
					nearDrivers = drivers;
  
    				//重新绘制周围司机位置和自己的位置
    				Message message = new Message();
    				message.what = FINISHED_GETNEARDRIVER;
    				message.obj = nearDriverResponseMessage;
    				handler.sendMessage(message);
    			}
    		}
    	}.start();
	}
	
	/**
	 * 再次按返回键时注销这个司机
	 */
	@Override 
	public void onBackPressed() {
		// pressBackCount starts at 1, so the first press only shows the toast and raises it to 2.
		// The second and every later press start a logout request, and the process ends only when
		// the server confirms it.
		if(pressBackCount >= 2) {
			new Thread()  {
	    		public void run() {  
	    			LoginOutResponseMessage loginOutResponseMessage = (LoginOutResponseMessage) WebServiceClient.userUnLogin(CurrentDriverInformation.getInstance().getDriverID());
	    			
	    			Message message = new Message();
	    			message.what = EXIT_SYSTEM;
	    			message.obj = loginOutResponseMessage;
	    			handler.sendMessage(message);
	    		}
	    	}.start();
		}
		
		Toast.makeText(WaitingOrder.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		pressBackCount++;
	}	
	
	
	@Override
	protected void onPause() {
		// Releases the wake lock taken in onResume and stops the order poll. The receiver stays
		// registered until onDestroy, so broadcasts are still handled while paused.
		wakeLock.release();
		mvWONearDriver.onPause();
		super.onPause();
		
		runOrderHandler.removeCallbacks(runOrder);
	}

	
	@Override
	protected void onDestroy() {
		// Teardown covers the dialog, the map, the receiver, queued handler messages, the seconds
		// counter and finally the location client.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		mvWONearDriver.onDestroy();
		unregisterReceiver(receiver);
		
		handler.removeCallbacksAndMessages(null);
		handlerUpdateLocation.removeCallbacks(updateLocationRunnable);
		
		if(locationClient != null)
			locationClient.stop();
		
		super.onDestroy();
	}

	/**
	 * Starting at 1 instead of 0 makes the second back press, not the third, trigger logout.
	 */
	private int pressBackCount = 1;
	
	@Override
	protected void onResume() {
		wakeLock.acquire();
		
		mvWONearDriver.onResume();
		isShowOrderNotify = false;
		super.onResume();
		
		runOrderHandler.postDelayed(runOrder, RUNORDER_TIME);
	} 


	/**
	 * Runs on the main thread, so it updates views directly. Location-changed broadcasts only
	 * update the status row. Every other action is treated as an order and ignored unless
	 * listening is on and no order is already showing.
	 */
	private class WaitingOrderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			
		    if(actionName.equals("com.garmevan.express.bondiexpressdriver.locationchanged")) {
		    	// On success it shows the shared CurrentLocation as "longitude    latitude" and
		    	// sets isNeedResetTime so the next tick shows 0 seconds. On failure the counter
		    	// keeps growing.
		    	isUpdateLocationSuccess = intent.getBooleanExtra("IsUpdateSuccess", false);
		
				if(isUpdateLocationSuccess)
				{
					ibtnWOStatus.setImageResource(R.mipmap.updatesuccess);
					tvWOStatus.setText(R.string.updatelocationsuccess);
					tvWOStatus.setTextColor(getResources().getColor(R.color.orderprice));
					
					String strLongitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLongitude());		
					String strLatitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLatitude());
					tvLocation.setText(strLongitude + "    " + strLatitude);
					
					isNeedResetTime = true;
				}
				else {
					ibtnWOStatus.setImageResource(R.mipmap.updateerror);
					tvWOStatus.setText(R.string.updatelocationfailed);
					tvWOStatus.setTextColor(getResources().getColor(R.color.red));
					
					isNeedResetTime = false;
				}
		    } else {//其他情况
		    	if(!isListening || isShowOrderNotify)//不是听单状态或者已经有订单
					return;
		    	
				PushOrderDetail pushOrderDetail = new PushOrderDetail();
				
				//如果是通知消息，不读取订单信息
				if(!actionName.equals("com.garmevan.express.bondiexpressdriver.notice")) {
					// Missing extras fall back to 0, 0.0 or null, and an ID of 0 later makes
					// gotoOrderDetail do nothing.
					pushOrderDetail.setId(intent.getIntExtra("ID", 0));
					pushOrderDetail.setStartAddress(intent.getStringExtra("StartAddress"));
					pushOrderDetail.setEndAddress(intent.getStringExtra("EndAddress"));
					pushOrderDetail.setCarType(intent.getIntExtra("CarType", 0));
					pushOrderDetail.setDriverID(intent.getIntExtra("DriverID", 0));
					pushOrderDetail.setExecuteTime(intent.getStringExtra("ExecuteTime"));
					pushOrderDetail.setLatitude(intent.getDoubleExtra("Latitude", 0.0));
					pushOrderDetail.setLongitude(intent.getDoubleExtra("Longitude", 0.0));
					pushOrderDetail.setRegTime(intent.getStringExtra("RegTime"));
				}
				
				// A real-time order opens only in the WaitingOrder state. In any other state the
				// flag goes back to false so a later broadcast can try again.
				if(actionName.equals("com.garmevan.express.bondiexpressdriver.getrealtimeorder")) {
					isShowOrderNotify = true;	
					if(CurrentDriverInformation.getInstance().getDriverState() != DriverState.WaitingOrder)	{  
						isShowOrderNotify = false;
					} else {
						MobileUtil.vibrate(WaitingOrder.this, 2000); 
						CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);
						gotoOrderDetail(pushOrderDetail);
					}
				} else if(actionName.equals("com.garmevan.express.bondiexpressdriver.getyuyueorder")) {
					// A booked order opens unless the driver is executing an order. Here
					// StartOrder is set only inside gotoOrderDetail, and only when the ID is
					// positive.
					isShowOrderNotify = true;
					if(CurrentDriverInformation.getInstance().getDriverState() == DriverState.ExecuteOrder)	{   
						isShowOrderNotify = false;
					} else {
						MobileUtil.vibrate(WaitingOrder.this, 2000);
						
						gotoOrderDetail(pushOrderDetail);
					}
				} else if(actionName.equals("com.garmevan.express.bondiexpressdriver.yuyueorderremind")) {
					// A booking reminder always vibrates, sets StartOrder and opens
					// PreviewOrderDetail with the ID. It skips the ID check and the queue removal
					// that gotoOrderDetail applies.
					isShowOrderNotify = true;	
					MobileUtil.vibrate(WaitingOrder.this, 2000);
					
					CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);
					Intent i = new Intent(WaitingOrder.this, PreviewOrderDetail.class);
					i.putExtra("ID", pushOrderDetail.getId());
					startActivity(i);
				} 
			} 
		}	
	}
	
}
