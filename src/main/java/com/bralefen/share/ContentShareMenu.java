/*
 * Builds a popup menu for sharing one feed item and routes each menu tap to a share path.
 * prepareShare (or prepareShareWithAnchor) must run before show or showAt: it fills shareInfo for
 * external channels and friendsShareInfo for the in-app friends target, using the content type
 * code. showAt builds a new popup and its channel list, then shows it only if
 * ShareControlManager's callback allows it. Social channels go through shareThrough and
 * ShareOperation, cipher and SMS fetch server text through requestCommand, and copy, my-feed and
 * friends entries call ShareOperation or start activities.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteOption;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.dialog.CommandShareDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.newimchat.share.ShareLoadingActivity;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.vote.VoteShareHelperKt;

import java.util.ArrayList;
import java.util.List;

public class ContentShareMenu implements View.OnClickListener {

    /**
     * Resolved once, when the class loads. For short videos, selfLabel becomes the description
     * when the logged-in user wrote the video, and otherLabel in every other case.
     */
    public static final String selfLabel = StringUtils.getString(com.bralefen.utils.R.string.F0);
    public static final String otherLabel = StringUtils.getString(R.string.share_label_other);
    public static final String defaultTitle = StringUtils.getString(R.string.share_default_title);

    public Context context;
    private PopupWindow popupWindow;

    private View contentView;
    private TextView titleView;
    /**
     * Base link with no channel tag; shareThrough appends a towhere tag to it for each share.
     */
    private String shareUrl;
    private String fromPage;
    /**
     * Type code given to prepareShare. It also picks the popup title in showAt, the menu entries
     * (17 drops QZONE, 4 adds video download) and shareInfo.feedType in setShareInfo.
     */
    private int shareType;
    /**
     * Passed to ShareOperation.doSocialShare; set through setShareParams in each prepareShare
     * case.
     */
    private boolean sharePublic;
    private AuchorBean anchor;
    public BaseFocusFeed feed;
    public DownloadVideoListener downloadListener;
    private ShareOperation shareOperation = new ShareOperation();

    /**
     * Filled by setShareInfo and setPageInfo for external channels and command requests;
     * friendsShareInfo holds the in-app link and image given to ShareLoadingActivity.
     */
    private ShareInfo shareInfo = new ShareInfo();
    private ShareInfo friendsShareInfo = new ShareInfo();

    /** 申请指令：1 cipher{加密}; 2 sms */
    private int shareMode = 1;
    /** 申请指令，近段时间是否在请求中 */
    private boolean isRequesting = false;

    private boolean isLiveShare = false;

    /**
     * Read from preferences once, in the constructor; true selects the full channel list, false
     * the basic one.
     */
    private boolean useNewLayout = true;

    /**
     * Share panel heights used only in landscape: compact for up to 5 entries, expanded for more.
     */
    private int compactHeight;
    private int expandedHeight;

    private NewShareView shareView;
    private boolean isAnchorView;

    public ContentShareMenu(Context context, String pageFrom) {
        this.context = context;
        fromPage = pageFrom;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int min = deviceWidth;
        int deviceHeight = displayMetrics.heightPixels;
        if (deviceHeight < min) {
            min = deviceHeight;
        }
        // 20% of the shorter screen side, e.g. a 1080x1920 screen gives (int)(1080 * 0.2) = 216.
        popupMaxSize = (int) (min * 0.2f);
        useNewLayout = PreferenceManager.isFullShareMenuEnabled();
        compactHeight = context.getResources().getDimensionPixelSize(com.bralefen.baseui.R.dimen.w);
        expandedHeight = context.getResources().getDimensionPixelSize(com.bralefen.baseui.R.dimen.v);
    }

    private int popupMaxSize;

    /**
     * from is stored on shareInfo and turned into the "type" POST parameter by from2Str in
     * requestCommand; each prepareShare case passes its own code, e.g. live 0, replay 1, video 2,
     * picture 4.
     */
    public void setShareParams(boolean sharePublic, int from) {
        this.sharePublic = sharePublic;
        shareInfo.from = from;
    }

    public void setDownloadListener(DownloadVideoListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Returns false for an unsupported shareType, in which case the menu should not be shown;
     * isMe, waterText, nickName and content are still written before the switch. Types 4, 20, 16
     * and 25 cast feed to VideoFeed, WebDynamicFeed, VoteFeed and VoiceFeed, so a feed of another
     * class throws ClassCastException.
     */
    public boolean prepareShare(int shareType, BaseFocusFeed feed,
                                String authorid, String nickname, AuchorBean anchor) {
        this.shareType = shareType;
        this.feed = feed;
        // isMe is true only when a user is logged in, the id is non-null and it equals authorid; a
        // null authorid gives false.
        boolean isMe = false;
        String loginUid = UserUtilsLite.getUserId();
        if (!UserUtilsLite.isLogin() || loginUid == null) {
            isMe = false;
        } else if (loginUid.equals(authorid)) {
            isMe = true;
        }
        shareInfo.isMe = isMe;
        shareInfo.waterText = ShareUtil.getWaterText(feed);
        shareInfo.nickName = nickname;
        String title = feed.title;
        // content is sent later as the "title" POST parameter of requestCommand, so it is
        // formatted here only when non-empty.
        if (!TextUtils.isEmpty(title)) {
            title = StringUtils.formatTitle(title);
        }
        shareInfo.content = title;// 分享内容
        // One link serves most cases; the vote and voice cases build and use their own instead.
        String shareUrl = ShareContentBuilder.buildShareUrl(feed.relateid, authorid, loginUid);
        String shareTitle = defaultTitle;
        String shareImg;
        switch (shareType) {
            case 1:// 直播
                isLiveShare = true;
                shareImg = resolveImageUrl(feed.image);
                setShareInfo(authorid, feed.relateid, shareUrl, shareTitle, shareTitle, shareImg, anchor, null);
                buildFriendsShareInfo(feed);
                this.shareUrl = shareUrl;
                setPageInfo(fromPage, "live");
                setShareParams(true, 0);
                break;
            case 2:// 回放
                isLiveShare = true;
                shareImg = resolveImageUrl(feed.image);
                setShareInfo(authorid, feed.relateid, shareUrl, shareTitle, shareTitle, shareImg, anchor, null);
                buildFriendsShareInfo(feed);
                this.shareUrl = shareUrl;
                setPageInfo(fromPage, "replay");
                setShareParams(true, 1);
                break;
            case 4:   // 短视频
                isLiveShare = false;
                String desc = (loginUid != null && loginUid.equals(authorid)) ? selfLabel : otherLabel;
                title = feed.title;
                VideoFeed videoFeed = (VideoFeed) feed;
                VideoParam videoParams = new VideoParam();
                videoParams.mVideoWidth = videoFeed.width;
                videoParams.mVideoHeight = videoFeed.height;
                // Prefers the watermarked file and falls back to the plain mp4 when the watermark
                // URL is empty.
                videoParams.mp4 = !TextUtils.isEmpty(videoFeed.watermark) ? videoFeed.watermark : videoFeed.mp4;
                // Mode 3 with a non-empty music title is shared as an MV: default title s1, song
                // and roomId copied from mv, resource "mv", source code 9. Any other video uses
                // default title z3, resource "video" and code 2.
                if (videoFeed.mode == 3 && videoFeed.mv != null && !TextUtils.isEmpty(videoFeed.mv.music_title)) {
                    title = TextUtils.isEmpty(title) ? StringUtils.getString(com.bralefen.utils.R.string.s1) : title;
                    setShareInfo(authorid, feed.relateid, shareUrl, title, desc, resolveImageUrl(feed.image), anchor, videoParams);
                    buildFriendsShareInfo(feed);
                    this.shareInfo.song = videoFeed.mv.music_title;
                    this.shareInfo.roomId = videoFeed.mv.relateid;
                    setPageInfo(fromPage, "mv");
                    setShareParams(true, 9);
                } else {
                    title = TextUtils.isEmpty(title) ? StringUtils.getString(R.string.z3) : title;
                    buildFriendsShareInfo(feed);
                    setShareInfo(authorid, feed.relateid, shareUrl, title, desc, resolveImageUrl(feed.image), anchor, videoParams);
                    setPageInfo(fromPage, "video");
                    setShareParams(true, 2);
                }
                this.shareUrl = shareUrl;
                break;
            case 3:// 图片
                isLiveShare = false;
                shareImg = feed.image;
                if (!TextUtils.isEmpty(shareImg)) {
                    if (shareImg.startsWith("http")) {
                        if (feed.width > 720) {
                            shareImg = StringUtils.getResizedImageUrl(feed.image);
                        } else {
                            String o = resolveImageUrl(shareImg);
                            if (!TextUtils.isEmpty(o)) {
                                shareImg = o;// 分享链接配图
                            }
                        }
                    } else if (shareImg.startsWith("file://")) {
                        shareImg = shareImg.replace("file://", "");
                    }
                }
                new StringBuilder().append("share image:").append(feed.image).append(", imagePath:").append(shareImg);
                buildFriendsShareInfo(feed);
                setShareInfo(authorid, feed.relateid, shareUrl, shareTitle, shareTitle, shareImg, anchor, null);
                this.shareUrl = shareUrl;
                setPageInfo(fromPage, "pic");
                setShareParams(true, 4);
                break;
            case 20:// web动态
                isLiveShare = false;
                WebDynamicFeed dynamicFeed = (WebDynamicFeed) feed;
                shareImg = dynamicFeed.h5Info.image;
                if (!TextUtils.isEmpty(shareImg) && shareImg.startsWith("http")) {
                    if (feed.width > 720) {
                        shareImg = StringUtils.getResizedImageUrl(shareImg);
                    } else {
                        String o = resolveImageUrl(shareImg);
                        if (!TextUtils.isEmpty(o)) {
                            shareImg = o;// 分享链接配图
                        }
                    }
                }
                new StringBuilder().append("share WEB_DYNAMIC:").append(feed.image).append(", imagePath:").append(shareImg);
                buildFriendsShareInfo(feed);
                setShareInfo(authorid, feed.relateid, shareUrl, shareTitle, shareTitle, shareImg, anchor, null);
                this.shareUrl = shareUrl;
                setPageInfo(fromPage, "web_dynamic");
                setShareParams(true, 15);
                break;
            case 16:// 投票
                isLiveShare = false;
                VoteFeed voteFeed = (VoteFeed) feed;
                List<Image> vote_images = voteFeed.getVote_images();
                // The vote link is built from voteFeed.author.uid rather than the authorid
                // argument, and the description from the title plus each option's text; null
                // options give an empty list.
                String shareVoteUrl = VoteShareHelperKt.buildVoteShareUrl(voteFeed.relateid, voteFeed.author.uid, loginUid);
                List<String> list = new ArrayList<>();
                List<VoteOption> options = voteFeed.getOptions();
                if (options != null) {
                    for (VoteOption option : options) {
                        list.add(option.getText());
                    }
                }
                String shareVoteDesc = VoteShareHelperKt.buildVoteShareDesc(voteFeed.title, list);
                String shareVoteImg = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
                if (!TextUtils.isEmpty(shareVoteImg)) {
                    // Width comes from the first vote image, or 0 when there are none; above 720
                    // the resized feed.image replaces the fixed image.
                    int imgwidth = vote_images != null && vote_images.size() > 0 ? vote_images.get(0).width : 0;
                    if (imgwidth > 720) {
                        shareVoteImg = StringUtils.getResizedImageUrl(feed.image);
                    } else {
                        String o = resolveImageUrl(shareVoteImg);
                        if (!TextUtils.isEmpty(o)) {
                            shareVoteImg = o;// 分享链接配图
                        }
                    }
                }
                // No setPageInfo here, so page and resourceType keep whatever values they held
                // before.
                setShareInfo(authorid, feed.relateid, shareVoteUrl, "【投票】" + voteFeed.title, shareVoteDesc, shareVoteImg, anchor, null);
                setShareParams(false, 13);
                this.shareUrl = shareVoteUrl;
                buildFriendsShareInfo(feed);
                break;
            case 17:// 纯文本
                // Text posts share only a title, falling back to defaultTitle when the feed title
                // is empty.
                shareTitle = feed.title;
                if (TextUtils.isEmpty(shareTitle))
                    shareTitle = defaultTitle;
                setShareInfo(authorid, feed.relateid, shareUrl, shareTitle, "", "", anchor, null);
                buildFriendsShareInfo(feed);
                // setShareInfo replaces an empty desc with DEFAULT_DESC, so it must be cleared
                // again after that call to keep text shares without a description.
                this.shareInfo.desc = "";
                this.shareUrl = shareUrl;
                setPageInfo(fromPage, "text");
                setShareParams(false, 14);
                break;
            case 25:
                isLiveShare = false;
                VoiceFeed vf = (VoiceFeed) feed;
                // Voice items use the VOICE_SHARE page with a fixed title and image and the feed
                // title as description; setShareInfo tags them with feedType 25.
                String mShareURL = buildLiveUrl(vf.relateid, vf.author.uid, loginUid);
                setShareInfo(authorid, vf.relateid, mShareURL, StringUtils.getString(R.string.share_voice_title), vf.title, "http://static.media.example/Object.access/video/dm9pY2VzaWduX21vbWVudF9pY29uX2RlZmF1bHRAM3gucG5n", anchor, null);
                setShareParams(false, 26);
                this.shareUrl = mShareURL;
                buildFriendsShareInfo(feed);
                break;
            default:
                isLiveShare = false;
                return false;
        }
        return true;
    }

    /**
     * isAnchorView is later passed by onShareToFeed to ShareToHJActivity.
     */
    public boolean prepareShareWithAnchor(int shareType, BaseFocusFeed feed, String authorid, String nickname, AuchorBean anchor,boolean isAnchorView) {
        this.isAnchorView = isAnchorView;
        return prepareShare(shareType, feed, authorid, nickname, anchor);
    }

    /**
     * Builds the in-app link from baseFeed.type, not from shareType. The default is the detail
     * link with where=others and the feed image. Type 1 uses where=living, and types 16, 17 and 25
     * override the image with a fixed value or "default". A null feed leaves the previous values
     * in place.
     */
    public void buildFriendsShareInfo(BaseFocusFeed baseFeed) {
        if(baseFeed != null) {
            friendsShareInfo.url = "app://app.example/goto/trendsDetail?relateid=" + baseFeed.relateid + "&from=appfriends&share=shareToAppFriends&where=others";
            friendsShareInfo.imageUrl = baseFeed.image;
            if (baseFeed.type == 1) {
                friendsShareInfo.url = "app://app.example/goto/trendsDetail?relateid=" + baseFeed.relateid + "&from=appfriends&share=shareToAppFriends&where=living";
            } else if (baseFeed.type == 2) {

            } else if (baseFeed.type == 4) {

            } else if (baseFeed.type == 3) {

            } else if (baseFeed.type == 20) {

            } else if (baseFeed.type == 16) {
                friendsShareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
            } else if (baseFeed.type == 17) {
                friendsShareInfo.imageUrl = "default";
            } else if (baseFeed.type == 25) {
                friendsShareInfo.imageUrl = "http://static.media.example/Object.access/video/dm9pY2VzaWduX21vbWVudF9pY29uX2RlZmF1bHRAM3gucG5n";
            }

            // Outside voice items, the video and image detail pages replace the link with a direct
            // video or image deep link.
            if(baseFeed.type != 25) {
                if ("video_details".equals(this.fromPage)) {
                    friendsShareInfo.url = "app://app.example/goto/video?videoid=" + baseFeed.relateid + "&from=appfriends&share=shareToAppFriends&where=others";
                } else if ("image_detail_share".equals(this.fromPage)) {
                    friendsShareInfo.url = "app://app.example/goto/image?imageid=" + baseFeed.relateid + "&relateid=" + baseFeed.relateid + "&from=appfriends&share=shareToAppFriends&where=others";
                }
            }
        }
    }

    /**
     * Values are joined as they are, without URL encoding; a null loginUid becomes the text "null"
     * through Java string concatenation.
     */
    private String buildLiveUrl(String relateId,String authorId,String loginUid){
        return H5UrlConstants.VOICE_SHARE + "?liveid=" + relateId + "&author=" + authorId + "&userid=" + loginUid;
    }

    private String resolveImageUrl(String image) {
        return image;
    }
    
    /**
     * A tap while a request is pending is dropped; isRequesting is cleared in both onResponse and
     * onFailure. shareMode is saved so the response knows whether to show the dialog (1) or open
     * SMS (2). The POST carries author only when non-empty, plus relateid, type, towhere and title
     * (empty when there is no content).
     */
    private void requestCommand(int sharemode, String towhere) {
        if(isRequesting) {
            return;
        }

        isRequesting = true;
        shareMode = sharemode;// 1 cipher; 2 sms

        ModelRequestListener<ShareContentBean> chuangqifenxiangListener = new ModelRequestListener<ShareContentBean>() {
            @Override
            public void onAsyncResponse(ShareContentBean response) {

            }

            @Override
            public void onResponse(ShareContentBean response) {
                // Cleared before handling, so a later tap can retry even if showing the result
                // fails.
                isRequesting = false;
                if (response != null) {
                    new StringBuilder().append("command-success, errno:").append(response.errno).append(" bean:").append(response);
                    String content = response.content;
                    // A null response or empty content counts as failure and ends in the error
                    // toast.
                    if (!TextUtils.isEmpty(content)) {
                        // The server text is combined with shareInfo before it is shown or sent.
                        content = ShareContentBuilder.buildCommandContent(content,shareInfo);
                        showCommandShare(content);
                        return;
                    }
                }
                showError();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ShareContentBean response) {
                new StringBuilder().append("command-failed, errno:").append(errno).append(", msg:").append(msg);
                showError();
                isRequesting = false;
            }
        };

        HttpRequest request = new ModelRequest<>(1,
                HttpConstant.Other.SHARE_CONTENT, chuangqifenxiangListener);
        if(!TextUtils.isEmpty(shareInfo.author)) {
            request.addPostParameter("author", shareInfo.author);
        }
        request.addPostParameter("relateid", shareInfo.releateId);
        request.addPostParameter("type", shareInfo.from2Str());
        request.addPostParameter("towhere", towhere);
        if (!TextUtils.isEmpty(shareInfo.content)) {
            request.addPostParameter("title", shareInfo.content);
        } else {
            request.addPostParameter("title", "");
        }
        HttpClient.executeAsync(request);
    }

    private void showError() {
        Context context = this.context;
        if(context != null) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.jk));
        }
    }

    /**
     * Mode 1 opens a dialog with the text and needs a non-null context; mode 2 opens SMS with an
     * empty recipient. Any other mode does nothing.
     */
    private void showCommandShare(String result) {
        if(shareMode == 1) { //加密分享
            Context context = this.context;
            if(context != null) {
                CommandShareDialog commandShareDialog = CommandShareDialog.create(context, result);
                commandShareDialog.show();
            }
        } else if(shareMode == 2) { //短信分享
            Utils.sendSms("", result);
        }
    }

    /**
     * Runs on every showAt, so each call inflates a new view and PopupWindow and replaces the
     * previous ones. The layout from getLayoutRes must contain GU, IU and yU, since they are
     * looked up here. The -1 sizes are MATCH_PARENT, so the popup covers the screen.
     */
    private void initPopup(Context context) {
        contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        titleView = (TextView) contentView.findViewById(R.id.GU);
        shareView = (NewShareView)contentView.findViewById(R.id.IU);
        setupShareView();
        popupWindow = new PopupWindow(contentView, -1, -1);
        popupWindow.setSoftInputMode(16);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable bgDrawable = new ColorDrawable(context.getResources().getColor(com.bralefen.gift.R.color.b));
        popupWindow.setBackgroundDrawable(bgDrawable);
        // This view's tap reaches onClick, which dismisses the popup.
        contentView.findViewById(R.id.yU).setOnClickListener(this);
    }

    /**
     * Casts context to Activity for the landscape check, so the menu needs an Activity context. In
     * landscape, the basic list of at most 5 entries gets compactHeight, while a logged-in full
     * list of 8 or 9 gets expandedHeight.
     */
    private void setupShareView() {
        List<ShareViewType> menuList = getShareTypes();
        shareView.setShareTypes(menuList);
        if(Utils.isLandscape((Activity)context)) {
            if(menuList.size() > 5) { //展开
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, expandedHeight);
                shareView.setLayoutParams(linearParams);
            }else {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, compactHeight);
                shareView.setLayoutParams(linearParams);
            }

        }

        // Social channels go through shareThrough, which dismisses the popup. Copy, SMS, cipher,
        // my-feed and friends dismiss it themselves. Video download only notifies downloadListener
        // and leaves the popup open.
        shareView.setShareViewListener(new SimpleShareViewListener(){
            @Override
            public void onShareToWeixin() {
                //微信好友
                shareThrough(ShareManager.ShareChannel.WEIXIN);
            }

            @Override
            public void onShareToWeixinCircle() {
                //微信朋友圈
                shareThrough(ShareManager.ShareChannel.WEIXIN_CIRCLE);
            }

            @Override
            public void onDownloadVideo() {
                if (downloadListener != null) {
                    downloadListener.onDownload();
                }
            }

            @Override
            public void onCopyLink() {
                //复制链接
                shareOperation.doCopy(context);
                dismissPopup();
            }

            @Override
            public void onShareToWeibo() {
                //新浪微博
                shareThrough(ShareManager.ShareChannel.WEIBO);
            }

            @Override
            public void onShareBySms() {
                //短信分享
                requestCommand(2, "sms");
                dismissPopup();
            }

            @Override
            public void onShareToQQ() {
                //QQ分享
                shareThrough(ShareManager.ShareChannel.QQ);
            }

            @Override
            public void onShareToQzone() {
                //QZone分享
                if (shareInfo != null && TextUtils.isEmpty(shareInfo.imageUrl)) {
                    shareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
                }
                shareThrough(ShareManager.ShareChannel.QZONE);
            }

            @Override
            public void onShareToFeed() {
                if (shareInfo != null && TextUtils.isEmpty(shareInfo.imageUrl)) {
                    shareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
                }
                // The feed target receives only the image and the related id, plus isAnchorView.
                ShareHJBean shareHJBean = new ShareHJBean();
                shareHJBean.picPath = shareInfo.imageUrl;
                shareHJBean.relateId = shareInfo.releateId;
                ShareToHJActivity.start((Activity) context, shareHJBean, isAnchorView);
                dismissPopup();
            }

            @Override
            public void onShareToFriends() {
                ShareLoadingActivity.start((Activity) context,shareInfo,friendsShareInfo);
                dismissPopup();
            }

            @Override
            public void onShareByCipher() {
                //加密分享
                requestCommand(1, "cipher");
                dismissPopup();
            }
        });
    }

    /**
     * The channel tag is appended to the untouched base shareUrl rather than to shareInfo.url, so
     * sharing again on another channel does not stack tags. With an empty shareUrl, shareInfo.url
     * keeps the value set by setShareInfo.
     */
    private void shareThrough(ShareManager.ShareChannel channel) {
        shareInfo.channel = channel;
        if(!TextUtils.isEmpty(shareUrl)) {
            //url拼接渠道
            shareInfo.url = ShareContentBuilder.appendTowhere(shareUrl, shareInfo.channel2Towhere());
        }
        shareOperation.doSocialShare(context,sharePublic,false);
        dismissPopup();
    }

    /**
     * When sharing is not allowed, msg is toasted with the application context instead of showing
     * the popup. A null v uses contentView as the parent. Exceptions from showAtLocation are
     * caught and printed, so the popup simply does not appear.
     */
    private void showPopup(View v, boolean ok, String msg) {
        if (ok) {
            try {
                contentView.setAnimation(AnimationUtils.loadAnimation(context, getShowAnimation()));
                popupWindow.showAtLocation(v == null ? contentView : v, Gravity.CENTER, 0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), msg);
        }
    }

    /**
     * An empty desc becomes SharePopupMenu.DEFAULT_DESC. feedType is 25 only for voice items and 0
     * otherwise, which depends on shareType already set by prepareShare. The filled shareInfo is
     * then handed to shareOperation.
     */
    public void setShareInfo(String author, String releateId, String url, String title, String desc, String imageUrl, AuchorBean anchor, VideoParam videoParams) {
        shareInfo.author = author;
        shareInfo.releateId = releateId;
        shareInfo.url = url;
        shareInfo.title = title;
        shareInfo.desc = desc;// 分享链接描述
        if (TextUtils.isEmpty(desc)) {
            this.shareInfo.desc = SharePopupMenu.DEFAULT_DESC;
        }
        shareInfo.imageUrl = imageUrl;
        shareInfo.mVideoParam = videoParams;
        if(shareType == 25){
            shareInfo.feedType = shareType;
        }else{
            shareInfo.feedType = 0;
        }
        shareOperation.setShareInfo(shareInfo);
        this.anchor = anchor;
    }

    public void setPageInfo(String page, String resourceType) {
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }

    public interface DownloadVideoListener {
        void onDownload();
    }

    /**
     * Shows the popup centred on its own content view.
     */
    public PopupWindow show() {
        return showAt(null);
    }

    /**
     * The popup is returned at once but shown only later, when requestCanShare calls back with
     * canShow true; until then isPopupShowing returns false. The title follows shareType, with lk
     * as the fallback.
     */
    public PopupWindow showAt(final View anchor) {
        initPopup(context);
        if (shareType == 4) {
            titleView.setText(StringUtils.getString(com.bralefen.utils.R.string.Z1));
        } else if (shareType == 3) {
            titleView.setText(StringUtils.getString(R.string.Fk));
        } else if (shareType == 16){
            titleView.setText(StringUtils.getString(R.string.share_title_vote));
        } else if (shareType == 25){
            titleView.setText(StringUtils.getString(R.string.Ko));
        } else {
            titleView.setText(StringUtils.getString(R.string.lk));
        }
        if(shareInfo != null) {
            ShareControlManager shareControlManager = new ShareControlManager();
            shareControlManager.requestCanShare("contentShareMenu", shareInfo.author, "post", shareInfo.releateId,
                    (canShow, msg) -> showPopup(anchor, canShow, msg));
        }
        return popupWindow;
    }


    /**
     * Any view wired to this listener closes the popup, whatever its id.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Order is fixed: three base entries, QZONE unless the type is text (17), and WEIBO unless
     * XpackConfig.isXpack(). Contacts, copy link and my feed follow only for logged-in users, with
     * video download added only for short videos (4).
     */
    protected List<ShareViewType> getFullShareTypes() {
        List<ShareViewType> shareMenu = new ArrayList<ShareViewType>();
            shareMenu.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE));
            shareMenu.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN));
            shareMenu.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        if(shareType != 17) {
            shareMenu.add(new ShareViewType("QQ空间", 4, ShareViewType.QZONE));
        }
        if (!XpackConfig.isXpack()) {
            shareMenu.add(new ShareViewType("微博", 2, ShareViewType.WEIBO));
        }
            if (UserUtilsLite.isLogin()) {
                shareMenu.add(new ShareViewType("通讯录", 14, ShareViewType.CONTACTS));
                shareMenu.add(new ShareViewType("复制链接", 7, ShareViewType.COPY_LINK));
                shareMenu.add(new ShareViewType("我的动态", 5, ShareViewType.MY_FEED));
                if (shareType == 4) {
                    shareMenu.add(new ShareViewType("下载视频", 12, ShareViewType.DOWNLOAD_VIDEO));
                }
            }
        
        return shareMenu;
    }

    /**
     * The same entries as the first part of the full list, so it holds at most 5 items.
     */
    protected List<ShareViewType> getBasicShareTypes() {
        List<ShareViewType> shareMenu = new ArrayList<ShareViewType>();
        shareMenu.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE));
        shareMenu.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN));
        shareMenu.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        if(shareType != 17) {
            shareMenu.add(new ShareViewType("QQ空间", 4, ShareViewType.QZONE));
        }
        if (!XpackConfig.isXpack()) {
            shareMenu.add(new ShareViewType("微博", 2, ShareViewType.WEIBO));
        }
        return shareMenu;
    }

    /**
     * Protected hooks let subclasses swap the show animation and the layout; a replacement layout
     * still needs the ids that initPopup looks up.
     */
    protected int getShowAnimation() {
        return R.anim.v;
    }

    protected int getLayoutRes() {
        return R.layout.Le;
    }

    /**
     * Chooses the full or basic list from useNewLayout, which is fixed at construction.
     */
    protected List<ShareViewType> getShareTypes() {
        if (!useNewLayout){
            return getBasicShareTypes();
        }
        return getFullShareTypes();
    }
}
