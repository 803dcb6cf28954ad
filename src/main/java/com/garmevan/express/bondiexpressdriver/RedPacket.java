/*
 * Lists the current driver's red packets. onCreate wires the back button and a main-looper
 * handler, then getRedPackets shows a progress dialog and fetches the list for the driver ID on a
 * worker thread. The thread posts the response tagged FINISHED_GETREDPACKETS. The handler
 * dismisses the dialog, then binds a RedPacketAdapter on success or shows the server message as a
 * toast on failure.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.garmevan.express.bean.GetRedPacketListResponseMessage;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;

public class RedPacket extends Activity {

	private ListView lvRPRedPackets;
	private ImageButton ibtnRPBack;
	private RedPacketAdapter adapter = null;

	private static final int FINISHED_GETREDPACKETS = 0;

	private Handler handler = null;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.redpacket);

		lvRPRedPackets = (ListView) findViewById(R.id.lvRPRedPackets);
		ibtnRPBack = (ImageButton) findViewById(R.id.ibtnRPBack);
		ibtnRPBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Runs on the main looper, so only this code touches views. The dialog is dismissed for
		// every message before the code is checked, and unknown codes go to the default handler.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (msg.what == FINISHED_GETREDPACKETS) {
					GetRedPacketListResponseMessage getRedPacketListResponseMessage = (GetRedPacketListResponseMessage) msg.obj;
					if (getRedPacketListResponseMessage.getSuccess()) {
						adapter = new RedPacketAdapter(RedPacket.this,
								getRedPacketListResponseMessage.getRedPackets());
						lvRPRedPackets.setAdapter(adapter);
					} else {
						Toast.makeText(RedPacket.this,
								getRedPacketListResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					super.handleMessage(msg);
				}
			}
		};

		getRedPackets();
	}

	/**
	 * The list is fetched by driver ID read from the shared CurrentDriverInformation; the network
	 * call runs on a new thread, never on the main thread.
	 */
	private void getRedPackets() {
		progressDialog = ProgressDialog.show(this, "",
				getText(R.string.processdata));
		Thread thread = new Thread() {
			@Override
			public void run() {
				GetRedPacketListResponseMessage responseMessage = (GetRedPacketListResponseMessage) WebServiceClient
						.getRedPacketList(CurrentDriverInformation
								.getInstance().getDriverID());
				Message message = new Message();
				message.what = FINISHED_GETREDPACKETS;
				message.obj = responseMessage;
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
}
