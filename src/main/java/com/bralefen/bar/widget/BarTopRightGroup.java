/*
 * Runs the four top-right buttons, the background music and the exit confirmation dialog. Clicks
 * arrive at onClick and go to a lazily built settings dialog, to the exit dialog, or to the
 * OnTopRightDialogListener set through setDialogListener. Results from both dialogs also go back
 * to that listener. Playback goes through one BarVoicePlayer made in the constructor, with
 * musicEnabled gating pause and resume. Button icons load asynchronously from paths given by
 * BarResManager.
 */
package com.bralefen.bar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.bar.widget.settings.BarSettingDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtilsLite;

public class BarTopRightGroup implements View.OnClickListener {
    /**
     * Built on the first showMoreMenu and reused afterwards. Its listener is attached only once,
     * at creation.
     */
    private BarSettingDialog settingDialog;
    /**
     * Starts as true, so calling setMusicEnabled(true) first does nothing.
     */
    private boolean musicEnabled = true;
    private String tag = BarTopRightGroup.class.getSimpleName();
    private BarVoicePlayer voicePlayer;
    private OnTopRightDialogListener dialogListener;
    /**
     * One dialog is reused. Its texts and dismiss listener are replaced on every showExitDialog.
     */
    private BarConfirmDialog confirmDialog = null;

    private TextView heartNumView;

    private ImageView moreButton;
    private ImageView closeButton;
    private ImageView heartButton;
    private ImageView filterButton;

    private Bitmap moreIconBitmap;

    public interface OnTopRightDialogListener {
        void onExitRoom();

        void onLeaveRoom(boolean inRoom);

        void onStayInRoom();

        boolean shouldConfirmExit();

        boolean interceptClose();

        void onVoiceSettingsClick();

        void onTopicSettingsClick();

        void onVirtualSettingsClick();

        void onHeartClick();

        void onFilterClick();

        void onPickupSettingsClick();
    }

