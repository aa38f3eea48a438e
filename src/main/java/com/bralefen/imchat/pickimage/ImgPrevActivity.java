package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.views.TitleBarPageKt;
import com.bralefen.views.TopBarView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the picture picker's pictures (all of them, or only the checked ones), one page per
 * picture from the index asked for, with a box that checks the picture shown while fewer than
 * the maximum are checked. Going back returns to the picker, which counts the checks again;
 * opened from a group chat (startFromIm), the done button hands the checked pictures back.
 */
public class ImgPrevActivity extends Activity {

    /** The request code the picker reads for a preview opened from a group chat. */
    public static final int REQUEST_FROM_IM = 106;

    public static final int REQUEST_PREVIEW = 105;

    private final List<PickImageActivity.GalleryItem> items = new ArrayList<>();
    private int maxCount;
    private boolean fromIm;
    private TopBarView topBar;
    private CheckBox checkBox;
    private ViewPager pager;

    public static void start(Activity activity, int index, int maxCount, String uid, String groupId, boolean preview) {
        activity.startActivityForResult(intent(activity, index, maxCount, uid, groupId, preview, false), REQUEST_PREVIEW);
    }

    public static void startFromIm(Activity activity, int index, int maxCount, String uid, String groupId, boolean preview, boolean fromIm) {
        activity.startActivityForResult(intent(activity, index, maxCount, uid, groupId, preview, fromIm), REQUEST_FROM_IM);
    }

    private static Intent intent(Activity activity, int index, int maxCount, String uid, String groupId, boolean preview, boolean fromIm) {
        Intent intent = new Intent(activity, ImgPrevActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("uid", uid);
        intent.putExtra("groupid", groupId);
        intent.putExtra("preview", preview);
        intent.putExtra("from_im", fromIm);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("maxCount", 9);
        fromIm = intent.getBooleanExtra("from_im", false);
        boolean preview = intent.getBooleanExtra("preview", false);
        for (PickImageActivity.GalleryItem item : PickImageActivity.galleryItems) {
            if (!preview || item.checked) {
                items.add(item);
            }
        }
        LinearLayout root = TitleBarPageKt.titleBarPage(this, "");
        topBar = (TopBarView) root.getChildAt(0);
        if (fromIm) {
            topBar.rightButton.setText(android.R.string.ok);
            topBar.rightButton.setVisibility(View.VISIBLE);
            topBar.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnChecked();
                }
            });
        }
        pager = new ViewPager(this);
        pager.setAdapter(new PreviewAdapter());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        checkBox = new CheckBox(this);
        root.addView(checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        setContentView(root);
        int index = Math.max(0, Math.min(intent.getIntExtra("index", 0), items.size() - 1));
        pager.setCurrentItem(index, false);
        showPosition(index);
    }

    private void showPosition(int position) {
        if (items.isEmpty()) {
            topBar.titleView.setText("0/0");
            checkBox.setEnabled(false);
            return;
        }
        topBar.titleView.setText((position + 1) + "/" + items.size());
        checkBox.setChecked(items.get(position).checked);
    }

    private void toggleCurrent() {
        if (items.isEmpty()) {
            return;
        }
        PickImageActivity.GalleryItem item = items.get(pager.getCurrentItem());
        if (!item.checked && maxCount != 1 && countChecked() >= maxCount) {
            checkBox.setChecked(false);
            return;
        }
        item.checked = !item.checked;
        checkBox.setChecked(item.checked);
    }

    private int countChecked() {
        int count = 0;
        for (PickImageActivity.GalleryItem item : PickImageActivity.galleryItems) {
            if (item.checked) {
                count++;
            }
        }
        return count;
    }

    private void returnChecked() {
        ArrayList<String> urls = new ArrayList<>();
        for (PickImageActivity.GalleryItem item : PickImageActivity.galleryItems) {
            if (item.checked) {
                urls.add(item.urlString());
            }
        }
        Intent data = new Intent();
        data.putExtra("from_im_back", false);
        data.putStringArrayListExtra("url_list", urls);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("from_im_back", true);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImgPrevActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image);
            Glide.with(ImgPrevActivity.this).load(items.get(position).imageUri).into(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
