/*
 * Shows a swipeable pager of pictures from a group's stored image messages, opened at the picture
 * whose message id came in the intent. onCreate registers on the event bus, initView builds the
 * pager, listener and adapter, and initData fills urlList, hands it to the adapter and picks the
 * start page. pagePosition is shared by initData and the page listener, and the page label is
 * rebuilt from it and urlList. Any Message posted on the bus that names a shown picture closes the
 * activity.
 */
package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.PictureInfo;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.PictureViewerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * Description:大图预览页
 */

public class PictureViewerActivity extends Activity {

    public static final String PARAMS_TYPE = "params_type";
    public static final String PARAMS_MSGID = "params_msgid";
    public static final String PARAMS_GROUPID = "params_groupid";

    public static final int TYPE_IM = 0;
    public static final int TYPE_GROUP = 1;
    private ViewPager viewPager;
    private TextView pageNumView;

    /**
     * Shared by reference with the adapter through setData, so the label and the pages count the
     * same list.
     */
    private List<PictureInfo> urlList;
    /**
     * Current page index: set by initData to the matching message, then updated by onPageSelected.
     */
    private int pagePosition;
    private PictureViewerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_picture_viewer);
        // Guarded so a repeated register call for the same activity is skipped.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // initView must run first, since initData uses the adapter, pager and label it creates.
        initView();
        initData();
    }

    private void initData() {
        int type = getIntent().getIntExtra(PARAMS_TYPE, TYPE_IM);
        long msgId = getIntent().getLongExtra(PARAMS_MSGID, 0);
        long groupId = getIntent().getLongExtra(PARAMS_GROUPID, 0);
        urlList = new ArrayList<>();
        List<Message> dbList;
        switch (type) {
            // TYPE_IM adds no pictures, leaving the pager empty with the label "1/0".
            case TYPE_IM:
                break;
            case TYPE_GROUP:
                dbList = QChatAgent.getInstance().getSaveExecutor().queryMessages(groupId, Message.Type.IMAGE.getValue());
                Message message;
                ImageMessageBody imageMessageBody;
                // Walks the query result from last to first and skips emoji images. Example: ids
                // 5, 7, 9 returned in that order become urlList 9, 7, 5, and msgId 7 sets
                // pagePosition to 1, label "2/3".
                for (int i = dbList.size() - 1; i>= 0; i--) {
                    message = dbList.get(i);
                    imageMessageBody = (ImageMessageBody) message.getBody();
                    if (!TextUtils.equals("emoji", imageMessageBody.getPic_type())) {
                        PictureInfo item = new PictureInfo();
                        item.localTinyUrl = imageMessageBody.getTinyPath();
                        item.localUrl = imageMessageBody.getThumbnailUrl();
                        item.remoteUrl = imageMessageBody.getRemoteUrl();
                        urlList.add(item);
                        // With no match pagePosition stays 0; with several matches, the last one
                        // added wins.
                        if (message.getMsgId() == msgId) {
                            pagePosition = urlList.size() - 1;
                        }
                    }
                }
                break;
        }
        adapter.setData(urlList);
        // Notified before setCurrentItem so the pager already has the new page count when the
        // start page is chosen.
        adapter.notifyDataSetChanged();

        viewPager.setCurrentItem(pagePosition);
        pageNumView.setText(pagePosition + 1 + "/" + urlList.size());
    }

    private void initView() {
        pageNumView = findViewById(R.id.page_num_view);
        viewPager = findViewById(R.id.view_pager);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Per-gesture state for the end-of-list toast, reset at each idle state.
            private float positionOffset;
            private boolean isEdge = true;
            private int startPageNum;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                this.positionOffset = positionOffset;
                Log.i("zsn", "PictureViewerActivity onPageScrolled" + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("zsn", "PictureViewerActivity onPageSelected" + position);
                pagePosition = position;
                pageNumView.setText(position + 1 + "/" + urlList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Coming to rest on the start page at the first or last index, after
                        // settling from a zero offset, means the swipe pushed past an end.
                        // Example: on page 0 of 3, dragging back keeps the offset 0, settling sets
                        // isEdge true and startPageNum 0, and idle on page 0 shows the toast.
                        if (startPageNum == pagePosition) {
                            if (pagePosition == 0 && isEdge
                                    || pagePosition == (urlList.size() - 1) && isEdge) {
                                ToastUtils.showToast(PictureViewerActivity.this, "没有更多了");
                            }
                        }

                        startPageNum = pagePosition;
                        positionOffset = 0;
                        isEdge = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:

                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        startPageNum = pagePosition;
                        // A positive offset means the pager lay between two pages, so only a zero
                        // offset counts as an edge.
                        isEdge = positionOffset > 0 ? false : true;
                        break;
                }
            }
        });
        adapter = new PictureViewerAdapter(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Runs on the main thread for every Message posted on the bus, casting its body to
     * ImageMessageBody.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Message message) {
        if (message == null || urlList == null) {
            return;
        }
        ImageMessageBody messageBody = (ImageMessageBody) message.getBody();
        boolean isHit = false;
        // Compares each of the picture's three paths with each of the body's three paths, stopping
        // at the first match.
        for (PictureInfo pictureInfo : urlList) {
            if (sameUrl(pictureInfo.localTinyUrl, messageBody.getTinyPath()) || sameUrl(pictureInfo.localTinyUrl, messageBody.getThumbnailUrl()) || sameUrl(pictureInfo.localTinyUrl, messageBody.getRemoteUrl())
                    || sameUrl(pictureInfo.localUrl, messageBody.getTinyPath()) || sameUrl(pictureInfo.localUrl, messageBody.getThumbnailUrl()) || sameUrl(pictureInfo.localUrl, messageBody.getRemoteUrl())
                    || sameUrl(pictureInfo.remoteUrl, messageBody.getTinyPath()) || sameUrl(pictureInfo.remoteUrl, messageBody.getThumbnailUrl()) || sameUrl(pictureInfo.remoteUrl, messageBody.getRemoteUrl())) {
                isHit = true;
                break;
            }
        }

        if (isHit) {
            finish();
        }
    }

    /**
     * A null or empty first value never matches, so two missing paths do not count as the same
     * picture.
     */
    private static boolean sameUrl(String a, String b) {
        return !TextUtils.isEmpty(a) && TextUtils.equals(a, b);
    }
}
