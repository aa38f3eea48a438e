package com.bralefen.detail.gift;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;

/**
 * The gift panels' check of the signed-in user (on showing and after a charge): the profile that
 * comes back is already kept by UserHttpManager.checkUser; an answer whose token the server no
 * longer accepts signs the user out.
 */
public class GiftViewCheckUserCallback implements ModelRequestListener<AuchorMeBean> {

	@Override
	public void onAsyncResponse(AuchorMeBean bean) {
	}

	@Override
	public void onResponse(AuchorMeBean bean) {
	}

	@Override
	public void onFailure(HttpError e, int errno, String msg, AuchorMeBean bean) {
		UserNetHelper.handleErrno(errno);
	}
}
