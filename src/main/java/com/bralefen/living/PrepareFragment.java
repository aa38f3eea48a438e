/*
 * Drives the setup screen shown before a broadcast starts: a title input, tick toggles for
 * location, recording permission and Weibo sharing, and a Prepare or Begin button. The button
 * comes in two variants, a normal one for the toolbar layout and an "Up" one for typing mode.
 * onCreateView only inflates the layout, and every view is looked up in onViewCreated, so the
 * other methods need that to have run. The started flag, set by showLiveButtons, decides whether
 * Begin or Prepare appears on each toolbar switch. Begin hands the title text to LivingActivity.
 */
package com.bralefen.living;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.stats.Analytics;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.comment.CommentListener;
import com.bralefen.comment.MyListenerRelativeLayout;
import com.bralefen.views.ButtonWithFont;
import com.bralefen.views.TextViewWithFont;

public class PrepareFragment extends Fragment implements View.OnClickListener, CommentListener{
    
    RelativeLayout permitLayout;
    RelativeLayout locLayout;
    RelativeLayout weiboLayout;
    RelativeLayout weixinLayout;

	MyListenerRelativeLayout rootLayout;
	View adjustLine;

	ImageView locChoose;
	ImageView permitChoose;
	ImageView weiboChoose;
	TextViewWithFont locText;
    
    /**
     * Toggle states exposed through isLocationOn, isPermitOn and isWeiboOn. weiboOn is recomputed
     * in onViewCreated.
     */
    boolean locOn=true;
    boolean permitOn=true;
    boolean weiboOn=true;

    ButtonWithFont btnBegin;
    ButtonWithFont btnPrepare;
    
    ButtonWithFont btnBeginUp;
    ButtonWithFont btnPrepareUp;
    
    EditText editText;
    
    Handler handler=new Handler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	public PrepareFragment() {

	}
	

