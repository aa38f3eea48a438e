/*
 * Shows a full-width gift picker dialog for a say-hello flow: onCreate inflates the layout and
 * wires a GiftView to this dialog's public eventSubject. It then passes the GiftView the anchor
 * and SayHelloListener stored earlier by setListenerAnchor. show, dismiss and cancel keep
 * GiftViewPlatFromState marked shown or hidden in step with the dialog.
 */
package com.bralefen.newimchat.newsyahello;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;

public class NewSayHelloGiftDialog extends Dialog {

	private AuchorBean anchor;

	private View closeView;
	private GiftView giftView;


	/**
	 * Read only once, in onCreate, so setListenerAnchor has to be called before the first show()
	 * for the GiftView to receive the listener and anchor.
	 */
	private SayHelloListener listener;

	public GiftEventSubject eventSubject = new GiftEventCenter();
	private Activity activity;
	public NewSayHelloGiftDialog(Activity ctx) {
		super(ctx, com.bralefen.baseui.R.style.v);
		activity = ctx;
	}

	private void ensureHallData() {

		if (VirtualHallDataManager.getInstance().getHallData() == null) {
			VirtualHallDataManager.getInstance().setHallData(null);
		}
	}

	/**
	 * Does nothing until onCreate has run, because giftView is only assigned there.
	 */
	public void clearGiftView(){
		if(giftView!=null){
			giftView.clear();
		}
	}

    public void setListenerAnchor(SayHelloListener listener,AuchorBean anchor) {
        this.listener = listener;
        this.anchor = anchor;
    }

	public interface SayHelloListener {
        void onGiftSelected(GiftModel model);
    }



	@Override
    public void cancel() {
        super.cancel();
        GiftViewPlatFromState.markHidden();
    }
	
	@Override
	public void dismiss() {
		super.dismiss();
		GiftViewPlatFromState.markHidden();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also marked in show(); onCreate runs inside the first show(), so the state is set on
		// both paths.
		GiftViewPlatFromState.markShown();
		setContentView(View.inflate(activity, R.layout.Cd, null));

		WindowManager.LayoutParams attr = getWindow().getAttributes();

		// Width matches the parent and height wraps the content; the keyboard stays hidden when
		// the dialog opens, and the window resizes if the keyboard appears.
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attr);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		closeView = findViewById(R.id.LR);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});


		ensureHallData();

		giftView = findViewById(R.id.oG);
		giftView.setEventSubject(eventSubject);
		giftView.showGiftWithCount(4, "message", "", 104);
		giftView.setMode(4);
		giftView.setPlatform(229);
		giftView.setCompact(true);
		giftView.setTouchable(true);
		giftView.setMuted(false);
		// The same anchor object goes to both setAnchor and setAuthor.
		giftView.setAnchor(anchor);
		giftView.setLocked(false);
		giftView.setAuthor(anchor);
		giftView.setSayHelloListener(true,listener);
		giftView.startLoading();


		// A touch outside cancels the dialog, and that path reaches the markHidden call in
		// dismiss().
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		GiftViewPlatFromState.markShown();
		super.show();

	}
}
