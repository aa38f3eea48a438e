package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's screens by name. The login screen is com.bralefen.login.MobileLoginActivity;
 * from a context that is no activity it starts in a new task.
 */
public class ActivityJumpUtils {

    static final String LOGIN_ACTIVITY = "com.bralefen.login.MobileLoginActivity";

    /** Opens the login screen over the given activity (nothing when it is null or finishing). */
    public static void jumpLoginActivity(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Intent intent = new Intent().setClassName(context.getPackageName(), LOGIN_ACTIVITY);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static final String REGISTER_ACTIVITY = "com.bralefen.user.RegisterActivity";

    /**
     * Opens the phone binding screen: the register screen with type 1 (bind), as the check-in
     * page's bind dialog starts it (nothing when the context is null or finishing).
     */
    public static void gotoBindMobile(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Intent intent = new Intent().setClassName(context.getPackageName(), REGISTER_ACTIVITY);
        intent.putExtra("type", 1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static final String VIDEO_ACTIVITY = "com.bralefen.video.VideoDetailActivity";

    /** Opens the video feed relateId (nothing for a null context or an empty id). */
    public static void jumpVideo(Activity activity, String relateId) {
        if (activity == null || relateId == null || relateId.length() == 0) {
            return;
        }
        Intent intent = new Intent().setClassName(activity.getPackageName(), VIDEO_ACTIVITY);
        intent.putExtra("relateid", relateId);
        activity.startActivity(intent);
    }

    /** Opens the video feeds of a tag: the list of that name, titled with it. */
    public static void jumpVideoFeedActivity(Context context, String tag) {
        Intent intent = new Intent(context, com.bralefen.topic.twocoloum.TwoColumnFeedActivity.class);
        intent.putExtra("feedName", tag);
        intent.putExtra("feedTitle", tag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the personal page of the user (nothing for a null context or an empty uid). */
    public static void jumpPersonal(Context context, String uid) {
        com.bralefen.profile.ta.PersonalActivity.start(context, uid, null, 0);
    }

    /**
     * Opens the live room of a live feed (nothing for a null context or feed); from and source tell
     * where the user came from. The live room screen takes no position, extra or flag.
     */
    public static void jumpLiveActivity(Context context, com.bralefen.bean.feed.LiveFeed feed, String from,
                                        String source, int position, String extra, boolean flag) {
        if (context == null || feed == null) {
            return;
        }
        String uid = feed.author != null ? feed.author.uid : null;
        com.bralefen.dispatch.ActivityJumpCenter.jumpToWatchLive(source, null, context, uid, feed.relateid, from,
                feed.relateid);
    }

    /** Opens the public live room liveId (a party room); position is its row in a list, -1 for none. */
    public static void gotoPublicLivingRoom(android.content.Context context, String liveId, int position) {
        com.bralefen.dispatch.ActivityJumpCenter.jumpToLiveRoom(context, liveId, "nearby_party_room", null, null);
    }

    /**
     * Opens the public live room liveId found by a search; source tells where the search started.
     * position is the result's row (-1 for the exact result card); the live room takes none.
     */
    public static void gotoPublicLivingRoomFromSearch(String source, Activity activity, String liveId, int position) {
        com.bralefen.dispatch.ActivityJumpCenter.jumpToLiveRoom(activity, liveId, "search", source, null);
    }

    /**
     * The order dialog of a game-team anchor's skill: it names the skill, and confirming opens the
     * anchor's page, where the order is placed; from tells where the user came from.
     */
    public static void gotoSureOrderDialog(final Activity activity, String skillName, final String uid, final String from) {
        if (activity == null || activity.isFinishing() || uid == null || uid.length() == 0) {
            return;
        }
        com.bralefen.dialog.CustomDialogNew dialog = new com.bralefen.dialog.CustomDialogNew(activity);
        dialog.setTitleText("确认下单");
        dialog.setContent(skillName);
        dialog.setDismissListener(new com.bralefen.dialog.CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                com.bralefen.profile.ta.PersonalActivity.start(activity, uid, from, 0);
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialog.show();
    }

    /**
     * Opens a focus feed: a live feed's room, else the feed's video (nothing for a null context or
     * feed). from and source tell where the user came from.
     */
    public static void jumpFocuse(com.bralefen.bean.feed.BaseFocusFeed feed, Context context, String from,
                                  String source, int position, String extra) {
        if (context == null || feed == null) {
            return;
        }
        if (feed instanceof com.bralefen.bean.feed.LiveFeed) {
            jumpLiveActivity(context, (com.bralefen.bean.feed.LiveFeed) feed, from, source, position, extra, false);
            return;
        }
        if (feed.relateid == null || feed.relateid.length() == 0) {
            return;
        }
        Intent intent = new Intent().setClassName(context.getPackageName(), VIDEO_ACTIVITY);
        intent.putExtra("relateid", feed.relateid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the list of a topic tag (TopicListCategoryActivity): its title, the category and card
     * names its pages are asked by, and whether it shows as a grid or a list.
     */
    public static void jumpTopicListCategoryActivity(Context context, String title, String category, String card,
                                                     boolean gridMode, boolean listMode) {
        if (context == null) {
            return;
        }
        com.bralefen.topic.TopicListCategoryActivity.start(context, title, category, card, gridMode, listMode);
    }
}
