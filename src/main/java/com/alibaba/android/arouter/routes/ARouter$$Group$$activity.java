/*
 * Registers the pages of the "activity" route group into a map keyed by path that ARouter passes
 * in. The single method makes one put per route with no branching, and each value is a RouteMeta
 * that names the page class for that path. Several paths share one destination class, so the path
 * and not the class tells entries apart. Nothing is kept between calls, so repeated loading just
 * writes the same entries again.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.detail.watch.dynamic.NewDynamicDetailActivity;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.main.activedialog.ActiveDialogActivity;
import com.bralefen.main.hotfeedslist.HotFeedsActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.screenrecorder.SelectVideoTagActivity;
import com.bralefen.share.ShareFunctionActivity;
import com.bralefen.subfeed.PartyRoomActivity;
import com.bralefen.subfeed.SubFeedListActivity;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.vote.VotePublishActivity;

import java.util.Map;

/**
 * Route table for the "activity" group; every path here starts with "/activity/", and each entry
 * passes "activity" as its group string to match that first segment. ARouter finds this class by
 * the "ARouter$$Group$$" prefix plus the group name, so renaming the class or its package breaks
 * lookup of every route below. The pages that the tree holds under another name are named here
 * (the web pages and web dialogs are ActivityH5Inner, the sign-in page MobileLoginActivity, the
 * dynamic detail NewDynamicDetailActivity).
 */
public class ARouter$$Group$$activity implements IRouteGroup {
  /**
   * Fills the caller's map in place and returns nothing; an existing key in the map is overwritten
   * by the put for that path.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The RouteMeta.build arguments are, in order: route type, destination class, path, group,
    // parameter-type map, priority and extra. The null map means no parameter types are declared
    // for this route, and -1 and Integer.MIN_VALUE fill the priority and extra slots the same way
    // on every line.
    atlas.put("/activity/dynamic_detail", RouteMeta.build(RouteType.ACTIVITY, NewDynamicDetailActivity.class, "/activity/dynamic_detail", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/edit_vote", RouteMeta.build(RouteType.ACTIVITY, VotePublishActivity.class, "/activity/edit_vote", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5dialog", RouteMeta.build(RouteType.ACTIVITY, ActiveDialogActivity.class, "/activity/h5dialog", "activity", null, -1, Integer.MIN_VALUE));
    // ActivityH5Inner is the destination for seven keys (h5inner, h5inner_privacy,
    // h5preloaddialog, h5rounddialog, privacyUpdate, subscripth5inner, webdynamic), so the path it
    // was opened with is the only thing in this table that separates those routes.
    atlas.put("/activity/h5inner", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/h5inner", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5inner_privacy", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/h5inner_privacy", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5preloaddialog", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/h5preloaddialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5rounddialog", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/h5rounddialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/hot_feeds", RouteMeta.build(RouteType.ACTIVITY, HotFeedsActivity.class, "/activity/hot_feeds", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/imchatactivity", RouteMeta.build(RouteType.ACTIVITY, ImChatActivity.class, "/activity/imchatactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/login_and_register", RouteMeta.build(RouteType.ACTIVITY, MobileLoginActivity.class, "/activity/login_and_register", "activity", null, -1, Integer.MIN_VALUE));
    // This path leads to SubFeedListActivity, while the party room path on the next line has its
    // own PartyRoomActivity class.
    atlas.put("/activity/makefriendsroom", RouteMeta.build(RouteType.ACTIVITY, SubFeedListActivity.class, "/activity/makefriendsroom", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/partyroom", RouteMeta.build(RouteType.ACTIVITY, PartyRoomActivity.class, "/activity/partyroom", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/payment_dialog", RouteMeta.build(RouteType.ACTIVITY, PaymentDialogActivity.class, "/activity/payment_dialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/preparelive", RouteMeta.build(RouteType.ACTIVITY, PrepareLiveActivity.class, "/activity/preparelive", "activity", null, -1, Integer.MIN_VALUE));
    // The map key keeps the capital U in "privacyUpdate" but the path stored in the RouteMeta is
    // all lowercase. A caller must use the key's exact case to hit this entry, and any code that
    // reads the meta's path sees the lowercase form.
    atlas.put("/activity/privacyUpdate", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/privacyupdate", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/select_tag", RouteMeta.build(RouteType.ACTIVITY, SelectVideoTagActivity.class, "/activity/select_tag", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/share_function", RouteMeta.build(RouteType.ACTIVITY, ShareFunctionActivity.class, "/activity/share_function", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/subscripth5inner", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/subscripth5inner", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/verifyrealname", RouteMeta.build(RouteType.ACTIVITY, UnApplyRealNameActivity.class, "/activity/verifyrealname", "activity", null, -1, Integer.MIN_VALUE));
    // Keys are put in alphabetical order, but the map's own ordering decides how they are
    // iterated.
    atlas.put("/activity/webdynamic", RouteMeta.build(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/webdynamic", "activity", null, -1, Integer.MIN_VALUE));
  }
}
