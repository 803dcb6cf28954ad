/*
 * Screen where a driver picks a cancellation reason from a radio group and cancels the order whose
 * ID came in the launching intent. The button runs the server call on a background thread, and the
 * result is posted as a message to a main-looper handler. On success the handler sets the shared
 * driver state back to waiting and returns to the WaitingOrder screen; on failure it shows the
 * server's message. A wake lock is held between onResume and onPause so the device stays awake
 * while the screen is shown.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garmevan.express.bean.CancelOrderResponseMessage;
import com.garmevan.express.bean.DriverState;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;

/**
 * 司机取消订单页面
 * 取消订单，保存取消原因后，联网，通知后台
 */
public class CancelOrder extends Activity {
    @SuppressWarnings("unused")
	private static final String TAG = "CancelOrder";
    /**
     * Message code that tags the background thread's result so the handler can tell it apart from
     * other messages.
     */
    private static final int FINISHED_CANCEL = 1;
    private int orderID;
    private String cancelReason;
    private Button btnCOCancelOrder;
    private RadioGroup rgCOReason;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
	private ProgressDialog progressDialog;
	/**
	 * Must be created in onCreate before any cancel() call, since the worker thread posts to it.
	 */
	private Handler handler = null;
    
    /**
     * 处理异步线程来的请求
     */
    private void initHandler() {
		handler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				//拿到异步Task的返回信息
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(msg.what == FINISHED_CANCEL){
					CancelOrderResponseMessage cancelOrderResponseMessage = (CancelOrderResponseMessage) msg.obj;
					// Only a successful reply changes the shared driver state; a failed one leaves
					// the driver on this screen and allows another attempt.
					if(cancelOrderResponseMessage.getSuccess()){
						//设置当前司机的State
						CurrentDriverInformation.getInstance().setDriverState(DriverState.WaitingOrder);
						Intent gotoWaitingOrderIntent = new Intent(CancelOrder.this,WaitingOrder.class);
						gotoWaitingOrderIntent.putExtra("IsStartLinister", true);
						//清除Activity栈
						gotoWaitingOrderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(gotoWaitingOrderIntent);
					}else{
						Toast.makeText(CancelOrder.this, cancelOrderResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancelorder);
		//设置该CA始终处于唤醒状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; it is acquired in onResume and released in onPause so the
        // two calls stay paired.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "CancelOrderWakeLock");	
        
        //初始化Handler
        initHandler();
		
		//从Intent中拿到前一个Activity传递来的ID
		orderID = getIntent().getIntExtra("ID", 0);
		// orderID falls back to 0 when the launching intent carries no ID extra.
		rgCOReason = (RadioGroup) findViewById(R.id.rgCOReason);
		btnCOCancelOrder = (Button) findViewById(R.id.btnCOCancelOrder);
		//解析用户的取消原因
		rgCOReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // The reason sent to the server is the visible text of the checked button, not its
	            // view ID.
	            int radioButtonId = group.getCheckedRadioButtonId();
	            RadioButton rb = (RadioButton) CancelOrder.this.findViewById(radioButtonId);
	            cancelReason = rb.getText().toString();
	        }
	    });
		//取消订单按钮的监听器
		btnCOCancelOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消原因不能为空
				if(cancelReason != null && cancelReason.length() > 0){
					cancel();
				}else{
					Toast.makeText(CancelOrder.this, "请选择取消理由！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
	}
	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}
	/**
	 * 取消订单并返回等单页面
	 */
	private void cancel() {
		// The dialog is shown before the thread starts, so it already exists when the handler
		// comes to dismiss it.
		progressDialog = ProgressDialog.show(this, getText(R.string.processdata), "");
		new Thread() {
			public void run() {
				//访问服务器取消订单
				CancelOrderResponseMessage cancelOrderResponseMessage = (CancelOrderResponseMessage) WebServiceClient.cancelOrder(CurrentDriverInformation.getInstance().getDriverID(),orderID,cancelReason);
				//将回复内容打包到Message
				Message message = new Message();
				// The network reply travels as msg.obj and is cast back to
				// CancelOrderResponseMessage in the handler.
				message.what = FINISHED_CANCEL;
				message.obj = cancelOrderResponseMessage;
				//传递到UI主线程处理
				handler.sendMessage(message);
			};
		}.start();
	}
}
