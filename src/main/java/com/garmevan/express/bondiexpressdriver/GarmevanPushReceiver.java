/*
 * Receives JPush broadcasts; most actions are only logged, but custom messages carry JSON with a
 * numeric MessageType and a Message payload. For order types the payload becomes a
 * PushOrderDetail, the shared unhandled-order list is updated, and an app-scoped broadcast is sent
 * with an action chosen by type. Notices skip order parsing and forward the Message text as a
 * Content extra. Parse failures are printed and the message is dropped.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.client.CurrentUnHandleOrders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class GarmevanPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// The registration ID is only logged here; nothing stores it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Only custom messages reach analyseMessage; notification and rich-push actions below
			// are logged and otherwise ignored.
			analyseMessage(context,bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// If the extra is missing the state is logged as disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra for the log in onReceive.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID and connection flag are not strings, so they are read with their
			// own getters; for every other key Bundle.getString returns null when the value is not
			// a String.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
//MessageType： 描述推送消息的种类 1：实时叫车订单推送 2：预约叫车订单推送 3：指派订单提醒//该单不再通知 4：预约订单提醒 5: 取消订单提醒//用户取消该单 6:通知
//Message: 加载后的消息具体内容
	private static final int PUSH_REALTIMEORDER = 1; //实时叫车订单推送
	private static final int PUSH_YUYUEORDER = 2; //预约叫车订单推送
	private static final int PUSH_ASSIGNORDER= 3;//指派订单提醒//该单不再通知
	private static final int PUSH_YUYUEREMIND = 4;//预约订单提醒
	private static final int PUSH_CANCELORDER = 5;//取消订单提醒//用户取消该单
	/**
	 * Notices carry a plain string in Message rather than an order object, so analyseMessage
	 * treats this type apart.
	 */
	private static final int PUSH_NOTICE = 6;
	/**
	 * Example: a payload with MessageType 5 and a full order under Message is parsed, removed from
	 * the unhandled list, and rebroadcast with the cancelorder action.
	 */
	private void analyseMessage(Context context,String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			int pushMsgType = jsonObject.getInt("MessageType");
			PushOrderDetail pushOrderDetail = new PushOrderDetail();
			// For notices the empty PushOrderDetail created above stays in place and is never
			// read.
			if(pushMsgType != PUSH_NOTICE){
				pushOrderDetail = getOrderDetailFromPushMessage(pushMsgType,jsonObject);
				// A null result means a field was missing or had the wrong type, and the whole
				// message is silently dropped.
				if(pushOrderDetail == null)
					return;
			}
			Intent intent;
			
			// New real-time and scheduled orders are added to the shared list, assigned and
			// cancelled orders are removed, and reminders leave the list unchanged.
			switch(pushMsgType){
			case PUSH_REALTIMEORDER:
				intent = initBroadcastIntent(pushOrderDetail);
				intent.setAction("com.garmevan.express.bondiexpressdriver.getrealtimeorder");
				// The order is added to the list before the broadcast goes out, so receivers of
				// that broadcast already find it there.
				CurrentUnHandleOrders.getInstance().getUnHandleOrders().add(pushOrderDetail);
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
				break;
			case PUSH_YUYUEORDER:
				intent = initBroadcastIntent(pushOrderDetail);
				intent.setAction("com.garmevan.express.bondiexpressdriver.getyuyueorder");
				CurrentUnHandleOrders.getInstance().getUnHandleOrders().add(pushOrderDetail);
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
				break;
			case PUSH_ASSIGNORDER:
				intent = initBroadcastIntent(pushOrderDetail);
				intent.setAction("com.garmevan.express.bondiexpressdriver.assignedoder");
				// Removal goes through CurrentUnHandleOrders.removeOrder rather than the raw list.
				CurrentUnHandleOrders.getInstance().removeOrder(pushOrderDetail);
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
				break;
			case PUSH_YUYUEREMIND:
				intent = initBroadcastIntent(pushOrderDetail);
				intent.setAction("com.garmevan.express.bondiexpressdriver.yuyueorderremind");
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
				break;
			case PUSH_CANCELORDER:
				intent = initBroadcastIntent(pushOrderDetail);
				intent.setAction("com.garmevan.express.bondiexpressdriver.cancelorder");
				CurrentUnHandleOrders.getInstance().removeOrder(pushOrderDetail);
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
				break;
			case PUSH_NOTICE:
				// Notices carry only the Content string, with no order extras and no MessageType.
				Intent noticeIntent = new Intent();
				noticeIntent.putExtra("Content", jsonObject.getString("Message"));
				noticeIntent.setAction("com.garmevan.express.bondiexpressdriver.notice");
				context.sendBroadcast(noticeIntent.setPackage(context.getPackageName()));
				break;
			// An unknown type still passes through order parsing above, but nothing is stored or
			// broadcast.
			default:
				break;
			}
		} catch (JSONException e) {
			// Thrown when the outer JSON lacks MessageType or, for notices, a string Message; the
			// message is then ignored.
			e.printStackTrace();
		}
	}


	/**
	 * Distance is parsed into the order but is not copied into the broadcast extras. The callers
	 * scope the intent to this app's package, so only the app's own screens receive the order.
	 */
	private Intent initBroadcastIntent(PushOrderDetail pushOrderDetail) {
		Intent intent = new Intent();
		intent.putExtra("MessageType", pushOrderDetail.getMessageType());
		intent.putExtra("ID", pushOrderDetail.getId());
		intent.putExtra("StartAddress", pushOrderDetail.getStartAddress());
		intent.putExtra("EndAddress", pushOrderDetail.getEndAddress());
		intent.putExtra("Latitude", pushOrderDetail.getLatitude());
		intent.putExtra("Longitude", pushOrderDetail.getLongitude());
		intent.putExtra("RegTime", pushOrderDetail.getRegTime());
		intent.putExtra("ExecuteTime", pushOrderDetail.getExecuteTime());
		intent.putExtra("DriverID", pushOrderDetail.getDriverID());
		intent.putExtra("CarType", pushOrderDetail.getCarType());
		intent.putExtra("ExpectPrice", pushOrderDetail.getExpectPrice());
		return intent;
	}

	/**
	 * Returns null for notices or when any order field cannot be read, so callers treat null as
	 * "drop this message".
	 */
	private PushOrderDetail getOrderDetailFromPushMessage(int pushMsgType,JSONObject jsonObject) {
		PushOrderDetail pushOrderDetail = null;
		if(pushMsgType == PUSH_NOTICE){
			pushOrderDetail = null;
		}else{
			pushOrderDetail = new PushOrderDetail();
			JSONObject message = null;
			try {
				// getJSONObject requires Message to be a nested object, so a string payload for an
				// order type fails here.
				message = jsonObject.getJSONObject("Message");
				pushOrderDetail.setMessageType(pushMsgType);
				pushOrderDetail.setId(message.getInt("ID"));
				pushOrderDetail.setStartAddress(message.getString("StartAddress"));
				pushOrderDetail.setEndAddress(message.getString("EndAddress"));
				pushOrderDetail.setLatitude(message.getDouble("Latitude"));
				pushOrderDetail.setLongitude(message.getDouble("Longitude"));
				pushOrderDetail.setRegTime(message.getString("RegTime"));
				pushOrderDetail.setExecuteTime(message.getString("ExecuteTime"));
				pushOrderDetail.setDriverID(message.getInt("DriverID"));
				pushOrderDetail.setCarType(message.getInt("CarType"));
				pushOrderDetail.setDistance(message.getDouble("Distance"));
				// Every field is required; the first missing or mistyped key throws, and the
				// partly filled object is discarded in the catch.
				pushOrderDetail.setExpectPrice(message.getDouble("Expectprice"));
			} catch (JSONException e) {
				// Setting null here is what lets analyseMessage tell a failed parse from a good
				// one.
				pushOrderDetail = null;
				e.printStackTrace();
			}
			
		}
		return pushOrderDetail;
	}
}
