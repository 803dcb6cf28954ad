/*
 * Singleton holding the fare rules: a start price covering startKM, a surcharge per priceUnit
 * beyond that distance, and a wait fee per waitUnit after freeWaitTime. init reads each value from
 * the settings store and keeps the field's current value when a key is missing or empty.
 * writeDataToDB writes all seven numbers back as text. CurrentOrder reads them to compute wait and
 * distance fees, and the description getters build display text from them. setContext must come
 * before init or writeDataToDB.
 */
package com.garmevan.express.client;

import android.content.Context;

import com.garmevan.express.db.DBAdapter;

public class CurrentDriverPrices {
	private double startPrice = 0; // 起步价
	private double startKM = 0; // 起步公里数
	private double exceedPrice = 0; // 里程超出单价
	private double priceUnit = 0; // 里程超出单位,每超出该单位数支付exceedPrice计价
	/**
	 * The three wait fields start at 10, 1 and 10 and keep those values until init finds stored
	 * ones. getWaitDescription's text labels the time values in minutes.
	 */
	private int freeWaitTime = 10; // 本次计价开始计算等待时间
	private double waitPrice = 1; // 等候超出单价
	private int waitUnit = 10; // 等待超出单位，每超出该单位数支付waitPrice计价
	/**
	 * carTypeName is neither read from nor written to the database by this class.
	 */
	private String carTypeName;
	private String waitDescription;
	private String exceedPayDescription;

	private Context context;

	private static final CurrentDriverPrices instance = new CurrentDriverPrices();

	private CurrentDriverPrices() {
	}

	public static CurrentDriverPrices getInstance() {
		return instance;
	}

	/**
	 * 从数据库中读取信息
	 */
	private void readDataFromDB() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();

		String tempStartKM = dbAdapter.selectAPPSetting(
				APPSettingConfig.STARTKM, "");
		// Each value is parsed only when its key is present and non-empty. A missing key leaves
		// the field as it was, which on first load is its initializer value. Non-numeric text
		// would throw NumberFormatException out of init.
		if (tempStartKM != null && tempStartKM.length() > 0) {
			startKM = Double.parseDouble(tempStartKM);
		}
		String tempStartPrice = dbAdapter.selectAPPSetting(
				APPSettingConfig.STARTPRICE, "");
		if (tempStartPrice != null && tempStartPrice.length() > 0) {
			startPrice = Double.parseDouble(tempStartPrice);
		}
		String tempExceedPrice = dbAdapter.selectAPPSetting(
				APPSettingConfig.EXCEEDPRICE, "");
		if (tempExceedPrice != null && tempExceedPrice.length() > 0) {
			exceedPrice = Double.parseDouble(tempExceedPrice);
		}
		String tempPriceUnit = dbAdapter.selectAPPSetting(
				APPSettingConfig.PRICEUNIT, "");
		if (tempPriceUnit != null && tempPriceUnit.length() > 0) {
			priceUnit = Double.parseDouble(tempPriceUnit);
		}
		String tempFreeWaitTime = dbAdapter.selectAPPSetting(
				APPSettingConfig.FREEWAITTIME, "");
		if (tempFreeWaitTime != null && tempFreeWaitTime.length() > 0) {
			// freeWaitTime and waitUnit are ints, so they go through parseInt. writeDataToDB
			// stores them without a decimal point, so they read back cleanly.
			freeWaitTime = Integer.parseInt(tempFreeWaitTime);
		}
		String tempWaitPrice = dbAdapter.selectAPPSetting(
				APPSettingConfig.WAITPRICE, "");
		if (tempWaitPrice != null && tempWaitPrice.length() > 0) {
			waitPrice = Double.parseDouble(tempWaitPrice);
		}
		String tempWaitUnit = dbAdapter.selectAPPSetting(
				APPSettingConfig.WAITUNIT, "");
		if (tempWaitUnit != null && tempWaitUnit.length() > 0) {
			waitUnit = Integer.parseInt(tempWaitUnit);
		}
		dbAdapter.close();
	}

	public void init() {
		readDataFromDB();
	}

	/**
	 * 将信息写入数据库
	 */
	public void writeDataToDB() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		// Appending "" stores each double in Double.toString form, so 3 is saved as "3.0", which
		// parseDouble in readDataFromDB reads back unchanged.
		dbAdapter.saveAPPSetting(APPSettingConfig.STARTKM, getStartKM() + "");
		dbAdapter.saveAPPSetting(APPSettingConfig.STARTPRICE, getStartPrice()
				+ "");
		dbAdapter.saveAPPSetting(APPSettingConfig.EXCEEDPRICE,
				getExceedPrice() + "");
		dbAdapter.saveAPPSetting(APPSettingConfig.PRICEUNIT, getPriceUnit()
				+ "");
		dbAdapter.saveAPPSetting(APPSettingConfig.FREEWAITTIME,
				getFreeWaitTime() + "");
		dbAdapter.saveAPPSetting(APPSettingConfig.WAITPRICE, getWaitPrice()
				+ "");
		dbAdapter.saveAPPSetting(APPSettingConfig.WAITUNIT, getWaitUnit() + "");

		dbAdapter.close();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public double getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(double startPrice) {
		this.startPrice = startPrice;
	}

	public double getStartKM() {
		return startKM;
	}

	public void setStartKM(double startKM) {
		this.startKM = startKM;
	}

	public double getExceedPrice() {
		return exceedPrice;
	}

	public void setExceedPrice(double exceedPrice) {
		this.exceedPrice = exceedPrice;
	}

	public double getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(double priceUnit) {
		this.priceUnit = priceUnit;
	}

	public int getFreeWaitTime() {
		return freeWaitTime;
	}

	public void setFreeWaitTime(int freeWaitTime) {
		this.freeWaitTime = freeWaitTime;
	}

	public double getWaitPrice() {
		return waitPrice;
	}

	public void setWaitPrice(double waitPrice) {
		this.waitPrice = waitPrice;
	}

	public int getWaitUnit() {
		return waitUnit;
	}

	public void setWaitUnit(int waitUnit) {
		this.waitUnit = waitUnit;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public String getWaitDescription() {
		// Rebuilt from the current values on every call, so the waitDescription field only holds
		// the last result. With the defaults the numbers appear as 10, 10 and 1.0, since waitPrice
		// is a double.
		waitDescription = getFreeWaitTime() + "分钟后按每隔" + getWaitUnit()
				+ "分钟" + getWaitPrice() + "元计算等候费用";
		return waitDescription;
	}

	public String getExceedPayDescription() {
		exceedPayDescription = getStartKM() + "公里后按每隔" + getPriceUnit()
				+ "公里" + getExceedPrice() + "元计算";
		return exceedPayDescription;
	}

	/**
	 * Begins with the car model name held by CurrentDriverInformation, and an unset name prints as
	 * "null". For example, start price 8 and startKM 3 give the model name followed by 8.0 and
	 * 3.0.
	 */
	public String getStartDescription() {
		return CurrentDriverInformation.getInstance()
				.getCarModelName()
				+ getStartPrice()
				+ "元" + getStartKM() + "公里";
	}

}
