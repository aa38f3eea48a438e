/*
 * Hosts the task screen, which has up to two pages: a check-in page and a task page, each shown
 * only when its preference flag is on. onCreate reads an optional MyTaskState, then setupViews
 * builds the top bar, the fragment and title lists, the ViewPager and the tab strip. It also picks
 * a starting page and attaches listener objects, after which an EXTRA_TO_WHICH_TAB extra may move
 * the pager again. The listener classes reach tabStrip, viewPager and the two index fields
 * directly.
 */
package com.bralefen.mytask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务系统主页
 *
 */
public class MyTaskActivity extends BaseFragmentActivity  {
    /**
     * Used both as visible tab titles and as keys matched against EXTRA_TO_WHICH_TAB and
     * MyTaskState.getTarget().
     */
    public static final String TAB_CHECKIN = "签到";
    public static final String TAB_TASK = "任务";

    public static final String EXTRA_TO_WHICH_TAB = "key_to_which_tab";
    public static final String EXTRA_MISSION_ID = "key_mission_id";

    public static String EXTRA_TASK_STATE = "my_task_state";

    PagerSlidingTabStrip tabStrip;
	/**
	 * -1 means the tab is absent. updateTabIndicators sets the real position, which the listener
	 * classes read.
	 */
	int checkinTabIndex = -1; //'签到'标签页的位置
	int taskTabIndex = -1; //'任务'标签页的位置

    /**
     * 任务状态
     * 如果不为null，将依该状态决定跳转至'签到'或'任务'的tab.
     */
    private MyTaskState taskState;
	ViewPager viewPager;

	private MyTaskCheckinFragment checkinFragment;
	private MyTaskFragment taskFragment;

    private List<BaseFragment> fragments;

    private List<String> tabTitles;

    private MyTaskPagerAdapter pagerAdapter;

	/**
	 * Read once when the activity object is created. Together they decide which tabs exist and
	 * which title the top bar shows.
	 */
	private boolean checkinEnabled = PreferenceManager.isOpenMyTaskCheckin();
	private boolean taskEnabled = PreferenceManager.isOpenMyTaskTask();

		/**
         * 任务页面跳转
		 */
	public static void start(Context context, MyTaskState state) {
            Intent starter = new Intent(context, MyTaskActivity.class);
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            starter.putExtra(EXTRA_TASK_STATE, state);
            context.startActivity(starter);
    }

