/*
 * Inflates a layout with an icon and a count label, and setCount clamps the number and sizes the
 * label by its digit count.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class RedPacketView extends RelativeLayout {
  TextView countView;
  public RedPacketView(Context context) {
    this(context, null);
  }
  /**
   * Values below 1 show 1 and values above 9999 show 9999, so the length is 1 to 4; e.g. 250 has
   * three digits, giving text size 12 and a bottom margin of 5 passed to dip2px.
   */
  public void setCount(int count) {
    if(count <= 0) {
      count = 1;
    }else if (count > 9999) {
      count = 9999;
    }
    int len = String.valueOf(count).length();
    int textSize = 10;
    int margin = 3;
    if(len == 1) {
      textSize = 16;
      margin = 3;
    }else if(len == 2) {
      textSize = 14;
      margin = 4;
    }else if(len == 3) {
      textSize = 12;
      margin = 5;
    }else if(len == 4) {
      textSize = 10;
      margin = 6;
    }
    countView.setTextSize(textSize);
    // The margin is set only when layout params already exist, and they are cast to RelativeLayout
    // params.
    RelativeLayout.LayoutParams lp = (LayoutParams) countView.getLayoutParams();
    if (lp != null) {
      lp.setMargins(0, 0, 0, DisplayUtils.dip2px((float) margin));
      countView.setLayoutParams(lp);
    }
    countView.setText(String.valueOf(count));
  }
  public RedPacketView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.a9o, this, true);
    ImageView iconImage = (ImageView) findViewById(R.id.hg);
    countView = (TextView) findViewById(R.id.cd0);
    LivingLog.d("redpacket-debug", "RedPacketView: " + (countView == null));
  }
}
