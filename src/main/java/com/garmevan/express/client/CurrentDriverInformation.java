/*
 * Process-wide singleton holding the logged-in driver's profile, backed by the key-value settings
 * store behind DBAdapter. setContext must be called before init, writeDataToDB or loginOff,
 * because each of them opens a DBAdapter with that context. init loads the stored fields.
 * writeDataToDB saves them and stamps the current time as the last login. loginOff clears stored
 * settings and blanks the fields. driverState and nearDriverCount are neither read nor written by
 * these database methods.
 */
package com.garmevan.express.client;

import android.content.Context;

import com.garmevan.express.bean.DriverState;
import com.garmevan.express.db.DBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentDriverInformation {

	private String loginName;
	private String loginPassword;
	private int driverID = 0;
	private String driverName;
	private String mobile;
	private String addDate;
	private String issueDate;
	private Date lastLoginTime;
	/**
	 * Set to WaitingOrder on each process start, because readDataFromDB does not load it.
	 */
	private DriverState driverState = DriverState.WaitingOrder;
	private int nearDriverCount = 0;
	private String currentCity;
	private String deviceID;
	private String carModelName;
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private static final CurrentDriverInformation currentDriverInformation = new CurrentDriverInformation();

	private CurrentDriverInformation() {
	}

	public static CurrentDriverInformation getInstance() {
		return currentDriverInformation;
	}

	/**
	 * Requires setContext first. It replaces each persisted field with its stored value, or with
	 * empty text, 0 or null when the key is missing.
	 */
	public void init() {
		readDataFromDB();
	}

	/**
	 * 从数据库中读取基础配置信息
	 */
	private void readDataFromDB() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();

		String tempDriverID = dbAdapter.selectAPPSetting(
				APPSettingConfig.DRIVERID, "");

		// An empty stored id becomes 0, which is the value writeDataToDB's guard treats as not
		// logged in. Non-numeric text would make parseInt throw NumberFormatException out of init.
		if (tempDriverID.length() > 0) {
			driverID = Integer.parseInt(tempDriverID);
		} else {
			driverID = 0;
		}
		loginName = dbAdapter.selectAPPSetting(
				APPSettingConfig.LOGINUSERNAME, "");
		loginPassword = dbAdapter.selectAPPSetting(
				APPSettingConfig.LOGINPASSWORD, "");
		driverName = dbAdapter.selectAPPSetting(
				APPSettingConfig.DRIVERNAME, "");
		mobile = dbAdapter.selectAPPSetting(
				APPSettingConfig.DRIVERMOBILE, "");
		addDate = dbAdapter.selectAPPSetting(
				APPSettingConfig.ADDDATE, "");
		issueDate = dbAdapter
				.selectAPPSetting(APPSettingConfig.ISSUEDATE, "");
		currentCity = dbAdapter
				.selectAPPSetting(APPSettingConfig.CURRENTCITY, "");
		 deviceID = dbAdapter.selectAPPSetting(APPSettingConfig.DEVICEID, "");
		 carModelName = dbAdapter.selectAPPSetting(
				APPSettingConfig.CARMODELNAME, "");
		String tempLoginTime = dbAdapter.selectAPPSetting(
				APPSettingConfig.LASTLOGINTIME, "");
		// This is the same pattern writeDataToDB formats with, so times written there parse back
		// here.
		SimpleDateFormat sdf = new SimpleDateFormat(
				APPSettingConfig.DATETIMEFORMATE);

		// A missing, empty or unparseable time leaves lastLoginTime null instead of failing init.
		if (tempLoginTime != null && tempLoginTime.length() > 0) {
			try {
				this.lastLoginTime = sdf.parse(tempLoginTime);
			} catch (ParseException e) {
				e.printStackTrace();
				lastLoginTime = null;

			}
		} else {
			lastLoginTime = null;
		}

		dbAdapter.close();
	}

	/**
	 * 将数据写入数据库
	 */
	public void writeDataToDB() {

		// Saves nothing unless the driver id is above 0 and the login name is non-empty. Calling
		// it before login, or after loginOff has reset both, does nothing.
		if (getDriverID() > 0 && getLoginName() != null
				&& getLoginName().length() > 0) {
			DBAdapter dbAdapter = new DBAdapter(context);
			dbAdapter.open();
			dbAdapter.saveAPPSetting(APPSettingConfig.DRIVERID, getDriverID()
					+ "");
			dbAdapter.saveAPPSetting(APPSettingConfig.LOGINUSERNAME,
					getLoginName());
			dbAdapter.saveAPPSetting(APPSettingConfig.LOGINPASSWORD,
					getLoginPassword());
			SimpleDateFormat df = new SimpleDateFormat(
					APPSettingConfig.DATETIMEFORMATE);
			// LASTLOGINTIME gets the moment of this call, not the lastLoginTime field, so every
			// successful save refreshes it.
			Date currentDate = new Date();
			dbAdapter.saveAPPSetting(APPSettingConfig.LASTLOGINTIME,
					df.format(currentDate));
			dbAdapter.saveAPPSetting(APPSettingConfig.DRIVERNAME,
					getDriverName());
			dbAdapter.saveAPPSetting(APPSettingConfig.DRIVERMOBILE,
					getMobile());
			dbAdapter.saveAPPSetting(APPSettingConfig.ADDDATE,
					getAddDate());
			dbAdapter.saveAPPSetting(APPSettingConfig.ISSUEDATE,
					getIssueDate());
			dbAdapter.saveAPPSetting(APPSettingConfig.CURRENTCITY,
					getCurrentCity());
			dbAdapter.saveAPPSetting(APPSettingConfig.DEVICEID, getDeviceID());
			dbAdapter.saveAPPSetting(APPSettingConfig.CARMODELNAME,
					getCarModelName());
			dbAdapter.close();
		}
	}

	/**
	 * Clears stored settings through clearAPPSetting, then blanks the in-memory fields. With
	 * driverID at 0 and an empty login name, writeDataToDB skips saving until new values are set.
	 */
	public void loginOff() {

		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		dbAdapter.clearAPPSetting();
		dbAdapter.close();

		loginName = "";
		loginPassword = "";
		driverID = 0;
		driverName = "";
		mobile = "";
		addDate = "";
		issueDate = "";
		currentCity = "";
		lastLoginTime = null;
		deviceID = "";
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public int getDriverID() {
		return driverID;
	}

	public void setDriverID(int driverID) {
		this.driverID = driverID;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public DriverState getDriverState() {
		return driverState;
	}

	public void setDriverState(DriverState driverState) {
		this.driverState = driverState;
	}

	public int getNearDriverCount() {
		return nearDriverCount;
	}

	public void setNearDriverCount(int nearDriverCount) {
		this.nearDriverCount = nearDriverCount;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getCarModelName() {
		return carModelName;
	}

	public void setCarModelName(String carModelName) {
		this.carModelName = carModelName;
	}

}
