/*
 * Shows a dialog with a two-page pager for one user: page 0 lists the users they follow and page 1
 * their fans, each a child fragment keyed by the user's uid. newInstance packs a start page and
 * the user into the arguments, and onCreate unpacks them and builds the page fragments.
 * onViewCreated binds the header texts, wires the pager and picks the opening page. Taps on the
 * follow or fan counts or labels switch pages, close dismisses, and back dismisses and then
 * notifies an optional BackClickListener.
 */
package com.bralefen.user.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.main.home.FollowFragmentPagerAdapter;
import com.bralefen.main.home.listener.BackClickListener;
import com.bralefen.main.me.UserBean;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class DialogFansFocusContainerFragment extends DialogFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private FollowFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    ImageView topIndicator1;
    ImageView topIndicator2;
    /**
     * Start page selector: 0 opens the follow page, any other value opens the fans page.
     */
    private int type = 0;
    private UserBean user = null;
    private TextViewWithFont usernameText = null;
    private TextViewWithFont fansCountText = null;
    private TextViewWithFont focusCountText = null;
    private TextViewWithFont focusLabel = null;
    private TextViewWithFont fansLabel = null;
    /**
     * Optional; only the back button uses it, after dismissing.
     */
    private BackClickListener callback;

    /**
     * The values travel in the arguments Bundle, so they survive the fragment being recreated;
     * this is why UserBean has to be Parcelable.
     */
    public static DialogFansFocusContainerFragment newInstance(int type, UserBean user) {
        DialogFansFocusContainerFragment f = new DialogFansFocusContainerFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        args.putParcelable("user", user);
        f.setArguments(args);
        return f;
    }

    public BackClickListener getCallback() {
        return callback;
    }

    public void setCallback(BackClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MMTheme_DataSheet);
        // Expects creation through newInstance: the arguments and the user must be non-null, or
        // the getUid calls below throw.
        type = getArguments().getInt("TYPE");
        user = getArguments().getParcelable("user");
        // The order of this list sets the page indexes used in the rest of the class: follow list
        // at 0, fans at 1.
        fragments.add(DialogFocusFragment.newInstance(user.getUid()));
        fragments.add(DialogFansFragment.newInstance(user.getUid()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_follow_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameText = (TextViewWithFont) view.findViewById(R.id.dialog_notoce_userinfo_username_tv);
        fansCountText = (TextViewWithFont) view.findViewById(R.id.tv_fans_num_tv);
        fansLabel = (TextViewWithFont) view.findViewById(R.id.tv_fans);
        focusCountText = (TextViewWithFont) view.findViewById(R.id.tv_focus_num_tv);
        focusLabel = (TextViewWithFont) view.findViewById(R.id.tv_focus_tv);
        fansCountText.setOnClickListener(this);
        fansLabel.setOnClickListener(this);
        focusCountText.setOnClickListener(this);
        focusLabel.setOnClickListener(this);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_notoce_userinfo_close_iv);
        closeBtn.setOnClickListener(this);
        ImageView backBtn = (ImageView) view.findViewById(R.id.dialog_notoce_userinfo_back_iv);
        backBtn.setOnClickListener(this);
        topIndicator1 = (ImageView) view.findViewById(R.id.alert_dialog_viewpager_top1);
        topIndicator2 = (ImageView) view.findViewById(R.id.alert_dialog_viewpager_top2);
        viewPager = (ViewPager) view.findViewById(R.id.alert_dialog_viewpager);
        // The child fragment manager is used because the pages live inside this dialog fragment.
        pagerAdapter = new FollowFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        // Example: newInstance(0, u) opens on the follow list, while newInstance(1, u) or any
        // other nonzero type opens on fans.
        if (type == 0)
            viewPager.setCurrentItem(0);
        else
            viewPager.setCurrentItem(1);

        // A null or empty nickname shows as an empty string; the counts become text through string
        // concatenation.
        usernameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        focusCountText.setText(user.getFocusNum() + "");
        fansCountText.setText(user.getFansNum() + "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismiss comes first, then the listener, if one is set, hears about the back tap; the
            // close button never calls the listener.
            case R.id.dialog_notoce_userinfo_back_iv:
                dismiss();
                if (callback != null) {
                    callback.onBackClick();
                }
                break;
            case R.id.dialog_notoce_userinfo_close_iv:
                DialogFansFocusContainerFragment.this.dismiss();
                break;
            // A number and its label both lead to the same page, following the order of the
            // fragments list.
            case R.id.tv_focus_num_tv:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_fans_num_tv:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_focus_tv:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_fans:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
