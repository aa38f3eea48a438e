package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.GroupNoticeModifierInfo;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;

/**
 * A group's text notice (placard), opened from the group's manage screen with the notice in
 * "key_intent_group_placard_content". Its owner and admins ("can_edit_placard") may edit and
 * publish it; the published text goes back to the caller in
 * "key_intent_return_group_placard_content". Others only read it, with who changed it last.
 */
public class GroupPlacardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBackLin;
    private TextView titleMiddleContent;
    private ImageView titleRightImage;
    private TextView titleRightText;
    private EditText editText;
    private ToastDialog toastDialog;
    private String placardContent;
    private long groupId;
    private boolean canEdit;
    private boolean editing;
    private GroupNoticeModifierInfo modifierInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_group_placard);
        placardContent = getIntent().getStringExtra("key_intent_group_placard_content");
        groupId = getIntent().getLongExtra("chat_id", 0);
        canEdit = getIntent().getBooleanExtra("can_edit_placard", false);
        modifierInfo = getIntent().getParcelableExtra("notice_modifier_info");
        initView();
    }

    private void initView() {
        titleBackLin = findViewById(R.id.back_lin);
        titleMiddleContent = findViewById(R.id.txt_title);
        titleRightImage = findViewById(R.id.img_right);
        titleRightText = findViewById(R.id.txt_right);
        editText = findViewById(R.id.group_placard_edit);
        titleMiddleContent.setText(AppEnvLite.getApplication().getResources().getText(R.string.chat_group_notice));
        titleRightImage.setVisibility(View.GONE);
        titleBackLin.setOnClickListener(this);
        editText.setText(placardContent);
        if (TextUtils.isEmpty(placardContent)) {
            editText.setHint(R.string.group_notice_empty);
        }
        // An empty notice of an editor opens straight in edit mode.
        setEditing(canEdit && TextUtils.isEmpty(placardContent));
        if (canEdit) {
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setOnClickListener(this);
        } else {
            titleRightText.setVisibility(View.GONE);
        }
        View modifier = findViewById(R.id.group_placard_edit_lin);
        if (modifierInfo == null || TextUtils.isEmpty(modifierInfo.nickname)) {
            modifier.setVisibility(View.GONE);
        } else {
            modifier.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.group_placard_name)).setText(modifierInfo.nickname);
            ((TextView) findViewById(R.id.group_placard_time)).setText(
                    DateFormat.format("yyyy-MM-dd HH:mm", modifierInfo.modTime * 1000L));
            if (!TextUtils.isEmpty(modifierInfo.avatar)) {
                ImageUtils.showAvator(modifierInfo.avatar, (ImageView) findViewById(R.id.group_placard_image));
            }
        }
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        editText.setEnabled(editing);
        editText.setFocusable(editing);
        editText.setFocusableInTouchMode(editing);
        titleRightText.setText(getResources().getText(editing ? R.string.finish : R.string.chat_edit_group_notice));
        if (editing) {
            editText.setSelection(editText.getText().length());
        }
    }

    private void dismissDialog() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
            toastDialog = null;
        }
    }

    private void showSavingDialog() {
        toastDialog = new ToastDialog(this);
        toastDialog.setImageView(R.drawable.chat_publish_placard_loading, 53);
        toastDialog.setContent(getResources().getString(R.string.saving));
        toastDialog.show();
    }

    private void showPublishPlacardErrorDialog(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            ToastUtils.showToast(this, getResources().getString(R.string.save_failure));
        } else {
            ToastUtils.showToast(this, errMsg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissDialog();
        GlobalUtils.hidenSoftKeyboard(this, editText);
        GlobalUtils.finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_lin) {
            GlobalUtils.hidenSoftKeyboard(this, editText);
            dismissDialog();
            Tools.finish(this);
        } else if (id == R.id.txt_right) {
            if (!editing) {
                setEditing(true);
                GlobalUtils.showSoftKeyboard(this, editText);
                return;
            }
            publish(editText.getText().toString().trim());
        }
    }

    private void publish(final String notice) {
        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showToast(AppEnvLite.getApplication(), getResources().getString(R.string.network_unavailable));
            return;
        }
        GlobalUtils.hidenSoftKeyboard(this, editText);
        showSavingDialog();
        // Every member is told of a new notice.
        QChatKitAgent.asyncModifyGroupNotice(groupId, notice, true, new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy || isFinishing()) {
                            return;
                        }
                        dismissDialog();
                        // The server's group holds the text as published.
                        String published = notice;
                        if (data instanceof QHGroup && ((QHGroup) data).getGroupNotice() != null) {
                            published = ((QHGroup) data).getGroupNotice().getNotice();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("key_intent_return_group_placard_content", published);
                        setResult(RESULT_OK, intent);
                        GlobalUtils.finishActivity(GroupPlacardActivity.this);
                    }
                });
            }

            @Override
            public void onError(int code, final String errmsg) {
                final boolean isFinish = GlobalUtils.checkErrorInit(GroupPlacardActivity.this, code);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy || isFinishing()) {
                            return;
                        }
                        dismissDialog();
                        if (isFinish) {
                            GlobalUtils.finishActivity(GroupPlacardActivity.this);
                        } else {
                            showPublishPlacardErrorDialog(errmsg);
                        }
                    }
                });
            }
        });
    }
}
