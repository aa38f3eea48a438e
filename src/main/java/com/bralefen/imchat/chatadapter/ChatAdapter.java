/*
 * Feeds a ListView with chat message rows and handles what the user does with them. Each
 * MessageChatEntry's viewType picks a holder built by ChatAdapterHelp, and every row view keeps
 * its own click and long-click listener objects in its tags; they look the entry up again by row
 * position when the event arrives. One ImAudioPlayer is shared by all rows: toggleAudioPlay tracks
 * a single playingAudio, plays files already on disk or asks the AudioMsgDealing singleton to
 * download them, and onAudioLoaded resumes playback when the matching download finishes. Long
 * presses open one cached menu dialog that copies, deletes or resends a message; other taps open
 * red packet, image, video, card or profile screens. release() must be called when the screen goes
 * away, so the singleton no longer calls back into this adapter and the player is freed.
 */
package com.bralefen.imchat.chatadapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bralefen.bean.AuchorBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.newimchat.main.chatadapter.holder.ChatBaseHolder;
import com.bralefen.imchat.dealing.AudioLoadListener;
import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.imchatview.ChatMsgMoreDialog;
import com.bralefen.imchat.imchatview.ChatReSendMsgDialog;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.redpacket.OpenRedPackrtView;
import com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.imchat.ui.ImChatTextInformationDialog;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.picturecreate.ImChatPhotoView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioLoadListener so the AudioMsgDealing singleton can report finished downloads to
 * onAudioLoaded.
 */
public class ChatAdapter extends BaseAdapter implements AudioLoadListener {
    /**
     * Kept in display order, so an index here is the ListView position; the listeners, the update
     * methods and the delete menu all index it directly.
     */
    public ArrayList<MessageChatEntry> messageList = new ArrayList();

    private Activity activity;
    private ChatAdapterHelp helper;
    private AuchorBean anchorBean;
    private ChatAdapterOnclickListener clickListener;
    private ChatAdapterOnLongclickListener longClickListener;
    /**
     * Checked in the click listener: types 1 and 4 turn off navigation from avatars to profiles.
     */
    private int adapterType = -1;
    /**
     * Read by the checkRedPacketDetail callbacks in openRedPacket; each new request clears it
     * before it starts.
     */
    private boolean redPacketCancelled = false;
    private ProgressDialog progressDialog = null;
    private CustomDialogNew resendConfirmDialog;
    private CustomDialogNew blackDialog;
    private ChatMsgMoreDialog moreDialog;
    private ChatReSendMsgDialog resendDialog;

    /**
     * Either 0 or 1. A recycled row whose holder was built for the other mode is rebuilt in
     * getView, not reused.
     */
    private int layoutMode = 0;

    /**
     * Value 2 blocks audio, short video and card clicks. Value 1 lets checkPlayAudioListener
     * decide whether audio may play.
     */
    private int sourceType = 1;

    private ImAudioPlayer audioPlayer = new ImAudioPlayer();
    /**
     * The one audio that is playing or waiting for its download; null when nothing is active.
     */
    private AudioInfo playingAudio = null;

    /**
     * Set only when requestAudioFocus actually asked for focus, so abandonAudioFocus gives back
     * only focus it took.
     */
    private boolean audioFocusHeld = false;

