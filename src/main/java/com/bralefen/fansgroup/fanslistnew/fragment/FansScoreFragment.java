/*
 * Hosts three rank tabs under one tab strip. putArguments stores the author id, club id and
 * starting tab, onCreateView reads them into fields, and onViewCreated builds the pager and tab
 * strip and then selects the starting tab. The pager supplies only titles and a current index; the
 * rank lists are child fragments that selectTab adds once per tab into the b0 container and
 * afterwards shows or hides. currentFragment tracks the visible child between selections, and
 * subclasses change titles, tags and child class through getTabTitles, getTabTag and
 * createRankFragment.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansScoreFragment extends BaseFragment {

    protected String authorId;
    protected String clubId;
    /**
     * Index of the tab to show; set from the arguments in onCreateView and by tab clicks.
     */
    protected int selectedTab = 0;

    protected BaseFragment firstTabFragment;
    protected BaseFragment secondTabFragment;
    protected BaseFragment thirdTabFragment;
    /**
     * The child last shown by selectTab; null until the first selection, which makes
     * hideOtherFragment fall back to its tag scan.
     */
    protected BaseFragment currentFragment;

    private String[] tabTags = {
            "FansScoreFragment_0",
            "FansScoreFragment_1",
            "FansScoreFragment_2"
    };

    private ViewPager viewPager;
    /**
     * Clicking the tab already on screen skips selectTab, so no transaction is made; selectedTab
     * is recorded either way.
     */
    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
        @Override
        public void a(int index) {
            if (index != viewPager.getCurrentItem()) {
                selectTab(index);
            }
            selectedTab = index;
        }
    };

    public static FansScoreFragment newInstance(String authorId, String clubId, int tabIndex) {
        FansScoreFragment fragment = new FansScoreFragment();
        fragment.putArguments(authorId, clubId, tabIndex);
        return fragment;
    }

    /**
     * Starts on the first tab, whose child is rank type 2.
     */
    public static FansScoreFragment newInstance(String authorId, String clubId) {
        return newInstance(authorId, clubId, 0);
    }

    private void setupViews(View contentView) {
        viewPager = contentView.findViewById(R.id.X);
        // The pager's pages are bare Views never added to the container, and isViewFromObject
        // matches none of them; the pager gives the tab strip three titles and a current index.
        PagerAdapter pagerAdapter = new RankPagerAdapter(getTabTitles());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedTab);
        viewPager.setOffscreenPageLimit(3);

        PagerSlidingTabStrip tabLayout = contentView.findViewById(R.id.W);
        tabLayout.a(R.drawable.G);
        tabLayout.a(true);
        tabLayout.a(tabClickListener);
        tabLayout.setViewPager(viewPager);
        tabLayout.setTypeface(Typeface.DEFAULT, 0);
        // Runs last so that viewPager is set when selectTab moves it to the starting tab.
        selectTab(selectedTab);
    }

    // Each tab reuses its fragment restored by tag, else creates it for rank type 2, 4 or 5
    private void selectTab(int index) {
        // Moving the pager keeps its current item, which the click listener compares against, in
        // step with the shown child.
        if (viewPager != null && index != -1) {
            viewPager.setCurrentItem(index);
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = getTabTag(index);

        // Example: for tab 1 with nothing restored, the tag lookup returns null, hideOtherFragment
        // hides the previous child, a rank type 4 child is added under that tag, and it becomes
        // currentFragment.
        if (index == 0) {
            firstTabFragment = (BaseFragment) fm.findFragmentByTag(tag);
            // Must run before currentFragment is reassigned below, because it hides the child that
            // was current before this call.
            hideOtherFragment(ft, firstTabFragment);
            if (firstTabFragment == null) {
                firstTabFragment = createRankFragment(2);
                ft.add(R.id.b0, firstTabFragment, tag);
            } else {
                ft.show(firstTabFragment);
            }
            currentFragment = firstTabFragment;
        } else if (index == 1) {
            secondTabFragment = (BaseFragment) fm.findFragmentByTag(getTabTag(index));
            hideOtherFragment(ft, secondTabFragment);
            if (secondTabFragment == null) {
                secondTabFragment = createRankFragment(4);
                ft.add(R.id.b0, secondTabFragment, tag);
            } else {
                ft.show(secondTabFragment);
            }
            currentFragment = secondTabFragment;
        } else if (index == 2) {
            thirdTabFragment = (BaseFragment) fm.findFragmentByTag(getTabTag(index));
            hideOtherFragment(ft, thirdTabFragment);
            if (thirdTabFragment == null) {
                thirdTabFragment = createRankFragment(5);
                ft.add(R.id.b0, thirdTabFragment, tag);
            } else {
                ft.show(thirdTabFragment);
            }
            currentFragment = thirdTabFragment;
        }

        // commitAllowingStateLoss lets this run after the state has been saved, at the cost that
        // the change may be lost if the host is restored.
        ft.commitAllowingStateLoss();
    }

    protected List<String> getTabTitles() {
        return Arrays.asList(StringUtilsLite.getString(R.string.m),
                StringUtilsLite.getString(R.string.q0),
                StringUtilsLite.getString(R.string.I0));
    }

    protected BaseFragment createRankFragment(int type) {
        return FansScoreRankFragment.newInstance(authorId, clubId, type);
    }

    /**
     * Position must be 0 to 2, since an index outside the array throws.
     */
    protected String getTabTag(int position) {
        return tabTags[position];
    }

    public class RankPagerAdapter extends PagerAdapter {

        private List<String> titles;

        public RankPagerAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions give an empty title instead of an index error; valid
            // positions need the titles list to hold at least three entries.
            if (!isValidPosition(position)) return "";
            return titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return new View(container.getContext());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return false;
        }

        private boolean isValidPosition(int position) {
            return position >= 0 && position < 3;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            authorId = args.getString("fans_group_author_id");
            clubId = args.getString("fans_group_club_id");
            // Read on every view creation, so a recreated view starts from the argument's tab, not
            // the last clicked one; 0 when the key is absent.
            selectedTab = args.getInt("extra_fans_score_index", 0);
        }
        View contentView = inflater.inflate(R.layout.x, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    protected void putArguments(String authorId, String clubId, int tabIndex) {
        Bundle args = new Bundle();
        args.putString("fans_group_author_id", authorId);
        args.putString("fans_group_club_id", clubId);
        args.putInt("extra_fans_score_index", tabIndex);
        setArguments(args);
    }

    /**
     * Hides only fragments other than keepFrag. On the first selection currentFragment is still
     * null, so the tabs the child manager restored are hidden instead.
     */
    private void hideOtherFragment(FragmentTransaction transaction, BaseFragment keepFrag) {
        if (currentFragment == null) {
            FragmentManager fm = getChildFragmentManager();
            // The loop counts this class's tabTags but resolves each tag through getTabTag, so an
            // override's tags are the ones scanned.
            for (int i = 0; i < tabTags.length; i++) {
                BaseFragment restored = (BaseFragment) fm.findFragmentByTag(getTabTag(i));
                if (restored != null && restored != keepFrag) {
                    transaction.hide(restored);
                }
            }
        } else if (currentFragment != keepFrag) {
            transaction.hide(currentFragment);
        }
    }
}
