/*
 * Shows a user's profile in a full-screen dialog fragment. showWithIds or showWithUser stores the
 * arguments and adds the fragment. onCreate reads them, and onViewCreated either shows the given
 * user or loads one by invitedId and suid. The result is an error panel with a refresh button, a
 * locked tip, or the unlocked details with a follow button and a looping pager (avatar first, then
 * up to five feeds). A follow tap sends a request, and the result comes back as a UserBean event
 * while the fragment is registered on the event bus between onStart and onStop.
 */
package com.bralefen.bar.widget.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.explore.activity.BannerIndicator;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.SexAgeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BarProfileDialog extends DialogFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, WeakHandler.IHandler {

    private static final String TAG = "BarProfileDialog";
    private static final String KEY_INVITED_ID = "profile_invitedid";
    private static final String KEY_SUID = "profile_suid";
    private static final String KEY_USER = "profile_user";

    /**
     * Message that jumps the pager to the page in arg1 without animation; handleMessage processes
     * it.
     */
    private static final int MSG_SWITCH_PAGE = 100;

    private WeakHandler handler = new WeakHandler(this);

    private ViewPager viewPager;
    private BannerIndicator indicator;
    private BarProfileAdapter adapter;

    private Group focusGroup;
    private TextView nameView;
    private TextView locationView;
    private SexAgeView sexAgeView;
    private TextView idView;
    private View focusButton;
    private TextView focusText;

    private TextView qinmiTips;

    private ProgressBar progressBar;
    private Group errorGroup;

    private String invitedId;
    private String suid;
    private UserInfo.User user;

    @Override
    public void onStart() {
        // The window is sized to match_parent before super.onStart, which is where the dialog is
        // shown.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
            }
        }
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        // Arguments must have been set (both show methods do this). A parcelled user skips the
        // network load, and otherwise invitedId and suid drive loadProfile.
        Bundle bundle = getArguments();
        invitedId = bundle.getString(KEY_INVITED_ID);
        suid = bundle.getString(KEY_SUID);
        user = bundle.getParcelable(KEY_USER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bar_profile_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager();
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.bar_profile_viewpager);
        indicator = view.findViewById(R.id.bar_profile_indicator);
        viewPager.addOnPageChangeListener(this);

        nameView = view.findViewById(R.id.bar_profile_name);
        locationView = view.findViewById(R.id.bar_profile_location);
        sexAgeView = view.findViewById(R.id.bar_profile_sex);
        idView = view.findViewById(R.id.bar_profile_id);
        focusButton = view.findViewById(R.id.bar_profile_focus);
        focusText = (TextView) view.findViewById(R.id.bar_profile_focus_tv);

        // The group shows or hides the name, location, id and follow button together; it stays
        // hidden until showProfile picks the unlocked branch.
        focusGroup = view.findViewById(R.id.bar_profile_focus_group);
        int[] focusIds = new int[] {
                R.id.bar_profile_name,
                R.id.bar_profile_location,
                R.id.bar_profile_id,
                R.id.bar_profile_focus
        };
        focusGroup.setReferencedIds(focusIds);
        focusGroup.setVisibility(View.GONE);

        qinmiTips = view.findViewById(R.id.bar_profile_qinmi_tips);
        progressBar = view.findViewById(R.id.bar_profile_progressbar);

        // The error views are hidden until a load fails or returns no user.
        errorGroup = view.findViewById(R.id.bar_profile_error_group);
        int[] errorIds = new int[] {
                R.id.bar_profile_error_iv,
                R.id.bar_profile_error_tv,
                R.id.bar_profile_refresh_btn
        };
        errorGroup.setReferencedIds(errorIds);
        errorGroup.setVisibility(View.GONE);

        focusButton.setOnClickListener(this);
        view.findViewById(R.id.bar_profile_blank).setOnClickListener(this);
        view.findViewById(R.id.bar_profile_refresh_btn).setOnClickListener(this);
    }

    private void setupPager() {
        // The adapter has to exist before showProfile runs, because setupFeeds passes the page
        // list to it.
        adapter = new BarProfileAdapter();
        viewPager.setAdapter(adapter);
        if (user == null) {
            loadProfile(invitedId, suid);
        } else {
            showProfile();
        }
    }

    private void loadProfile(String invitedId, String suid) {
        BarNetManager.getUserInfo(invitedId, suid, new ModelRequestListener<UserInfo>() {
            @Override
            public void onAsyncResponse(UserInfo userInfo) {

            }

            @Override
            public void onResponse(UserInfo userInfo) {
                // A response that arrives after the fragment is detached is dropped so it does not
                // touch views.
                if (isDetached()) {
                    return;
                }
                // A reply without a user is shown the same way as a network failure: the progress
                // bar hides and the error panel with the refresh button appears.
                if (userInfo != null && userInfo.user != null) {
                    user = userInfo.user;
                    showProfile();
                } else {
                    progressBar.setVisibility(View.GONE);
                    errorGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, UserInfo userInfo) {
                if (isDetached()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                errorGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showProfile() {
        progressBar.setVisibility(View.GONE);
        // Details are shown only when the card is unlocked and a uid is present. Otherwise the
        // locked tip is shown, and only the avatar page is built. lock_info is read without a null
        // check.
        if (user.lock_info.unlock_card && !TextUtils.isEmpty(user.uid)) {
            qinmiTips.setVisibility(View.GONE);
            focusGroup.setVisibility(View.VISIBLE);

            String name = "昵称保密中";
            if (!TextUtils.isEmpty(user.lock_info.unlock_nickname)) {
                name = user.lock_info.unlock_nickname;
                // Long names are cut to ten characters plus "...", so a 12-character nickname
                // shows its first 10 characters and then "...".
                if (name != null && name.length() > 10) {
                    name = name.substring(0, 10) + "...";
                }
            }
            nameView.setText(name);
            String sex = user.gender;
            // Any gender other than M or F (case ignored) is passed as an empty string; the age is
            // always passed as 0.
            if (!("M".equalsIgnoreCase(sex) || "F".equalsIgnoreCase(sex))) {
                sex = "";
            }
            sexAgeView.setSexAge(sex, 0);
            String city = "位置保密中";
            if (!TextUtils.isEmpty(user.lock_info.unlock_city)) {
                city = user.lock_info.unlock_city;
            }
            locationView.setText(city);
            idView.setText(StringUtilsLite.getString(R.string.bar_profile_id, user.uid));
            updateFocusState(user.lock_info.followed);
            setupFeeds(user.feed);
        } else {
            // The tip text is replaced only when the server sent a message; otherwise the layout's
            // own text stays.
            if (!TextUtils.isEmpty(user.msg)) {
                qinmiTips.setText(user.msg);
            }
            qinmiTips.setVisibility(View.VISIBLE);
            focusGroup.setVisibility(View.GONE);
            setupFeeds(null);
        }
    }

    private void updateFocusState(boolean isFocused) {
        if (focusButton == null) {
            return;
        }
        // When already followed, the button is disabled so it cannot send the follow request
        // again.
        if (isFocused) {
            focusText.setText("已关注");
            focusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bar_focused_cross, 0, 0, 0);
            focusButton.setEnabled(false);
        } else {
            focusText.setText("关注");
            focusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            focusButton.setEnabled(true);
        }
    }

    private void setupFeeds(List<UserInfo.Feed> feeds) {
        List<UserInfo.Feed> tempFeeds = new ArrayList<>();
        // first page shows the avatar
        UserInfo.Feed cover = new UserInfo.Feed();
        cover.image = user.lock_info.unlock_avatar;
        cover.type = 3;
        tempFeeds.add(cover);

        if (feeds != null) {
            // The counter starts at 1 for the avatar and stops after the fifth feed (size 6), so
            // the list never holds more than six pages.
            int size = 1;
            for (UserInfo.Feed feed : feeds) {
                tempFeeds.add(feed);
                size++;
                if (size == 6) {
                    break;
                }
            }
        }

        int size = tempFeeds.size();
        indicator.setCount(size);
        indicator.setPosition(0);
        adapter.setData(tempFeeds);

        if (size > 1) {
            // start in the middle of the looping pager, aligned to the first item
            int init = 1000;
            int mod = init % size;
            Message msg = handler.obtainMessage(MSG_SWITCH_PAGE);
            msg.arg1 = init - mod;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Pager positions can exceed the list size, so the modulo maps them back onto an indicator
        // dot.
        int position = i % indicator.getCount();
        indicator.setPosition(position);
        if (adapter != null) {
            adapter.onPageChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SWITCH_PAGE:
                // Passing false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(msg.arg1, false);
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isDetached()) {
            return;
        }
        // Only type 3 events are handled. A success marks the cached user as followed and disables
        // the button. A failure shows the server's errmsg, or a generic text when errmsg is empty.
        if (bean.type == 3) {
            if (bean.errno == 0 && user != null) {
                user.lock_info.followed = true;
                updateFocusState(true);
            } else {
                if (TextUtils.isEmpty(bean.errmsg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), R.string.toast_operation_failed);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), bean.errmsg);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the blank area outside the card closes the dialog.
        if (id == R.id.bar_profile_blank) {
            dismissDialog();
        } else if (id == R.id.bar_profile_refresh_btn) {
            // The refresh button swaps the error panel for the progress bar and repeats the load
            // with the stored ids.
            errorGroup.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadProfile(invitedId, suid);
        } else if (id == R.id.bar_profile_focus) {
            if (user.lock_info.followed) {
                return;
            }
            if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
                ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                return;
            }
            // The result of the follow request is not returned here; it arrives later through
            // onEventMainThread.
            UserNetHelper.follow(user.uid, "", "bar");
        }
    }

    public void showWithIds(FragmentManager manager, String invitedId, String suid) {
        // A missing manager or an empty id returns without showing anything.
        if (manager == null || TextUtils.isEmpty(invitedId) || TextUtils.isEmpty(suid)) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INVITED_ID, invitedId);
        bundle.putString(KEY_SUID, suid);
        setArguments(bundle);

        // The fragment is added under TAG only when it is not already added. The commit allows
        // state loss so it can run after the host has saved its state.
        if (!this.isAdded()) {
            ft.add(this, TAG);
        }
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWithUser(FragmentManager manager, UserInfo.User user) {
        if (manager == null || user == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        Bundle bundle = new Bundle();
        // Only the user is stored in the arguments, so onCreate leaves invitedId and suid null and
        // setupPager shows the parcelled user directly.
        bundle.putParcelable(KEY_USER, user);
        setArguments(bundle);

        if (!this.isAdded()) {
            ft.add(this, TAG);
        }
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Dismissing is skipped when no dialog exists, for example before the fragment has created
        // one.
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }
}
