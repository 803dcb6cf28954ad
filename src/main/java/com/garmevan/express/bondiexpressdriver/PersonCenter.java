/*
 * Shows a driver's personal center screen: it fills a menu of links to other screens, loads the
 * driver's profile, monthly figures, balance and photo in the background, and handles logging out.
 * Two worker threads started from initData and one started on logout confirmation call
 * WebServiceClient and post each result as a Message to a Handler on the main looper, which
 * updates the views or shows the server's error text in a Toast. The driver's details are shared
 * with other screens through the CurrentDriverInformation singleton, which is read for the driver
 * ID and written when profile data or logout succeeds. The handler must be created before any
 * thread sends to it, so onCreate calls initHandler before initData and before the logout button
 * can be pressed.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.GetAccountRemainResponseMessage;
import com.garmevan.express.bean.GetDriverInformationResponseMessage;
import com.garmevan.express.bean.GetMonthIncomeResponseMessage;
import com.garmevan.express.bean.GetMonthOrderNumberResponseMesssage;
import com.garmevan.express.bean.LoginOutResponseMessage;
import com.garmevan.express.bean.MenuInformation;
import com.garmevan.express.client.ActivityManager;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;

import java.util.ArrayList;

public class PersonCenter extends AppCompatActivity {
    private static final String TAG = "PersonCenter";
    /**
     * Message kinds posted to the handler, chained from this one so the values run 1 to 7: driver
     * info 1, month order count 2, month income 3, account remain 4, init done 5, logout 6, photo
     * 7.
     */
    private final static int FINISHED_GETDRIVERINFO = 1;
    private final static int FINISHED_GETMONTHORDERNUM = FINISHED_GETDRIVERINFO + 1;
    private final static int FINISHED_GETMONTHINCOME = FINISHED_GETDRIVERINFO + 2;
    private final static int FINISHED_GETACCOUNTREMAIN = FINISHED_GETDRIVERINFO + 3;
    private final static int FINISHED_INIT = FINISHED_GETDRIVERINFO + 4;
    private final static int LOGIN_OFF = FINISHED_GETDRIVERINFO + 5;
    private final static int DOWNLOADPIC = LOGIN_OFF + 1;

    private ListView lvPCMenus = null;
    /**
     * Filled once by generateMenu and handed to MenuAdapter, so list position N maps to the Nth
     * item added.
     */
    private ArrayList<MenuInformation> menuInformations = new ArrayList<MenuInformation>();

    private TextView tvPCMonthIncome = null;
    private TextView tvPCRemainMoney = null;
    private TextView tvPCFeedbackRate = null;
    private TextView tvPCMonthOrderNum = null;
    private TextView tvPCDriverName = null;
    private TextView tvPCCarModel = null;

    private ImageView ivPCPhoto = null;

    private ImageButton ibtnPCBack = null;
    private Button btnPCLoginOff = null;

    /**
     * Shared by initData and the logout flow; whichever dialog was shown last is the one the
     * handler dismisses.
     */
    private ProgressDialog progressDialog = null;

    private PowerManager powerManager = null;
    /**
     * A full wake lock, held only between onResume and onPause so each acquire is matched by one
     * release.
     */
    private PowerManager.WakeLock wakeLock = null;

    private Handler handler = null;

    private void initHandler() {
        // Bound to the main looper so handleMessage runs on the UI thread, letting the worker
        // threads' results touch views safely.
        handler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The first four message kinds share one pattern: on failure the server's message
                // is toasted, on success the view is filled.
                if (msg.what == FINISHED_GETDRIVERINFO) {
                    GetDriverInformationResponseMessage getDriverInformationResponseMessage = (GetDriverInformationResponseMessage) msg.obj;
                    if (getDriverInformationResponseMessage.getSuccess() == false) {
                        Toast.makeText(PersonCenter.this, getDriverInformationResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Caches the profile in the singleton so a later onCreate finds a
                        // non-empty driver name and skips this request.
                        CurrentDriverInformation.getInstance().setDriverName(getDriverInformationResponseMessage.getDriverName());
                        CurrentDriverInformation.getInstance().setMobile(getDriverInformationResponseMessage.getMobile());
                        CurrentDriverInformation.getInstance().setAddDate(getDriverInformationResponseMessage.getAddDate());
                        CurrentDriverInformation.getInstance().setIssueDate(getDriverInformationResponseMessage.getIssueDate());
                        CurrentDriverInformation.getInstance().setCarModelName(getDriverInformationResponseMessage.getCarModeName());
                        // Concatenating with an empty string turns a null model name into the text
                        // "null" rather than throwing.
                        tvPCCarModel.setText("" + CurrentDriverInformation.getInstance().getCarModelName());
                        tvPCDriverName.setText(CurrentDriverInformation.getInstance().getDriverName());
                    }
                }

                if (msg.what == FINISHED_GETMONTHORDERNUM) {
                    GetMonthOrderNumberResponseMesssage getMonthOrderNumberResponseMesssage = (GetMonthOrderNumberResponseMesssage) msg.obj;
                    if (getMonthOrderNumberResponseMesssage.getSuccess() == false) {
                        Toast.makeText(PersonCenter.this, getMonthOrderNumberResponseMesssage.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        tvPCMonthOrderNum.setText("" + getMonthOrderNumberResponseMesssage.getCount());
                    }
                }

                if (msg.what == FINISHED_GETMONTHINCOME) {
                    GetMonthIncomeResponseMessage getMonthIncomeResponseMessage = (GetMonthIncomeResponseMessage) msg.obj;
                    if (getMonthIncomeResponseMessage.getSuccess() == false) {
                        Toast.makeText(PersonCenter.this, getMonthIncomeResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        tvPCMonthIncome.setText("" + getMonthIncomeResponseMessage.getAmount());
                    }
                }

                if (msg.what == FINISHED_GETACCOUNTREMAIN) {
                    GetAccountRemainResponseMessage getAccountRemainResponseMessage = (GetAccountRemainResponseMessage) msg.obj;
                    if (getAccountRemainResponseMessage.getSuccess() == false) {
                        Toast.makeText(PersonCenter.this, getAccountRemainResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        tvPCRemainMoney.setText("" + getAccountRemainResponseMessage.getAmount());
                    }
                }

                if (msg.what == FINISHED_INIT) {
                    // Sent last by the data thread, so the loading dialog stays up until all four
                    // requests have returned.
                    progressDialog.dismiss();
                }

                // The final else belongs only to this if/else chain, so kinds 1 to 5 also reach
                // super.handleMessage after their own branch.
                if (msg.what == LOGIN_OFF) {
                    progressDialog.dismiss();
                    LoginOutResponseMessage loginOutResponseMessage = (LoginOutResponseMessage) msg.obj;
                    // On success the singleton's login state is cleared and Login is started with
                    // CLEAR_TOP; on failure the driver stays on this screen.
                    if (loginOutResponseMessage.getSuccess()) {
                        CurrentDriverInformation.getInstance().loginOff();
                        ActivityManager.getActivityManager().pushActivity(PersonCenter.this);
                        Intent intent = new Intent(PersonCenter.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PersonCenter.this, loginOutResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == DOWNLOADPIC) {
                    // downloadImage's result is posted unchecked, so a null bitmap just leaves the
                    // current photo in place.
                    if (msg.obj != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        ivPCPhoto.setImageBitmap(bitmap);
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Builds the menu entries in display order; each MenuInformation holds the Intent it starts
     * when tapped.
     */
    private void generateMenu() {
        Intent orderCenterIntent = new Intent(PersonCenter.this, OrderCenter.class);
        MenuInformation orderCenter = new MenuInformation(this, orderCenterIntent);
        orderCenter.setMenuID(1);
        orderCenter.setMenuName("订单中心");
        menuInformations.add(orderCenter);

        Intent travelSettingIntent = new Intent(PersonCenter.this, TravelSetting.class);
        MenuInformation travelSetting = new MenuInformation(this, travelSettingIntent);
        travelSetting.setMenuID(2);
        travelSetting.setMenuName("行程预设");
        menuInformations.add(travelSetting);

        Intent redPacketCenterIntent = new Intent(PersonCenter.this, RedPacket.class);
        MenuInformation redPacketCenter = new MenuInformation(this, redPacketCenterIntent);
        redPacketCenter.setMenuID(3);
        redPacketCenter.setMenuName("我的红包");
        menuInformations.add(redPacketCenter);

        Intent messageCenterIntent = new Intent(PersonCenter.this, MessageCenter.class);
        MenuInformation messageCenter = new MenuInformation(this, messageCenterIntent);
        messageCenter.setMenuID(4);
        messageCenter.setMenuName("消息中心");
        menuInformations.add(messageCenter);

        Intent helpCenterIntent = new Intent(PersonCenter.this, HelpCenter.class);
        MenuInformation helperCenter = new MenuInformation(this, helpCenterIntent);
        helperCenter.setMenuID(5);
        helperCenter.setMenuName("帮助中心");
        menuInformations.add(helperCenter);

        Intent offlineMapIntent = new Intent(PersonCenter.this, OfflineMapManage.class);
        MenuInformation offlineMap = new MenuInformation(this, offlineMapIntent);
        // The ID jumps from 5 to 7 here; the ID is only a stored value and does not affect list
        // position.
        offlineMap.setMenuID(7);
        offlineMap.setMenuName("离线地图管理");
        menuInformations.add(offlineMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.personcenter);

        //保持引用常亮的方式一(只需在Activity中元素加此代)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //保持屏幕高亮方式三
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; acquire and release happen in onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "PersonCenterWakeLock");

        lvPCMenus = (ListView) findViewById(R.id.lvPCMenus);

        tvPCMonthIncome = (TextView) findViewById(R.id.tvPCMonthIncome);
        tvPCRemainMoney = (TextView) findViewById(R.id.tvPCRemainMoney);
        tvPCFeedbackRate = (TextView) findViewById(R.id.tvPCFeedbackRate);
        tvPCMonthOrderNum = (TextView) findViewById(R.id.tvPCMonthOrderNum);
        tvPCDriverName = (TextView) findViewById(R.id.tvPCDriverName);
        tvPCCarModel = (TextView) findViewById(R.id.tvPCCarModel);

        ivPCPhoto = (ImageView) findViewById(R.id.ivPCPhoto);
        ivPCPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonCenter.this, PersonDetail.class);
                startActivity(intent);
            }
        });

        ibtnPCBack = (ImageButton) findViewById(R.id.ibtnPCBack);
        btnPCLoginOff = (Button) findViewById(R.id.btnPCLoginOff);

        // The handler must exist before initData starts threads that send to it, and the menu must
        // be filled before the adapter is built.
        initHandler();
        generateMenu();

        // Declared final so the item click listener can look up the tapped entry by position.
        final MenuAdapter menuAdapter = new MenuAdapter(this, menuInformations);
        lvPCMenus.setAdapter(menuAdapter);
        lvPCMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MenuInformation mi = (MenuInformation) menuAdapter.getItem(position);
                mi.startActivity();
            }
        });

        ibtnPCBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonCenter.this, WaitingOrder.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // finish() returns to whatever screen is below this one; the Intent built above is
                // never started.
                finish();
            }
        });

        btnPCLoginOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyDialog.Builder builder = new NotifyDialog.Builder(PersonCenter.this);
                // Only the positive button starts the logout request; the negative button just
                // closes the dialog.
                builder.setMessage("您确定注销当前登录的账号吗？").setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation dialog is closed before the progress dialog replaces it
                        // on screen.
                        dialog.dismiss();
                        // Replaces the progressDialog field. The LOGIN_OFF branch in the handler
                        // dismisses this dialog.
                        progressDialog = ProgressDialog.show(PersonCenter.this, "", getText(R.string.processdata));
                        // The logout request is a blocking network call, so it runs on its own
                        // thread and reports back through the handler.
                        new Thread() {
                            @Override
                            public void run() {
                                LoginOutResponseMessage loginOutResponseMessage = (LoginOutResponseMessage) WebServiceClient.userUnLogin(CurrentDriverInformation.getInstance().getDriverID());

                                Message message = new Message();
                                message.what = LOGIN_OFF;
                                message.obj = loginOutResponseMessage;
                                handler.sendMessage(message);
                            }
                        }.start();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        // Shows cached profile data at once when a name is already known, using the same test
        // initData uses to skip the profile request.
        if (CurrentDriverInformation.getInstance().getDriverName() != null && CurrentDriverInformation.getInstance().getDriverName().length() > 0) {
            tvPCCarModel.setText("" + CurrentDriverInformation.getInstance().getCarModelName());
            tvPCDriverName.setText(CurrentDriverInformation.getInstance().getDriverName());
        }

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the device awake while this screen is in the foreground, paired with the release
        // in onPause.
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        // Drops messages already queued so results from the worker threads are not handled after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //初始化界面数据
    private void initData() {
        // Dismissed by the FINISHED_INIT message, which the first thread sends after its last
        // request.
        progressDialog = ProgressDialog.show(this, "", getText(R.string.loadingdata));
        // Runs up to four requests one after another, posting each result as soon as it arrives so
        // the views fill in step by step.
        new Thread() {
            @Override
            public void run() {
                // The profile is fetched only when no driver name is cached; for example a name of
                // "" or null triggers the request, any non-empty name skips it.
                if (CurrentDriverInformation.getInstance().getDriverName() == null || CurrentDriverInformation.getInstance().getDriverName().length() <= 0) {
                    GetDriverInformationResponseMessage getDriverInformationResponseMessage = (GetDriverInformationResponseMessage) WebServiceClient.getDriverInformation(CurrentDriverInformation.getInstance().getDriverID());

                    Message message = new Message();
                    message.what = FINISHED_GETDRIVERINFO;
                    message.obj = getDriverInformationResponseMessage;
                    handler.sendMessage(message);
                }
                GetMonthOrderNumberResponseMesssage getMonthOrderNumberResponseMesssage = (GetMonthOrderNumberResponseMesssage) WebServiceClient.getMonthOrderNumber(CurrentDriverInformation.getInstance().getDriverID());

                Message message1 = new Message();
                message1.what = FINISHED_GETMONTHORDERNUM;
                message1.obj = getMonthOrderNumberResponseMesssage;
                handler.sendMessage(message1);

                GetMonthIncomeResponseMessage getMonthIncomeResponseMessage = (GetMonthIncomeResponseMessage) WebServiceClient.getMonthIncome(CurrentDriverInformation.getInstance().getDriverID());

                Message message2 = new Message();
                message2.what = FINISHED_GETMONTHINCOME;
                message2.obj = getMonthIncomeResponseMessage;
                handler.sendMessage(message2);

                GetAccountRemainResponseMessage getAccountRemainResponseMessage = (GetAccountRemainResponseMessage) WebServiceClient.getAccountRemain(CurrentDriverInformation.getInstance().getDriverID());

                Message message3 = new Message();
                message3.what = FINISHED_GETACCOUNTREMAIN;
                message3.obj = getAccountRemainResponseMessage;
                handler.sendMessage(message3);

                Message message4 = new Message();
                message4.what = FINISHED_INIT;
                message4.obj = null;
                handler.sendMessage(message4);
            }
        }.start();
        // The photo is fetched on a separate thread in parallel, so it may arrive before or after
        // the loading dialog closes.
        new Thread() {
            @Override
            public void run() {
                // Passes the driver ID, the stored login password and a fixed "p4" argument; the
                // resulting bitmap may be null.
                Bitmap bitmap = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p4");
                Message message = new Message();
                message.what = DOWNLOADPIC;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }.start();
    }
}
