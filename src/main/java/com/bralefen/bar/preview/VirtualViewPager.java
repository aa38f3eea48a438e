/*
 * Shows a horizontally paged set of preview images for one virtual number and category, with the
 * image paths supplied by BarResManager. setData replaces the path list, has every live page
 * rebuilt, and then jumps to the page for a position. selectPage maps a position to a stage index
 * and moves only when a page with that index exists. Each page's image loads asynchronously and
 * appears once a non-null bitmap arrives.
 */
package com.bralefen.bar.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.view.FixedImageView;
import com.bralefen.bar.widget.helper.BarBitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class VirtualViewPager extends ViewPager {
    private List<String> imageUrls = new ArrayList<>();

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        // Number of POSITION_NONE answers still owed; it is nonzero only while
        // notifyDataSetChanged is running.
        private int pendingCount;

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final View view = View.inflate(getContext(), R.layout.bar_virtual_preview_item, null);
            final FixedImageView imageView = (FixedImageView) view.findViewById(R.id.virtual_preview);
            // position falls within imageUrls because getCount reports its size.
            final String url = imageUrls.get(position);
            BarBitmapHelper.getInstance().loadBitmap(url, new BarBitmapHelper.BarLoadBitmapTaskCallBack(imageView, url) {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // Set before super, because super calls getItemPosition for each live page. Every live
            // page is recreated, whatever the size of the new list, and nothing stays pending.
            pendingCount = getChildCount();
            super.notifyDataSetChanged();
            pendingCount = 0;
        }

        // Report every current page as changed once after a data update so that they get recreated
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (pendingCount > 0) {
                pendingCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    };

    public VirtualViewPager(@NonNull Context context) {
        super(context);
        initAdapter();

    }

    public VirtualViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        setAdapter(pagerAdapter);
    }

    /**
     * The list is replaced, not merged. notifyDataSetChanged runs before selectPage so that
     * setCurrentItem sees the new page count.
     */
    public void setData(String currentNumber, String category, int position) {
        imageUrls = BarResManager.getInstance().getVirtualPaths(currentNumber, category);
        pagerAdapter.notifyDataSetChanged();
        selectPage(position);
    }

    public void selectPage(int position) {
        // If the mapped index reaches past the list, for example index 3 with two images, the
        // pager stays on its current page.
        int curPage = BarResManager.getInstance().getStageIndexZeroBased(position);
        if (curPage < imageUrls.size()) {
            setCurrentItem(curPage, false);
        }
    }
}
