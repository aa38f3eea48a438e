/*
 * Shows the signed-in user's profile page: avatar, nickname, signature, praise, fan and follow
 * counts, over a blurred copy of the avatar as the header background. onViewCreated reads the
 * screen height once, fetches the user from AccountManager, binds the views, fills them in
 * refreshUserInfo and then loads the background. reloadUser repeats the fetch, fill and background
 * steps after a login or a settings change. Each click opens an activity with a request code, and
 * onActivityResult maps each code back to a reload, a nickname update, an avatar upload or a fresh
 * user-info request through BindChecker. Background bitmaps come from the FontHelper cache and are
 * blurred at once, or else are loaded by a BitmapLoadTask that hands them to MeBackgroundCallback.
 */
package com.bralefen.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.stats.Analytics;
import com.enrique.stackblur.StackBlurManager;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.bind.BindChecker;
import com.bralefen.detail.BitmapLoadTask;
import com.bralefen.image.ImageLoader;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.ActivityAboutUs;
import com.bralefen.user.ActivityFans;
import com.bralefen.user.ActivityFocus;
import com.bralefen.user.ActivityModifyNickName;
import com.bralefen.user.ActivityPhotoSourceChoose;
import com.bralefen.user.ActivityVideoList;
import com.bralefen.user.SettingActivity;
import com.bralefen.views.PullListener;
import com.bralefen.views.PullScrollView;
import com.bralefen.views.TextViewWithFont;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

public class MeFragment extends Fragment implements View.OnClickListener, PullListener{
	private final int avatarRequestCode = 1001;
	/**
	 * The video list is started with the literal 1014, which equals this value, so its result also
	 * goes through the login branch of onActivityResult.
	 */
	public static final int REQUEST_LOGIN = 1014;
	private final int nicknameRequestCode = 1003;
	private final int followRequestCode = 1004;
	/**
	 * Both are filled once in onViewCreated and stay 0 until then.
	 */
	int screenHeight;
	int headMarginTop;
	/**
	 * A new blur manager replaces this one on each blur, from the cache or from a picked avatar.
	 */
	StackBlurManager blurer;
	/**
	 * This radius is passed to every StackBlurManager.process call in this class.
	 */
	int blurRadius = 30;
	private PullScrollView scrollView;
	private RoundedImageView avatarView = null;
	private RelativeLayout videoLayout;
	private RelativeLayout settingLayout = null;
	private RelativeLayout fansLayout = null;
	private RelativeLayout focusLayout = null;
	private TextViewWithFont nicknameText = null;
	private TextViewWithFont followCountText = null;
	private TextViewWithFont fansCountText = null;
	private TextViewWithFont loginDescText;
	
