/*
 * Singleton that caches the installed app's version code and name, read from PackageManager for a
 * fixed package name inside init. Until init runs, or if the package is not found, getAppVersion
 * returns 0 and getAppVersionName returns null. A missing package is only logged. The setters are
 * private, so init is the only writer.
 */
package com.garmevan.express.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class CurrentAPPVersion {
	private int appVersion;
	private String appVersionName;
	
	private static final CurrentAPPVersion instance = new CurrentAPPVersion();

	private CurrentAPPVersion()
	{
	}
	
	public static CurrentAPPVersion getInstance()
	{
		return instance;
	}
	public void init(Context context)
	{
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					"com.garmevan.express.bondiexpressdriver", 0).versionCode;
			setAppVersion(versionCode);
			String versionName = context.getPackageManager().getPackageInfo(
					"com.garmevan.express.bondiexpressdriver", 0).versionName;
			setAppVersionName(versionName);
		}
		catch(  PackageManager.NameNotFoundException e) {
			Log.e("CurrentAPPVersion", e.getMessage());
		}
	}
	public int getAppVersion() {
		return appVersion;
	}

	private void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	private void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	
}
