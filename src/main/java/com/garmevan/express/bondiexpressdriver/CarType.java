/*
 * A background thread runs the blocking WebServiceClient.getCarType call and posts its result as a
 * Message to a Handler on the main looper. The Handler either shows the failure and closes, or
 * builds the rows and sets the adapter. The item click listener depends on that Handler having
 * filled arrayList. The flow is one-shot: one fetch per onCreate, and one tap ends the screen.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.garmevan.express.bean.CustomListViewItem;
import com.garmevan.express.bean.GetCarTypeResponseMessage;
import com.garmevan.express.client.WebServiceClient;

import java.util.ArrayList;

/**
 * Lists the car types of the city given as "CityID" (and "CityName"), fetched from the web
 * service, and returns the chosen one's name and id as strings "CarTypeName" and "CarTypeID".
 */
public class CarType extends Activity {
	/**
	 * The message code shared by the worker thread and the handler; a message with any other code
	 * is ignored.
	 */
	private static final int FINISHED_GETCARTYPE = 1;

	private ListView lvCTCarType;
	/**
	 * Null until the handler builds it; the click listener indexes into it by row position.
	 */
	private ArrayList<CustomListViewItem> arrayList = null;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartype);
		setTitle(getIntent().getStringExtra("CityName"));

		((ImageButton) findViewById(R.id.ibtnCTBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Bound to the main looper, so the toasts, finish and the adapter run on the UI thread
		// even though the worker thread sends the message.
		handler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FINISHED_GETCARTYPE) {
					GetCarTypeResponseMessage getCarTypeResponseMessage = (GetCarTypeResponseMessage) msg.obj;
					// A failed call and a null list both end the screen after a toast, with no
					// setResult, so the caller gets RESULT_CANCELED.
					if (!getCarTypeResponseMessage.getSuccess()
							|| getCarTypeResponseMessage.getCarTypes() == null) {
						Toast.makeText(CarType.this, getCarTypeResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					arrayList = new ArrayList<CustomListViewItem>();
					for (com.garmevan.express.bean.CarType carType : getCarTypeResponseMessage.getCarTypes()) {
						CustomListViewItem customListViewItem = new CustomListViewItem();
						customListViewItem.setId(carType.getId());
						customListViewItem.setName(carType.getName());
						arrayList.add(customListViewItem);
					}
					// Rows appear only once this adapter is set, so a tap always finds arrayList
					// filled.
					lvCTCarType.setAdapter(new CustomListViewItemAdapter(CarType.this, arrayList));
				}
			}
		};

		lvCTCarType = (ListView) findViewById(R.id.lvCTCarType);
		lvCTCarType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("CarTypeName", arrayList.get(position).getName());
				// The id goes back as a String, because CarType beans keep their id as a string.
				intent.putExtra("CarTypeID", arrayList.get(position).getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Defaults to 0 when the caller sends no CityID.
		final int cityID = getIntent().getIntExtra("CityID", 0);
		// The network call runs off the UI thread; the only way back is the message sent to the
		// handler.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = FINISHED_GETCARTYPE;
				message.obj = WebServiceClient.getCarType(cityID);
				handler.sendMessage(message);
			}
		}.start();
	}
}
