/*
 * Runs one order on the driver's screen through waiting for the customer, serving, and finishing.
 * Network calls (order detail, rates, start waiting, start service) each run on a new thread and
 * post their reply to a main-looper Handler, keyed by a message code. That handler updates the
 * views and the shared CurrentOrder and CurrentDriverPrices singletons. The field currentState is
 * written on the main thread and polled by two timer threads as their loop condition: 0 is
 * initial, 1 is waiting (a minute counter runs), 2 is serving (a 15-second distance refresh runs)
 * and 3 is finished. A broadcast receiver and a one-second tick keep the location status current,
 * and the receiver opens other order screens for pushed reservation orders.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.FinishServiceResponseMessage;
import com.garmevan.express.bean.GetPricesResponseMessage;
import com.garmevan.express.bean.GetUnFinishedOrderPriceResponseMessage;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.bean.StartServiceResponseMessage;
import com.garmevan.express.bean.StartWaitCustomerResponseMessage;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;
import com.garmevan.express.util.FormateUtil;
import com.garmevan.express.util.MobileUtil;

import java.util.ArrayList;

/**
 * 等待客户界面
 * 1.加载订单路径详情
 * 2.路径
 * 2.1等待客户
 * 2.2开始服务
 * 2.3结束服务
 * 3. 接收广播提示更新位置信息
 */
public class WaitingCustomer extends Activity
{
    /**
     * Log tag used when a timer thread's sleep is interrupted.
     */
    private static final String TAG = "WaitingCustomer";

    /**
     * Codes placed in Message.what by the worker threads. handleMessage tests each code with its
     * own if, so every code must stay distinct for a reply to reach exactly one branch.
     */
    private static final int FINISHED_GETORDERDETAIL = 0x01;
    private static final int FINISHED_STARTWAIT = 0x03;
    private static final int FINISHED_STARTSERVICE = 0x04;
    private static final int FINISHED_SERVICE = 0x05;
    private static final int SHOW_RUNINFO = 0x07;
    private static final int FINISHED_GETPRICES = 0x06;    //获取司机价格信息
    private static final int FINISHED_GETUNFINISHEDORDERPRICE= 0x08;    //获取订单价格信息
    /**
     * Period of the location-age tick in milliseconds: 1 * 1000 = 1000.
     */
    private static final int LOCATION_TIME = 1 * 1000; //一秒钟
    /**
     * Posted once a minute by the waiting timer thread, carrying the new minute count.
     */
    private static final int TIMING = 0x02;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private WaitingCustomerReceiver waitingCustomerReceiver;

    /**
     * Built only by setControl, and only when the order has at least one path. The list click
     * handler and onActivityResult read items from it by row position.
     */
    private PathAdapter pathAdapter;  //ListView的适配器

    private TextView tvWCTitle;
    private ListView lvWCAddresses;  //列表显示订单中所有地点
    private Button btnWCProcess; //按钮：开始服务，结束服务
    private TextView tvWCPayMoney;  //订单费用
    private TextView tvWCWaitTime;  //待客时间
    private TextView tvWCWaitPrice; //待客费用
    private TextView tvWCPayTitle;  //订单费用
    private TextView tvWCRunTitle;
    private TextView tvWCRunUnit;
    private ProgressDialog progressDialog;  //进度提示

    /**
     * Comes from the LoginInfo extra. When present, setControl restores the wait minutes, the
     * distance and the screen state from it, and a re-executed order gets its rates by the price
     * id it holds.
     */
    private LoginResponseMessage loginResponseMessage;  //司机登录返回消息

    private ImageButton ibtnLocationStatus;
    private TextView tvLocationStatus;
    private TextView tvUpdateTime;
    private TextView tvLocation;

    /**
     * Read from the IsReExecute extra. When true and the order detail was passed in, rates come
     * from the unfinished-order price lookup instead of the driver price lookup.
     */
    private boolean isReExcute = false;  //是否重新执行的订单
    /**
     * Set only by setStartServiceStatus. Until it is true, tapping a stop after the first one is
     * refused.
     */
    private boolean isStartService = false;

