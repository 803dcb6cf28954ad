/*
 * Screen a driver sees while heading to a customer's pickup point for an accepted order: onCreate
 * reads the order ID, fetches the order detail on a worker thread and hands the result to a
 * main-looper Handler. That Handler fills in the pickup address, announces the order by speech and
 * asks the Baidu route planner for a driving route from the current location. The route arrives
 * asynchronously in a listener that draws it on the map. Pressing the arrive button reports
 * arrival the same way and opens the waiting-for-customer screen on success. A broadcast receiver
 * and a one-second timer keep the location status current, and the receiver reacts to cancel and
 * reservation broadcasts.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.garmevan.express.bean.ArriveStartAddressResponseMessage;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.client.APPSettingConfig;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;
import com.garmevan.express.util.FormateUtil;
import com.garmevan.express.util.MobileUtil;

import java.util.ArrayList;

/**
 * The activity keeps a driver on an order until the server accepts arrival or the order is
 * cancelled; back presses do not leave it.
 */
public class ArriveCustomerOrigin extends Activity {
    private static final String TAG = "ArriveCustomerOrigin";

    /**
     * Values of Message.what that tell the two worker-thread results apart when they reach
     * handler.
     */
    private static final int FINISHED_GETORDERDETAIL = 1;
    private static final int FINISHED_ARRIVE = 2;

    /**
     * Last order detail from the server, kept even on failure, and passed on to WaitingCustomer
     * after a successful arrival.
     */
    private OrderDetailResponseMessage orderDetailResponseMessage = null;

    private ArriveCustomerOriginReceiver arriveCustomerOriginReceiver = null;

    /**
     * Set by the location broadcast; true when the last location update succeeded.
     */
    private boolean isUpdateLocationSuccess = false;

    /**
     * Tick interval of the age counter, in milliseconds, so the counter reads in seconds.
     */
    private static final int LOCATION_TIME = 1000;
    /**
     * Seconds since the last successful location update, shown as "N秒前"; the broadcast only raises
     * isNeedResetTime and the next tick does the reset.
     */
    private int lastUpdateLocationSeconds = 0;
    private boolean isNeedResetTime = false;
    private Handler handlerUpdateLocation = null;
    /**
     * Runs on handlerUpdateLocation's main looper once a second and reschedules itself until
     * onDestroy removes it.
     */
    private Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // A success broadcast sets the flag, so this tick shows 0; for example a success
            // between the ticks showing 7 and 8 makes the next tick show 0, then 1, 2 and so on.
            if (isNeedResetTime) {
                lastUpdateLocationSeconds = 0;
            } else {
                lastUpdateLocationSeconds++;
            }

            tvUpdateTime.setText(lastUpdateLocationSeconds + "秒前");
            // Cleared here so a single success resets the counter only once.
            isNeedResetTime = false;

