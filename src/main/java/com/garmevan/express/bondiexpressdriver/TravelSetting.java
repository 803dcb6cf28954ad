/*
 * Lets the driver pick a date, a start time, an end time and a position for going out, shows that
 * position on a Baidu map, and saves it through WebServiceClient. The location client reports a
 * fix every 2000 ms to bdLocationListener, which recenters the map only while isNeedRender is
 * true; markDriverOnMap clears that flag, so later fixes leave the map where it is. The position
 * comes back from TravelLocation in onActivityResult, which stores either a common-use POIPosition
 * or a typed-in POIResult and sets isInputPosition so savePosition knows which one to send. Saving
 * and listing positions each run on a new Thread and post a Message to handler, which runs on the
 * main looper, dismisses the progress dialog and updates the views according to msg.what.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.garmevan.express.bean.GetCommonUsePositionResponseMessage;
import com.garmevan.express.bean.POIPosition;
import com.garmevan.express.bean.POIResult;
import com.garmevan.express.bean.SavePositionResponseMessage;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.SelectDateDialog;
import com.garmevan.express.controls.SelectTimeDialog;

/**
 * 出车设置Activity
 */
public class TravelSetting extends Activity {

	private static final String TAG = "TravelSetting";

	/**
	 * Request code used to start TravelLocation; onActivityResult only looks at result codes when
	 * this code comes back.
	 */
	private static final int REQUEST_LOCATION = 0;

	/**
	 * Result codes that TravelLocation sends back; onActivityResult matches on them.
	 * RESULT_COMMONUSELOCATION takes the same value as RESULT_OK (-1), so a plain OK result is
	 * handled as a common-use position.
	 */
	private static final int RESULT_COMMONUSELOCATION = -1;
	/**
	 * Any other result code for REQUEST_LOCATION, such as RESULT_CANCELED (0), matches none of the
	 * three and is passed on to super.onActivityResult.
	 */
	private static final int RESULT_INPUTLOCATION = -2;
	private static final int RESULT_CANCEL = -3;

	/**
	 * Values of Message.what that tell handler which background call finished and what type
	 * msg.obj holds.
	 */
	private static final int FINISHED_GETPOSITIONS = 1;
	private static final int FINISHED_SAVEPOSITION = 2;

	private ImageButton ibtnTSBack;

	private EditText etTSDate;
	private EditText etTSStartTime;
	private EditText etTSEndTime;
	private EditText etTSLocation;
	private Button btnTSSubmit;

	private MapView mvTSMap;
	private BaiduMap baiduMap;
	private ImageView ivTSLocation;
	private BitmapDescriptor bitmapDescriptor;
	private LinearLayout llTSSetting;
	private LinearLayout llTSList;
	private ListView lvTSLocations;
	private Button btnTSSetLocation;
	private Button btnTSSetLocationList;

	// 判断百度地图是否需要重新绘制的标志变量
	private boolean isNeedRender = true;

	// 定位器
	private LocationClient locationClient;
	// 当前精度
	private float currentRadius = 0;
	// 当前经纬度
	private LatLng currentLatLng;

	// 电源管理
	private PowerManager powerManager = null;
	// WakeLock
	private PowerManager.WakeLock wakeLock = null;

	// Parameters for position
	private POIPosition commonUsePosition = null;
	/**
	 * Set only from onActivityResult when the returned extra is non-null; the earlier value is
	 * kept otherwise.
	 */
	private POIResult inputPosition = null;
	/**
	 * savePosition reads inputPosition when this is true and commonUsePosition when it is false;
	 * it starts as true.
	 */
	private boolean isInputPosition = true;

	/**
	 * Shared by savePosition, getLocationList and handler; handler dismisses it and sets it back
	 * to null once a result arrives.
	 */
	private ProgressDialog progressDialog = null;
	private Handler handler = null;

