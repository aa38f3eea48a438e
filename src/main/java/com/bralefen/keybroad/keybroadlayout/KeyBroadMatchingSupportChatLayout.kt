/*
 * Switches a chat screen between the system soft keyboard and a panel of custom module views held
 * in a child tagged "KeyBroadLayout". bindModules registers each module: it tags the module's
 * click view with its bean, records the module's child index in the panel, and wires a click that
 * runs processClick and then notifyClickCallback. A SoftKeyboardHeightProvider, created at
 * construction when the context is an Activity, reports keyboard heights. A positive height sizes
 * the panel to the keyboard. A zero height either restores the panel chosen while the keyboard was
 * up or hides it. The flag systemKeyBroadShow, the cached panel and the bean list are shared by
 * all of these paths, and the KeyBroadListener is told about pre-clicks, clicks and height
 * changes.
 */
package com.bralefen.keybroad.keybroadlayout

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build.VERSION_CODES
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bralefen.keybroad.KeyBroadLayoutGlobal
import com.bralefen.keybroad.KeyBroadModuleSuitBean
import com.bralefen.keybroad.SoftKeyboardHeightProvider
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener
import com.bralefen.keybroad.view.BackEditText
import com.bralefen.keybroad.view.OnBackPressedListener
import com.bralefen.resources.utils.Resource

import java.util.ArrayList
import kotlin.math.abs

