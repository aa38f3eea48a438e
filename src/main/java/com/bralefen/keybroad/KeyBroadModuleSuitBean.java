package com.bralefen.keybroad;

import android.view.View;

/**
 * One module of a keyboard panel: the button that opens it (onclickView), the panel view it shows
 * (keyBroadChildrenLayout) and its index among the panels, and the button's two images, the
 * original one and the one shown while the module is open. isChange is true when there is such a
 * second image. heightType and the two bind data beans decide the panel height (see
 * KeyBroadLayout.getSuitHeight); heightType 103 keeps the saved keyboard height as a minimum.
 */
public class KeyBroadModuleSuitBean {

    public View onclickView;
    public View keyBroadChildrenLayout;
    public int index;
    public int originBackground;
    public int changeBackground;
    public boolean isChange;
    public int heightType;
    public KeyBroadBindDataBean mKeyBroadBindDataBean;
    public KeyBroadBindDataBean mDefaultKeyBroadBindDataBean;

    public KeyBroadModuleSuitBean(View onclickView, View keyBroadChildrenLayout, int index,
                                  int originBackground, int changeBackground) {
        this.onclickView = onclickView;
        this.keyBroadChildrenLayout = keyBroadChildrenLayout;
        this.index = index;
        this.originBackground = originBackground;
        this.changeBackground = changeBackground;
        this.isChange = changeBackground > 0;
    }
}
