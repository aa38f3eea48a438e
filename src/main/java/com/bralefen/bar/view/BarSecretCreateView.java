/*
 * Shows a question fetched from the server as an overlay with two answer buttons, then sends the
 * chosen answer back. requestSecret fetches a SecretShow, and onResponse stores its id in
 * secretId. It then fills the texts through showSecret, makes the view visible and notifies the
 * caller. A click on an answer button reads the answer string from the button's tag, passes it
 * with secretId to submitAnswer and hides the view; the ignore button only hides it. Each network
 * callback first checks isDestroyed, so no view is touched once the hosting Activity is finishing.
 */
package com.bralefen.bar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.secret.SecretShow;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

public class BarSecretCreateView extends RelativeLayout implements
		View.OnClickListener
{

	private Context context;
	
	/**
	 * Id of the question shown most recently. onResponse sets it and submitAnswer reads it, so an
	 * answer is sent for whichever question arrived last.
	 */
	private String secretId;
	
	private TextView  titleView;
	private TextView descView;
	private Button noButton;
	private Button yesButton;
	private Button ignoreButton;
	
	private View backgroundView;


	public interface BarSecretCreateShowListener
	{
		public void onSecretShown(boolean given);
	}
	
	public BarSecretCreateView(Context context)
	{
		this(context, null);
	}

	public BarSecretCreateView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BarSecretCreateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.bar_secret_create_view, this);
		
		backgroundView=(View)findViewById(R.id.bar_secret_create_bg);
		
		 titleView=( TextView)findViewById(R.id.bar_secret_create_title);
		 descView=(TextView)findViewById(R.id.bar_secret_create_desc);
		 noButton=(Button)findViewById(R.id.bar_secret_create_btn_no);
		 yesButton=(Button)findViewById(R.id.bar_secret_create_btn_yes);
		 ignoreButton=(Button)findViewById(R.id.bar_secret_create_btn_ignore);
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
		ignoreButton.setOnClickListener(this);
		// Starts hidden (GONE), so nothing appears until a question with text arrives.
		setSecretCreateVisibility(false);
		loadBackground();

	}
	
	private void loadBackground() {
		String url=BarResManager.getInstance().getSecretCreateBgUrl();
		// With no configured URL, the background stays as the layout inflated it.
		if (!TextUtils.isEmpty(url)) {
			loadBitmap(url);
		}
	}
	
	private void loadBitmap(String imageUrl)
	{
		BarBitmapHelper.BarLoadBitmapTaskCallBack callBack=new BarBitmapHelper.BarLoadBitmapTaskCallBack(backgroundView,imageUrl) {
			
			@Override
			public void onBitmapLoaded(String url, Bitmap bitmap)
			{
				// The load finishes later, and this check keeps a bitmap from being applied once
				// the Activity is finishing.
				if (isDestroyed())
				{
					return;
				}
				
				BitmapDrawable drawable=new BitmapDrawable(bitmap);
				backgroundView.setBackgroundDrawable(drawable);
			}
		};
		BarBitmapHelper.getInstance().loadBitmap(imageUrl,callBack);
	}


	private void showSecret(SecretShow secret)
	{
		titleView.setText(secret.  question);
		descView.setText(secret.note);

		// The first answer goes on the "no" button and the second on the "yes" button, and each
		// text is also set as the tag that onClick submits. With only one answer, the yes button
		// keeps its earlier tag (null at first), so clicking it neither submits nor hides.
		if (secret.answers != null && secret.answers.size() > 0) {
			noButton.setText(secret.answers.get(0));
			noButton.setTag(secret.answers.get(0));
		}
		if (secret.answers != null && secret.answers.size() > 1) {
			yesButton.setText(secret.answers.get(1));
			yesButton.setTag(secret.answers.get(1));
		}
		setSecretCreateVisibility(true);
	}

	public void setSecretCreateVisibility(boolean visibile)
	{
		this.setVisibility(visibile ? View.VISIBLE : View.GONE);
	}

	public void requestSecret(BarSecretCreateShowListener listener)
	{
		// Without a network, the request is dropped silently and the listener is never called.
		if(!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())){
			return;
		}
		BarNetManager.getSecretShow(new ModelRequestListener<SecretShow>()
		{

			@Override
			public void onAsyncResponse(SecretShow secret)
			{

			}

			@Override
			public void onFailure(HttpError error, int code, String message,
					SecretShow secret)
			{

			}

			@Override
			public void onResponse(SecretShow secret)
			{
				if (isDestroyed())
					return;
				// A null result, the shared secretBlocked flag being set, or an empty question
				// each leave the view hidden and the listener not notified.
				if (secret == null
						|| BarStateManager.getInstance().secretBlocked.get()
						|| TextUtils.isEmpty(secret.question))
					return;
				secretId=secret.id;
				showSecret(secret);
				if(listener!=null)
				listener.onSecretShown(true);

			}

		});
	}

	private void submitAnswer(String answer)
	{
		// When offline, this shows a toast and sends nothing; onClick has already checked
		// connectivity with a different utility, so this is a second check at send time.
		if(!HttpUtils.isNetworkAvailable(AppEnvLite.getContext()))
		{
		ToastUtils.showToastRes(AppEnvLite. getContext(), R.string.bar_net_error_tips);
		return ;
		}
		BarNetManager.answerSecret(secretId,answer, new ModelRequestListener<BaseBean>()
		{

			@Override
			public void onAsyncResponse(BaseBean bean)
			{

			}

			@Override
			public void onFailure(HttpError error, int code, String message,
					BaseBean bean)
			{
				if (isDestroyed())
					return;
				ToastUtils.showToast(AppEnvLite.getContext(),message);
			}

			@Override
			public void onResponse(BaseBean bean)
			{
				if (isDestroyed())
					return;
				if(bean!=null){
					if(bean.errno==0){
						
					}
				}

			}

		});
	}
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Answer buttons hide the view only after a String tag is found, so a button with no
		// answer set leaves the question on screen.
		if (id == R.id.bar_secret_create_btn_no || id == R.id.bar_secret_create_btn_yes)
		{
			if(!NetworkUtils.isNetworkConnected(AppEnvLite.getContext()))
			{
				ToastUtils.showToast(AppEnvLite.getContext(),AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
				return ;
			}
			Object object=v.getTag();
			if(object instanceof String){
				String anwser=(String)object;
				submitAnswer(anwser);
				setSecretCreateVisibility(false);
			}
		}
		else if (id == R.id.bar_secret_create_btn_ignore)
		{
			setSecretCreateVisibility(false);
		}

	}
	private boolean isDestroyed() {
		
		// Requires the context given at construction to be an Activity; a null context also counts
		// as destroyed.
		return context==null||((Activity)context).isFinishing();
	}




}
