/*
 * Shows the details of one pushed order so the driver can accept it, and reads the order aloud
 * with the speech synthesizer. onCreate reads the order ID from the launching intent, sets up
 * speech, registers a receiver for cancel broadcasts and calls getOrderDetail, whose worker thread
 * posts the web-service response to a main-looper handler. On success the handler stores the
 * response in orderDetailMessage and calls setOrderInfo, which fills the views and then speaks the
 * bags built by generateTTSBag. generateTTSBag reads orderDetailMessage, so it must run only after
 * that field is set. Accepting sets the driver state to StartOrder and opens ArriveCustomerOrigin;
 * a matching cancel broadcast sets WaitingOrder and closes the screen.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.bean.PushOrderDetail;
import com.garmevan.express.client.APPSettingConfig;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.util.BaiduMapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewOrderDetail extends Activity {

	private static final String TAG = "PreviewOrderDetail";

	/**
	 * Read from the "ID" extra in onCreate and 0 when the extra is absent; cancel broadcasts are
	 * compared with it and it is passed on when the order is started.
	 */
	private int orderID = 0;

	/**
	 * Set only by a successful detail response in the handler; generateTTSBag reads its paths and
	 * flags from here.
	 */
	private OrderDetailResponseMessage orderDetailMessage;

	private ListView lvPODAddresses;
	private TextView tvPODOrderType, tvPODPayType, tvPODBringBackOrder,
			tvPODNeedBackMoney, tvPODIsNeedCarry, tvPODOrderTime, tvPODPrice,
			tvPODRemark;
	private Button btnPODNotStart, btnPODStart;

	/**
	 * The message code the fetch thread posts to handler; the handler ignores any other code.
	 */
	private static final int FINISHED_GETORDERDETAIL = 1;

	private ProgressDialog progressDialog;

	private Handler handler = null;

	private PreviewOrderDetailReceiver receiver;

	private SpeechSynthesizer speechSynthesizer;

	/**
	 * Registered in onCreate and unregistered in onDestroy. It reacts only to the cancel action,
	 * and only when the broadcast's "ID" extra equals orderID, so cancels of other orders are
	 * ignored.
	 */
	private class PreviewOrderDetailReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			PushOrderDetail pushOrderDetail = new PushOrderDetail();
			if (actionName
					.equals("com.garmevan.express.bondiexpressdriver.cancelorder")) {
				pushOrderDetail.setId(intent.getIntExtra("ID", 0));
				if (pushOrderDetail.getId() == orderID) {
					SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag(
							"当前订单被已取消，即将重新进行听单", "20");
					// Utterance ID "20" is what lets onSpeechFinish recognise this notice and
					// close the screen.
					int result = speechSynthesizer.speak(speechSynthesizeBag);
					// When the notice is spoken, onSpeechFinish("20") closes the screen; when
					// speak() returns a negative value, nothing is spoken and it closes at once.
					if (result < 0) {
						Toast.makeText(PreviewOrderDetail.this,
								"当前订单被已取消，即将重新进行听单", Toast.LENGTH_SHORT).show();
						backToWaitingOrder();
					}
				}
			}
		}
	}

	/**
	 * Puts the shared driver state back to WaitingOrder before finishing, so the driver is no
	 * longer marked as handling this order.
	 */
	private void backToWaitingOrder() {
		CurrentDriverInformation.getInstance().setDriverState(
				DriverState.WaitingOrder);
		finish();
	}

	/**
	 * Configures the shared synthesizer singleton in order: listener, offline text and speech
	 * model files under APPSettingConfig.TTSDirPath, credentials, speaker and mix mode, then
	 * authorisation, initTts in MIX mode and the English models. Volume is set last, after
	 * initialisation.
	 */
	private void initTTS() {
		speechSynthesizer = SpeechSynthesizer.getInstance();
		speechSynthesizer.setContext(this);
		speechSynthesizer
				.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {

					@Override
					public void onSynthesizeStart(String utteranceId) {
					}

					@Override
					public void onSynthesizeDataArrived(String utteranceId,
							byte[] bytes, int progress) {
					}

					@Override
					public void onSynthesizeFinish(String utteranceId) {
					}

					@Override
					public void onSpeechStart(String utteranceId) {
					}

					@Override
					public void onSpeechProgressChanged(String utteranceId, int progress) {
					}

					@Override
					public void onSpeechFinish(String utteranceId) {
						// "20" is the cancel notice; once it is spoken the screen closes.
						if (utteranceId.equals("20")) {
							backToWaitingOrder();
						}
					}

					@Override
					public void onError(String utteranceId, SpeechError speechError) {
					}
				});
		speechSynthesizer
				.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
						APPSettingConfig.TTSDirPath + "/bd_etts_text.dat");
		speechSynthesizer
				.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
						APPSettingConfig.TTSDirPath
								+ "/bd_etts_speech_female.dat");

		speechSynthesizer.setAppId("YOUR_APP_ID");
		speechSynthesizer.setApiKey("YOUR_API_KEY",
				"YOUR_SECRET_KEY");
		speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
		speechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
				SpeechSynthesizer.MIX_MODE_DEFAULT);

		// A failed authorisation only shows the error as a toast; initialisation still goes ahead.
		AuthInfo authInfo = speechSynthesizer.auth(TtsMode.MIX);
		if (authInfo.isSuccess()) {
			Log.d(TAG, "auth success");
		} else {
			String errorMsg = authInfo.getTtsError().getDetailMessage();
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}

		speechSynthesizer.initTts(TtsMode.MIX);
		speechSynthesizer.loadEnglishModel(APPSettingConfig.TTSDirPath
				+ "/bd_etts_text_en.dat", APPSettingConfig.TTSDirPath
				+ "/bd_etts_speech_female_en.dat");
		speechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "6");
	}

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previeworderdetail);
		// The screen flag keeps the display on, and a full wake lock is created here but only held
		// between onResume and onPause.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"PreviewOrderDetailWakeLock");

		initTTS();

		orderID = getIntent().getIntExtra("ID", 0);

		// Bound to the main looper so the fetch thread's result is handled on the UI thread, where
		// views may be changed. The progress dialog is dismissed first; a failed response shows
		// the server message and closes the screen.
		handler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FINISHED_GETORDERDETAIL) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					OrderDetailResponseMessage temp = (OrderDetailResponseMessage) msg.obj;
					if (temp.getSuccess()) {
						orderDetailMessage = temp;
						setOrderInfo(temp);
					} else {
						Toast.makeText(PreviewOrderDetail.this,
								"获取订单信息错误：" + temp.getMessage(),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		};

		// Registered before the fetch starts, so a cancel that arrives while details are still
		// loading is still seen.
		receiver = new PreviewOrderDetailReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garmevan.express.bondiexpressdriver.cancelorder");
		registerReceiver(receiver, filter);

		lvPODAddresses = (ListView) findViewById(R.id.lvPODAddresses);
		tvPODBringBackOrder = (TextView) findViewById(R.id.tvPODBringBackOrder);
		tvPODNeedBackMoney = (TextView) findViewById(R.id.tvPODBringBackMoney);
		tvPODIsNeedCarry = (TextView) findViewById(R.id.tvPODIsNeedCarry);
		tvPODOrderType = (TextView) findViewById(R.id.tvPODOrderType);
		tvPODOrderTime = (TextView) findViewById(R.id.tvPODOrderTime);
		tvPODPayType = (TextView) findViewById(R.id.tvPODPayType);
		tvPODRemark = (TextView) findViewById(R.id.tvPODRemark);
		tvPODPrice = (TextView) findViewById(R.id.tvPODPrice);
		btnPODNotStart = (Button) findViewById(R.id.btnPODNotStart);
		btnPODStart = (Button) findViewById(R.id.btnPODStart);
		btnPODNotStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The driver state becomes StartOrder before the next screen opens.
		// FLAG_ACTIVITY_CLEAR_TOP reuses an ArriveCustomerOrigin already in the task and clears
		// activities above it. This screen does not call finish here.
		btnPODStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PreviewOrderDetail.this,
						ArriveCustomerOrigin.class);
				CurrentDriverInformation.getInstance().setDriverState(
						DriverState.StartOrder);
				i.putExtra("ID", orderID);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		getOrderDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	/**
	 * super is not called, so Back does nothing but show a hint. The screen closes only through
	 * the two buttons, a cancel broadcast or a failed load.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(this,
				"如果不接单，请点击“" + getText(R.string.previeworderdetail_cancel)
						+ "”按钮！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a progress dialog, then runs the web-service call on a new thread because network
	 * calls may not run on the main thread. The result reaches handler tagged
	 * FINISHED_GETORDERDETAIL, and the handler dismisses the dialog.
	 */
	private void getOrderDetail() {
		progressDialog = ProgressDialog.show(this, "",
				getText(R.string.loadingdata));
		Thread thread = new Thread() {
			@Override
			public void run() {
				OrderDetailResponseMessage orderDetailResponseMessage = (OrderDetailResponseMessage) WebServiceClient
						.getOrderDetail(orderID);
				Message message = new Message();
				message.what = FINISHED_GETORDERDETAIL;
				message.obj = orderDetailResponseMessage;
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Fills the views from a successful response, then queues the whole spoken summary with one
	 * batchSpeak call; a negative result only shows a toast.
	 */
	private void setOrderInfo(
			OrderDetailResponseMessage orderDetailResponseMessage) {

		ArrayList<PathDetail> listPaths = orderDetailResponseMessage.getPaths();

		PathAdapter pathAdapter = new PathAdapter(this, listPaths, false, 0);
		lvPODAddresses.setAdapter(pathAdapter);

		tvPODBringBackOrder.setText(orderDetailResponseMessage.getBackOrder() ? "是"
				: "否");
		tvPODNeedBackMoney.setText(orderDetailResponseMessage.getBackMoney() ? "是"
				: "否");
		tvPODIsNeedCarry.setText(orderDetailResponseMessage.getNeedCarry() ? "是"
				: "否");
		tvPODOrderType
				.setText(orderDetailResponseMessage.getIsNeedNow() == 1 ? R.string.orderdetail_realtimeorder
						: R.string.orderdetail_subscribe);
		tvPODOrderTime.setText(orderDetailResponseMessage.getExecuteDateTime());
		tvPODPayType.setText(orderDetailResponseMessage.getPayType() == 1 ? "余额支付"
				: "现金支付");
		// A missing remark shows as "无", as an empty one does; generateTTSBag skips both.
		tvPODRemark.setText(orderDetailResponseMessage.getRemark() == null
				|| orderDetailResponseMessage.getRemark().length() <= 0 ? "无"
				: orderDetailResponseMessage.getRemark());

		// The pattern always prints two decimals and at least one integer digit: 12.5 becomes
		// "12.50" and 0.456 becomes "0.46".
		DecimalFormat df = new DecimalFormat("######0.00");
		tvPODPrice.setText("约"
				+ df.format(orderDetailResponseMessage.getExpectPrice()) + "元");

		List<SpeechSynthesizeBag> list = generateTTSBag();
		int result = speechSynthesizer.batchSpeak(list);
		if (result < 0) {
			Toast.makeText(this, "语音播报失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds the spoken summary as bags with utterance IDs "0" to "11" in speaking order. An ID
	 * does not always mean the same content: "3" is the via stops, or the destination when there
	 * are none. No bag uses "20", so finishing this summary never closes the screen.
	 */
	private List<SpeechSynthesizeBag> generateTTSBag() {

		String ttsOrderStartAddress = "出发地点 "
				, ttsOrderEndAddress = "目的地 "
				, ttsOrderPathWay = "";

		// Sorts stops by getIndex ascending, so the first stop is the start and the last is the
		// destination, whatever order the server sent them in.
		Collections.sort(orderDetailMessage.getPaths(),
				new Comparator<PathDetail>() {

					@Override
					public int compare(PathDetail lhs, PathDetail rhs) {
						return new Integer(lhs.getIndex())
								.compareTo(new Integer(rhs.getIndex()));
					}
				});

		PathDetail pathDetailFirst = null;

		// Example: stops A, B, C and D after sorting give start A, destination D and via text "B C
		// ". With one stop, only the start is filled, and the destination text is left as its
		// prefix alone.
		for (int i = 0; i < orderDetailMessage.getPaths().size(); i++) {

			PathDetail pathDetail = orderDetailMessage.getPaths().get(i);
			if (i == 0) {
				ttsOrderStartAddress += pathDetail.getAddress();
				pathDetailFirst = pathDetail;
			} else if (i == orderDetailMessage.getPaths().size() - 1) {
				ttsOrderEndAddress += pathDetail.getAddress();
			} else {
				ttsOrderPathWay += pathDetail.getAddress() + " ";
			}
		}

		DecimalFormat df = new DecimalFormat("######0.00");
		double distance;

		// A longitude above 0 counts as a known position; the distance from it to the start is
		// divided by 1000 for the kilometre figure that is spoken. Otherwise a fixed 5 is spoken.
		if (CurrentLocation.getInstance().getLongitude() > 0) {
			distance = BaiduMapUtil.GetShortDistance(
					pathDetailFirst.getLongitude(),
					pathDetailFirst.getLatitude(), CurrentLocation.getInstance()
							.getLongitude(), CurrentLocation.getInstance()
							.getLatitude()) / 1000;
		} else {
			distance = 5;
		}

		List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();

		// Only orders with getIsNeedNow() equal to 1 mention the distance; any other value speaks
		// just the subscribe wording.
		String ttsOrderType = "您有一条"
				+ (orderDetailMessage.getIsNeedNow() == 1 ? getText(
						R.string.orderdetail_realtimeorder).toString()
						+ "需要执行 距离出发地点约" + df.format(distance) + "公里"
						: getText(R.string.orderdetail_subscribe).toString());
		bags.add(getSpeechSynthesizeBag(ttsOrderType, "0"));

		String startTime = " 出发时间为"
				+ orderDetailMessage.getExecuteDateTime() + " ";

		// The start time is spoken only when getIsNeedNow() is exactly 0.
		if (orderDetailMessage.getIsNeedNow() == 0) {
			bags.add(getSpeechSynthesizeBag(startTime, "1"));
		}

		bags.add(getSpeechSynthesizeBag(ttsOrderStartAddress, "2"));

		if (ttsOrderPathWay.length() > 0) {
			ttsOrderPathWay = "途径地点有 " + ttsOrderPathWay;
			bags.add(getSpeechSynthesizeBag(ttsOrderPathWay, "3"));
			bags.add(getSpeechSynthesizeBag(ttsOrderEndAddress, "4"));
		} else {
			bags.add(getSpeechSynthesizeBag(ttsOrderEndAddress, "3"));
		}

		// The price is joined as a raw double here, not in the screen's two-decimal format, so
		// 12.5 is spoken as "12.5", not "12.50".
		String ttsPrice = "大约" + orderDetailMessage.getExpectPrice() + "元钱 ";
		bags.add(getSpeechSynthesizeBag(ttsPrice, "5"));

		String ttsPayType = " 采用"
				+ (orderDetailMessage.getPayType() == 1 ? "余额支付" : "现金支付");
		bags.add(getSpeechSynthesizeBag(ttsPayType, "6"));

		String ttsBringOrder;
		if (orderDetailMessage.getBackOrder()) {
			ttsBringOrder = " 需要带回单 ";
		} else {
			ttsBringOrder = " 不需要带回单 ";
		}

		bags.add(getSpeechSynthesizeBag(ttsBringOrder, "7"));

		String ttsBringMoney;
		if (orderDetailMessage.getBackMoney()) {
			ttsBringMoney = " 需要带回款 ";
		} else {
			ttsBringMoney = " 不需要带回款 ";
		}
		bags.add(getSpeechSynthesizeBag(ttsBringMoney, "8"));

		String ttsNeedCarry;
		if (orderDetailMessage.getNeedCarry()) {
			ttsNeedCarry = " 需要搬运 ";
		} else {
			ttsNeedCarry = " 不需要搬运 ";
		}
		bags.add(getSpeechSynthesizeBag(ttsNeedCarry, "9"));

		if (orderDetailMessage.getRemark() != null
				&& orderDetailMessage.getRemark().length() > 0) {
			String ttsRemark = " 备注 " + orderDetailMessage.getRemark();
			bags.add(getSpeechSynthesizeBag(ttsRemark, "10"));
		}
		String ttsEnd = " 请及时执行本订单";
		bags.add(getSpeechSynthesizeBag(ttsEnd, "11"));

		return bags;
	}

	/**
	 * Pairs text with an utterance ID so the listener can tell which segment finished speaking.
	 */
	private SpeechSynthesizeBag getSpeechSynthesizeBag(String text,
			String utteranceId) {
		SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
		speechSynthesizeBag.setText(text);
		speechSynthesizeBag.setUtteranceId(utteranceId);
		return speechSynthesizeBag;
	}

	/**
	 * Stops and releases the synthesizer, drops any queued handler messages and unregisters the
	 * receiver, all before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		speechSynthesizer.stop();
		speechSynthesizer.release();
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
