package com.bralefen.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.CommentFragmentListener;

/**
 * The old room's sign-in prompt for a guest: what the guest tried (type) above a button that
 * opens the phone sign-in (MobileLoginActivity, request code 1016, as the room's other prompts).
 */
public class LoginDialog extends Dialog {

	public static final int TYPE_DEFAULT = 0;
	/** The guest tried to praise, or to comment. */
	public static final int TYPE_PRAISE = 1;
	public static final int TYPE_COMMENT = 2;

	private final int type;
	private boolean mobileLogin;
	private CommentFragmentListener fragmentListener;
	private final TextView tip;

	public LoginDialog(Context context, int type) {
		super(context);
		this.type = type;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		tip = new TextView(context);
		tip.setText(type == TYPE_PRAISE ? "登录后才能点赞" : type == TYPE_COMMENT ? "登录后才能评论" : "登录后才能关注主播");
		root.addView(tip);
		Button phone = new Button(context);
		phone.setText("手机号登录");
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhoneLogin();
			}
		});
		root.addView(phone);
		setContentView(root);
	}

	/** Whether the prompt came from the phone sign-in's own entry. */
	public void setMobileLogin(boolean mobileLogin) {
		this.mobileLogin = mobileLogin;
	}

	/** Whether the guest tried to praise (else to comment). */
	public void setPraise(boolean praise) {
		tip.setText(praise ? "登录后才能点赞" : "登录后才能评论");
	}

	/** The screen the prompt belongs to. */
	public void setFragmentListener(CommentFragmentListener listener) {
		this.fragmentListener = listener;
	}

	void openPhoneLogin() {
		Context context = getContext();
		Intent intent = new Intent(context, MobileLoginActivity.class);
		Activity activity = ownerActivity(context);
		if (activity != null) {
			activity.startActivityForResult(intent, 1016);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		dismiss();
	}

	private static Activity ownerActivity(Context context) {
		while (context instanceof android.content.ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