    private boolean isUpdateLocationSuccess = false;
    /**
     * Seconds shown in the location-age label. The one-second tick increments it, and a successful
     * location broadcast causes it to return to 0.
     */
    private int lastUpdateLocationSeconds = 0;
    /**
     * Set by a successful location broadcast and consumed by the next tick, which then shows 0. A
     * failed update clears it, so the age keeps growing.
     */
    private boolean isNeedResetTime = false;
    /**
     * Besides 0 to 2, the value 3 is set when the order finishes. The waiting and run threads each
     * loop only while this equals 1 or 2, so changing it is how those threads stop.
     */
    private int currentState = 0;    //当前状态，0：初始化状态，1开始等待状态；2开始执行状态
    /**
     * Whole minutes of waiting. The timer thread adds 1 after each 60-second sleep. setControl
     * restores it from seconds by integer division, so 150 seconds restores 2 minutes.
     */
    private int waitingCostTime = 0;  //等待时间
    /**
     * Waiting charge read back from CurrentOrder after the minute count is stored there.
     */
    private double waitingPay = 0;    //等待花费

    //定时更新位置时间相关变量
    private Handler handlerUpdateLocation;
    /**
     * Self-rescheduling tick for the location-age label. A broadcast sets isNeedResetTime, which
     * makes the next tick show 0 and clear the flag. Example: an update arrives after the label
     * shows "7秒前", so the next tick shows "0秒前" and the following one shows "1秒前". onDestroy
     * removes the tick.
     */
    private Runnable updateLocationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (isNeedResetTime)
            {
                lastUpdateLocationSeconds = 0;
            }
            else
            {
                lastUpdateLocationSeconds = lastUpdateLocationSeconds + 1;
            }

            tvUpdateTime.setText(lastUpdateLocationSeconds + "秒前");
            isNeedResetTime = false;

