/*
 * Runs in the background to track the device's position and report it to a web service. A Baidu
 * `LocationClient` delivers a fix every 3 s, and the listener copies its coordinates, city and
 * address into the `CurrentLocation` singleton. A worker thread wakes every 15 s and, while a
 * driver ID and a positive longitude exist, uploads the position with the current order's
 * distance, money and wait figures. After each cycle it broadcasts `LOCATIONCHANGED` with the
 * upload outcome, and it records a path point only when the position moved. `onDestroy` sets the
 * stop flag, interrupts and joins the thread, and only then stops the client.
 */
package com.garmevan.express.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garmevan.express.bean.UpdateDriverLocationResponseMessage;
import com.garmevan.express.client.APPSettingConfig;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.CurrentOrder;
import com.garmevan.express.client.WebServiceClient;

import java.util.Date;

public class LocationService extends Service {
	private LocationClient locationClient;
	private Thread thread = null;
	/**
	 * This holds the outcome of the last upload cycle and is sent in the broadcast as
	 * IsUpdateSuccess.
	 */
	private boolean isUpdateLocationSuccess = false;
	/**
	 * This counts seconds since the last successful upload: each failed cycle adds 15 and a
	 * success resets it to 0, so three failures in a row give 45.
	 */
	private int lastUpdateSeconds = 0;
	public static final String TAG = "LocationService";
	private static final int TIMING = 1;
	/**
	 * It is `volatile` so that the write made by `onDestroy` on the main thread is seen by the
	 * worker thread.
	 */
	private volatile boolean isNeedStopThread = false;
	/**
	 * This holds the last position recorded as a path point, and the worker compares it each cycle
	 * so an unchanged position records nothing.
	 */
	private BDLocation lastLocation = null;
	
	/**
	 * The last city name seen, kept so that the city is written to the database only when it
	 * changes.
	 */
	private String currentCityName = "";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		// Fixes come back in Baidu's bd09ll latitude/longitude system, and those values flow
		// unchanged into `CurrentLocation` and the uploads.
		option.setCoorType("bd09ll"); // 设置定位结果类型
		option.setPriority(1);
		option.setProdName("garmevan.express");
		option.setScanSpan(3000);// 3秒更新一次状态

