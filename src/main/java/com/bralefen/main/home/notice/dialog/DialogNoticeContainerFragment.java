/*
 * Shows a dialog about the author of one notice, picked by index from the NoticeManager list. It
 * shows the notice time, the nickname, the avatar, the like total and a follow button whose look
 * depends on whether the author is the current user or is already followed. onCreate resolves the
 * notice from the position argument. onViewCreated fills the views, starts a user-info fetch that
 * reports to this fragment's handler, and starts a one-second Timer that onDestroyView cancels.
 * All clicks go through onClick: share hands control back through the listener set with
 * setShareListener, and follow checks login and then passes through BindChecker.
 */
package com.bralefen.main.home.notice.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.bind.BindChecker;
import com.bralefen.image.ImageLoader;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.main.home.lib.FeedNotice;
import com.bralefen.main.home.listener.BackClickListener;
import com.bralefen.main.home.data.NoticeManager;
import com.bralefen.user.task.FetchUserInfoTask;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.TextViewWithFont;

import java.util.Timer;

/**
 * 浮层：显示用户头像、昵称、人气、关注、转发<br>
 */
public class DialogNoticeContainerFragment extends DialogFragment implements OnClickListener {
    /**
     * 显示昵称的TextView
     */
    private TextViewWithFont usernameTextView = null;
    /**
     * Package-private like timeTextView and feedNotice, so other classes in this package can reach
     * them. Both views are assigned in onViewCreated and stay null if no notice was resolved.
     */
    TextViewWithFont followTextView;
    TextViewWithFont timeTextView;
    /**
     * Created in onViewCreated, then cancelled and cleared in onDestroyView. A cancelled
     * java.util.Timer cannot take new tasks, so clearing it lets the next view build a fresh one.
     */
    private Timer timer;
    /**
     * Instance built from the view's context and used only to read the current uid. It is separate
     * from the AccountManager singleton that onClick asks about login state.
     */
    private AccountManager userManager = null;
    /**
     * Built with this fragment and given to FetchUserInfoTask in onViewCreated as the handler it
     * reports to.
     */
    private Handler handler = new UserInfoHandler(this);

    /**
     * Notice at the position argument. It stays null when the position was past the end of the
     * list, and onViewCreated then leaves the layout unfilled.
     */
    FeedNotice feedNotice;

    private int position;

