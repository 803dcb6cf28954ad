/*
 * Splash screen that shows the app version and opens the Login screen after a fixed delay. The
 * version singleton is initialised here before its name is read, so later screens can use it. Each
 * resume and pause is also reported to JPush.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garmevan.express.client.CurrentAPPVersion;

public class AppStart extends Activity {

	private static final String TAG = "AppStart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start);

		// If this activity is not the root of its task, other screens already sit beneath it, so
		// it closes at once instead of starting a second splash and Login.
		if (!isTaskRoot()) {
			this.finish();
		} else {
			//获取APP版本实例
			CurrentAPPVersion.getInstance().init(this.getApplicationContext());
			//设置版本名称
			TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
			tvVersion.setText("V"
					+ CurrentAPPVersion.getInstance().getAppVersionName());
			// 延迟后跳转到登录页面
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
					// 跳转到登录页面
					Intent loginIntent = new Intent(AppStart.this, Login.class);
					AppStart.this.startActivity(loginIntent);
					AppStart.this.finish();
				}
			};
			// The runnable fires 3000 ms later on the main thread; finishing after starting Login
			// keeps Back from returning to the splash.
			handler.postDelayed(runnable, 3000);
		}
	}

	@Override
	protected void onPause() {
		// JPush is told of the pause before the framework's own onPause runs; onResume mirrors
		// this.
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}

}
