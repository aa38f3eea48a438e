package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.env.AppEnvLite;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens H5 pages. Each builder collects the page's query parameters (appended to the url when the
 * page starts) and the options of the in-tree web screen (its intent extras), then starts that
 * screen: full screen ({@link H5Inner}), as a bottom sheet ({@link SubscriptH5Inner}) or as a
 * centred dialog ({@link H5Dialog}, {@link H5RoundDialog}).
 */
public class JumpUtils {

    /** The in-tree web screen; it reads the extras below. */
    static final String H5_ACTIVITY = "com.bralefen.dispatch.ActivityH5Inner";

    /** Appends from (and fromWhere when given) to the url's query. */
    public static String appendFrom(String url, String from, String fromWhere) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(fromWhere)) {
            params.put("fromWhere", fromWhere);
        }
        return H5Inner.appendParams(url, params);
    }

    public static String appendFromParams(String url, String from, String fromWhere) {
        return appendFrom(url, from, fromWhere);
    }

    /** A full-screen H5 page. */
    public static class H5Inner {
        protected String url;
        protected final Map<String, String> params = new LinkedHashMap<>();
        protected final Intent intent = new Intent();

        protected H5Inner(String url) {
            this.url = url;
        }

        public static H5Inner create(String url) {
            return new H5Inner(url);
        }

        public static H5Inner url(String url) {
            return create(url);
        }

        public static H5Inner with(String url) {
            return create(url);
        }

        public static H5Inner withUrl(String url) {
            return create(url);
        }

        public static H5Inner of(String url) {
            return create(url);
        }

        public static H5Inner from(String url) {
            return create(url);
        }

        public static H5Inner fromUrl(String url) {
            return create(url);
        }

        public static H5Inner setUrl(String url) {
            return create(url);
        }

        public static H5Inner newInstance(String url) {
            return create(url);
        }

        /**
         * Starts the page from the given context. A page the web screen would not load (a schema
         * url, an untrusted http(s) host) goes to the system (ACTION_VIEW), not back to that screen.
         */
        public static void jumpTo(Context context, String url) {
            if (com.bralefen.dispatch.H5InnerFragment.refuses(url)) {
                openInBrowser(context, url);
                return;
            }
            create(url).start(context);
        }

        /** Opens the url in the system browser. */
        public static void openInBrowser(Context context, String url) {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(view);
            } catch (Exception e) {
                LivingLog.e("JumpUtils", "no browser for " + url);
            }
        }

        /**
         * Appends the parameters to the url's query (existing ones stay; null values are left
         * out). A null or empty url stays as it is.
         */
        public static String appendParams(String url, Map<String, String> params) {
            if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
                return url;
            }
            StringBuilder sb = new StringBuilder(url);
            String fragment = null;
            int hash = url.indexOf('#');
            if (hash >= 0) {
                fragment = url.substring(hash);
                sb.setLength(hash);
            }
            boolean hasQuery = sb.indexOf("?") >= 0;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                char last = sb.charAt(sb.length() - 1);
                if (!hasQuery) {
                    sb.append('?');
                    hasQuery = true;
                } else if (last != '?' && last != '&') {
                    sb.append('&');
                }
                sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            }
            if (fragment != null) {
                sb.append(fragment);
            }
            return sb.toString();
        }

        public static String urlAppendParms(String url, Map<String, String> params) {
            return appendParams(url, params);
        }

        public static String buildUrl(String url, Map<String, String> params) {
            return appendParams(url, params);
        }

        protected H5Inner param(String key, Object value) {
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        // Query parameters of the page.

        public H5Inner setAuthorId(String authorId) { return param("authorId", authorId); }
        public H5Inner authorId(String authorId) { return setAuthorId(authorId); }
        public H5Inner setAnchorId(String anchorId) { return param("anchorId", anchorId); }
        public H5Inner setLiveId(String liveId) { return param("liveId", liveId); }
        public H5Inner liveId(String liveId) { return setLiveId(liveId); }
        public H5Inner setRoomId(String roomId) { return param("roomId", roomId); }
        public H5Inner setUid(String uid) { return param("uid", uid); }
        public H5Inner setUserId(String userId) { return param("userId", userId); }
        public H5Inner userId(String userId) { return setUserId(userId); }
        public H5Inner setFeedId(String feedId) { return param("feedId", feedId); }
        public H5Inner feedId(String feedId) { return setFeedId(feedId); }
        public H5Inner giftId(String giftId) { return param("giftId", giftId); }
        public H5Inner setRelateId(String relateId) { return param("relateId", relateId); }
        public H5Inner setCreator(String creator) { return param("creator", creator); }
        public H5Inner setJumper(String jumper) { return param("jumper", jumper); }
        public H5Inner setType(int type) { return param("type", type); }
        public H5Inner setFrom(String from) { return param("from", from); }
        public H5Inner setProomState(int state) { return param("proomState", state); }
        public H5Inner setExtra(String extra) { return param("extra", extra); }

        // Options of the web screen.

        public H5Inner setTitle(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public H5Inner title(String title) { return setTitle(title); }

        public H5Inner setSubtitle(String subtitle) {
            intent.putExtra("subtitle", subtitle);
            return this;
        }

        /** Whether the page's own title replaces the one set here. */
        public H5Inner setUsePageTitle(boolean usePageTitle) {
            intent.putExtra("use_page_title", usePageTitle);
            return this;
        }

        public H5Inner setDefaultTitle(String title) {
            intent.putExtra("default_title", title);
            return this;
        }

        public H5Inner setDefaultContent(String content) {
            intent.putExtra("default_content", content);
            return this;
        }

        public H5Inner setShowShare(boolean share) {
            intent.putExtra("share", share);
            return this;
        }

        public H5Inner showShare(boolean share) { return setShowShare(share); }
        public H5Inner setShareEnabled(boolean share) { return setShowShare(share); }

        public H5Inner setShowTitle(boolean show) {
            intent.putExtra("hideTopbar", !show);
            return this;
        }

        public H5Inner showTitleBar(boolean show) { return setShowTitle(show); }
        public H5Inner setTitleBarVisible(boolean show) { return setShowTitle(show); }

        /** Whether the page offers pull-to-refresh. */
        public H5Inner setRefreshEnabled(boolean refresh) {
            intent.putExtra("refresh", refresh);
            return this;
        }

        public H5Inner setFullScreen(boolean fullScreen) { return setShowTitle(!fullScreen); }

        public H5Inner setTitleBarColor(int colorRes) {
            intent.putExtra("titleBarColor", colorRes);
            return this;
        }

        public H5Inner setTitleTextColor(int colorRes) {
            intent.putExtra("titleTextColor", colorRes);
            return this;
        }

        public H5Inner setBackgroundColor(String color) {
            intent.putExtra("backgroundColor", color);
            return this;
        }

        public H5Inner setTransparent(boolean transparent) {
            intent.putExtra("dialog_no_dim", transparent);
            return this;
        }

        public H5Inner setRightButtonText(String text) {
            intent.putExtra("rightText", text);
            return this;
        }

        public H5Inner setRightButtonColor(String color) {
            intent.putExtra("rightTextColor", color);
            return this;
        }

        public H5Inner setRightButtonUrl(String url) {
            intent.putExtra("rightUrl", url);
            return this;
        }

        public H5Inner setShowTopBar(boolean show) { return setShowTitle(show); }
        public H5Inner setHideTitle(boolean hide) { return setShowTitle(!hide); }
        public H5Inner setTopBarColor(int colorRes) { return setTitleBarColor(colorRes); }
        public H5Inner setRightText(String text) { return setRightButtonText(text); }
        public H5Inner setRightTextColor(String color) { return setRightButtonColor(color); }
        public H5Inner setRightUrl(String url) { return setRightButtonUrl(url); }
        public H5Inner setTranslucent(boolean translucent) { return setTransparent(translucent); }

        public H5Inner setStatusBarColor(int colorRes) {
            intent.putExtra("statusBarColor", colorRes);
            return this;
        }

        /** Where the page was opened from (query parameter source). */
        public H5Inner setSource(String source) { return param("source", source); }

        public H5Inner setAnchorUid(String anchorUid) { return param("anchoruid", anchorUid); }

        /** Sends the signed-in user's uid under this query key. */
        public H5Inner setUidKey(String key) {
            return param(key, com.bralefen.user.UserUtilsLite.getUserId());
        }

        /** false opens the page without asking for permissions (e.g. agreements shown before consent). */
        public H5Inner setFlag(boolean askPermission) {
            intent.putExtra("no_permission", !askPermission);
            return this;
        }

        public H5Inner flag(boolean askPermission) { return setFlag(askPermission); }

        /** Whether the referring page's url goes along as header (extra "referer"). */
        public H5Inner setReferer(boolean referer) {
            intent.putExtra("referer", referer);
            return this;
        }

        public H5Inner setOption(boolean backFinish) {
            intent.putExtra("backFinish", backFinish);
            return this;
        }

        public H5Inner setMode(int from) {
            intent.putExtra("from", from);
            return this;
        }

        public H5Inner landscape(boolean landscape) {
            intent.putExtra("if_orientation_change", landscape);
            return this;
        }

        public H5Inner setLandscape(boolean landscape) { return landscape(landscape); }

        /** true shows the page as a sheet over the current screen (extra "support_dialog"). */
        public H5Inner setHalfScreen(boolean half) {
            intent.putExtra("support_dialog", half);
            return this;
        }

        /** Height of the sheet as part of the screen's height. */
        public H5Inner setDialogRatio(float ratio) {
            intent.putExtra("dialog_ratio", ratio);
            return this;
        }

        /** Whether a tap outside the sheet closes it (extra "dismiss_on_outside"). */
        public H5Inner setDismissOnOutside(boolean dismiss) {
            intent.putExtra("dismiss_on_outside", dismiss);
            return this;
        }

        /** Whether the sheet's ratio is taken against the screen's width-to-height ratio. */
        public H5Inner setHwRatio(boolean hwRatio) {
            intent.putExtra("is_hwratio", hwRatio);
            return this;
        }

        /** Drops the dialog options again: the page opens as a plain full screen. */
        public H5Inner asDefault() {
            intent.removeExtra("support_dialog");
            intent.removeExtra("dialog_ratio");
            return this;
        }

        /** The url with the query parameters set on this builder. */
        public String getFullUrl() {
            return appendParams(url, params);
        }

        /** The intent that opens the web screen. */
        public Intent buildIntent(Context context) {
            Intent i = new Intent(intent);
            i.setClassName(context.getPackageName(), H5_ACTIVITY);
            i.putExtra("URL", getFullUrl());
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return i;
        }

        /** Starts the page; nothing happens without url or context. */
        public void start(Context context) {
            if (context == null) {
                context = AppEnvLite.getCurrentContext();
            }
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            try {
                context.startActivity(buildIntent(context));
            } catch (Exception e) {
                LivingLog.e("JumpUtils", "cannot open " + url + ": " + e);
            }
        }

        public void start() { start(null); }
        public void open() { start(null); }
        public void open(Context context) { start(context); }
        public void jump() { start(null); }
        public void jump(Context context) { start(context); }
        public void startActivity(Context context) { start(context); }
        public void startFrom(Context context) { start(context); }
        public void startWith(Context context) { start(context); }
        public void launch() { start(null); }

        /** Starts the page with extra query parameters. */
        public void startWithParams(Context context, Map<String, String> extra) {
            if (extra != null) {
                for (Map.Entry<String, String> e : extra.entrySet()) {
                    param(e.getKey(), e.getValue());
                }
            }
            start(context);
        }

        /** Starts the page for a result delivered to the activity's onActivityResult. */
        public void startForResult(Activity activity, int requestCode) {
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }
    }

    /** An H5 page shown as a bottom sheet over the current screen (by default 3/4 of its height). */
    public static class SubscriptH5Inner extends H5Inner {

        protected SubscriptH5Inner(String url) {
            super(url);
            intent.putExtra("support_dialog", true);
            intent.putExtra("dialog_ratio", 0.75f);
        }

        public static SubscriptH5Inner create(String url) {
            return new SubscriptH5Inner(url);
        }

        public static SubscriptH5Inner url(String url) {
            return create(url);
        }

        public static SubscriptH5Inner with(String url) {
            return create(url);
        }

        public static SubscriptH5Inner withUrl(String url) {
            return create(url);
        }

        @Override
        public SubscriptH5Inner setAuthorId(String authorId) { super.setAuthorId(authorId); return this; }
        @Override
        public SubscriptH5Inner authorId(String authorId) { return setAuthorId(authorId); }
        @Override
        public SubscriptH5Inner setLiveId(String liveId) { super.setLiveId(liveId); return this; }
        @Override
        public SubscriptH5Inner liveId(String liveId) { return setLiveId(liveId); }
        @Override
        public SubscriptH5Inner setRoomId(String roomId) { super.setRoomId(roomId); return this; }
        public SubscriptH5Inner proomId(String proomId) { param("proomId", proomId); return this; }
        public SubscriptH5Inner proomState(int state) { param("proomState", state); return this; }
        public SubscriptH5Inner roomState(int state) { param("roomState", state); return this; }
        public SubscriptH5Inner setInProom(boolean inProom) { param("inProom", inProom); return this; }
        /** The page is opened from the gift panel. */
        public SubscriptH5Inner setFromGift(boolean fromGift) { param("fromGift", fromGift); return this; }

        public SubscriptH5Inner setProomInfo(PRoomBean info) {
            if (info != null) {
                param("proomId", info.prid);
            }
            return this;
        }

        @Override
        public SubscriptH5Inner setTitle(String title) { super.setTitle(title); return this; }

        public SubscriptH5Inner setContent(String content) { setDefaultContent(content); return this; }

        /** Height of the sheet as part of the screen's height. */
        public SubscriptH5Inner setHeightRatio(float ratio) {
            intent.putExtra("dialog_ratio", ratio);
            return this;
        }

        public SubscriptH5Inner heightRatio(float ratio) { return setHeightRatio(ratio); }

        /** The sheet's height as a ratio: of the screen's height, or of its width after setUseHeightRatio(true). */
        public SubscriptH5Inner setHeight(float height) { return setHeightRatio(height); }

        /** true takes the height ratio against the screen's width (extra "is_hwratio"). */
        public SubscriptH5Inner setUseHeightRatio(boolean use) { setHwRatio(use); return this; }
        public SubscriptH5Inner heightPercent(float ratio) { return setHeightRatio(ratio); }

        /** false opens the page as a full screen instead of a sheet. */
        public SubscriptH5Inner setDialogStyle(boolean dialog) {
            intent.putExtra("support_dialog", dialog);
            return this;
        }

        public SubscriptH5Inner dialogStyle(boolean dialog) { return setDialogStyle(dialog); }
        public SubscriptH5Inner dialogMode(boolean dialog) { return setDialogStyle(dialog); }
        public SubscriptH5Inner setDialogMode(boolean dialog) { return setDialogStyle(dialog); }
        public SubscriptH5Inner setHalfScreen(boolean half) { return setDialogStyle(half); }
        public SubscriptH5Inner halfScreen(boolean half) { return setDialogStyle(half); }

        @Override
        public SubscriptH5Inner setTransparent(boolean transparent) { super.setTransparent(transparent); return this; }
        public SubscriptH5Inner transparent(boolean transparent) { return setTransparent(transparent); }
        public SubscriptH5Inner setTransparentBackground(boolean transparent) { return setTransparent(transparent); }

        /** Whether a touch outside the sheet closes it. */
        public SubscriptH5Inner setCancelOutside(boolean cancel) {
            intent.putExtra("cancel_outside", cancel);
            return this;
        }

        public SubscriptH5Inner cancelable(boolean cancel) { return setCancelOutside(cancel); }

        @Override
        public SubscriptH5Inner landscape(boolean landscape) { super.landscape(landscape); return this; }
        @Override
        public SubscriptH5Inner setLandscape(boolean landscape) { return landscape(landscape); }

        public SubscriptH5Inner setHideTitle(boolean hide) { setShowTitle(!hide); return this; }

        public void show() { start(null); }
        public void openIn(Context context) { start(context); }
    }

    /** An H5 page shown as a dialog: by default a transparent full-height window over the current screen. */
    public static class H5Dialog extends H5Inner {

        protected H5Dialog(String url) {
            super(url);
            intent.putExtra("support_dialog", true);
            intent.putExtra("dialog_ratio", 1f);
            intent.putExtra("hideTopbar", true);
        }

        public static H5Dialog create(String url) {
            return new H5Dialog(url);
        }

        public static H5Dialog build(String url) {
            return create(url);
        }

        public static H5Dialog with(String url) {
            return create(url);
        }

        public static H5Dialog newBuilder(String url) {
            return create(url);
        }

        /** The pop-up of a slot: the page learns which slot and item it shows. */
        public static H5Dialog createWithPopType(String url, String title, String slotId, String uniqueId, String popType) {
            H5Dialog dialog = create(url, title, slotId, uniqueId);
            dialog.param("popType", popType);
            return dialog;
        }

        /** The pop-up of a slot with no pop type. */
        public static H5Dialog create(String url, String title, String slotId, String uniqueId) {
            H5Dialog dialog = create(url);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            dialog.param("slotId", slotId);
            dialog.param("uniqueId", uniqueId);
            return dialog;
        }

        /** The page receives the push's extra data as parameter "extendsData". */
        public static H5Dialog buildWithData(String url, String extendsData) {
            H5Dialog dialog = create(url);
            dialog.param("extendsData", extendsData);
            return dialog;
        }

        @Override
        public H5Dialog setAuthorId(String authorId) { super.setAuthorId(authorId); return this; }
        @Override
        public H5Dialog setRelateId(String relateId) { super.setRelateId(relateId); return this; }
        @Override
        public H5Dialog setTransparent(boolean transparent) { super.setTransparent(transparent); return this; }
        @Override
        public H5Dialog setFullScreen(boolean fullScreen) { super.setFullScreen(fullScreen); return this; }
        @Override
        public H5Dialog setFlag(boolean askPermission) { super.setFlag(askPermission); return this; }
        public H5Dialog setInLiveRoom(boolean inLiveRoom) { param("inLiveRoom", inLiveRoom); return this; }

        public void show() { start(null); }
        public void show(Context context) { start(context); }
        public void showIn(Context context) { start(context); }
        public void showWithParams(Context context, Map<String, String> extra) { startWithParams(context, extra); }
    }

    /** An H5 page in a small centred dialog of the given size (dp). */
    public static class H5RoundDialog extends H5Dialog {

        protected H5RoundDialog(String url) {
            super(url);
        }

        public static H5RoundDialog create(String url) {
            return new H5RoundDialog(url);
        }

        public H5RoundDialog setWidth(int widthDp) {
            intent.putExtra("dialog_width", widthDp);
            return this;
        }

        public H5RoundDialog setHeight(int heightDp) {
            intent.putExtra("dialog_height", heightDp);
            return this;
        }
    }

    /** The H5 page of a web-dynamic feed: the feed's relate id goes along. */
    public static class WebDynamicH5Inner extends H5Inner {

        protected WebDynamicH5Inner(String url) {
            super(url);
        }

        public static WebDynamicH5Inner create(String url) {
            return new WebDynamicH5Inner(url);
        }

        public static WebDynamicH5Inner from(String url) {
            return create(url);
        }

        public WebDynamicH5Inner setData(WebDynamicFeed feed) {
            if (feed != null) {
                param("relateId", feed.relateid);
            }
            return this;
        }

        public WebDynamicH5Inner setFeed(WebDynamicFeed feed) { return setData(feed); }
        @Override
        public WebDynamicH5Inner setFlag(boolean askPermission) { super.setFlag(askPermission); return this; }
        @Override
        public WebDynamicH5Inner setOption(boolean backFinish) { super.setOption(backFinish); return this; }
    }
    /**
     * A bar game page (bar.BarGameActivity) over the room: create(url) the game page,
     * setInviteGameId(id) the game invitation that the page ends when it is closed.
     */
    public static class BarGameDialog extends H5Inner {
        protected BarGameDialog(String url) {
            super(url);
        }

        public static BarGameDialog create(String url) {
            return new BarGameDialog(url);
        }

        public BarGameDialog setInviteGameId(String inviteGameId) {
            intent.putExtra("invite_game_id", inviteGameId);
            return this;
        }

        @Override
        public Intent buildIntent(Context context) {
            return super.buildIntent(context).setClassName(context.getPackageName(), "com.bralefen.bar.BarGameActivity");
        }
    }
}
