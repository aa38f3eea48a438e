package com.bralefen.fansgroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.JumpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner of the fans-group pages: one page per card, its image; a tap opens the card's target
 * as an inner web page, titled with the privilege title and subtitle that the page has set.
 */
public class FansGroupBannerView extends FrameLayout {

    private final List<CardInfo> cards = new ArrayList<>();
    private final ViewPager pager;
    private String privilegeTitle;
    private String privilegeSubtitle;

    public FansGroupBannerView(Context context) {
        this(context, null);
    }

    public FansGroupBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new CardAdapter());
    }

    /** Shows these cards in place of the ones shown; null shows none. */
    public void setBanners(List<CardInfo> list) {
        cards.clear();
        if (list != null) {
            cards.addAll(list);
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    public void clearBanners() {
        setBanners(null);
    }

    public void setPrivilegeTitle(String title) {
        privilegeTitle = title;
    }

    public void setPrivilegeSubtitle(String subtitle) {
        privilegeSubtitle = subtitle;
    }

    private final class CardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final CardInfo card = cards.get(position);
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            FrescoImageLoader.getInstance().loadImage(image, card.image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(card.target)) {
                        JumpUtils.H5Inner.create(card.target).setTitle(privilegeTitle)
                                .setSubtitle(privilegeSubtitle).start(v.getContext());
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
