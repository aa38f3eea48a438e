/*
 * A RelativeLayout that shows one child at a time, chosen with setCurrentIndex, and computes a
 * panel height for the visible child from suit beans keyed by child index and from the stored
 * keyboard height. onMeasure passes the specs to RelativeLayout unchanged, so the flags, the
 * custom height and the suit heights do not size this view. getVisibleHeight and getSuitHeight
 * return those numbers for callers to apply. setVisibility skips unchanged values, refuses VISIBLE
 * while showBlocked is set, and reports each real change to the listener.
 */
package com.bralefen.keybroad.keybroadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.keybroad.KeyBroadBindDataBean;
import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.utils.DisplayUtils;

public class KeyBroadLayout2 extends RelativeLayout {
    private boolean hidden = true;
    private boolean keepVisible = false;
    private boolean showBlocked = false;
    /**
     * -1 means no child has been selected yet. Any valid index then differs from it and triggers a
     * switch.
     */
    private int currentIndex = -1;
    /**
     * Keys are child indices, matching the lookup in getVisibleSuitHeight.
     */
    private SparseArray<KeyBroadModuleSuitBean>  moduleSuits = new SparseArray<>();
    private boolean useCustomHeight = false;//自动高度或固定
    private int customHeight = 0;

    private VisibilityChangeListener visibilityListener;

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {

        // Returning early on an unchanged value keeps the listener from hearing the same
        // visibility twice.
        if (visibility == getVisibility()) {
            return;
        }
        // While blocked, only VISIBLE is refused; GONE and INVISIBLE still apply and notify the
        // listener.
        if (showBlocked && visibility == View.VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public KeyBroadLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {


    }

    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getVisibleHeight(){
        return getVisibleSuitHeight();
    }
    public int getCurrentIndex(){
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        new StringBuilder().append("setIndex:").append(index).append(",this.index:").append(currentIndex);
        // Indices at or past the child count are rejected. A negative index reaches selectChild
        // and wraps to the last child, so with 4 children, -1 selects child 3.
        if (index < getChildCount() && currentIndex != index) {
            selectChild(index);
        }
    }

    private void selectChild(int currentIndex) {
        int childCount = getChildCount();

        if (currentIndex >= childCount) {
            currentIndex = 0;
        } else if (currentIndex < 0) {
            currentIndex = getChildCount() - 1;
        }

        // Focus is checked before the children change, because hiding the focused child drops its
        // focus. Focus is then requested back on this layout.
        boolean hasChildFocus = (getFocusedChild() != null);

        showOnlyChild(currentIndex);

        if (hasChildFocus) {
            requestFocus(FOCUS_FORWARD);
        }
    }

    private void showOnlyChild(int childIndex) {
        int childCount = getChildCount();
        // Set before the loop, so currentIndex matches the visible child once the loop ends.
        this.currentIndex = childIndex;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (i == childIndex) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * A null suit gives the stored height, or the orientation default if none is stored.
     */
    public int getSuitHeight(KeyBroadModuleSuitBean suitBean){
        if(suitBean == null){
            return KeyBroadLayoutGlobal.getCurrentHeight();
        }
        // For type 103, once a height is stored, the result is the larger of the default bean's
        // value for the current orientation and the stored height. In landscape with 500 stored, a
        // default of 450 gives 500.
        if(suitBean.heightType == 103){
            if(KeyBroadLayoutGlobal.isHeightUnset()){
                // With nothing stored and no default bean, control falls through to the general
                // rules below.
                if(suitBean.mDefaultKeyBroadBindDataBean != null){
                    return getBindDataHeight(suitBean.mDefaultKeyBroadBindDataBean);
                }
            }else{
                if(suitBean.mDefaultKeyBroadBindDataBean != null){
                    if(isLandscape()){
                        if(suitBean.mDefaultKeyBroadBindDataBean.landscapeHeight<KeyBroadLayoutGlobal.getCurrentHeight()){
                            return KeyBroadLayoutGlobal.getCurrentHeight();
                        }else{
                            return suitBean.mDefaultKeyBroadBindDataBean.landscapeHeight;
                        }
                    }else{
                        if(suitBean.mDefaultKeyBroadBindDataBean.verticalHeight<KeyBroadLayoutGlobal.getCurrentHeight()){
                            return KeyBroadLayoutGlobal.getCurrentHeight();
                        }else{
                            return suitBean.mDefaultKeyBroadBindDataBean.verticalHeight;
                        }
                    }
                }else{
                    return KeyBroadLayoutGlobal.getCurrentHeight();
                }
            }
        }
        // With neither bean, use the stored height. With only one bean, that bean's orientation
        // value is used. With both, the specific bean wins when its value is positive.
        if(suitBean.mKeyBroadBindDataBean == null && suitBean.mDefaultKeyBroadBindDataBean == null){
            return KeyBroadLayoutGlobal.getCurrentHeight();
        }else if(suitBean.mKeyBroadBindDataBean != null && suitBean.mDefaultKeyBroadBindDataBean == null){
            return getBindDataHeight(suitBean.mKeyBroadBindDataBean);
        }else if(suitBean.mKeyBroadBindDataBean == null && suitBean.mDefaultKeyBroadBindDataBean != null){
            return getBindDataHeight(suitBean.mDefaultKeyBroadBindDataBean);
        }else{
            int height;
            if(isLandscape()){
                // A value of zero or less means not set. In portrait, specific 0 with default 700
                // gives 700, and a default that is also 0 gives the stored height.
                if(suitBean.mKeyBroadBindDataBean.landscapeHeight <= 0){
                    height = getBindDataHeight(suitBean.mDefaultKeyBroadBindDataBean);
                    return height;
                }
                height = suitBean.mKeyBroadBindDataBean.landscapeHeight;
                return height;
            }
            else{
                if(suitBean.mKeyBroadBindDataBean.verticalHeight <= 0){
                    height = getBindDataHeight(suitBean.mDefaultKeyBroadBindDataBean);
                    return height;
                }
                height = suitBean.mKeyBroadBindDataBean.verticalHeight;
                return height;
            }

        }
    }

    /**
     * Returns the bean's value for the current orientation. A null bean, or a value of zero or
     * less, falls back to the stored height.
     */
    private int getBindDataHeight(KeyBroadBindDataBean bindDataBean){
        if(bindDataBean == null){
            return KeyBroadLayoutGlobal.getCurrentHeight();
        }
        int height;
        if(isLandscape()){
            if(bindDataBean.landscapeHeight <= 0){
                return KeyBroadLayoutGlobal.getCurrentHeight();
            }
            height = bindDataBean.landscapeHeight;
            return height;
        }
        else{
            if(bindDataBean.verticalHeight <= 0){
                return KeyBroadLayoutGlobal.getCurrentHeight();
            }
            height = bindDataBean.verticalHeight;
            return height;
        }
    }

    /**
     * Negative and unchanged heights are not written, and the value goes under the current
     * orientation's preference key.
     */
    public void saveHeight(int keyboardHeight) {
        KeyBroadLayoutGlobal.saveHeightIfChanged(keyboardHeight);
    }
    public boolean isLandscape(){
        return DisplayUtils.isLandscape(getContext());
    }


    public boolean getKeepVisible() {
        return keepVisible;
    }

    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    public void setShowBlocked(boolean showBlocked) {
        this.showBlocked = showBlocked;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    /**
     * Only stores the value; getCustomHeight returns it as given.
     */
    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as a plain RelativeLayout, without reading hidden or any computed
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null bean is ignored, and a repeated key replaces the earlier bean.
     */
    public void putSuit(int suitKey, KeyBroadModuleSuitBean bean){
        if(moduleSuits != null && bean != null){
            moduleSuits.put(suitKey,bean);
        }
    }

    public KeyBroadModuleSuitBean getSuit(int suitKey){
        if(moduleSuits != null && moduleSuits.get(suitKey) != null){
            return moduleSuits.get(suitKey);
        }
        return null;
    }

    /**
     * The first VISIBLE child decides the height, and its index is the suit key. With no visible
     * child, the stored height is returned.
     */
    private int getVisibleSuitHeight(){
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return getSuitHeight(getSuit(i));
            }
        }
        return KeyBroadLayoutGlobal.getCurrentHeight();
    }
}