    /**
     * The index goes into the fragment arguments so it survives the fragment being recreated. It
     * must not be negative, because onCreate checks only the upper bound before calling get.
     */
    public static DialogNoticeContainerFragment newInstance(int position) {
        DialogNoticeContainerFragment f = new DialogNoticeContainerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    /**
     * Must be set before the share button is clicked, because onClick calls it directly.
     */
    private BackClickListener shareListener;

    public BackClickListener getShareListener() {
        return shareListener;
    }

    public void setShareListener(BackClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses. The share button dismisses first and then calls the
        // listener, so the listener runs with this dialog already closing.
        if (v.getId() == R.id.dialog_notoce_userinfo_close_iv) {
            dismiss();
        } else if (v.getId() == R.id.dialog_notice_userinfo_sharenotice_tv) {
            dismiss();
            shareListener.onBackClick();
        } else if (v.getId() == R.id.dialog_notice_follownotice_tv) {
            // Login state comes from the AccountManager singleton. A guest is sent to
            // MobileLoginActivity and the follow state is left as it is.
            if (AccountManager.getInstance().isLogin()) {
                // The last argument to FollowCallback is 0 when the author is already followed and
                // 1 when not. The callback is reached only through BindChecker's check.
                if (feedNotice.author.followed) {
                    BindChecker bindChecker = new BindChecker(getActivity());
                    bindChecker.check(new FollowCallback(this, feedNotice.author.uid, 0));
                } else {
                    BindChecker bindChecker = new BindChecker(getActivity());
                    bindChecker.check(new FollowCallback(this, feedNotice.author.uid, 1));
                }
            } else {
                Intent loginIntent = new Intent(getActivity(), MobileLoginActivity.class);
                startActivity(loginIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MMTheme_DataSheet);
        position = getArguments().getInt("position");
        // Only the upper bound is checked. With three notices, positions 0 to 2 pick a notice,
        // while position 3 dismisses the dialog and leaves feedNotice null. The list item is cast,
        // so it must be a FeedNotice.
        if (position < NoticeManager.getInstance().getNotices().size()) {
            feedNotice = (FeedNotice) NoticeManager.getInstance().getNotices().get(position);
        } else {
            this.dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_notice_userinfo, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the scheduled task once the views it was built around are gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no notice the views stay as inflated, and neither the fetch nor the timer is
        // started.
        if (feedNotice == null) {
            return;
        }

        // 关闭按钮
        ImageView closeImageView = (ImageView) view.findViewById(R.id.dialog_notoce_userinfo_close_iv);
        closeImageView.setOnClickListener(this);

        // 时间
        timeTextView = (TextViewWithFont) view.findViewById(R.id.dialog_notoce_userinfo_time_tv);
        timeTextView.setText(TimeUtils.formatShowTime(feedNotice.forecast.time));

        // 昵称
        usernameTextView = (TextViewWithFont) view.findViewById(R.id.dialog_userinfo_username_textview);
        // A null or empty nickname is shown as an empty string.
        usernameTextView.setText(TextUtils.isEmpty(feedNotice.author.nickname) ? "" : feedNotice.author.nickname);

        // 头像
        ImageView headImageView = (ImageView) view
                .findViewById(R.id.home_listitem_bottom_head_iv);
        ImageLoader.getInstance().displayImage(feedNotice.author.avatar,
                headImageView, null);

        // 人气
        ((TextView) view.findViewById(R.id.dialog_userinfo_liketotal_textview))
                .setText(NumberUtils.formatCount(feedNotice.author.likeTotal));

        // 关注
        followTextView = (TextViewWithFont) view.findViewById(R.id.dialog_notice_follownotice_tv);

        // Built only once, so a recreated view reuses the same instance.
        if (userManager == null) {
            userManager = new AccountManager(view.getContext());
        }

        // There are three states. On the user's own notice the button gets no click listener, the
        // gray style and a fixed label. An already-followed author gets the gray style with a
        // followed label. Anyone else gets the red background, white text and the follow string.
        // The last two stay clickable so onClick can act on the current follow state.
        if (userManager.getUid().equals(feedNotice.author.uid)) {
            followTextView.setOnClickListener(null);
            followTextView.setBackgroundResource(
                    R.drawable.layout_focus_gray_selector);
            followTextView.setTextColor(
                    view.getContext().getResources().getColor(R.color.tv_focus_gray));
            followTextView.setText("这是你自己");
        } else {
            if (feedNotice.author.followed) {
                followTextView.setOnClickListener(this);
                followTextView.setBackgroundResource(
                        R.drawable.layout_focus_gray_selector);
                followTextView.setTextColor(
                        view.getContext().getResources().getColor(R.color.tv_focus_gray));
                followTextView.setText("已关注");
            } else {
                followTextView.setOnClickListener(this);
                followTextView.setBackgroundResource(
                        R.drawable.red_round_bg_selector);
                followTextView.setTextColor(
                        view.getContext().getResources().getColor(R.color.color_white));
                followTextView.setText(R.string.text_home_user_follow_sb_toremind);
            }
        }

        // "去转发"
        TextView shareTextView = (TextView) view
                .findViewById(R.id.dialog_notice_userinfo_sharenotice_tv);
        shareTextView.setOnClickListener(this);

        // 请求数据
        if (!TextUtils.isEmpty(feedNotice.author.uid)) {
            try {
                // The uid is held as a string but the task takes an int. For "123" the fetch
                // starts, while an empty uid skips it. A non-numeric uid such as "abc" throws
                // NumberFormatException, which is caught and printed, so the dialog still shows
                // without the fetch.
                int uid = Integer.parseInt(feedNotice.author.uid);
                FetchUserInfoTask userInfoTask = new FetchUserInfoTask(view.getContext(), handler, uid);
                userInfoTask.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The task first runs one second after the view is set up and then every second on the
        // Timer's own background thread, until onDestroyView cancels it.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimeRefreshTask(this), 1000, 1000);

    }

}