    public ChatAdapter(int type, Activity activity, ChatAdapterHelp help, int sourceType) {
        this.adapterType = type;
        this.sourceType = sourceType;
        this.activity = activity;
        this.helper = help;
        // The dialog is made here when possible; showTextInformation makes it later if it is still
        // null.
        if (activity != null && activity instanceof Activity) {
            mTextInfoDialog = new ImChatTextInformationDialog(activity);
        }

        layoutMode = 0;

        // Replaces whatever listener the singleton held before. release() sets it back to null.
        AudioMsgDealing.getInstance().setAudioLoadListener(this);

        // When a clip ends, the row's playing flag is cleared and the list redrawn so the row
        // shows as stopped, then focus is given back.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingAudio != null && playingAudio.playing) {
                    playingAudio.playing = false;
                    playingAudio = null;
                    notifyDataSetChanged();
                }
                abandonAudioFocus();
            }
        });
        // Resets the same state as completion when the player reports an error.
        audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playingAudio != null && playingAudio.playing) {
                    playingAudio.playing = false;
                    playingAudio = null;
                    notifyDataSetChanged();
                }
                abandonAudioFocus();
                return false;
            }
        });
        // Focus is requested only once the player is prepared, right before the sound starts.
        audioPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                requestAudioFocus();
            }
        });

    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns entry.viewType unchanged, so every MessageChatEntry.viewType must lie in
        // 0..20; a higher value breaks ListView's view recycling.
        return 21;
    }

    @Override
    public synchronized int getItemViewType(int position) {

        // A position past the end returns type 0 instead of throwing.
        if (messageList.size() > position) {
            MessageChatEntry entry = messageList.get(position);
            return entry.viewType;
        }
        return 0;

    }

    @Override
    public boolean hasStableIds() {
        // Ids come from entry.date in getItemId, so two messages with the same date share an id.
        return true;
    }

    /**
     * Replaces the contents of the adapter's own list with the entries from list; later changes to
     * the caller's list are not seen.
     */
    public synchronized void setMessages(ArrayList<MessageChatEntry> list) {
        messageList.clear();
        messageList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserts older history at the top. Every existing row's position moves down by list.size(),
     * and the listeners learn the new positions when getView binds again.
     */
    public synchronized void prependMessages(ArrayList<MessageChatEntry> list) {
        messageList.addAll(0, list);
        notifyDataSetChanged();
    }

    public synchronized void addMessage(MessageChatEntry entry) {
        messageList.add(entry);
        notifyDataSetChanged();
    }

    public synchronized void appendMessages(ArrayList<MessageChatEntry> list) {
        messageList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Values other than 0 and 1 leave the mode as it was, but the list is still redrawn.
     */
    public synchronized void setLayoutMode(int mode) {
        if (mode == 1) {
            layoutMode = 1;
        } else if (mode == 0) {
            layoutMode = 0;
        }
        notifyDataSetChanged();
    }

    public void release() {
        // 停止播放语音
        stopAudio();

        AudioMsgDealing.getInstance().setAudioLoadListener((AudioLoadListener) null);

        audioPlayer.setOnPrepareListener((MediaPlayer.OnPreparedListener) null);
        audioPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) null);
        audioPlayer.setOnErrorListener((MediaPlayer.OnErrorListener) null);
        audioPlayer.release();
    }

    /**
     * Changes the entry only. The caller must call notifyDataSetChanged to redraw it; the same
     * holds for updateImageUrls and updateEntryFlag.
     */
    public synchronized void updateMessageState(int position, int state, int errorCode) {
        if (position >= 0 && position < messageList.size()) {
            messageList.get(position).sendState = state;
            messageList.get(position).errorCode = errorCode;
        }
    }

    public synchronized void updateImageUrls(int position, ChatImageMgUpdateBean entry) {
        if (position >= 0 && position < messageList.size()) {
            // An empty url in the update keeps the value the entry already has, so a partial
            // update does not wipe a known url.
            if (!TextUtils.isEmpty(entry.urlJson)) {
                messageList.get(position).thumbUrlJson = entry.urlJson;
            }
            if (!TextUtils.isEmpty(entry.urlJson1)) {
                messageList.get(position).originalUrlJson = entry.urlJson1;
            }
        }
    }

    /**
     * 更新flag
     */
    public synchronized boolean updateEntryFlag(int position, int flagValue) {
        // Returns false when the position is out of range, so the caller can tell whether the flag
        // was stored.
        if (position >= 0 && position < messageList.size()) {
            messageList.get(position).flag = flagValue;
            return true;
        }
        return false;
    }

    // 最后4条消息都是对方在5分钟内发来的文字、图片或语音时返回true
    public boolean isConsecutiveIncoming(MessageBean message) {
        if (message == null) {
            return false;
        }
        if (message.isOutgoing()) {
            return false;
        }
        // With fewer than four entries the count can never reach max_no.
        if ((messageList == null) || (messageList.size() < 4)) {
            return false;
        }

        // Walks back from the newest entry and stops at the first one that is not viewType 0, 3 or
        // 10, is outgoing, or is more than 300000 ms from the new message. Example: with six
        // entries whose newest four are incoming texts within that window, the loop returns true
        // at the fourth and never looks at the other two.
        int valid_no = 0;
        int max_no = 4;

        int end = messageList.size() - 1;
        for (int i = end; i >= 0; i--) {
            MessageChatEntry entry = messageList.get(i);
            if ((entry.viewType != 0)
                    && (entry.viewType != 3)
                    && (entry.viewType != 10)) {
                return false;
            }
            if (entry.outgoing == true) {
                return false;
            }
            // Each entry is compared with the new message's date, not with its neighbour, so the
            // window is measured back from the message.
            if (Math.abs(entry.date - message.getDate()) > 300000) {
                return false;
            }
            valid_no++;
            if (valid_no >= max_no) {
                return true;
            }
        }

        return false;
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Transient focus is requested only when other music is playing. With a null listener this
        // adapter is not told if it loses focus.
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioFocusHeld = true;
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioFocusHeld) {
            audioManager.abandonAudioFocus(null);
            audioFocusHeld = false;
        }
    }

    public boolean isLandscape() {
        if (activity != null) {
            // Any requested orientation other than portrait counts as landscape, including
            // unspecified.
            return activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return false;
    }

    @Override
    public int getCount() {
        return ((messageList != null) ? messageList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (MessageChatEntry) messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message date is used as the stable id promised by hasStableIds.
        return messageList.get(position).date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageChatEntry entry = messageList.get(position);
        int entryType = entry.viewType;

        ChatBaseHolder holder;
        View view = null;

        // A recycled convertView is kept only if its holder's layoutMode matches the current mode.
        // ListView recycles views by getItemViewType, so the holder found in the tag was built for
        // the same viewType.
        if (convertView == null) {
            holder = helper.createHolder(entryType, layoutMode);
            // These fields are overwritten on every bind and end up holding the last bound row's
            // listeners. Each row's own listeners stay in its view tags under the holder's keys.
            clickListener = new ChatAdapterOnclickListener();
            longClickListener = new ChatAdapterOnLongclickListener();

            holder.setClickListeners(clickListener, longClickListener);
            view = holder.getItemView(entryType);

            if (view != null) {
                view.setTag(holder);
                view.setTag(holder.getClickTagKey(), clickListener);
                view.setTag(holder.getLongClickTagKey(), longClickListener);
            }
        } else {
            holder = (ChatBaseHolder) convertView.getTag();
            if (holder.getLayoutMode() == layoutMode) {
                // A reused row gets back the listener objects made with it, so no new listener is
                // created on each scroll.
                clickListener = (ChatAdapterOnclickListener) convertView.getTag(holder.getClickTagKey());
                longClickListener = (ChatAdapterOnLongclickListener) convertView.getTag(holder.getLongClickTagKey());
                view = convertView;
            } else {
                holder = helper.createHolder(entryType, layoutMode);
                clickListener = new ChatAdapterOnclickListener();
                longClickListener = new ChatAdapterOnLongclickListener();

                holder.setClickListeners(clickListener, longClickListener);
                view = holder.getItemView(entryType);

                if (view != null) {
                    view.setTag(holder);
                    view.setTag(holder.getClickTagKey(), clickListener);
                    view.setTag(holder.getLongClickTagKey(), longClickListener);
                }
            }
        }
        // Updating the position on every bind is what lets a click read messageList.get(position)
        // for the right entry. If the list changes and getView has not run again, the stored
        // position can point to a different row.
        if (clickListener != null) {
            clickListener.setPosition(position);
        }
        if (longClickListener != null) {
            longClickListener.setPosition(position);
        }
        if (entry != null) {
            // Both anchor beans are passed on every bind, so a change made through setAnchorBean
            // or setSecondAnchorBean reaches rows already on screen after the notify.
            holder.bindAuthor(anchorBean);
            holder.setSecondAnchorBean(secondAnchorBean);
            holder.bind(entry, position);
        }
        return view;
    }

    /**
     * Second anchor passed to every holder next to anchorBean.
     */
    private AuchorBean secondAnchorBean;

    public void setAnchorBean(AuchorBean anchorBean) {
        this.anchorBean = anchorBean;
        // Redraws so that visible rows rebind with the new anchor.
        notifyDataSetChanged();
    }

    public void setSecondAnchorBean(AuchorBean anchorBean) {
        this.secondAnchorBean = anchorBean;
        notifyDataSetChanged();
    }

    // 播放启停
    private void toggleAudioPlay(MessageChatEntry entry) {
        if (entry == null || entry.audioInfo == null) {
            return;
        }
        // There are three cases. Tapping the current audio flips its state. Tapping a different
        // one stops the current one and starts the new one. With nothing current, the new one
        // simply starts. Example: A is playing and B is tapped; A stops and playingAudio becomes
        // null, B.playing goes from false to true, and B becomes playingAudio. Tapping B again
        // stops it and gives back focus.
        boolean togglePlay = true;
        AudioInfo audio = entry.audioInfo;

        if (playingAudio != null) {
            if (playingAudio.isSame(audio)) {
                playingAudio.playing = !(playingAudio.playing);
                if (playingAudio.playing) {
                    // play
                    playAudio(entry.msgId, audio);
                } else {
                    // stop
                    audioPlayer.stopAudio(getAudioPath(audio));
                    playingAudio = null;
                    abandonAudioFocus();
                }
                // The same-audio case is fully handled here, so the second block is skipped.
                togglePlay = false;
            } else {
                // play
                togglePlay = true;

                // The previous audio is stopped and cleared only if it is still marked as playing.
                if (playingAudio.playing) {
                    // cancel current play
                    playingAudio.playing = false;
                    audioPlayer.stopAudio(getAudioPath(playingAudio));
                    playingAudio = null;
                }
            }
        }

        if (togglePlay) {
            // Flips the tapped audio's own flag; when it becomes true, that audio becomes the
            // current one.
            audio.playing = !(audio.playing);
            if (audio.playing) {
                // play
                playingAudio = audio;
                playAudio(entry.msgId, audio);
            } else {
                // stop
                audioPlayer.stopAudio(getAudioPath(audio));
            }
        }

        // Redraws so that every audio row shows its current playing flag.
        notifyDataSetChanged();
    }

    public void stopAudio() {
        // Redraws only if something was actually playing, but always clears playingAudio and gives
        // back focus, so it is safe to call when idle.
        if (playingAudio != null) {
            if (playingAudio.playing) {
                playingAudio.playing = false;
                audioPlayer.stopAudio(getAudioPath(playingAudio));
                notifyDataSetChanged();
            }
        }
        playingAudio = null;
        abandonAudioFocus();
    }

    /**
     * Stops one path without touching playingAudio or the playing flags.
     */
    public void stopAudioPath(String path) {
        audioPlayer.stopAudio(path);
    }

    /**
     * Remote audio is played from its download path and recordings from their local path.
     * stopAudio must be given the same path playAudio used, or the wrong clip is stopped.
     */
    private String getAudioPath(AudioInfo audio) {
        if (audio.isRemote()) {
            return audio.getDownloadPath();
        } else {
            return audio.getLocalPath();
        }
    }

    private void playAudio(int msgid, AudioInfo audio) {
        // A remote file already on disk plays at once. If it is not there yet, a download keyed by
        // msgid and audioId is started instead, and playingAudio stays set so that onAudioLoaded
        // can start it.
        if (audio.isRemote()) {
            // play downloaded audio
            String path = audio.getDownloadPath();
            File file = new File(path);
            if (file.exists()) {
                audioPlayer.playAudio(path);
            } else {
                // download audio
                audio.playing = false;
                AudioMsgDealing.getInstance().downloadAudio(msgid, audio.audioId, audio.audioUrl, path);
            }
        } else {
            // play recording audio
            String path = audio.getLocalPath();
            File file = new File(path);
            // A local recording plays only if its file exists.
            if (file.exists()) {
                audioPlayer.playAudio(path);
            }
        }
    }

    @Override
    public void onAudioLoaded(boolean success, int retCode, String audioKey, String localPath) {
        // A download result is used only if it belongs to the current playingAudio. If the user
        // has tapped another clip in the meantime, the earlier download does not start playing.
        if (playingAudio == null) {
            return;
        }

        if (!TextUtils.equals(audioKey, playingAudio.audioId)) {
            return;
        }

        if (success) {
            // Playback uses the path given by the callback, not the path worked out by
            // getAudioPath.
            playingAudio.playing = true;
            File file = new File(localPath);
            if (file.exists()) {
                audioPlayer.playAudio(localPath);
            }
            notifyDataSetChanged();
        } else {
            // On failure only a toast is shown; playingAudio stays as it was.
            ToastUtils.showToast(AppEnvLite.getContext(), "播放失败");
        }
    }

    /**
     * living房间不允许播放语音
     */
    private boolean canPlayAudio() {
        // Source 2 or a running live session shows a toast and returns false.
        if (sourceType == 2 || AppEnvLite.isLiving()) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_record_not_play_inlive);
            return false;
        }
        // Only source type 1 asks the listener. With no listener set, or with any other source
        // type, playback is allowed.
        if (sourceType == 1) {
            if (checkPlayAudioListener != null) {
                return checkPlayAudioListener.isPlayAllowed();
            }
        }
        return true;
    }

    // 确认拉黑用户
    private void confirmBlockUser(final String userId) {
        // The dialog is cached. Its Trigger callback sets the field back to null, so the next call
        // builds a fresh one.
        if (blackDialog == null) {
            blackDialog = new CustomDialogNew(activity);
            blackDialog.setTitleText(StringUtilsLite.getString(R.string.imchat_black_will_cancel_follow));
            blackDialog.setMessage(StringUtilsLite.getString(R.string.imchat_confirm_black));
        }

        blackDialog.show();
        // The listener is set again on every call, so OK always blocks the userId passed this
        // time.
        blackDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                BlackManager.getInstance().addBlack(userId);
            }

            @Override
            public void Trigger(Object obj) {
                blackDialog = null;
            }

            @Override
            public void onClickCancel() {

            }

        });
    }

    // 拉黑用户
    private void blockUser(final String userId) {
        // Blocks at once with no confirmation; an empty id is ignored.
        if (!TextUtils.isEmpty(userId)) {
            BlackManager.getInstance().addBlack(userId);
        }
    }

    // 举报用户
    private void reportUser(final String userId) {
        // An empty id opens no dialog.
        if (!TextUtils.isEmpty(userId)) {
            new ReportDialog(activity, userId).show();
        }
    }

    /**
     * Shows only the loading dialog, after the same null and network checks as openRedPacket; it
     * sends no request.
     */
    private void showRedPacketLoading(ImRedPacketBean redPacket, boolean showCount) {
        if (redPacket == null) {
            return;
        }
        if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {

            @Override
            public void onDialogDispear() {
            }
        });
        // Clears the flag, as openRedPacket does before each request.
        redPacketCancelled = false;

        progressDialog.showLoading();
    }

    // 查看红包领取信息
    private void showSubsidiaryRedPacket(ImRedPacketBean redPacket, int mode) {
        // The host activity must be a FragmentActivity, or the cast below throws
        // ClassCastException. mode is passed through unchanged.
        if (redPacket == null) {
            return;
        }
        if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            return;
        }

        SubsisiaryRedPacketDialog dialog = new SubsisiaryRedPacketDialog((FragmentActivity) activity, redPacket, mode);
        dialog.loadAndShow();
    }

    private void openRedPacket(final ImRedPacketBean redPacket) {

        // The flow is: null and network checks, show the loading dialog, send
        // checkRedPacketDetail, then choose a dialog from the result when the callback arrives.
        if (redPacket == null) {
            return;
        }
        if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {

            @Override
            public void onDialogDispear() {
            }

        });
        redPacketCancelled = false;

        progressDialog.showLoading();

        // The result arrives in a callback, so the list may have changed in the meantime; only
        // redPacket captured here is used.
        ImRedPacketHelper.getInstance().checkRedPacketDetail(redPacket, new CheckRedPacketDetailListener() {

            @Override
            public void onSuccess(DialogPackageInfoBean dialogBean) {
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
                // When the flag is set, this success is dropped and the flag cleared, so the next
                // result is shown.
                if (redPacketCancelled) {
                    redPacketCancelled = false;
                    return;
                }
                // A missing result or a missing receiver list shows nothing.
                if (dialogBean == null || dialogBean.receivers == null) {
                    return;
                }
                SubsisiaryRedPacketDialog dialog;
                // If anyone has received the packet, the receiver list opens in mode 0. Otherwise
                // the open view uses mode 1 when status is 2 and mode 0 for any other status.
                if (dialogBean.receivers.size() > 0) {
                    dialog = new SubsisiaryRedPacketDialog((FragmentActivity) activity, dialogBean, 0);
                    dialog.show();
                    return;
                }
                if (dialogBean != null && dialogBean.status == 2) {
                    new OpenRedPackrtView(activity, redPacket, dialogBean, 1).show();
                } else {
                    new OpenRedPackrtView(activity, redPacket, dialogBean, 0).show();
                }
            }

            @Override
            public void onFailed() {
                // The loading dialog is closed on failure too. Setting the flag makes a later
                // success for this request return without showing anything; the next call to
                // openRedPacket clears it first.
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
                if (redPacketCancelled) {
                    return;
                }
                redPacketCancelled = true;
            }
        });
    }

    // 跳到指定的个人信息界面
    private void jumpToUser(String uid) {
        // Opens the profile with an empty string and 0 as the extra arguments; nothing happens
        // without an activity.
        if (activity != null && activity instanceof Activity) {
            ActivityJumpHelper.openUserProfile(activity, uid, "", 0);
        }
    }

    /**
     * Made in the constructor, or lazily by showTextInformation.
     */
    private ImChatTextInformationDialog mTextInfoDialog;

    // 显示信息
    private void showTextInformation(String content) {
        // Creates the dialog if the constructor did not; with no activity, nothing is shown.
        if (mTextInfoDialog == null && activity != null && activity instanceof Activity) {
            mTextInfoDialog = new ImChatTextInformationDialog(activity);
        }
        if (mTextInfoDialog != null) {
            mTextInfoDialog.setContent(content);
            mTextInfoDialog.showInfo();
        }
    }

    // 重发消息
    private void confirmResend(final int id) {
        // The dialog is cached and its Trigger callback sets the field to null. The listener is
        // set again on each call so it captures the current id.
        if (resendConfirmDialog == null) {
            resendConfirmDialog = new CustomDialogNew(activity);
            resendConfirmDialog.setMessage(StringUtilsLite.getString(R.string.imchat_resend_this_msg));
            resendConfirmDialog.setOkText(StringUtilsLite.getString(R.string.imchat_resend));
        }
        resendConfirmDialog.show();
        resendConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                // The index is looked up again when OK is pressed, because the list can change
                // while the dialog is open; a message that is gone is ignored.
                int entryIndex = findEntryIndex(id);
                if (entryIndex < 0 || entryIndex >= messageList.size()) {
                    return;
                }
                MessageChatEntry entry = messageList.get(entryIndex);
                if (entry != null) {
                    // viewType picks the resend path: 1 and 18 mark the message pending, 4 resends
                    // an image, 6 resends a gift using the whole entry, 11 resends audio. Any
                    // other type does nothing.
                    if (entry.viewType == 1) {
                        ImApi.getInstance().markMessagePending(id);
                    } else if (entry.viewType == 4) {
                        ImApi.getInstance().resendImage(id);
                    } else if (entry.viewType == 6) {
                    	ImGiftHelper.getInstance().resendGift(entry);
                    } else if (entry.viewType == 11) {
                        ImApi.getInstance().resendAudio(id);
                    } else if (entry.viewType == 18) {
                        ImApi.getInstance().markMessagePending(id);
                    }
                }
            }

            @Override
            public void Trigger(Object obj) {
                resendConfirmDialog = null;
            }

            @Override
            public void onClickCancel() {


            }

        });

    }

    // 显示消息选项菜单
    private void showMessageMoreMenu(int msgId, boolean isMine, int msgType) {
        // The dialog and its listeners are built once. Later calls only change the menu type and
        // the target message.
        if (moreDialog == null && activity != null && activity instanceof Activity) {
            moreDialog = new ChatMsgMoreDialog(activity);
            // Cancelling an Android dialog also dismisses it, so onDialogDismiss can be called
            // twice for one close.
            moreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (longDialogListener != null) {
                        longDialogListener.onDialogDismiss();
                    }
                }
            });
            moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (longDialogListener != null) {
                        longDialogListener.onDialogDismiss();
                    }
                }
            });
            moreDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (longDialogListener != null) {
                        longDialogListener.onDialogShow();
                    }
                }
            });
            moreDialog.setOnMenuClickListener(new DialogOnclickListener() {

                @Override
                public void onClick(int which, int entryId) {
                    // which is 0 to copy, 1 to delete, 2 to resend.
                    if (which == 0) {
                        int index = findEntryIndex(entryId);
                        if (index >= 0 && index < messageList.size()) {
                            MessageChatEntry entry = messageList.get(index);
                            if (entry != null) {
                                ClipboardManager cmb_ = (ClipboardManager) AppEnvLite.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the entry's content as plain text.
                                cmb_.setPrimaryClip(ClipData.newPlainText("SingleChatTextLabel", entry.content));
                                Toast.makeText(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_copy_clipboard), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (which == 1) {
                        int index = findEntryIndex(entryId);
                        // Deleting the newest message passes the id of the one before it, so the
                        // store can use that as the conversation's latest; -1 is passed when no
                        // message comes before it. Example: with five entries, deleting index 4
                        // passes the msgId at index 3.
                        if (index == getCount() - 1) {
                            // 最后一条消息
                            int prev_index = index - 1;
                            MessageChatEntry entry = null;
                            if ((prev_index >= 0) && (prev_index < messageList.size())) {
                                entry = messageList.get(prev_index);
                            }
                            if (entry != null) {
                                ImApi.getInstance().deleteAndReplaceMessage(entryId, entry.msgId);
                            } else {
                                ImApi.getInstance().deleteAndReplaceMessage(entryId, -1);
                            }
                        } else {
                            ImApi.getInstance().deleteMessage(entryId);
                        }

                        // The index is looked up again after the store call. The row is removed
                        // only if the message is still in the list.
                        index = findEntryIndex(entryId);
                        if (index >= 0 && index < messageList.size()) {
                            int next_index = index + 1;
                            // If the deleted row showed the time header, the next row takes it
                            // over so the header is not lost. Example: deleting row 2 with
                            // showTime set makes row 3 show the time.
                            if (messageList.get(index).showTime == true) {
                                if ((next_index < messageList.size())) {
                                    messageList.get(next_index).showTime = true;
                                }
                            }
                            messageList.remove(index);
                            // The listener is called after the row is removed and before the
                            // redraw.
                            if (deleteListener != null) {
                                deleteListener.onMessageDeleted();
                            }
                            notifyDataSetChanged();
                        }
                    } else if (which == 2) {
                        // The resend from the menu goes straight to the store, with no
                        // confirmation dialog.
                        ImApi.getInstance().resendMessage(entryId);
                    }
                }
            });
        }

        if (moreDialog != null) {
            moreDialog.setMenuType(msgType);
            // onDialogShow is called here as well as from onShow, so a listener can be told twice
            // that the menu appeared.
            moreDialog.showForMessage(msgId, isMine);
            if (longDialogListener != null) {
                longDialogListener.onDialogShow();
            }
        }
    }

    private int findEntryIndex(int id) {
        // Searches from the newest entry. If ids repeat, the last match wins; -1 means not found.
        int total = messageList.size();
        for (int i = total - 1; i >= 0; --i) {
            MessageChatEntry entry = messageList.get(i);
            if (entry.msgId == id) {
                return i;
            }
        }
        return -1;
    }

    public void dismissDialogs() {
        // Closes only dialogs that are showing.
        if (resendDialog != null) {
            if (resendDialog.isShowing()) {
                resendDialog.dismiss();
            }
        }
        if (moreDialog != null) {
            if (moreDialog.isShowing()) {
                moreDialog.dismiss();
            }
        }

    }


    /**
     * One instance per row view; getView updates its position on each bind. Own text with
     * sendState 0 gets menu type 2 and other text gets 0. Images, gifts, audio, cards, red
     * packets, gifs and video gifts get type 1.
     */
    public class ChatAdapterOnLongclickListener implements View.OnLongClickListener {

        private int position = 0;

        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();

            if (id == R.id.chat_right_text_textview_chattextcontent) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    if (entry.sendState == 0) {
                        showMessageMoreMenu(entry.msgId, entry.outgoing, 2);
                    } else {
                        showMessageMoreMenu(entry.msgId, entry.outgoing, 0);
                    }
                }
            }

            if (id == R.id.chat_left_text_textview_chattextcontent) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    showMessageMoreMenu(entry.msgId, entry.outgoing, 0);
                }
            }

            if (id == R.id.chat_right_gift_contentlayout
                    || id == R.id.chat_rightimage_layout_imagezhezhao) {
                MessageChatEntry entry = messageList.get(position);
                // Own gifts and images get the menu only when sendState is not 0.
                if (entry != null && entry.sendState != 0) {
                    showMessageMoreMenu(entry.msgId, entry.outgoing, 1);
                }
            }

            if (id == R.id.chat_left_gift_contentlayout
                    || id == R.id.chat_leftimage_layout_imagezhezhao
                    || id == R.id.pengpeng_content_container
                    || id == R.id.chat_left_audio_bg
                    || id == R.id.chat_right_audio_bg
                    || id == R.id.im_chat_left_card
                    || id == R.id.im_chat_right_card) {
                // Audio is stopped before the menu opens on an audio row.
                if (id == R.id.chat_left_audio_bg || id == R.id.chat_right_audio_bg) {
                    stopAudio();
                }
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    showMessageMoreMenu(entry.msgId, entry.outgoing, 1);
                }
            }

            if (id == R.id.chat_left_redpacket_contentlayout
                    || id == R.id.chat_right_redpacket_contentlayout) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    showMessageMoreMenu(entry.msgId, entry.outgoing, 1);
                }
            }

        	if(id == R.id.chat_right_biggif_gifimageview
        			|| id == R.id.chat_left_biggif_gifimageview){
			 	MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    showMessageMoreMenu(entry.msgId, entry.outgoing, 1);
                }
        	}

            if (id == R.id.chat_left_videogift_contentlayout
                    || id == R.id.chat_right_videogift_contentlayout) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    showMessageMoreMenu(entry.msgId, entry.outgoing, 1);
                }
            }

            // Returning true uses up the event, so no click follows the long press.
            return true;
        }

        public void setPosition(int po) {
            position = po;
        }
    }

    /**
     * One instance per row view, holding the row position set in getView. Every branch fetches the
     * entry at click time.
     */
    public class ChatAdapterOnclickListener implements View.OnClickListener {

        private int position = 0;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int type = adapterType;

            // Adapter types 1 and 4 skip all navigation from avatars.
            if (type != 1
                    && type != 4) {

                if (id == R.id.chat_avatar) {

                    MessageChatEntry entry = messageList.get(position);
                    // Avatar clicks for one fixed contact uid do nothing; every other contact
                    // opens the peer's profile.
                    if (entry != null
                            && !"26398756".equals(entry.contactUid)) {
                        jumpToUser(entry.contactUid);
                    }
                } else if (
                        id == R.id.chat_right_biggif_imageview_userpic
                                || id == R.id.chat_right_text_imageview_userpic
                                || id == R.id.chat_right_gift_imageview_userpic
                                || id == R.id.chat_rightimage_text_imageview_userpic
                                || id == R.id.chat_right_redpacket_imageview_userpic) {
                    MessageChatEntry entry = messageList.get(position);
                    if (entry != null) {
                        jumpToUser(entry.selfUid);
                    }
                }
            }

            if (id == R.id.chat_right_text_textview_chattextcontent) {
                MessageChatEntry entry = messageList.get(position);
            }

            if (id == R.id.chat_left_text_textview_chattextcontent) {
                MessageChatEntry entry = messageList.get(position);
            }

            // A tap on any send-failure icon asks for confirmation before resending.
            if (id == R.id.chat_right_text_imageview_sendfail
                    || id == R.id.chat_right_gift_imageview_sendfail
                    || id == R.id.chat_rightimage_text_imageview_sendfail
                    || id == R.id.chat_right_biggif_imageview_sendfail
                    || id == R.id.chat_right_audio_sendfail) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    confirmResend(entry.msgId);
                }
            }

            if (id == R.id.chat_leftimage_layout_imagezhezhao
                    || id == R.id.chat_rightimage_layout_imagezhezhao) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {
                    Intent picIntent = new Intent(activity,
                            ImChatPhotoView.class);
                    String thumbUrl;
                    String originalUrl;
                    // Incoming images need a thumbnail url parsed by ImApi, and the click does
                    // nothing without one; the original url is optional. Outgoing images need
                    // originalUrlJson, which is passed on as stored, without parsing.
                    if (id == R.id.chat_leftimage_layout_imagezhezhao) {
                        thumbUrl = ImApi.getInstance().getThumbUrl(entry.thumbUrlJson);
                        if (TextUtils.isEmpty(thumbUrl)) {
                            return;
                        }
                        if (!TextUtils.isEmpty(entry.originalUrlJson)) {
                            originalUrl = ImApi.getInstance().getOriginalUrl(entry.originalUrlJson);
                        } else {
                            originalUrl = "";
                        }
                        picIntent.putExtra("thumbUrl", thumbUrl);
                        picIntent.putExtra("originalUrl", originalUrl);
                        picIntent.putExtra("isSelf", false);
                    } else if (id == R.id.chat_rightimage_layout_imagezhezhao) {
                        originalUrl = entry.originalUrlJson;
                        if (TextUtils.isEmpty(originalUrl)) {
                            return;
                        }
                        if (!TextUtils.isEmpty(entry.originalUrlJson)) {
                            picIntent.putExtra("originalUrl", originalUrl);
                        }
                        picIntent.putExtra("isSelf", true);
                    }
                    // NEW_TASK lets the viewer start no matter what kind of context the activity
                    // field holds.
                    picIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivity(picIntent);

                }
            }

            if (id == R.id.chat_lahei_tishi_text_textview_chattextcontent) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null) {

                    int tag;
                    try {
                        // A tag that is missing or not an Integer throws, is caught and becomes 0,
                        // which does nothing. Tag 100 confirms a block and 101 opens a report.
                        tag = (Integer) v.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                        tag = 0;
                    }
                    if (tag == 100) {
                        confirmBlockUser(entry.contactUid);
                    } else if (tag == 101) {
                        reportUser(entry.contactUid);
                    }
                }
            }

            // Incoming packets run the open flow; outgoing packets show the receiver list in mode
            // 1.
            if (id == R.id.chat_left_redpacket_contentlayout) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null && entry.redPacket != null) {
                    openRedPacket(entry.redPacket);
                }
            }

            if (id == R.id.chat_right_redpacket_contentlayout) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null && entry.redPacket != null) {
                    showSubsidiaryRedPacket(entry.redPacket, 1);
                }
            }

            if (id == R.id.chat_redpackets_tishi_text_textview_chattextcontent) {
                MessageChatEntry entry = messageList.get(position);
                if (entry != null && entry.redPacket != null) {
                    // As the sender, message type 501 opens mode 0 and 502 mode 1, any other type
                    // does nothing; a receiver always gets mode 1.
                    if (entry.outgoing) {
                        //自己是红包的发出者
                        if (entry.type == 501) {
                            showSubsidiaryRedPacket(entry.redPacket, 0);
                        } else if (entry.type == 502) {
                            showSubsidiaryRedPacket(entry.redPacket, 1);
                        }
                    } else {
                        //自己是红包的接受者
                        showSubsidiaryRedPacket(entry.redPacket, 1);
                    }
                }
            }


            if (id == R.id.chat_left_videogift_contentlayout
                    || id == R.id.chat_right_videogift_contentlayout) {
                // Source 2 only shows a toast; otherwise the video opens by relateId and an event
                // is logged.
                if (sourceType == 2) {
                    ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            StringUtilsLite.getString(R.string.imchat_living_cant_open_short_video));
                } else {
                    MessageChatEntry entry = messageList.get(position);
                    if (entry != null && entry.videoInfo != null) {
                        ActivityJumpUtils.jumpVideo(activity, entry.videoInfo.relateId);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_video");
                    }
                }
            }

            if (id == R.id.pengpeng_content_container) {
                MessageChatEntry entry = messageList.get(position);
                // A missing entry or an empty uid opens nothing.
                String uid = entry == null ? "" : entry.pengpengUid;
                if (!TextUtils.isEmpty(uid)) {
                    ActivityJumpUtils.jumpPersonal(activity, uid);
                }
            }

            if (id == R.id.chat_left_audio_bg) {
                if (!canPlayAudio()) {
                    return;
                }
                MessageChatEntry entry = messageList.get(position);
                boolean autosend = false;
                // The read flag is set before toggling and the store is told after, only the first
                // time the clip is tapped.
                if (entry != null && !entry.audioRead) {
                    entry.audioRead = true;
                    autosend = true;
                }

                toggleAudioPlay(entry);

                if (autosend) {
                    ImApi.getInstance().markAudioRead(entry.msgId);
                }

            }

            if (id == R.id.chat_right_audio_bg) {
                if (!canPlayAudio()) {
                    return;
                }
                MessageChatEntry entry = messageList.get(position);

                // Outgoing audio plays only when its info reports it is available.
                if (entry.audioInfo != null && entry.audioInfo.isAvailable()) {
                    toggleAudioPlay(entry);
                }
            }

            if (id == R.id.im_chat_left_card || id == R.id.im_chat_right_card) {
                // Cards are blocked during a live session or from source 2. Otherwise audio is
                // stopped before leaving the chat.
                if (sourceType == 2 || AppEnvLite.isLiving()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), R.string.im_card_not_open_inlive);
                    return;
                }
                stopAudio();
                MessageChatEntry entry = messageList.get(position);
                if (entry.cardInfo != null && !TextUtils.isEmpty(entry.cardInfo.jumpUrl) && activity != null) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_message_card", "url", entry.cardInfo.jumpUrl);
                    // getQueryParameter throws on opaque URIs, so the extra share event is inside
                    // try and cannot stop the card from opening.
                    try {
                        Uri uri = Uri.parse(entry.cardInfo.jumpUrl);
                        String share = uri.getQueryParameter("share");
                        if (!TextUtils.isEmpty(share) && share.equals("shareToBralefenFriends")) {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatPage_ShareCard");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The card url always opens in the in-app web page once it is non-empty.
                    JumpUtils.H5Inner.create(entry.cardInfo.jumpUrl).open(activity);
                }
            }
        }

        public void setPosition(int po) {
            position = po;
        }

    }

    /**
     * onDialogShow can arrive twice for one menu, and onDialogDismiss twice when it is cancelled,
     * so implementations should handle repeats.
     */
    public interface LongDialogLister {
        void onDialogShow();

        void onDialogDismiss();
    }

    public LongDialogLister longDialogListener;

    public void setLongDialogListener(LongDialogLister listener) {
        longDialogListener = listener;
    }

    /**
     * Called after the delete menu removes a row, before the list is redrawn.
     */
    public interface DeleteImMsgChangeTimeListener {
        void onMessageDeleted();
    }

    private DeleteImMsgChangeTimeListener deleteListener = null;

    public void setDeleteListener(DeleteImMsgChangeTimeListener listener) {
        deleteListener = listener;
    }

    // 检查是否允许播放语音
    public interface CheckPlayAudioListener {
        /**
         * Consulted only when sourceType is 1, after the live-session check has passed.
         */
        boolean isPlayAllowed();
    }

    /**
     * With a null listener, playback is allowed.
     */
    public CheckPlayAudioListener checkPlayAudioListener = null;

    public void setCheckPlayAudioListener(CheckPlayAudioListener listener) {
        checkPlayAudioListener = listener;
    }

}
