/*
 * Runs the driver registration screen: it collects phone number, verification code, password and
 * applicant, asks a web service to send a code, and submits the basic registration. Button clicks
 * start background threads that call WebServiceClient and post the result to a main-looper Handler
 * under a message code. The handler closes the progress dialog, starts a 60-second countdown after
 * a successful code request, and routes a registration result either to Login or to
 * CarBaseInformation. The screen is pushed onto the ActivityManager stack so that every exit to
 * login clears that stack, and a wake lock is held while it is in the foreground.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garmevan.express.bean.RegisterResponseMessage;
import com.garmevan.express.bean.SendValidateResponseMessage;
import com.garmevan.express.client.ActivityManager;
import com.garmevan.express.client.WebServiceClient;

public class DriverBaseInformation extends Activity {

	// 控件定义
	private EditText etDBIPhoneNumber;
	private EditText etDBIPassword;
	private EditText etDBIPasswordAgain;
	private EditText etDBIApplyMan;
	private EditText etDBIValidateNumber;
	private CheckBox cbDBIIsAgreeCondition;
	private Button btnDBIGetValidateNumber;
	private Button btnDBINext;
	private ImageButton ibtnDBIBack;

	private ProgressDialog progressDialog;// 进度条
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	// 常量定义
	private static final String TAG = "DriverBaseInformation";// 当前activity的错误标识
	/**
	 * The four codes are distinct so handleMessage can branch on msg.what; PASS_SECOND and
	 * FINISHED_TIME come from the countdown thread, the other two from the request threads.
	 */
	private static final int PASS_SECOND = 1;// 传递倒数的秒数时用到的通讯变量
	private static final int FINISHED_TIME = 2;// 通知计时是否结束的通讯变量
	private static final int FINISHED_GETVALIDATECODE = 3;// 通知获取验证码是否完成
	private static final int FINISHED_REGISTER = 4;// 通知基本信息完成是不

	/**
	 * Static, so it is shared by every instance of this class; startTiming resets it to 60 and the
	 * countdown thread decrements it before each tick.
	 */
	private static int timeCount = 60;// 时间计数器

	// 异步消息处理类
	private Handler handler = null;

	/**
	 * 初始化异步消息
	 */
	private void initHandler() {
		// Bound to the main looper, so handleMessage runs on the UI thread and the view updates
		// happen here instead of in the worker threads.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				// The requests' answers close the progress dialog; countdown ticks leave a pending
				// request's dialog open.
				if (progressDialog != null && msg.what != PASS_SECOND && msg.what != FINISHED_TIME) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (msg.what == PASS_SECOND)// 传递的时间
				{
					// msg.obj is the already decremented count, so the first tick after one second
					// shows "59秒" and the last shows "0秒".
					btnDBIGetValidateNumber.setText(msg.obj.toString() + "秒");

				} else if (msg.what == FINISHED_TIME)// 计时完成
				{
					btnDBIGetValidateNumber.setEnabled(true);
					btnDBIGetValidateNumber.setText(getText(R.string.driverbaseinformation_validnumber));
				}
				if (msg.what == FINISHED_GETVALIDATECODE) {
					SendValidateResponseMessage sendValidateResponseMessage = (SendValidateResponseMessage) msg.obj;

					// Only a successful request starts the countdown and disables the button; on
					// failure the button stays enabled, so the user can retry at once.
					if (sendValidateResponseMessage.getSuccess()) {
						startTiming();
					} else {
						Toast.makeText(DriverBaseInformation.this, sendValidateResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.what == FINISHED_REGISTER) {
					RegisterResponseMessage registerResponseMessage = (RegisterResponseMessage) msg.obj;

					if (registerResponseMessage.getSuccess()) {
						// State 1 shows the approval toast and leaves for login; states 2, 3 and 4
						// open the car screen; any other state does nothing beyond closing the
						// dialog.
						if (registerResponseMessage.getRegisterState() == 1) {
							Toast.makeText(DriverBaseInformation.this, "您的账户已审核通过，可以登录使用了", Toast.LENGTH_SHORT).show();

							backToLogin();

						} else if (registerResponseMessage.getRegisterState() == 2 || registerResponseMessage.getRegisterState() == 3
								|| registerResponseMessage.getRegisterState() == 4) {
							Intent intent = new Intent(DriverBaseInformation.this, CarBaseInformation.class);

							intent.putExtra("DriverID", registerResponseMessage.getDriverID());
							// The password is read from the field at the moment the answer
							// arrives, on the UI thread.
							intent.putExtra("Password", etDBIPassword.getText().toString());

							// IsVerify is true when the response carries no registration
							// information or the state is 3; otherwise the state and the
							// serializable RegisterInformation travel in the extras as well.
							if (registerResponseMessage.getRegisterInformation() == null || registerResponseMessage.getRegisterState() == 3) {
								intent.putExtra("IsVerify", true);
							} else {
								intent.putExtra("IsVerify", false);
								intent.putExtra("RegisterState", registerResponseMessage.getRegisterState());

								Bundle bundle = new Bundle();
								bundle.putSerializable("RegisterInformation", registerResponseMessage.getRegisterInformation());

								intent.putExtras(bundle);
							}

							startActivity(intent);
						}
					} else {
						Toast.makeText(DriverBaseInformation.this, registerResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Pops every activity tracked by ActivityManager, including this one pushed in onCreate, then
	 * opens Login and finishes this screen; the back button, the system back key and an approved
	 * registration all end here.
	 */
	private void backToLogin() {

		ActivityManager.getActivityManager().popAllActivity();

		Intent i = new Intent(DriverBaseInformation.this, Login.class);
		startActivity(i);

		finish();
	}

	/**
	 * 创建函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driverbaseinformation);

		// 防止屏幕休眠
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is acquired in onResume and released in onStop; it is not counted, so a
		// resume after a pause without a stop does not leave it held once the screen is left.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DriverBaseInformationWakeLock");
		wakeLock.setReferenceCounted(false);

		ibtnDBIBack = (ImageButton) findViewById(R.id.ibtnDBIBack);

		ibtnDBIBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				backToLogin();
			}
		});

		initHandler();
		etDBIPhoneNumber = (EditText) findViewById(R.id.etDBIPhoneNumber);// 手机号码
		etDBIValidateNumber = (EditText) findViewById(R.id.etDBIValidateNumber);// 验证码
		etDBIPassword = (EditText) findViewById(R.id.etDBIPassword);// 密码
		etDBIPasswordAgain = (EditText) findViewById(R.id.etDBIPasswordAgain);// 密码再次输入
		etDBIApplyMan = (EditText) findViewById(R.id.etDBIApplyMan);// 代码申请人
		cbDBIIsAgreeCondition = (CheckBox) findViewById(R.id.cbDBIIsAgreeCondition);// 是否同意条款

		btnDBIGetValidateNumber = (Button) findViewById(R.id.btnDBIGetValidateNumber);// 获取验证码按钮
		btnDBINext = (Button) findViewById(R.id.btnDBINext);// 下一步

		btnDBIGetValidateNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});

		btnDBINext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registeBase();
			}
		});

		cbDBIIsAgreeCondition.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btnDBINext.setEnabled(isChecked);
			}
		});

		// Next starts disabled and follows the agreement checkbox from then on, so registration
		// cannot be submitted until the terms are ticked.
		btnDBINext.setEnabled(false);

		// Registered here so that popAllActivity in backToLogin also covers this screen.
		ActivityManager.getActivityManager().pushActivity(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		// Paired with the acquire in onResume.
		wakeLock.release();

	}

	@Override
	protected void onResume() {

		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// System back leads to the login screen rather than to the previous activity on the stack.
		backToLogin();
	}

	// 获取验证码
	private void getValidateCode() {
		// The dialog stays until the handler receives FINISHED_GETVALIDATECODE; the phone field is
		// not checked first, so whatever text it holds, empty included, is sent.
		progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));

		// 启动线程
		new Thread() {
			public void run() {
				// The blocking service call runs on this worker thread, and its result reaches the
				// UI only through the handler message.
				SendValidateResponseMessage sendValidateResponseMessage = (SendValidateResponseMessage) WebServiceClient.sendValidateMessage(etDBIPhoneNumber
						.getText().toString());

				Message message = new Message();
				message.what = FINISHED_GETVALIDATECODE;
				message.obj = sendValidateResponseMessage;

				handler.sendMessage(message);
			}
		}.start();

	}

	// 注册基本信息
	private void registeBase() {
		// 手机号码

		if (etDBIPhoneNumber.getText() == null || etDBIPhoneNumber.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			return;
		}

		// 验证码
		if (etDBIValidateNumber.getText() == null || etDBIValidateNumber.getText().length() <= 0) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return;
		}

		// 密码
		if (etDBIPassword.getText() == null || etDBIPassword.getText().length() <= 0) {
			Toast.makeText(this, "请输入登陆密码！", Toast.LENGTH_SHORT).show();
			return;
		}

		final String password = etDBIPassword.getText().toString();

		// The bounds are inclusive: 6 or 16 characters pass, while 5 or 17 fail. The confirmation
		// field is compared only after the length passes, using an exact equals. Each failed check
		// shows a toast and returns before any request is made.
		if (password == null || password.length() < 6 || password.length() > 16) {
			Toast.makeText(this, "密码长度必须是6至16位", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String passwordAgain = etDBIPasswordAgain.getText().toString();

			if (!password.equals(passwordAgain)) {
				Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 代码申请人
		String applyMan = etDBIApplyMan.getText().toString();
		
		// 启动线程
		new Thread() {
			public void run() {
				// The phone and code fields are read here on the worker thread, while the password
				// was captured beforehand as a final local.
				RegisterResponseMessage registerResponseMessage = (RegisterResponseMessage) WebServiceClient.registerDriverBaseInformation(
						etDBIPhoneNumber.getText().toString(), etDBIValidateNumber.getText().toString(), password, applyMan);

				Message message = new Message();
				message.what = FINISHED_REGISTER;
				message.obj = registerResponseMessage;

				handler.sendMessage(message);
			}
		}.start();
	}

	// 开始获取验证码时间计时
	private void startTiming() {
		// Disabled so that no second code request can start until FINISHED_TIME re-enables the
		// button.
		btnDBIGetValidateNumber.setEnabled(false);
		timeCount = 60;

		// 启动线程
		new Thread() {
			public void run() {
				// Each pass sleeps one second, then decrements and posts, so 60 passes take about
				// 60 seconds. An interrupted sleep skips that pass's decrement, and the loop
				// simply tries again.
				while (timeCount > 0) {
					try {
						Thread.sleep(1000);

						Message message = new Message();
						message.what = PASS_SECOND;

						message.obj = --timeCount;

						handler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.e(TAG, e.getMessage());
					}
				}

				Message message = new Message();
				message.what = FINISHED_TIME;
				// timeCount is 0 at this point; the handler ignores obj for FINISHED_TIME and only
				// restores the button.
				message.obj = timeCount;

				handler.sendMessage(message);

			}
		}.start();
	}
}
