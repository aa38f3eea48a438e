/*
 * Lets the user edit a nickname: the field is prefilled from AccountManager, a NickNameWatcher
 * watches the text, and "complete" hands non-empty text to SaveNickNameTask while "back" hides the
 * keyboard and closes the screen.
 */
package com.bralefen.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bralefen.ActivityBase;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;

public class ActivityModifyNickName extends ActivityBase implements View.OnClickListener{

    private boolean destroyed = false;

    private EditTextWithFont editNickName = null;
    private ImageView backButton = null;
    private TextViewWithFont completeButton = null;
    EditTextWithFont editText;

    /**
     * The text last submitted with the complete button.
     */
    private String nickName = "";

    private void initViews() {

        editNickName = (EditTextWithFont) findViewById(R.id.edit_signture);
        backButton = (ImageView) findViewById(R.id.img_back);
        completeButton = (TextViewWithFont) findViewById(R.id.tv_complete);

        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    /**
     * The keyboard is hidden through the edit field's window token, so it must run while the field
     * is still attached.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) editNickName.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editNickName.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_back:
                hideKeyboard();
                finish();
                break;

            case R.id.tv_complete:
                nickName = editNickName.getText().toString();
                // Empty input shows a toast and starts no task.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.show(getApplicationContext(), "请输入昵称");
                    return;
                }

                new SaveNickNameTask(this).execute(nickName);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nickname);
        initViews();
        AccountManager mgr = new AccountManager(this);
        // This local shadows the nickName field and holds the stored value, not the submitted one.
        String nickName = mgr.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            editNickName.setText(nickName);
            // The cursor goes to the end of the text, capped at 12: 8 characters put it at 8, and
            // 15 put it at 12.
            if (nickName.length() < 12) {
                editNickName.setSelection(nickName.length());
            } else {
                editNickName.setSelection(12);
            }
        }

        // editText is found by the same id as editNickName, so both refer to one field.
        editText = (EditTextWithFont) findViewById(R.id.edit_signture);
        editText.addTextChangedListener(new NickNameWatcher(this));
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

}
