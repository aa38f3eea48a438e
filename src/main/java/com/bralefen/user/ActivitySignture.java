/*
 * Lets the user enter a signature: "complete" hands non-empty text to SaveSignatureTask, and
 * "back" closes the screen.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.ActivityBase;
import com.bralefen.R;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;

public class ActivitySignture extends ActivityBase implements View.OnClickListener {

    private boolean destroyed = false;

    private EditTextWithFont signatureInput = null;
    private ImageView backButton = null;
    private TextViewWithFont completeButton = null;

    /**
     * The text last submitted with the complete button.
     */
    private String signature = "";

    private void initViews() {

        signatureInput = (EditTextWithFont) findViewById(R.id.edit_signture);
        backButton = (ImageView) findViewById(R.id.img_back);
        completeButton = (TextViewWithFont) findViewById(R.id.tv_complete);

        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;

            case R.id.tv_complete:
                signature = signatureInput.getText().toString();
                // Empty input shows a toast and starts no save.
                if (TextUtils.isEmpty(signature)) {
                    ToastUtils.show(getApplicationContext(), "请输入签名", true);
                    return;
                }

                // The save runs in SaveSignatureTask, which is given this activity and the text.
                new SaveSignatureTask(this).execute(signature);


                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signture);
        initViews();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

}
