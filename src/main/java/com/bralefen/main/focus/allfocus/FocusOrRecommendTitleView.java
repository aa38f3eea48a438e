/*
 * Inflates a white row holding one TextView, and setTitle writes text into that TextView; every
 * constructor runs initView, so setTitle works on any instance.
 */
package com.bralefen.main.focus.allfocus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class FocusOrRecommendTitleView extends RelativeLayout {
	
	private TextView titleView;
	
	public FocusOrRecommendTitleView(Context context) {
		super(context);
		initView(context);
	}
	
    public FocusOrRecommendTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusOrRecommendTitleView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initView(context);
    }
    
    private void initView(Context context) {
    	this.setBackgroundColor(Color.WHITE);
    	LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's children become children of this view, so the
        // findViewById that follows finds XZ.
        inflater.inflate(R.layout.Uh, this, true);
        titleView = (TextView) findViewById(R.id.XZ);        
    }
    
    
    public void setTitle(String title) {
    	titleView.setText(title);
    }

}