class KeyBroadMatchingSupportChatLayout : RelativeLayout {
    private var keyBroadListener: KeyBroadListener? = null
    private var keyBroadLayout: KeyBroadLayout2? = null
    /**
     * Holds the panel's currentIndex as it was just before the latest processClick changed it;
     * notifyClickCallback compares it with the panel's new index to tell whether the same module
     * was clicked again.
     */
    private var currentIndex = -1
    /**
     * Grows with every bindModules call and is never cleared, so binding the same beans twice
     * lists them twice.
     */
    private val moduleSuitBeans: MutableList<KeyBroadModuleSuitBean> = ArrayList()
    /**
     * Created on first use, because context is only needed once the view exists.
     */
    private val inputMethodManager: InputMethodManager by lazy {
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
    /**
     * Lazy, so attach and detach add and remove the same listener instance.
     */
    private val keyboardListener: KeyboardOnGlobalLayoutListener by lazy { KeyboardOnGlobalLayoutListener(this) }
    private var globalLayoutPending = true
    private var keyboardHeightProvider: SoftKeyboardHeightProvider? = null
    private var externalClickListener: View.OnClickListener? = null
    private var lastKeyboardHeight = -1
    private var lastShownIndex = -1
    /**
     * Set true only by a positive height from the keyboard provider; set false by a zero height
     * and by updateKeyBroadVisibility.
     */
    private var systemKeyBroadShow = false


    /**
     * 设置模块按钮的外部点击监听
     */
    fun setExternalClickListener(onClickListener: View.OnClickListener?) {
        externalClickListener = onClickListener
    }

    /**
     * Returns false for a null view, when no panel is found, or when the view has no bean tag. It
     * also returns false when the bean's module is already showing: isChange set, keyboard down,
     * panel not hidden and panel index equal to the bean's index. For example, with module 2 on
     * screen and the keyboard closed, clicking module 2's view gives false; any other tagged view
     * gives true.
     */
    fun shouldHandleClick(view: View?): Boolean {
        val v = view ?: return false
        val layout = findKeyBroadLayout(this) ?: return false
        // The bean is stored under the view's own id by bindModules, separate from the plain tag
        // read by isTagTrue.
        if (v.getTag(v.id) != null && v.getTag(v.id) is KeyBroadModuleSuitBean) {
            val bean = v.getTag(v.id) as KeyBroadModuleSuitBean
            if (bean.isChange && !systemKeyBroadShow && !layout.isHidden && layout.currentIndex == bean.index) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Does nothing when the context is not an Activity, so no keyboard heights are reported in
     * that case.
     */
    private fun initKeyboardHeightProvider() {
        if (context is Activity) {
            val activity = context as Activity
            keyboardHeightProvider = SoftKeyboardHeightProvider(activity)
            keyboardHeightProvider?.show()
            keyboardHeightProvider?.setListener(object : SoftKeyboardHeightProvider.KeyboardListener {
                override fun onHeightChanged(rawHeight: Int) {
                    "init()   :: height = $rawHeight".debugE
                    val keyBroadLayout = findKeyBroadLayout(this@KeyBroadMatchingSupportChatLayout) ?: return
                    // The listener can veto all height handling by returning true from
                    // disableMeasure.
                    if (keyBroadListener?.disableMeasure() == true) return
                    // The sign is dropped, so a raw height of -600 is handled like 600.
                    val height = abs(rawHeight)
                    if (height > 0) {
                        systemKeyBroadShow = true
                        // With the keyboard up, the panel stays VISIBLE but is marked hidden and
                        // is sized to the keyboard height, which is also saved on the panel; all
                        // module children are then hidden and their icons restored.
                        keyBroadLayout.isHidden = true
                        keyBroadLayout.visibility = View.VISIBLE
                        val lp = keyBroadLayout.layoutParams
                        lp.height = height
                        keyBroadLayout.layoutParams = lp
                        keyBroadLayout.setShowBlocked(true)
                        keyBroadLayout.saveHeight(height)
                        resetModuleViews()
                        keyBroadListener?.OnSoftKeyboardStateChangedForViewMeasure(systemKeyBroadShow, height)
                    } else {
                        systemKeyBroadShow = false
                        keyBroadLayout.setShowBlocked(false)
                        // keepVisible is set by processClick when a module is clicked while the
                        // keyboard is up, so closing the keyboard reveals that module instead of
                        // hiding the panel; the flag is consumed here.
                        if (keyBroadLayout.keepVisible) {
                            keyBroadLayout.keepVisible = false
                            keyBroadLayout.isHidden = false
                            // isHidden was just cleared, so the reported height here is the
                            // panel's visibleHeight.
                            keyBroadListener?.OnSoftKeyboardStateChangedForViewMeasure(
                                systemKeyBroadShow,
                                if (!keyBroadLayout.isHidden) keyBroadLayout.visibleHeight else 0,
                            )
                        } else {
                            // No module was picked while the keyboard was open, so the panel
                            // collapses to GONE and a height of 0 is reported.
                            keyBroadLayout.isHidden = true
                            keyBroadListener?.OnSoftKeyboardStateChangedForViewMeasure(systemKeyBroadShow, 0)
                            keyBroadLayout.visibility = View.GONE
                            keyBroadLayout.requestLayout()
                        }
                    }
                }
            })
        }
    }

    fun setKeyBroadListener(mKeyBroadListenerl: KeyBroadListener?) {
        this.keyBroadListener = mKeyBroadListenerl
    }

    /**
     * Only a BackEditText gets the back handler; any non-null EditText loses focus.
     */
    fun bindBackPressListener(b: EditText?) {
        if (b != null) {
            if (b is BackEditText) {
                b.onBackPressedListener = (object : OnBackPressedListener {
                    override fun shouldInterceptBack(): Boolean = false
                    // Returns true, consuming the back press, only while the system keyboard is
                    // shown.
                    override fun onBackPressed(): Boolean {
                        val isBack = handleBackPressed(b)
                        "isBack===${isBack}".debugE
                        return isBack
                    }
                })

            }
            b.clearFocus()
        }
    }

    /**
     * Nothing is registered when editText is null. The listener and beans are stored before the
     * panel lookup, so they remain even if no panel is found.
     */
    fun bindModules(
        editText: EditText?,
        mKeyBroadListener: KeyBroadListener?,
        subKeyBroadModuleSuitBean: ArrayList<KeyBroadModuleSuitBean>,
    ) {
        editText ?: return
        setKeyBroadListener(mKeyBroadListener)
        moduleSuitBeans.addAll(subKeyBroadModuleSuitBean)
        val keyBroadLayout = findKeyBroadLayout(this) ?: return
        for (subKeyBroadModuleSuitBean in subKeyBroadModuleSuitBean) {
            val onclickView = subKeyBroadModuleSuitBean.onclickView
            val defaultResId = subKeyBroadModuleSuitBean.originBackground
            // A resource id of 0 or less leaves the view's current image or background untouched.
            // ImageViews get the image resource and other views the background.
            if (defaultResId > 0) {
                if (onclickView is ImageView) {
                    onclickView.setImageResource(defaultResId)
                } else  {
                    onclickView.setBackgroundResource(defaultResId)
                }
            }
            onclickView.setTag(onclickView.id, subKeyBroadModuleSuitBean)
            val showView = subKeyBroadModuleSuitBean.keyBroadChildrenLayout
            checkChildView(showView)
            // The module's position among the panel's children, or -1 if the view has no parent;
            // this index identifies the module everywhere else in the class.
            val index = indexOfChildView(showView)
            val isChange = subKeyBroadModuleSuitBean.isChange
            keyBroadLayout.putSuit(index, subKeyBroadModuleSuitBean)
            // Grows the panel's customHeight to the largest suit height seen across all bound
            // modules.
            updateLayoutHeight(keyBroadLayout.getSuitHeight(subKeyBroadModuleSuitBean))
            // The external listener runs first, even when the pre-click check below then cancels
            // the rest.
            onclickView.setOnClickListener { v ->
                externalClickListener?.onClick(v)
                "isChange:$isChange".debugE
                if (isChange) {
                    // A view whose plain tag is Boolean true skips keyBroadPreOnClick. Otherwise
                    // the click stops unless the listener returns true; switchable modules pass
                    // the current keyboard state, and others pass false.
                    if (!isTagTrue(v)) {
                        if (keyBroadListener?.keyBroadPreOnClick(onclickView, index, keyBroadLayout.visibleHeight, systemKeyBroadShow) != true) return@setOnClickListener
                    }
                    processClick(index, editText, isChange)
                    // notifyClickCallback checks keyBroadPreOnClick again before it calls
                    // keyBroadOnClick.
                    notifyClickCallback(index, onclickView!!, isChange)
                } else {
                    if (!isTagTrue(v)) {
                        if (keyBroadListener?.keyBroadPreOnClick(onclickView, index, keyBroadLayout.visibleHeight, false) != true) return@setOnClickListener
                    }
                    processClick(index, editText, isChange)
                    notifyClickCallback(index, onclickView!!, isChange)
                }
            }
        }
    }

    /**
     * Reads the plain tag, not the id-keyed bean tag; only a Boolean true counts.
     */
    fun isTagTrue(view: View?): Boolean {
        view ?: return false
        return view.tag != null && view.tag is Boolean && view.tag as Boolean
    }

    /**
     * Failures are only printed, so bindModules goes on binding a module whose view is missing or
     * has the wrong parent.
     */
    private fun checkChildView(showView: View?) {
        try {
            if (showView == null) {
                throw KeyBroadLayoutCheckChildenViewException("view is null")
            }
            if (showView.parent == null) {
                throw KeyBroadLayoutCheckChildenViewException(
                    "The parent of the view is null,"
                            + "the view has to be in the XML"
                )
            }
            if (showView.parent !is KeyBroadLayout) {
                throw KeyBroadLayoutCheckChildenViewException("The parent of the view has to be a KeyBroadLayout")
            }
        } catch (e: KeyBroadLayoutCheckChildenViewException) {
            e.printStackTrace()
        }
    }

    /**
     * True only when a panel exists and is not marked hidden.
     */
    private fun canHideKeyBroad(): Boolean {
        return findKeyBroadLayout(this) != null && findKeyBroadLayout(
            this
        )!!.isHidden == false
    }


    /** 强制隐藏或者关闭键盘  */
    fun dismissKeyBroad(editText: EditText?, isShowKeyBroad: Boolean) {
        // The boolean is passed on as updateKeyBroadVisibility's hide flag, so true leaves the
        // panel GONE after the soft input is hidden.
        hideSoftInput(editText)
        updateKeyBroadVisibility(isShowKeyBroad)
    }

    /**
     * 点击返回键，是否拦截
     */
    fun handleBackPressed(editText: EditText?): Boolean {
        if (systemKeyBroadShow) {
            dismissKeyBroad(editText, true)
            return true
        }
        return false
    }


    /**
     * The first panel found is cached, and later calls return it without looking at the argument.
     * findViewWithTag searches the view and its descendants, and the cast throws if the tagged
     * view is not a KeyBroadLayout2.
     */
    private fun findKeyBroadLayout(view: View): KeyBroadLayout2? {
        if (keyBroadLayout != null) return keyBroadLayout
        val o = view.findViewWithTag<View>("KeyBroadLayout") ?: return null
        keyBroadLayout = o as KeyBroadLayout2
        return keyBroadLayout
    }

    private fun updateLayoutHeight(height: Int) {
        val keyBroadLayout = findKeyBroadLayout(this) ?: return
        // Only ever raises customHeight: suits of 400 and then 300 leave it at 400.
        if (height > keyBroadLayout.customHeight) keyBroadLayout.customHeight = height
    }

    fun tryHideKeyBroad(): Boolean {
        if (canHideKeyBroad()) {
            updateKeyBroadVisibility(true)
            return true
        }
        return false
    }

    /**
     * 更新键盘可见性
     */
    fun updateKeyBroadVisibility(isHideKeyBroad: Boolean) {
        val keyBroadLayout = findKeyBroadLayout(this)
        if (isHideKeyBroad) {
            keyBroadLayout?.visibility = View.GONE
        } else {
            keyBroadLayout?.visibility = View.VISIBLE
        }
        systemKeyBroadShow = false
        keyBroadLayout?.isHidden = isHideKeyBroad
        keyBroadLayout?.setShowBlocked(false)
        keyBroadListener?.OnSoftKeyboardStateChangedForOther(systemKeyBroadShow, 0)
        resetModuleViews()
    }

    /**
     * 获取当前label的index
     */
    private fun indexOfChildView(view: View?): Int {
        if (view == null || view.parent == null) {
            return -1
        }
        val parent = view.parent as ViewGroup
        return parent.indexOfChild(view)
    }

    /**
     * systemKeyBroadShow here still holds its value from before the click, because processClick
     * never changes it. When the keyboard is up, or the panel index moved, the listener first gets
     * a height report and then the click with false. When a switchable module was clicked while
     * already current with the keyboard down, the click is reported with true and no height report
     * is sent.
     */
    private fun notifyClickCallback(index: Int, v: View, isChange: Boolean) {
        "onClickCallBack:$index,isChange:$isChange,systemKeyBroadShow:$systemKeyBroadShow".debugE
        if (keyBroadListener != null) {
            if (isChange) {
                if (systemKeyBroadShow) {
                    keyBroadListener?.OnSoftKeyboardStateChangedForViewMeasure(false, keyBroadLayout?.visibleHeight ?: 0)
                    if (!isTagTrue(v)) {
                        if (keyBroadListener?.keyBroadPreOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, false) != true) return
                    }
                    keyBroadListener?.keyBroadOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, false)
                } else {
                    // currentIndex is the panel's index before processClick. Equality means
                    // processClick kept the same module, for example clicking module 2 while
                    // module 2 was showing.
                    if (keyBroadLayout != null && currentIndex == keyBroadLayout!!.currentIndex) {
                        if (!isTagTrue(v)) {
                            if (keyBroadListener?.keyBroadPreOnClick(
                                    v,
                                    index,
                                    keyBroadLayout?.visibleHeight ?: 0,
                                    true,
                                ) != true
                            ) return
                        }
                        keyBroadListener?.keyBroadOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, true)
                    } else {
                        keyBroadListener?.OnSoftKeyboardStateChangedForViewMeasure(
                            false,
                            keyBroadLayout?.visibleHeight ?: 0,
                        )
                        if (!isTagTrue(v)) {
                            if (keyBroadListener?.keyBroadPreOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, false) != true) return
                        }
                        keyBroadListener?.keyBroadOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, false)
                    }
                }
            } else {
                keyBroadListener?.OnSoftKeyboardStateChangedForViewMeasure(false, keyBroadLayout?.visibleHeight ?: 0)
                if (!isTagTrue(v)) {
                    if (keyBroadListener?.keyBroadPreOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, false) != true) return
                }
                keyBroadListener?.keyBroadOnClick(v, index, keyBroadLayout?.visibleHeight ?: 0, false)
            }
        }
    }


    /**
     * Before any case is chosen, the panel is resized and made VISIBLE. Index 1 gets the fixed
     * height from Resource.dip2px(330), and every other index gets
     * KeyBroadLayoutGlobal.getCurrentHeight().
     */
    private fun processClick(index: Int, b: EditText?, isChange: Boolean) {
        "onClickProcess:$index,isChange:$isChange,systemKeyBroadShow:$systemKeyBroadShow".debugE
        val keyBroadLayout = findKeyBroadLayout(this)
        keyBroadLayout ?: return
        if (index == 1) {
            val lp = keyBroadLayout.layoutParams
            lp.height = Resource.dip2px(330)
            keyBroadLayout.layoutParams = lp
        } else {
            val lp = keyBroadLayout.layoutParams
            lp.height = KeyBroadLayoutGlobal.getCurrentHeight()
            keyBroadLayout.layoutParams = lp
        }
        keyBroadLayout.visibility = View.VISIBLE
        currentIndex = keyBroadLayout.currentIndex
        // With the keyboard up, the module is selected but shown only after the keyboard closes:
        // keepVisible makes the zero-height callback reveal it.
        if (systemKeyBroadShow) {
            keyBroadLayout.keepVisible = true
            keyBroadLayout.currentIndex = index
            highlightModule(index)
            hideSoftInput(b)
        } else {
            // A hidden panel with the keyboard down is opened on the clicked module, and the
            // listener gets the panel height.
            if (keyBroadLayout.isHidden) {
                keyBroadLayout.currentIndex = index
                keyBroadLayout.setShowBlocked(false)
                keyBroadLayout.isHidden = false
                highlightModule(index)
                if (keyBroadListener != null && keyBroadListener != null) {
                    keyBroadListener!!.OnSoftKeyboardStateChangedForOther(
                        systemKeyBroadShow,
                        keyBroadLayout.visibleHeight,
                    )
                }
            } else {
                // An open panel switches to a different module. Clicking the current module again
                // brings back the soft input when the module is switchable; otherwise nothing
                // further changes.
                if (keyBroadLayout.currentIndex != index) {
                    keyBroadLayout.currentIndex = index
                    highlightModule(index)
                } else {
                    if (isChange) {
                        // show system input
                        showSoftInput2(b)
                    }
                }
            }
        }
    }

    /**
     * Restores every module view's original image or background and hides every module child.
     */
    private fun resetModuleViews() {
        if (moduleSuitBeans != null && moduleSuitBeans.size > 0) {
            for (bean in moduleSuitBeans) {
                val view = bean.onclickView
                val originResId = bean.originBackground
                if (originResId > 0) {
                    if (view is ImageView) {
                        view.setImageResource(originResId)
                    } else {
                        view.setBackgroundResource(originResId)
                    }
                }
                bean.keyBroadChildrenLayout.visibility = View.GONE
            }
        }
    }

    private fun highlightModule(index: Int) {
        // Children are matched by their position in the panel, but the index must also be below
        // the bean count. With 3 beans, a child index of 3 updates nothing.
        if (moduleSuitBeans != null && moduleSuitBeans.size > 0 && index >= 0 && index < moduleSuitBeans.size) {
            for (i in moduleSuitBeans.indices) {
                val bean = moduleSuitBeans[i]
                val beanIndex = indexOfChildView(bean.keyBroadChildrenLayout)
                val view = bean.onclickView
                if (beanIndex == index) {
                    bean.keyBroadChildrenLayout.visibility = View.VISIBLE
                    val changeResId = bean.changeBackground
                    if (changeResId > 0) {
                        if (view is ImageView) {
                            view.setImageResource(changeResId)
                        } else  {
                            view.setBackgroundResource(changeResId)
                        }
                    }
                } else {
                    bean.keyBroadChildrenLayout.visibility = View.GONE
                    val originResId = bean.originBackground
                    if (originResId > 0) {
                        if (view is ImageView) {
                            view.setImageResource(originResId)
                        } else  {
                            view.setBackgroundResource(originResId)
                        }
                    }
                }
            }
        }
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Remove the global layout listener.
     */
    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with onAttachedToWindow so the tree observer does not keep the listener after
        // detach.
        viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * @param editText 输入框
     */
    fun hideSoftInput(editText: EditText?) {
        inputMethodManager.hideSoftInputFromWindow(editText?.windowToken, 0)
        editText?.clearFocus()
    }

    /**
     * Focus is requested first so the input method has a focused view to attach to.
     */
    fun showSoftInput2(editText: EditText?) {
        editText?.requestFocus()
        inputMethodManager.showSoftInput(editText, 0)
    }


    /**
     * Adds the global layout listener.
     */
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    private var dispatchTouchEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(event)
    }

    fun setDispatchTouchEnabled(dispatch: Boolean) {
        this.dispatchTouchEnabled = dispatch
    }

    /**
     * The listener hears about every touch, even while dispatch is disabled. When disabled, the
     * event is reported as consumed and children get nothing. Exceptions thrown during child
     * dispatch are printed and the event is treated as consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (keyBroadListener != null) {
            keyBroadListener?.dispatchTouchEvent()
        }
        return if (dispatchTouchEnabled) {
            try {
                super.dispatchTouchEvent(ev)
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        } else {
            true
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    /**
     * A [OnGlobalLayoutListener](http://developer.android.com/reference/android/view/ViewTreeObserver.OnGlobalLayoutListener.html)
     * implementation that clears the pending global layout flag.
     */
    private inner class KeyboardOnGlobalLayoutListener(private val contentView: KeyBroadMatchingSupportChatLayout) :
        ViewTreeObserver.OnGlobalLayoutListener {
        @TargetApi(VERSION_CODES.HONEYCOMB_MR2)
        override fun onGlobalLayout() {
            // Clears the pending flag on every global layout pass of the tree.
            globalLayoutPending = false
        }
    }

    /**
     * Only the two attribute-taking constructors exist, so this view is built with an
     * AttributeSet, as in XML inflation.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    /**
     * Declared last, so it runs after every property initializer above; it then creates the
     * keyboard height provider.
     */
    init {
        globalLayoutPending = true
        lastKeyboardHeight = -1
        lastShownIndex = -1
        dispatchTouchEnabled = true
        initKeyboardHeightProvider()
    }

    companion object
}
