/*
 * Collects a driver's vehicle registration details (real name, city, vehicle type, plate number)
 * and up to six document photos, then submits them to the web service. City, vehicle type and each
 * photo are chosen in child activities started for a result, and onActivityResult writes their
 * answers back into the fields and the static city and vehicle-type values. When the intent
 * carries saved registration data, initControl fills the form from it and starts six background
 * downloads of stored photos. All background work reports to one main-looper handler, which
 * updates the views and upload flags. Submission validates the form, calls the service on a worker
 * thread and, on success, clears the activity stack and opens Login.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bean.RegisterCarResponseMessage;
import com.garmevan.express.bean.RegisterInformation;
import com.garmevan.express.client.ActivityManager;
import com.garmevan.express.client.WebServiceClient;
import com.garmevan.express.controls.CustomImageButton;
import com.garmevan.express.controls.NotifyTakePictureDialog;

/**
 * Registers itself with ActivityManager in onCreate, so a successful submission can pop it along
 * with the other registration screens.
 */
public class CarBaseInformation extends Activity {
	private static final String TAG = "CarBaseInformation";

	// 城市请求代码
	private static final int CITY_REQUESTCODE = 22;
	// 车型请求代码
	private static final int CARTYPE_REQUESTCODE = 23;

	// 城市
	private EditText etCBICity;
	// 车辆类型
	private EditText etCBICarType;
	// 车牌号
	private EditText etCBICarNumber;

	// 身份证件照片
	private CustomImageButton cibCBIIDCardPic;
	/**
	 * Request codes 1 to 6 are passed to TakingPicture through uploadImage. onActivityResult
	 * matches on them to pick the button and upload flag to update.
	 */
	private static final int IDCARD = 1;
	/**
	 * Handler message code for the result of registerStep2; msg.obj carries the
	 * RegisterCarResponseMessage.
	 */
	private static final int FINISHED_REGISTERCAR = 7;
	// 司机照片
	private CustomImageButton cibCBIDriverPic;
	private static final int DRIVERPIC = 2;
	// 车辆照片
	private CustomImageButton cibCBICarPic;
	private static final int CARPIC = 3;
	// 驾驶证照片
	private CustomImageButton cibCBIDriveCardPic;
	private static final int DRIVECARDPIC = 4;
	// 行驶证照片
	private CustomImageButton cibCBIRunCardPic;
	private static final int RUNCARDPIC = 5;
	// 快递证照片
	private CustomImageButton cibCBIServicePic;
	private static final int SERVICEPIC = 6;

	// 是否上传了身份证件
	private boolean isUploadIDCard = false;
	// 是否上传了司机照片
	private boolean isUploadDriverPic = false;
	// 是否上传了车辆照片
	private boolean isUploadCarPic = false;
	// 是否上传了驾驶证片
	private boolean isUploadDriveCardPic = false;
	// 是否上传了行驶证片
	private boolean isUploadRunCardPic = false;
	// 是否上传了快递证片
	private boolean isUploadServicePic = false;

	// 提交按钮
	private Button btnCBISubmit;

	// 司机Id
	private int driverID = 0;
	/**
	 * Password extra from the launching intent, used only to authorise the photo downloads in
	 * initControl; it stays null if the extra is absent.
	 */
	private String password = "";

	private EditText etDBIRealName;

	private TextView tvCBIResult;

	private RegisterInformation registerInformation;
	/**
	 * RegisterState extra from the intent; initControl shows a status line for 3 and 4 and none
	 * for other values.
	 */
	private int registerState = 0;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private Handler handler = null;
	private ProgressDialog progressDialog;
	private static final int FINISHED_GETCITY = 7;

	/**
	 * Download message codes 8 to 13. Each is paired in initControl with image type p1 to p6 in
	 * order, and in handleMessage with the button that shows that photo.
	 */
	private static final int DOWNLOADP1 = 8;// 快递证照片
	private static final int DOWNLOADP2 = 9;// 驾驶证照片
	private static final int DOWNLOADP3 = 10;// 行驶证照片
	private static final int DOWNLOADP4 = 11;// 司机照片
	private static final int DOWNLOADP5 = 12;// 身份证照片
	private static final int DOWNLOADP6 = 13;// 车辆照片

