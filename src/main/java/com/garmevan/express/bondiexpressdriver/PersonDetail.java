/*
 * Shows the logged-in driver's profile: five text fields and six document photos fetched through
 * WebServiceClient. onCreate runs initControl, which checks the login, binds the views, wires a
 * back button and six photo buttons, and builds a Handler on the main looper. getDetails then
 * starts seven background threads, one for the details and one for each image p1 to p6. Each
 * thread posts a Message whose what code picks a branch in the handler, which updates the views
 * and saves each bitmap as a JPEG whose path backs that button's click. The handler must exist
 * before getDetails runs, since every thread sends to it.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.GetDriverDetailResponseMessage;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.CustomImageButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonDetail extends Activity {

	private static final String TAG = "PersonDetail";
	
	private ImageButton ibtnPDBack;
	
	private ImageView ivPDPhoto;// 驾驶员图像
	private TextView tvPDDriverName;// 驾驶员姓名显示控件
	private TextView tvPDCarModel;// 车辆型号显示控件
	private TextView tvPDPhone;// 电话显示控件
	private TextView tvPDCity;// 所属城市显示控件
	private TextView tvPDLiencePlate;// 车牌显示控件

	private CustomImageButton cibPDIDCardPic;
	private CustomImageButton cibPDDriverPic;
	private CustomImageButton cibPDCarPic;
	private CustomImageButton cibPDDriveCardPic;
	private CustomImageButton cibPDRunCardPic;
	private CustomImageButton cibPDServicePic;

	/**
	 * Each path stays empty until its bitmap has been downloaded and written to disk; saveImage
	 * returns null when a write fails, so the click handlers check for both null and empty before
	 * opening PhotoView.
	 */
	private String idCardPicPath = "";//身份证图片路径
	private String driverPicPath = "";//驾驶员图片路径
	private String carPicPath = "";//车辆图片路径
	private String driveCardPicPath = "";//行驶证路径
	private String runCardPicPath = "";//运营证图片路径
	private String servicePicPath = "";//服务证图片路径
	
	/**
	 * Built in initControl and used by every worker thread in getDetails; it dispatches on the
	 * main looper, so the views and the path fields are changed only from the UI thread.
	 */
	private Handler handler = null;
	
	//本地图片路径
	private static final String PICTUREPATH = "/sdcard/garmevan/images/";
	
	/**
	 * Message what codes: GETDRIVERDETAIL carries the detail response, and DOWNLOADP1 to
	 * DOWNLOADP6 carry the bitmaps fetched for p1 to p6. The handler maps p1 to the service
	 * picture, p2 to the drive card, p3 to the run card, p4 to the driver picture, p5 to the ID
	 * card and p6 to the car picture.
	 */
	private static final int GETDRIVERDETAIL = 0x7;
	private static final int DOWNLOADP1 = 0x8;
	private static final int DOWNLOADP2 = 0x9;
	private static final int DOWNLOADP3 = 0xA;
	private static final int DOWNLOADP4 = 0xB;
	private static final int DOWNLOADP5 = 0xC;
	private static final int DOWNLOADP6 = 0xD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persondetail);
		
		this.initControl();
		
		// initControl finishes the activity when no driver is logged in and returns before
		// creating the handler, so the threads that send to it are started only while the activity
		// is not finishing.
		if(!isFinishing())
			this.getDetails();
	}

	private void initControl() {
		// A driver ID of zero or below means no one is logged in; finish() does not return, so this
		// returns itself and onCreate skips getDetails().
		if(CurrentDriverInformation.getInstance().getDriverID() <= 0)
		{
			Toast.makeText(this, "您尚未登录，不能查看您的信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		ibtnPDBack = (ImageButton) findViewById(R.id.ibtnPDBack);
		ibtnPDBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonDetail.this.finish();
			}
		});

		ivPDPhoto = (ImageView) findViewById(R.id.ivPDPhoto);
		tvPDDriverName = (TextView) findViewById(R.id.tvPDDriverName);
		tvPDCarModel = (TextView) findViewById(R.id.tvPDCarModel);
		tvPDPhone = (TextView) findViewById(R.id.tvPDPhone);
		tvPDCity = (TextView) findViewById(R.id.tvPDCity);
		tvPDLiencePlate = (TextView) findViewById(R.id.tvPDLiencePlate);
		
		cibPDIDCardPic = (CustomImageButton)findViewById(R.id.cibPDIDCardPic);
		cibPDIDCardPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty path means the photo has not arrived or could not be saved; only
				// the local file path is handed to PhotoView, which decodes it from disk.
				if(idCardPicPath != null && idCardPicPath.length() > 0)
				{
					Intent intent = new Intent(PersonDetail.this, PhotoView.class);
					intent.putExtra("ImageURL", idCardPicPath);
					PersonDetail.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(PersonDetail.this, "未获取到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cibPDDriverPic = (CustomImageButton)findViewById(R.id.cibPDDriverPic);
		cibPDDriverPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(driverPicPath != null && driverPicPath.length() > 0)
				{
					Intent intent = new Intent(PersonDetail.this, PhotoView.class);
					intent.putExtra("ImageURL", driverPicPath);
					PersonDetail.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(PersonDetail.this, "未获取到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cibPDCarPic = (CustomImageButton)findViewById(R.id.cibPDCarPic);
		cibPDCarPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(carPicPath != null && carPicPath.length() > 0)
				{
					Intent intent = new Intent(PersonDetail.this, PhotoView.class);
					intent.putExtra("ImageURL", carPicPath);
					PersonDetail.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(PersonDetail.this, "未获取到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cibPDDriveCardPic = (CustomImageButton)findViewById(R.id.cibPDDriveCardPic);
		cibPDDriveCardPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(driveCardPicPath != null && driveCardPicPath.length() > 0)
				{
					Intent intent = new Intent(PersonDetail.this, PhotoView.class);
					intent.putExtra("ImageURL", driveCardPicPath);
					PersonDetail.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(PersonDetail.this, "未获取到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cibPDRunCardPic = (CustomImageButton)findViewById(R.id.cibPDRunCardPic);
		cibPDRunCardPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(runCardPicPath != null && runCardPicPath.length() > 0)
				{
					Intent intent = new Intent(PersonDetail.this, PhotoView.class);
					intent.putExtra("ImageURL", runCardPicPath);
					PersonDetail.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(PersonDetail.this, "未获取到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cibPDServicePic = (CustomImageButton)findViewById(R.id.cibPDServicePic);
		cibPDServicePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(servicePicPath != null && servicePicPath.length() > 0)
				{
					Intent intent = new Intent(PersonDetail.this, PhotoView.class);
					intent.putExtra("ImageURL", servicePicPath);
					PersonDetail.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(PersonDetail.this, "未获取到照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		
		// Bound explicitly to the main looper so that messages sent from the worker threads in
		// getDetails are handled on the UI thread, where views may be changed.
		handler = new Handler(this.getMainLooper())
		{

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == GETDRIVERDETAIL)
				{
					// When getSuccess is false, the message text is shown as a toast and the text
					// views keep the values from the layout.
					GetDriverDetailResponseMessage message =(GetDriverDetailResponseMessage)msg.obj;
					
					if(message.getSuccess())
					{
						tvPDDriverName.setText(message.getDriverDetail().getRealName());
						tvPDCarModel.setText(message.getDriverDetail().getCarModeName());
						tvPDPhone.setText(message.getDriverDetail().getPhone());
						tvPDCity.setText(message.getDriverDetail().getCityName());
						tvPDLiencePlate.setText(message.getDriverDetail().getLicensePlate());
					}
					else
					{
						Toast.makeText(PersonDetail.this, message.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else if(msg.what == DOWNLOADP1){
					// A null bitmap is skipped, so the button keeps its default image and
					// servicePicPath stays empty; a click then shows the no-photo toast.
					if(msg.obj != null)
					{
						Bitmap bmp = (Bitmap)msg.obj;
						cibPDServicePic.setImage(bmp);
						
						// The bitmap is shown before it is written, so a failed save still
						// displays it; the path then becomes null and a click shows the no-photo
						// toast.
						servicePicPath = saveImage(bmp, "servicePic");
					}
				}
				else if(msg.what == DOWNLOADP2){
					if(msg.obj != null)
					{
						Bitmap bmp = (Bitmap)msg.obj;
						cibPDDriveCardPic.setImage(bmp);
						
						driveCardPicPath = saveImage(bmp, "driveCardPic");
					}
				}
				else if(msg.what == DOWNLOADP3){
					if(msg.obj != null)
					{
						Bitmap bmp = (Bitmap)msg.obj;
						cibPDRunCardPic.setImage(bmp);
						
						runCardPicPath = saveImage(bmp, "runCardPic");
					}
				}
				else if(msg.what == DOWNLOADP4){
					if(msg.obj != null)
					{
						Bitmap bmp = (Bitmap)msg.obj;
						cibPDDriverPic.setImage(bmp);
						// The p4 image also fills ivPDPhoto, the driver image view, besides its
						// button.
						ivPDPhoto.setImageBitmap(bmp);
						
						driverPicPath = saveImage(bmp, " driverPic");
					}
				}
				else if(msg.what == DOWNLOADP5){
					if(msg.obj != null)
					{
						Bitmap bmp = (Bitmap)msg.obj;
						cibPDIDCardPic.setImage(bmp);
						
						idCardPicPath = saveImage(bmp, " idCardPic");
					}
				}
				else if(msg.what == DOWNLOADP6){
					if(msg.obj != null)
					{
						Bitmap bmp = (Bitmap)msg.obj;
						cibPDCarPic.setImage(bmp);
						
						carPicPath = saveImage(bmp, "  carPic");
					}
				}
				else
				{
					// Unrecognised codes fall through to the default Handler behaviour.
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Starts seven independent threads whose replies reach the handler in whatever order they
	 * finish, so each handler branch updates only its own views and path field.
	 */
	private void getDetails()
	{
		//查看个人信息
		new Thread()
		{
			@Override
			public void run() {
				GetDriverDetailResponseMessage message = (GetDriverDetailResponseMessage) WebServiceClient.getDriverDetail(CurrentDriverInformation.getInstance().getDriverID());
				
				Message msg = new Message();
				msg.what = GETDRIVERDETAIL;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		}.start();
		
		//下载图片1
		new Thread()
		{
			@Override
			public void run() {
				// Each download sends the logged-in driver's ID and password from
				// CurrentDriverInformation with an image key from p1 to p6. It posts the result
				// even when that result is null, and the handler ignores null bitmaps.
				Bitmap bmp = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p1");
				
				Message msg = new Message();
				msg.what = DOWNLOADP1;
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		}.start();
		//下载图片2
		new Thread()
		{
			@Override
			public void run() {
				Bitmap bmp = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p2");
				
				Message msg = new Message();
				msg.what = DOWNLOADP2;
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		}.start();
		//下载图片3
		new Thread()
		{
			@Override
			public void run() {
				Bitmap bmp = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p3");
				
				Message msg = new Message();
				msg.what = DOWNLOADP3;
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		}.start();
		//下载图片4
		new Thread()
		{
			@Override
			public void run() {
				Bitmap bmp = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p4");
				
				Message msg = new Message();
				msg.what = DOWNLOADP4;
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		}.start();
		//下载图片5
		new Thread()
		{
			@Override
			public void run() {
				Bitmap bmp = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p5");
				
				Message msg = new Message();
				msg.what = DOWNLOADP5;
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		}.start();
		//下载图片6
		new Thread()
		{
			@Override
			public void run() {
				Bitmap bmp = WebServiceClient.downloadImage(CurrentDriverInformation.getInstance().getDriverID(), CurrentDriverInformation.getInstance().getLoginPassword(), "p6");
				
				Message msg = new Message();
				msg.what = DOWNLOADP6;
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		}.start();

	}
	
	private Uri saveImage(Bitmap bmp)
	{
		String value = MediaStore.Images.Media.insertImage(this.getContentResolver(), bmp, "", "");
		
		Log.d(TAG, value);
		
		return Uri.parse(value);
	}
	/**
	 * Writes bmp to PICTUREPATH + filename + ".jpg" and returns the file's absolute path, or null
	 * when the file cannot be opened, flushed or closed. The return value replaces the caller's
	 * path field.
	 */
	private String saveImage(Bitmap bmp, String filename)
	{
		String value = null;
		
		File f = new File(PICTUREPATH);
		if(!f.exists())
		{
			// If mkdirs fails, opening the stream below throws FileNotFoundException and the
			// method returns null.
			f.mkdirs();
		}
		// For example, "servicePic" becomes /sdcard/garmevan/images/servicePic.jpg.
		f = new File(PICTUREPATH + filename + ".jpg");
		// A file from an earlier download (another driver's, or a photo since changed on the server)
		// is removed first, so the newly downloaded bitmap is saved; one that cannot be removed is
		// reused as is.
		f.delete();
		if(f.exists())
		{
			value = f.getAbsolutePath();
		}
		else
		{
			FileOutputStream fOut;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return value;
			}
			// JPEG at quality 100, the highest setting, so the saved copy keeps as much detail as
			// the format allows.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// The stream is still closed after a failed flush so the file handle is released;
				// the close error is ignored because null is returned in either case.
				try { fOut.close(); } catch (IOException e1) { }
				return value;
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
				return value;
			}
			
			// Reached only after both flush and close succeed.
			value = f.getAbsolutePath();
		}
        
        return value;
	}

	private String getImageRealPath(Uri imageUri)
	{
	   String[] proj = {MediaStore.Images.Media.DATA};

	   Cursor actualImageCursor = managedQuery(imageUri, proj,null,null,null);

	   int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

	   actualImageCursor.moveToFirst();

	   return actualImageCursor.getString(actual_image_column_index);
	}

}
