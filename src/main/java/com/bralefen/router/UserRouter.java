package com.bralefen.router;

import com.bralefen.bean.AuchorMeBean;

/**
 * What the user requests' listeners ask of the account side of the app once a login, register,
 * activation or follow answer has come: forget the old login, keep the new user, finish the login,
 * and keep a user's follow state.
 */
public interface UserRouter {

	void clearLoginInfo();

	void updateUser(AuchorMeBean user);

	void onLoginSuccess(AuchorMeBean user, String source, boolean isSubstitute);

	void setFollowed(String uid, boolean followed);
}
