/*
 * Shows a live camera preview, saves one JPEG to app-private storage and uploads it for a driver
 * on a background thread. onCreate reads the DriverID and ImageType extras, picks the file name
 * and button label, opens the camera and registers the surface callbacks that start the preview
 * and release the camera. The capture button sends the JPEG to pictureCallback, which sets
 * imagePath. The upload button needs that path, runs WebServiceClient.uploadImage off the UI
 * thread and posts a FINISHED_UPLOAD message to handler, which ends the activity on success.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garmevan.express.bean.UploadImageResponseMessage;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.util.DeviceUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class TakingPicture extends Activity {

	private static String TAG = "TakingPicture";
	private Camera camera;
	private ImageButton ibtnTPBack;
	private SurfaceView svTPPicture;
	private SurfaceHolder surfaceHolder;
	private String imageType = "";
	/**
	 * imagePath stays empty until pictureCallback saves a picture; uploadFile takes an empty path
	 * to mean nothing has been taken yet.
	 */
	private String imageFileName = "";
	private String imagePath = "";
	private Uri imageUri = null;
	private Button btnTPUpload;
	private Button btnTPGetPicture;
	private Button btnTPCancel;
	private ProgressDialog progressDialog;	
	private int driverID;
	/**
	 * Set to true once a picture is saved and never reset, so later capture clicks are ignored
	 * while the preview stays stopped.
	 */
	private boolean isPictureTaken = false;
	private PowerManager powerManager = null;;
	private WakeLock wakeLock = null;
	private final static int FINISHED_UPLOAD = 1;
	private Handler handler=null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takingpicture);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but only held between onResume and onPause, which acquire and release it in
		// pairs.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"TakingPictureWakeLock");

		driverID = getIntent().getIntExtra("DriverID", 0);
		
		// finish() does not return from onCreate, so onCreate returns here and opens no camera for
		// a missing or zero ID.
		if(driverID<=0)
		{
			Toast.makeText(this, "未传入司机ID", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		imageType = getIntent().getStringExtra("ImageType");
		
		// ImageType is required, since equals is called on it directly; any value other than p1 to
		// p5, such as "x", falls through to p6.jpg.
		if(imageType.equals("p1"))
			imageFileName = "p1.jpg";
		else if(imageType.equals("p2"))
			imageFileName = "p2.jpg";
		else if(imageType.equals("p3"))
			imageFileName = "p3.jpg";
		else if(imageType.equals("p4"))
			imageFileName = "p4.jpg";
		else if(imageType.equals("p5"))
			imageFileName = "p5.jpg";
		else
			imageFileName = "p6.jpg";

		ibtnTPBack = (ImageButton) findViewById(R.id.ibtnTPBack);
		ibtnTPBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		svTPPicture = (SurfaceView) findViewById(R.id.svTPPicture);
		surfaceHolder = svTPPicture.getHolder();
		surfaceHolder.setFixedSize(800, 480);
		
		openCamera();

		// openCamera leaves camera null when it fails; finish() does not stop this method, so the
		// rest of onCreate still runs.
		if (camera == null)
			finish();
		
		// Bound to the main looper so that the upload thread's result is handled on the UI thread,
		// where dialogs and toasts may be touched.
		handler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==FINISHED_UPLOAD)
				{
					if(progressDialog!=null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					// The object posted by the upload thread in uploadFile.
					UploadImageResponseMessage uploadImageResponseMessage = (UploadImageResponseMessage)msg.obj;
					if(uploadImageResponseMessage.getSuccess())
					{
						Toast.makeText(TakingPicture.this, "上传成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("UploadSuccess", 1);
						intent.putExtra("ImageURL", imagePath);
						// Result code 1 carries the local path of the saved file as ImageURL. On
						// failure the activity stays open so the user can upload again.
						setResult(1, intent);
						finish();
					}
					else
					{
						Toast.makeText(TakingPicture.this, "上传失败："+ uploadImageResponseMessage.getMessage(),Toast.LENGTH_SHORT).show();
					}
				}
			}			
		};
		
		surfaceHolder.addCallback(new Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// The camera is released when the surface goes away, so it is opened again here.
					if (camera == null)
						openCamera();
					if (camera != null) {
						camera.setPreviewDisplay(holder);
						camera.setDisplayOrientation(90);
						camera.startPreview();
					}
				} catch (IOException e) {
					Log.d(TAG, "Error is " + e.getMessage());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Without a surface, nothing is stopped or released.
				if (holder.getSurface() == null) {
					return;
				}

				try {
					// The camera is released here, when the preview surface goes away, not in
					// onPause or onDestroy; surfaceCreated opens it again.
					camera.stopPreview();
					camera.release();
					camera = null;
				} catch (Exception ex) {
				}
			}
		});

		btnTPUpload = (Button) findViewById(R.id.btnTPUpload);

		// Uses the same p1 to p5 mapping as the file name, so the else label goes with p6.jpg.
		if (imageType.equals("p1")) {
			btnTPUpload.setText("上传营运证");
		} else if (imageType.equals("p2")) {
			btnTPUpload.setText("上传驾驶证");
		} else if (imageType.equals("p3")) {
			btnTPUpload.setText("上传行驶证");
		} else if (imageType.equals("p4")){
			btnTPUpload.setText("上传司机照片");
		} else if (imageType.equals("p5")) {
			btnTPUpload.setText("上传身份证");
		} else {
			btnTPUpload.setText("上传车辆照片");
		}

		btnTPUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadFile();
			}
		});

		btnTPGetPicture = (Button) findViewById(R.id.btnTPGetPicture);
		btnTPGetPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing null shutter and raw callbacks means only the JPEG bytes reach
				// pictureCallback.
				if(!isPictureTaken && camera != null)
					camera.takePicture(null, null, pictureCallback);
			}
		});

		btnTPCancel = (Button) findViewById(R.id.btnTPCancel);
		btnTPCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
	 * Reads the file path from the MediaStore DATA column of the first row returned for uri;
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	private String getImageRealPath(Uri uri)	
	{  
	   	String[] proj = { MediaStore.Images.Media.DATA}; 
	   	Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);  
	   	int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	   	actualImageCursor.moveToFirst();  
	   	return actualImageCursor.getString(actual_image_column_index);
	}  
	
	/**
	 * Writes the JPEG into an app-private file named imageFileName, replacing any earlier file of
	 * that name, then freezes the preview on the captured frame.
	 */
	private PictureCallback pictureCallback = new PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			OutputStream os = null;
			try {
		        os = openFileOutput(imageFileName, Context.MODE_PRIVATE);
		        os.write(data);
		        os.flush();
		        os.close();
		      
		        camera.stopPreview();
				isPictureTaken = true;
				// Built to match where openFileOutput wrote, e.g. the files directory followed by
				// /p2.jpg for imageType p2.
				imagePath = getApplicationContext().getFilesDir().getAbsolutePath()+"/"+imageFileName;
				
		      } catch (Exception e) {
		        e.printStackTrace();
		        Toast.makeText(TakingPicture.this, "拍照失败:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		        if (os != null)
		            try { os.close(); } catch (IOException e1) { }
		        camera.release();
		        // The camera parameter hides the field, so the field is cleared through the outer
		        // instance and the next surfaceCreated opens the camera again.
		        TakingPicture.this.camera = null;
		      }
		}
	};
	
	private void uploadFile() {
		// Guards against uploading before pictureCallback has saved a file.
		if (imagePath == null || imagePath.length()<=0) {
			Toast.makeText(this, "请先拍照", Toast.LENGTH_SHORT).show();
			return;
		}

		Log.d(TAG, imagePath);
		
		// Dismissed by handler when FINISHED_UPLOAD arrives.
		progressDialog = ProgressDialog.show(this, "",
				getText(R.string.uploading));
		
		// The web service call runs off the main thread; its result only reaches the UI through
		// handler.
		Thread uploadThread = new Thread() {
			@Override
			public void run() {
				
				UploadImageResponseMessage uploadImageResponseMessage = (UploadImageResponseMessage) WebServiceClient.uploadImage(
						driverID, TakingPicture.this.imageType, imagePath);
				
				Message message = new Message();
				message.what = FINISHED_UPLOAD;
				message.obj = uploadImageResponseMessage;
				handler.sendMessage(message);					
			}	
		};
		
		uploadThread.start();
	}

	private void openCamera() {

		// finish() does not return from this method, so Camera.open is still attempted afterwards.
		if (!DeviceUtil.checkCameraHardware(this)) {
			Toast.makeText(this, "您的手机不支持摄像头！请换一个安卓系统的手机", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		try {
			camera = Camera.open();
			// If the parameters cannot be applied, the camera is released and opened again with
			// its defaults.
			try {
				Camera.Parameters param = camera.getParameters();
				param.setPictureSize(800, 600);
				// Continuous picture focus; the pending autofocus is cancelled before the
				// parameters are applied.
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.cancelAutoFocus();
				camera.setParameters(param);
				setDisplayOrientation(camera, 90);

			} catch (Exception e) {
				camera.release();
				camera = Camera.open();
			}
		} catch (Exception e) {
			Log.d(TAG, "Error is " + e.getMessage());
			Toast.makeText(this, "开启摄像头失败：" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			// Releases a camera that was opened before the failure, so the field is left null only
			// after the device is freed.
			if (camera != null)
				camera.release();
			camera = null;
		}

	}
	
	/**
	 * Looks up setDisplayOrientation(int) on the camera's class by reflection and calls it with
	 * degrees; on any error it logs and releases the camera.
	 */
	private void setDisplayOrientation(Camera camera, int degrees) {
		Method setDisplayOrientationMethod;
		try {
			Class<?> clas = camera.getClass();
			setDisplayOrientationMethod = clas.getMethod("setDisplayOrientation", new Class[] { int.class });
			if (setDisplayOrientationMethod != null) {
				setDisplayOrientationMethod.invoke(camera, new Object[] { degrees });
			}
		} catch (Exception e1) {
			Log.e("Came_e", "图像出错");
			camera.release();
		}
	}
}
