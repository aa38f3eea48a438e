/*
 * Shows a vertical list of coupons in a RecyclerView and talks to the wallet backend for it.
 * requestCouponList fetches coupons with a secure POST. On a successful response it stores the
 * schema, hands the list to setCoupons and reports the outcome through Listener.
 * discountCalculation sends an amount and a coupon code, and it publishes a successful
 * PayCouponBean on the event bus instead. The view keeps its own copy of the list so that
 * toggleSelect and clearSelection can flip isSelected flags and redraw only the changed rows.
 * tipText, adapterMode and listener are pushed into the adapter whenever they are assigned.
 */
package com.bralefen.payment

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.network.utils.EncryptBean
import com.bralefen.payment.bean.CouponBean
import com.bralefen.payment.bean.CouponBeanList
import com.bralefen.payment.bean.PayCouponBean
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject

class CouponListView : FrameLayout {
    /**
     * Holds the same bean objects given to the adapter, in the same order, so an index here is
     * used directly as the adapter position in notifyItemChanged.
     */
    private val coupons = ArrayList<CouponBean>()
    /**
     * Replaced only by a non-empty schema from a successful coupon-list response; otherwise it
     * keeps its last value.
     */
    var schema: String = ""
    private var adapter: CouponListAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Read only by setCoupons, so it must be set before coupons arrive if the matching coupon is
     * to be pre-selected; an empty value leaves the incoming flags untouched.
     */
    var selectedCouponCode: String = ""

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_coupon_list, this)
        recyclerView = findViewById(R.id.coupon_recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = CouponListAdapter()
        recyclerView?.adapter = adapter
    }

    /**
     * Only assignments reach the adapter; the initial empty value is never passed to
     * setOrderAmount.
     */
    var tipText: String = ""
        set(value) {
            field = value
            adapter?.setOrderAmount(value)
        }

    var adapterMode: Int = 0
        set(value) {
            field = value
            adapter?.setStyle(value)
        }

    var listener: Listener? = null
        set(value) {
            field = value
            adapter?.setListener(value)
        }

    /**
     * Results go to the event bus, not to listener; a failed call or a non-zero errno posts
     * nothing.
     */
    fun discountCalculation(orderAmount: String?, couponCode: String?) {

        val jsonRequestListener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                response?.let {
                    // Written with its full name because the imported EncryptBean is the
                    // com.bralefen.network.utils class.
                    val bean = com.engine.utils.EncryptBean<PayCouponBean>().parseString(it, PayCouponBean::class.java)
                    bean?.let {
                        if (bean.errno == 0) {
                            EventBusManager.getInstance().getEventBus().post(bean)
                        }
                    }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            }
        }
        val params: MutableMap<String, String> = HashMap()
        params.put("f", XpackConfig.getFParam())
        val url = HttpUtils.buildUrl(HttpConstant.WALLET.DISCOUNT_CALCULATION, params)

        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(url, jsonRequestListener)
        request.addSecurityPostParameter("token", UserUtilsLite.getToken())
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid())
        request.addSecurityPostParameter("devicePlatform", "android")
        request.addSecurityPostParameter("orderAmount", orderAmount)
        request.addSecurityPostParameter("couponCode", couponCode)

        HttpClient.executeAsync(request)
    }

    fun requestCouponList(couponStatus: String) {
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            listener?.onNetworkUnavailable()
            return
        }

        val listener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                response?.let {
                    val bean = EncryptBean<CouponBeanList>().parseString(it, CouponBeanList::class.java)
                    bean?.let {
                        if (bean.errno == 0) {
                            // 解析 schema
                            bean.schema?.let { value -> if (value.isNotEmpty()) this@CouponListView.schema = value }

                            // 解析优惠券
                            if (bean.list.isEmpty()) {
                                // setCoupons is not called in this branch, so any coupons shown
                                // before stay in place.
                                this@CouponListView.listener?.onCouponsEmpty()
                            } else {
                                setCoupons(bean.list)
                                this@CouponListView.listener?.onCouponsLoaded()
                            }
                        }
                    }
                }
            }

            // Failures give no callback, so the caller hears nothing after a network or server
            // error.
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            }
        }
        val params: MutableMap<String, String> = HashMap()
        params.put("f", XpackConfig.getFParam())
        val url = HttpUtils.buildUrl(HttpConstant.WALLET.COUPON_LIST, params)

        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(url, listener)
        request.addSecurityPostParameter("token", UserUtilsLite.getToken())
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid())
        request.addSecurityPostParameter("devicePlatform", "android")
        request.addSecurityPostParameter("couponStatus", couponStatus)

        HttpClient.executeAsync(request)
    }

    /**
     * Keeps at most one coupon selected, matching by couponCode. With A selected, toggling B
     * clears A and selects B, which makes two row updates; toggling B again leaves none selected.
     * Payload 1 asks the adapter for a partial rebind.
     */
    fun toggleSelect(couponInfo: CouponBean?) {
        if (couponInfo == null) return
        coupons.forEachIndexed { index, couponBean ->
            if (couponBean.couponCode == couponInfo.couponCode) {
                couponBean.isSelected = !couponBean.isSelected
                adapter?.notifyItemChanged(index, 1)
            } else {
                if (couponBean.isSelected) {
                    couponBean.isSelected = false
                    adapter?.notifyItemChanged(index, 1)
                }
            }
        }
    }

    fun clearSelection() {
        coupons.forEachIndexed { index, couponBean ->
            if (couponBean.isSelected) {
                couponBean.isSelected = false
                adapter?.notifyItemChanged(index, 1)
            }
        }
    }

    /**
     * Clears first, so a null list empties the local copy. The beans are shared with the adapter,
     * so flags changed later by toggleSelect show up there too.
     */
    fun setCoupons(datas: ArrayList<CouponBean>?) {
        coupons.clear()
        datas?.let {
            if (!TextUtils.isEmpty(selectedCouponCode)) {
                datas.forEachIndexed { _, couponBean ->
                    couponBean.isSelected = couponBean.couponCode == selectedCouponCode
                }
            }
            adapter?.setCoupons(it)
            coupons.addAll(it)
        }
    }

    /**
     * This view itself calls only the first three methods; the whole listener is also handed to
     * the adapter.
     */
    interface Listener {
        fun onNetworkUnavailable()
        fun onCouponsLoaded()
        fun onCouponsEmpty()
        fun onCouponApplied(leastConsumeAmount: Float, couponCode: String)
        fun onCouponClicked(couponInfo: CouponBean)
    }
}
