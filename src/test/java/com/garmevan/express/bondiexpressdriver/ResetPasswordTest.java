/*
 * Tests the forgotten-password flow. Login's btnForgetPwd opens ResetPassword, which requests an
 * SMS code for a phone and then sets a new password with it. The Login screen underneath then logs
 * in with the new password. smsCode reads the code from the Backend rule's server log, and
 * RegistrationTest uses it as well. The check test confirms each local rule's toast and then shows
 * from the same log that none of the endpoints it names were called.
 */
package com.garmevan.express.bondiexpressdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garmevan.express.Backend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	@Rule
	public Backend backend = new Backend();

	private static final String PHONE = "13800000004";

	/** Login, then its btnForgetPwd: the ResetPassword screen it starts. */
	private Activity openResetPassword(Activity login) {
		login.findViewById(R.id.btnForgetPwd).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ResetPassword.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ResetPassword.class, intent).setup().get();
	}

	/** The code the stand-in "sent" to this phone, from its log. */
	static String smsCode(Backend backend, String phone) {
		// Built from the phone; phone numbers here are digits only, which are not regex
		// metacharacters.
		Pattern sms = Pattern.compile("SMS to " + phone + ": validation code (\\d+)");
		String code = null;
		// Keeps the last match, so after several requests the newest code wins; null if no code
		// was logged.
		for (String line : backend.server.log()) {
			Matcher m = sms.matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void newPasswordIsSetWithTheSmsCodeAndThenLogsIn() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Activity reset = openResetPassword(login);

		type(reset, R.id.etRPPhoneNumber, PHONE);
		reset.findViewById(R.id.btnRPGetValidateCode).performClick();
		Backend.await(() -> "请求验证码成功，请注意查看您的手机短信！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the code is sent, the button shows 60, the start of its countdown.
		assertEquals("60", ((Button) reset.findViewById(R.id.btnRPGetValidateCode)).getText().toString());
		String code = smsCode(backend, PHONE);

		type(reset, R.id.etRPValidateNumber, code);
		type(reset, R.id.etRPResetPassword, "newpass88");
		type(reset, R.id.etRPResetPasswordAgain, "newpass88");
		reset.findViewById(R.id.btnResetPasswordConfirm).performClick();
		Backend.await(reset::isFinishing);
		assertEquals("更改密码成功！", ShadowToast.getTextOfLatestToast());
		// ResetPassword finishes only itself; Login stays open and is used below.
		assertFalse(login.isFinishing());

		// back on Login, the new password logs in
		type(login, R.id.etUserName, PHONE);
		type(login, R.id.etPassword, "newpass88");
		login.findViewById(R.id.btnLogin).performClick();
		// Login's request is asynchronous, so wait until it starts the next screen.
		Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(backend.server.log().contains("POST user/login -> 成功"));
		assertEquals(WaitingOrder.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksShowTheirToastsAndMakeNoCall() {
		Activity reset = openResetPassword(Robolectric.buildActivity(Login.class).setup().get());
		// With every field empty, both buttons report the missing phone first.
		reset.findViewById(R.id.btnRPGetValidateCode).performClick();
		assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());
		reset.findViewById(R.id.btnResetPasswordConfirm).performClick();
		assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.etRPPhoneNumber, PHONE);
		type(reset, R.id.etRPValidateNumber, "123456");
		type(reset, R.id.etRPResetPassword, "12345");
		type(reset, R.id.etRPResetPasswordAgain, "12345");
		reset.findViewById(R.id.btnResetPasswordConfirm).performClick();
		// Five characters is one under the 6 to 16 range; the seventeen below is one over.
		assertEquals("新密码必须是6到16位字符！", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.etRPResetPassword, "12345678901234567");
		type(reset, R.id.etRPResetPasswordAgain, "12345678901234567");
		reset.findViewById(R.id.btnResetPasswordConfirm).performClick();
		assertEquals("新密码必须是6到16位字符！", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.etRPResetPassword, "123456");
		type(reset, R.id.etRPResetPasswordAgain, "123457");
		reset.findViewById(R.id.btnResetPasswordConfirm).performClick();
		assertEquals("两次输入的密码不相同，请重新输入！", ShadowToast.getTextOfLatestToast());

		// Runs anything the clicks posted before the log is scanned.
		shadowOf(Looper.getMainLooper()).idle();
		for (String line : backend.server.log()) {
			assertFalse(line, line.contains("user/loginpre") || line.contains("user/resetpwd"));
		}
		assertFalse(reset.isFinishing());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void coveredThenLeftItLetsItsWakeLockGo() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnForgetPwd).performClick();
		// Reuses RegistrationTest's covered-then-left lifecycle on the screen Login starts.
		RegistrationTest.coveredThenLeft(ResetPassword.class, shadowOf(login).getNextStartedActivity());
	}
}
