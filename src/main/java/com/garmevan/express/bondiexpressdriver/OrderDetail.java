/*
 * Shows one order offered to the driver, fetches its details by ID from the web service, reads
 * them aloud with speech synthesis, and lets the driver accept or refuse it within a countdown.
 * Worker threads call the web service and post their results as codes to a main-looper Handler,
 * which updates the views. Utterance IDs passed back to the synthesizer listener decide what comes
 * next, such as starting the countdown after the last announcement or leaving the screen. A
 * broadcast receiver reacts to order assignment, cancellation and location updates, while a
 * one-second ticker shows how long ago the location last updated successfully. Leaving normally
 * goes through gotoCustomerStartArea or backToWaitingOrder, which set the shared driver state
 * before finishing.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.garmevan.express.bean.AcceptOrderResponseMessage;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.bean.RefuseOrderResponseMessage;
import com.garmevan.express.client.APPSettingConfig;
import com.garmevan.express.client.CurrentDeviceInformation;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;
import com.garmevan.express.controls.WaitingTimeDialog;
import com.garmevan.express.util.BaiduMapUtil;
import com.garmevan.express.util.FormateUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Screen shown for one incoming order; it stays open until the order is accepted, refused,
 * assigned, cancelled or the countdown runs out.
 */
public class OrderDetail extends Activity {
    private static final String TAG = "OrderDetail";
    /**
     * Message codes for the result handler; the handler dismisses any open progress dialog before
     * it looks at the code.
     */
    private static final int FINISHED_GETORDERDETAIL = 1;
    private static final int FINISHED_ACCEPTORDER = 2;
    private static final int FINISHED_NOTACCEPTORDER = 3;
    private static final int FINISHED_WAITING = 4;
    private static final int PASS_SECOND = 5;
    /**
     * Period of the location ticker in milliseconds, so its counter counts seconds.
     */
    private static final int LOCATION_TIME = 1000;
    private Button btnODNotReceiveOrder;
    private ProgressDialog progressDialog;
    private ListView lvODAddresses;
    private TextView tvODBringBackOrder;
    private TextView tvODNeedBackMoney;
    private TextView tvODIsNeedCarry;
    private TextView tvODOrderType;
    private TextView tvODOrderTime;
    private TextView tvODPayType;
    private TextView tvODRemark;
    private TextView tvODPrice;
    private TextView tvODDriverNum;
    private TextView tvUpdateTime;
    private Button btnODReceiveOrder;
    /**
     * Order ID from the "ID" intent extra, 0 when the extra is absent; it is used for every web
     * call and to match broadcast order IDs.
     */
    private int orderID = 0;
    /**
     * 1 means a real-time order and 0 a scheduled one, as the comparisons below read it; it stays
     * 1 until the detail response replaces it, and it picks the branch taken when the order is
     * assigned to this driver.
     */
    private int isNeedNow = 1;
    private boolean isGetPushOrder = false;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Countdown length in seconds; it is shown on the accept button at creation, spoken in the
     * final announcement, and decremented by the timing thread.
     */
    private int waitingSeconds = 10;
    /**
     * Seconds handed to the waiting dialog shown after the driver taps accept.
     */
    private int dialogWaitingSeconds = 50;
    /**
     * Becomes true when acceptance succeeds or a scheduled order is assigned to this driver; the
     * timing thread and the PASS_SECOND handler both stop reacting once it is set.
     */
    private boolean isReceivedOrder = false;
    private SpeechSynthesizer speechSynthesizer;
    private WaitingTimeDialog.WTDBuilder waitingTimeDialogBuilder;
    private OrderDetailReceiver receiver;
    /**
     * 刷新位置图标、文字、时间等
     */
    private ImageButton ibtnLocationStatus;
    private TextView tvLocationStatus;
    private TextView tvLocation;
    private boolean isUpdateLocationSuccess = false;
    /**
     * Seconds since the last successful location update, as shown in tvUpdateTime.
     */
    private int lastUpdateLocationSeconds = 0;
    /**
     * Set by the receiver on a successful location update and cleared by the ticker on its next
     * run, so the counter restarts from 0.
     */
    private boolean isNeedResetTime = false;
    private Handler handlerUpdateLocation = null;
    /**
     * Runs on the main looper each second: after a successful update it shows "0秒前", then 1, 2 and
     * so on until the next success resets it.
     */
    private Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (OrderDetail.this.isNeedResetTime) {
                OrderDetail.this.lastUpdateLocationSeconds = 0;
            } else {
                OrderDetail.this.lastUpdateLocationSeconds++;
            }
            OrderDetail.this.tvUpdateTime.setText(OrderDetail.this.lastUpdateLocationSeconds + "秒前");
            OrderDetail.this.isNeedResetTime = false;
            // Reposts itself, so the ticker keeps running until onDestroy removes it.
            OrderDetail.this.handlerUpdateLocation.postDelayed(this, LOCATION_TIME);
        }
    };
    private Handler handler = null;
    private OrderDetailResponseMessage orderDetailMessage;

    /**
     * Sets the shared driver state to StartOrder before starting the next screen, passing the same
     * order ID, then closes this one; CLEAR_TOP clears any activities above an existing instance
     * of that screen.
     */
    private void gotoCustomerStartArea() {
        //进入客人出发地
        CurrentDriverInformation.getInstance().setDriverState(DriverState.StartOrder);
        Intent intent = new Intent(OrderDetail.this, ArriveCustomerOrigin.class);
        intent.putExtra("ID", orderID);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        OrderDetail.this.finish();
    }

    /**
     * Puts the shared driver state back to WaitingOrder and closes the screen, returning the
     * driver to listening for orders.
     */
    private void backToWaitingOrder() {
        //返回
        CurrentDriverInformation.getInstance().setDriverState(DriverState.WaitingOrder);
        OrderDetail.this.finish();
    }

    /**
     * Built on the main looper so that results posted from worker threads can touch views here.
     */
    private void initHandler() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (msg.what == FINISHED_GETORDERDETAIL) {
                    OrderDetailResponseMessage temp = (OrderDetailResponseMessage) msg.obj;
                    // A failed detail response shows its message and leaves at once, so no
                    // announcement or countdown happens.
                    if (!temp.getSuccess()) {
                        Toast.makeText(OrderDetail.this, "获取订单信息错误：" + temp.getMessage(), Toast.LENGTH_SHORT).show();
                        backToWaitingOrder();
                        return;
                    }
                    // The detail is stored before generateTTSBag runs, because that method reads
                    // orderDetailMessage rather than taking a parameter.
                    orderDetailMessage = temp;
                    isNeedNow = temp.getIsNeedNow();
                    setOrderInfo(temp);
                    List<SpeechSynthesizeBag> list = generateTTSBag();
                    // A negative result from batchSpeak is treated as failure and only reported
                    // with a toast.
                    int result = speechSynthesizer.batchSpeak(list);
                    if (result < 0) {
                        Toast.makeText(OrderDetail.this, "语音播报失败", Toast.LENGTH_SHORT).show();
                    }
                }
                if (msg.what == FINISHED_ACCEPTORDER) {
                    AcceptOrderResponseMessage acceptOrderResponseMessage = (AcceptOrderResponseMessage) msg.obj;
                    if (acceptOrderResponseMessage == null || !acceptOrderResponseMessage.getSuccess()) {
                        Toast.makeText(OrderDetail.this, "加入接单失败：" + (acceptOrderResponseMessage != null ? acceptOrderResponseMessage.getMessage() : ""), Toast.LENGTH_SHORT).show();
                    } else {
                        // Cuts off the remaining announcement; setting isReceivedOrder then ends
                        // the timing thread at its next check.
                        speechSynthesizer.stop();
                        isReceivedOrder = true;
                        // Utterance "16" has no branch in the listener, so finishing it leaves the
                        // screen as it is.
                        SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag("您已成功加入接单队列，系统正在处理，请稍后", "16");
                        int result = speechSynthesizer.speak(speechSynthesizeBag);
                        if (result < 0) {
                            Toast.makeText(OrderDetail.this, "您已成功加入接单队列，系统正在处理，请稍后", Toast.LENGTH_SHORT).show();
                        }
                        // Both buttons are disabled so the driver can neither accept twice nor
                        // refuse while waiting for assignment.
                        btnODReceiveOrder.setEnabled(false);
                        btnODReceiveOrder.setText("等候指派");
                        btnODNotReceiveOrder.setEnabled(false);
                    }
                }
                if (msg.what == FINISHED_NOTACCEPTORDER) {
                    backToWaitingOrder();
                }
                // obj carries the remaining seconds from the timing thread; its last value is -1,
                // which the else branch shows as 0.
                if (msg.what == PASS_SECOND) {
                    if (isReceivedOrder) {
                        return;
                    } else {
                        // For example, values 9, 8, ..., 0, -1 show as 9, 8, ..., 0, 0.
                        if (Integer.parseInt(msg.obj.toString()) > 0) {
                            btnODReceiveOrder.setText("接单（" + msg.obj.toString() + "）");
                        } else {
                            btnODReceiveOrder.setText("接单（0）");
                        }
                    }
                }
                // Posted by the timing thread when the countdown ends without acceptance.
                if (msg.what == FINISHED_WAITING) {
                    backToWaitingOrder();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        // Keeps the screen on; the wake lock made here is acquired in onResume and released in
        // onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "OrderDetailWakeLock");
        initTTS();
        // Read before getOrderDetail runs, since the worker thread sends this ID to the web
        // service.
        orderID = this.getIntent().getIntExtra("ID", 0);
        // The handler must exist before any worker thread starts, because each posts its result
        // through it.
        initHandler();
        lvODAddresses = (ListView) findViewById(R.id.lvODAddresses);
        tvODBringBackOrder = (TextView) findViewById(R.id.tvODBringBackOrder);
        tvODNeedBackMoney = (TextView) findViewById(R.id.tvODBringBackMoney);
        tvODIsNeedCarry = (TextView) findViewById(R.id.tvODIsNeedCarry);
        tvODOrderType = (TextView) findViewById(R.id.tvODOrderType);
        tvODOrderTime = (TextView) findViewById(R.id.tvODOrderTime);
        tvODPayType = (TextView) findViewById(R.id.tvODPayType);
        tvODRemark = (TextView) findViewById(R.id.tvODRemark);
        tvODPrice = (TextView) findViewById(R.id.tvODPrice);
        tvODDriverNum = (TextView) findViewById(R.id.tvODDriverNum);
        ibtnLocationStatus = (ImageButton) findViewById(R.id.ibtnLocationStatus);
        tvLocationStatus = (TextView) findViewById(R.id.tvLocationStatus);
        tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        // Ticker handler on the main looper, so the runnable can update views directly.
        handlerUpdateLocation = new Handler(getMainLooper());
        // Starts the one-second "seconds since last location update" ticker. It reposts itself
        // until onDestroy removes it.
        handlerUpdateLocation.postDelayed(updateLocationRunnable, LOCATION_TIME);
        btnODNotReceiveOrder = (Button) findViewById(R.id.btnODNotReceiveOrder);
        btnODReceiveOrder = (Button) findViewById(R.id.btnODReceiveOrder);
        // Shows the starting count, for example "接单（10）", before the countdown has begun.
        btnODReceiveOrder.setText("接单（" + waitingSeconds + "）");
        btnODNotReceiveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                notReceiveOrder();
            }
        });
        btnODReceiveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiveOrder();
            }
        });
        // Runs after the views and handler are set up, because the result fills these views and
        // triggers the announcement.
        getOrderDetail();
        // The receiver listens for three actions: order assignment, order cancellation and
        // location change.
        receiver = new OrderDetailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garmevan.express.bondiexpressdriver.assignedoder");
        filter.addAction("com.garmevan.express.bondiexpressdriver.cancelorder");
        filter.addAction("com.garmevan.express.bondiexpressdriver.locationchanged");
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Sets up the shared synthesizer: listener, model files, credentials, authorization, engine
     * initialization, English models and volume, in that order.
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
                // Routes on the utterance ID that finished: "11" ends the order announcement and
                // starts the countdown, "12" moves on to the customer's start area, and "14", "15"
                // and "20" return to listening; other IDs do nothing.
                if (s.equals("11")) {
                    startTiming();
                } else if (s.equals("12")) {
                    gotoCustomerStartArea();
                } else if (s.equals("14") || s.equals("20") || s.equals("15")) {
                    backToWaitingOrder();
                }
            }

            @Override
            public void onError(String s, SpeechError speechError) {
                // Only an error on the final announcement is reported, since that is the utterance
                // that would start the countdown.
                if (s.equals("11")) {
                    Toast.makeText(OrderDetail.this, "语音播报失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Offline text and speech model files are read from the app's TTS directory.
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, APPSettingConfig.TTSDirPath + "/bd_etts_text.dat");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, APPSettingConfig.TTSDirPath + "/bd_etts_speech_female.dat");
        speechSynthesizer.setAppId("YOUR_APP_ID");
        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 授权检测
        AuthInfo authInfo = speechSynthesizer.auth(TtsMode.MIX);
        if (authInfo.isSuccess()) {
            Log.d(TAG, "auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Toast.makeText(OrderDetail.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        speechSynthesizer.initTts(TtsMode.MIX);
        speechSynthesizer.loadEnglishModel(APPSettingConfig.TTSDirPath + "/bd_etts_text_en.dat", APPSettingConfig.TTSDirPath + "/bd_etts_speech_female_en.dat");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "6");
    }

    /**
     * Builds the order announcement as a list of utterances with IDs "0" to "11" in speaking
     * order; the last one, "11", tells the listener to start the countdown when it finishes.
     */
    private List<SpeechSynthesizeBag> generateTTSBag() {
        String ttsOrderStartAddress = "出发地点 ";
        String ttsOrderEndAddress = "目的地 ";
        String ttsOrderPathWay = "";
        // Sorts the response's path list in place by index, so the first entry is the start and
        // the last is the destination.
        Collections.sort(orderDetailMessage.getPaths(), new Comparator<PathDetail>() {
            @Override
            public int compare(PathDetail lhs, PathDetail rhs) {
                return (new Integer(lhs.getIndex())).compareTo(new Integer(rhs.getIndex()));
            }
        });
        PathDetail pathDetailFirst = null;
        // With paths indexed 0, 1, 2, entry 0 gives the start address, entry 2 the destination and
        // entry 1 a waypoint; with only two paths there are no waypoints.
        for (int i = 0; i < orderDetailMessage.getPaths().size(); i++) {
            PathDetail pathDetail = orderDetailMessage.getPaths().get(i);
            if (i == 0) {
                ttsOrderStartAddress += pathDetail.getAddress();
                pathDetailFirst = pathDetail;
            } else if (i == orderDetailMessage.getPaths().size() - 1) {
                ttsOrderEndAddress += pathDetail.getAddress();
            } else {
                ttsOrderPathWay += pathDetail.getAddress() + " ";
            }
        }
        // Two decimals, so a distance of 5 is spoken as "5.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        double distance;
        // A longitude above 0 counts as having a current position; the distance to the first path
        // point is divided by 1000 for the kilometre figure, and 5 is used when there is no
        // position.
        if (CurrentLocation.getInstance().getLongitude() > 0) {
            distance = BaiduMapUtil.GetShortDistance(pathDetailFirst.getLongitude(), pathDetailFirst.getLatitude(), CurrentLocation.getInstance().getLongitude(), CurrentLocation.getInstance().getLatitude()) / 1000;
        } else {
            distance = 5d;
        }
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        // Only real-time orders mention the distance to the start point; scheduled orders just
        // name their type.
        String ttsOrderType = "您有一条" + (orderDetailMessage.getIsNeedNow() == 1 ? (getText(R.string.orderdetail_realtimeorder).toString() + " 距离出发地点约" + df.format(distance) + "公里") : (getText(R.string.orderdetail_subscribe).toString())) + "";
        bags.add(getSpeechSynthesizeBag(ttsOrderType, "0"));
        String startTime = " 出发时间为" + orderDetailMessage.getExecuteDateTime() + " ";
        // The start time is spoken only for scheduled orders, as utterance "1".
        if (orderDetailMessage.getIsNeedNow() == 0) {
            bags.add(getSpeechSynthesizeBag(startTime, "1"));
        }
        bags.add(getSpeechSynthesizeBag(ttsOrderStartAddress, "2"));
        // The destination takes ID "4" when waypoints are spoken as "3", and "3" otherwise, so IDs
        // stay in speaking order.
        if (ttsOrderPathWay.length() > 0) {
            ttsOrderPathWay = "途径地点有 " + ttsOrderPathWay;
            bags.add(getSpeechSynthesizeBag(ttsOrderPathWay, "3"));
            bags.add(getSpeechSynthesizeBag(ttsOrderEndAddress, "4"));
        } else {
            bags.add(getSpeechSynthesizeBag(ttsOrderEndAddress, "3"));
        }

        String ttsPrice = "大约" + orderDetailMessage.getExpectPrice() + "元钱 ";
        bags.add(getSpeechSynthesizeBag(ttsPrice, "5"));
        // Pay type 1 is spoken as balance payment, any other value as cash, the same mapping
        // setOrderInfo uses for the view.
        String ttsPayType = " 采用" + (orderDetailMessage.getPayType() == 1 ? "余额支付" : "现金支付") + "";
        bags.add(getSpeechSynthesizeBag(ttsPayType, "6"));
        String ttsBringOrder = "";
        if (orderDetailMessage.getBackOrder()) {
            ttsBringOrder = " 需要带回单 ";
        } else {
            ttsBringOrder = " 不需要带回单 ";
        }
        bags.add(getSpeechSynthesizeBag(ttsBringOrder, "7"));
        String ttsBringMoney = "";
        if (orderDetailMessage.getBackMoney()) {
            ttsBringMoney = " 需要带回款 ";
        } else {
            ttsBringMoney = " 不需要带回款 ";
        }
        bags.add(getSpeechSynthesizeBag(ttsBringMoney, "8"));
        String ttsNeedCarry = "";
        if (orderDetailMessage.getNeedCarry()) {
            ttsNeedCarry = " 需要搬运 ";
        } else {
            ttsNeedCarry = " 不需要搬运 ";
        }
        bags.add(getSpeechSynthesizeBag(ttsNeedCarry, "9"));
        // The remark is spoken only when it is present and not empty.
        if (orderDetailMessage.getRemark() != null && orderDetailMessage.getRemark().length() > 0) {
            String ttsRemark = " 备注 " + orderDetailMessage.getRemark();
            bags.add(getSpeechSynthesizeBag(ttsRemark, "10"));
        }
        // With waitingSeconds at 10 this says the screen will quit after 10 seconds without
        // acceptance.
        String ttsEnd = " 请及时接单 如果不接单 " + waitingSeconds + "秒后会自动退出并重新开始听单";
        bags.add(getSpeechSynthesizeBag(ttsEnd, "11"));
        return bags;
    }

    /**
     * Wraps a text and its utterance ID; the ID is what the listener receives when speaking
     * finishes.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceid) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceid);
        return speechSynthesizeBag;
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(OrderDetail.this, "如果不接单，请点击“" + getText(R.string.orderdetail_notreceiveorder) + "”按钮！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Refuses the order on a worker thread while a progress dialog blocks the screen.
     */
    private void notReceiveOrder() {
        progressDialog = ProgressDialog.show(this, "", "正在处理...");
        new Thread() {
            public void run() {
                Message message = new Message();
                // The response is posted but the handler does not read it; any result returns to
                // listening.
                RefuseOrderResponseMessage refuseOrderResponseMessage = (RefuseOrderResponseMessage) WebServiceClient.refuseOrder(CurrentDriverInformation.getInstance().getDriverID(), orderID);
                message.what = FINISHED_NOTACCEPTORDER;
                message.obj = refuseOrderResponseMessage;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Shows the waiting dialog for dialogWaitingSeconds, then asks the server to add this driver
     * to the order's queue.
     */
    private void receiveOrder() {
        waitingTimeDialogBuilder = new WaitingTimeDialog.WTDBuilder(this, dialogWaitingSeconds);
        // When the waiting dialog is dismissed, the screen returns to listening.
        waitingTimeDialogBuilder.setDialogDismissListener(new DialogDismissListener() {
            @Override
            public void dismissResponse() {
                //订单没有推送到本地，返回重新开始听单
                backToWaitingOrder();
            }
        });
        waitingTimeDialogBuilder.show();
        new Thread() {
            public void run() {
                Message message = new Message();
                AcceptOrderResponseMessage acceptOrderResponseMessage = (AcceptOrderResponseMessage) WebServiceClient.acceptOrder(CurrentDriverInformation.getInstance().getDriverID(), orderID);
                message.what = FINISHED_ACCEPTORDER;
                message.obj = acceptOrderResponseMessage;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Fetches the order detail on a worker thread behind a progress dialog; the handler fills the
     * views and starts the announcement.
     */
    private void getOrderDetail() {
        progressDialog = ProgressDialog.show(this, "", this.getText(R.string.loadingdata));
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
     * Fills the views from the detail response; the spoken version of the same data comes from
     * generateTTSBag.
     */
    private void setOrderInfo(OrderDetailResponseMessage orderDetailResponseMessage) {
        ArrayList<PathDetail> listPaths = orderDetailResponseMessage.getPaths();
        PathAdapter pathAdapter = new PathAdapter(this, listPaths, false, 0);
        lvODAddresses.setAdapter(pathAdapter);
        tvODBringBackOrder.setText(orderDetailResponseMessage.getBackOrder() ? "是" : "否");
        tvODNeedBackMoney.setText(orderDetailResponseMessage.getBackMoney() ? "是" : "否");
        tvODIsNeedCarry.setText(orderDetailResponseMessage.getNeedCarry() ? "是" : "否");
        tvODOrderType.setText(orderDetailResponseMessage.getIsNeedNow() == 1 ? R.string.orderdetail_realtimeorder : R.string.orderdetail_subscribe);
        tvODOrderTime.setText(orderDetailResponseMessage.getExecuteDateTime());
        tvODPayType.setText(orderDetailResponseMessage.getPayType() == 1 ? "余额支付" : "现金支付");
        // A missing remark shows as "无", as an empty one does; the announcement skips both.
        tvODRemark.setText(orderDetailResponseMessage.getRemark() == null || orderDetailResponseMessage.getRemark().length() <= 0 ? "无" : orderDetailResponseMessage.getRemark());
        DecimalFormat df = new DecimalFormat("######0.00");
        // For example, an expected price of 35 shows as "约35.00元".
        tvODPrice.setText("约" + df.format(orderDetailResponseMessage.getExpectPrice()) + "元");
        tvODDriverNum.setText("已有" + CurrentDriverInformation.getInstance().getNearDriverCount() + "位师傅愿意接单");
    }

    /**
     * Counts down on a worker thread, posting PASS_SECOND each second; starting from 10, it posts
     * 9 down to -1, then FINISHED_WAITING, about 11 seconds in all.
     */
    private void startTiming() {
        new Thread() {
            public void run() {
                while (waitingSeconds >= 0) {
                    // Once acceptance succeeds, the thread returns without posting
                    // FINISHED_WAITING, so the screen stays open.
                    if (isReceivedOrder) {
                        return;
                    } else {
                        try {
                            Thread.sleep(1000);
                            waitingSeconds -= 1;
                            //刷新按钮倒计时显示
                            Message message = new Message();
                            message.what = PASS_SECOND;
                            message.obj = waitingSeconds;
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only when the count drops below 0 without acceptance; the handler then
                // returns to listening.
                Message message = new Message();
                message.what = FINISHED_WAITING;
                message.obj = waitingSeconds;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses speech and releases the wake lock taken in onResume, so the lock is held only
        // while the screen is in the foreground.
        speechSynthesizer.pause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        speechSynthesizer.resume();
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops speech whenever the screen is no longer visible.
        speechSynthesizer.stop();
    }

    @Override
    protected void onDestroy() {
        // Stops speech before the handler is cleared, the ticker removed and the receiver
        // unregistered; the synthesizer is released last, after it can no longer be used.
        speechSynthesizer.stop();
        // 取消监听handler消息队列
        handler.removeCallbacksAndMessages(null);
        // Ends the self-reposting location ticker.
        handlerUpdateLocation.removeCallbacks(updateLocationRunnable);
        unregisterReceiver(receiver);
        speechSynthesizer.release();
        super.onDestroy();
    }

    /**
     * 订单广播
     */
    private class OrderDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Location broadcasts update the status views; any other action is handled as an
            // assignment or a cancellation.
            String actionName = intent.getAction();
            if (actionName.equals("com.garmevan.express.bondiexpressdriver.locationchanged")) {
                // A missing "IsUpdateSuccess" extra counts as a failed update.
                isUpdateLocationSuccess = intent.getBooleanExtra("IsUpdateSuccess", false);
                if (isUpdateLocationSuccess) {
                    ibtnLocationStatus.setImageResource(R.mipmap.updatesuccess);
                    tvLocationStatus.setText(R.string.updatelocationsuccess);
                    tvLocationStatus.setTextColor(getResources().getColor(R.color.orderprice));
                    String strLongitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLongitude());
                    String strLatitude = FormateUtil.formatFloatNumber(CurrentLocation.getInstance().getLatitude());
                    tvLocation.setText(strLongitude + "    " + strLatitude);
                    // Tells the ticker to restart its count from 0 on its next run; a failed
                    // update leaves the count rising.
                    isNeedResetTime = true;
                } else {
                    ibtnLocationStatus.setImageResource(R.mipmap.updateerror);
                    tvLocationStatus.setText(R.string.updatelocationfailed);
                    tvLocationStatus.setTextColor(getResources().getColor(R.color.red));
                    isNeedResetTime = false;
                }
            } else {
                // The assignment extras are copied into a PushOrderDetail, with 0 or null for any
                // that are missing.
                PushOrderDetail pushOrderDetail = new PushOrderDetail();
                if (actionName.equals("com.garmevan.express.bondiexpressdriver.assignedoder")) {
                    pushOrderDetail.setId(intent.getIntExtra("ID", 0));
                    pushOrderDetail.setStartAddress(intent.getStringExtra("StartAddress"));
                    pushOrderDetail.setEndAddress(intent.getStringExtra("EndAddress"));
                    pushOrderDetail.setCarType(intent.getIntExtra("CarType", 0));
                    pushOrderDetail.setDriverID(intent.getIntExtra("DriverID", 0));
                    pushOrderDetail.setExecuteTime(intent.getStringExtra("ExecuteTime"));
                    pushOrderDetail.setLatitude(intent.getDoubleExtra("Latitude", 0));
                    pushOrderDetail.setLongitude(intent.getDoubleExtra("Longitude", 0));
                    pushOrderDetail.setRegTime(intent.getStringExtra("RegTime"));
                    // Assignments without a driver ID above 0 are ignored.
                    if (pushOrderDetail.getDriverID() <= 0) {
                        return;
                    }
                    // Only assignments of this screen's order are handled; the waiting dialog is
                    // closed whichever driver got it.
                    if (pushOrderDetail.getId() == orderID) {
                        //订单被指派
                        isGetPushOrder = true;
                        if (waitingTimeDialogBuilder != null) {
                            waitingTimeDialogBuilder.dismiss();
                            waitingTimeDialogBuilder = null;
                        }
                        // The order went to this driver: a scheduled order is judged by how far
                        // away its start time is, and a real-time one goes straight to the
                        // customer's start area.
                        if (pushOrderDetail.getDriverID() == CurrentDriverInformation.getInstance().getDriverID()) {
                            if (isNeedNow == 0) {
                                // Set first so the countdown thread and its button updates stop.
                                isReceivedOrder = true;
                                //计算时间差，确定报告内容
                                //获取当前服务器时间
                                Date svrDate = new Date(new Date().getTime() - CurrentDeviceInformation.getInstance().getSecondsDiffServerTime() * 1000L);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date d;
                                try {
                                    // The execute time must match "yyyy-MM-dd HH:mm:ss"; if it
                                    // cannot be parsed, the current time is used, which makes both
                                    // offsets negative and takes the immediate branch.
                                    d = sdf.parse(pushOrderDetail.getExecuteTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    d = new Date();
                                }
                                speechSynthesizer.stop();
                                // Milliseconds until one and two hours before the execute time.
                                // For example, an order starting 90 minutes after server time
                                // gives 30 minutes here, so millisToOneHourBefore is positive but
                                // millisToTwoHoursBefore is negative, and the driver is asked
                                // whether to start now.
                                long millisToOneHourBefore = d.getTime() - svrDate.getTime() - (1000 * 60 * 60);
                                long millisToTwoHoursBefore = d.getTime() - svrDate.getTime() - (1000 * 60 * 60 * 2);
                                // Start time at most one hour away: the driver is told to go now,
                                // and utterance "12" leads to the start area when it finishes, or
                                // at once if speaking fails.
                                if (millisToOneHourBefore <= 0) {
                                    SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag("您已接受本订单,请立刻前往客人出发地", "12");
                                    int result = speechSynthesizer.speak(speechSynthesizeBag);
                                    if (result < 0) {
                                        gotoCustomerStartArea();
                                    }

                                } else if (millisToTwoHoursBefore <= 0) {
                                    // Between one and two hours away: the spoken prompt "13" has
                                    // no listener branch, so the dialog below decides what happens
                                    // next.
                                    SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag("您已接受本订单,请选择是否立刻执行本订单", "13");
                                    int result = speechSynthesizer.speak(speechSynthesizeBag);

                                    NotifyDialog.Builder builder = new NotifyDialog.Builder(OrderDetail.this);
                                    builder.setMessage("是否立刻执行本订单？").setTitle("提示");
                                    builder.setPositiveButton("立刻执行", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            //立刻执行
                                            gotoCustomerStartArea();
                                        }
                                    });
                                    // Declining to start now only closes the screen and leaves the
                                    // driver state as it is.
                                    builder.setNegativeButton("暂不执行", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            OrderDetail.this.finish();
                                        }
                                    });
                                    Dialog dialog = builder.create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                } else {
                                    // More than two hours away, for example three hours, where
                                    // millisToTwoHoursBefore is one hour: utterance "14" returns
                                    // to listening when it finishes, or at once after a toast if
                                    // speaking fails.
                                    SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag("您已接受本订单,请安排好时间完成本订单", "14");
                                    int result = speechSynthesizer.speak(speechSynthesizeBag);
                                    if (result < 0) {
                                        Toast.makeText(OrderDetail.this, "您已接受本订单,请安排好时间完成本订单", Toast.LENGTH_LONG).show();
                                        backToWaitingOrder();
                                    }
                                }
                            } else {
                                gotoCustomerStartArea();
                            }
                        } else {
                            // The order went to another driver: the current announcement is cut
                            // off and utterance "15" returns to listening when it finishes.
                            speechSynthesizer.stop();
                            SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag("本订单已指派其他司机完成，请继续听单", "15");
                            int result = speechSynthesizer.speak(speechSynthesizeBag);
                            if (result < 0) {
                                Toast.makeText(OrderDetail.this, "本订单已指派给其他司机，请继续听单", Toast.LENGTH_SHORT).show();
                                backToWaitingOrder();
                            }
                        }
                    }
                }
                // A cancellation of this order returns to listening through utterance "20", or at
                // once if speaking fails.
                if (actionName.equals("com.garmevan.express.bondiexpressdriver.cancelorder")) {
                    pushOrderDetail.setId(intent.getIntExtra("ID", 0));
                    if (pushOrderDetail.getId() == orderID) {
                        SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag("当前订单被已取消，即将重新进行听单", "20");
                        int result = speechSynthesizer.speak(speechSynthesizeBag);
                        if (result < 0) {
                            Toast.makeText(OrderDetail.this, "当前订单被已取消，即将重新进行听单", Toast.LENGTH_SHORT).show();
                            backToWaitingOrder();
                        }
                    }
                }
            }
        }
    }
}