    public static PrepareFragment newInstance() {
        PrepareFragment fragment = new PrepareFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.living_prepare_frag_old, container, false);
		return root;
	}

	
	/**
	 * Uses editText, so onViewCreated must have run first.
	 */
	final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) this.editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        
        imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
	}
	
	/**
	 * locText is assigned in onViewCreated, so this must not be called before it.
	 */
	public void setLocation(String place)
	{
		locText.setText(place);
	}
	
	boolean started=false;
	/**
	 * Marks the broadcast as ready and swaps Prepare for Begin only in the variant currently on
	 * screen; isShown also checks the ancestors. The hidden variant picks up the change on the
	 * next showToolbar or hideToolbar, which both read started.
	 */
	public void showLiveButtons()
	{
		started=true;
        if(btnPrepare.isShown())
        {
        	btnPrepare.setVisibility(View.INVISIBLE);
        	btnBegin.setVisibility(View.VISIBLE);
        }
        if(btnPrepareUp.isShown())
        {
        	btnPrepareUp.setVisibility(View.INVISIBLE);
        	btnBeginUp.setVisibility(View.VISIBLE);
        }
	}
	

	
	boolean networkError=false;
	/**
	 * The error text goes on both variants, and the flag turns a later Prepare click into a
	 * cancel.
	 */
	public void showNetworkError() {
		this.btnPrepare.setText("网络不给力，请重试");
		this.btnPrepareUp.setText("网络不给力，请重试");
		this.networkError=true;
	}
	
	public boolean isLocationOn()
	{
		return locOn;
	}

	/**
	 * The Weibo row returns only for a login platform of "sina", compared ignoring case. The
	 * normal Prepare or Begin button is chosen by started, and both Up variants are hidden.
	 */
	@Override
	public void showToolbar() {
		locLayout.setVisibility(View.VISIBLE);
        permitLayout.setVisibility(View.VISIBLE);
		AccountManager am = new AccountManager(getActivity());
		String plat=am.getLoginPlatform();
		locLayout.setVisibility(View.VISIBLE);
		permitLayout.setVisibility(View.VISIBLE);
		if(plat.equalsIgnoreCase("sina"))
		{
			this.weiboLayout.setVisibility(View.VISIBLE);
		}
		if(started)
		{
			this.btnBegin.setVisibility(View.VISIBLE);
		}
		else
		{
			this.btnPrepare.setVisibility(View.VISIBLE);
		}
		this.btnBeginUp.setVisibility(View.GONE);
		this.btnPrepareUp.setVisibility(View.GONE);
	}


	/**
	 * Hides the option rows and the normal buttons, then shows the Up variant of Begin when
	 * started, otherwise the Up variant of Prepare.
	 */
	@Override
	public void hideToolbar() {
        locLayout.setVisibility(View.GONE);
        permitLayout.setVisibility(View.GONE);
        weiboLayout.setVisibility(View.GONE);
        
		this.btnBegin.setVisibility(View.GONE);
		this.btnPrepare.setVisibility(View.GONE);

		if(this.started)
		{
			btnBeginUp.setVisibility(View.VISIBLE);
		}
		else
		{
			btnPrepareUp.setVisibility(View.VISIBLE);
		}

	}

	
	public boolean isWeiboOn()
	{
		return weiboOn;
	}
	
	public boolean isPermitOn()
	{
		return permitOn;
	}
	
	
	/**
	 * Each toggle case sets the image for the new state, read from the old value, then flips the
	 * flag. With locOn true, a click shows un_chosen and leaves locOn false.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_close:
			case R.id.rl_close:
				LivingActivity act=(LivingActivity)getActivity();
				act.onFirstRecordClose();
				break;	
				
			case R.id.layout_loc_sel:
				Analytics.onEvent(MyApplication.getInstance(), "record_location_click");
				if(this.locOn)
				{
					locChoose.setImageResource(R.drawable.un_chosen);
				}
				else
				{
					locChoose.setImageResource(R.drawable.chosen);
				}
				locOn=!locOn;
				break;
				
            case R.id.layout_permit_sel:
            	Analytics.onEvent(MyApplication.getInstance(), "record_record_click");
            	if(this.permitOn)
	            {
            		permitChoose.setImageResource(R.drawable.un_chosen);

	            }
	            else
	            {
            		permitChoose.setImageResource(R.drawable.chosen);
	            }
            	permitOn=!permitOn;
	            break;
	            
            case R.id.layout_weibo_sel:
            	if(this.weiboOn)
	            {
            		weiboChoose.setImageResource(R.drawable.un_chosen);
	            }
	            else
	            {
	            	weiboChoose.setImageResource(R.drawable.chosen);
	            }
            	weiboOn=!weiboOn;
	            break;

			 case R.id.layout_weixin_sel:
				((LivingActivity)getActivity()).onReserved();
				break;

			// Without a prior showNetworkError, Prepare clicks do nothing.
			case R.id.btn_prepare:
			case R.id.btn_prepare_up:
				if(networkError)
				{
					hideKeyboard();
					((LivingActivity)getActivity()).onCancel();
				}
				break;
			// An empty access token counts as logged out, and the title text goes to requestLogin.
			// Otherwise it goes straight to startLiving.
			case R.id.btn_begin:
			case R.id.btn_begin_up:
				hideKeyboard();
				AccountManager am=new AccountManager(getActivity());//我的账号管理器
				if(am.getAccessToken().isEmpty())
				{//check if logined in
					((LivingActivity)getActivity()).requestLogin(editText.getText().toString());
					Analytics.onEvent(MyApplication.getInstance(), "login_fullscreen_record_start");
				}
				else
				{
					((LivingActivity)getActivity()).startLiving(editText.getText().toString());
				}

				break;
            default:
            	break;
		}
	}
    @Override
	public void onDestroyView() {


		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	
	/**
	 * Looks up all views and attaches listeners. rootLayout gets this fragment as its keyboard
	 * listener, and a runnable that shows the keyboard is posted 100 ms later.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rootLayout=(MyListenerRelativeLayout)view.findViewById(R.id.rl_all);
		adjustLine=view.findViewById(R.id.adjust_line);


		rootLayout.setKeyboardListener(this);

        locLayout=(RelativeLayout)view.findViewById(R.id.layout_loc_sel);
        locLayout.setOnClickListener(this);
        
        permitLayout=(RelativeLayout)view.findViewById(R.id.layout_permit_sel);
        permitLayout.setOnClickListener(this);
        
        weiboLayout=(RelativeLayout)view.findViewById(R.id.layout_weibo_sel);
        weiboLayout.setOnClickListener(this);

		weixinLayout=(RelativeLayout)view.findViewById(R.id.layout_weixin_sel);
		weixinLayout.setOnClickListener(this);
        
        btnBeginUp=(ButtonWithFont)view.findViewById(R.id.btn_begin_up);
        btnPrepareUp=(ButtonWithFont)view.findViewById(R.id.btn_prepare_up);
        
		locChoose=(ImageView)view.findViewById(R.id.loc_choose);
		permitChoose=(ImageView)view.findViewById(R.id.permit_choose);
		weiboChoose=(ImageView)view.findViewById(R.id.weibo_choose);

		weiboLayout.setVisibility(View.GONE);
		weixinLayout.setVisibility(View.GONE);
		
		locText=(TextViewWithFont)view.findViewById(R.id.tv_loc);
		
		btnPrepare=(ButtonWithFont)view.findViewById(R.id.btn_prepare);
		btnPrepare.setOnClickListener(this);
		btnPrepareUp.setOnClickListener(this);
		
		btnBegin=(ButtonWithFont)view.findViewById(R.id.btn_begin);
		btnBegin.setOnClickListener(this);
		btnBeginUp.setOnClickListener(this);
				
		Button closeButton=(Button)view.findViewById(R.id.btn_close);//关闭按钮
		RelativeLayout rlClose=(RelativeLayout)view.findViewById(R.id.rl_close);//关闭按钮bg
		rlClose.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	
		editText=(EditText)view.findViewById(R.id.edit);
		editText.setTypeface(FontHelper.getTypeface());
		editText.setOnEditorActionListener(new EditorActionListener(this));
		editText.addTextChangedListener(new PrepareTextWatcher(this));

		//显示键盘
		handler.postDelayed(new PrepareShowRunnable(this), 100);
		
		// Weibo sharing starts off. It is turned on, with its row shown, only for a logged-in
		// account whose platform is "sina". Weixin stays hidden.
		weiboOn=false;
		AccountManager am = new AccountManager(getActivity());
		if(am.getAccessToken().isEmpty())
		{
			weiboLayout.setVisibility(View.GONE);
		}
		else
		{
			String plat=am.getLoginPlatform();
			if(plat.equalsIgnoreCase("sina"))
			{
				weiboLayout.setVisibility(View.VISIBLE);
				weiboOn=true;
			}
		}

        weixinLayout.setVisibility(View.GONE);
		// Only flags that are true get the chosen image; a false flag keeps whatever image the
		// layout sets.
		if(locOn)
		{
			locChoose.setImageResource(R.drawable.chosen);
		}
		if(permitOn)
		{
			permitChoose.setImageResource(R.drawable.chosen);
		}
		if(weiboOn)
		{
			weiboChoose.setImageResource(R.drawable.chosen);
		}
	}
	
}
