/*
 * Shows one city cell with an icon, a title and a GPS marker, and reports clicks on the whole cell
 * to a registered Listener along with the bound city. Child views are looked up in
 * onFinishInflate, so the view must be inflated from a layout holding those ids before bindCity is
 * called.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.feed.stagged.StaggeredColors;

public class CityIconGridView extends RelativeLayout implements View.OnClickListener {

    private CityIconManager.CityIconBean city;

    private SimpleDraweeView iconView;

    private TextView titleView;

    private ImageView gpsIcon;

    private Listener listener;

    public CityIconGridView(Context context) {
        super(context);
    }

    public CityIconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityIconGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (SimpleDraweeView) findViewById(R.id.city_icon);
        titleView = (TextView) findViewById(R.id.city_title);
        gpsIcon = (ImageView)findViewById(R.id.gps_location);
        setOnClickListener(this);
    }

    public void bindCity(CityIconManager.CityIconBean city, boolean isGpsLocation){
        this.city = city;
        // ALL_CITY is detected by reference and shows the local city_more drawable. Any other city
        // loads its icon through Fresco over a background color taken from StaggeredColors.
        if (city == CityIconManager.CityIconBean.ALL_CITY) {
            iconView.setImageResource(R.drawable.city_more);
        } else {
            FrescoImageLoader.getInstance()
                    .loadImage(iconView, city.icon);
            iconView.setBackgroundColor(StaggeredColors.getColor());
        }
        titleView.setText(city.title);
        if(isGpsLocation) {
            gpsIcon.setVisibility(VISIBLE);
        }else{
            // INVISIBLE keeps the marker's layout space, unlike GONE.
            gpsIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored, and before bindCity runs the reported city is
        // null.
        if (listener != null) {
            listener.onCityClicked(city, v);
        }
    }

    public interface Listener {
        void onCityClicked(CityIconManager.CityIconBean city, View v);
    }

    public void setListener(Listener l) {
        this.listener = l;
    }


}
