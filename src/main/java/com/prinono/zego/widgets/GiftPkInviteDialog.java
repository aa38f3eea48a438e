/*
 * Bottom dialog that lets the user pick a friend to invite to a PK, start a random match, or share
 * a captured invite picture to WeChat. showInvite opens it and requests the first page through
 * loadFriends. GiftPkInviteDialog$4 stores each page in friendsBean and calls refreshFriendList,
 * which merges or replaces list data, and GiftPkInviteDialog$3 requests more pages on scroll. The
 * fields loadingFriends and offset are shared with those helpers and keep requests from
 * overlapping. Selecting a user enables the invite button, which closes this dialog and opens
 * GiftPkInviteConfirmDialog with the selected link.
 */
package com.prinono.zego.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.dialog.BottomShowDialog;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.pk.competition.views.PkDialogTopBar$DialogTopbarCallback;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.FriendsLinkBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GiftPkInviteDialog extends BottomShowDialog implements View.OnClickListener, PkDialogTopBar$DialogTopbarCallback,
        PKSelectUserListAdapter.PKUsersClickListener {

    public static final String TAG = "GiftPkInviteDialog";
    private PKCompetitionOptionsManager optionsManager;
    private ProgressBar loadingBar;
    private TextView statusText;
    PKSelectUserListView userListView;
    private RelativeLayout captureLayout;
    private Button inviteButton;
    private ShareOperation shareOperation;


    private GiftPkInviteDialog$PKLinkInviteListener inviteListener;
    private String relateId;
    /**
     * True while a getFriendLinks request is out; set in loadFriends and cleared by the response
     * listener.
     */
    boolean loadingFriends;
    /**
     * Paging position sent to getFriendLinks; reset to 0 by showInvite and on dismiss, then
     * advanced to the server's value after each successful page.
     */
    int offset;
    /**
     * Last page received; read by refreshFriendList, which also handles it being null.
     */
    FriendsLinkBean friendsBean;
    /**
     * Set once a capture has been saved and kept afterwards, so later shares reuse this path
     * without capturing again.
     */
    private String sharePicPath;
    /**
     * First selected link, later handed to the confirm dialog; it keeps its last value when the
     * selection drops to zero, while the invite button is then disabled.
     */
    private SlaveLink selectedLink;


    public GiftPkInviteDialog(@NonNull Activity activity) {
        super(activity, R.style.PKFightDialogStyle);
        // The owner activity is used later for the confirm dialog, the rules screen and the share
        // call.
        setOwnerActivity(activity);
        // Options start loading at construction; onClick reads them later through getOptions().
        optionsManager = PKCompetitionOptionsManager.getInstance();
        optionsManager.loadOptions();
    }

    public void setInviteListener(GiftPkInviteDialog$PKLinkInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareOperation = new ShareOperation();
        shareOperation.setShareListener(new GiftPkInviteDialog$1(this));

        initViews();
        setOnDismissListener(new GiftPkInviteDialog$2(this));
    }

    @Override
    protected void initDialogAttrs(Context context) {
        super.initDialogAttrs(context);

        // Without a window there is nothing to configure, so the soft-input mode is skipped.
        if (getWindow() == null) {
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews() {
        PkDialogTopBar topBar = findViewById(R.id.pk_dialog_top_bar);
        topBar.showBackButton(false);
        topBar.setTitle(StringUtils.getString(2131297799, new Object[0]));
        topBar.setDividerVisible(false);
        topBar.setRightText(StringUtils.getString(2131297800, new Object[0]));
        topBar.setCallback(this);

        statusText = findViewById(R.id.gift_pk_invite_status);
        userListView = findViewById(R.id.gift_pk_invite_friends);
        // The dialog registers itself as PKUsersClickListener, so selection changes arrive in
        // onSelectedCountChanged.
        userListView.setup(true, 1, this);
        userListView.setScrollListener(new GiftPkInviteDialog$3(this));

        loadingBar = findViewById(R.id.black_loading_progress_tip);

        // This layout holds the nickname and avatar set just below; it is the view later turned
        // into the shared picture.
        captureLayout = findViewById(R.id.gift_pk_invite_capture);
        ((TextView) findViewById(R.id.gift_pk_invite_capture_name)).setText(UserUtils.getUserNickname());
        SimpleDraweeView avatarView = findViewById(R.id.gift_pk_invite_capture_avatar);
        int avatarSize = getContext().getResources().getDimensionPixelSize(2131100088);
        FrescoImageLoader.getInstance().loadImage(avatarView, UserUtils.getUserAvatar(), avatarSize, avatarSize);

        inviteButton = findViewById(R.id.invite_pk_btn);
        // Stays disabled until onSelectedCountChanged reports at least one selected user.
        inviteButton.setEnabled(false);
        inviteButton.setOnClickListener(this);

        findViewById(R.id.gift_pk_random_match).setOnClickListener(this);
        findViewById(R.id.gift_pk_invite_wechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_pk_btn:
                // Dismissing runs the dismiss listener, which clears the list, so the confirm
                // dialog gets the stored selectedLink rather than a read from the list.
                dismiss();

                GiftPkInviteConfirmDialog dialog = new GiftPkInviteConfirmDialog(getOwnerActivity());
                dialog.setInviteListener(inviteListener);
                dialog.setData(optionsManager.getOptions(), selectedLink, 1);
                dialog.show();
                break;
            case R.id.gift_pk_invite_wechat:
                shareToWeixin();
                break;
            case R.id.gift_pk_random_match:
                // Without a listener the tap does nothing and the dialog stays open.
                if (inviteListener == null) {
                    return;
                }

                EventAgentWrapper.onEvent(getContext(), "live_pk_random_match");

                inviteListener.onRandomMatch();
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_pk_invite_dialog;
    }

    public void showInvite(String relateId) {
        // show() runs onCreate on the first call, so the views used below exist before they are
        // touched.
        super.show();


        this.relateId = relateId;
        this.offset = 0;
        // Clearing the flag keeps loadFriends below from being blocked by a request left over from
        // an earlier showing.
        this.loadingFriends = false;

        // The spinner stays until refreshFriendList swaps it for the list.
        loadingBar.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.INVISIBLE);
        inviteButton.setEnabled(!Utils.isEmpty(userListView.getSelectedLinks()));

        loadFriends();
    }

    final void loadFriends() {
        // Only one request at a time; the flag is cleared in both handlers of
        // GiftPkInviteDialog$4.
        if (loadingFriends) {
            return;
        }

        loadingFriends = true;

        LinkNetUtils.getFriendLinks(relateId, offset, true, new GiftPkInviteDialog$4(this));
    }

    final void refreshFriendList() {
        loadingBar.setVisibility(View.GONE);
        userListView.setVisibility(View.VISIBLE);

        // A missing or empty page with nothing shown sets an empty list and the empty-state text;
        // if friends are already shown, the list is left as it is.
        if (friendsBean == null || Utils.isEmpty(friendsBean.getFriends())) {
            if (userListView.getDataCount() <= 0) {
                userListView.setData(new ArrayList<>());
                statusText.setText(2131297804);
            } else {
                statusText.setText(2131297803);
            }
        } else {
            statusText.setText(2131297803);

            // Later page: for example, with A and B shown and a page of B and C, mergeFriends
            // copies B's watching value onto the shown B and drops B from the page, so only C is
            // appended.
            if (userListView.getDataCount() > 0) {
                List<SlaveLink> currentFriendListData = userListView.getDataList();
                List<SlaveLink> originalFriendList = friendsBean.getFriends();
                mergeFriends(currentFriendListData, originalFriendList);
                userListView.appendData(originalFriendList);
            } else {
                List<SlaveLink> originalFriendList = friendsBean.getFriends();
                // First page: links whose uid repeats within the page are dropped, keeping the
                // first one.
                removeDuplicates(originalFriendList);
                userListView.setData(originalFriendList);
            }
        }
    }

    /**
     * 忽略所有无效的对象
     */
    private void mergeFriends(List<SlaveLink> currentFriends, List<SlaveLink> newFriends) {
        // Nothing to merge when the current list is null or the page is null or empty.
        if (currentFriends == null || Utils.isEmpty(newFriends)) {
            return;
        }

        // An empty current list takes every new link, invalid ones included, and newFriends keeps
        // all its entries.
        if (currentFriends.size() == 0) {
            currentFriends.addAll(newFriends);
            return;
        }

        // Maps uid to shown link; if two shown links share a uid, the later one in the list wins.
        Map<String, SlaveLink> currentUidMap = new HashMap<>();

        for (SlaveLink currentLink : currentFriends) {
            if (isInvalidLink(currentLink)) {
                continue;
            }

            String uid = currentLink.author.getUid();

            currentUidMap.put(uid, currentLink);
        }

        List<SlaveLink> duplicateLinks = new ArrayList<>();

        for (SlaveLink newLink : newFriends) {
            if (isInvalidLink(newLink)) {
                continue;
            }

            String newLinkUid = newLink.author.getUid();
            if (currentUidMap.containsKey(newLinkUid)) {
                SlaveLink currentLink = currentUidMap.get(newLinkUid);
                // The shown entry keeps its place and takes only the newer watching value.
                currentLink.watching = newLink.watching;

                duplicateLinks.add(newLink);
            }
        }

        // removeAll compares with equals and changes newFriends in place; that list is what
        // refreshFriendList appends next.
        newFriends.removeAll(duplicateLinks);
    }

    /**
     * A link is invalid when it, its author, or the author's uid is null, or when the uid is
     * empty.
     */
    private boolean isInvalidLink(SlaveLink link) {
        return link == null
                || link.author == null
                || TextUtils.isEmpty(link.author.getUid());
    }

    /**
     * Drops later links whose uid has already been seen, in place through the iterator; links that
     * are null, have no author or have a null uid are kept. Example: uids x, y, x, null become x,
     * y, null.
     */
    private static void removeDuplicates(List<SlaveLink> links) {
        if (links == null || links.size() == 0) {
            return;
        }

        Iterator<SlaveLink> iterator = links.iterator();
        Map<String, Object> uidList = new HashMap();
        // The map serves as a set; its values are never read.
        Object EMPTY_OBJECT = new Object();

        while (iterator.hasNext()) {
            SlaveLink currentLink = iterator.next();
            if (currentLink == null || currentLink.author == null) {
                continue;
            }

            String uid = currentLink.author.getUid();
            if (uid == null) {
                continue;
            }

            if (uidList.containsKey(uid)) {
                iterator.remove();
            } else {
                uidList.put(uid, EMPTY_OBJECT);
            }
        }
    }

    @Override
    public void showRules() {
        PkCompetitionUtils.showRules(getOwnerActivity());
    }

    @Override
    public void onSelectedCountChanged(int userCount) {
        // With several users selected, only the first reaches the confirm dialog.
        inviteButton.setEnabled(userCount >= 1);

        if (userCount >= 1) {
            selectedLink = userListView.getSelectedLinks().get(0);
        }
    }

    private void shareToWeixin() {
        EventAgentWrapper.onEvent(getContext(), "live_pk_invite_wechat");

        // The capture must run first, because shareImage reads sharePicPath. Without a saved
        // picture nothing is shared, and the next tap captures again.
        captureShareImage();
        if (sharePicPath != null) {
            shareImage();
        }
    }

    private void captureShareImage() {
        if (sharePicPath != null) {
            return;
        }

        // The current time in milliseconds goes into the name, so each capture writes a new file
        // in the cache directory.
        String picPath = FileUtilsLite.getCacheDir() + File.separator + "pk_invite_" + System.currentTimeMillis() + ".jpg";
        Bitmap bitmapToSave = BitmapUtilsLite.captureView(this.captureLayout);
        if (bitmapToSave == null) {
            return;
        }

        BitmapUtilsLite.saveBitmapToDisk(new File(picPath), bitmapToSave, 100, true);
        // Set only after a bitmap was captured and the save call has returned.
        sharePicPath = picPath;
    }

    private void shareImage() {
        ShareInfo info = new ShareInfo();
        info.releateId = relateId;
        info.author = UserUtils.getUserId();
        info.channel = ShareManager.ShareChannel.WEIXIN;
        info.page = "pk";
        info.resourceType = "pic";
        // imageUrl holds the local file path of the saved picture.
        info.imageUrl = sharePicPath;
        info.from = 4;
        info.onlyImage = true;

        shareOperation.setShareInfo(info);
        // The outcome is reported to the GiftPkInviteDialog$1 listener set in onCreate.
        shareOperation.doSocialShare(getOwnerActivity(), false, false);
    }
}
