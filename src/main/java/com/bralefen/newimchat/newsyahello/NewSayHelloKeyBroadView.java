/*
 * Hosts a light-grey mask pinned to the bottom of a RelativeLayout. The mask grows to the soft
 * keyboard height plus a margin and fades in the first time it is sized. The constructor adds the
 * mask, then inflates a keyboard layout holding a close area, a send button and a face view.
 * keyBroadListener receives keyboard clicks and resizes the mask through setContainerHeight.
 * hideKeyBroad resets visibility, alpha and the firstLayout flag, so the next sizing fades in
 * again.
 */
package com.bralefen.newimchat.newsyahello;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.im.R;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupportChatLayout;
import com.qihoo.qchat.utils.AppEnv;

public class NewSayHelloKeyBroadView
        extends RelativeLayout
        implements View.OnClickListener {

    /**
     * 220dp converted to pixels once, when the class loads, using the app context; the mask starts
     * at this height.
     */
    public static final int KEYBOARD_DEFAULT_HEIGHT = ImChatUitl.dip2px(AppEnv.getContext(), 220.0f);
    private View closeArea;
    private KeyBroadMatchingSupportChatLayout keyBroadLayout;
    private RelativeLayout supporterContainer;
    private FaceView faceView;
    private Button sendButton;
    private View maskView;

    /**
     * True until the mask has been sized once; setContainerHeight uses it to run the fade-in only
     * once per showing, and hideKeyBroad sets it back.
     */
    private boolean firstLayout = true;
    private boolean isShowing = false;



    private KeyBroadListener keyBroadListener = new KeyBroadListener() {
        @Override
        public void OnSoftKeyboardStateChangedForViewMeasure(boolean isActive, int height) {
            if (!isActive && height == 0) {
                // No dialog is ever attached, so this path fails with a NullPointerException.
                getDialog();
                getDialog();
                throw null;
            }
        }

        @Override
        public void OnSoftKeyboardStateChangedForOther(boolean isActive, int height) {
            if (!isActive && height == 0) {
                // No dialog is ever attached, so this path fails with a NullPointerException.
                getDialog();
                getDialog();
                throw null;
            }
        }

        @Override
        public void keyBroadOnClick(View v, int type, int keyboardHeight, boolean isSwitch) {
            // Switching between panels leaves the mask height as it is.
            if (isSwitch) {
                return;
            }

            if (v != null) {
                v.getId();
            }

            // Example: a 600px keyboard plus a 40dp margin at density 3 (120px) gives a mask 720px
            // tall.
            int bottomMargin = getBottomMargin();
            setContainerHeight(keyboardHeight + bottomMargin);
        }

        @Override
        public boolean keyBroadPreOnClick(View v, int type, int keyboardHeight, boolean isSwitch) {
            return true;
        }

        @Override
        public boolean disableMeasure() {
            return false;
        }

        @Override
        public void dispatchTouchEvent() {
        }
    };

    public NewSayHelloKeyBroadView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Both constructors end here, so the mask and the inflated layout exist as soon as the view is
     * created.
     */
    public NewSayHelloKeyBroadView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initMaskView();
    }

    private int getBottomMargin() {
        int buttomMargin = ImChatUitl.dip2px(AppEnv.getContext(), 40.0f);
        return buttomMargin;
    }

    private EditText getInputField() {
        return null;
    }

    private void initKeyBroadLayout() {
        keyBroadLayout = (KeyBroadMatchingSupportChatLayout) View.inflate(getContext(), R.layout.new_say_hello_key_broad, null);
        // Starts fully transparent, like the mask, and hideKeyBroad makes it transparent again.
        keyBroadLayout.setAlpha(0.0F);

        closeArea = keyBroadLayout.findViewById(R.id.say_hello_key_broad_close);
        supporterContainer = ((RelativeLayout)keyBroadLayout.findViewById(R.id.say_hello_key_broad_container));



        closeArea.setOnClickListener(this);

        sendButton = ((Button) keyBroadLayout.findViewById(R.id.say_hello_key_broad_send));
        faceView = ((FaceView) keyBroadLayout.findViewById(R.id.say_hello_key_broad_face));

    }

    private void initMaskView() {
        maskView = new View(getContext());
        maskView.setBackgroundColor(Color.parseColor("#f2f2f2"));

        // The height stays at KEYBOARD_DEFAULT_HEIGHT until a keyboard click supplies a real
        // height.
        RelativeLayout.LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, KEYBOARD_DEFAULT_HEIGHT);
        // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, pinning the mask to this layout's bottom edge.
        lp.addRule(12);

        addView(maskView, lp);

        maskView.setVisibility(View.VISIBLE);
        // Visible but transparent, so it takes up layout space while unseen until the fade-in in
        // setContainerHeight.
        maskView.setAlpha(0.0F);
        // Runs after the mask is added, so the mask is this layout's first child.
        initKeyBroadLayout();
    }



    private void setContainerHeight(int containerHeight) {
        RelativeLayout.LayoutParams lp = (LayoutParams) maskView.getLayoutParams();
        // Zero, negative and unchanged heights are ignored, so repeated keyboard events neither
        // relayout the mask nor restart the fade.
        if (containerHeight > 0 && lp.height != containerHeight) {
            lp.height = containerHeight;
            maskView.setLayoutParams(lp);

            if (firstLayout) {
                firstLayout = false;
                // Fades from transparent to opaque over 500 ms.
                maskView.animate().alpha(1.0F).setDuration(500L).start();
            }
        }
    }

    private NewSayHelloKeyBroadDialog getDialog() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close area has this view registered as its click listener.
        if (id == R.id.say_hello_key_broad_close) {
            hideKeyBroad();
        }
    }

    public void hideKeyBroad() {
        if (getInputField() == null) {
            return;
        }

        // firstLayout is reset so the next setContainerHeight fades the mask in again; the
        // zero-duration animations snap both views to transparent at once.
        isShowing = false;
        setVisibility(View.GONE);

        firstLayout = true;
        maskView.animate().alpha(0.0F).setDuration(0L).start();
        keyBroadLayout.animate().alpha(0.0F).setDuration(0L).start();

        if (keyBroadLayout != null) {
            keyBroadLayout.dismissKeyBroad(getInputField(), true);
        }
    }
}