            // Re-posting itself is what keeps the counter running; without it the label would stop
            // after one tick.
            handlerUpdateLocation.postDelayed(this, LOCATION_TIME);
        }
    };

    private TextView tvLocationStatus = null;
    private TextView tvUpdateTime = null;
    private TextView tvLocation = null;

    private TextView tvACOCancelOrder = null;

    private TextView tvACOStartAddress = null;
    private TextView tvACODetailAddress = null;

    private ImageButton ibtnACOCall = null;
    private ImageButton ibtnLocationStatus = null;

    private Button btnACOArrive = null;

    private int orderID = 0;

    private ProgressDialog progressDialog = null;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private MapView mvBaidu = null;
    private BaiduMap baiduMap = null;
    private OverlayManager overlayManager = null;
    private RoutePlanSearch routePlanSearch = null;
    private PathDetail pathDetail = null;

    private SpeechSynthesizer speechSynthesizer = null;

    private Handler handler = null;

    /**
     * Sets up the shared SpeechSynthesizer in mix mode with the offline model files under
     * APPSettingConfig.TTSDirPath, and registers a listener that only acts on one utterance.
     */
    private void initTTS() {
        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(this);

        speechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String s) {

            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

            }

            @Override
            public void onSynthesizeFinish(String s) {

            }

            @Override
            public void onSpeechStart(String s) {

            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {

            }

            @Override
            public void onSpeechFinish(String s) {
                // Utterance ID 20 is the order-cancelled announcement spoken by the receiver, so
                // the return to order listening happens only after that sentence has been heard to
                // its end.
                if(s.equals("20")) {
                    backToWaitingOrder();
                }
            }

            @Override
            public void onError(String s, SpeechError speechError) {

            }
        });

        // Text and female speech model files for Chinese synthesis; the English pair is loaded
        // after initTts.
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, APPSettingConfig.TTSDirPath + "/bd_etts_text.dat");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, APPSettingConfig.TTSDirPath + "/bd_etts_speech_female.dat");

        speechSynthesizer.setAppId("YOUR_TTS_APP_ID");
        speechSynthesizer.setApiKey("YOUR_TTS_API_KEY", "YOUR_TTS_SECRET_KEY");

        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0"); // 设置发声的人声音
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // A failed auth only shows its message in a toast; initTts still runs afterwards.
        AuthInfo authInfo = speechSynthesizer.auth(TtsMode.MIX);

        if (authInfo.isSuccess()) {
            Log.d(TAG, "auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }

        speechSynthesizer.initTts(TtsMode.MIX);
        speechSynthesizer.loadEnglishModel(APPSettingConfig.TTSDirPath + "/bd_etts_text_en.dat", APPSettingConfig.TTSDirPath + "/bd_etts_speech_female_en.dat");

        // Volume is set as a string parameter, like the other synthesizer settings.
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "6");
    }

    /**
     * Both worker threads send their results here; because the Handler uses the main looper, every
     * UI change below runs on the main thread.
     */
    private void initHandler() {
        this.handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The detail request's progress dialog is closed first, so it goes away whether or
                // not the server reported success.
                if (msg.what == FINISHED_GETORDERDETAIL) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    OrderDetailResponseMessage temp = (OrderDetailResponseMessage) msg.obj;

                    // Stored before the success check, so the field holds the last response even
                    // when the screen then finishes.
                    orderDetailResponseMessage = temp;

                    // On success the pickup path is shown, the order is announced and a route is
                    // requested; on failure the server message is toasted and the activity
                    // finishes.
                    if (temp.getSuccess()) {
                        setControl(temp);

                        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
                        speechSynthesizeBag.setText("您已接受本订单,当前订单为实时订单,请您立刻前往客户出发地");
                        // ID 13 has no handling in onSpeechFinish, so finishing this announcement
                        // triggers nothing.
                        speechSynthesizeBag.setUtteranceId("13");
                        speechSynthesizer.speak(speechSynthesizeBag);

                        //地图自动规划路线
                        planRoute();
                    } else {
                        Toast.makeText(ArriveCustomerOrigin.this, "获取订单信息错误：" + temp.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                // Arrival reply: success moves to WaitingCustomer with the order ID and the cached
                // order detail; failure shows the server message and leaves the driver on this
                // screen.
                if (msg.what == FINISHED_ARRIVE) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ArriveStartAddressResponseMessage arriveStartAddressResponseMessage = (ArriveStartAddressResponseMessage) msg.obj;

                    if (arriveStartAddressResponseMessage.getSuccess()) {
                        Intent i = new Intent(ArriveCustomerOrigin.this, WaitingCustomer.class);
                        i.putExtra("ID", orderID);
                        // IsReExecute false tells WaitingCustomer this is a fresh arrival and not
                        // a resumed order.
                        i.putExtra("IsReExecute", false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("OrderDetail", orderDetailResponseMessage);
                        i.putExtras(bundle);
                        // CLEAR_TOP removes activities above an existing WaitingCustomer instance
                        // in the task, if there is one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        Toast.makeText(ArriveCustomerOrigin.this, arriveStartAddressResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };
    }

    /**
     * Order matters here: initTTS and initHandler run before anything can post a message or speak,
     * and getOrderDetail is called last, after every view and the route planner exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivecustomerorigin);

        // The window flag keeps the screen on while this activity is visible; the wake lock is
        // created here but acquired and released in onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ArriveCustomerOriginWakeLock");

        initTTS();
        initHandler();

        ibtnLocationStatus = (ImageButton) findViewById(R.id.ibtnLocationStatus);
        tvLocationStatus = (TextView) findViewById(R.id.tvLocationStatus);
        tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
        tvLocation = (TextView) findViewById(R.id.tvLocation);

        // The first tick comes one second after creation; later ticks are scheduled by the
        // runnable itself.
        handlerUpdateLocation = new Handler(getMainLooper());
        handlerUpdateLocation.postDelayed(updateLocationRunnable, LOCATION_TIME);

        arriveCustomerOriginReceiver = new ArriveCustomerOriginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garmevan.express.bondiexpressdriver.locationchanged");
        filter.addAction("com.garmevan.express.bondiexpressdriver.cancelorder");
        filter.addAction("com.garmevan.express.bondiexpressdriver.getyuyueorder");
        filter.addAction("com.garmevan.express.bondiexpressdriver.yuyueorderremind");
        // The receiver is registered for four actions here and unregistered in onDestroy.
        registerReceiver(arriveCustomerOriginReceiver, filter);

        // 0 is the default when no ID extra is present, which the check below treats as a missing
        // order.
        orderID = getIntent().getIntExtra("ID", 0);

        if (orderID <= 0) {
            Toast.makeText(this, "订单ID未传入！", Toast.LENGTH_SHORT).show();
            finish();
        }

        tvACOCancelOrder = (TextView) findViewById(R.id.tvACOCancelOrder);
        tvACOCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens CancelOrder with this order and the current driver ID; the
                // cancel button only closes the dialog.
                NotifyDialog.Builder builder = new NotifyDialog.Builder(ArriveCustomerOrigin.this);
                builder.setMessage("您确定要取消本订单吗？\n").setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(ArriveCustomerOrigin.this, CancelOrder.class);
                        intent.putExtra("ID", orderID);
                        intent.putExtra("DriverID", CurrentDriverInformation.getInstance().getDriverID());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                builder.create().show();
            }
        });

        tvACOStartAddress = (TextView) findViewById(R.id.tvACOStartAddress);
        tvACODetailAddress = (TextView) findViewById(R.id.tvACODetailAddress);

        ibtnACOCall = (ImageButton) findViewById(R.id.ibtnACOCall);

        mvBaidu = (MapView) findViewById(R.id.mvACOBaidu);
        // Zoom and scale controls are hidden; the zoom level is fixed by the map status set below.
        mvBaidu.showZoomControls(false);
        mvBaidu.showScaleControl(false);

        btnACOArrive = (Button) findViewById(R.id.btnACOArrive);

        //拨打电话
        ibtnACOCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyDialog.Builder builder = new NotifyDialog.Builder(ArriveCustomerOrigin.this);
                // pathDetail is the pickup path chosen in setControl, so the dialog shows that
                // contact's name and phone.
                builder.setMessage(pathDetail.getLinkName() + ":" + pathDetail.getPhone()).setTitle("拨打电话");
                builder.setPositiveButton(getText(R.string.callphone).toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // ACTION_DIAL opens the dialer with the number filled in, so the driver
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + pathDetail.getPhone());
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        btnACOArrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrive();
            }
        });

        baiduMap = mvBaidu.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // NORMAL mode shows the location marker without the map following it; true enables the
        // direction arrow and null keeps the default icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Zoom level 15 is set once here; zoomToSpan in the route listener changes it when a route
        // is drawn.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(msu);
        baiduMap.setOnMapClickListener(mapClickListener);

        // The planner is created here and destroyed in onDestroy; its results arrive in
        // getRoutePlanResultListener.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(getRoutePlanResultListener);

        // The route request depends on this detail, since planRoute needs pathDetail, which only
        // setControl sets.
        getOrderDetail();
    }

    /**
     * Not calling super keeps the back key from closing the screen; the driver leaves only through
     * arrival, cancellation or a cancel broadcast.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "正在执行订单，不能退出执行！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Teardown removes pending messages and the timer so neither touches views after destruction,
     * then unregisters the receiver and releases the synthesizer.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        routePlanSearch.destroy();
        mvBaidu.onDestroy();

        handler.removeCallbacksAndMessages(null);
        handlerUpdateLocation.removeCallbacks(updateLocationRunnable);
        unregisterReceiver(arriveCustomerOriginReceiver);

        speechSynthesizer.release();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mvBaidu.onPause();

        // Released on pause and acquired again on resume, so each acquire is matched by one
        // release.
        wakeLock.release();

        speechSynthesizer.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        mvBaidu.onResume();

        wakeLock.acquire();

        speechSynthesizer.resume();

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops any speech in progress when the screen is no longer visible.
        speechSynthesizer.stop();
        super.onStop();
    }

    private void arrive() {
        // The progress dialog shown here is dismissed in the FINISHED_ARRIVE branch, so a refused
        // arrival leaves the button free to press again.
        progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));

        // The network call runs off the main thread; its result reaches the UI only through
        // handler.
        new Thread() {
            public void run() {
                // Sends the driver ID, order ID and the longitude and latitude last stored in
                // CurrentLocation.
                ArriveStartAddressResponseMessage arriveStartAddressResponseMessage = (ArriveStartAddressResponseMessage) WebServiceClient.arriveStartAddress(CurrentDriverInformation.getInstance().getDriverID(), orderID, CurrentLocation.getInstance().getLongitude(), CurrentLocation.getInstance().getLatitude());

                Message message = new Message();
                message.what = FINISHED_ARRIVE;
                message.obj = arriveStartAddressResponseMessage;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Shows a loading dialog, fetches the order detail on a worker thread and posts it as
     * FINISHED_GETORDERDETAIL.
     */
    private void getOrderDetail() {
        progressDialog = ProgressDialog.show(this, "", getText(R.string.loadingdata));

        new Thread() {
            public void run() {
                OrderDetailResponseMessage orderDetailResponseMessage = (OrderDetailResponseMessage) WebServiceClient.getOrderDetail(orderID);

                Message message = new Message();
                message.what = FINISHED_GETORDERDETAIL;
                message.obj = orderDetailResponseMessage;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Picks the order's path whose index is 1, taken as the pickup point, and shows its short and
     * formatted addresses.
     */
    private void setControl(OrderDetailResponseMessage orderDetail) {
        ArrayList<PathDetail> listPaths = orderDetail.getPaths();
        // Reset first so a detail without an index-1 path leaves pathDetail null instead of
        // keeping an older path.
        pathDetail = null;

        // The first path with index 1 wins; any later duplicates are ignored.
        for (PathDetail path : listPaths) {
            if (path.getIndex() == 1) {
                pathDetail = path;
                break;
            }
        }

        tvACOStartAddress.setText(pathDetail.getAddress());
        tvACODetailAddress.setText(pathDetail.getFormattedAddress());
    }

    /**
     * Requests a driving route from the current location to the pickup path; the answer arrives
     * asynchronously in onGetDrivingRouteResult.
     */
    private void planRoute() {
        // A longitude of 0 or less is treated as having no location fix, so no search is made and
        // the driver is told to read the map instead.
        if (CurrentLocation.getInstance().getLongitude() <= 0) {
            Toast.makeText(this, "无法定位您的当前位置，因此无法进行路线规划！请自行查看地图。", Toast.LENGTH_SHORT).show();
        } else {
            if (pathDetail != null) {
                // LatLng takes latitude first, while CurrentLocation and pathDetail are read here
                // as separate latitude and longitude values.
                LatLng startPosition = new LatLng(CurrentLocation.getInstance().getLatitude(), CurrentLocation.getInstance().getLongitude());
                LatLng endPosition = new LatLng(pathDetail.getLatitude(), pathDetail.getLongitude());

                PlanNode startNode = PlanNode.withLocation(startPosition);
                PlanNode endNode = PlanNode.withLocation(endPosition);

                routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
            }
        }
    }

    /**
     * Marks the driver as waiting for orders, then opens WaitingOrder with IsStartLinister true
     * and closes this screen.
     */
    private void backToWaitingOrder() {
        CurrentDriverInformation.getInstance().setDriverState(DriverState.WaitingOrder);
        Intent intent = new Intent(this, WaitingOrder.class);
        intent.putExtra("IsStartLinister", true);
        // CLEAR_TOP with finish() removes this screen from the task, so back does not return to
        // the cancelled order.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Handles location status updates and order pushes; every action other than the location one
     * first copies the order extras into a PushOrderDetail.
     */
    private class ArriveCustomerOriginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (actionName.equals("com.garmevan.express.bondiexpressdriver.locationchanged")) {
                // A missing extra counts as a failed update.
                isUpdateLocationSuccess = intent.getBooleanExtra("IsUpdateSuccess", false);

                if (isUpdateLocationSuccess) {
                    ibtnLocationStatus.setImageResource(R.mipmap.updatesuccess);
                    tvLocationStatus.setText(R.string.updatelocationsuccess);
                    // Colours come from resources: the order-price colour on success and red on
                    // failure.
                    tvLocationStatus.setTextColor(getResources().getColor(R.color.orderprice));

                    // Coordinates are shown as longitude then latitude, each formatted by
                    // FormateUtil.
                    String strLongitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLongitude());
                    String strLatitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLatitude());
                    tvLocation.setText(strLongitude + "    " + strLatitude);

                    // Only a success resets the age counter; a failure below leaves it counting
                    // from the last success.
                    isNeedResetTime = true;

                }
                else {
                    ibtnLocationStatus.setImageResource(R.mipmap.updateerror);
                    tvLocationStatus.setText(R.string.updatelocationfailed);
                    tvLocationStatus.setTextColor(getResources().getColor(R.color.red));
                    isNeedResetTime = false;
                }
            }
            else {
                // Missing extras fall back to 0 for numbers and null for strings, so a push
                // without an ID has ID 0.
                PushOrderDetail pushOrderDetail = new PushOrderDetail();

                // The notice action is excluded from the copy into PushOrderDetail and from the
                // branches below.
                if (!actionName.equals("com.garmevan.express.bondiexpressdriver.notice")) {

                    pushOrderDetail.setId(intent.getIntExtra("ID", 0));
                    pushOrderDetail.setStartAddress(intent.getStringExtra("StartAddress"));
                    pushOrderDetail.setEndAddress(intent.getStringExtra("EndAddress"));
                    pushOrderDetail.setCarType(intent.getIntExtra("CarType", 0));
                    pushOrderDetail.setDriverID(intent.getIntExtra("DriverID", 0));
                    pushOrderDetail.setExecuteTime(intent.getStringExtra("ExecuteTime"));
                    pushOrderDetail.setLatitude(intent.getDoubleExtra("Latitude", 0));
                    pushOrderDetail.setLongitude(intent.getDoubleExtra("Longitude", 0));
                    pushOrderDetail.setRegTime(intent.getStringExtra("RegTime"));

                    if (actionName.equals("com.garmevan.express.bondiexpressdriver.cancelorder")) {
                        // Cancel pushes for other orders are ignored; only the order on this
                        // screen triggers the return to listening.
                        if (pushOrderDetail.getId() == orderID) {
                            SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
                            speechSynthesizeBag.setText("当前订单被已取消，即将重新进入听单");
                            speechSynthesizeBag.setUtteranceId("20");

                            // A negative result means the speech was not queued, so onSpeechFinish
                            // will never fire for ID 20 and the return has to happen here instead.
                            int result = speechSynthesizer.speak(speechSynthesizeBag);

                            if (result < 0) {
                                Toast.makeText(ArriveCustomerOrigin.this, "当前订单被已取消，即将重新进入听单", Toast.LENGTH_LONG).show();
                                backToWaitingOrder();
                            }
                        }
                    } else if (actionName.equals("com.garmevan.express.bondiexpressdriver.getyuyueorder")) {
                        // Vibrates for 2000 ms before opening OrderDetail for the pushed
                        // reservation order.
                        MobileUtil.vibrate(ArriveCustomerOrigin.this, 2000L);

                        // Both reservation actions set the driver state to StartOrder and open a
                        // detail screen without finishing this one.
                        CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);
                        Intent i = new Intent(ArriveCustomerOrigin.this, OrderDetail.class);
                        i.putExtra("ID", pushOrderDetail.getId());
                        startActivity(i);
                    } else if (actionName.equals("com.garmevan.express.bondiexpressdriver.yuyueorderremind")) {
                        CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);

                        Intent i = new Intent(ArriveCustomerOrigin.this, PreviewOrderDetail.class);
                        i.putExtra("ID", pushOrderDetail.getId());
                        startActivity(i);
                    }
                }
            }
        }

    }

    /**
     * A tap on the map hides any open info window; a tap on a point of interest is not consumed.
     */
    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latlng) {
            baiduMap.hideInfoWindow();
        }

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }
    };

    /**
     * Only driving results are handled, since planRoute only makes driving searches; the other
     * route types are left empty.
     */
    private OnGetRoutePlanResultListener getRoutePlanResultListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            // A null result stops after the toast. Any other error still falls through so the
            // ambiguous-address case can add its own message.
            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(ArriveCustomerOrigin.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                if (drivingRouteResult == null) {
                    return;
                }
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义
                Toast.makeText(ArriveCustomerOrigin.this, "抱歉，起终点或途经点地址有岐义!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // The overlay becomes the marker click listener and is also stored in
                // overlayManager.
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                overlayManager = overlay;
                baiduMap.setOnMarkerClickListener(overlay);
                // Only the first route line of the result is drawn; zoomToSpan then fits the map
                // to that route.
                overlay.setData(drivingRouteResult.getRouteLines().get(0));// 设置一条驾车路线方案
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };
}
