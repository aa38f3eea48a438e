package com.bralefen.user;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The agreement page's chrome client: the page's title becomes the screen's title.
 */
class AgreementChromeClient extends WebChromeClient {
	private final ActivityUserAgreement activity;

	AgreementChromeClient(ActivityUserAgreement activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		activity.setTitle(title);
	}
}