    static final String TAG = MyTaskActivity.class.getSimpleName();
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_task_cover);
        rootView = (LinearLayout) findViewById(R.id.root_view);

        Intent intent = getIntent();
        taskState = intent.getParcelableExtra(EXTRA_TASK_STATE);
        if (taskState != null) {
            LivingLog.d(TAG, "myTaskState:" + taskState);
        }

        LivingLog.d(TAG, "isOpenMyTaskCheckin=" + checkinEnabled + ",isOpenMyTaskTask=" + taskEnabled);
        // Must run before the tab extra is handled, since it creates tabTitles, fragments and
        // viewPager.
        setupViews();

        // The extra overrides any tab chosen from taskState, and an unknown name falls back to
        // page 0. With only tasks enabled, tabTitles is [TAB_TASK], so TAB_TASK maps to index 0.
        if (intent.hasExtra(EXTRA_TO_WHICH_TAB)) {
            String tabName = intent.getStringExtra(EXTRA_TO_WHICH_TAB);
            if (tabTitles.contains(tabName)){
                int index = tabTitles.indexOf(tabName);
                //跳转到对应tab
                viewPager.setCurrentItem(index);
                if (intent.hasExtra(EXTRA_MISSION_ID)) {
                    int missionId = intent.getIntExtra(EXTRA_MISSION_ID, 0);
                    Bundle missionInfo = new Bundle();
                    missionInfo.putInt(EXTRA_MISSION_ID, missionId);
                    // The fragment at the chosen index is cast to MyTaskFragment, so
                    // EXTRA_MISSION_ID must only come with TAB_TASK.
                    MyTaskFragment myTaskFragment = (MyTaskFragment) fragments.get(index);
                    myTaskFragment.setArguments(missionInfo);
                }
            }else{
                viewPager.setCurrentItem(0);
            }
        }
    }


    private void setupViews() {
        //1.设置顶部栏
        setupTopBar();

        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        //2.添加子tab
        if (checkinEnabled) {
            checkinFragment = new MyTaskCheckinFragment();
            fragments.add(checkinFragment);
            tabTitles.add(TAB_CHECKIN);
        }

        if (taskEnabled) {
            taskFragment = new MyTaskFragment();
            fragments.add(taskFragment);
            tabTitles.add(TAB_TASK);
        }

        //3.设置页面跳转
        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new MyTaskPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        //4.设置Tab的外观
        tabStrip = rootView.findViewById(R.id.mytab_indicator);
        tabStrip.o(R.dimen.Text3);//标签字号大小
        tabStrip.b(true);
        tabStrip.b(0xFFFF4081);
        // Comes after setAdapter because PagerSlidingTabStrip requires the pager to already have
        // an adapter.
        tabStrip.setViewPager(viewPager);
        tabStrip.a(new MyTaskActivityTabListener(this));

        //5.设置Tab内容的提示信号
        updateTabIndicators();

        // The strip is shown only with two or more tabs and hidden with zero or one.
        if (fragments.size() >= 2 && tabTitles.size() >= 2) {
            if (fragments.size() > 1 && tabTitles.size() > 1) {
                tabStrip.setVisibility(View.VISIBLE);
            }
        }else{
            tabStrip.setVisibility(View.GONE);
        }

        //6.依任务状态选中初始tab
        if (taskState != null && taskState.getTarget() != null) {
            String selectedTab = taskState.getTarget();
            for (int i = 0; i < tabTitles.size(); i++) {
                if (selectedTab.equals(tabTitles.get(i))) {
                    initialTab = i;
                    break;
                }
            }
        }
        int initial =initialTab;
        viewPager.setCurrentItem(initial);

        if(checkinFragment != null) {
            checkinFragment.setStateListener(new MyTaskActivityCheckinListener(this));
        }
        if (taskFragment != null) {
            taskFragment.setActivityStateListener(new MyTaskActivityTaskListener(this));
        }
    }


    /**
     * 更新标签提示.
     */
    public void updateTabIndicators() {
        //设置'签到'标签属性
        if (tabTitles.contains(TAB_CHECKIN)) {
            // The contains check comes first, so indexOf here is never -1 and the field is set
            // before use. The flag passed to tabStrip.a is true when UserUtils.isSignedToday()
            // returns false.
            checkinTabIndex = tabTitles.indexOf(TAB_CHECKIN);
            if (checkinTabIndex > -1 && !UserUtils.isSignedToday()) {
                tabStrip.a(checkinTabIndex, true);
            } else {
                tabStrip.a(checkinTabIndex, false);
            }
        }

        //设置'任务'标签属性
        if (tabTitles.contains(TAB_TASK)) {
            // Passes true when the current user's unreceived reward count is above zero. For
            // example, 2 pending rewards gives true and 0 gives false.
            taskTabIndex = tabTitles.indexOf(TAB_TASK);
            if (taskTabIndex > -1
                    && PreferenceManager.getUnreceivedRewardCount(UserUtils.getUserId()) > 0) {
                tabStrip.a(taskTabIndex, true);
            } else {
                tabStrip.a(taskTabIndex, false);
            }
        }

        // The no-argument call ends every update; the listener classes make the same call after
        // changing a tab's flag.
        tabStrip.a();
    }

	/**
	 * Starts at 0 when the object is constructed, before onCreate, and may be overwritten in
	 * setupViews from taskState before it is applied.
	 */
	private int initialTab = 0;

    /**
     * 切换页面
     */
	private void selectTab(int position) {
		// Besides moving the pager, passes false for this tab and marks the check-in tab visited
		// when it is the one selected. It also turns off the red-dot preference for either known
		// tab.
		viewPager.setCurrentItem(position);
		tabStrip.a(position, false);
		tabStrip.a();
		if (checkinTabIndex > -1 && position == checkinTabIndex) {
			PreferenceManager.setCheckinTabVisited(true);
		}
		if ((checkinTabIndex > -1 && position == checkinTabIndex)
                || (taskTabIndex > -1 && position == taskTabIndex)) {
			PreferenceManager.setShowMyTaskRedDot(false);
		}
	}

    /**
     * 福利页顶部信息设置
     */
	private void setupTopBar() {
		// The title depends on the flags. Tasks enabled gives the task title and a visible help
		// icon; check-in only gives the check-in title and hides the icon; with neither, both keep
		// their layout values.
		TopBarView topBarView = rootView.findViewById(R.id.top_bar);
		//规则说明
		topBarView.mRightImage.setImageResource(R.drawable.new_selection_help);

		if (taskEnabled) {
			topBarView.mTitle.setText("我的任务");
			topBarView.mRightImage.setVisibility(View.VISIBLE);
		} else if (!taskEnabled && checkinEnabled) {
		    //仅任务中心关闭，则显示标题为'我的签到'
			topBarView.mTitle.setText("我的签到");
            topBarView.mRightImage.setVisibility(View.INVISIBLE);
		}
        //点击规则说明
		topBarView.mRightImage.setOnClickListener(new MyTaskActivityTopBarListener(this));
	}

    /**
     * 展现规则说明的H5页面
     */
	final void openRuleDescription() {
		// Package-private so MyTaskActivityTopBarListener can call it. Opens an in-app H5 page
		// with its title bar shown.
		JumpUtils.H5Inner.url("http://activity.example/aj/index/pagenew/yhrwgz/index").showTitleBar(true)
                .title("星光任务-规则说明").start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        if (checkinFragment != null) {
			checkinFragment = null;
		}
        if (taskFragment != null) {
			taskFragment = null;
		}
	}
}
