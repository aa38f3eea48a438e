package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bralefen.detail.backpack.WebViewDialogActivity;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.dispatch.ActivityH5InnerForPrivacy;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.lashou.view.ActivitySubscriptH5Inner;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.main.activedialog.ActiveDialogActivity;
import com.bralefen.main.activedialog.H5PreloadDialogActivity;
import com.bralefen.main.hotfeedslist.HotFeedsActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.privacy.PrivacyUpdateActivity;
import com.bralefen.screenrecorder.SelectVideoTagActivity;
import com.bralefen.share.ShareFunctionActivity;
import com.bralefen.subfeed.PartyRoomActivity;
import com.bralefen.subfeed.SubFeedListActivity;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.vote.VotePublishActivity;
import com.bralefen.web.dynamic.WebDynamicActivity;

import java.util.Map;

/**
 * Route table for the "activity" group; every path here starts with "/activity/", and each entry
 * passes "activity" as its group string to match that first segment. ARouter finds this class by
 * the "ARouter$$Group$$" prefix plus the group name, so renaming the class or its package breaks
 * lookup of every route below.
 */
public class ARouter$$Group$$activity implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/activity/dynamic_detail", RouteMeta.a(RouteType.ACTIVITY, DynamicDetailActivity.class, "/activity/dynamic_detail", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/edit_vote", RouteMeta.a(RouteType.ACTIVITY, VotePublishActivity.class, "/activity/edit_vote", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5dialog", RouteMeta.a(RouteType.ACTIVITY, ActiveDialogActivity.class, "/activity/h5dialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5inner", RouteMeta.a(RouteType.ACTIVITY, ActivityH5Inner.class, "/activity/h5inner", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5inner_privacy", RouteMeta.a(RouteType.ACTIVITY, ActivityH5InnerForPrivacy.class, "/activity/h5inner_privacy", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5preloaddialog", RouteMeta.a(RouteType.ACTIVITY, H5PreloadDialogActivity.class, "/activity/h5preloaddialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/h5rounddialog", RouteMeta.a(RouteType.ACTIVITY, WebViewDialogActivity.class, "/activity/h5rounddialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/hot_feeds", RouteMeta.a(RouteType.ACTIVITY, HotFeedsActivity.class, "/activity/hot_feeds", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/imchatactivity", RouteMeta.a(RouteType.ACTIVITY, ImChatActivity.class, "/activity/imchatactivity", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/login_and_register", RouteMeta.a(RouteType.ACTIVITY, LoginAndRegisterActivity.class, "/activity/login_and_register", "activity", null, -1, Integer.MIN_VALUE));
    // This path maps to SubFeedListActivity, not to a class named after the path; callers reach
    // that screen only through this string.
    atlas.put("/activity/makefriendsroom", RouteMeta.a(RouteType.ACTIVITY, SubFeedListActivity.class, "/activity/makefriendsroom", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/partyroom", RouteMeta.a(RouteType.ACTIVITY, PartyRoomActivity.class, "/activity/partyroom", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/payment_dialog", RouteMeta.a(RouteType.ACTIVITY, PaymentDialogActivity.class, "/activity/payment_dialog", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/preparelive", RouteMeta.a(RouteType.ACTIVITY, PrepareLiveActivity.class, "/activity/preparelive", "activity", null, -1, Integer.MIN_VALUE));
    // The map key keeps the capital U, and map lookups match the exact case, so
    // "/activity/privacyUpdate" is the only spelling that finds this entry.
    atlas.put("/activity/privacyUpdate", RouteMeta.a(RouteType.ACTIVITY, PrivacyUpdateActivity.class, "/activity/privacyupdate", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/select_tag", RouteMeta.a(RouteType.ACTIVITY, SelectVideoTagActivity.class, "/activity/select_tag", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/share_function", RouteMeta.a(RouteType.ACTIVITY, ShareFunctionActivity.class, "/activity/share_function", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/subscripth5inner", RouteMeta.a(RouteType.ACTIVITY, ActivitySubscriptH5Inner.class, "/activity/subscripth5inner", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/verifyrealname", RouteMeta.a(RouteType.ACTIVITY, UnApplyRealNameActivity.class, "/activity/verifyrealname", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/webdynamic", RouteMeta.a(RouteType.ACTIVITY, WebDynamicActivity.class, "/activity/webdynamic", "activity", null, -1, Integer.MIN_VALUE));
  }
}
