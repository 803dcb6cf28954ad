/*
 * Shows a driver's orders in two tabs, pending and finished, each a paged list fetched from the
 * web service 20 rows at a time. Every fetch shows a progress dialog and calls WebServiceClient on
 * a new thread. The response is posted to a main-looper Handler, which dismisses the dialog and
 * then either renders the page or puts the page index back and toasts the server message. The
 * paging buttons move a per-tab page index before fetching, and rendering sets those buttons'
 * images and enabled state from that index and the returned total. Tapping a row opens a detail
 * screen with the order's ID, and while the activity is resumed the screen is kept on.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.BriefOrderDetail;
import com.garmevan.express.bean.GetFunihsedOrderListResponseMessage;
import com.garmevan.express.bean.GetUnFinishedOrderListResponseMessage;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;

public class OrderCenter extends AppCompatActivity {

    /**
     * Rows requested per page. It is also the step of the next-page test in the render methods, so
     * page n covers orders (n-1)*20+1 to n*20.
     */
    private static final int PAGESIZE=20;

    private static final String TAG = "OrderCenter";
    /**
     * Message codes that tell handleMessage which response type sits in msg.obj, and so which cast
     * and render path to use.
     */
    private static final int FINISHED_GETUNFINSHEDORDER = 1;
    private static final int FINISHED_GETFINISHEDORDER = 2;

    private ImageButton ibtnWOUserInfo;

    private Button btnOCSubscribeOrder;
    private Button btnOCFinishedOrderList;

    private ListView lvOCFinishedOrder;
    private ListView lvSubscribeOrder;

    private LinearLayout llOCPreSetLocation;
    private LinearLayout llOCFinishedOrder;

    /**
     * Paging controls of the pending tab. Both buttons start disabled and are enabled only by
     * renderUnFinishedOrderList.
     */
    private ImageView ivOCSOPreviousPage;
    private ImageView ivOCSOFONextPage;
    private TextView tvOCSOCurrentPage;
    private TextView tvOCSOTotalPage;

    /**
     * Paging controls of the finished tab, driven the same way by renderFinishedOrderList.
     */
    private ImageView ivOCFOPreviousPage;
    private ImageView ivOCFONextPage;
    private TextView tvOCFOCurrentPage;
    private TextView tvOCFOTotalPage;

    /**
     * Page numbers start at 1, one per tab. The paging buttons change them before a fetch, and
     * render reads them back for the page label. A failed fetch puts them back to the page last
     * rendered, kept in the shown fields.
     */
    private int currentUnFinishedOrderIndex =1;
    private int shownUnFinishedOrderIndex =1;
    /**
     * While true, a tap on the pending tab triggers a fetch. onCreate sets it and fetches, and the
     * first tap both fetches the current page again and clears the flag, so later taps only switch
     * panels.
     */
    private boolean isUnFinishedFirstLoaded =true;

    private int currentFinishedOrderIndex =1;
    private int shownFinishedOrderIndex =1;
    /**
     * Starts true, so the first tap on the finished tab loads its page 1. After that, switching to
     * the tab shows the list already loaded.
     */
    private boolean isFinishedFirstLoaded =true;

    //region 消息相关变量
    private ProgressDialog progressDialog=null;
    private PowerManager powerManager = null;
    /**
     * Created in onCreate with a full wake lock level, then acquired and released by onResume and
     * onPause.
     */
    private PowerManager.WakeLock wakeLock=null;
    /**
     * Must be assigned before any fetch starts, because the fetch threads post to it.
     */
    private Handler handler=null;
    //endregion

    private OrderAdapter unFinishedOrderAdapter=null;
    /**
     * Replaced on each successful render. The row click listeners read items from these, so a
     * click maps to the page currently shown.
     */
    private OrderAdapter finishedOrderAdapter=null;

    private void initHandler(){
        // Bound to the main looper, so rendering and toasts run on the UI thread even though the
        // responses come from background threads.
        handler=new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                // The dialog is dismissed before the result is checked, so it closes on success
                // and on failure alike, and the field is null again for the next fetch.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                if(msg.what==FINISHED_GETUNFINSHEDORDER){
                    // The cast relies on getUnFinishedOrderList being the only sender of this
                    // code, always with this response type.
                    GetUnFinishedOrderListResponseMessage getUnFinishedOrderListResponseMessage=(GetUnFinishedOrderListResponseMessage)msg.obj;
                    if(getUnFinishedOrderListResponseMessage.getSuccess()){
                        renderUnFinishedOrderList(getUnFinishedOrderListResponseMessage);

                    }else{
                        // On failure the list and paging controls keep their previous state, and so
                        // does the page index. Only the server's message is shown.
                        currentUnFinishedOrderIndex=shownUnFinishedOrderIndex;
                        Toast.makeText(OrderCenter.this,getUnFinishedOrderListResponseMessage.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else if(msg.what==FINISHED_GETFINISHEDORDER) {
                    GetFunihsedOrderListResponseMessage getFunihsedOrderListResponseMessage = (GetFunihsedOrderListResponseMessage) msg.obj;
                    if (getFunihsedOrderListResponseMessage.getSuccess()) {
                        renderFinishedOrderList(getFunihsedOrderListResponseMessage);

                    } else {
                        // Rolls the page index back in the same way as the pending branch. For
                        // example, if page 3 fails to load while page 2 is shown, the index
                        // returns to 2.
                        currentFinishedOrderIndex=shownFinishedOrderIndex;
                        Toast.makeText(OrderCenter.this, getFunihsedOrderListResponseMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Messages with any other code go to the default Handler behaviour.
                    super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordercenter);

        // The window flag and the wake lock together keep the screen on while this screen is in
        // use.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"OrderCenterWakeLock");
        initControl();
        // The handler is set up before the first fetch, because the fetch thread posts to it.
        initHandler();
        isUnFinishedFirstLoaded =true;
        // Loads page 1 of the pending tab at start.
        getUnFinishedOrderList();
    }

    @Override
    protected void onResume() {
        // Acquired on each resume and released on each pause, so every acquire is matched by one
        // release as the activity moves between the two states.
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        wakeLock.release();
        super.onPause();
    }

    private void initControl(){

        ibtnWOUserInfo=(ImageButton)findViewById(R.id.ibtnWOUserInfo);
        btnOCSubscribeOrder=(Button)findViewById(R.id.btnOCSubscribeOrder);
        btnOCFinishedOrderList=(Button)findViewById(R.id.btnOCFinishedOrderList);
        lvOCFinishedOrder=(ListView)findViewById(R.id.lvOCFinishedOrder);
        lvSubscribeOrder=(ListView)findViewById(R.id.lvSubscribeOrder);
        llOCPreSetLocation=(LinearLayout)findViewById(R.id.llOCPreSetLocation);
        llOCFinishedOrder=(LinearLayout)findViewById(R.id.llOCFinishedOrder);

        ivOCSOPreviousPage=(ImageView)findViewById(R.id.ivOCSOPreviousPage);
        ivOCSOFONextPage=(ImageView)findViewById(R.id.ivOCSOFONextPage);
        tvOCSOCurrentPage=(TextView)findViewById(R.id.tvOCSOCurrentPage);
        tvOCSOTotalPage=(TextView)findViewById(R.id.tvOCSOTotalPage);
        ivOCSOPreviousPage.setEnabled(false);
        ivOCSOFONextPage.setEnabled(false);

        ivOCFOPreviousPage=(ImageView)findViewById(R.id.ivOCFOPreviousPage);
        ivOCFONextPage=(ImageView)findViewById(R.id.ivOCFONextPage);
        tvOCFOCurrentPage=(TextView)findViewById(R.id.tvOCFOCurrentPage);
        tvOCFOTotalPage=(TextView)findViewById(R.id.tvOCFOTotalPage);
        ivOCFOPreviousPage.setEnabled(false);
        ivOCFONextPage.setEnabled(false);

        ibtnWOUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnOCSubscribeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refetches only while the flag is set. The flag is cleared below, after the fetch
                // has been started.
                if(isUnFinishedFirstLoaded){
                    getUnFinishedOrderList();
                }

                // The active tab gets the tabbutton drawable and the other tab gets a transparent
                // background.
                btnOCSubscribeOrder.setBackgroundResource(R.drawable.tabbutton);
                btnOCFinishedOrderList.setBackgroundResource(android.R.color.transparent);
                isUnFinishedFirstLoaded=false;

                // Only the active tab's panel is visible. Its list and paging state stay as they
                // were last rendered.
                llOCPreSetLocation.setVisibility(LinearLayout.VISIBLE);
                llOCFinishedOrder.setVisibility(LinearLayout.GONE);
            }
        });

        btnOCFinishedOrderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFinishedFirstLoaded){
                    getFinishedOrderList();
                }
                btnOCSubscribeOrder.setBackgroundResource(android.R.color.transparent);
                btnOCFinishedOrderList.setBackgroundResource(R.drawable.tabbutton);
                isFinishedFirstLoaded=false;

                llOCPreSetLocation.setVisibility(LinearLayout.GONE);
                llOCFinishedOrder.setVisibility(LinearLayout.VISIBLE);

            }
        });

        ivOCSOPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button is enabled only when the index is above 1, so the index stays at 1
                // or more. If the fetch fails, handleMessage restores the index.
                currentUnFinishedOrderIndex--;
                getUnFinishedOrderList();
            }
        });

        ivOCSOFONextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button is enabled only when the render test found orders beyond the current
                // page.
                currentUnFinishedOrderIndex++;
                getUnFinishedOrderList();
            }
        });

        ivOCFOPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFinishedOrderIndex--;
                getFinishedOrderList();
            }
        });

        ivOCFONextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFinishedOrderIndex++;
                getFinishedOrderList();
            }
        });

        lvOCFinishedOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads from the adapter of the last successful render, whose rows match what the
                // list shows. The ID goes to the detail screen as the "ID" extra.
                BriefOrderDetail briefOrderDetail=(BriefOrderDetail)finishedOrderAdapter.getItem(position);
                Intent intent =new Intent(OrderCenter.this,FinishedOrderDetail.class);
                intent.putExtra("ID",briefOrderDetail.getId());
                startActivity(intent);
            }
        });

        lvSubscribeOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pending orders open PreviewOrderDetail, while finished orders open
                // FinishedOrderDetail.
                BriefOrderDetail briefOrderDetail = (BriefOrderDetail) unFinishedOrderAdapter.getItem(position);
                Intent intent = new Intent(OrderCenter.this, PreviewOrderDetail.class);
                intent.putExtra("ID", briefOrderDetail.getId());
                startActivity(intent);

            }

        });

    }


    /**
     * Fetches the page at currentUnFinishedOrderIndex off the main thread. The thread reads the
     * index when it runs, so callers change the index first and call this afterwards.
     */
    private void getUnFinishedOrderList(){
        progressDialog=ProgressDialog.show(this,"",getText(R.string.processdata).toString());
        new Thread(){
            @Override
            public void run(){
                GetUnFinishedOrderListResponseMessage getUnFinishedOrderListResponseMessage = (GetUnFinishedOrderListResponseMessage)WebServiceClient.getUnFinishedOrderList(CurrentDriverInformation.getInstance().getDriverID(),currentUnFinishedOrderIndex,PAGESIZE);
                Message message=new Message();
                message.what=FINISHED_GETUNFINSHEDORDER;
                message.obj=getUnFinishedOrderListResponseMessage;
                // Hands the response to handleMessage on the main thread. No views are touched on
                // this thread.
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Works like getUnFinishedOrderList, but uses the finished-tab index and its own message code.
     */
    private void getFinishedOrderList(){
        progressDialog=ProgressDialog.show(this,"",getText(R.string.processdata).toString());
        new Thread(){
            @Override
            public void run(){
                GetFunihsedOrderListResponseMessage getFunihsedOrderListResponseMessage = (GetFunihsedOrderListResponseMessage)WebServiceClient.getFinishedOrderList(CurrentDriverInformation.getInstance().getDriverID(),currentFinishedOrderIndex,PAGESIZE);
                Message message=new Message();
                message.what=FINISHED_GETFINISHEDORDER;
                message.obj=getFunihsedOrderListResponseMessage;
                handler.sendMessage(message);
            }
        }.start();

    }

    private void renderUnFinishedOrderList(GetUnFinishedOrderListResponseMessage getUnFinishedOrderListResponseMessage){
        // Recording the index as shown lets a later failed fetch roll back to this page.
        shownUnFinishedOrderIndex=currentUnFinishedOrderIndex;
        tvOCSOCurrentPage.setText("第"+currentUnFinishedOrderIndex+"页");
        // The label shows the total number of orders across all pages, not the number of rows on
        // this page.
        tvOCSOTotalPage.setText("共"+getUnFinishedOrderListResponseMessage.getTotal()+"个订单");

        // A new adapter per page replaces the whole list rather than appending to it.
        unFinishedOrderAdapter=new OrderAdapter(this, getUnFinishedOrderListResponseMessage.getBriefOrderDetails());
        lvSubscribeOrder.setAdapter(unFinishedOrderAdapter);

        // Previous is greyed out and disabled on page 1, and active from page 2 on.
        if(currentUnFinishedOrderIndex<=1){
            ivOCSOPreviousPage.setImageResource(R.mipmap.unpreviouspage);
            ivOCSOPreviousPage.setEnabled(false);
        }else{
            ivOCSOPreviousPage.setImageResource(R.mipmap.previouspage);
            ivOCSOPreviousPage.setEnabled(true);
        }
        // Next is disabled once this page reaches the total. With 45 orders, page 2 ends at 40 and
        // 45<=40 is false, so Next stays on. Page 3 ends at 60, so it is disabled. With exactly 40
        // orders, page 2 already disables it.
        if(getUnFinishedOrderListResponseMessage.getTotal()<=currentUnFinishedOrderIndex*PAGESIZE){
            ivOCSOFONextPage.setImageResource(R.mipmap.unnextpage);
            ivOCSOFONextPage.setEnabled(false);
        }else{
            ivOCSOFONextPage.setImageResource(R.mipmap.nextpage);
            ivOCSOFONextPage.setEnabled(true);
        }

    }

    /**
     * Mirrors renderUnFinishedOrderList for the finished tab, using that tab's own index, labels,
     * adapter and buttons.
     */
    private void renderFinishedOrderList(GetFunihsedOrderListResponseMessage getFunihsedOrderListResponseMessage){
        shownFinishedOrderIndex=currentFinishedOrderIndex;
        tvOCFOCurrentPage.setText("第"+currentFinishedOrderIndex+"页");
        tvOCFOTotalPage.setText("共"+getFunihsedOrderListResponseMessage.getTotal()+"个订单");

        finishedOrderAdapter=new OrderAdapter(this,getFunihsedOrderListResponseMessage.getBriefOrderDetails());
        lvOCFinishedOrder.setAdapter(finishedOrderAdapter);

        if(currentFinishedOrderIndex<=1){
            ivOCFOPreviousPage.setImageResource(R.mipmap.unpreviouspage);
            ivOCFOPreviousPage.setEnabled(false);
        }else{
            ivOCFOPreviousPage.setImageResource(R.mipmap.previouspage);
            ivOCFOPreviousPage.setEnabled(true);
        }
        // Same total-versus-index*PAGESIZE test as the pending tab. For example, 20 orders on page
        // 1 disables Next.
        if(getFunihsedOrderListResponseMessage.getTotal()<=currentFinishedOrderIndex*PAGESIZE){
            ivOCFONextPage.setImageResource(R.mipmap.unnextpage);
            ivOCFONextPage.setEnabled(false);
        }else{
            ivOCFONextPage.setImageResource(R.mipmap.nextpage);
            ivOCFONextPage.setEnabled(true);
        }

    }

}