	/**
	 * Rebuilt by handler on every successful list fetch; adapterDataChangeListener refreshes
	 * whichever instance is current.
	 */
	TravelLocationItemAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travelsetting);

		// Keeps the screen on while this window is visible, in addition to the wake lock.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 初始化电源管理并获取同步锁
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; it is held from onResume to onPause, so every release follows a
		// matching acquire.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "TravelSettingWakeLock");

		// 初始化组件
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取电源同步锁，使得手机处于正常不锁定状态
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 释放电源同步锁
		wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		// Stops the location client, which otherwise goes on asking for a fix every 2000 ms.
		locationClient.stop();
		super.onDestroy();
	}

	/**
	 * 在百度地图中标注点
	 */
	private void markDriverOnMap() {
		// Needs currentLatLng to be non-null; bdLocationListener or markFlagOnMap sets it before
		// each call. The accuracy circle uses the latest radius from the listener.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(currentRadius)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(currentLatLng.latitude)
				.longitude(currentLatLng.longitude).build();
		baiduMap.setMyLocationData(locData);
		// Zoom 18 replaces the zoom of 15 set in initControl, so the first fix moves the view in
		// closer.
		MapStatus mMapStatus = new MapStatus.Builder().target(currentLatLng)
				.zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(mMapStatusUpdate);

		OverlayOptions option = new MarkerOptions().position(currentLatLng)
				.icon(bitmapDescriptor);
		// Removing the old overlays first leaves exactly one marker, at the newest position.
		baiduMap.clear();
		baiduMap.addOverlay(option);

		// Later fixes still update currentRadius but no longer move the map or the marker until
		// something sets the flag to true again.
		isNeedRender = false;
	}

	/**
	 * 初始化组件
	 */
	private void initControl() {
		// 地图初始化
		mvTSMap = (MapView) findViewById(R.id.mvTSMap);
		mvTSMap.showZoomControls(false);
		mvTSMap.showScaleControl(false);

		baiduMap = mvTSMap.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		// Starting zoom, used until the first call to markDriverOnMap.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		baiduMap.setMapStatus(msu);

		bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.mipmap.weizhi);

		// 启动定位
		locationClient = new LocationClient(this);
		// The listener is registered before start(), so the first fix already reaches
		// bdLocationListener.
		locationClient.registerLocationListener(bdLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives coordinates in Baidu's own system, so they can go straight onto the map
		// without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a scan span of 2000 ms the client keeps reporting fixes until it is stopped in
		// onDestroy.
		option.setScanSpan(2000);
		locationClient.setLocOption(option);
		locationClient.start();

		ibtnTSBack = (ImageButton) findViewById(R.id.ibtnTSBack);
		ibtnTSBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etTSDate = (EditText) findViewById(R.id.etTSDate);
		etTSDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDateDialog.Builder builder = new SelectDateDialog.Builder(
						TravelSetting.this, dateListener, 3);
				builder.show();
			}
		});

		etTSStartTime = (EditText) findViewById(R.id.etTSStartTime);
		etTSStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimeDialog.Builder builder = new SelectTimeDialog.Builder(
						TravelSetting.this, startDateTimeListener);
				builder.show();
			}
		});

		etTSEndTime = (EditText) findViewById(R.id.etTSEndTime);
		etTSEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimeDialog.Builder builder = new SelectTimeDialog.Builder(
						TravelSetting.this, endDateTimeListener);
				builder.show();
			}
		});

		etTSLocation = (EditText) findViewById(R.id.etTSLocation);
		etTSLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TravelSetting.this,
						TravelLocation.class);
				// The picked position comes back through onActivityResult with REQUEST_LOCATION.
				startActivityForResult(intent, REQUEST_LOCATION);
			}
		});

		btnTSSubmit = (Button) findViewById(R.id.btnTSSubmit);
		btnTSSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePosition();
			}
		});

		ivTSLocation = (ImageView) findViewById(R.id.ivTSLocation);
		ivTSLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raising the flag lets the next fix recenter the map; requestLocation asks for
				// that fix now instead of waiting for the next scan.
				isNeedRender = true;
				locationClient.requestLocation();
			}
		});

		llTSSetting = (LinearLayout) findViewById(R.id.llTSSetting);
		llTSList = (LinearLayout) findViewById(R.id.llTSList);
		lvTSLocations = (ListView) findViewById(R.id.lvTSLocations);
		lvTSLocations
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves the long click unconsumed, so it has no effect
						// here.
						return false;
					}
				});

		// Built on the main looper so that messages from the worker threads are handled on the UI
		// thread, where views and dialogs can be changed.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 若ProgressDialog没有隐藏
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (msg.what == FINISHED_GETPOSITIONS) {
					// 解析得到GetCommonUsePositionResponseMessage对象
					GetCommonUsePositionResponseMessage getCommonUsePositionResponseMessage = (GetCommonUsePositionResponseMessage) msg.obj;

					// 若获取返回消息的状态为失败
					if (!getCommonUsePositionResponseMessage.getSuccess()) {
						Toast.makeText(TravelSetting.this,
								getCommonUsePositionResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// A new adapter is made on each fetch and gets adapterDataChangeListener so it
					// can ask the list to redraw.
					adapter = new TravelLocationItemAdapter(TravelSetting.this,
							getCommonUsePositionResponseMessage
									.getPoiPositions(),
							adapterDataChangeListener);

					lvTSLocations.setAdapter(adapter);
				}

				if (msg.what == FINISHED_SAVEPOSITION) {
					// 解析得到SavePositionResponseMessage对象
					SavePositionResponseMessage savePositionResponseMessage = (SavePositionResponseMessage) msg.obj;

					if (savePositionResponseMessage.getSuccess()) {
						Toast.makeText(TravelSetting.this, "保存成功",
								Toast.LENGTH_SHORT).show();

						// Clears the form after a successful save; the stored commonUsePosition or
						// inputPosition and isInputPosition stay as they were.
						etTSDate.setText("");
						etTSStartTime.setText("");
						etTSEndTime.setText("");
						etTSLocation.setText("");
					} else {
						Toast.makeText(TravelSetting.this,
								savePositionResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		btnTSSetLocation = (Button) findViewById(R.id.btnTSSetLocation);
		btnTSSetLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab switch: the pressed button gets the tabbutton background, the other one
				// becomes transparent, and the matching panel is shown.
				btnTSSetLocationList.setBackgroundResource(android.R.color.transparent);
				btnTSSetLocation.setBackgroundResource(R.drawable.tabbutton);
				llTSList.setVisibility(View.GONE);
				llTSSetting.setVisibility(View.VISIBLE);
			}
		});

		btnTSSetLocationList = (Button) findViewById(R.id.btnTSSetLocationList);
		btnTSSetLocationList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTSSetLocationList.setBackgroundResource(R.drawable.tabbutton);
				btnTSSetLocation.setBackgroundResource(android.R.color.transparent);
				llTSList.setVisibility(View.VISIBLE);
				llTSSetting.setVisibility(View.GONE);
				// The list is fetched again each time its tab is opened, so it reflects positions
				// saved since then.
				getLocationList();
			}
		});
	}

	/**
	 * 保存预设位置
	 */
	private void savePosition() {
		// Fields are checked in order and the first empty one stops the save with a toast; only
		// when all four hold text does the network call start.
		if (etTSDate.getText().length() <= 0) {
			Toast.makeText(this, "请输入日期", Toast.LENGTH_SHORT).show();
		} else if (etTSStartTime.getText().length() <= 0) {
			Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT).show();
		} else if (etTSEndTime.getText().length() <= 0) {
			Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT).show();
		} else if (etTSLocation.getText().length() <= 0) {
			Toast.makeText(this, "请输入预设位置", Toast.LENGTH_SHORT).show();
		} else {
			// The text is read here on the UI thread and kept in final locals, which the worker
			// thread then uses.
			final String date = etTSDate.getText().toString();
			final String startTime = etTSStartTime.getText().toString();
			final String endTime = etTSEndTime.getText().toString();

			// 显示进度对话框
			progressDialog = ProgressDialog.show(TravelSetting.this, "",
					getText(R.string.processdata));

			new Thread() {
				@Override
				public void run() {
					// A typed-in position is sent with ID 0, its key as the title and an empty
					// description; a common-use position sends its own ID, title and description.
					int positionID = 0;
					double latitude;
					double longitude;
					String title;
					String description;

					if (!isInputPosition) {
						positionID = commonUsePosition.getPositionID();
						latitude = commonUsePosition.getLatitude();
						longitude = commonUsePosition.getLongitude();
						title = commonUsePosition.getTitle();
						description = commonUsePosition.getDescription();
					} else {
						latitude = inputPosition.getLatitude();
						longitude = inputPosition.getLongitude();
						title = inputPosition.getKey();
						description = "";
					}

					// 调用WebService客户端方法
					SavePositionResponseMessage savePositionResponseMessage = (SavePositionResponseMessage) WebServiceClient.savePosition(
							CurrentDriverInformation.getInstance()
									.getDriverID(), positionID, longitude,
							latitude, title, description, date, startTime,
							endTime);

					// The response goes back to handler under FINISHED_SAVEPOSITION, and handler
					// shows the toast and clears the form.
					Message message = new Message();
					message.what = FINISHED_SAVEPOSITION;
					message.obj = savePositionResponseMessage;
					handler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * 在地图中标注停靠位置
	 *
	 * @param latitude
	 *            地点的纬度
	 * @param longitude
	 *            地点经度
	 */
	private void markFlagOnMap(double latitude, double longitude) {
		// markDriverOnMap turns isNeedRender off again, so GPS fixes do not pull the map away from
		// the chosen position until the locate icon is tapped.
		currentLatLng = new LatLng(latitude, longitude);
		isNeedRender = true;
		markDriverOnMap();
	}

	/**
	 * 获取预设位置列表
	 */
	private void getLocationList() {
		// 显示进度对话框
		progressDialog = ProgressDialog.show(TravelSetting.this, "",
				getText(R.string.processdata));

		// Runs off the UI thread; handler receives the response under FINISHED_GETPOSITIONS and
		// fills lvTSLocations.
		new Thread() {
			@Override
			public void run() {
				// 调用WebService客户端方法
				GetCommonUsePositionResponseMessage getCommonUsePositionResponseMessage = (GetCommonUsePositionResponseMessage) WebServiceClient
						.getAvailablePosition(CurrentDriverInformation
								.getInstance().getDriverID());

				Message message = new Message();
				message.what = FINISHED_GETPOSITIONS;
				message.obj = getCommonUsePositionResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION) {
			if (resultCode == RESULT_CANCEL) {
				return;
			}

			// For a common-use position the extra key is "CommonPosition"; if it is missing,
			// nothing changes, but the method still returns here.
			if (resultCode == RESULT_COMMONUSELOCATION) {
				commonUsePosition = (POIPosition) data
						.getSerializableExtra("CommonPosition");

				if (commonUsePosition != null) {
					etTSLocation.setText(commonUsePosition.getTitle());
					markFlagOnMap(commonUsePosition.getLatitude(),
							commonUsePosition.getLongitude());

					// Set only after a position was read, so a result with no position does not
					// change which source savePosition uses.
					isInputPosition = false;
				}

				return;
			}

			// For a typed-in position the extra key is "InputPosition"; the POIResult key is shown
			// in etTSLocation and later sent as the title.
			if (resultCode == RESULT_INPUTLOCATION) {
				inputPosition = (POIResult) data
						.getSerializableExtra("InputPosition");

				if (inputPosition != null) {
					etTSLocation.setText(inputPosition.getKey());
					markFlagOnMap(inputPosition.getLatitude(),
							inputPosition.getLongitude());

					isInputPosition = true;
				}

				return;
			}
		}

		// Reached for other request codes and for result codes that match none of the three above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 监听出发时间设置
	private DialogListener startDateTimeListener = new DialogListener() {
		@Override
		public void refreshActivity(String object) {
			etTSStartTime.setText(object);
		}
	};

	// 监听目的时间设置
	private DialogListener endDateTimeListener = new DialogListener() {
		@Override
		public void refreshActivity(String object) {
			etTSEndTime.setText(object);
		}
	};

	// 监听出发日期设置
	private DialogListener dateListener = new DialogListener() {
		@Override
		public void refreshActivity(String object) {
			etTSDate.setText(object);
		}
	};

	// 监听位置列表数据变化
	private AdapterDataChangeListener adapterDataChangeListener = new AdapterDataChangeListener() {
		@Override
		public void doChanged() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	// 监听当前定位变化
	private BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if ((baiduMap != null) && (bdLocation != null)) {
				// The radius is updated on every fix, even while rendering is off, so the next
				// markDriverOnMap uses the newest accuracy.
				currentRadius = bdLocation.getRadius();

				if (isNeedRender) {
					currentLatLng = new LatLng(bdLocation.getLatitude(),
							bdLocation.getLongitude());
					markDriverOnMap();
				}
			}
		}
	};
}
