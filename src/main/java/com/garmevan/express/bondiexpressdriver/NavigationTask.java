/*
 * Shows one stop of the current order on a map, plans a driving route to it from the position held
 * by CurrentLocation, and lets the driver call the stop's contact or report arrival. onCreate
 * reads the order id and a PathDetail from the launching Intent, fills the header, sets up the map
 * and route search, then calls planRoute. The search answers through getRoutePlanResultListener,
 * which draws the first route line returned. Pressing arrive runs finishedPath, which calls the
 * web service on a worker thread and posts the reply to handler on the main looper. On success the
 * activity returns the stop's index as its result code and closes.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.garmevan.express.bean.FinishPathResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;

public class NavigationTask extends Activity {

    private final static String TAG = "NavigationTask";
    /**
     * Message code that finishedPath's worker thread sets so handler knows the message carries a
     * FinishPathResponseMessage.
     */
    private final static int FINISHEDPATH = 1;

    private ImageButton ibtnNTBack;
    private ImageView ivNTTaskFlag;
    private TextView tvNTStartAddress;
    private TextView tvNTDetailAddress;
    private ImageButton ibtnNTCall;
    private MapView mvNTMap;
    private BaiduMap baiduMap;
    private RoutePlanSearch routePlanSearch;
    private OverlayManager overlayManager;
    private Button btnNTArrive;

    private ProgressDialog progressDialog;
    /**
     * Falls back to 0 when the Intent has no "ID" extra and is passed unchanged to
     * WebServiceClient.finishPath.
     */
    private int orderID=0;

    private PowerManager powerManager=null;
    private PowerManager.WakeLock wakeLock=null;

    /**
     * The stop being navigated to; it is non-null past onCreate's early exit, and the header, call
     * dialog, route plan and finish request all read it.
     */
    PathDetail pathDetail = null;

    /**
     * Built on the main looper so replies from the worker thread can touch the dialog, views and
     * activity result safely on the UI thread.
     */
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigationtask);

        // The window flag keeps the display on while this screen is visible; the wake lock is only
        // created here and is acquired in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NavigationTaskWakeLock");

        orderID = getIntent().getIntExtra("ID", 0);
        pathDetail = (PathDetail) getIntent().getSerializableExtra("PathDetail");
        // Without a stop there is nothing to show, so the activity closes before any view, map or
        // search is created; onDestroy relies on routePlanSearch still being null in that case.
        if (pathDetail == null)
        {
            finish();
            return;
        }

        handler = new Handler(this.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // The progress dialog opened by finishedPath is closed on every incoming message,
                // whatever the outcome.
                if (progressDialog !=null)
                {
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                if (msg.what == FINISHEDPATH)
                {
                    // On a failed reply the server's message is toasted and the activity stays
                    // open, so the arrive button can be pressed again.
                    FinishPathResponseMessage finishPathResponseMessage = (FinishPathResponseMessage) msg.obj;
                    if (finishPathResponseMessage.getSuccess()) {
                        //给出不需要路线的路径索引
                        setResult(pathDetail.getIndex());
                        finish();
                    }
                    else
                    {Toast.makeText(NavigationTask.this,finishPathResponseMessage.getMessage(),Toast.LENGTH_SHORT).show();}
                }
            }
        };

        ibtnNTBack = (ImageButton)this.findViewById(R.id.ibtnNTBack);
        ibtnNTBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ivNTTaskFlag = (ImageView) this.findViewById(R.id.ivNTTaskFlag);
        tvNTStartAddress = (TextView)this.findViewById(R.id.tvNTStartAddress);
        tvNTDetailAddress = (TextView)this.findViewById(R.id.tvNTDetailAddress);
        // An index at or past the number of paths in the current order gets the zhongdian image,
        // any lower index gets didian; with 3 paths, index 3 takes the first branch and index 2
        // the second.
        if (pathDetail.getIndex()>= CurrentOrder.getInstance().getCurrentOrderDetailResponseMessage().getPaths().size())
        {
            ivNTTaskFlag.setImageResource(R.mipmap.zhongdian);
        }
        else
        {
            ivNTTaskFlag.setImageResource(R.mipmap.didian);
        }
        tvNTStartAddress.setText(pathDetail.getAddress());
        tvNTDetailAddress.setText(pathDetail.getFormattedAddress());

        btnNTArrive = (Button) this.findViewById(R.id.btnNTArrive);
        btnNTArrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishedPath();
            }
        });

        ibtnNTCall = (ImageButton) this.findViewById(R.id.ibtnNTCall);
        ibtnNTCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyDialog.Builder mybuilder = new NotifyDialog.Builder(NavigationTask.this);

                // The dialog text is the contact name and phone joined by a colon; only the
                // positive button uses the number.
                mybuilder.setMessage(pathDetail.getLinkName()+":"+pathDetail.getPhone());
                mybuilder.setPositiveButton((NavigationTask.this.getText(R.string.callphone)).toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // ACTION_DIAL opens the dialer with the tel: number filled in and
                                // leaves placing the call to the user.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:"+pathDetail.getPhone());
                                intent.setData(data);
                                startActivity(intent);
                            }
                        });
                mybuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mybuilder.create().show();
            }
        });

        mvNTMap = (MapView) this.findViewById(R.id.mvNTMap);
        mvNTMap.showZoomControls(false);
        mvNTMap.showScaleControl(false);
        baiduMap = mvNTMap.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Normal location mode with the direction arrow enabled and the default marker, since no
        // custom icon is given.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));

        // Starts at zoom 15; when a route is found, zoomToSpan replaces this with a view fitting
        // the route.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(msu);

        // Tapping the map hides any open info window, and POI taps are left unhandled.
        baiduMap.setOnMapClickListener(mapClickListener);


        // The search and its listener must exist before planRoute, which starts the driving search
        // on this instance.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(getRoutePlanResultListener);

        planRoute();

    }
    @Override
    protected void onResume()
    {
        // Acquiring here and releasing in onPause keeps each acquire paired with exactly one
        // release over the visible lifetime.
        wakeLock.acquire();
        super.onResume();
    }
    @Override
    protected void onPause()
    {
        wakeLock.release();
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        // The search and the map are released here; neither exists when onCreate closed early
        // for want of a path detail.
        if (routePlanSearch != null)
        {
            routePlanSearch.destroy();
            // The map view is released in the same branch because it is set up in the same part of
            // onCreate as the search.
            mvNTMap.onDestroy();
        }
        super.onDestroy();
    }

    private void finishedPath()
    {

        // The dialog is shown before the thread starts and is dismissed by handler when the reply
        // arrives.
        progressDialog = ProgressDialog.show(this,"",getText(R.string.processdata));
        // The network call runs off the main thread; its reply goes back to handler as a
        // FINISHEDPATH message.
        new Thread() {
            public void run() {
                FinishPathResponseMessage finishPathResponseMessage = (FinishPathResponseMessage) WebServiceClient.finishPath(
                        CurrentDriverInformation.getInstance().getDriverID(),
                        orderID,
                        pathDetail.getId());
                Message message = new Message();
                message.what = FINISHEDPATH;
                message.obj = finishPathResponseMessage;
                handler.sendMessage(message);
            }
        }.start();

    }

    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        /**
         * 地图单击事件回调函数
         * @param point 点击的地理坐标
         */
        @Override
        public void onMapClick(LatLng point) {

            baiduMap.hideInfoWindow();
        }
        /**
         * 地图内 Poi 单击事件回调函数
         * @param poi 点击的 poi 信息
         */
        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            // Returning false reports the POI click as not handled by this listener.
            return false;
        }
    };

    private OnGetRoutePlanResultListener getRoutePlanResultListener = new OnGetRoutePlanResultListener() {
        // Only the driving callback does work, since planRoute only starts a driving search; the
        // walking, transit and biking callbacks stay empty.
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            // Any null result or error code shows the general not-found toast first; a null result
            // then stops here.
            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(NavigationTask.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (drivingRouteResult == null) {
                return;
            }
            // An ambiguous-address error adds its own toast after the general one and draws
            // nothing.
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                Toast.makeText(NavigationTask.this, "抱歉，起终点或途经点地址有岐义!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

                // The overlay draws the route, receives marker clicks on the map and is kept in
                // overlayManager.
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                overlayManager = overlay;
                baiduMap.setOnMarkerClickListener(overlay);
                // Only the first of the returned route lines is drawn, then the map zooms to fit
                // it.
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };

    private void planRoute()
    {
        // Only a positive longitude counts as a fix, so 0.0 or any negative value gives the toast
        // and no search; the map then stays at zoom 15 with no route.
        if (CurrentLocation.getInstance().getLongitude()<= 0.0)
        {
            Toast.makeText(this,"无法定位您的当前位置，因此无法进行路线规划！请自行查看地图。",Toast.LENGTH_SHORT).show();
        }
        else
        {
            // LatLng takes latitude first, then longitude, for both the driver's position and the
            // stop.
            LatLng startPosition = new LatLng(CurrentLocation.getInstance().getLatitude(),CurrentLocation.getInstance().getLongitude());
            LatLng endPosition = new LatLng(pathDetail.getLatitude(), pathDetail.getLongitude());

            PlanNode startNode = PlanNode.withLocation(startPosition);
            PlanNode endNode = PlanNode.withLocation(endPosition);
            // The search is asynchronous; its result arrives in onGetDrivingRouteResult.
            routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
        }

    }
}