            handlerUpdateLocation.postDelayed(this, LOCATION_TIME);
        }
    };

    //更新主线UI显示信息
    private Handler handler = null;

    /**
     * Must run before any worker thread starts, because every thread posts to this handler.
     * onCreate calls it before it calls getOrderDetail, getPrices or getOrderPrices.
     */
    private void initHandler()
    {
        //更新主线UI显示信息
        handler = new Handler(getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any message closes the progress dialog, including the minute and run ticks. For
                // those ticks the dialog is usually already null, so nothing happens.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (msg.what == FINISHED_GETORDERDETAIL)
                {
                    // The detail arrives already cast from the worker thread. setControl then
                    // reads getPaths() on it.
                    orderDetailResponseMessage = (OrderDetailResponseMessage) msg.obj;

                    setControl();
                }
                if (msg.what == TIMING)
                {
                    setWaitingStatus();
                }
                //开始等待客户后修改订单相关信息(订单费用，什么时候开始等待，等待时间，等待费用)
                if (msg.what == FINISHED_STARTWAIT)
                {
                    StartWaitCustomerResponseMessage startWaitCustomerResponseMessage = (StartWaitCustomerResponseMessage) msg.obj;
                    // On success the button moves to the start-service step and the minute counter
                    // starts. On failure the server's message is shown and the state stays 0, so
                    // the driver can try again.
                    if (startWaitCustomerResponseMessage.getSuccess())
                    {
                        setStartWaitingStatus();
                    }
                    else
                    {
                        Toast.makeText(WaitingCustomer.this, startWaitCustomerResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                //开始服务后修改订单相关信息(订单费用，什么时候开始服务，里程，行驶费用，)
                if (msg.what == FINISHED_STARTSERVICE)
                {
                    StartServiceResponseMessage startServiceResponseMessage = (StartServiceResponseMessage) msg.obj;
                    // On failure the state stays 1 and the waiting timer keeps running.
                    if (startServiceResponseMessage.getSuccess())
                    {
                        setStartServiceStatus();
                    }
                    else
                    {
                        Toast.makeText(WaitingCustomer.this, startServiceResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                if (msg.what == SHOW_RUNINFO)
                {
                    // The run thread sends this every 15 seconds while serving, to refresh
                    // distance and pay.
                    setRunInfoStatus();
                }
                if (msg.what == FINISHED_SERVICE)
                {
                    FinishServiceResponseMessage finishServiceResponseMessage = (FinishServiceResponseMessage) msg.obj;
                    if (finishServiceResponseMessage.getSuccess())
                    {
                        // Marks the order finished in the shared order, and sets state 3 so the
                        // run thread's loop ends. It then opens the invoice screen for this order,
                        // using FLAG_ACTIVITY_CLEAR_TOP. Unlike the button's finish path, this
                        // branch does not call finish().
                        CurrentOrder.getInstance().setIsFinishedOrder(true);
                        currentState = 3;
                        tvWCTitle.setText("服务完成");
                        Intent intent = new Intent(WaitingCustomer.this, ExpressInvoice.class);
                        intent.putExtra("ID", orderID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(WaitingCustomer.this, finishServiceResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                //获取司机价格信息
                if (msg.what == FINISHED_GETPRICES)
                {
                    GetPricesResponseMessage getPricesResponseMessage = (GetPricesResponseMessage) msg.obj;
                    // A failed price lookup is shown, and the order is still shown with the
                    // prices already stored.
                    if (getPricesResponseMessage.getSuccess())
                    {
                        // Copies every rate field into the shared price singleton and persists it
                        // with writeDataToDB. Because of that, a later screen whose stored price
                        // unit is above 0.1 can skip this lookup.
                        CurrentDriverPrices.getInstance().setStartKM(getPricesResponseMessage.getStartKM());
                        CurrentDriverPrices.getInstance().setWaitUnit(getPricesResponseMessage.getWaitUnit());
                        CurrentDriverPrices.getInstance().setPriceUnit(getPricesResponseMessage.getPriceUnit());
                        CurrentDriverPrices.getInstance().setExceedPrice(getPricesResponseMessage.getExceedPrice());
                        CurrentDriverPrices.getInstance().setStartPrice(getPricesResponseMessage.getStartPrice());
                        CurrentDriverPrices.getInstance().setFreeWaitTime(getPricesResponseMessage.getFreeWaitTime());
                        CurrentDriverPrices.getInstance().setWaitPrice(getPricesResponseMessage.getWaitPrice());
                        CurrentDriverPrices.getInstance().setCarTypeName(getPricesResponseMessage.getCarTypeName());

                        CurrentDriverPrices.getInstance().writeDataToDB();
                        tvWCWaitPrice.setText(CurrentDriverPrices.getInstance().getWaitDescription());

                        // Rebuilds the stop list and restores the saved state, once the order
                        // detail is also present.
                        setControl();
                    }
                    else
                    {
                        Toast.makeText(WaitingCustomer.this, "获取价格信息失败！", Toast.LENGTH_SHORT).show();
                        setControl();
                    }
                }
                //获取未完成订单的价格信息
                if (msg.what == FINISHED_GETUNFINISHEDORDERPRICE)
                {
                    GetUnFinishedOrderPriceResponseMessage getUnFinishedOrderPriceResponseMessage = (GetUnFinishedOrderPriceResponseMessage) msg.obj;
                    if (getUnFinishedOrderPriceResponseMessage.getSuccess())
                    {
                        // Same rate fields as the driver price lookup, but read from the
                        // unfinished order's saved prices. On failure setControl is not called, so
                        // the stop list stays empty and no state is restored.
                        CurrentDriverPrices.getInstance().setStartKM(getUnFinishedOrderPriceResponseMessage.getStartKM());
                        CurrentDriverPrices.getInstance().setWaitUnit(getUnFinishedOrderPriceResponseMessage.getWaitUnit());
                        CurrentDriverPrices.getInstance().setPriceUnit(getUnFinishedOrderPriceResponseMessage.getPriceUnit());
                        CurrentDriverPrices.getInstance().setExceedPrice(getUnFinishedOrderPriceResponseMessage.getExceedPrice());
                        CurrentDriverPrices.getInstance().setStartPrice(getUnFinishedOrderPriceResponseMessage.getStartPrice());
                        CurrentDriverPrices.getInstance().setFreeWaitTime(getUnFinishedOrderPriceResponseMessage.getFreeWaitTime());
                        CurrentDriverPrices.getInstance().setWaitPrice(getUnFinishedOrderPriceResponseMessage.getWaitPrice());
                        CurrentDriverPrices.getInstance().setCarTypeName(getUnFinishedOrderPriceResponseMessage.getCarTypeName());

                        CurrentDriverPrices.getInstance().writeDataToDB();

                        setControl();
                    }
                    else
                    {
                        Toast.makeText(WaitingCustomer.this, "获取未完成订单价格信息失败" + getUnFinishedOrderPriceResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    //开始等待客户后修改订单相关信息(订单费用，什么时候开始等待，等待时间，等待费用)
    private void setStartWaitingStatus()
    {
        // Switches the button to start service with green styling; the next click then sends the
        // start-service call.
        btnWCProcess.setText(getText(R.string.waitingcustomer_startservice));
        btnWCProcess.setBackgroundResource(R.drawable.greenbuttonstyle);
        tvWCTitle.setText("正在等待");
        // The state must be 1 before startTiming, because the timer thread loops only while
        // currentState == 1. Setting it afterwards would let that thread exit at once. When the
        // state is already 1 (setControl restores it once per reply), the running timer goes on
        // and no second one starts.
        boolean isTiming = currentState == 1;
        currentState = 1;

        if (!isTiming)
        {
            startTiming();
        }
    }

    //待客定时计时
    private void setWaitingStatus()
    {
        // Ignores ticks that arrive after the state has left 1. The timer checks the state before
        // each sleep, so one more tick can follow the switch to serving. It stores the minute
        // count in CurrentOrder and shows the waiting charge computed there; for example, 5
        // minutes shows "5" and the returned charge as a double, such as "3.0".
        if (currentState == 1)
        {
            tvWCWaitTime.setText(waitingCostTime + "");
            CurrentOrder.getInstance().setWaitTime(waitingCostTime); // 等待时间（分钟）
            waitingPay = CurrentOrder.getInstance().getWaitPayMoney();
            tvWCPayMoney.setText(waitingPay + "");
        }
    }

    //开始服务后修改订单相关信息(订单费用，什么时候开始服务，里程，行驶费用，)
    private void setStartServiceStatus()
    {
        // Switches the screen to serving. The wait-time view is reused for kilometres and reset to
        // "0", the titles change to run pay and distance, and the rate line shows the
        // over-distance description.
        isStartService = true;
        btnWCProcess.setText(getText(R.string.waitingcustomer_finishservice));
        btnWCProcess.setBackgroundResource(R.drawable.pinkbuttonstyle);

        tvWCTitle.setText("正在服务");
        // Must be 2 before startRun, because the run thread loops only while the state is 2. The
        // change also ends the waiting thread's loop.
        currentState = 2;
        tvWCPayTitle.setText(getText(R.string.waitingcustomer_runpay));
        tvWCRunTitle.setText(getText(R.string.waitingcustomer_runtitle));
        tvWCRunUnit.setText(getText(R.string.waitingcustomer_km));
        tvWCWaitPrice.setText(CurrentDriverPrices.getInstance().getExceedPayDescription());

        // Hands the order detail to CurrentOrder for use while serving.
        CurrentOrder.getInstance().setCurrentOrderDetailResponseMessage(orderDetailResponseMessage);
        tvWCWaitTime.setText("0");
        startRun();  //开始行驶计时
    }

    //开始计算公里后UI显示
    private void setRunInfoStatus()
    {
        // Distance is formatted with formatFloatNumber2. Pay is the over-distance charge plus the
        // start price; for example, 3.5 + 10.0 shows "13.5".
        tvWCWaitTime.setText(FormateUtil.formatFloatNumber2(CurrentOrder.getInstance().getRunDistance()));
        tvWCPayMoney.setText((CurrentOrder.getInstance().getExceedPayMoney() + CurrentDriverPrices.getInstance().getStartPrice()) + "");
    }

    /**
     * Comes from the OrderDetail extra, or from the getOrderDetail reply when no extra was passed.
     */
    private OrderDetailResponseMessage orderDetailResponseMessage;

    /**
     * Order id from the ID extra. It is sent with every order call and passed on to the navigation
     * and invoice screens.
     */
    private int orderID; //上一个页面传进来的ID
    private PowerManager powerManager = null;
    /**
     * FULL_WAKE_LOCK that is acquired in onResume and released in onPause, so each acquire is
     * paired with one release.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waitingcustomer);

        // Keeps the display on while this window is visible, in addition to the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WaitingCustomerWakeLock");

        orderID = getIntent().getIntExtra("ID", 0);
        // With a missing id (default 0) or a negative id, the driver returns to waiting for
        // orders: WaitingOrder is opened with FLAG_ACTIVITY_CLEAR_TOP and this activity finishes.
        if (orderID <= 0)
        {
            CurrentDriverInformation.getInstance().setDriverState(DriverState.WaitingOrder);

            Intent intent = new Intent(WaitingCustomer.this, WaitingOrder.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Listens for location changes, reservation-order pushes and reservation reminders, all
        // handled in WaitingCustomerReceiver.
        waitingCustomerReceiver = new WaitingCustomerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //接收位置变化广播
        intentFilter.addAction("com.garmevan.express.bondiexpressdriver.locationchanged");
        intentFilter.addAction("com.garmevan.express.bondiexpressdriver.getyuyueorder");
        intentFilter.addAction("com.garmevan.express.bondiexpressdriver.yuyueorderremind");
        registerReceiver(waitingCustomerReceiver, intentFilter);

        initHandler();

        isReExcute = getIntent().getBooleanExtra("IsReExecute", false);
        tvWCTitle = (TextView) findViewById(R.id.tvWCTitle);
        lvWCAddresses = (ListView) findViewById(R.id.lvWCAddresses);
        tvWCPayMoney = (TextView) findViewById(R.id.tvWCPayMoney);
        tvWCWaitTime = (TextView) findViewById(R.id.tvWCWaitTime);
        tvWCWaitPrice = (TextView) findViewById(R.id.tvWCWaitPrice);
        btnWCProcess = (Button) findViewById(R.id.btnWCProcess);
        tvWCPayTitle = (TextView) findViewById(R.id.tvWCPayTitle);
        tvWCRunTitle = (TextView) findViewById(R.id.tvWCRunTitle);
        tvWCRunUnit = (TextView) findViewById(R.id.tvWCRunUnit);

        //定位信息
        ibtnLocationStatus = (ImageButton) findViewById(R.id.ibtnLocationStatus);
        tvLocationStatus = (TextView) findViewById(R.id.tvLocationStatus);
        tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
        tvLocation = (TextView) findViewById(R.id.tvLocation);

        // Starts the one-second location-age tick; onDestroy removes it.
        handlerUpdateLocation = new Handler(getMainLooper());
        handlerUpdateLocation.postDelayed(updateLocationRunnable, LOCATION_TIME);

        orderDetailResponseMessage = (OrderDetailResponseMessage) getIntent().getSerializableExtra("OrderDetail");
        loginResponseMessage = (LoginResponseMessage) getIntent().getSerializableExtra("LoginInfo");

        // Three paths lead to setControl. With no detail passed, the detail is fetched, and rates
        // are fetched too if needed; each reply calls setControl, which waits until the detail is
        // present. A re-executed order needs a login message with a positive price id, or the
        // screen closes. Otherwise rates are fetched only if missing.
        if (orderDetailResponseMessage == null)
        {
            getOrderDetail();
            // A stored price unit of 0.1 or less is treated as rates not loaded yet. For example,
            // 0.0 triggers getPrices, while 2.0 uses the stored rates.
            if(CurrentDriverPrices.getInstance().getPriceUnit() <= 0.1 ) {//在全局变量中获取
                getPrices();
            }
        }
        else
        {
            if (isReExcute)
            {
                if (loginResponseMessage != null && loginResponseMessage.getPriceID() > 0)
                {
                    getOrderPrices();
                }
                else
                {
                    Toast.makeText(this, "传入参数不正确", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            else
            {
                // With stored rates the wait description and the list can be shown at once, with
                // no network call.
                if(CurrentDriverPrices.getInstance().getPriceUnit() <= 0.1 ){
                    getPrices();
                }
                else {
                    tvWCWaitPrice.setText(CurrentDriverPrices.getInstance().getWaitDescription());
                    setControl();
                }
            }
        }

        lvWCAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Row 0 is the starting point and never starts navigation.
                if (position == 0)
                {
                    Toast.makeText(WaitingCustomer.this, "已在起始位置！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (!isStartService)
                    {
                        Toast.makeText(WaitingCustomer.this, "尚未开始服务，不能执行路径！", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Item lookup uses the clicked row position, which matches the adapter
                        // built in setControl.
                        PathDetail pd = (PathDetail) pathAdapter.getItem(position);

                        if(CurrentOrder.getInstance().getRealRunPaths() != null){
                            // A stop counts as done when its index matches any path already
                            // recorded in CurrentOrder's real run paths. The match is by getIndex,
                            // not by row position.
                            for(int i = 0; i < CurrentOrder.getInstance().getRealRunPaths().size(); i ++){
                                if(pd.getIndex() == CurrentOrder.getInstance().getRealRunPaths().get(i).getIndex()){
                                    Toast.makeText(WaitingCustomer.this, "已执行完成本路径，不能再次执行！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        Intent intent = new Intent(WaitingCustomer.this, NavigationTask.class);
                        intent.putExtra("ID", orderID);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PathDetail", pd);

                        intent.putExtras(bundle);

                        // The row position is used as the request code; onActivityResult records
                        // the stop that NavigationTask reports as finished.
                        startActivityForResult(intent, position);
                    }
                }
            }
        });

        //点击按钮：开始等待，开始服务，完成订单
        btnWCProcess.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click step depends on the state. In state 0 the driver confirms and
                // startWaiting runs, and in state 1 the driver confirms and startService runs. In
                // any other state the driver confirms completion.
                if (currentState == 0)
                {
                    NotifyDialog.Builder dialog = new NotifyDialog.Builder(WaitingCustomer.this);
                    dialog.setMessage("您确定开始等待并计时吗？").setTitle("提示");
                    dialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                    startWaiting();
                                }
                            });
                    dialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                    dialog.create().show();
                }
                else
                    if (currentState == 1)
                    {
                        NotifyDialog.Builder dialog = new NotifyDialog.Builder(WaitingCustomer.this);
                        dialog.setMessage("您确定开始服务吗？").setTitle("提示");
                        dialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        startService();
                                    }
                                });
                        dialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.create().show();
                    }
                    else
                    {
                        NotifyDialog.Builder dialog = new NotifyDialog.Builder(WaitingCustomer.this);
                        dialog.setMessage("您确定已完成本订单吗？").setTitle("提示");
                        dialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        // State 3 ends the run loop, which goes on only in state 2.
                                        currentState = 3;
                                        // Opens the invoice screen for this order directly, with
                                        // no web service call in this branch, and finishes this
                                        // activity.
                                        Intent intent = new Intent(WaitingCustomer.this, ExpressInvoice.class);
                                        intent.putExtra("ID", orderID);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        dialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.create().show();
                    }
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Holds the wake lock only while in the foreground, matching the release in onPause.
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
        // Stops the broadcasts and the one-second tick. The timer threads are not stopped here;
        // they end only when currentState leaves their loop value.
        unregisterReceiver(waitingCustomerReceiver);
        handlerUpdateLocation.removeCallbacks(updateLocationRunnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode is the list row that started NavigationTask. Any result other than
        // RESULT_CANCELED records that row's path in CurrentOrder, and later taps on it are then
        // refused.
        if (resultCode != RESULT_CANCELED)
            CurrentOrder.getInstance().recordPathDetail((PathDetail) pathAdapter.getItem(requestCode));
    }

    @Override
    public void onBackPressed()
    {
    	// super.onBackPressed is not called, so Back only shows this hint; leaving needs the
    	// finish step on the button.
    	Toast.makeText(this, "如果确定任务全部结束了，请点击“" +          getText(R.string.waitingcustomer_finishservice) +          "”按钮！否则不能退出当前界面", Toast.LENGTH_SHORT).show();
    }

    //获取司机价格信息
    private void getPrices()
    {
        // Unlike the other calls, it shows no progress dialog. It sends the driver id, then
        // latitude, then longitude.
        new Thread()
        {
            public void run()
            {
                GetPricesResponseMessage gprm = (GetPricesResponseMessage) WebServiceClient.getPrices(CurrentDriverInformation.getInstance().getDriverID(),CurrentLocation.getInstance().getLatitude(),CurrentLocation.getInstance().getLongitude());

                Message message = new Message();
                message.what = FINISHED_GETPRICES;
                message.obj = gprm;

                handler.sendMessage(message);
            }
        }.start();
    }

    private void getOrderDetail()
    {
        // The dialog is dismissed by handleMessage when the reply arrives.
        progressDialog = ProgressDialog.show(this, "", getText(R.string.loadingdata));

        new Thread()
        {
            public void run()
            {
                // The reply is cast before posting, and handleMessage stores it and calls
                // setControl.
                OrderDetailResponseMessage odrm = (OrderDetailResponseMessage) WebServiceClient.getOrderDetail(orderID);

                Message message = new Message();
                message.what = FINISHED_GETORDERDETAIL;
                message.obj = odrm;

                handler.sendMessage(message);
            }
        }.start();
    }

    private void startWaiting()
    {
        // Shows a progress dialog until the start-wait reply arrives.
        progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));

        new Thread()
        {
            public void run()
            {
                // This call takes longitude before latitude, the opposite of getPrices.
                StartWaitCustomerResponseMessage startWaitCustomerResponseMessage = (StartWaitCustomerResponseMessage) WebServiceClient.startWaitCustomer(CurrentDriverInformation.getInstance().getDriverID(), orderID, CurrentLocation.getInstance().getLongitude(), CurrentLocation.getInstance().getLatitude());

                Message message = new Message();
                message.what = FINISHED_STARTWAIT;
                message.obj = startWaitCustomerResponseMessage;

                handler.sendMessage(message);
            }
        }.start();
    }

    private void startService()
    {
        progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));

        new Thread()
        {
            public void run()
            {
                // Sends only the driver id and order id; no location goes with the start-service
                // call.
                StartServiceResponseMessage startServiceResponseMessage = (StartServiceResponseMessage) WebServiceClient.startService(CurrentDriverInformation.getInstance().getDriverID(), orderID);

                Message message = new Message();
                message.what = FINISHED_STARTSERVICE;
                message.obj = startServiceResponseMessage;

                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Called after each detail or rates reply, and directly from onCreate when both are present.
     * Each call builds a new adapter. When a login message is present, it restores the wait
     * minutes and distance into CurrentOrder, then resumes waiting for state id 0 or serving for
     * state id 3; any other id leaves the initial screen.
     */
    private void setControl()
    {
        // An order with no paths leaves the list empty and skips the restore step. Until the
        // detail reply has come in there is no order yet, and the detail reply runs this again.
        if (orderDetailResponseMessage != null && orderDetailResponseMessage.getPaths() != null && orderDetailResponseMessage.getPaths().size() > 0)
        {
            try
            {
                //1. 加载订单中路径信息
                ArrayList<PathDetail> listPaths = orderDetailResponseMessage.getPaths();

                // The two trailing adapter arguments are passed as true and -1.
                pathAdapter = new PathAdapter(WaitingCustomer.this, listPaths, true, -1);

                lvWCAddresses.setAdapter(pathAdapter);

                if (loginResponseMessage != null)
                {
                    //1.重新设置等待时间
                    CurrentOrder.getInstance().setWaitTime(loginResponseMessage.getWaitSeconds() / 60);
                    //2.重新设置行驶公里数
                    CurrentOrder.getInstance().setRunDistance(loginResponseMessage.getKilo());
                    //3.设置界面状态
                    //3.1等待状态，恢复等待时间并将状态设置为等待状态
                    if (loginResponseMessage.getStateID() == 0)
                    {
                        // Seconds become whole minutes; for example, 330 seconds gives 5, so the
                        // counter resumes at 5.
                        waitingCostTime = loginResponseMessage.getWaitSeconds() / 60;

                        // setStartWaitingStatus starts the minute thread only if the state was not
                        // already 1, so a second setControl call does not start a second thread.
                        setStartWaitingStatus();
                        setWaitingStatus();
                    }
                    else
                        if (loginResponseMessage.getStateID() == 3)
                        {
                            //3.2服务状态，将经纬度记录到CurrentOrder中，并将状态设置为服务状态
                            CurrentOrder.getInstance().recordOrderPath(Double.parseDouble(loginResponseMessage.getLatitude()), Double.parseDouble(loginResponseMessage.getLongitude()));
                            // Latitude and longitude arrive as strings. A value that cannot be
                            // parsed throws before this line runs, and the catch below shows the
                            // exception message instead.
                            setStartServiceStatus();
                            setRunInfoStatus();
                        }
                }
            }
            catch (Exception ex)
            {
                // Any exception while building the list or restoring state is shown as a short
                // toast, and the screen stays as far as it got.
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each loop sleeps a full minute before counting, so the first tick arrives 60 seconds after
     * waiting starts. The state is checked only before each sleep. An interrupted sleep is logged
     * and the loop goes on without counting that minute.
     */
    private void startTiming()
    {
        new Thread()
        {
            public void run()
            {
                // Leaves the loop once the state changes from 1, on its next check.
                while (currentState == 1)
                {
                    try
                    {
                        sleep(1000 * 60);

                        Message message = new Message();
                        message.what = TIMING;

                        waitingCostTime = waitingCostTime + 1; //等待时间加1
                        message.obj = waitingCostTime;

                        handler.sendMessage(message);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * The first refresh comes 15 seconds after service starts; until then the distance view shows
     * "0". The loop ends when the state changes from 2, for example to 3 on finish.
     */
    private void startRun()
    {
        new Thread()
        {
            public void run()
            {
                while (currentState == 2)
                {
                    try
                    {
                        //启动后15s更新一次
                        sleep(1000 * 15);

                        Message message = new Message();
                        message.what = SHOW_RUNINFO;
                        message.obj = SHOW_RUNINFO;

                        handler.sendMessage(message);
                    }
                    catch (InterruptedException e)
                    {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        }.start();
    }

    //获取订单价格信息
    private void getOrderPrices()
    {
        // onCreate calls this only after checking that loginResponseMessage is non-null and its
        // price id is positive.
        new Thread()
        {
            public void run()
            {
                GetUnFinishedOrderPriceResponseMessage getUnFinishedOrderPriceResponseMessage = (GetUnFinishedOrderPriceResponseMessage) WebServiceClient.getUnFinishedOrderPrice(loginResponseMessage.getPriceID());

                Message message = new Message();
                message.what = FINISHED_GETUNFINISHEDORDERPRICE;
                message.obj = getUnFinishedOrderPriceResponseMessage;

                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Runs on the main thread, so it updates views directly. Location broadcasts refresh the
     * status icon, text, colour and coordinates. The other actions copy the pushed order from the
     * intent extras, using 0 or null where an extra is missing.
     */
    private class WaitingCustomerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String actionName = intent.getAction();

            if (actionName.equals("com.garmevan.express.bondiexpressdriver.locationchanged"))
            {
                isUpdateLocationSuccess = intent.getBooleanExtra("IsUpdateSuccess", false);
                // On success it shows longitude before latitude, and sets the reset flag so the
                // next tick shows "0秒前".
                if (isUpdateLocationSuccess)
                {
                    ibtnLocationStatus.setImageResource(R.mipmap.updatesuccess);
                    tvLocationStatus.setText(R.string.updatelocationsuccess);
                    tvLocationStatus.setTextColor(getResources().getColor(R.color.orderprice));

                    String strLongitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLongitude());
                    String strLatitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLatitude());

                    tvLocation.setText(strLongitude + "    " + strLatitude);
                    isNeedResetTime = true;
                }
                else
                {
                    ibtnLocationStatus.setImageResource(R.mipmap.updateerror);
                    tvLocationStatus.setText(R.string.updatelocationfailed);
                    tvLocationStatus.setTextColor(getResources().getColor(R.color.red));
                    isNeedResetTime = false;
                }
            }
            else
            {
                PushOrderDetail pushOrderDetail = new PushOrderDetail();
                // A notice action leaves the new PushOrderDetail unused and does nothing else.
                if (actionName.equals("com.garmevan.express.bondiexpressdriver.notice"))  //通知，无须处理
                {
                }
                else
                {
                    // Only the id from these extras is passed on to the opened screen; the other
                    // fields are filled but not read here.
                    pushOrderDetail.setId(intent.getIntExtra("ID", 0));
                    pushOrderDetail.setStartAddress(intent.getStringExtra("StartAddress"));
                    pushOrderDetail.setEndAddress(intent.getStringExtra("EndAddress"));
                    pushOrderDetail.setCarType(intent.getIntExtra("CarType", 0));
                    pushOrderDetail.setDriverID(intent.getIntExtra("DriverID", 0));
                    pushOrderDetail.setExecuteTime(intent.getStringExtra("ExecuteTime"));
                    pushOrderDetail.setLatitude(intent.getDoubleExtra("Latitude", 0));
                    pushOrderDetail.setLongitude(intent.getDoubleExtra("Longitude", 0));
                    pushOrderDetail.setRegTime(intent.getStringExtra("RegTime"));

                    if (actionName.equals("com.garmevan.express.bondiexpressdriver.getyuyueorder"))  //预约订单，跳转到订单信息界面；同时订单状态变为待执行
                    {
                        // Vibrates for 2000 ms, sets the driver state to StartOrder and opens the
                        // order detail screen on top of this one, without finishing this activity.
                        MobileUtil.vibrate(WaitingCustomer.this, 2000);

                        CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);

                        Intent i = new Intent(WaitingCustomer.this, OrderDetail.class);
                        i.putExtra("ID", pushOrderDetail.getId());
                        startActivity(i);
                    }
                    else
                        if (actionName.equals("com.garmevan.express.bondiexpressdriver.yuyueorderremind"))
                        {
                            // A reminder sets the same driver state but opens the preview screen,
                            // with no vibration.
                            CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);

                            Intent i = new Intent(WaitingCustomer.this, PreviewOrderDetail.class);
                            i.putExtra("ID", pushOrderDetail.getId());
                            startActivity(i);
                        }
                }
            }
        }
    }
}