    public BarTopRightGroup(View parentView) {
        this.voicePlayer = BarVoicePlayer.Companion.create(true, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                return false;
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
            }
        });
        heartNumView = (TextView) parentView.findViewById(R.id.bar_heart_num);
        moreButton = (ImageView) parentView.findViewById(R.id.bar_more_btn);
        closeButton = (ImageView) parentView.findViewById(R.id.bar_close_btn);
        heartButton = (ImageView) parentView.findViewById(R.id.bar_heart_btn);
        filterButton = (ImageView) parentView.findViewById(R.id.bar_filter_btn);

        // All four buttons share this object as their click listener, and onClick dispatches by
        // view id.
        moreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        heartButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        String moreIconPath = BarResManager.getInstance().getResPath("bar_more_icon");
        // Each load gets a new View built from the app context plus the path. The bitmap is
        // applied when onBitmapLoaded fires, and only the more icon is also kept in a field.
        BarBitmapHelper.getInstance().loadBitmap(moreIconPath,
                new BarBitmapHelper.BarLoadBitmapTaskCallBack(new View(AppEnvLite.getContext()), moreIconPath) {
                    @Override
                    public void onBitmapLoaded(String path, Bitmap bitmap) {
                        moreIconBitmap = bitmap;
                        moreButton.setImageBitmap(moreIconBitmap);
                    }
                });

        String heartIconPath = BarResManager.getInstance().getResPath("bar_heart_icon");
        BarBitmapHelper.getInstance().loadBitmap(heartIconPath,
                new BarBitmapHelper.BarLoadBitmapTaskCallBack(new View(AppEnvLite.getContext()), heartIconPath) {
                    @Override
                    public void onBitmapLoaded(String path, Bitmap bitmap) {
                        heartButton.setImageBitmap(bitmap);
                    }
                });

        String screenIconPath = BarResManager.getInstance().getResPath("bar_screen_icon");
        BarBitmapHelper.getInstance().loadBitmap(screenIconPath,
                new BarBitmapHelper.BarLoadBitmapTaskCallBack(new View(AppEnvLite.getContext()), screenIconPath) {
                    @Override
                    public void onBitmapLoaded(String path, Bitmap bitmap) {
                        filterButton.setImageBitmap(bitmap);
                    }
                });
    }

    public void setMusicEnabled(boolean enable) {
        // Returns early if nothing changed, so no duplicate event is logged. Enabling calls
        // playMusic(false), which prepares the track without starting it.
        if (musicEnabled == enable) {
            return;
        }
        musicEnabled = enable;
        if (enable) {
            playMusic(false);
        } else {
            stopMusic();
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_music_bar", "result", enable ? "1" : "0");
    }

    /**
     * The close button is not affected here.
     */
    public void setButtonsVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        heartButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        filterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showExitDialog(Context context, boolean isInRoom) {
        if (confirmDialog == null) {
            confirmDialog = new BarConfirmDialog(context);
        }
        // Content is reset to empty first, so the in-room case shows only a title. The other case
        // replaces both title and content with fixed text.
        confirmDialog.setContentText("");
        confirmDialog.setTitleText(StringUtilsLite.getString(R.string.bar_exit_linkmac_title, new Object[0]));
        if (isInRoom) {
            confirmDialog.setCancelText(StringUtilsLite.getString(R.string.bar_exit_room_btn_text, new Object[0]));
            confirmDialog.setConfirmText(StringUtilsLite.getString(R.string.bar_exit_linkmac_btn_text, new Object[0]));
        } else {
            confirmDialog.setContentText("您可以从“附近”页随时回来");
            confirmDialog.setTitleText("要离开了吗？");
            confirmDialog.setCancelText(StringUtilsLite.getString(R.string.cancel, new Object[0]));
            confirmDialog.setConfirmText(StringUtilsLite.getString(R.string.ok, new Object[0]));
        }
        // A new listener is set on each call and captures isInRoom. In room, OK exits the room and
        // Cancel calls onLeaveRoom(true). Otherwise OK calls onLeaveRoom(false) and Cancel calls
        // onStayInRoom.
        confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (dialogListener != null) {
                    if (isInRoom) {
                        dialogListener.onExitRoom();
                    } else {
                        dialogListener.onLeaveRoom(isInRoom);
                    }
                }
            }

            @Override
            public void onClickCancel() {
                if (dialogListener != null) {
                    if (isInRoom) {
                        dialogListener.onLeaveRoom(isInRoom);
                    } else {
                        dialogListener.onStayInRoom();
                    }
                }
            }

            @Override
            public void Trigger(Object data) {
            }
        });
        confirmDialog.show();
    }

    public void dismissExitDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    public void setHeartCount(long heartCount) {
        if (heartNumView == null) {
            return;
        }
        // Counts of 0 or below hide the label, 5 shows "5" and 100 shows "99+".
        if (heartCount > 0) {
            heartNumView.setVisibility(View.VISIBLE);
            if (heartCount > 99) {
                heartNumView.setText("99+");
            } else {
                heartNumView.setText(String.valueOf(heartCount));
            }
        } else {
            heartNumView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_more_btn) {
            showMoreMenu(view);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_MoreOperationsClick");
        } else if (id == R.id.bar_close_btn) {
            // If the listener intercepts the close, the click is consumed. Without a listener the
            // dialog opens in its not-in-room form.
            if (dialogListener != null && dialogListener.interceptClose()) {
                return;
            }
            showExitDialog(view.getContext(), dialogListener != null && dialogListener.shouldConfirmExit());
        } else if (id == R.id.bar_heart_btn) {
            if (dialogListener != null) {
                dialogListener.onHeartClick();
            }
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_HeartBtnClick");
        } else if (id == R.id.bar_filter_btn) {
            if (dialogListener != null) {
                dialogListener.onFilterClick();
            }
        }
    }

    private void showMoreMenu(View anchor) {
        if (settingDialog == null) {
            settingDialog = new BarSettingDialog(anchor.getContext());
            settingDialog.setOnSettingsClickListener(new BarSettingDialog.OnSettingsClickListener() {
                @Override
                public void onBgmChanged(boolean value) {
                    setMusicEnabled(value);
                }

                @Override
                public void onVoiceClick() {
                    if (dialogListener != null) {
                        dialogListener.onVoiceSettingsClick();
                    }
                }

                @Override
                public void onTopicClick() {
                    if (dialogListener != null) {
                        dialogListener.onTopicSettingsClick();
                    }
                }

                @Override
                public void onVirtualClick() {
                    if (dialogListener != null) {
                        dialogListener.onVirtualSettingsClick();
                    }
                }

                @Override
                public void onPickupClick() {
                    if (dialogListener != null) {
                        dialogListener.onPickupSettingsClick();
                    }
                }
            });
        }
        // Reopening shows the same dialog instance.
        settingDialog.show();
    }

    public void dismissMoreMenu() {
        if (settingDialog != null) {
            settingDialog.dismiss();
        }
    }

    public void showExitConfirm(Context context) {
        // Does nothing when no listener is set, unlike the close button, which still shows the
        // dialog.
        if (dialogListener != null) {
            showExitDialog(context, dialogListener.shouldConfirmExit());
        }
    }

    public void startMusic() {
        String musicPath = BarResManager.getInstance().getMusicPath();
        // Plays only if the music file exists at the resolved path.
        boolean exists = FileUtilsLite.fileExists(musicPath);
        if (exists) {
            voicePlayer.play(musicPath);
        }
    }

    public void stopMusic() {
        voicePlayer.stop();
    }

    public void playMusic(boolean isOnline) {
        String musicPath = BarResManager.getInstance().getMusicPath();
        // Always prepares the track, but starts playback only when isOnline is true.
        voicePlayer.prepare(musicPath);
        if (isOnline) {
            voicePlayer.start();
        }
    }

    public void pauseMusic() {
        // pauseMusic and resumeMusic act only while music is enabled, so a user's opt-out is not
        // undone by lifecycle calls.
        if (musicEnabled) {
            stopMusic();
        }
    }

    public void resumeMusic(boolean isOnline) {
        if (musicEnabled) {
            playMusic(isOnline);
        }
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void onClickClose() {
        if (closeButton != null) {
            // performClick runs the same path as a tap, including interceptClose.
            closeButton.performClick();
        }
    }

    public void setDialogListener(OnTopRightDialogListener listener) {
        this.dialogListener = listener;
    }

    public void releaseMusic() {
        voicePlayer.release();
    }

    public void suspendMusic() {
        voicePlayer.pause();
    }

    public void setMoreMenuValue(int value) {
        // The value is applied only while the dialog is showing; otherwise it is dropped.
        if (this.settingDialog != null && this.settingDialog.isShowing()) {
            this.settingDialog.updatePickupNum(value);
        }
    }

    /**
     * Unlike setButtonsVisible, this also hides the close button.
     */
    public void hideButtons() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
        if (heartButton != null) {
            heartButton.setVisibility(View.GONE);
        }
    }

    public void showButtons() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // The close button always returns, but the other three stay hidden while the state
        // manager's updating flag is set.
        if (!BarStateManager.getInstance().updating.get()) {
            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
            if (filterButton != null) {
                filterButton.setVisibility(View.VISIBLE);
            }
            if (heartButton != null) {
                heartButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
