/*
 * Fragment for the first-time nickname step shown inside MobileLoginActivity. It inflates the
 * nickname layout and hides the back arrow. Taps on the complete button go to
 * CompleteClickListener, and text changes in the signature input go to SignatureTextWatcher.
 * nickText starts empty; the lifecycle overrides other than onCreateView only call super.
 */
package com.bralefen.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;

public class ModifyNickFragment extends Fragment {
	ImageView backButton;
	TextViewWithFont completeButton;
	EditTextWithFont signatureInput;
	
	String nickText = "";
	
	/**
	 * Arguments are an empty Bundle set before the fragment is attached.
	 */
	public static ModifyNickFragment newInstance() {
		ModifyNickFragment fragment = new ModifyNickFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		a.e(MyApplication.getInstance(), "login_phone_first_setnickname_page");
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_nickname, container, false);
		backButton = (ImageView) view.findViewById(R.id.img_back);
		// INVISIBLE hides the back arrow but keeps its layout space, unlike GONE.
		backButton.setVisibility(View.INVISIBLE);
		completeButton = (TextViewWithFont) view.findViewById(R.id.tv_complete);
		completeButton.setOnClickListener(new CompleteClickListener(this));
		signatureInput = (EditTextWithFont) view.findViewById(R.id.edit_signture);
		signatureInput.addTextChangedListener(new SignatureTextWatcher(this));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
