/*
 * Lets the user edit a group's name and submit it. onCreate reads the current name and group id
 * from the launching Intent, fills the editor and opens the keyboard after a delay. A text watcher
 * keeps groupName in step with the field and turns the title's finish text on only while the field
 * is non-empty. Submitting checks length and connectivity, shows a saving dialog and calls
 * QChatKitAgent.asyncModifyGroupName; the callbacks switch to the main handler and then either
 * return the new name as the activity result or show an error.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

public class GroupNameActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout titleBackLin;
    private TextView titleMiddleContent;
    private ImageView titleRightImage;
    private TextView titleRightText;
    private ImageView ivGroupNameClear;
    private EditText editText;
    private ToastDialog toastDialog;
    /**
     * Mirrors the edit field through the text watcher; after a successful save it is replaced by
     * the name the server returned.
     */
    private String  groupName;
    /**
     * Falls back to 0 when the Intent carries no chat_id extra.
     */
    private long groupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_group_name);
        // Must run before initTitle, which copies groupName into the field; initView must also
        // precede initTitle and setListener because both use the views it looks up.
        preTransferData();
        initView();
        initTitle();
        setListener();
    }

    private void preTransferData(){
        groupName = getIntent().getStringExtra("key_intent_group_name_content");
        groupId = getIntent().getLongExtra("chat_id",0);
    }

    private void initView(){
        titleBackLin = findViewById(R.id.back_lin);
        titleMiddleContent = findViewById(R.id.txt_title);
        titleRightImage = findViewById(R.id.img_right);
        titleRightText = findViewById(R.id.txt_right);
        editText = findViewById(R.id.et_group_name);
        ivGroupNameClear = findViewById(R.id.iv_group_name_clear);
    }

    private void initTitle(){
        titleMiddleContent.setText(AppEnvLite.getApplication().getResources().getText(R.string.chat_group_name));
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(getResources().getText(R.string.finish));
        titleRightText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.I));
        // Starts disabled with no click listener. The watcher is added only later in setListener,
        // so the setText below does not fire it, and finish stays disabled until the user edits
        // the text.
        titleRightText.setClickable(false);
        editText.setText(groupName);
        // Puts the cursor after the prefilled name.
        editText.setSelection(editText.getText().length());
        // Waits 1000 ms before raising the soft keyboard.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalUtils.showSoftKeyboard(GroupNameActivity.this,editText);
            }
        }, 1000);
    }

    private void setListener(){
        titleBackLin.setOnClickListener(this);
        ivGroupNameClear.setOnClickListener(this);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                groupName = charSequence.toString();
                // Empty text hides the clear icon and unhooks finish; any text shows the icon and
                // hooks finish to this activity's onClick.
                if(!TextUtils.isEmpty(groupName)){
                    ivGroupNameClear.setVisibility(View.VISIBLE);
                    titleRightText.setClickable(true);
                    titleRightText.setOnClickListener(GroupNameActivity.this);
                    titleRightText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.i0));
                }else {
                    ivGroupNameClear.setVisibility(View.GONE);
                    titleRightText.setClickable(false);
                    titleRightText.setOnClickListener(null);
                    titleRightText.setTextColor(getResources().getColor(com.bralefen.resources.R.color.I));
                }
            }
        });
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that exists but is
     * hidden keeps its reference.
     */
    private void dismissDialog() {
        if (toastDialog != null) {
            if (toastDialog.isShowing()) {
                toastDialog.dismiss();
                toastDialog = null;
            }
        }
    }

    private void showToastDialog(int toastType, String content){
        // Only type 53 builds a new loading dialog with the saving text; any other type just
        // re-shows the existing dialog, if one exists.
        if(toastType==53){
            toastDialog = new ToastDialog(this);
            toastDialog.setImageView(R.drawable.chat_publish_placard_loading,toastType);
            toastDialog.setContent(getResources().getString(R.string.saving));
        }
        if (toastDialog != null) {
            toastDialog.show();
        }
    }

    private void showPublishPlacardErrorDialog(String errMsg) {
        // A null or empty message falls back to the generic save-failure text.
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
        GlobalUtils.hidenSoftKeyboard(this,editText);
        GlobalUtils.finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_lin) {
            GlobalUtils.hidenSoftKeyboard(this,editText);
            dismissDialog();
            Tools.finish(this);
        } else if (id == R.id.iv_group_name_clear) {
            // Clearing fires the watcher, which hides this icon and disables finish.
            editText.setText("");
        } else if (id == R.id.txt_right) {
            // Finish is only wired while the text is non-empty, so this guard only matters if the
            // click arrives after the text was emptied.
            if(TextUtils.isEmpty(groupName)){
                return;
            }
            if(groupName!=null){
                // Names longer than 10 characters are rejected locally; for example an
                // 11-character name shows the limit tip and sends no request.
                if(groupName.length()>10){
                    GlobalUtils.showToast(this,getResources().getString(R.string.group_name_length_limit_tip));
                    dismissDialog();
                    return;
                }
            }
            // Offline submits return before any dialog is shown, so nothing needs dismissing.
            if (!GlobalUtils.getInternetState(GroupNameActivity.this)) {
                ToastUtils.showToast(AppEnvLite.getApplication(), getResources().getString(R.string.network_unavailable));
                return;
            }
            showToastDialog(53,"");
            QChatKitAgent.asyncModifyGroupName(groupId, groupName, false, new QChatCallback() {
                @Override
                public void onSuccess(final Object data) {
                    // Checked once on the callback thread and again inside the posted runnable,
                    // because the activity may be destroyed between posting and running.
                    if (onDestroy) {
                        return;
                    }
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDestroy) {
                                return;
                            }
                            dismissDialog();
                            // A null payload counts as failure and shows the generic message.
                            if (data == null) {
                                showPublishPlacardErrorDialog("");
                            } else {
                                // The returned group's name is sent back under
                                // key_intent_return_group_name_content before the activity closes.
                                QHGroup qhGroup = (QHGroup) data;
                                groupName = qhGroup.getGroupName();
                                Intent intent = new Intent();
                                intent.putExtra("key_intent_return_group_name_content", groupName);
                                setResult(RESULT_OK, intent);
                                dismissDialog();
                                GlobalUtils.finishActivity(GroupNameActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, final String errmsg) {
                    if (onDestroy) {
                        return;
                    }
                    // Evaluated on the callback thread before posting; a true result closes the
                    // screen instead of showing the error toast.
                    final boolean isFinish = GlobalUtils.checkErrorInit(GroupNameActivity.this, code);
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDestroy) {
                                return;
                            }
                            // Also skips the work if the activity is already finishing but not yet
                            // destroyed.
                            if (isFinishing()) {
                                return;
                            }
                            dismissDialog();
                            if (isFinish) {
                                GlobalUtils.finishActivity(GroupNameActivity.this);
                            } else {
                                showPublishPlacardErrorDialog(errmsg);
                            }
                        }
                    });
                }
            });
        }
    }
}
