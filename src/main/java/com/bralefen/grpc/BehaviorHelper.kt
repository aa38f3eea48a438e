/*
 * Builds behavior reports for page visibility and app state and passes each one to
 * BehaviorGrpc.push as a one-entry PushRequest. Every request carries the current user, built from
 * the user id, token and device id, along with a timestamp taken at build time. enterPage and
 * exitPage also track currentPage, the name of the last page entered and not yet exited.
 */
package com.bralefen.grpc

import com.google.protobuf.Timestamp
import com.bralefen.env.AppEnvLite
import com.bralefen.pandora.messages.models.Entity
import com.bralefen.pandora.messages.models.Page
import com.bralefen.pandora.messages.parameters.Service
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.HLogger

/**
 * 埋点统计帮助类
 */
object BehaviorHelper {

    private var logger = HLogger("BehaviorHelper")

    // 当前页面的 pageName
    var currentPage: String = ""
        /**
         * Only enterPage and exitPage change it; it stays empty until a page is entered.
         */
        private set

    /**
     * 创建时间戳
     */
    private fun buildTimestamp(): Timestamp {
        // 当前时间戳
        val currentTime = System.currentTimeMillis()
        // Milliseconds are split into whole seconds plus the remainder in nanoseconds, so 12345 ms
        // gives 12 s and 345000000 ns.
        return Timestamp.newBuilder()
            .setSeconds(currentTime / 1000)
            .setNanos((currentTime % 1000 * 1000000).toInt())
            .build()
    }

    /**
     * 上报页面行为
     *
     * @param pageName 页面名称
     * @param value 页面行为状态
     * @param url h5页面链接，非 h5 页面不用填
     */
    private fun sendPageBehavior(
        pageName: String,
        value: Entity.PageBehavior.PageBehaviorEnumStatus,
        url: String?
    ) {
        //页面信息
        val pageBehaviorBuilder =
            Entity.PageBehavior.newBuilder().setStatusEnum(value).setName(pageName)
        // The H5 attribute holding the url is attached only for a non-empty url, so native pages
        // send no attribute.
        if (!url.isNullOrEmpty()) {
            //页面属性
            val attributeBuilder = Page.PageAttribute.newBuilder().setH5(
                Page.PageAttributeH5.newBuilder().setUrl(url).build()
            ).build()
            pageBehaviorBuilder.setAttribute(attributeBuilder)
        }
        //构造页面行为
        val pageBehaviorEnum: Entity.PageBehavior = pageBehaviorBuilder.build()
        //构造 Behavior
        val behavior: Entity.Behavior =
            Entity.Behavior.newBuilder().setTimestamp(buildTimestamp())
                .setPageBehavior(pageBehaviorEnum).build()
        //构造 客户端统一Request
        val pushRequest: Service.PushRequest = Service.PushRequest.newBuilder()
            .setUser(buildUser()).addBehaviors(behavior).build()
        //grpc 事件上报
        BehaviorGrpc.push(pushRequest)
    }

    /**
     * 上报应用行为
     *
     * @param value 应用行为状态
     */
    fun sendAppBehavior(value: Entity.AppBehavior.AppBehaviorEnumStatus) {
        //app行为
        val appBehavior = Entity.AppBehavior.newBuilder()
            .setStatusEnum(value).build()
        //构造 Behavior
        val behavior: Entity.Behavior =
            Entity.Behavior.newBuilder().setTimestamp(buildTimestamp())
                .setAppBehavior(appBehavior).build()
        //构造 客户端统一Request
        val pushRequest: Service.PushRequest = Service.PushRequest.newBuilder()
            .setUser(buildUser()).addBehaviors(behavior).build()
        //grpc 事件上报
        BehaviorGrpc.push(pushRequest)
    }

    /**
     * 构造 User
     */
    fun buildUser(): Entity.User {
        // An id that is not a valid number, or any exception while fetching it, falls back to uid
        // 0.
        val uid = runCatching {
            UserUtilsLite.getUserId().toLong()
        }.getOrDefault(0L)
        val userId = Entity.UserId.newBuilder().setUid(uid)
            .setToken(UserUtilsLite.getUserToken()).build()
        //构造 客户端统一 User
        return Entity.User.newBuilder()
            .setUserId(userId)
            .setDeviceId(AppEnvLite.getDeviceId())
            .build()
    }

    /**
     * 页面进入
     */
    fun enterPage(pageName: String) {
        enterPage(pageName, null)
    }

    /**
     * h5 页面进入
     */
    fun enterPage(pageName: String, url: String?) {
        // Recorded before sending, so a later exit of this page name clears it.
        currentPage = pageName
        sendPageBehavior(pageName, Entity.PageBehavior.PageBehaviorEnumStatus.Visible, url)
    }

    /**
     * 页面退出
     */
    fun exitPage(pageName: String) {
        exitPage(pageName, null)
    }

    /**
     * h5 页面退出
     */
    fun exitPage(pageName: String, url: String?) {
        // Clearing only on a matching name keeps a newer page's name when an older page exits
        // late: enter A, enter B, exit A leaves B. The Invisible report is sent either way.
        if (pageName == currentPage) {
            currentPage = ""
        }
        sendPageBehavior(pageName, Entity.PageBehavior.PageBehaviorEnumStatus.Invisible, url)
    }
}
