/*
 * Hosts the gift pager and its top layout, and turns page, tab and gift selection events into
 * GiftPagerCallBack calls. configurePlatform chooses the wiring from the platform code: tab
 * platforms route page changes through the top layout to welfareTabPageListener, while the others
 * attach pageChangeListener to the pager directly. setGiftList and applyWelfareList keep the
 * welfare category as the list's last entry, marked by the categoryName "WelfareData", and rebuild
 * the pager's categories when they change it. setGiftPagerCallBack stores the callback and hands
 * giftSelectListener to the pager. selectGiftById jumps to a given gift or category.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftOrderType;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;
import com.bralefen.detail.gift.views.GiftPagerTopLayout;
import com.bralefen.detail.gift.views.top.GiftPkTopView;
import com.bralefen.detail.gift.views.top.GiftTopView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

public class GiftPagerView extends LinearLayout {

  private LayoutInflater inflater;

  /**
   * Built once in initViews and swapped in by updateLayout; for PK lists, updateLayout also
   * rewrites the width of the landscape params.
   */
  private RelativeLayout.LayoutParams landLayoutParams, portLayoutParams;
  private int bottomBarLandWidth;
  private int bottomBarPortHeight;
  private int listPortPaddingTop;
  private int listLandPaddingTop;
  private int listLandPaddingLeftRight;

  /**
   * Last category of the most recent welfare list, already tagged WelfareData. setGiftList splices
   * it into a freshly set list, so welfare data survives a list reload.
   */
  private Category welfareCategory;

  private GiftViewPager viewPager;
  private GiftPagerTopLayout topLayout;

  private GiftPagerCallBack callBack;
  private boolean landscape;
  /**
   * Platform code, 1 until configurePlatform sets it. It decides the listener wiring, the PK
   * checks, the new-tips result and what getCurrentItemView returns.
   */
  private int platform = 1;

  /**
   * Current list. Its categories carry the startIndex/endIndex page ranges, position and
   * indicatorIndex that the listeners read and update.
   */
  private GiftListBean giftListBean;

  private GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener tabClickListener = new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener() {

    @Override
    public void onItemClick(int position, boolean sorted, GiftOrderType order) {
      // A tab click calls dismiss(false) on the pager and makes it visible before the indicator is
      // updated.
      viewPager.dismiss(false);

      viewPager.setVisibility(View.VISIBLE);
      if (callBack != null) {
        Category currentCategory = topLayout.getSelectedCategory();
        if (currentCategory != null) {
          // The welfare tab reports its stored indicatorIndex with the welfare flag set. Other
          // tabs also clear that category's tips and log a click plus a view of page 0.
          if (TextUtils.equals(currentCategory.categoryName, "WelfareData")) {
            if (callBack != null) {
              callBack.onGiftListChanged(currentCategory.indicatorIndex, currentCategory.size, true);
              callBack.onLoadingChanged(hasNewGiftTips());
            }

            EventAgentWrapper.onEvent(getContext(), "gift_bonustab");

          } else {
            callBack.onGiftListChanged(currentCategory.indicatorIndex, currentCategory.size, false);
            if (giftListBean != null) {
              giftListBean.removeCategoryTips(currentCategory.category_id);

              callBack.onLoadingChanged(hasNewGiftTips());
            }

            EventAgentWrapper.clickGiftCate(BaseApplication.getContext(), currentCategory.category_id);
            EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), currentCategory.category_id, "0");
          }
        }
      }
    }
  };

  /**
   * Page listener for the tab based top layouts (platforms 1, 15 and 25)
   */
  private GiftBaseViewPager.OnPageChangeListener welfareTabPageListener = new GiftBaseViewPager.OnPageChangeListener() {

    // Integer.MIN_VALUE means no page has been seen yet, so the first selection never dismisses.
    int lastPosition = Integer.MIN_VALUE;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // A repeat of the same page is ignored, except page 0, which is always processed;
      // selectGiftById and selectDefaultTab call this with 0 to force a refresh.
      if (lastPosition == position && position != 0) {
        return;
      }

      if (callBack != null) {
        Category currentCategory = topLayout.getSelectedCategory();
        if (currentCategory != null) {
          if (TextUtils.equals(currentCategory.categoryName, "WelfareData")) {
            if (callBack != null) {
              callBack.onGiftListChanged(currentCategory.indicatorIndex, currentCategory.size, true);
              callBack.onLoadingChanged(hasNewGiftTips());
            }

            EventAgentWrapper.onEvent(getContext(), "gift_bonustab");

          } else {
            // The page index is made relative to the category: with startIndex 3, page 5 gives
            // indicatorIndex 2. The welfare branch above leaves indicatorIndex unchanged.
            currentCategory.indicatorIndex = position - currentCategory.startIndex;
            callBack.onGiftListChanged(currentCategory.indicatorIndex, currentCategory.size, false);
            if (giftListBean != null) {
              giftListBean.removeCategoryTips(currentCategory.category_id);
              callBack.onLoadingChanged(hasNewGiftTips());
            }

            EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), currentCategory.category_id, String.valueOf(currentCategory.indicatorIndex));
          }
        }
      }

      // Dismisses only on a real change away from a page seen before.
      if (viewPager != null && lastPosition != position && lastPosition != Integer.MIN_VALUE) {
        viewPager.dismiss(false);
      }

      lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  private GiftBaseViewPager.OnPageChangeListener pageChangeListener = new GiftBaseViewPager.OnPageChangeListener() {

    int lastPosition = Integer.MIN_VALUE;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
      if (lastPosition == index && index != 0) {
        return;
      }

      if (callBack != null && giftListBean != null && giftListBean.category != null) {
        // The pager index is mapped to its category through toPagePosition; the bounds check skips
        // results beyond the list.
        int position = toPagePosition(index);
        if (position < giftListBean.category.size()) {
          Category category = giftListBean.category.get(position);
          if (category != null) {
            // With category startIndex 3, index 4 gives indicatorIndex 1, which is reported
            // together with the category's size.
            category.indicatorIndex = index - category.startIndex;
            callBack.onGiftListChanged(category.indicatorIndex, category.size, false);
            if (giftListBean != null) {
              giftListBean.removeCategoryTips(category.category_id);
              callBack.onLoadingChanged(hasNewGiftTips());
            }

            EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, String.valueOf(category.indicatorIndex));
          }
        }
      }

      if (viewPager != null && lastPosition != index && lastPosition != Integer.MIN_VALUE) {
        viewPager.dismiss(false);
      }

      lastPosition = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  private GiftPkTopView.OnPKTopListener pkTopListener = new GiftPkTopView.OnPKTopListener() {

    @Override
    public void onPkAuthorSelected(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {

    }

    @Override
    public void onPkTipClick(String giftId, String liveID) {
      // Tip clicks use the stored PK author's uid and live id rather than the arguments, and are
      // ignored until an author is set.
      if (callBack != null && selectedPkAuthor != null) {
        callBack.onGiftTipShow(selectedPkAuthor.getUid(), selectedPkAuthor.getLiveid());
      }
    }
  };

  /**
   * Set through setPKAuthor and cleared by resetPanel and enterLandscape; read when a send is
   * checked or a gift is selected.
   */
  private LinkPkGetPkInfoBean.ContextBean.PkinfoBean selectedPkAuthor;

  /**
   * Handed to the pager in setGiftPagerCallBack; it forwards pager selection events to callBack
   * and adds the PK-specific checks.
   */
  private OnGiftSelectListener giftSelectListener = new OnGiftSelectListener() {

    @Override
    public boolean hasPendingAction() {
      if (callBack != null && callBack.isGiftEnabled()) {
        return true;
      }
      return false;
    }

    @Override
    public void onSelectionCleared() {
      // On PK platforms the top layout's PK state is reset before the panel is reset through
      // onPanelShow.
      if (GiftBaseCache.isPkPlatform(platform)) {
        topLayout.resetPk();
      }

      if (callBack != null) {
        callBack.onPanelShow();
      }
    }

    @Override
    public void onRequestShow() {
      if (callBack != null) {
        callBack.onPanelClose();
      }
    }

    @Override
    public void onGiftSend() {
      // After a send the panel is hidden and then shown again; in the callback implementation,
      // showing resets the selection and the bottom bar.
      if (callBack != null) {
        callBack.onPanelHide();
        callBack.onPanelShow();
      }
    }

    @Override
    public boolean shouldBlockSend() {
      // On PK platforms, a send without a chosen author shows a toast and is blocked.
      if (GiftBaseCache.isPkPlatform(platform) && (selectedPkAuthor == null)) {
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_select_support_player,
                new Object[0]));
        return true;
      }

      return false;
    }

    @Override
    public void onGiftSelected(GiftModel giftModel) {
      // The PK top layout receives the gift before the callback turns it into a select request
      // carrying the current platform and author.
      if (GiftBaseCache.isPkPlatform(platform)) {
        topLayout.setPkModel(giftModel);
      }

      if (callBack != null) {
        callBack.onGiftSent(giftModel, platform, selectedPkAuthor);
      }
    }
  };


  public GiftPagerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public GiftPagerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public GiftPagerView(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.gift_pager_layout, this);

    setOrientation(LinearLayout.VERTICAL);

    bottomBarPortHeight = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_port_height);
    bottomBarLandWidth = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);

    listPortPaddingTop = getResources().getDimensionPixelOffset(R.dimen.gift_list_port_padding_top);
    listLandPaddingTop = getResources().getDimensionPixelOffset(R.dimen.gift_list_land_padding_top);
    listLandPaddingLeftRight = getResources().getDimensionPixelOffset(R.dimen.gift_list_land_padding_leftright);

    // Landscape params use a fixed width and full height, pinned right and above layout_bottom;
    // portrait params use full width and a fixed height above layout_bottom.
    landLayoutParams = new RelativeLayout.LayoutParams(bottomBarLandWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    landLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    landLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);

    portLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomBarPortHeight);

    portLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);

    viewPager = (GiftViewPager) findViewById(R.id.gift_tabs_port_pager);
    viewPager.setLandScape(false);
    // Clicking the error view reloads through callBack.onGiftListLoad. errorClickListener is a
    // field initializer, so it is already set when the constructor calls this method.
    viewPager.setErrorClickListener(errorClickListener);

    topLayout = (GiftPagerTopLayout) findViewById(R.id.gift_top_layout);
  }

  public GiftListBean getGiftListBean() {
    return giftListBean;
  }

  public void setGiftList(GiftListBean giftListBean, boolean landscape) {
    this.giftListBean = giftListBean;
    if (giftListBean != null) {
      HostSpecifiedGiftListFilter.INSTANCE.refreshGiftList();

      // If a welfare list arrived earlier and the new list ends with a WelfareData placeholder,
      // the cached welfare category replaces it and takes over its page range and position. For
      // example, placeholder values startIndex 6, endIndex 7 and position 3 are copied before the
      // swap.
      if (welfareCategory != null && this.giftListBean != null && this.giftListBean.category != null
              && this.giftListBean.category.size() > 0) {

        Category lastCategory = this.giftListBean.category.get(this.giftListBean.category.size() - 1);
        if (lastCategory != null && TextUtils.equals(lastCategory.categoryName, "WelfareData")) {

          welfareCategory.startIndex = lastCategory.startIndex;
          welfareCategory.endIndex = lastCategory.endIndex;
          welfareCategory.position = lastCategory.position;
          this.giftListBean.category.remove(this.giftListBean.category.size() - 1);
          this.giftListBean.category.add(welfareCategory);
        }
      }
      // The pager's categories, the layout and the title are all refreshed from the new list; a
      // null list clears the pager's categories.
      viewPager.setCategories(this.giftListBean.category);
      updateLayout(landscape);
      applyTopTitle(platform);
    } else {
      viewPager.setCategories((List<Category>) null);
    }
  }

  private void applyTopTitle(int gp) {
    // Title platforms show the last category's name in the top layout.
    if (GiftBaseCache.isTitlePlatform(gp)) {
      if (giftListBean != null && giftListBean.category != null && giftListBean.category.size() > 0) {
        Category category = giftListBean.category.get(giftListBean.category.size() - 1);
        if (category != null && topLayout != null) {
          topLayout.setTitle(category.name);
        }
      }
    }
  }

  public void setLiveAuchorBean(AuchorBean bean) {
    viewPager.setLiveAuchorBean(bean);
  }

  public void applyWelfareList(GiftListBean model, boolean landscape) {

    // When welfare is hidden for the platform nothing changes, not even the cached welfare
    // category.
    if (GiftBaseCache.isWelfareHidden(platform)) {
      return;
    }

    // The incoming list's last category is the welfare one: it is tagged WelfareData, set to
    // refresh 1, has its tips turned off, and is cached.
    if (model != null && model.category != null && model.category.size() > 0) {
      model.category.get(model.category.size() - 1).categoryName = "WelfareData";
      model.category.get(model.category.size() - 1).refresh = 1;
      model.category.get(model.category.size() - 1).isShowCategoryTips = false;

      welfareCategory = model.category.get(model.category.size() - 1);
    }

    if (giftListBean != null && giftListBean.category != null && giftListBean.category.size() > 0) {
      Category lastCategory = giftListBean.category.get(giftListBean.category.size() - 1);
      if (lastCategory == null) {
        return;
      }
      // If the shown list already ends with a welfare category, it is replaced and the pager is
      // rebuilt. Otherwise the shown last category is flagged refresh 2 and only the adapter is
      // notified.
      if (TextUtils.equals(lastCategory.categoryName, "WelfareData")) {
        giftListBean.category.remove(giftListBean.category.size() - 1);
        giftListBean.category.add(welfareCategory);

        viewPager.setCategories(giftListBean.category);

        updateLayout(landscape);

      } else {
        giftListBean.category.get(giftListBean.category.size() - 1).refresh = 2;
        giftListBean.category.get(giftListBean.category.size() - 1).isShowCategoryTips = false;

        viewPager.notifyAdapterChanged();
      }
    }
  }

  /**
   * False while the panel's list is being fetched again: the shown page shows its loading view
   * until a list is set or the panel is told it has loaded.
   */
  public void setGiftsLoaded(boolean loaded) {
    viewPager.setCurrentLoading(!loaded);
  }

  /** The count of gifts that the room's list holds, kept as the shown list's totalnum. */
  public void updateGiftCount(int count) {
    if (giftListBean != null) {
      giftListBean.totalnum = String.valueOf(count);
    }
  }

  public void setTopTitle(String title) {
    topLayout.setTitle(title);
  }

  /**
   * Each listed code gets its own wiring; unlisted codes only store the mode and platform and pass
   * the platform to the pager. Codes 21 and 26 call pageChangeListener.onPageSelected(0) right
   * away so the indicator starts at page 0. Code 26 sets a fixed title and does not link the top
   * layout to the pager.
   */
  public void configurePlatform(int pla, boolean is) {
    this.landscape = is;
    this.platform = pla;
    viewPager.setPlatform(platform);
    switch (platform) {
      case 1:
      case 15:
        topLayout.setLayout(platform, is);
        viewPager.setVisibility(View.VISIBLE);
        topLayout.setViewPager(viewPager, is);
        topLayout.setOnPageChangeListener(this.welfareTabPageListener);
        topLayout.setOnPagerTitleItemClickListener(this.tabClickListener);
        updateLayout(is);
        break;
      case 17:
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setVisibility(View.VISIBLE);
        topLayout.setLayout(platform, is);
        topLayout.setViewPager(viewPager, is);
        topLayout.setOnPKTopListener(pkTopListener);
        updateLayout(is);
        break;
      case 20:
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setVisibility(View.VISIBLE);
        applyTopTitle(platform);
        topLayout.setLayout(platform, is);
        topLayout.setViewPager(viewPager, is);
        updateLayout(is);
        break;
      case 21:
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setVisibility(View.VISIBLE);
        pageChangeListener.onPageSelected(0);
        topLayout.setLayout(platform, is);
        topLayout.setViewPager(viewPager, is);
        updateLayout(is);
        break;
      case 25:
        topLayout.setLayout(platform, is);
        topLayout.setViewPager(viewPager, is);
        topLayout.setOnPageChangeListener(this.welfareTabPageListener);
        topLayout.setOnPagerTitleItemClickListener(this.tabClickListener);
        viewPager.setVisibility(View.VISIBLE);
        updateLayout(is);
        break;
      case 26:
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setVisibility(View.VISIBLE);
        pageChangeListener.onPageSelected(0);
        topLayout.setTitle("\u9001\u793c\u7269");
        topLayout.setLayout(platform, is);
        updateLayout(is);
        break;
    }
  }

  /**
   * In landscape the bottom bar is widened for PK lists and the pager is padded on three sides. In
   * portrait the fixed-height params are used with top padding only. Both modes feed the current
   * categories to the top layout.
   */
  public synchronized void updateLayout(boolean landscape) {

    this.landscape = landscape;

    viewPager.setLandScape(landscape);

    if (landscape) {

      if (giftListBean != null && giftListBean.category != null) {
        topLayout.setData(giftListBean.category, platform);
        // The width follows the list's own platform field, not this view's platform.
        if (GiftBaseCache.isPkPlatform(giftListBean.platform)) {
          landLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width_pk);
        } else {
          landLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);
        }
      }

      setLayoutParams(landLayoutParams);

      viewPager.setPadding(listLandPaddingLeftRight, listLandPaddingTop, listLandPaddingLeftRight, 0);

    } else {
      setLayoutParams(portLayoutParams);
      if (giftListBean != null && giftListBean.category != null) {
        topLayout.setData(giftListBean.category, platform);
      }
      viewPager.setPadding(0, listPortPaddingTop, 0, 0);
    }
  }

  public void setPkAuthor(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list) {
    topLayout.setPkAuthor(list);
  }

  public void setPKAuthor(LinkPkGetPkInfoBean.ContextBean.PkinfoBean author) {
    this.selectedPkAuthor = author;
  }

  public boolean hasNewGiftTips() {
    // Platform 20 never reports new-gift tips; other platforms take the list's flag, which is
    // false when there is no list.
    if (platform == 20) {
      return false;
    }

    boolean hasTips = false;
    if (giftListBean != null) {
      hasTips = giftListBean.showGiftNewTips();
    }

    return hasTips;
  }

  /**
   * Dismisses the pager, tells the callback the panel was hidden, then resets the top layout with
   * isHide.
   */
  public void hideGiftPanel(boolean isHide) {
    viewPager.dismiss(false);

    if (callBack != null) {
      callBack.onPanelHide();
    }
    topLayout.reset(isHide);
  }

  public void resetPanel() {
    hideGiftPanel(false);
    if (viewPager != null) {
      viewPager.reset();
    }
    // With the author cleared, PK sends are blocked again until a new author is set.
    selectedPkAuthor = null;
  }

  public GiftModel getSelectedGift() {
    // The current item is read only while the pager is visible; null is returned otherwise, or
    // when no item view exists.
    if (viewPager.getVisibility() == View.VISIBLE) {
      GiftBaseItemView giftPagerView = viewPager.getCurrentGiftItemView();
      if (giftPagerView != null) {
        return giftPagerView.getGiftModel();
      }
    }
    return null;
  }

  /**
   * Maps a pager page to a category position. In landscape, pages already are categories. In
   * portrait, the category whose startIndex..endIndex range holds pos wins: with categories 0..2
   * at position 0 and 3..4 at position 1, pos 3 gives 1. A page past every range maps to the last
   * category, and an empty list gives 0.
   */
  public int toPagePosition(int pos) {
    if (landscape || giftListBean == null || giftListBean.category == null) {
      return pos;
    }

    for (Category category : giftListBean.category) {
      if ((pos <= category.endIndex && pos >= category.startIndex)) {
        return category.position;
      }
    }

    if (giftListBean.category.size() > 0) {
      return giftListBean.category.size() - 1;
    }

    return 0;
  }

  public View getCurrentItemView() {

    View view = null;

    // Only platforms 1, 15, 17, 20 and 25 return the visible pager's current item; any other code,
    // such as 21 or 26, gets null.
    switch (platform) {

      case 1:
      case 15:
        if (viewPager.getVisibility() == View.VISIBLE) {
          view = viewPager.getCurrentGiftItemView();
        }
        break;

      case 17:
        if (viewPager.getVisibility() == View.VISIBLE) {
          view = viewPager.getCurrentGiftItemView();
        }
        break;
      case 20:
        if (viewPager.getVisibility() == View.VISIBLE) {
          view = viewPager.getCurrentGiftItemView();
        }
        break;
      case 25:
        if (viewPager.getVisibility() == View.VISIBLE) {
          view = viewPager.getCurrentGiftItemView();
        }
        break;

    }

    return view;
  }

  public void setGiftPagerCallBack(GiftPagerCallBack callBack) {
    this.callBack = callBack;

    // The pager gets giftSelectListener, which forwards to the callback stored above; before this
    // call, selection events reach no callback.
    viewPager.setGiftPagerCallBack(giftSelectListener);
  }

  public OnClickListener errorClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      if (callBack != null) {
        callBack.onGiftListLoad();
      }
    }
  };

  public void releasePager() {

    if (viewPager != null) {
      viewPager.notifyAdapterChanged();
    }
  }

  public void showRepeatGift(GiftCustomRepeatBean bean) {
    if (topLayout != null) {
      topLayout.setCustomRepeatGift(bean);
    }
  }

  public void refreshPager() {
    viewPager.refreshCurrentView();
  }

  /**
   * After the tab switch, the layout is rebuilt for the display's current orientation.
   */
  public void selectTab(int type) {
    if (topLayout != null) {
      topLayout.setSelectTab(type);
    }
    updateLayout(DisplayUtils.isLandscape());
  }


  public void selectGiftById(String giftId, String categoryId, int platform) {

    // A search needs a gift id, a category id and a logged-in user; otherwise the platform's
    // default tab is selected.
    boolean search = true;
    if (TextUtils.isEmpty(giftId)
            || TextUtils.isEmpty(categoryId)
            || !UserUtils.isLogin()) {
      search = false;
    }

    if (!search) {

      selectDefaultTab(platform, categoryId, giftId);
      return;
    }

    // Without a list or categories, nothing is selected, not even the default tab.
    if (giftListBean == null) {
      return;
    }

    List<Category> list = giftListBean.category;
    if (list == null || list.isEmpty()) {
      return;
    }

    Category temp = null;
    for (int i = 0; i < list.size(); i++) {
      temp = list.get(i);
      if (temp == null) {
        continue;
      }

      boolean categoryIdSame = TextUtils.equals(temp.category_id, categoryId);
      boolean giftModelExist = temp.mGiftModelMap.containsKey(giftId);

      if (categoryIdSame && giftModelExist) {

        GiftModel model = temp.mGiftModelMap.get(giftId);
        if (model != null) {
          model.setSelected(true);
        }

        // Target page: in landscape the category's position; in portrait the gift's own pageIndex,
        // or the category's startIndex for the welfare category.
        int tempItem = (DisplayUtils.isLandscape() ? temp.position : temp.mGiftModelMap.get(giftId).pageIndex);
        if (TextUtils.equals(temp.categoryName, "WelfareData")) {//如果是福包，需要根据类型区分
          tempItem = DisplayUtils.isLandscape() ? temp.position : temp.startIndex;
        }

        viewPager.setCurrentItem(tempItem, true);
        // For page 0, or for any page on platform 20, the matching listener is also called with 0,
        // and its guard always lets 0 through. Platforms 1, 15 and 25 use the tab listener.
        if (tempItem == 0 || platform == 20) {
          if (platform == 1 || platform == 15 || platform == 25) {
            welfareTabPageListener.onPageSelected(0);
          } else {
            pageChangeListener.onPageSelected(0);
          }
        }

        return;
      } else if (categoryIdSame) {
        // The category exists but not the gift, so the jump goes to the category's first page (its
        // position in landscape).
        int tempItem = (DisplayUtils.isLandscape() ? temp.position : temp.startIndex);

        // When that page equals the last category index, the listener is called first: the tab
        // listener for welfare or platform 25, the page listener for 20 and 17.
        if (tempItem == list.size() - 1) {
          if (TextUtils.equals(temp.categoryName, "WelfareData")
                  || platform == 25
                  || platform == 20
                  || platform == 17) {//如果是福包需要根据类型区分

            if (TextUtils.equals(temp.categoryName, "WelfareData")
                    || platform == 25) {
              welfareTabPageListener.onPageSelected(list.size() - 1);
            } else {
              pageChangeListener.onPageSelected(list.size() - 1);
            }
          }
        }
        viewPager.setCurrentItem(tempItem, true);
        return;
      } else {
        continue;
      }
    }
    // No category matched, so the default tab is used.
    selectDefaultTab(platform, categoryId, giftId);
  }

  /**
   * Selects tab 0; except on platforms 1 and 15, the listener is also called with 0 to refresh the
   * indicator and tips. Other platforms, or a missing top view, leave everything as it is.
   */
  private void selectDefaultTab(int platform, String categoryId, String giftId) {
    GiftTopView topView = topLayout.getTopView();
    if (topView == null) {
      return;
    }
    switch (platform) {
      case 1:
      case 15:

        topView.setSelectTab(0);
        break;

      case 25:
        topView.setSelectTab(0);
        welfareTabPageListener.onPageSelected(0);
        break;

      case 20:
        topView.setSelectTab(0);
        pageChangeListener.onPageSelected(0);
        break;

      case 17:
        topView.setSelectTab(0);
        pageChangeListener.onPageSelected(0);
        break;

      default:
        break;
    }
  }

  /**
   * Dismisses the pager with true and drops the PK author, so a new author must be set before the
   * next PK send.
   */
  public void enterLandscape() {
    viewPager.dismiss(true);
    selectedPkAuthor = null;
  }

  /**
   * Implemented by giftSelectListener above; the two boolean methods answer queries, and the rest
   * report selection events.
   */
  public interface OnGiftSelectListener {

    boolean hasPendingAction();

    void onSelectionCleared();

    void onRequestShow();

    void onGiftSelected(GiftModel g);

    void onGiftSend();

    boolean shouldBlockSend();
  }
}
