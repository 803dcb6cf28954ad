/*
 * Shows a list of cities fetched from the web service and hands the picked city's name and id back
 * to the activity that started this screen. onCreate builds the views and a main-thread Handler,
 * then getCityList runs the web call on a worker thread and posts the response as a
 * FINISHED_GETCITY message. The handler turns each City into a CustomListViewItem, fills the list
 * through CustomListViewItemAdapter and keeps the items in arrayList so the click listener can
 * look them up by position. A failed response or a null city list shows a toast and closes the
 * screen.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.garmevan.express.bean.City;
import com.garmevan.express.bean.CustomListViewItem;
import com.garmevan.express.bean.GetCityListResponseMessage;
import com.garmevan.express.client.WebServiceClient;

import java.util.ArrayList;

public class RegisteCity extends Activity {
	private static final String TAG = "NavigationTask";
	/**
	 * Message code that carries the web service response from the worker thread to the handler.
	 */
	private static final int FINISHED_GETCITY = 1;
	private static final int RESULT_CITY = -1;

	private ImageButton ibtnRCBack;
	private ListView lvRCCity;
	private ArrayList<CustomListViewItem> arrayList = null;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registecity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "RegisterCityWakeLock");
		wakeLock.setReferenceCounted(false);

		ibtnRCBack = (ImageButton) findViewById(R.id.ibtnRCBack);
		ibtnRCBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Bound to the main looper so the toast, finish and adapter updates run on the UI thread
		// even though the message is sent from the worker thread.
		handler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FINISHED_GETCITY:
					GetCityListResponseMessage getCityListResponseMessage = (GetCityListResponseMessage) msg.obj;
					if (getCityListResponseMessage.getSuccess()) {
						// Only a null list closes the screen; an empty list produces an adapter
						// with no rows.
						if (getCityListResponseMessage.getCities() == null) {
							Toast.makeText(RegisteCity.this, "城市列表未空", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}

						// init list view items
						arrayList = new ArrayList<CustomListViewItem>();

						for (int i = 0; i < getCityListResponseMessage
								.getCities().size(); i++) {
							CustomListViewItem customListViewItem = new CustomListViewItem();
							// Concatenating with "" stores the numeric id as text, e.g. id 12
							// becomes "12", which is what the CityID extra returns.
							customListViewItem.setId(""
									+ getCityListResponseMessage.getCities()
											.get(i).getId());
							customListViewItem.setName(getCityListResponseMessage
									.getCities().get(i).getName());
							arrayList.add(customListViewItem);
						}
						CustomListViewItemAdapter adapter = new CustomListViewItemAdapter(
								RegisteCity.this, arrayList);
						lvRCCity.setAdapter(adapter);
					} else
					{
						Toast.makeText(RegisteCity.this, getCityListResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
					}
				default:
					break;
				}
			}
		};

		lvRCCity = (ListView) findViewById(R.id.lvRCCity);
		lvRCCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// return the selected city name and city id to the caller
				Intent intent = new Intent();
				intent.putExtra("CityName", arrayList.get(position).getName());
				intent.putExtra("CityID", arrayList.get(position).getId());
				// The caller receives this intent with RESULT_OK; leaving through the back button
				// finishes without a result, so the caller sees RESULT_CANCELED.
				RegisteCity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		// send message to get city list from cloud.
		getCityList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Released in onStop but acquired in onResume; the lock is not counted, so one release
		// lets it go even after a pause and resume without a stop.
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onStop, so the full wake lock is held only while the screen
		// is in the foreground.
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The network call runs off the main thread; it relies on handler having been assigned earlier
	 * in onCreate, before this is called.
	 */
	private void getCityList() {
		new Thread() {
			@Override
			public void run() {
				GetCityListResponseMessage getCityListResponseMessage = (GetCityListResponseMessage) WebServiceClient
						.getCityList();
				Message message = new Message();
				message.what = FINISHED_GETCITY;
				message.obj = getCityListResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}
}
