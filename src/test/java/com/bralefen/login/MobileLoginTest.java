package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.test.core.app.ApplicationProvider;

/** The phone login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

	private static File data;
	private static BackendStandIn backend;

	@BeforeClass
	public static void startBackend() throws IOException {
		data = Files.createTempDirectory("login-backend").toFile();
		if (System.getProperty(BackendStandIn.PROPERTY) == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
			}
		}
		// HttpConstant may already hold an address (one JVM runs many tests): serve there.
		backend = new BackendStandIn(data, null);
		backend.start(URI.create(HttpConstant.BACKEND).getPort());
		// Connections kept from an earlier server on that port are dead (the client does not retry).
		HttpClientNative.getInstance().getClient().connectionPool().evictAll();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		HttpClientNative.getInstance().getClient().connectionPool().evictAll();
	}

	private static void answer(String path, String json) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private MobileLoginActivity typeAndLogin() throws InterruptedException {
		MobileLoginActivity activity = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_mobile)).setText("13800000000");
		((EditText) activity.findViewById(R.id.edit_code)).setText("123456");
		activity.findViewById(R.id.login).performClick();
		for (int i = 0; i < 300 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return activity;
	}

	@Test
	public void phoneLoginSignsInAndClosesWithSuccess() throws Exception {
		answer("Login/MOBILE_LOGIN.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"uid\":\"10001\",\"token\":\"t-1\",\"nickname\":\"ann\","
				+ "\"noble\":{\"id\":3,\"mystery_online\":true}}}");

		Heard heard = new Heard();
		EventBusManager.getInstance().getEventBus().register(heard);
		MobileLoginActivity activity;
		try {
			activity = typeAndLogin();
		} finally {
			EventBusManager.getInstance().getEventBus().unregister(heard);
		}

		assertTrue(activity.isFinishing());
		assertEquals(MobileLoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(activity).getResultCode());
		assertEquals("t-1", UserUtilsLite.getToken());
		// the screens that wait for a login hear of it (LoginResponseListener)
		assertEquals(15, heard.beans.get(0).type);
		assertEquals("10001", heard.beans.get(0).anchorBean.uid);
		assertEquals("mobile", UserUtils.getSource());
		// the noble rank of the answer is kept for the gift panels
		assertTrue(UserUtils.isNoble());
		assertEquals("3", UserUtils.getNobleId());
		assertTrue(UserUtils.getMysteryOnline());
		// the sign-in's own request (the chat's long link asks group/longLinkToken after it)
		BackendStandIn.Recorded sent = null;
		for (BackendStandIn.Recorded r : backend.requests()) if (r.path.equals("/Login/MOBILE_LOGIN")) sent = r;
		assertEquals("POST", sent.method);
		assertTrue(sent.body, sent.body.contains("mobile=13800000000") && sent.body.contains("code=123456"));
	}

	@Test
	public void refusedLoginStaysOnTheScreenWithTheServersMessage() throws Exception {
		answer("Login/MOBILE_LOGIN.json", "{\"errno\":1201,\"errmsg\":\"wrong code\",\"data\":{}}");

		MobileLoginActivity activity = typeAndLogin();

		assertFalse(activity.isFinishing());
		assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
		// the wait dialog that the login button put up is closed again
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof com.bralefen.views.ConfirmDialog);
		assertEquals(activity.getString(R.string.text_loading_later), ((android.widget.TextView) loading.findViewById(R.id.dlg_text_info)).getText().toString());
		assertFalse(loading.isShowing());
		assertFalse(UserUtilsLite.isLogin());
	}

	@Test
	public void nicknameStepSendsTheNicknameAndClosesWithSuccess() throws Exception {
		answer("Login/UPDATE_PROFILES.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}");
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MobileLoginActivity.class).putExtra("modifynick", "modifynick");
		MobileLoginActivity activity = Robolectric.buildActivity(MobileLoginActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.edit_signture)).setText("ann");
		Heard heard = new Heard();
		EventBusManager.getInstance().getEventBus().register(heard);
		activity.findViewById(R.id.tv_complete).performClick();
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		EventBusManager.getInstance().getEventBus().unregister(heard);

		assertEquals(MobileLoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(activity).getResultCode());
		assertEquals("ann", UserUtilsLite.getUserNickname());
		// the changed profile is told as ModifyUserListener tells it
		assertEquals(6, heard.beans.get(0).type);
		// a screen that reloads the user's info on that event may ask after it, so the profile's request is looked up
		boolean sent = false;
		for (BackendStandIn.Recorded r : backend.requests()) {
			sent |= (r.method + " " + r.path + " " + r.body).equals("POST /Login/UPDATE_PROFILES profiles=%7B%22nickname%22%3A%22ann%22%7D");
		}
		assertTrue(sent);
	}

	@Test
	public void refusedCodeRequestEndsTheCountdownSoTheButtonWorksAgain() throws Exception {
		answer("Login/MOBILE_CODE.json", "{\"errno\":1101,\"errmsg\":\"too often\",\"data\":{}}");
		MobileLoginActivity activity = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_mobile)).setText("13800000000");

		activity.findViewById(R.id.btn_code).performClick();
		assertTrue(activity.codeSent);
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals("too often", ShadowToast.getTextOfLatestToast());
		assertEquals("POST /Login/MOBILE_CODE mobile=13800000000", last());
		assertFalse(activity.codeSent);
		assertTrue(activity.codeReady);
		assertEquals(null, activity.countdownTimer);
	}

	@Test
	public void splashSendsAStoredAccountWithoutNicknameToTheLoginScreenToSetOne() throws Exception {
		answer("Login/GET_USER_INFO.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"uid\":\"10001\",\"nickname\":\"\"}}");
		ApplicationProvider.getApplicationContext().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
				.putString(UserUtilsLite.KEY_UID, "10001").putString(UserUtilsLite.KEY_TOKEN, "t-1").commit();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();

		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(cover).getNextStartedActivity();
			Thread.sleep(10);
		}

		assertEquals(MobileLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("modifynick", next.getStringExtra("modifynick"));
		assertEquals("GET /Login/GET_USER_INFO", last().substring(0, last().indexOf(' ', 4)));
	}

	public static class Heard {
		final List<UserBean> beans = new CopyOnWriteArrayList<>();

		@Subscribe
		public void onUser(UserBean bean) {
			beans.add(bean);
		}
	}

	private static String last() {
		BackendStandIn.Recorded sent = backend.requests().get(backend.requests().size() - 1);
		return sent.method + " " + sent.path + " " + sent.body;
	}
}