	private UserBean user = null;
	private TextViewWithFont praiseText;
	private TextViewWithFont descriptionText;
	private TextViewWithFont loginButton;
	ImageView backgroundImage;
	private ImageView cameraIcon;
	private RelativeLayout aboutLayout;
	private ImageLoader imageLoader = null;
	/**
	 * Becomes true at the start of onDestroy, before super runs, and is never reset.
	 */
	boolean destroyed = false;
	View otherView;
	public static MeFragment newInstance() {
		MeFragment fragment = new MeFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	/**
	 * An empty or null avatar shows the default user_bg drawable. A cached avatar is decoded and
	 * blurred on the calling thread. If the cache reports a hit but returns a null bitmap, the
	 * background is left unchanged. Otherwise the bitmap is fetched asynchronously.
	 */
	private void loadBackground(Context context,String avatar){
	  
        if(TextUtils.isEmpty(avatar)){
            backgroundImage.setImageResource(R.drawable.user_bg);
      
        }else{
            
            if(FontHelper.isCached(context, avatar)){
        	Bitmap blurBitmap = FontHelper.getBitmap(context, avatar);
            if(blurBitmap!=null){
        	blurer = new StackBlurManager(blurBitmap);
            Bitmap dstBitmap= blurer.process(blurRadius);
            backgroundImage.setImageBitmap(dstBitmap);
            }
            }else{
            	// THREAD_POOL_EXECUTOR lets this load run in parallel, not queued behind other
            	// AsyncTasks on the default serial executor.
            	new BitmapLoadTask(new MeBackgroundCallback(this,context,avatar),
                        context, avatar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
	}
	
	private void initViews(View view){
        cameraIcon = (ImageView) view.findViewById(R.id.user_center_camera_iv);
	  backgroundImage = (ImageView) view.findViewById(R.id.activity_center_top_imageview);
	  scrollView = (PullScrollView) view.findViewById(R.id.layout_content);
      // The background image is handed to the pull scroll view as its inner view, and this
      // fragment receives its pull callbacks.
      scrollView.setInnerView(backgroundImage);
      scrollView.setListener(this);
      otherView =  view.findViewById(R.id.user_other_view);
      // The runnable is queued on the view's message queue, so it runs on the UI thread after this
      // setup returns.
      otherView.post(new MeOtherViewRunnable(this));

      
		avatarView = (RoundedImageView) view.findViewById(R.id.img_header);
		nicknameText = (TextViewWithFont) view.findViewById(R.id.tv_nickname);
		loginDescText = (TextViewWithFont) view.findViewById(R.id.tv_login_des_tv);
		fansCountText = (TextViewWithFont) view.findViewById(R.id.tv_fans_num);
		followCountText = (TextViewWithFont) view.findViewById(R.id.tv_attention_number);
		videoLayout = (RelativeLayout) view.findViewById(R.id.layout_myvido);
		settingLayout = (RelativeLayout) view.findViewById(R.id.layout_setting);
		fansLayout = (RelativeLayout) view.findViewById(R.id.layout_fans);
		focusLayout = (RelativeLayout) view.findViewById(R.id.layout_focus);
		praiseText = (TextViewWithFont) view.findViewById(R.id.tv_praise_number);
		descriptionText = (TextViewWithFont) view.findViewById(R.id.tv_description);
		loginButton = (TextViewWithFont) view.findViewById(R.id.tv_login_btn);
		aboutLayout = (RelativeLayout)view.findViewById(R.id.layout_about);
		videoLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		focusLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

		
	};
	
	/**
	 * user must already be set, because it is dereferenced without a check. An avatar string of 5
	 * or more characters counts as real and selects white shadowed text styles. A shorter one,
	 * such as "" or "abc", selects the default head and black styles. Login state then decides
	 * whether profile fields or the login prompt are shown.
	 */
	private void refreshUserInfo(){

		imageLoader = ImageLoader.getInstance();
		if(user.getAvatar()!=null&&user.getAvatar().length()>=5){
		    imageLoader.displayImage(user.getAvatar(), avatarView, R.drawable.head_default);
		    nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sigin_icon, 0);
		    
		    nicknameText.setTextAppearance(getActivity(), R.style.text_style_white_shader_larger_larger0);
		    descriptionText.setTextAppearance(getActivity(), R.style.text_style_white_shader_normal0);
		    praiseText.setTextAppearance(getActivity(), R.style.text_style_white_shader_text1);
		}else{
		    
		    avatarView.setImageDrawable(getResources().getDrawable(R.drawable.head_default));
		   
		    nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sigin_icon2, 0);
                    nicknameText.setTextAppearance(getActivity(), R.style.text_style_black_larger_larger0);
                    
                    descriptionText.setTextAppearance(getActivity(), R.style.text_style_black_normal0);
                    
                    praiseText.setTextAppearance(getActivity(), R.style.text_style_black_text1);
		}
		if(AccountManager.getInstance().isLogin()){
		    cameraIcon.setVisibility(View.VISIBLE);
		    loginButton.setVisibility(View.GONE);
		    descriptionText.setVisibility(View.VISIBLE);
		    praiseText.setVisibility(View.VISIBLE);
		    loginDescText.setVisibility(View.GONE);
		    nicknameText.setVisibility(View.VISIBLE);
		    // Appending "" turns the numeric counts into strings for setText.
		    fansCountText.setText(user.getFansNum()+"");
		    followCountText.setText(user.getFocusNum()+"");
		    praiseText.setText("收到的赞："+user.getPraises());
		    if(TextUtils.isEmpty(user.getNickname())){
		        nicknameText.setText("暂无昵称");
		    }else{
		        nicknameText.setText(user.getNickname());
		    }
		    if(TextUtils.isEmpty(user.getSignature())){
		        // An empty signature is set explicitly so that text from an earlier user does not
		        // remain.
		        descriptionText.setText("");
		    }else{
		        descriptionText.setText(user.getSignature());
		    }
		}else{
		    loginDescText.setVisibility(View.VISIBLE);
		    nicknameText.setVisibility(View.GONE);
		    cameraIcon.setVisibility(View.GONE);
		    loginButton.setVisibility(View.VISIBLE);
		    descriptionText.setVisibility(View.GONE);
		    praiseText.setVisibility(View.GONE);
		    // When logged out, the counts are cleared rather than left showing a previous user's
		    // numbers.
		    fansCountText.setText("");
		    followCountText.setText("");
		}

	
	}
	
	/**
	 * The user is fetched again first, because both refreshUserInfo and the background load read
	 * it.
	 */
	public void reloadUser(){
		user = AccountManager.getInstance().getUser(getActivity());
		refreshUserInfo();
		loadBackground(getActivity(),user.getAvatar());
	}
	
	 @Override
	    public void onPullComplete(){

	    }


	    @Override
	    public void onHiddenChanged(boolean hidden) {
	           // Only when the fragment is shown again and a user is logged in does it request
	           // fresh user info. Hiding it does nothing.
	           super.onHiddenChanged(hidden);
	           if(!hidden){
	           if(AccountManager.getInstance().isLogin()){
	              
	               new BindChecker(getActivity()).check(new MeUserInfoCallback(this));
	           }
	           }
	    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An avatar pick must return RESULT_OK, with a "file" extra naming an existing file. The
		// bitmap is shown and blurred into the background at once, and only then uploaded. The
		// upload is started even if decoding returned null.
		if (avatarRequestCode == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String path = data.getStringExtra("file");
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					Bitmap bm = BitmapFactory.decodeFile(path);
					avatarView.setImageBitmap(bm);
					if(bm!=null){
					      blurer = new StackBlurManager(bm);
				            Bitmap dstBitmap= blurer.process(blurRadius);
				            backgroundImage.setImageBitmap(dstBitmap);

					}
					new MeAvatarUploadTask(this).execute(path);
				}
			}
		} else if (nicknameRequestCode == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The new nickname is read from AccountManager rather than from the result intent.
				String nickname = AccountManager.getInstance().getNickname();
				nicknameText.setText(nickname);
			}
		}
		else if (1016 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				MyApplication.getInstance().reinitManagers();
				reloadUser();
			}
		}else if(REQUEST_LOGIN==requestCode){
		    // Only result code 1001 reloads the user after login. RESULT_OK does not.
		    if(resultCode==1001){
		        reloadUser();
		    }
		}else if(followRequestCode==requestCode){

		    		    
        // The follow and fan lists share this code, and any result code triggers a fresh user-info
        // request.
        new BindChecker(getActivity()).check(new MeUserInfoCallback(this));


		}
		// Each branch above runs before super.onActivityResult.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// When logged out, taps on the avatar, follow, fans and settings open the mobile login
		// screen with REQUEST_LOGIN. A nickname tap does nothing when logged out. The video list
		// and about screens open in either state.
		switch (v.getId()) {
		
		case R.id.img_header:{
			if (AccountManager.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), ActivityPhotoSourceChoose.class);
				intent.putExtra("crop", true);
				startActivityForResult(intent, avatarRequestCode);
				Analytics.onEvent(MyApplication.getInstance(), "user_avatar_edit_click");
			} else {
				startActivityForResult(new Intent(getActivity(),MobileLoginActivity.class), REQUEST_LOGIN);
			}
			break;
		}
		case R.id.tv_nickname: {
			if (AccountManager.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), ActivityModifyNickName.class);
				startActivityForResult(intent, nicknameRequestCode);
				Analytics.onEvent(MyApplication.getInstance(), "user_nickname_edit_click");
			}
			break;
		}
		
		case R.id.tv_login_btn: {
		    Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
		    startActivityForResult(intent, REQUEST_LOGIN);
		    Analytics.onEvent(MyApplication.getInstance(), "login_fullscreen_me");
		    break;
		}
		case R.id.layout_focus:{
		    if(AccountManager.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(), ActivityFocus.class);
                    startActivityForResult(intent, followRequestCode);
                    Analytics.onEvent(MyApplication.getInstance(), "me_followed_click");

		    }else{
		        Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
		    }
		    break;
		}
		case R.id.layout_fans:{
		    if(AccountManager.getInstance().isLogin()){

                    Intent intent = new Intent(getActivity(), ActivityFans.class);
                    // Fans reuses followRequestCode, so returning from either list refreshes the
                    // counts.
                    startActivityForResult(intent, followRequestCode);
                    Analytics.onEvent(MyApplication.getInstance(), "me_following_click");
		    }else{
			 
		        Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
		    }
			break;
		}
		
		case R.id.layout_myvido:{
		    Intent intent = new Intent(getActivity(), ActivityVideoList.class);
		    startActivityForResult(intent, 1014);
                    Analytics.onEvent(MyApplication.getInstance(), "me_recorded_click");
		    break;
		}
		
		case R.id.layout_setting:{
		    if(AccountManager.getInstance().isLogin()){
		    
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivityForResult(intent, 1016);
                    Analytics.onEvent(MyApplication.getInstance(), "me_setting_click");
		    }else{
		        Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
		    }
			break;
		}

		case R.id.layout_about:{
		    Intent intent = new Intent(getActivity(), ActivityAboutUs.class);
                    // About is started without a request code, so no result comes back from it.
                    startActivity(intent);
                    Analytics.onEvent(MyApplication.getInstance(), "me_about_click");
		    break;
		}

		default:
			break;

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.activity_user_center, container, false);
	}
	
	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each guard computes its value once per instance, so a recreated view keeps the first
		// measurement.
		if(screenHeight==0){
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
		}
		if(headMarginTop==0){
			headMarginTop = view.getContext().getResources().getDimensionPixelSize(R.dimen.user_head_margin_top);
		}
		// The user is fetched before initViews and refreshUserInfo, because refreshUserInfo
		// dereferences it.
		user = AccountManager.getInstance().getUser(getActivity());
		initViews(view);
		refreshUserInfo();
		loadBackground(view.getContext(),user.getAvatar());
	}

}
