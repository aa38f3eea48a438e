/*
 * A tag cell built from XML that shows a tip's title and sends taps to one of two callbacks.
 * setTip stores the tip and sets the cell's visibility, and the two setters record a callback
 * along with the cell's position. The click listener, attached in onFinishInflate, calls delete
 * when the check icon is shown and select otherwise.
 */
package com.bralefen.main.exploretag.manager.easytagdragview.widget;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.exploretag.manager.ExploreTagManagerActivity;
import com.bralefen.main.exploretag.manager.easytagdragview.adapter.AbsTipAdapter;
import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;

public class TipItemView extends RelativeLayout {

    public interface OnSelectedListener {
        void onSelected(Tip tip, int position, View view);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(Tip tip, int position, View view);
    }

    private static final ClipData emptyClipData = ClipData.newPlainText("", "");
    private TextView titleText;
    private ImageView checkIcon;

    private int position;
    protected OnSelectedListener onSelectedListener;
    private Tip tip;
    protected OnDeleteClickListener onDeleteClickListener;

    /**
     * The tip is stored even when it is null or the empty placeholder, so getTip still returns it
     * while the cell is invisible. Only a TitleCategoryBeanTip updates the title; any other tip
     * keeps the text the view already had.
     */
    public void setTip(Tip tip) {
        this.tip = tip;
        if (tip == null || tip == AbsTipAdapter.EMPTY_TIP) {
            setVisibility(INVISIBLE);
            return;
        }

        if(tip instanceof ExploreTagManagerActivity.TitleCategoryBeanTip){
            titleText.setText(((ExploreTagManagerActivity.TitleCategoryBeanTip) tip).name);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Both setters write the same position field, so whichever ran last decides the position
     * passed to either callback.
     */
    public void setOnDeleteClickListener(int position, final OnDeleteClickListener onDeleteClickListener) {
        this.position = position;
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnSelectedListener(int position, OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        this.position = position;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so they are looked up here; hideCheckIcon,
        // showCheckIcon and clicks all need checkIcon to be found first.
        setOnClickListener(createClickListener());
        titleText = (TextView)findViewById(R.id.tW);
        checkIcon = (ImageView)findViewById(R.id.sW);
    }

    public TipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected View.OnClickListener createClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false if the icon or any ancestor is not visible, so a hidden icon
                // sends the tap to selection; a missing listener makes the tap do nothing.
                if (checkIcon.isShown()) {
                    if(onDeleteClickListener != null)
                    {
                        onDeleteClickListener.onDeleteClick(tip, position, TipItemView.this);
                    }

                }
                else {
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(tip, position, TipItemView.this);
                    }
                }
            }
        };
    }


    public Tip getTip() {
        return tip;
    }

    public void hideCheckIcon() {
        checkIcon.setVisibility(View.GONE);
    }

    public void showCheckIcon() {
        checkIcon.setVisibility(View.VISIBLE);
    }
}