		// The address is required because the listener accepts only fixes that carry one
		// (`hasAddr`) and reads the city from it.
		option.setIsNeedAddress(true);
		// It is created non-null at the start so the worker thread can assign its coordinates
		// directly.
		lastLocation = new BDLocation();
		locationClient.setLocOption(option);// 设置参数
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					if (location.hasAddr())
					{
						// A positive longitude serves as the test for "already has a position". A
						// fix identical to the stored one returns early and changes nothing.
						if (CurrentLocation.getInstance()
								.getLongitude() > 0) {
							// 已经拥有最新位置
							if (location.getLatitude() == CurrentLocation
									.getInstance().getLatitude()
									&& location.getLongitude() == CurrentLocation
											.getInstance().getLongitude()) {
								return;
							}
						}
						// `TextUtils.equals` tolerates null on either side. The new city is
						// written to the database only when it is non-empty, but it is remembered
						// even when null.
						if(!TextUtils.equals(currentCityName, location.getAddress().city)){
							currentCityName=location.getAddress().city;
							//保存最新的城市
							if(currentCityName!=null&&currentCityName.length()>0){
								CurrentDriverInformation.getInstance().setCurrentCity(currentCityName);
								CurrentDriverInformation.getInstance().writeDataToDB();
							}							
						}
						CurrentLocation.getInstance().setLatitude(
								location.getLatitude());
						CurrentLocation.getInstance().setLongitude(
								location.getLongitude());
						CurrentLocation.getInstance().setCityName(
								location.getAddress().city);
						CurrentLocation.getInstance().setFormateAddress(
								location.getAddress().address);
					}
					else{
						// A fix without an address is dropped, and restarting the client asks for
						// another one.
						locationClient.stop();
						locationClient.start();
					}
				}
			}

		});
		// 开始定位
		locationClient.start();
		// This requests a fix right away instead of waiting for the first 3 s scan.
		locationClient.requestLocation();
		thread = new Thread() {
			@Override
			public void run() {
				// 条件成立，就循环运行此线程
				while (true) {
					// Checked once per loop; onDestroy also interrupts the 15 s sleep, which ends the
					// thread at once.
					if (isNeedStopThread) {
						return;
					}
					 try {
						 // The interrupt from `onDestroy` breaks this sleep with an
						 // `InterruptedException`, which the outer catch turns into the thread's
						 // exit.
						 Thread.sleep(15000);
						try {							
							// No logged-in driver or no position yet ends the thread for good; it
							// is only created again in `onStartCommand`.
							if (CurrentDriverInformation.getInstance()
									.getDriverID() > 0&&CurrentLocation
											.getInstance().getLongitude()>0) {
								// The order id is -1 when there is no current order. The price
								// sent is the exceeded amount plus the driver's start price.
								UpdateDriverLocationResponseMessage responseMessage=(UpdateDriverLocationResponseMessage) WebServiceClient
										.updateDriverLocation(
												CurrentDriverInformation.getInstance()
														.getDriverID(),
												CurrentOrder.getInstance().getCurrentOrderDetailResponseMessage()!=null?CurrentOrder.getInstance().getCurrentOrderDetailResponseMessage().getId():-1,
												CurrentLocation.getInstance()
														.getLatitude(),
												CurrentLocation.getInstance()
														.getLongitude(),
												CurrentOrder
														.getInstance()
														.getRunDistance(),
												CurrentOrder.getInstance()
														.getExceedPayMoney()
														+ CurrentDriverPrices
																.getInstance()
																.getStartPrice(),
												CurrentOrder.getInstance()
														.getWaitTime(),
												CurrentOrder.getInstance()
														.getWaitPayMoney());
								if (responseMessage.getSuccess()) {
									Log.d(TAG, "更新时间：" + new Date().toLocaleString());
									// 更新位置成功
									isUpdateLocationSuccess = true;
									lastUpdateSeconds = 0;
								} else {
									Log.e(TAG, String.valueOf(responseMessage.getMessage()));
									isUpdateLocationSuccess = false;
									lastUpdateSeconds = lastUpdateSeconds + TIMING
											* 15;
								}
								//定位一次
								locationClient.stop();
								// Restarting the client after each upload triggers a fresh fix
								// before the next cycle.
								locationClient.start();
							} else {
								// 司机未登录或尚无位置时结束线程
								return;
							}
						} catch (Exception ex) {
							// Any failure during the upload counts as a failed cycle, and the loop
							// goes on to broadcast it.
							Log.e(TAG, String.valueOf(ex.getMessage()));
							isUpdateLocationSuccess = false;
							lastUpdateSeconds = lastUpdateSeconds + TIMING * 15;
						}
						// 发送消息，更新界面
						Intent intent = new Intent();
						// The broadcast is sent every cycle that reaches this point, whether the
						// upload succeeded or failed.
						intent.setAction(APPSettingConfig.LOCATIONCHANGED);
						intent.putExtra("IsUpdateSuccess",
								isUpdateLocationSuccess);
						intent.putExtra("LastUpdateSeconds", lastUpdateSeconds);
						sendBroadcast(intent);
						
						// If the position has not moved since the last recorded point, `continue`
						// skips `recordPaths` and starts the next wait.
						if (lastLocation == null
								|| lastLocation.getLatitude() != CurrentLocation
										.getInstance().getLatitude()
								|| lastLocation.getLongitude() != CurrentLocation
										.getInstance().getLongitude()) {
							lastLocation.setLongitude(CurrentLocation
									.getInstance().getLongitude());
							lastLocation.setLatitude(CurrentLocation
									.getInstance().getLatitude());
						} else {
							continue;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.e(TAG, "定位服务出现错误" + e.getMessage());
						// Returning here ends the worker thread; this is the path `onDestroy`
						// relies on.
						return;
					}
					// 记录订单路径
					recordPaths(CurrentLocation.getInstance().getLatitude(),
							lastLocation.getLongitude());
				}
			}
		};
		thread.start();
		// The system may recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the loop, wakes the thread from its sleep and waits for it before stopping the
		// location client.
		isNeedStopThread = true;
		// The interrupt wakes the thread out of `Thread.sleep`; the flag alone would only be
		// checked after the sleep ends.
		thread.interrupt();
		try {
			// `join` blocks the main thread until the worker returns, so the worker's stop/start
			// calls cannot overlap the final `stop` below.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		locationClient.stop();
		super.onDestroy();
	}

	// 记录订单路径
	private void recordPaths(double latitude, double longitude) {
		// The point is passed on to the current order, which keeps the path.
		CurrentOrder.getInstance().recordOrderPath(latitude, longitude);
	}
}
