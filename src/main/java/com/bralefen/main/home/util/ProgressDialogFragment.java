/*
 * Shows a non-dismissable progress dialog whose optional message comes from a string resource id.
 * newInstance stores the id in the fragment arguments under "content", onCreate applies the custom
 * dialog theme and reads the id back into messageResId, and onCreateView inflates the progress
 * layout and shows or hides the text. Because the id travels in the arguments, the message is
 * restored when the system re-creates the fragment.
 */
package com.bralefen.main.home.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;

public class ProgressDialogFragment extends DialogFragment {
	private int messageResId;
	
	   /**
     * @param content
     *            String resource id of the text to display, or 0 for none
     * @return A new instance of ProgressDialogFragment.
     */
    public static ProgressDialogFragment newInstance(int content) {
	ProgressDialogFragment newInstance = new ProgressDialogFragment();
	Bundle args = new Bundle();
	args.putInt("content", content);
	newInstance.setArguments(args);
	return newInstance;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	    setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_CustomDialog);

	Bundle args = getArguments();
	// Assumes the fragment was built through newInstance; without arguments getArguments() returns
	// null and this line throws.
	messageResId = args.getInt("content");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.progress_view, container, false);
	TextView text = (TextView) v.findViewById(R.id.dlg_text_info);
	// An id of 0 means no message, so the text view is removed from layout (GONE) rather than left
	// as an empty gap.
	if (messageResId == 0) {
	    text.setVisibility(View.GONE);
	} else {
	    text.setVisibility(View.VISIBLE);
	    text.setText(messageResId);
	}
	// getDialog() is null when the fragment is embedded as a plain view instead of shown as a
	// dialog, so the outside-touch setting is applied only when a dialog exists.
	Dialog mDialog = getDialog();
	if (null != mDialog) {
	    mDialog.setCanceledOnTouchOutside(false);
	}
	return v;
    }


}
