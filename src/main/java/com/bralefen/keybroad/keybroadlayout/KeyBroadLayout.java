/*
 * A RelativeLayout panel that shows one child at a time and sizes itself to a height taken from
 * per-child suit beans, the stored keyboard height, or a fixed custom height. The hidden flag is
 * applied in onMeasure: when hidden, the view is set to GONE and measured as 0x0; otherwise it is
 * set to VISIBLE and given an exact height from getLayoutHeight. setCurrentIndex makes one child
 * VISIBLE and the rest GONE, and the height is then looked up from the suit registered with
 * putSuit under that child's index. setVisibility ignores repeated values and notifies the
 * listener only on a real change.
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

public class KeyBroadLayout extends RelativeLayout {
    /**
     * Starts hidden, so the first measure collapses the view. setHidden does not request a layout;
     * the new value takes effect on the next measure pass.
     */
    private boolean hidden = true;
    private boolean keepVisible = false;
    private boolean showBlocked = false;
    /**
     * -1 means no child is selected. resetIndex restores it, so the next setCurrentIndex switches
     * even to the index shown before.
     */
    private int currentIndex = -1;
    /**
     * Keys are child indices, matching the lookup in getVisibleSuitHeight.
     */
    private SparseArray<KeyBroadModuleSuitBean>  moduleSuits = new SparseArray<>();
    /**
     * Once setCustomHeight is called, this stays true, and the custom value replaces the suit
     * height in getLayoutHeight.
     */
    private boolean useCustomHeight = false;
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

        // onMeasure calls setVisibility on every pass, so this early return keeps the listener
        // from hearing the same value again and again.
        if (visibility == getVisibility()) {
            return;
        }
        // While blocked, requests to become VISIBLE are dropped and GONE or INVISIBLE still pass.
        // This includes the VISIBLE call from onMeasure, which still measures to the full layout
        // height.
        if (showBlocked && visibility == View.VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public KeyBroadLayout(Context context, AttributeSet attrs) {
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

    public void setCurrentIndex(int index){
        new StringBuilder().append("setIndex:").append(index).append(",this.index:").append(currentIndex);
        // Indices at or past the child count are rejected here. A negative index passes and is
        // wrapped by selectChild to the last child: with 3 children and currentIndex 0, index -1
        // selects child 2.
        if(index < getChildCount() && currentIndex != index){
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

        // Checked before the children are hidden, because hiding the focused child drops its
        // focus. Focus is then requested again on this layout.
        boolean hasChildFocus = (getFocusedChild() != null);

        showOnlyChild(currentIndex);

        if (hasChildFocus) {
            requestFocus(FOCUS_FORWARD);
        }
    }

    private void showOnlyChild(int childIndex) {
        int childCount = getChildCount();
        // Stored before the loop, so the index is already current when child visibility changes.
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

    public void resetIndex(){
        this.currentIndex = -1;
    }


    /**
     * A custom height, once set, always wins over the visible child's suit height.
     */
    public int getLayoutHeight(){
        int height = 0;
        if(useCustomHeight){
            height = getCustomHeight();
        }else{
            height = getVisibleHeight();
        }
        return height;
    }

    /**
     * Works out a panel height in pixels for a suit. A null suit gives the stored height, or the
     * orientation default if none is stored.
     */
    public int getSuitHeight(KeyBroadModuleSuitBean suitBean){
        if(suitBean == null){
            return KeyBroadLayoutGlobal.getCurrentHeight();
        }
        // Height type 103 never goes below the stored height once one exists. For example, in
        // portrait with 800 stored, a default bean of 900 gives 900 and one of 600 gives 800.
        if(suitBean.heightType == 103){
            if(KeyBroadLayoutGlobal.isHeightUnset()){
                // With no height stored and no default bean, control falls through to the general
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
        // General rules: with neither bean, use the stored height; with only one bean, use that
        // bean; with both, prefer the specific bean.
        if(suitBean.mKeyBroadBindDataBean == null && suitBean.mDefaultKeyBroadBindDataBean == null){
            return KeyBroadLayoutGlobal.getCurrentHeight();
        }else if(suitBean.mKeyBroadBindDataBean != null && suitBean.mDefaultKeyBroadBindDataBean == null){
            return getBindDataHeight(suitBean.mKeyBroadBindDataBean);
        }else if(suitBean.mKeyBroadBindDataBean == null && suitBean.mDefaultKeyBroadBindDataBean != null){
            return getBindDataHeight(suitBean.mDefaultKeyBroadBindDataBean);
        }else{
            int height;
            if(isLandscape()){
                // A value of zero or less in the specific bean means not set, so the default bean
                // is used. In landscape, specific 0 with default 400 gives 400; if the default is
                // also 0, the stored height is used.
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
     * less, falls back to the stored height or the orientation default.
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
     * Negative and unchanged heights are not written, and the value is stored under the key for
     * the current screen orientation.
     */
    public void saveHeight(int keyboardHeight) {
        KeyBroadLayoutGlobal.saveHeightIfChanged(keyboardHeight);
    }
    /**
     * Reads orientation from this view's context. KeyBroadLayoutGlobal decides its preference key
     * through DisplayUtils.isScreenLandscape instead.
     */
    public boolean isLandscape(){
        return DisplayUtils.isLandscape(getContext());
    }

    /**
     * Returns the stored height when one exists, and the orientation default only when none is
     * stored.
     */
    public int getDefaultHeight(){
        return KeyBroadLayoutGlobal.getCurrentHeight();
    }


    public boolean isKeepVisible() {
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

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
        this.useCustomHeight = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int adjustedHeightMeasureSpec = heightMeasureSpec;
        int adjustedWidthMeasureSpec = widthMeasureSpec;
        new StringBuilder().append("222--isHide===").append(hidden);
        // Hidden forces both dimensions to exactly 0. Otherwise the width spec passes through
        // unchanged and the height is fixed exactly to getLayoutHeight.
        if (hidden) {
            setVisibility(GONE);
            adjustedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        } else {
            setVisibility(VISIBLE);
            int height = getLayoutHeight();
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            adjustedHeightMeasureSpec = heightSpec;
        }
        super.onMeasure(adjustedWidthMeasureSpec, adjustedHeightMeasureSpec);
    }

    public void putSuit(int suitKey, KeyBroadModuleSuitBean bean){
        // A null bean is ignored, which keeps any existing entry. A repeated key replaces the
        // earlier bean.
        if(moduleSuits != null && bean != null){
            moduleSuits.put(suitKey,bean);
        }
    }

    /**
     * Returns null when no suit is registered for the key, and getSuitHeight then uses the stored
     * height.
     */
    public KeyBroadModuleSuitBean getSuit(int suitKey){
        if(moduleSuits != null && moduleSuits.get(suitKey) != null){
            return moduleSuits.get(suitKey);
        }
        return null;
    }

    /**
     * The first VISIBLE child decides the height, and its index is the suit key. If child 0 is
     * GONE and child 1 is VISIBLE, the suit under key 1 is used; if none is visible, the stored
     * height is returned.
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
