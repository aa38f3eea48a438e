/*
 * Shows a horizontally paged, centred carousel of music covers and tracks which page is selected
 * or active, reporting taps and page moves to two optional listeners. Attributes read in the
 * constructor size the ViewPager, and setMusicItems supplies the list the inner adapter binds
 * from. Each state change (page selection, select-button taps, clearSelection, new items) ends in
 * notifyDataSetChanged, which forces the visible pages to be rebound so the rotating cover, select
 * icon and delete button follow selectedPosition.
 */
package com.dalvalor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.glide.GlideImageLoader;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * slide show view for show toffee music item list
 */

@SuppressLint("UseSparseArrays")
public class ToffeeMusicSlideShow extends RelativeLayout {

    private ViewPager viewPager;
    private ArrayList<ToffeeMusicItemBean> musicItems;
    private Context context;

    //view cache for ViewPager pages, keyed by position
    private Map<Integer, View> viewCache = new HashMap<>();
    private int selectedPosition = -1;
    private int activePosition = -1;

    private OnMusicChangeListener musicChangeListener;
    private OnPageChangedListener pageChangedListener;

    /**
     * Pixel sizes from the layout attributes; without them they default to 200 by 300 for the
     * pager and 10 between pages.
     */
    private int itemWidth, itemHeight;
    private int pageMargin;

    public static final int DEFAULT_INDEX = 0;

