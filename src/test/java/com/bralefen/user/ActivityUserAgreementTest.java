package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bralefen.R;
import com.bralefen.login.MobileLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's agreement link opens the agreement page, which loads it and closes on back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserAgreementTest {

	@Test
	public void theAgreementLinkOpensThePageWithItsTitle() {
		MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
		login.findViewById(R.id.agreement2).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityUserAgreement.class.getName(), intent.getComponent().getClassName());

		ActivityUserAgreement page = Robolectric.buildActivity(ActivityUserAgreement.class, intent).setup().get();
		WebView web = page.findViewById(R.id.user_agreen_webview);
		assertEquals("http://www.liveapp.example/agreement.html", shadowOf(web).getLastLoadedUrl());
		// The page's title becomes the screen's title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Agreement");
		assertEquals("Agreement", page.getTitle().toString());

		page.backListener(null);
		assertTrue(page.isFinishing());
	}
}
