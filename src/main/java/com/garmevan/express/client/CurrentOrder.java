/*
 * Singleton tracking the one order in progress: its detail message, the location points recorded
 * while it runs, the running distance and wait time, and the fees worked out from them using
 * CurrentDriverPrices. Location updates go through recordOrderPath, which stores each new point
 * through DBAdapter and adds the distance from the previous point. writeDataToDB saves the order
 * state, and finishOrder resets it in memory and deletes the stored path and order keys.
 * setContext must be called before any database call.
 */
package com.garmevan.express.client;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.db.DBAdapter;
import com.garmevan.express.util.BaiduMapUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentOrder {
	private Context context;
	private LatLng lastLocation = null; // 最后记录位置
	/**
	 * Filled only by recordPathDetail, separate from the points recordOrderPath writes to the
	 * database. writeDataToDB serializes it into FINISHEDPATH.
	 */
	private ArrayList<PathDetail> realRunPaths = new ArrayList<PathDetail>();
	private OrderDetailResponseMessage currentOrderDetailResponseMessage = null; // 当前订单
	private double runDistance = 0; // 行驶路程
	private boolean isFinishedOrder = false; // 订单是否已完成
	private int waitTime = 0; // 等待时间
	private double waitPayMoney = 0; // 等待费用
	private double exceedPayMoney = 0; // 里程超出费用

	private static final CurrentOrder currentOrder = new CurrentOrder();

	private CurrentOrder() {
	}

	public static CurrentOrder getInstance() {
		return currentOrder;
	}

	public void init() {

	}

	/**
	 * 将数据写入数据库
	 */
	public void writeDataToDB() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		dbAdapter.saveAPPSetting(APPSettingConfig.ORDERWAITTIME,
				getWaitTime() + "");
		JSONArray jsonArrayFinishedPath = new JSONArray();
		// An empty list saves FINISHEDPATH as an empty string rather than "[]".
		if (realRunPaths != null && realRunPaths.size() > 0) {
			for (PathDetail pathDetail : realRunPaths) {
				jsonArrayFinishedPath.put(pathDetail);
			}
		}
		if (jsonArrayFinishedPath.length() > 0) {
			dbAdapter.saveAPPSetting(APPSettingConfig.FINISHEDPATH,
					jsonArrayFinishedPath.toString());
		} else {
			dbAdapter.saveAPPSetting(APPSettingConfig.FINISHEDPATH, "");
		}
		dbAdapter.saveAPPSetting(APPSettingConfig.RUNDISTANCE,
				getRunDistance() + "");
		JSONObject jsonObjectOrderDetail = new JSONObject();
		// With no current order, the ORDERDETAIL key is left as it is, so a detail saved earlier
		// stays stored. On a JSONException only the stack trace is printed, and the keys already
		// saved above remain.
		if (currentOrderDetailResponseMessage != null) {

			try {

				jsonObjectOrderDetail.put(APPSettingConfig.ORDERDETAIL,
						currentOrderDetailResponseMessage);
				dbAdapter.saveAPPSetting(APPSettingConfig.ORDERDETAIL,
						jsonObjectOrderDetail.toString());
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		dbAdapter.close();
	}

	private void clearOrderInDB() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteAPPSetting(APPSettingConfig.ORDERWAITTIME);

		dbAdapter.deleteAPPSetting(APPSettingConfig.FINISHEDPATH);
		dbAdapter.deleteAPPSetting(APPSettingConfig.ORDERDETAIL);

		dbAdapter.close();
	}

	/**
	 * Marks the order finished and clears the in-memory progress, then deletes the stored path
	 * points and order keys. After this, getExceedPayMoney returns 0 because the detail is null.
	 */
	public void finishOrder() {
		realRunPaths.clear();
		runDistance = 0;
		isFinishedOrder = true;
		waitTime = 0;
		waitPayMoney = 0;
		clearPathInDB();
		clearOrderInDB();
		lastLocation = null;
		currentOrderDetailResponseMessage = null;

	}

	public void recordOrderPath(double latitude, double longitude) {
		// Points that arrive while no order is set are ignored entirely: they are neither stored
		// nor counted.
		if (currentOrderDetailResponseMessage != null) {
			LatLng latLng = new LatLng(latitude, longitude);
			// A point identical to the previous one is skipped, so a stationary device adds no
			// rows and no distance.
			if (lastLocation != null && latLng.longitude == lastLocation.longitude
					&& latLng.latitude == lastLocation.latitude) {
				// 位置未变化，不记录
			} else {
				DBAdapter dbAdapter = new DBAdapter(context);
				dbAdapter.open();
				dbAdapter.insertPaths(latitude, longitude);
				dbAdapter.close();

				// The first point only sets the baseline. Distance starts to build from the second
				// point on.
				if (lastLocation == null) {

					lastLocation = latLng;
				} else {
					// Once the order is marked finished, points are still stored, but lastLocation
					// stays fixed and no distance is added.
					if (isFinishedOrder == false) {
						// The distance between the two points is divided by 1000 before it is
						// added, so a result of 250 adds 0.25 to runDistance.
						double tempDistance = BaiduMapUtil.GetShortDistance(
								longitude, latitude, lastLocation.longitude,
								lastLocation.latitude) / 1000;
						setRunDistance(runDistance + tempDistance);
						lastLocation = latLng;
					}
				}
			}
		}

	}

	private void clearPathInDB() {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		dbAdapter.deletePaths();
		dbAdapter.close();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void recordPathDetail(PathDetail pathDetail) {
		realRunPaths.add(pathDetail);

	}

	public ArrayList<PathDetail> getRealRunPaths() {
		return realRunPaths;
	}

	public OrderDetailResponseMessage getCurrentOrderDetailResponseMessage() {
		return currentOrderDetailResponseMessage;
	}

	public void setCurrentOrderDetailResponseMessage(
			OrderDetailResponseMessage currentOrderDetailResponseMessage) {
		this.currentOrderDetailResponseMessage = currentOrderDetailResponseMessage;
		isFinishedOrder = false;
	}

	public double getRunDistance() {
		return runDistance;
	}

	public void setRunDistance(double runDistance) {
		// Ignored while no order is set, so runDistance cannot grow between orders.
		if(currentOrderDetailResponseMessage != null){
		this.runDistance = runDistance;
		}
	}

	public boolean getFinishedOrder() {
		return isFinishedOrder;
	}

	public void setIsFinishedOrder(boolean isFinishedOrder) {
		this.isFinishedOrder = isFinishedOrder;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	/**
	 * 根据等待时间计算等待费用
	 */
	public double getWaitPayMoney() {
		// Only wait time beyond the free period is charged, rounded up to whole wait units. With
		// freeWaitTime 10, waitUnit 10, waitPrice 1 and waitTime 25, (25-10)/10 is 1.5, ceil gives
		// 2, and the fee is 2.0. The double cast stops 15/10 from truncating to 1 before ceil. A
		// waitTime at or below freeWaitTime gives 0.
		if (getWaitTime() > CurrentDriverPrices.getInstance().getFreeWaitTime()) {
			waitPayMoney = Math
					.ceil((double) (getWaitTime() - CurrentDriverPrices.getInstance()
							.getFreeWaitTime())
							/ CurrentDriverPrices.getInstance().getWaitUnit())
					* CurrentDriverPrices.getInstance().getWaitPrice();
		} else {
			waitPayMoney = 0;
		}

		return waitPayMoney;
	}

	/**
	 * 根据里程计算超出费用
	 */
	public double getExceedPayMoney() {
		if (getCurrentOrderDetailResponseMessage() == null)
			return 0;
		else {
			// Distance below startKM, or no more than 0.1 over it, is free. Beyond that, the
			// excess is rounded up to whole price units. With startKM 3, priceUnit 1, exceedPrice
			// 2 and runDistance 5.4, ceil(2.4) is 3 units, so the fee is 6.0. A runDistance of
			// 3.05 gives 0.
			if ((getRunDistance() - CurrentDriverPrices.getInstance()
					.getStartKM()) <= 0.1) {
				return 0;
			} else {
				exceedPayMoney = Math
						.ceil((getRunDistance() - CurrentDriverPrices
								.getInstance().getStartKM())
								/ CurrentDriverPrices.getInstance()
										.getPriceUnit())
						* CurrentDriverPrices.getInstance().getExceedPrice();

				return exceedPayMoney;
			}

		}
	}

}