    public ToffeeMusicSlideShow(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The TypedArray is recycled straight after reading, so setupViewPager must use the copied
        // fields rather than ta.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToffeeMusicSlideShow);
        itemWidth = ta.getDimensionPixelSize(R.styleable.ToffeeMusicSlideShow_toffeeMusicItemWidth, 200);
        itemHeight = ta.getDimensionPixelSize(R.styleable.ToffeeMusicSlideShow_toffeeMusicItemHeight, 300);
        pageMargin = ta.getDimensionPixelSize(R.styleable.ToffeeMusicSlideShow_toffeeMusicPageMargin, 10);
        ta.recycle();
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = new ViewPager(context);
        // The pager is only item-sized and centred; neighbouring pages stay visible because
        // clipping is turned off on both the pager and this layout.
        addView(viewPager, itemWidth, itemHeight);

        LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewPager.setLayoutParams(layoutParams);

        viewPager.setPageMargin(pageMargin);
        viewPager.setClipChildren(false);
        // Keeps up to three pages on each side of the current one attached, so the pages drawn
        // beyond the pager bounds exist.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setClipChildren(false);
        // Touches landing on this layout outside the small pager, such as on the visible side
        // pages, are forwarded so they still drive the pager.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.onTouchEvent(event);
            }
        });
        // The adapter is attached last, after the listener and layout are set up.
        viewPager.setAdapter(pagerAdapter);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangedListener != null) {
                pageChangedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Every settled swipe goes through selectPage, so the page that lands in the centre
            // becomes selectedPosition.
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * select page via toped position
     *
     * @param position
     */
    private void selectPage(int position) {
        // The external listener hears the new position before the state changes and pages are
        // rebound.
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(position);
        }
        selectedPosition = position;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * interface for listen music item change
     */
    public interface OnMusicChangeListener {

        /**
         * notify selected music position change
         *
         * @param position - the selected music item position
         * @param add      - select or unselect
         */
        void onMusicSelected(int position, boolean add);

        /**
         * notify delete music change
         *
         * @param position
         */
        void onMusicDeleted(int position);
    }

    /**
     * page change listener
     */
    public interface OnPageChangedListener {
        void onPageChanged(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        // How many upcoming getItemPosition calls should still report POSITION_NONE.
        private int remainingRefresh = 0;

        @Override
        public void notifyDataSetChanged() {
            // Arms the counter with the item count so the ViewPager's following round of
            // getItemPosition calls marks each attached page as changed; for 5 items with 3
            // attached pages, all 3 get POSITION_NONE and are destroyed and re-instantiated,
            // re-running the binding code.
            remainingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (remainingRefresh > 0) {
                remainingRefresh--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the pager shows nothing until setMusicItems is
            // called.
            return musicItems == null ? 0 : musicItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are cached by position, so inflation and the click listeners, which capture
            // this position, are built once per position and reused on later rebinds.
            View view = viewCache.get(position);

            if (view == null) {
                final RelativeLayout parentLayout;
                // Requires the view's context to be an Activity; any other context fails this
                // cast.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                final View contentView = inflater.inflate(R.layout.toffee_music_slide_item, container, false);

                parentLayout = contentView.findViewById(R.id.toffee_music_page);
                view = parentLayout;

                ImageView imageView = contentView.findViewById(R.id.toffee_music_cover);
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                View deleteView = contentView.findViewById(R.id.toffee_music_delete);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (musicChangeListener != null) {
                            musicChangeListener.onMusicDeleted(position);
                        }
                    }
                });

                contentView.findViewById(R.id.toffee_music_select).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing selected or active, the first tap just selects this page
                        // without calling the music listener. Otherwise the listener gets add=true
                        // when nothing is active, and the state toggles: tapping page 2 with
                        // active -1 leaves selected -1, active 2; tapping again gives active -1,
                        // selected 2.
                        if (selectedPosition == -1 && activePosition == -1) {
                            selectPage(position);
                        } else {
                            if (musicChangeListener != null) {
                                musicChangeListener.onMusicSelected(position, activePosition == -1);
                            }
                            if (activePosition == -1) {
                                selectedPosition = -1;
                                activePosition = position;
                            } else {
                                activePosition = -1;
                                selectedPosition = position;
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // The tag keeps the inflated root so later rebinds can find the cover, select and
                // delete views from the cached page.
                viewCache.put(position, view);
                view.setTag(contentView);
            }

            View tempView = (View) view.getTag();

            ImageView imageView = tempView.findViewById(R.id.toffee_music_cover);
            ImageView ivSelect = tempView.findViewById(R.id.toffee_music_select);
            View ivDelete = tempView.findViewById(R.id.toffee_music_delete);

            ToffeeMusicItemBean item = musicItems.get(position);

            // Loads the cover from item.img, with separate drawables for loading and failure.
            GlideImageLoader.getInstance().loadImage(item.img, imageView, R.drawable.toffee_music_cover_default, R.drawable.toffee_music_cover_error);

            // The selected page gets a linearly interpolated rotating cover, the selected icon and
            // a visible delete button; every other page has its animation cleared and the delete
            // button gone, so a rebind after a selection change resets old pages.
            if (selectedPosition == position) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.toffee_music_cover_rotate);
                LinearInterpolator interpolator_1 = new LinearInterpolator();  // make animation linear
                rotateAnimation.setInterpolator(interpolator_1);
                imageView.setAnimation(rotateAnimation);
                ivSelect.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.toffee_music_selected));
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                imageView.clearAnimation();
                ivSelect.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.toffee_music_unselected));
                ivDelete.setVisibility(View.GONE);
            }


            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view for this position from the pager but leaves it in viewCache
            // for the next instantiateItem.
            container.removeView(viewCache.get(position));

        }
    };


    /**
     * clear select item status
     */
    public void clearSelection() {
        // Resets both positions to none and rebinds, so no page shows the selected look and the
        // next select tap goes through selectPage.
        selectedPosition = -1;
        activePosition = -1;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * set music selected status change listener
     *
     * @param musicChangeListener
     */
    public void setMusicChangeListener(OnMusicChangeListener musicChangeListener) {
        this.musicChangeListener = musicChangeListener;
    }

    /**
     * set page changed listener
     *
     * @param pageChangedListener
     */
    public void setPageChangedListener(OnPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    /**
     * set music item lists
     *
     * @param musicItems
     */
    public void setMusicItems(final ArrayList<ToffeeMusicItemBean> musicItems) {
        // The list is stored as given, not copied, and the pages are rebound from it.
        this.musicItems = musicItems;
        pagerAdapter.notifyDataSetChanged();
    }
}