	/**
	 * The handler is bound to the main looper, so results posted by worker threads are applied to
	 * views on the UI thread. It must exist before initControl starts its download threads.
	 */
	private void initHandler() {

		this.handler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every message dismisses the progress dialog, including download results, and not
				// just the submit result.
				if (CarBaseInformation.this.progressDialog != null) {
					CarBaseInformation.this.progressDialog.dismiss();
					CarBaseInformation.this.progressDialog = null;
				}
				// On success the stack is cleared and Login is started. On failure the server
				// message is shown and the method returns. A success message then falls through to
				// the chain below, where 7 reaches super.handleMessage.
				if (msg.what == FINISHED_REGISTERCAR) {
					RegisterCarResponseMessage registerCarResponseMessage = (RegisterCarResponseMessage) msg.obj;
					if (registerCarResponseMessage.getSuccess()) {
						ActivityManager.getActivityManager().popAllActivity();
						Toast.makeText(CarBaseInformation.this,
								"注册成功，请等待我们的客服审核", Toast.LENGTH_SHORT)
								.show();
						Intent loginintent = new Intent(
								CarBaseInformation.this, Login.class);
						loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginintent);
					} else {
						Toast.makeText(CarBaseInformation.this,
								registerCarResponseMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// A null bitmap means the download gave nothing; the button and its flag stay
				// unchanged, so that photo still counts as not uploaded.
				if (msg.what == DOWNLOADP1) {
					if (msg.obj != null) {
						CarBaseInformation.this.cibCBIServicePic
								.setImage((Bitmap) msg.obj);
						CarBaseInformation.this.isUploadServicePic = true;
					}

				} else if (msg.what == DOWNLOADP2) {
					if (msg.obj != null) {
						CarBaseInformation.this.cibCBIDriveCardPic
								.setImage((Bitmap) msg.obj);
						CarBaseInformation.this.isUploadDriveCardPic = true;
					}
				} else if (msg.what == DOWNLOADP3) {
					if (msg.obj != null) {
						CarBaseInformation.this.cibCBIRunCardPic
								.setImage((Bitmap) msg.obj);
						CarBaseInformation.this.isUploadRunCardPic = true;
					}
				} else if (msg.what == DOWNLOADP4) {
					if (msg.obj != null) {
						CarBaseInformation.this.cibCBIDriverPic
								.setImage((Bitmap) msg.obj);
						CarBaseInformation.this.isUploadDriverPic = true;
					}
				} else if (msg.what == DOWNLOADP5) {
					if (msg.obj != null) {
						CarBaseInformation.this.cibCBIIDCardPic
								.setImage((Bitmap) msg.obj);
						CarBaseInformation.this.isUploadIDCard = true;
					}
				} else if (msg.what == DOWNLOADP6) {
					if (msg.obj != null) {
						CarBaseInformation.this.cibCBICarPic
								.setImage((Bitmap) msg.obj);
						CarBaseInformation.this.isUploadCarPic = true;
					}
				} else {
					super.handleMessage(msg);

				}

			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carbaseinformation);
		// 让屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 得到电源管理的实例
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// 得到WakeLock电源锁的实例
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "CarBaseInformationWakeLock");
		// Not counted: acquired in onResume and released in onStop, so a pause and resume without a
		// stop does not leave it held.
		wakeLock.setReferenceCounted(false);

		// The driver ID defaults to 0 when the extra is missing, and any value of 0 or below is
		// treated as absent.
		driverID = this.getIntent().getIntExtra("DriverID", 0);
		if (driverID <= 0) {
			Toast.makeText(this, "未传入司机ID", Toast.LENGTH_SHORT).show();
			finish();
		}
		this.initHandler();

		password = this.getIntent().getStringExtra("Password");
		// IsVerify defaults to true. Only an explicit false loads the saved RegisterInformation;
		// otherwise it stays null and initControl leaves the form empty.
		boolean isVerify = this.getIntent().getBooleanExtra("IsVerify", true);
		if (!isVerify) {
			registerInformation = (RegisterInformation) this.getIntent().getSerializableExtra("RegisterInformation");
			this.registerState = this.getIntent().getIntExtra("RegisterState", 0);
		}
		etDBIRealName = (EditText) this.findViewById(R.id.etDBIRealName);
		// 城市
		etCBICity = (EditText) this.findViewById(R.id.etCBICity);
		etCBICity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CarBaseInformation.this, RegisteCity.class);
				CarBaseInformation.this.startActivityForResult(intent, CITY_REQUESTCODE);

			}
		});

		// 车辆类型
		etCBICarType = (EditText) this.findViewById(R.id.etCBICarType);
		etCBICarType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Vehicle types are listed per city, so the picker needs a positive cityID first
				// and receives the city ID and name.
				if (cityID <= 0) {
					Toast.makeText(CarBaseInformation.this, "请先选择您所在的城市", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(CarBaseInformation.this, CarType.class);
					intent.putExtra("CityID", cityID);
					intent.putExtra("CityName", cityName);
					CarBaseInformation.this.startActivityForResult(intent, CARTYPE_REQUESTCODE);
				}
			}
		});

		// 车牌号
		etCBICarNumber = (EditText) this.findViewById(R.id.etCBICarNumber);

		// 身份证件照片
		cibCBIIDCardPic = (CustomImageButton) this.findViewById(R.id.cibCBIIDCardPic);
		cibCBIIDCardPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each photo button passes its image type and request code. For example, the ID
				// card button sends p5 with IDCARD (1), so the result is routed back to
				// cibCBIIDCardPic.
				uploadImage("p5", IDCARD);
			}
		});

		// 司机照片
		cibCBIDriverPic = (CustomImageButton) this.findViewById(R.id.cibCBIDriverPic);
		cibCBIDriverPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage("p4", DRIVERPIC);
			}
		});

		// 车辆照片
		cibCBICarPic = (CustomImageButton) this.findViewById(R.id.cibCBICarPic);
		cibCBICarPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage("p6", CARPIC);
			}
		});
		// 驾驶证照片
		cibCBIDriveCardPic = (CustomImageButton) this.findViewById(R.id.cibCBIDriveCardPic);
		cibCBIDriveCardPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage("p2", DRIVECARDPIC);
			}
		});
		// 行驶证照片
		cibCBIRunCardPic = (CustomImageButton) this.findViewById(R.id.cibCBIRunCardPic);
		cibCBIRunCardPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage("p3", RUNCARDPIC);
			}
		});
		// 快递证照片
		cibCBIServicePic = (CustomImageButton) this.findViewById(R.id.cibCBIServicePic);
		cibCBIServicePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage("p1", SERVICEPIC);
			}
		});

		// 提交按钮
		btnCBISubmit = (Button) this.findViewById(R.id.btnCBISubmit);
		btnCBISubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCarBaseInformation();
			}
		});

		tvCBIResult = (TextView) this.findViewById(R.id.tvCBIResult);

		// Runs after every view and the handler are set, because it writes into the views and
		// starts threads that post to the handler.
		this.initControl();

		// 将Activity推入Activity管理
		ActivityManager.getActivityManager().pushActivity(this);
	}

	private void initControl() {
		// Fields are only overwritten when the saved value is present. The literal string "null"
		// counts as absent for the plate, car model and model name.
		if (this.registerInformation != null) {
			if (registerInformation.getRealName() != null)
				etDBIRealName.setText(registerInformation.getRealName());
			if (registerInformation.getLicensePlate() != null
					&& !registerInformation.getLicensePlate().equals("null")) {
				etCBICarNumber.setText(registerInformation.getLicensePlate());
			}

			if (registerInformation.getCityName() != null) {
				this.etCBICity.setText(registerInformation.getCityName());
			}
			// The city and vehicle type are static fields, so the values from saved data also
			// carry over to later instances of this screen in the same process.
			if(registerInformation.getCityID() > 0){
				CarBaseInformation.cityID = registerInformation.getCityID();
			}
			
			if(registerInformation.getCityName() != null){
				cityName = registerInformation.getCityName();
			}
			
			if (registerInformation.getCarModel() != null && !registerInformation.getCarModel().equals("null")) {
				// The car model string is parsed as an integer, so a non-numeric value throws
				// NumberFormatException here.
				carTypeID = new Integer(registerInformation.getCarModel());
			}
			if (registerInformation.getCarModeName() != null 
					&& !registerInformation.getCarModeName().equals("null")) {
				etCBICarType.setText(registerInformation.getCarModeName());				
			}
			if(registerState == 3){
				tvCBIResult.setText("您已注册,但未提交审核信息");
			}
			if(registerState == 4){
				tvCBIResult.setText("您已提交审核信息，请等待审核");
			}

			// One thread per stored photo, p1 to p6. Each posts a message whether or not the
			// download returned a bitmap, and the six results can arrive in any order.
			new Thread() {

				@Override
				public void run() {

					Bitmap bitmap = WebServiceClient.downloadImage(CarBaseInformation.this.driverID,
							CarBaseInformation.this.password, "p1");
					Message message = new Message();
					message.what = DOWNLOADP1;
					message.obj = bitmap;

					CarBaseInformation.this.handler.sendMessage(message);

				}

			}.start();
			new Thread() {

				@Override
				public void run() {

					Bitmap bitmap = WebServiceClient.downloadImage(CarBaseInformation.this.driverID,
							CarBaseInformation.this.password, "p2");
					Message message = new Message();
					message.what = DOWNLOADP2;
					message.obj = bitmap;

					CarBaseInformation.this.handler.sendMessage(message);

				}

			}.start();

			new Thread() {

				@Override
				public void run() {

					Bitmap bitmap = WebServiceClient.downloadImage(CarBaseInformation.this.driverID,
							CarBaseInformation.this.password, "p3");
					Message message = new Message();
					message.what = DOWNLOADP3;
					message.obj = bitmap;

					CarBaseInformation.this.handler.sendMessage(message);

				}

			}.start();

			new Thread() {

				@Override
				public void run() {

					Bitmap bitmap = WebServiceClient.downloadImage(CarBaseInformation.this.driverID,
							CarBaseInformation.this.password, "p4");
					Message message = new Message();
					message.what = DOWNLOADP4;
					message.obj = bitmap;

					CarBaseInformation.this.handler.sendMessage(message);

				}

			}.start();

			new Thread() {

				@Override
				public void run() {

					Bitmap bitmap = WebServiceClient.downloadImage(CarBaseInformation.this.driverID,
							CarBaseInformation.this.password, "p5");
					Message message = new Message();
					message.what = DOWNLOADP5;
					message.obj = bitmap;

					CarBaseInformation.this.handler.sendMessage(message);

				}

			}.start();

			new Thread() {

				@Override
				public void run() {

					Bitmap bitmap = WebServiceClient.downloadImage(CarBaseInformation.this.driverID,
							CarBaseInformation.this.password, "p6");
					Message message = new Message();
					message.what = DOWNLOADP6;
					message.obj = bitmap;

					CarBaseInformation.this.handler.sendMessage(message);

				}

			}.start();
		}
	}
	
	/**
	 * The lock is not reference counted, so this single release drops it however many times
	 * onResume acquired it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 释放锁
		this.wakeLock.release();
	}

	/**
	 * Acquired on every resume and held until onStop, keeping the device fully awake while the
	 * form is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获得锁
		this.wakeLock.acquire();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Static state shared by every instance of this activity: set by the city and type pickers and
	 * by initControl, and read by the submit check.
	 */
	private static int cityID = 0;
	private static String cityName = "";
	// 车类型
	private static int carTypeID = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early when no result intent came back, so none of the branches below reads
		// extras from a null intent.
		if (data == null) {
			return;
		}
		// The request codes 22, 23 and 1 to 6 are all distinct, so at most one branch below runs
		// for a given result.
		if (requestCode == CITY_REQUESTCODE) {
			String tempCityName = data.getStringExtra("CityName");
			// The city ID comes back as a string and is parsed. Picking a city clears the vehicle
			// type and resets carTypeID to 0, because types belong to a city.
			cityID = new Integer(data.getStringExtra("CityID"));
			cityName = tempCityName;
			etCBICity.setText(tempCityName);
			etCBICarType.setText("");
			CarBaseInformation.carTypeID = 0;
		}
		if (requestCode == CARTYPE_REQUESTCODE) {
			etCBICarType.setText(data.getStringExtra("CarTypeName"));
			String tempCarTypeID = data.getStringExtra("CarTypeID");
			// The type name is already shown before this check, but carTypeID keeps its old value
			// when the returned ID is empty.
			if (tempCarTypeID == null || tempCarTypeID.length() <= 0) {
				Toast.makeText(CarBaseInformation.this, "未正确选择车辆类型", Toast.LENGTH_SHORT).show();
				return;
			}
			carTypeID = Integer.parseInt(tempCarTypeID);
		}

		// Only an UploadSuccess value of exactly 1 marks the photo as uploaded and shows the
		// returned URL; a missing extra reads as 0 and changes nothing.
		if (requestCode == IDCARD) {
			if (data.getIntExtra("UploadSuccess", 0) == 1) {
				String imageURL = data.getStringExtra("ImageURL");
				cibCBIIDCardPic.setImageUrl(imageURL);
				isUploadIDCard = true;
			}
		}

		if (requestCode == DRIVERPIC) {
			if (data.getIntExtra("UploadSuccess", 0) == 1) {
				String imageURL = data.getStringExtra("ImageURL");
				cibCBIDriverPic.setImageUrl(imageURL);
				isUploadDriverPic = true;
			}
		}

		if (requestCode == CARPIC) {
			if (data.getIntExtra("UploadSuccess", 0) == 1) {
				String imageURL = data.getStringExtra("ImageURL");
				cibCBICarPic.setImageUrl(imageURL);
				isUploadCarPic = true;
			}
		}

		if (requestCode == DRIVECARDPIC) {
			if (data.getIntExtra("UploadSuccess", 0) == 1) {
				String imageURL = data.getStringExtra("ImageURL");
				cibCBIDriveCardPic.setImageUrl(imageURL);
				isUploadDriveCardPic = true;
			}
		}
		
		if (requestCode == RUNCARDPIC) {
			if (data.getIntExtra("UploadSuccess", 0) == 1) {
				String imageURL = data.getStringExtra("ImageURL");
				cibCBIRunCardPic.setImageUrl(imageURL);
				isUploadRunCardPic = true;
			}
		}
		if (requestCode == SERVICEPIC) {
			if (data.getIntExtra("UploadSuccess", 0) == 1) {
				String imageURL = data.getStringExtra("ImageURL");
				cibCBIServicePic.setImageUrl(imageURL);
				isUploadServicePic = true;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 上传图片
	private void uploadImage(String type, int requestCode) {
		// Picks the sample image and hint for the image type. An unknown type keeps the ID card
		// sample and an empty hint.
		int drawableID = R.mipmap.idcard;
		String hintMessage = "";
		if (type.equals("p1")) {
			drawableID = R.mipmap.expresscard;
			hintMessage = "请务必按照上面实例上传，四角对齐，如模糊、反光、太暗、有遮挡，则不予认证";
		} else if (type.equals("p2")) {
			drawableID = R.mipmap.drivecard;
			hintMessage = "请务必按照上面实例上传，四角对齐，如模糊、反光、太暗、有遮挡，则不予认证";
		} else if (type.equals("p3")) {
			drawableID = R.mipmap.runcard;
			hintMessage = "请务必按照上面实例上传，四角对齐，如模糊、反光、太暗、有遮挡，则不予认证";
		} else if (type.equals("p4")) {
			drawableID = R.mipmap.driverphoto;
			hintMessage = "请务必按照上面实例上传，四角对齐，如模糊、反光、太暗、有遮挡，则不予认证";
		} else if (type.equals("p5")) {
			drawableID = R.mipmap.idcard;
			hintMessage = "请务必按照上面实例上传，四角对齐，如模糊、反光、太暗、有遮挡，则不予认证";
		} else if (type.equals("p6")) {
			drawableID = R.mipmap.carphoto;
			hintMessage = "请务必按照上面示例上传，如有车牌遮挡，非45度角白天全车照，则不予认证";
		}
		// The dialog shows the sample first; only OK opens TakingPicture, and Cancel just closes
		// the dialog.
		NotifyTakePictureDialog.Builder builder = new NotifyTakePictureDialog.Builder(this, drawableID, hintMessage);
		builder.setCancelButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOKButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 上传图片
				Intent intent = new Intent(CarBaseInformation.this, TakingPicture.class);
				intent.putExtra("DriverID", driverID);
				intent.putExtra("ImageType", type);
				// The request code passed in is reused here, so the result comes back to the
				// onActivityResult branch for this same photo.
				CarBaseInformation.this.startActivityForResult(intent, requestCode);
			}
		});

		builder.create().show();

	}

	/**
	 * Checks run in a fixed order: name, city, vehicle type, plate number, then five photo flags.
	 * The first failing check shows its toast and stops, so only one problem is reported per tap.
	 */
	private void submitCarBaseInformation() {
		final String realName = etDBIRealName.getText().toString();
		if (realName == null || realName.length() <= 0) {
			Toast.makeText(this, "真实姓名未填写", Toast.LENGTH_SHORT).show();
			return;
		}

		if (cityID <= 0) {
			Toast.makeText(this, "所在城市未选择", Toast.LENGTH_SHORT).show();
			return;
		}

		if (carTypeID <= 0) {
			Toast.makeText(this, "车辆类型未选择", Toast.LENGTH_SHORT).show();
			return;
		}

		final String carNo = etCBICarNumber.getText().toString();
		if (carNo == null || carNo.length() <= 0) {
			Toast.makeText(CarBaseInformation.this, "车牌号未填写", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isUploadIDCard) {
			Toast.makeText(CarBaseInformation.this, "身份证照片未上传", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isUploadDriverPic) {
			Toast.makeText(CarBaseInformation.this, "司机照片未上传", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isUploadCarPic) {
			Toast.makeText(CarBaseInformation.this, "车辆照片未上传", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isUploadDriveCardPic) {
			Toast.makeText(CarBaseInformation.this, "驾驶证照片未上传", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isUploadRunCardPic) {
			Toast.makeText(CarBaseInformation.this, "行驶证照片未上传", Toast.LENGTH_SHORT).show();
			return;
		}

		// This dialog stays up until the handler gets its next message, which dismisses it.
		progressDialog = ProgressDialog.show(CarBaseInformation.this, "", this.getText(R.string.processdata));

		// The network call runs off the main thread, and its response is handed back to the
		// handler as FINISHED_REGISTERCAR.
		new Thread() {
			@Override
			public void run() {

				// 调用网络接口
				RegisterCarResponseMessage registerCarResponseMessage = (RegisterCarResponseMessage) WebServiceClient
						.registerStep2(CarBaseInformation.this.driverID, realName,
								CarBaseInformation.carTypeID, CarBaseInformation.cityID, carNo);

				Message message = new Message();
				message.what = FINISHED_REGISTERCAR;
				message.obj = registerCarResponseMessage;

				CarBaseInformation.this.handler.sendMessage(message);
			}
		}.start();
	}

}
