package com.bralefen.fansgroup.viewv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The price options of a fans-group charge in one row: each shown option gives its length in days
 * and its price, and one of them is picked. The picked option wears the price background of the
 * group level's stage. Positions are the indexes of the list handed to setData, so an option that
 * is not shown keeps its index without a view.
 */
public class FansGroupPriceView extends LinearLayout {

    /** Told when the user picks an option: its index in the data and its bean. */
    public interface ClickListener {
        void onPriceSelected(int position, @Nullable FansGroupPriceBean bean);
    }

    private final List<FansGroupPriceBean> beans = new ArrayList<>();
    private final List<TextView> optionViews = new ArrayList<>();
    private ClickListener clickListener;
    private int selectedIndex = -1;
    private int selectedBackground;

    public FansGroupPriceView(Context context) {
        this(context, null);
    }

    public FansGroupPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Shows the options of beans; level picks the stage whose background marks the picked one. */
    public void setData(List<FansGroupPriceBean> data, int level) {
        beans.clear();
        optionViews.clear();
        removeAllViews();
        selectedIndex = -1;
        selectedBackground = ClubInfo.getStageConfig(level).tvFansGroupPriceBgStageDrawableResId;
        if (data != null) {
            beans.addAll(data);
        }
        for (int i = 0; i < beans.size(); i++) {
            FansGroupPriceBean bean = beans.get(i);
            if (bean == null || !bean.canshow()) {
                optionViews.add(null);
                continue;
            }
            TextView option = new TextView(getContext());
            option.setGravity(Gravity.CENTER);
            option.setText(getContext().getString(R.string.fans_group_price_option, bean.day, bean.amount));
            final int position = i;
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                    if (clickListener != null) {
                        clickListener.onPriceSelected(position, getSelectedBean());
                    }
                }
            });
            addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            optionViews.add(option);
        }
    }

    /** Picks the option at index without telling the listener; an index without a shown option picks none. */
    public void setSelectedIndex(int index) {
        selectedIndex = index >= 0 && index < optionViews.size() && optionViews.get(index) != null ? index : -1;
        for (int i = 0; i < optionViews.size(); i++) {
            TextView option = optionViews.get(i);
            if (option == null) {
                continue;
            }
            boolean selected = i == selectedIndex;
            option.setSelected(selected);
            if (selected) {
                option.setBackgroundResource(selectedBackground);
            } else {
                option.setBackground(null);
            }
        }
    }

    /** The picked option's bean, null when none is picked. */
    @Nullable
    public FansGroupPriceBean getSelectedBean() {
        return selectedIndex >= 0 ? beans.get(selectedIndex) : null;
    }
}
