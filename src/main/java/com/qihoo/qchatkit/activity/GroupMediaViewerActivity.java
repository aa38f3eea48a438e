/*
 * Shows a group's image and video messages in a swipeable pager, opened at one chosen message.
 * onCreate registers with the event bus, builds the pager and adapter, then, for the group type,
 * queries messages on an IO worker, filters them, and hands the list to a Runnable that fills the
 * adapter and jumps to the chosen page. The adapter reports when a video page is created or
 * dropped, and the activity keeps one GroupMediaViewerManager for it at a time, forwarding pause,
 * resume and destroy. A Message event whose server id matches a shown item shows a toast and
 * closes the screen.
 */
package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.manager.EventBusManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupMediaViewerAdapter;
import com.qihoo.qchatkit.adapter.GroupMediaViewerManager;
import com.qihoo.qchatkit.view.GroupVideoView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMediaViewerActivity extends Activity {

    public static final String PARAMS_GROUPID = "params_groupid";
    public static final String PARAMS_MSGID = "params_msgid";
    public static final String PARAMS_TYPE = "params_type";
    public static final String PARAMS_ISZHUBO = "params_iszhubo" ;
    /**
     * When the type extra is missing it reads as 0, which is TYPE_IM, and initData loads nothing
     * for that type, so the pager stays empty.
     */
    public static final int TYPE_IM = 0;
    public static final int TYPE_GROUP = 1;

    private ViewPager viewPager;
    private GroupMediaViewerAdapter adapter;
    /**
     * Holds Message objects rather than URLs and is replaced as a whole once loading finishes.
     */
    private List<Message> urlList;
    /**
     * Written from the IO worker while loading and by onPageSelected afterwards, and read by the
     * scroll-state logic to find the current page.
     */
    private int pagePosition;

    public GroupMediaViewerManager mediaViewerManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_picture_viewer);

        // The check stops the activity from being registered twice.
        if (!  EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // initView must run first because the loader's callback uses adapter and viewPager.
        initView();
        initData();
    }

    private void initData() {
        int type = getIntent().getIntExtra(PARAMS_TYPE,0);
        long msgId = getIntent().getLongExtra(PARAMS_MSGID,0L);
        long groupId = getIntent().getLongExtra(PARAMS_GROUPID,0L);
        boolean isZhuBo = getIntent().getBooleanExtra(PARAMS_ISZHUBO, false) ;
        urlList = new ArrayList<Message>() ;
        if (type == TYPE_GROUP){
            String[] types ;
            // For this role only images are queried, so videos never reach the pager.
            if (isZhuBo){
                types = new String[]{String.valueOf(Message.Type.IMAGE.getValue())};
            }else {
                types = new String[]{String.valueOf(Message.Type.IMAGE.getValue()), String.valueOf(Message.Type.VIDEO.getValue())};
            }
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    List<Message> messageList = QChatAgent.getInstance().getSaveExecutor().queryMessagesByType(groupId,types);
                    final List<Message> resultList = new ArrayList<Message>();
                    // The query result is walked from its end, so the pager order is reversed: a
                    // result of [A, B, C] becomes pages C, B, A.
                    for (int i = messageList.size()-1;i>=0;i--){
                        Message message = messageList.get(i);
                        switch (message.getType()){
                            case IMAGE:
                                ImageMessageBody imageMessageBody = (ImageMessageBody) message.getBody();
                                // Images whose pic_type is emoji, local_gif, rps or dice are left
                                // out, so only real pictures get a page.
                                if (!TextUtils.equals("emoji",imageMessageBody.getPic_type())&&!TextUtils.equals("local_gif",imageMessageBody.getPic_type())
                                        &&!TextUtils.equals("rps",imageMessageBody.getPic_type())&&!TextUtils.equals("dice",imageMessageBody.getPic_type())){
                                    resultList.add(message);
                                }
                                break;
                            case VIDEO:
                                resultList.add(message);
                                break;
                        }

                        // This runs after the add, so the page is the index of the last kept item.
                        // If the opened message is the third one scanned and two items were kept,
                        // pagePosition is 1. If no message matches, it keeps its earlier value.
                        if (message.getMsgId() == msgId){
                            pagePosition = resultList.size()-1;
                        }
                    }
                    // The adapter and pager are changed only inside this Runnable, never on the IO
                    // worker itself.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            urlList = resultList;
                            adapter.setData(urlList);
                            adapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(pagePosition);
                        }
                    });
                }
            });

        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // startPageNum is the page at the start of a settle. isEdge stays true unless that
            // settle began with a nonzero offset.
            private int startPageNum;
            private boolean isEdge = true;
            private float positionOffset;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                this.positionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position ;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The toast appears when a gesture ends on the page it started from at
                        // either end of the list. Dragging left on page 0 leaves the offset at 0,
                        // so isEdge stays true and the toast shows. A partial drag toward page 1
                        // that snaps back has an offset above 0, so no toast shows.
                        if (startPageNum == pagePosition) {
                            if ((pagePosition == 0 && isEdge) || (pagePosition == urlList.size() - 1 && isEdge)) {
                                ToastUtils.showToast(GroupMediaViewerActivity.this, "没有更多了");
                            }
                        }
                        // The state is reset so the next gesture starts clean.
                        startPageNum = pagePosition;
                        isEdge = true;
                        positionOffset = 0f;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        startPageNum = pagePosition;
                        isEdge = (positionOffset > 0) ? false : true;

                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });

        adapter = new GroupMediaViewerAdapter(this);
        adapter.setOnItemSelectedListener(new GroupMediaViewerAdapter.OnItemSelectedListener() {
            @Override
            public void onInitVideoView(GroupVideoView videoView, Message data) {
                // The old manager is destroyed before a new one is made, so only one video manager
                // is live.
                destroyManager();
                initManager(videoView, data);
            }

            @Override
            public void onDestroyVideoView() {
                destroyManager();
            }
        });

        viewPager.setAdapter(adapter);
    }

    private void destroyManager(){
        if (mediaViewerManager!=null){
            mediaViewerManager.onDestroy();
            mediaViewerManager=null;
        }
    }

    private void initManager(GroupVideoView videoView, Message data) {
        mediaViewerManager = new GroupMediaViewerManager(this);
        mediaViewerManager.setView(videoView);
        mediaViewerManager.setData(data);
        mediaViewerManager.init();
    }

    /**
     * MAIN delivery lets this handler touch the list, show toasts and call finish directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Message message) {
        // Events can arrive before the list is set, and those are ignored.
        if (urlList==null){
            return;
        }
        long deleteMsgSvrId = message.getMsgSvrId();
        boolean isDelete = false ;
        // Video messages get their own wording, picked by isRubbish. Every other type keeps this
        // default text.
        String deleteTips = "消息已被撤回";
        for (Message url : urlList) {
            long msgServerId = url.getMsgSvrId();
            if (msgServerId == deleteMsgSvrId) {
                isDelete = true;
                switch (message.getType()) {
                    case VIDEO:
                        if (message.isRubbish()) {
                            deleteTips = "视频不存在";
                        } else {
                            deleteTips = "视频已撤回";
                        }
                        break ;
                }
                // The scan stops at the first item with the same server id.
                break;
            }
        }
        if (isDelete){
            ToastUtils.showToast(this, deleteTips);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaViewerManager!=null){
            mediaViewerManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this) ;
        }
        destroyManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaViewerManager!=null){
            mediaViewerManager.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onDestroy calls destroyManager again later, but the null check in destroyManager makes
        // that second call do nothing.
        destroyManager();
    }
}
