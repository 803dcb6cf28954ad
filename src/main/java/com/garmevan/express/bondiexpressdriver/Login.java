/*
 * Runs the driver sign-in screen: on start it records the screen size, asks the server whether a
 * newer app build exists and offers to download and install it, and may then sign in automatically
 * with stored credentials. Every network call runs on its own thread and reports back through one
 * main-looper Handler keyed by the message codes below, so all widget changes happen on the main
 * thread. A sign-in is a chain of messages: credentials are checked, then driver data and the
 * server clock offset go into shared singletons. Any unfinished order is fetched next, then the
 * push alias is registered, and only after the push service accepts it does the screen open the
 * next activity.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garmevan.express.bean.GetDriverInformationResponseMessage;
import com.garmevan.express.bean.GetServerDateTimeResponseMessage;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.UpdateSoftwareResponseMessage;
import com.garmevan.express.client.ActivityManager;
import com.garmevan.express.client.CurrentAPPVersion;
import com.garmevan.express.client.CurrentDeviceInformation;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;
import com.garmevan.express.db.DBAdapter;
import com.garmevan.express.service.LocationService;
import com.garmevan.express.util.DatetimeUtil;
import com.garmevan.express.util.DeviceUtil;
import com.garmevan.express.util.MobileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class Login extends Activity {
	/**
	 * Message codes for the handler built in initHandler; each background step posts one of these
	 * and the handler branches on msg.what, so a new step needs its own distinct code.
	 */
	private static final int START_LOGIN = 0;
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAILED = 2;
	private static final int LOGIN_EXCEPTION = 3;
	private static final int SET_ALIAS = 4;
	private static final int FINISHEDLOGIN = 5;
	private static final int FINISHEDGETORDERDETAIL = 6;
	private static final int FINISHED_GETPRICES = 7;
	private static final int FINISHED_CHECKNEWVERSION = 8;
	private static final int DOWNLOADPROGRESS = 9;
	private static final int FINISHED_DOWNLOAD = 10;
	private static final int FAILED_GETDRIVER = 11;
	private EditText etName = null;
	private EditText etPassword = null;
	private Button btnLogin = null;
	private Button btnRegister = null;
	private Button btnForgetPwd = null;
	private ProgressBar pbLogining = null;
	/**
	 * True while a sign-in reads credentials from the database instead of the text fields; every
	 * failure path clears it so the next attempt reads the fields.
	 */
	private boolean isNeedAutoLogin = false;

	private static final String TAG = "Login";
	private LoginResponseMessage loginResponseMessage = null;
	private Handler handler = null;

	private PowerManager powerManager = null;
	/**
	 * Acquired in onResume and released in onPause, so the lock is held only while this screen is
	 * in the foreground.
	 */
	private WakeLock wakeLock = null;

	private ProgressDialog updateSoftwareProgress = null;
	/**
	 * Becomes true when no update is needed or the user declines or cancels the download. The
	 * download loop polls it to stop, and the version-check handler requires it before trying auto
	 * sign-in.
	 */
	private boolean isCancelUpdate = false;
	/**
	 * Download folder path, written by the download thread and read by installAPK; it stays empty
	 * until a download starts.
	 */
	private String apkFilePath = "";
	/**
	 * Written by the download thread and shown by the handler on DOWNLOADPROGRESS; downloadLength
	 * counts the bytes read so far and fileLength holds the server's content length.
	 */
	private int downloadProgress = 0;
	private long fileLength = 0;
	private long downloadLength = 0;

	/**
	 * Starts at 1, so the first back press shows a hint and raises it to 2, and the second press
	 * ends the process.
	 */
	private int pressBackCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "LoginWakeLock");
		// Empties the shared activity stack before any screen is pushed; the register and
		// reset-password buttons push this screen onto it before opening theirs.
		ActivityManager.getActivityManager().popAllActivity();
		// The handler must exist before checkHasNewVersion below, whose thread posts to it.
		initHandler();

		btnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
		btnForgetPwd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Login.this, ResetPassword.class);
						ActivityManager.getActivityManager().pushActivity(
								Login.this);
						startActivity(i);
					}
				});
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = START_LOGIN;
				handler.sendMessage(message);
			}
		});
		btnRegister = (Button)findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registration is opened only when the device reports a camera; otherwise a toast
				// is shown and the screen stays.
				if(DeviceUtil.checkCameraHardware(getApplicationContext())){
					Intent i = new Intent(Login.this, DriverBaseInformation.class);
					ActivityManager.getActivityManager().pushActivity(Login.this);
					startActivity(i);
				}else{
					  Toast.makeText(getApplicationContext(), 
							  "您的手机不支持摄像头！请换一个安卓系统的手机进行注册 ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		etName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		pbLogining = (ProgressBar) findViewById(R.id.pbLogining);
		// With GPS off only the location settings screen opens; the screen size is not recorded
		// and the version check does not run, so this onCreate never reaches auto sign-in.
		if (!MobileUtil.isGPSOpen(this)) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			getDeviceInformation();
			checkHasNewVersion();
		}
	}

	/**
	 * Stores the default display's width and height in the shared device singleton for other
	 * screens to read.
	 */
	private void getDeviceInformation() {
		Display mDisplay = getWindowManager().getDefaultDisplay();// 屏幕显示控制类，有分辨率选项
		int width = mDisplay.getWidth();// 获取屏幕分辨率宽度
		int height = mDisplay.getHeight();// 获取屏幕分辨率高度
		Log.i(TAG, "Width = " + width);
		Log.i(TAG, "Height = " + height);
		CurrentDeviceInformation.getInstance().setWidth(width);
		CurrentDeviceInformation.getInstance().setHeight(height);
	}

	private void initHandler() {
		// Built on the main looper so every branch may touch views and show toasts. Each branch
		// handles one step of the sign-in or update chain, and several branches post the next step
		// themselves.
		handler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == START_LOGIN) {
					startLogin();
				}
				if (msg.what == LOGIN_SUCCESS) {
					// Kept for FINISHEDLOGIN, which reads its state ID and order ID when choosing
					// the next screen.
					loginResponseMessage = (LoginResponseMessage) msg.obj;
					getUnFinishedOrderDetail();
				}
				if (msg.what == FINISHEDGETORDERDETAIL) {
					// A null obj means the account has no open order; a failed reply or a
					// non-positive ID restores the button and progress bar and ends the sign-in
					// here, before push registration.
					if (msg.obj != null) {
						OrderDetailResponseMessage temp = (OrderDetailResponseMessage) msg.obj;
						if (!temp.getSuccess() || temp.getId() <= 0) {
							Toast.makeText(Login.this, temp.getMessage(),
									Toast.LENGTH_SHORT).show();
							pbLogining.setVisibility(View.GONE);
							isNeedAutoLogin = false;
							btnLogin.setEnabled(true);
							return;
						}
						CurrentOrder.getInstance()
								.setCurrentOrderDetailResponseMessage(temp);
					}
					// The push library is initialised only now, after the order step, so the alias
					// set below is its first request.
					JPushInterface.init(getApplicationContext());
					JPushInterface.setDebugMode(true);
					setAlias();
				}
				if (msg.what == LOGIN_FAILED) {
					pbLogining.setVisibility(View.GONE);
					isNeedAutoLogin = false;
					btnLogin.setEnabled(true);
					Toast.makeText(Login.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				if (msg.what == LOGIN_EXCEPTION) {
					pbLogining.setVisibility(View.GONE);
					isNeedAutoLogin = false;
					btnLogin.setEnabled(true);
					Toast.makeText(Login.this,
							"程序出现异常，异常信息为：" + msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				if (msg.what == SET_ALIAS) {
					// The alias is the driver ID as a string; the outcome arrives asynchronously
					// in aliasCallback.
					JPushInterface.setAliasAndTags(getApplicationContext(), ""
							+ msg.obj.toString(), null, aliasCallback);
				}
				if (msg.what == FINISHEDLOGIN) {
					pbLogining.setVisibility(View.GONE);
					Intent intent = null;
					// An open order with a positive ID resumes that order; otherwise the driver
					// goes to the screen that waits for new orders.
					if (CurrentOrder.getInstance()
							.getCurrentOrderDetailResponseMessage() != null
							&& CurrentOrder.getInstance()
									.getCurrentOrderDetailResponseMessage()
									.getId() > 0) {
						// State 1 opens ArriveCustomerOrigin with the order ID from the login
						// reply. Any other state opens WaitingCustomer with the order detail and
						// login reply as serializable extras plus IsReExecute set to true.
						if (loginResponseMessage.getStateID() == 1) //已经到达客户发货地，重启应用
						{
							intent = new Intent(Login.this,
									ArriveCustomerOrigin.class);
							intent.putExtra("ID", loginResponseMessage
									.getOrderID());
						} else {//调度单已领，重启应用，还未到达客户发货地
							intent = new Intent(Login.this,
									WaitingCustomer.class);
							intent.putExtra("ID", CurrentOrder.getInstance()
									.getCurrentOrderDetailResponseMessage()
									.getId());
							intent.putExtra("IsReExecute", true);
							Bundle bundle = new Bundle();
							bundle.putSerializable("OrderDetail", CurrentOrder
									.getInstance()
									.getCurrentOrderDetailResponseMessage());
							bundle.putSerializable("LoginInfo",
									loginResponseMessage);
							intent.putExtras(bundle);
						}

					} else {//用户登陆成功，无未完成的订单
						intent = new Intent(Login.this, WaitingOrder.class);
						intent.putExtra("IsStartLinister", false);
						Bundle bundle = new Bundle();
						bundle.putSerializable("LoginInfo", loginResponseMessage);
						intent.putExtras(bundle);
					}
					// Clears activities above the target, and the shared stack is emptied after
					// this screen finishes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关闭以上所有的Activity
					startActivity(intent);
					Login.this.finish();
					ActivityManager.getActivityManager().popAllActivity();
				}
				if (msg.what == FINISHED_CHECKNEWVERSION) {
					UpdateSoftwareResponseMessage updateSoftwareResponseMessage = (UpdateSoftwareResponseMessage) msg.obj;
					// For example, an installed code of 5 against a server code of 6 shows the
					// update dialog, while equal codes set isCancelUpdate. A failed reply leaves
					// the flag false, so auto sign-in is skipped.
					if (updateSoftwareResponseMessage.getSuccess()) {
						if (CurrentAPPVersion.getInstance().getAppVersion() < updateSoftwareResponseMessage
								.getAppVersion()) {
							updateSoftware(updateSoftwareResponseMessage);// 升级软件
						} else {
							isCancelUpdate = true;
						}
					}
					// Auto sign-in runs only while handling this message. Disabling the button
					// first keeps a tap from starting a second sign-in beside it.
					if (isCancelUpdate && isAutoLogin()) {
						Toast.makeText(Login.this, "自动登录....",
								Toast.LENGTH_SHORT).show();
						isNeedAutoLogin = true;
						btnLogin.setEnabled(false);
						startLogin();
					}
				}
				if (msg.what == DOWNLOADPROGRESS) {
					updateSoftwareProgress.setProgress(downloadProgress);
					updateSoftwareProgress
							.setProgressNumberFormat(downloadLength
									+ " kb/" + fileLength + " kb");
				}
				if (msg.what == FINISHED_DOWNLOAD) {
					// The progress dialog is dismissed only while the activity is not finishing,
					// but installation is attempted in either case.
					if (Login.this == null || Login.this.isFinishing()) {
						
					}else{
						updateSoftwareProgress.dismiss();
					}
					installAPK();
				}
				if (msg.what == FAILED_GETDRIVER) {
					GetDriverInformationResponseMessage getDriverInformationResponseMessage = (GetDriverInformationResponseMessage) msg.obj;
					// A null reply changes nothing here, so the progress bar stays visible.
					if(getDriverInformationResponseMessage != null){
						pbLogining.setVisibility(View.GONE);
						Toast.makeText(Login.this,
								getDriverInformationResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	/**
	 * Rechecks both version fields and returns true only when the dialog is shown. The dialog is
	 * skipped when the installed code is not lower and the installed name is equal or greater
	 * under String.compareTo, so equal codes with differing names still show it.
	 */
	private boolean updateSoftware(
			UpdateSoftwareResponseMessage updateSoftwareResponseMessage) {
		boolean result = false;
		if (CurrentAPPVersion.getInstance().getAppVersion() >= updateSoftwareResponseMessage
				.getAppVersion()
				&& CurrentAPPVersion.getInstance().getAppVersionName()
						.compareTo(updateSoftwareResponseMessage.getVersionName()) >= 0) {
			isCancelUpdate = true;
		} else {
			NotifyDialog.Builder builder = new NotifyDialog.Builder(this);
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本：" + CurrentAPPVersion.getInstance().getAppVersionName());
			sb.append(",发现新版本：" + updateSoftwareResponseMessage.getVersionName());
			// A forced update (force 1) gets only a confirm button, and touching outside the
			// dialog is disabled below. An optional update also gets a cancel button that sets
			// isCancelUpdate.
			if (updateSoftwareResponseMessage.getForce() == 1) {
				sb.append("。新版本必须更新，否则软件无法正常使用！");
				builder.setMessage(sb.toString()).setTitle("软件更新");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startUpdateAPP(updateSoftwareResponseMessage);
							}
						});
				builder.setNegativeButton(null, null);
			} else {
				sb.append("。新版本可以不更新，建议更新到最新版本！");
				builder.setMessage(sb.toString()).setTitle("软件更新");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startUpdateAPP(updateSoftwareResponseMessage);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isCancelUpdate = true;
							}
						});
			}
			NotifyDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			result = true;
		}
		return result;
	}

	/**
	 * Shows a horizontal progress dialog scaled 0 to 100 and starts the download thread that feeds
	 * it.
	 */
	private void startUpdateAPP(
			final UpdateSoftwareResponseMessage updateSoftwareResponseMessage) {
		// progressDialog window
		updateSoftwareProgress = new ProgressDialog(this);
		updateSoftwareProgress.setTitle("正在下载");
		updateSoftwareProgress
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateSoftwareProgress.setMax(100);
		updateSoftwareProgress.setProgress(0);
		updateSoftwareProgress.setCanceledOnTouchOutside(false);
		// Cancelling sets the flag that the download loop checks after each chunk, so the loop
		// stops without posting FINISHED_DOWNLOAD.
		updateSoftwareProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isCancelUpdate = true;
					}
				});
		updateSoftwareProgress.show();
		// download for apk
		downloadAPK(updateSoftwareResponseMessage);
	}

	/**
	 * Streams the APK from the reply's URL into the download folder on external storage in 1 KB
	 * chunks on a background thread, posting progress after each read and a finish message at end
	 * of stream.
	 */
	private void downloadAPK(
			final UpdateSoftwareResponseMessage updateSoftwareResponseMessage) {
		new Thread() {
			public void run() {
				try {
					// Determine Sdcard exists
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String sdpath = Environment
								.getExternalStorageDirectory() + "/";
						apkFilePath = sdpath + "download";
						URL url = new URL(updateSoftwareResponseMessage.getUrl());
						// create connect
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						// get file length
						int length = conn.getContentLength();
						// get file stream
						InputStream is = conn.getInputStream();
						File file = new File(apkFilePath);
						// create the folder if it does not exist
						if (!file.exists()) {
							file.mkdir();
						}
						File apkFile = new File(apkFilePath,
								"app-bondicnexpress-release.apk");
						fileLength = length;
						FileOutputStream fos = new FileOutputStream(apkFile);
						int count = 0;
						byte[] buf = new byte[1024];
						// write file
						while (true) {
							int numread = is.read(buf);
							count += numread;
							// calculate progress
							downloadProgress = (int) (((float) count / length) * 100);
							downloadLength = count;
							// update progress
							handler.sendEmptyMessage(DOWNLOADPROGRESS);
							// read returns -1 at end of stream; the check follows the progress
							// post, so the finish message is posted once, after a last progress
							// update.
							if (numread <= 0) {
								// download finished
								handler.sendEmptyMessage(FINISHED_DOWNLOAD);
								break;
							}
							// write to file
							fos.write(buf, 0, numread);
							if (isCancelUpdate) {
								break;
							}
						}
						fos.close();
						is.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException also posts FINISHED_DOWNLOAD so the dialog closes; installAPK
					// then decides from what is on disk.
					handler.sendEmptyMessage(FINISHED_DOWNLOAD);
				}
			}
		}.start();
	}

	/*** install APK ***/
	private void installAPK() {
		// Reads the file the download thread wrote; a missing file ends this without any message.
		File apkfile = new File(apkFilePath, "app-bondicnexpress-release.apk");
		if (!apkfile.exists()) {
			return;
		}
		// A file whose package does not match this app, or that cannot be parsed, is deleted
		// instead of installed.
		if (!isUpdateForThisApp(apkfile)) {
			apkfile.delete();
			return;
		} // install
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/*** the archive must update this package, so the installer requires the same signing certificate ***/
	private boolean isUpdateForThisApp(File apkfile) {
		// getPackageArchiveInfo returns null when the file cannot be read as a package, such as a
		// partial download.
		PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(
				apkfile.getAbsolutePath(), 0);
		return archiveInfo != null
				&& getPackageName().equals(archiveInfo.packageName);
	}

	/**
	 * Queries the update service for the driver Android build and posts the reply, possibly null,
	 * as FINISHED_CHECKNEWVERSION.
	 */
	private void checkHasNewVersion() {
		new Thread() {
			public void run() {
				UpdateSoftwareResponseMessage updateSoftwareResponseMessage = (UpdateSoftwareResponseMessage) WebServiceClient
						.updateSoftware("driver", "android");
				Message message = new Message();
				message.what = FINISHED_CHECKNEWVERSION;
				message.obj = updateSoftwareResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		if (pressBackCount >= 2) {
			Intent intent = new Intent(getApplicationContext(),
					LocationService.class);
			// The location service started at sign-in is stopped before the process is killed.
			stopService(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			pressBackCount++;
		}
	}

	@Override
	protected void onResume() {
		this.wakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.wakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages, including a delayed alias retry, so no step runs against a
		// destroyed screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Goes through the handler so the alias request is always made on the main thread, including
	 * the delayed retries.
	 */
	private void setAlias() {
		Message msg = handler.obtainMessage(SET_ALIAS, ""
				+ CurrentDriverInformation.getInstance().getDriverID());
		handler.sendMessage(msg);
	}

	/**
	 * Receives the push alias result; only code 0 continues the sign-in chain to FINISHEDLOGIN.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs1 = "连接订单推送服务器成功！";
				Log.i("", logs1);
				Message msg = new Message();
				msg.what = FINISHEDLOGIN;
				msg.obj = "";
				handler.sendMessage(msg);
				break;
			// Code 6002 retries after 10 seconds (1000 × 10 ms), repeating until another code
			// arrives.
			case 6002:
				String logs2 = "连接订单推送服务器失败！";
				Log.i("", logs2);
				Toast.makeText(Login.this, logs2, Toast.LENGTH_SHORT).show();
				// retry setting the alias after 10 seconds
				handler.sendMessageDelayed(handler.obtainMessage(SET_ALIAS, ""
						+ CurrentDriverInformation.getInstance().getDriverID()),
						1000 * 10);
				break;
			// Other codes only show a toast; FINISHEDLOGIN is not posted, so the driver stays on
			// this screen.
			default:
				String logs3 = "连接订单推送服务器失败，错误号：" + code;
				Log.e("", logs3);
				Toast.makeText(Login.this, logs3, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * True when a last login time is stored and DatetimeUtil.daysBetween from it to now is at most
	 * 7, so 7 days qualifies and 8 does not.
	 */
	private boolean isAutoLogin() {
		boolean result = false;
		if (CurrentDriverInformation.getInstance().getLastLoginTime() != null) {
			Date currentDate = new Date();
			long daysNumber = DatetimeUtil.daysBetween(CurrentDriverInformation
					.getInstance().getLastLoginTime(), currentDate);
			if (daysNumber <= 7) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Gathers credentials on the main thread, then signs in on a worker thread. On success it
	 * stores driver data, fetches profile details on manual sign-in, records the clock offset,
	 * saves to the database and starts the location service before posting LOGIN_SUCCESS.
	 */
	private void startLogin() {
		String loginUserName, loginPassword, deviceIDCode;
		if (isNeedAutoLogin) {
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			loginUserName = dbAdapter.selectAPPSetting("UserName", "");
			loginPassword = dbAdapter.selectAPPSetting("Password", "");
			deviceIDCode = dbAdapter.selectAPPSetting("DeviceID", "");
			dbAdapter.close();
			// Empty stored credentials drop back to manual sign-in and re-enable the button.
			if (loginUserName.length() <= 0 || loginPassword.length() <= 0) {
				Toast.makeText(this, "自动登录，未读取到账户密码！请手动登录！",
						Toast.LENGTH_SHORT).show();
				isNeedAutoLogin = false;
				btnLogin.setEnabled(true);
				return;
			}
			etName.setText(loginUserName);
			etPassword.setText(loginPassword);
		} else {
			loginUserName = etName.getText().toString();
			loginPassword = etPassword.getText().toString();
			// Each manual sign-in sends a new random device ID; auto sign-in reuses the stored
			// one.
			UUID uuid = UUID.randomUUID();
			deviceIDCode = uuid.toString();
			if (loginUserName == null || loginUserName.length() <= 0) {
				Toast.makeText(this, "手机号未填写！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (loginPassword == null || loginPassword.length() <= 0) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		pbLogining.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					LoginResponseMessage loginResponseMessage = (LoginResponseMessage) WebServiceClient
							.userLogin(loginUserName, loginPassword,
									deviceIDCode);
					if (loginResponseMessage.getSuccess()) {
						message.what = LOGIN_SUCCESS;
						CurrentDriverInformation.getInstance().setDriverID(
								loginResponseMessage.getDriverID());
						CurrentDriverInformation.getInstance().setLoginName(
								loginUserName);
						CurrentDriverInformation.getInstance().setLoginPassword(
								loginPassword);
						CurrentDriverInformation.getInstance().setDeviceID(
								deviceIDCode);
						message.obj = loginResponseMessage;
						// During auto sign-in this returns null, which takes the else branch just
						// like a successful reply.
						GetDriverInformationResponseMessage getDriverInformationResponseMessage = requestDriverInfo();
						if(getDriverInformationResponseMessage!=null && !getDriverInformationResponseMessage.getSuccess()){
							message.what = FAILED_GETDRIVER;
							message.obj = getDriverInformationResponseMessage;
							handler.sendMessage(message);
						}else{
							GetServerDateTimeResponseMessage getServerDateTimeResponseMessage = (GetServerDateTimeResponseMessage)WebServiceClient
									.getServerDateTime();
							// Offset is device time minus server time in seconds; a device at
							// 12:00:30 and a server at 12:00:00 store 30, and a failed reply
							// stores 0.
							if (getServerDateTimeResponseMessage.getSuccess()) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date serverDate = sdf
										.parse(getServerDateTimeResponseMessage
												.getServerDatetime());
								Date deviceDate = new Date();
								long disSeconds = (deviceDate.getTime() - serverDate
										.getTime()) / 1000;
								CurrentDeviceInformation.getInstance()
										.setSecondsDiffServerTime(disSeconds);
							} else {
								CurrentDeviceInformation.getInstance()
										.setSecondsDiffServerTime(0);
							}
							// Saving and starting the location service happen before LOGIN_SUCCESS
							// is posted, so both complete even if a later step fails.
							CurrentDriverInformation.getInstance().writeDataToDB();
							Intent intent = new Intent(getApplicationContext(),
									LocationService.class);
							startService(intent);
							handler.sendMessage(message);
						}
					} else {
						message.what = LOGIN_FAILED;
						message.obj = loginResponseMessage.getMessage();
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Any exception in the chain, such as a date string that does not parse, ends
					// the sign-in with its message, falling back to toString when the message is
					// null.
					message.what = LOGIN_EXCEPTION;
					message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Fetches the order named in the login reply on a worker thread only when its ID is positive;
	 * otherwise it posts null immediately, which the handler treats as no open order.
	 */
	private void getUnFinishedOrderDetail() {
		final Message message = new Message();
		message.what = FINISHEDGETORDERDETAIL;
		if (loginResponseMessage.getOrderID() > 0) {
			new Thread() {
				public void run() {
					OrderDetailResponseMessage orderDetailResponseMessage = (OrderDetailResponseMessage) WebServiceClient
							.getOrderDetail(loginResponseMessage.getOrderID());
					message.obj = orderDetailResponseMessage;
					handler.sendMessage(message);
				}
			}.start();
		} else {
			message.obj = null;
			handler.sendMessage(message);
		}
	}

	/**
	 * Fetches profile details only on manual sign-in and copies them into the driver singleton
	 * when the reply succeeds. It runs on the sign-in worker thread and returns null during auto
	 * sign-in.
	 */
	private GetDriverInformationResponseMessage requestDriverInfo(){
		GetDriverInformationResponseMessage getDriverInformationResponseMessage = null;
		if(!isNeedAutoLogin){
			getDriverInformationResponseMessage = (GetDriverInformationResponseMessage) WebServiceClient
				.getDriverInformation(CurrentDriverInformation
						.getInstance().getDriverID());
			if(getDriverInformationResponseMessage.getSuccess()){
				CurrentDriverInformation.getInstance().setDriverName(getDriverInformationResponseMessage.getDriverName());
				CurrentDriverInformation.getInstance().setMobile(getDriverInformationResponseMessage.getMobile());
				CurrentDriverInformation.getInstance().setAddDate(getDriverInformationResponseMessage.getAddDate());
				CurrentDriverInformation.getInstance().setIssueDate(getDriverInformationResponseMessage.getIssueDate());
				CurrentDriverInformation.getInstance().setCarModelName(getDriverInformationResponseMessage.getCarModeName());
			}
		}
		return getDriverInformationResponseMessage;
	}
}
