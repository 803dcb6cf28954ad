/*
 * Resets a driver's password using a phone number, an SMS validate code and a new password entered
 * twice. Each of the two network calls, sendValidateMessage and resetPassword, shows a progress
 * dialog, runs on a worker thread and posts its response to the main-thread handler, which closes
 * the dialog and reports the result. A successful code request starts a countdown thread that
 * lowers the shared seconds field once a second, posting PASSEDSECOND ticks that show the count on
 * the code button and a final TIMEOUT that restores the label and re-enables it. Back, from the
 * button or the system, clears the activity stack through ActivityManager and opens Login.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garmevan.express.bean.ResetPasswordResponseMessage;
import com.garmevan.express.bean.SendValidateResponseMessage;
import com.garmevan.express.client.ActivityManager;
import com.garmevan.express.client.WebServiceClient;

public class ResetPassword extends Activity {
	private static final String TAG = "ResetPassword";
	/**
	 * Codes 1 and 2 carry request results from the worker threads; codes 3 and 4 below come from
	 * the countdown thread.
	 */
	private static final int FINISHED_GETVALIDATECODE = 1;
	private static final int FINISHED_RESETPASSWORD = 2;

	private static final int PASSEDSECOND = 3;
	private static final int TIMEOUT = 4;

	private Button btnRPGetValidateCode;
	private ImageButton ibtnBack;
	private EditText etRPPhoneNumber;
	private EditText etRPValidateNumber;
	private EditText etRPResetPassword;
	private EditText etRPResetPasswordAgain;
	private Button btnResetPasswordConfirm;
	private ProgressDialog progressDialog;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private Handler handler = null;

	/**
	 * Shared between the countdown thread, which decrements it, and the handler, which reads it
	 * for the label and sets it back to 60 on TIMEOUT.
	 */
	private int seconds = 60;

	private void initHandler() {
		handler = new Handler(ResetPassword.this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The answers of the two requests dismiss the dialog; countdown ticks leave a
				// running request's dialog open.
				if (progressDialog != null && msg.what != PASSEDSECOND && msg.what != TIMEOUT) {
					progressDialog.dismiss();
				}
				if (msg.what == FINISHED_GETVALIDATECODE) {
					SendValidateResponseMessage sendValidateResponseMessage = (SendValidateResponseMessage) msg.obj;
					if (sendValidateResponseMessage.getSuccess()) {
						Toast.makeText(ResetPassword.this,
								"请求验证码成功，请注意查看您的手机短信！", Toast.LENGTH_SHORT).show();

						startTiming();
					} else {
						Toast.makeText(ResetPassword.this,
								sendValidateResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == FINISHED_RESETPASSWORD) {
					ResetPasswordResponseMessage resetPasswordResponseMessage = (ResetPasswordResponseMessage) msg.obj;
					if (resetPasswordResponseMessage.getSuccess()) {
						Toast.makeText(ResetPassword.this, "更改密码成功！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ResetPassword.this,
								resetPasswordResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == PASSEDSECOND) {
					// Shows the field's value when the message is handled rather than msg.obj;
					// after the first tick this is "59".
					btnRPGetValidateCode.setText("" + seconds);
				} else if (msg.what == TIMEOUT) {
					// Reset before the button is enabled again, so the next successful request
					// counts down from 60 once more.
					seconds = 60;
					btnRPGetValidateCode.setText(getText(R.string.resetpassword_getvalidnumber));
					btnRPGetValidateCode.setEnabled(true);
				} else {
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "ResetPasswordWakeLock");
		// Not counted: acquired in onResume and released in onStop, so a pause and resume without a
		// stop does not leave it held.
		wakeLock.setReferenceCounted(false);

		ibtnBack = (ImageButton) findViewById(R.id.ibtnResetPassordBack);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish all activities and jump to login interface.
				ActivityManager.getActivityManager().popAllActivity();
				Intent i = new Intent(ResetPassword.this, Login.class);
				startActivity(i);
				finish();
			}
		});

		// Created before the click listeners are set, so any request they start has a handler to
		// post its response to.
		initHandler();

		// init the button reset password
		etRPPhoneNumber = (EditText) findViewById(R.id.etRPPhoneNumber);
		etRPValidateNumber = (EditText) findViewById(R.id.etRPValidateNumber);
		etRPResetPassword = (EditText) findViewById(R.id.etRPResetPassword);
		etRPResetPasswordAgain = (EditText) findViewById(R.id.etRPResetPasswordAgain);
		btnResetPasswordConfirm = (Button) findViewById(R.id.btnResetPasswordConfirm);
		btnResetPasswordConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etRPPhoneNumber.getText() == null
						|| etRPPhoneNumber.getText().toString().length() <= 0) {
					Toast.makeText(ResetPassword.this, "请输入您的手机号码！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (etRPValidateNumber.getText() == null
						|| etRPValidateNumber.getText().toString().length() <= 0) {
					Toast.makeText(ResetPassword.this, "请输入短信中给出的验证码！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String newPassword = etRPResetPassword.getText().toString();
				String newPasswordAgain = etRPResetPasswordAgain.getText()
						.toString();
				// validate password
				if (newPassword == null || newPassword.length() < 6
						|| newPassword.length() > 16) {
					Toast.makeText(ResetPassword.this, "新密码必须是6到16位字符！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Checked only after the length test, so the mismatch toast appears only when the
				// first password has a valid length.
				if (!newPasswordAgain.equals(newPassword)) {
					Toast.makeText(ResetPassword.this, "两次输入的密码不相同，请重新输入！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// submit the new password together with the validate code
				resetPassword();
			}
		});

		// get the validate number from cloud server
		btnRPGetValidateCode = (Button) findViewById(R.id.btnRPGetValidateCode);
		btnRPGetValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etRPPhoneNumber.getText() == null
						|| etRPPhoneNumber.getText().toString().length() <= 0) {
					Toast.makeText(ResetPassword.this, "请输入您的手机号码！",
							Toast.LENGTH_SHORT).show();
				} else {
					getValidateCode();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// finish all activities and jump to login interface.
		ActivityManager.getActivityManager().popAllActivity();
		Intent i = new Intent(ResetPassword.this, Login.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		wakeLock.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops messages already queued, so a pending response or countdown tick is not handled
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void startTiming() {
		// Shows the starting count, e.g. "60", at once, since the first tick is posted only after
		// a second of sleep.
		btnRPGetValidateCode.setText("" + seconds);
		// one countdown at a time: the button waits it out
		btnRPGetValidateCode.setEnabled(false);

		new Thread() {
			@Override
			public void run() {
				// Each pass sleeps one second and then decrements, so starting from 60 it posts
				// ticks 59 down to 0, about 60 seconds in all, before TIMEOUT. An interrupted
				// sleep skips the decrement and the pass is repeated.
				while (seconds > 0) {
					try {
						// sleep
						Thread.sleep(1000);

						// send message
						Message message = new Message();
						message.what = PASSEDSECOND;
						seconds--;
						message.obj = seconds;
						handler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// send message
				Message message = new Message();
				message.what = TIMEOUT;
				message.obj = 0;
				handler.sendMessage(message);
			}
		}.start();
	}

	private void getValidateCode() {
		// Shown on the UI thread before the worker starts; the handler dismisses it when
		// FINISHED_GETVALIDATECODE arrives.
		progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));
		// send asynchronously
		new Thread() {
			@Override
			public void run() {
				SendValidateResponseMessage sendValidateResponseMessage = (SendValidateResponseMessage) WebServiceClient
						.sendValidateMessage(etRPPhoneNumber.getText()
								.toString());
				Message message = new Message();
				message.what = FINISHED_GETVALIDATECODE;
				message.obj = sendValidateResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}

	private void resetPassword() {
		progressDialog = ProgressDialog.show(this, "", getText(R.string.processdata));
		// send asynchronously
		new Thread() {
			@Override
			public void run() {
				// The three fields are read on the worker thread when it runs, and their values
				// already passed the checks in the confirm listener.
				ResetPasswordResponseMessage resetPasswordResponseMessage = (ResetPasswordResponseMessage) WebServiceClient
						.resetPassword(etRPPhoneNumber.getText().toString(),
								etRPValidateNumber.getText().toString(),
								etRPResetPassword.getText().toString());

				Message message = new Message();
				message.what = FINISHED_RESETPASSWORD;
				message.obj = resetPasswordResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}
}
