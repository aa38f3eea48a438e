/*
 * Hosts three rank lists behind a tab strip. The ViewPager and its adapter only give the strip its
 * three titles and the selected position. The lists themselves are child fragments in one
 * container, which showTab swaps with hide, show and add. Tab 0 maps to rank type 2, tab 1 to 4
 * and tab 2 to 5, and tab 1 is shown first. Child fragments are looked up by tag before any is
 * created, so fragments the child FragmentManager restores after recreation are reused instead of
 * added twice. Subclasses change the titles, the tag set and the rank fragment class.
 */
package com.bralefen.fansgroup.grouplist.fragment;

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

public class FansGroupScoreFragment extends BaseFragment {

	protected String authorId;
	protected String clubId;
	
	/**
	 * Tab shown when the view is built. It starts at 1 and is overwritten by each tab click.
	 */
	protected int currentTab = 1;
	protected BaseFragment fragment0;
	protected BaseFragment fragment1;
	protected BaseFragment fragment2;
	/**
	 * Fragment now shown. It is null until the first showTab, which makes hideCurrent scan every
	 * tag instead.
	 */
	protected BaseFragment currentFragment;
	/**
	 * Tags for the three child fragments; subclasses return their own set from tagForTab.
	 */
	private String[] tabTags = new String[]{"FansGroupScoreFragment_0", "FansGroupScoreFragment_1", "FansGroupScoreFragment_2"};
	private ViewPager viewPager;

	public static FansGroupScoreFragment newInstance(String authorId, String clubId) {
		FansGroupScoreFragment fragment = new FansGroupScoreFragment();
		fragment.putArguments(authorId, clubId);
		return fragment;
	}

	protected List<String> getTitles() {
		return Arrays.asList(StringUtilsLite.getString(R.string.m), StringUtilsLite.getString(R.string.q0), StringUtilsLite.getString(R.string.I0));
	}

	/**
	 * Only writes the ids into the arguments. The fields are read back in onCreateView, so they
	 * are null until the view is created.
	 */
	protected void putArguments(String authorId, String clubId) {
		Bundle data = new Bundle();
		data.putString("fans_group_author_id", authorId);
		data.putString("fans_group_club_id", clubId);
		setArguments(data);
	}

	/**
	 * The int received is the rank type from showTab (2, 4 or 5), not the tab position.
	 */
	protected BaseFragment createRankFragment(int index) {
		return FansGroupScoreRankFragment.newInstance(authorId, clubId, index);
	}

	/**
	 * index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
	 */
	protected String tagForTab(int index) {
		return tabTags[index];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ids are read here, before onViewCreated creates any child fragment, so
		// createRankFragment sees them.
		Bundle args = getArguments();
		if (args != null) {
			authorId = args.getString("fans_group_author_id");
			clubId = args.getString("fans_group_club_id");
		}
		return inflater.inflate(R.layout.x, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
		@Override
		public void a(int index) {
			// showTab is skipped when the index equals viewPager.getCurrentItem(), but currentTab is recorded
			// either way.
			if (index != viewPager.getCurrentItem()) {
				showTab(index);
			}
			currentTab = index;
		}
	};
	
	private void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.X);
		RankPagerAdapter pagerAdapter = new RankPagerAdapter(getTitles());
		viewPager.setAdapter(pagerAdapter);
		// The pager gets its adapter and current item before the strip is attached to it.
		viewPager.setCurrentItem(currentTab);
		viewPager.setOffscreenPageLimit(3);
		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.W);
		tabStrip.a(R.drawable.G);
		tabStrip.a(true);
        tabStrip.a(tabClickListener);
		tabStrip.setViewPager(viewPager);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		// Adds or shows the first tab's fragment; without this call the container stays empty
		// until a tab is clicked.
		showTab(currentTab);
	}
	
	/**
	 * Gives the strip three titles and a page count of 3. Its pages are plain Views, and the rank
	 * lists are child fragments, not pages of this adapter.
	 */
	public class RankPagerAdapter extends PagerAdapter {
		private List<String> titles;

		public RankPagerAdapter(List<String> titles) {
			this.titles = titles;
		}

		private boolean isValidPosition(int position) {
			return position >= 0 && position < getCount();
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0 to 2 get an empty title instead of an exception from titles.get.
			if (!isValidPosition(position)) {
				return "";
			}
			return titles.get(position);
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			return new View(container.getContext());
		}

		@Override
		public int getCount() {
			// Fixed at 3, so titles needs at least three entries for getPageTitle to succeed.
			return 3;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return false;
		}
	}
	
	/**
	 * Selects tab i in the pager. Then, in one transaction, it hides the fragment now shown and
	 * shows the fragment for i, creating it with rank type 2, 4 or 5 on first use. Example: on the
	 * first view with currentTab 1, no fragment has tag 1, so one with rank type 4 is added to the
	 * container and becomes currentFragment.
	 */
	private void showTab(int i) {
		if (viewPager != null && i != -1) {
			viewPager.setCurrentItem(i);
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		String tag = tagForTab(i);
		if (i == 0) {
			// The lookup by tag picks up a fragment the child FragmentManager restored, because
			// the fields are empty after recreation.
			fragment0 = (BaseFragment) fm.findFragmentByTag(tag);
			// Runs before currentFragment is replaced, so hideCurrent still sees the fragment
			// shown before.
			hideCurrent(fragmentTransaction, fragment0);
			if (fragment0 == null) {
				fragment0 = createRankFragment(2);
				fragmentTransaction.add(R.id.b0, fragment0, tag);
			} else {
				fragmentTransaction.show(fragment0);
			}
			currentFragment = fragment0;
		} else if (i == 1) {
			fragment1 = (BaseFragment) fm.findFragmentByTag(tagForTab(i));
			hideCurrent(fragmentTransaction, fragment1);
			if (fragment1 == null) {
				fragment1 = createRankFragment(4);
				fragmentTransaction.add(R.id.b0, fragment1, tag);
			} else {
				fragmentTransaction.show(fragment1);
			}
			currentFragment = fragment1;
		} else if (i == 2) {
			fragment2 = (BaseFragment) fm.findFragmentByTag(tagForTab(i));
			hideCurrent(fragmentTransaction, fragment2);
			if (fragment2 == null) {
				fragment2 = createRankFragment(5);
				fragmentTransaction.add(R.id.b0, fragment2, tag);
			} else {
				fragmentTransaction.show(fragment2);
			}
			currentFragment = fragment2;
		}
		// commitAllowingStateLoss lets the switch go through even after the state has been saved,
		// but the switch is lost if that saved state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}


	/**
	 * Hides only fragments other than the target, so the target itself is never passed to c.
	 */
	private void hideCurrent(FragmentTransaction fragmentTransaction, BaseFragment fragment) {
		// With no current fragment, every child found by this host's tags is hidden except the
		// target, so restored tabs do not stack in the same container.
		if (currentFragment == null) {
			FragmentManager fm = getChildFragmentManager();
			for (int i = 0; i < tabTags.length; i++) {
				BaseFragment restored = (BaseFragment) fm.findFragmentByTag(tagForTab(i));
				if (restored != null && restored != fragment) {
					fragmentTransaction.hide(restored);
				}
			}
		} else if (currentFragment != fragment) {
			fragmentTransaction.hide(currentFragment);
		}
	}
}
