/*
 * Lists saved positions, each row showing its end date and title with a delete button. Delete asks
 * for confirmation, shows a progress dialog and calls the web service on a worker thread with the
 * driver ID and position ID. The response goes to a main-looper handler, which dismisses the
 * progress dialog and then either removes the matching entry from the list or shows the server's
 * message. The list is the caller's own object, so removals show up there too. The adapter never
 * calls notifyDataSetChanged itself; refreshing is left to the listener's doChanged.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.DeletePositionResponseMessage;
import com.garmevan.express.bean.POIPosition;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.NotifyDialog;

import java.util.ArrayList;

public class TravelLocationItemAdapter extends BaseAdapter {
	/**
	 * Message code for a finished delete request.
	 */
	private final static int FINISHED_DELETE = 1;
	private ArrayList<POIPosition> arrayList = new ArrayList<POIPosition>();
	private Context context;
	private Handler handler = null;
	/**
	 * Created by the confirm button and dismissed and cleared by the handler; only one is held at
	 * a time.
	 */
	private ProgressDialog progressDialog = null;
	private AdapterDataChangeListener listener = null;

	public TravelLocationItemAdapter(Context context, ArrayList<POIPosition> arrayList,
			AdapterDataChangeListener listener) {
		this.context = context;
		this.arrayList = arrayList;
		this.listener = listener;
		
		handler = new Handler(context.getMainLooper()) {

			public void handleMessage(Message msg) {
				// Dismissed before the message code is checked, so any message ends the progress
				// display.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (msg.what == FINISHED_DELETE) {
					DeletePositionResponseMessage deletePositionResponseMessage = (DeletePositionResponseMessage) msg.obj;
					if (deletePositionResponseMessage.getSuccess()){
						// Removes only the first entry whose ID matches: for IDs [5, 7, 7] and a
						// deleted 7, only index 1 goes.
						for(int i=0;i<arrayList.size();i++)
						{
							if (arrayList.get(i).getPositionID() == deletePositionResponseMessage.getPositionID())
							{
								arrayList.remove(i);
								break;
							}
						}
						if (listener != null)
						{
							listener.doChanged();
						}
					}
					else{
						Toast.makeText(context, deletePositionResponseMessage.getMessage(), 
								   Toast.LENGTH_SHORT).show();
					}
				} else {
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	public int getCount() {
		 // A null list counts as empty.
		 return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is the saved position's ID.
		return arrayList.get(position).getPositionID();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a new row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.travellocationitem, parent, false);
		}
		final POIPosition poiPosition = arrayList.get(position);
		
		if (poiPosition == null) {
			convertView = null;
		} else {
			TextView tvTLITime = (TextView) convertView.findViewById(R.id.tvTLITime);
			tvTLITime.setText(poiPosition.getDateEnd());
			TextView tvTLIAddress = (TextView) convertView.findViewById(R.id.tvTLIAddress);
			tvTLIAddress.setText(poiPosition.getTitle());
			Button btnTLIDelete = (Button) convertView.findViewById(R.id.btnTLIDelete);
			// The listener is set again on every bind, so a recycled row deletes the position it
			// now shows, captured in the final local.
			btnTLIDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NotifyDialog.Builder builder = new NotifyDialog.Builder(context);
					builder.setMessage("确定要删除本记录？").setTitle("提示");
					builder.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
							// Shown before the thread starts; the handler dismisses it when the
							// response arrives.
							progressDialog = ProgressDialog.show(context, "",
									context.getText(R.string.processdata));
							deletePosition(poiPosition.getPositionID());
						}
					});
					builder.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});
					Dialog dlg = builder.create();
					// The confirmation can only be closed with its buttons, not by tapping
					// outside.
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
				}
			});
		}
		
		return convertView;
	}

	private void deletePosition(final int positionID) {
		new Thread() {
			public void run() 
			{
				DeletePositionResponseMessage deletePositionResponseMessage = 
					(DeletePositionResponseMessage) WebServiceClient.deletePosition(CurrentDriverInformation.getInstance().getDriverID(), 
							positionID);	
				// The requested ID is stored on the response so the handler knows which entry to
				// remove.
				deletePositionResponseMessage.setPositionID(positionID);
				Message message = new Message();
				message.what = FINISHED_DELETE;
				message.obj = deletePositionResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}	
}
