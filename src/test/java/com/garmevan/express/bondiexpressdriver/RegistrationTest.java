/*
 * Walks the two-step driver sign-up. Login's register button opens DriverBaseInformation (phone,
 * SMS code, password, terms). On success it opens CarBaseInformation (name, city, car type, plate,
 * six photos), or sends an approved driver back to Login. No activity is really launched: each
 * step takes the intent a screen recorded, builds the next activity from it, and returns results
 * with receiveResult. pick and takePhoto follow that same path for RegisteCity, CarType and
 * TakingPicture. The check tests idle the main looper and then scan the Backend server log to show
 * that no request was sent.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevan.express.Backend;
import com.garmevan.express.bean.RegisterResponseMessage;
import com.garmevan.express.client.WebServiceClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Unregistered when a test starts, so step one creates a new driver; 13800000001 is used where
	 * an approved account is needed.
	 */
	private static final String NEW_PHONE = "13900000077";

	/** A device with a back camera. */
	@Before
	public void camera() {
		// The register button checks this feature, and camera id 0 is listed as back-facing for
		// the camera screen; the no-camera test turns the feature off and calls this again to
		// restore it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Consumes the next started intent, checks its target, and builds that activity from it so the
	 * extras reach it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Login → btnRegister → step 1 filled in with the code the stand-in "sent"; then Next. */
	private Activity stepOne(Activity login, String phone, String password) {
		login.findViewById(R.id.btnRegister).performClick();
		Activity step1 = next(login, DriverBaseInformation.class);
		type(step1, R.id.etDBIPhoneNumber, phone);
		// The server writes the code it sends to its log, where smsCode finds it.
		step1.findViewById(R.id.btnDBIGetValidateNumber).performClick();
		// once the code is sent, the button waits out its countdown
		Backend.await(() -> !step1.findViewById(R.id.btnDBIGetValidateNumber).isEnabled());
		// smsCode returns the last code logged for this phone.
		type(step1, R.id.etDBIValidateNumber, ResetPasswordTest.smsCode(backend, phone));
		type(step1, R.id.etDBIPassword, password);
		type(step1, R.id.etDBIPasswordAgain, password);
		type(step1, R.id.etDBIApplyMan, "张伟");
		// Next stays disabled until the terms box is ticked, even with every field filled.
		assertFalse(step1.findViewById(R.id.btnDBINext).isEnabled());
		step1.findViewById(R.id.cbDBIIsAgreeCondition).performClick();
		step1.findViewById(R.id.btnDBINext).performClick();
		return step1;
	}

	@Test
	public void stepOneRegistersANewDriverAndOpensStepTwo() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Activity step1 = stepOne(login, NEW_PHONE, "pass1234");
		// peek leaves the intent queued for the getNextStartedActivity call below.
		Backend.await(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Intent intent = shadowOf(step1).getNextStartedActivity();
		assertEquals(CarBaseInformation.class.getName(), intent.getComponent().getClassName());
		assertEquals(1005, intent.getIntExtra("DriverID", 0));
		assertEquals("pass1234", intent.getStringExtra("Password"));
		assertTrue(intent.getBooleanExtra("IsVerify", false));
	}

	@Test
	public void stepOneForAnApprovedDriverGoesBackToLogin() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Activity step1 = stepOne(login, "13800000001", "123456");
		// An approved phone ends step one by finishing, with a toast and Login, instead of opening
		// step two.
		Backend.await(step1::isFinishing);
		assertEquals("您的账户已审核通过，可以登录使用了", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
	}

	/** Picks a row of a list screen started for result, and hands its result back. */
	private static void pick(Activity caller, Class<? extends Activity> type, int listId, int position) {
		// The same intent serves both to build the list and as the request key when its result is
		// returned.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(type, started.intent).setup().get();
		ListView listView = list.findViewById(listId);
		// Rows load asynchronously, so wait until the wanted position exists.
		Backend.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > position);
		// Lays out the rows so getChildAt(position) returns a view to click.
		shadowOf(listView).populateItems();
		listView.performItemClick(listView.getChildAt(position), position, position);
		assertTrue(list.isFinishing());
		shadowOf(caller).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** A photo button: the notice dialog, then TakingPicture's preview, shot and upload. */
	private static void takePhoto(Activity carBase, int buttonId) {
		ImageButton button = carBase.findViewById(buttonId);
		// The drawable before the shot is the example image; after the upload it must be another
		// one.
		Drawable example = button.getDrawable();
		button.performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.btnNTPGetPicture).performClick();
		assertFalse(notice.isShowing());
		ShadowActivity.IntentForResult started = shadowOf(carBase).getNextStartedActivityForResult();
		assertEquals(TakingPicture.class.getName(), started.intent.getComponent().getClassName());
		Activity camera = Robolectric.buildActivity(TakingPicture.class, started.intent).setup().get();
		SurfaceView preview = camera.findViewById(R.id.svTPPicture);
		// The fake holder never creates a surface itself, so each callback is called by hand to
		// start the preview before the shot.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		camera.findViewById(R.id.btnTPGetPicture).performClick();
		camera.findViewById(R.id.btnTPUpload).performClick();
		Backend.await(camera::isFinishing);
		shadowOf(carBase).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertNotSame(example, button.getDrawable());
	}

	@Test
	public void stepTwoWithCityCarTypePlateAndPhotosSubmits() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Activity step1 = stepOne(login, NEW_PHONE, "pass1234");
		Backend.await(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Activity carBase = next(step1, CarBaseInformation.class);

		type(carBase, R.id.etDBIRealName, "孙立");
		carBase.findViewById(R.id.etCBICity).performClick();
		pick(carBase, RegisteCity.class, R.id.lvRCCity, 1);
		assertEquals("上海", ((EditText) carBase.findViewById(R.id.etCBICity)).getText().toString());
		carBase.findViewById(R.id.etCBICarType).performClick();
		pick(carBase, CarType.class, R.id.lvCTCarType, 1);
		assertEquals("4.2米厢货", ((EditText) carBase.findViewById(R.id.etCBICarType)).getText().toString());
		type(carBase, R.id.etCBICarNumber, "沪A99999");
		// Every one of the six photos is taken, because submit reports any photo not uploaded.
		for (int id : new int[] {R.id.cibCBIIDCardPic, R.id.cibCBIDriverPic, R.id.cibCBICarPic,
				R.id.cibCBIDriveCardPic, R.id.cibCBIRunCardPic, R.id.cibCBIServicePic}) {
			takePhoto(carBase, id);
		}

		// Submit answers asynchronously; success finishes this screen, starts Login, and has also
		// closed step one.
		carBase.findViewById(R.id.btnCBISubmit).performClick();
		Backend.await(carBase::isFinishing);
		assertEquals("注册成功，请等待我们的客服审核", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(carBase).getNextStartedActivity().getComponent().getClassName());
		assertTrue(step1.isFinishing());
	}

	/**
	 * Width of the bitmap an image button shows; it assumes the drawable is a BitmapDrawable.
	 */
	private static int width(Activity activity, int buttonId) {
		return ((BitmapDrawable) ((ImageButton) activity.findViewById(buttonId)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aDriverInStateFourFindsTheFormFilledWithPhotosFromTheServer() throws Exception {
		// the back end holds a driver who submitted step 2 with two photos
		WebServiceClient.sendValidateMessage(NEW_PHONE);
		int driverID = ((RegisterResponseMessage) WebServiceClient.registerDriverBaseInformation(
				NEW_PHONE, ResetPasswordTest.smsCode(backend, NEW_PHONE), "pass1234", "")).getDriverID();
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8 px square, narrower than the example images, so width 8 marks a downloaded
			// photo.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(WebServiceClient.uploadImage(driverID, "p5", photo.getPath()).getSuccess());
		assertTrue(WebServiceClient.uploadImage(driverID, "p1", photo.getPath()).getSuccess());
		assertTrue(WebServiceClient.registerStep2(driverID, "孙立", 3, 2, "沪A99999").getSuccess());

		Activity step1 = stepOne(Robolectric.buildActivity(Login.class).setup().get(), NEW_PHONE, "pass1234");
		Backend.await(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Activity carBase = next(step1, CarBaseInformation.class);
		// the two photos (8 px wide) replace their examples; the car photo keeps its example
		Backend.await(() -> width(carBase, R.id.cibCBIIDCardPic) == 8 && width(carBase, R.id.cibCBIServicePic) == 8);
		assertTrue(width(carBase, R.id.cibCBICarPic) > 8);

		assertEquals("孙立", ((EditText) carBase.findViewById(R.id.etDBIRealName)).getText().toString());
		assertEquals("上海", ((EditText) carBase.findViewById(R.id.etCBICity)).getText().toString());
		assertEquals("4.2米厢货", ((EditText) carBase.findViewById(R.id.etCBICarType)).getText().toString());
		assertEquals("沪A99999", ((EditText) carBase.findViewById(R.id.etCBICarNumber)).getText().toString());
		assertEquals("您已提交审核信息，请等待审核", ((TextView) carBase.findViewById(R.id.tvCBIResult)).getText().toString());
		// the downloaded ID card counts as uploaded: the next missing photo is reported
		carBase.findViewById(R.id.btnCBISubmit).performClick();
		assertEquals("司机照片未上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepOneChecksShowTheirToastsAndMakeNoCall() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		// Without the camera feature the register button only shows a toast and starts nothing;
		// camera() then restores the feature.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		login.findViewById(R.id.btnRegister).performClick();
		assertEquals("您的手机不支持摄像头！请换一个安卓系统的手机进行注册 ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		camera();

		login.findViewById(R.id.btnRegister).performClick();
		Activity step1 = next(login, DriverBaseInformation.class);
		step1.findViewById(R.id.cbDBIIsAgreeCondition).performClick();
		// Each row is phone, code, password, repeat, and expected toast; each row fills one more
		// field than the one before. Lengths 5 and 17 fall just outside 6 to 16.
		String[][] cases = {
				{"", "", "", "", "请输入手机号码！"},
				{NEW_PHONE, "", "", "", "请输入验证码！"},
				{NEW_PHONE, "123456", "", "", "请输入登陆密码！"},
				{NEW_PHONE, "123456", "12345", "12345", "密码长度必须是6至16位"},
				{NEW_PHONE, "123456", "12345678901234567", "12345678901234567", "密码长度必须是6至16位"},
				{NEW_PHONE, "123456", "pass1234", "pass1235", "两次输入的密码不一致，请重新输入！"}};
		for (String[] c : cases) {
			type(step1, R.id.etDBIPhoneNumber, c[0]);
			type(step1, R.id.etDBIValidateNumber, c[1]);
			type(step1, R.id.etDBIPassword, c[2]);
			type(step1, R.id.etDBIPasswordAgain, c[3]);
			step1.findViewById(R.id.btnDBINext).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// unticking the terms disables Next again
		step1.findViewById(R.id.cbDBIIsAgreeCondition).performClick();
		assertFalse(step1.findViewById(R.id.btnDBINext).isEnabled());
		// Runs anything the clicks posted, so a request would be in the log before it is scanned.
		shadowOf(Looper.getMainLooper()).idle();
		for (String line : backend.server.log()) {
			assertFalse(line, line.contains("registerstep1"));
		}
	}

	/** CarBaseInformation's intent as step 1 starts it for a new driver. */
	private static Intent carBaseForNewDriver() {
		return new Intent(RuntimeEnvironment.getApplication(), CarBaseInformation.class)
				.putExtra("DriverID", 1003).putExtra("Password", "111111").putExtra("IsVerify", true);
	}

	@Test
	public void stepTwoChecksShowTheirToastsAndMakeNoCall() {
		Intent intent = carBaseForNewDriver();
		// Built from carBaseForNewDriver's intent, so step one is skipped.
		Activity carBase = Robolectric.buildActivity(CarBaseInformation.class, intent).setup().get();
		carBase.findViewById(R.id.btnCBISubmit).performClick();
		assertEquals("真实姓名未填写", ShadowToast.getTextOfLatestToast());
		type(carBase, R.id.etDBIRealName, "王芳");
		// a new city clears the car type chosen before
		carBase.findViewById(R.id.etCBICity).performClick();
		pick(carBase, RegisteCity.class, R.id.lvRCCity, 0);
		carBase.findViewById(R.id.btnCBISubmit).performClick();
		assertEquals("车辆类型未选择", ShadowToast.getTextOfLatestToast());
		carBase.findViewById(R.id.etCBICarType).performClick();
		pick(carBase, CarType.class, R.id.lvCTCarType, 0);
		carBase.findViewById(R.id.btnCBISubmit).performClick();
		assertEquals("车牌号未填写", ShadowToast.getTextOfLatestToast());
		type(carBase, R.id.etCBICarNumber, "京A00001");
		carBase.findViewById(R.id.btnCBISubmit).performClick();
		// Photos are checked after the text fields, starting with the ID card.
		assertEquals("身份证照片未上传", ShadowToast.getTextOfLatestToast());

		// the notice's cancel closes it; in the camera, upload before a shot is refused
		carBase.findViewById(R.id.cibCBIIDCardPic).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.btnNTPCancel).performClick();
		assertFalse(notice.isShowing());
		// Cancel starts no camera screen.
		assertNull(shadowOf(carBase).getNextStartedActivityForResult());
		carBase.findViewById(R.id.cibCBIIDCardPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNTPGetPicture).performClick();
		Activity camera = Robolectric.buildActivity(TakingPicture.class,
				shadowOf(carBase).getNextStartedActivityForResult().intent).setup().get();
		// Upload before any shot only shows a toast, and the screen stays open.
		camera.findViewById(R.id.btnTPUpload).performClick();
		assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
		assertFalse(camera.isFinishing());

		shadowOf(Looper.getMainLooper()).idle();
		for (String line : backend.server.log()) {
			assertFalse(line, line.contains("registerstep2") || line.contains("image/upload"));
		}
	}

	/** A dialog-style screen covers it for a while, then the driver leaves it: its wake lock is let go. */
	static void coveredThenLeft(Class<? extends Activity> type, Intent intent) {
		// setup runs create, start and resume, so the latest wake lock is the one this screen
		// took.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Covered (pause), back (resume), then left (pause, stop): the lock must not still be held
		// after stop.
		screen.pause().resume().pause().stop();
		assertFalse(lock.isHeld());
	}

	@Test
	public void registrationScreensLetTheirWakeLockGoWhenLeftAfterBeingCovered() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnRegister).performClick();
		coveredThenLeft(DriverBaseInformation.class, shadowOf(login).getNextStartedActivity());
		Intent intent = carBaseForNewDriver();
		coveredThenLeft(CarBaseInformation.class, intent);
		Activity carBase = Robolectric.buildActivity(CarBaseInformation.class, intent).setup().get();
		carBase.findViewById(R.id.etCBICity).performClick();
		// The city field starts RegisteCity for result.
		coveredThenLeft(RegisteCity.class, shadowOf(carBase).getNextStartedActivityForResult().intent);
	}

	@Test
	public void theCameraOpensAgainAfterLeavingAndIsNotUsedOnceReleased() {
		Intent intent = carBaseForNewDriver();
		Activity carBase = Robolectric.buildActivity(CarBaseInformation.class, intent).setup().get();
		carBase.findViewById(R.id.cibCBIIDCardPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNTPGetPicture).performClick();
		ActivityController<TakingPicture> screen = Robolectric.buildActivity(TakingPicture.class,
				shadowOf(carBase).getNextStartedActivityForResult().intent).setup();
		SurfaceView view = screen.get().findViewById(R.id.svTPPicture);
		SurfaceHolder.Callback preview = shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
		// A holder whose getSurface returns a real Surface object, for the preview callback.
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface();
			}
		};
		preview.surfaceCreated(surface);
		// to the home screen and back: the window's surface goes and comes again
		screen.pause().stop();
		preview.surfaceDestroyed(surface);
		// Coming back, the surface is created again, so the preview has to open the camera once
		// more.
		screen.restart().resume();
		preview.surfaceCreated(surface);
		// Reads TakingPicture's private camera field to check the camera it holds after the
		// return.
		Camera camera = ReflectionHelpers.getField(screen.get(), "camera");
		assertFalse(shadowOf(camera).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());

		// the shot cannot be saved (its name is taken by a folder): a second press finds no camera to use
		new File(screen.get().getFilesDir(), "p5.jpg").mkdirs();
		screen.get().findViewById(R.id.btnTPGetPicture).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拍照失败"));
		// Toasts are counted so the second press can be shown to add none.
		int toasts = ShadowToast.shownToastCount();
		screen.get().findViewById(R.id.btnTPGetPicture).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
