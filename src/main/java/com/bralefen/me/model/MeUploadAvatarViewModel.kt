/*
 * Handles avatar upload and refresh for the current user. uploadAndSync uploads a file through
 * UploadUseCase, and on success onAvatarChange sends the returned URL to the server. Once the
 * server accepts it, applyLocalAvatar shows the URL at once and then fetches the profile;
 * refreshAvatar does the same two steps for URLs passed in. Every refresh goes through
 * AvatarRefreshDisplayResolver into three state flows, whose last values feed the next fallback.
 */
package com.bralefen.me.model

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.AuchorMeBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.manager.EventBusManager
import com.bralefen.me.picwall.UploadParams
import com.bralefen.me.picwall.UploadUseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserHttpManager
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MeUploadAvatarViewModel(application: Application) : AndroidViewModel(application) {
    private val tag = "MeUploadAvatarViewModel"

    /**
     * Last static URL shown; it starts empty and is read back as currentStaticAvatarUrl for the
     * next fallback.
     */
    private val _staticAvatarFlow = MutableStateFlow("")
    val staticAvatarFlow: MutableStateFlow<String> = _staticAvatarFlow

    /**
     * Last preview URL shown; applyLocalAvatar reads it back, so uploading a static image keeps
     * the current preview.
     */
    private val _dynamicAvatarPreviewFlow = MutableStateFlow("")
    val dynamicAvatarPreviewFlow: MutableStateFlow<String> = _dynamicAvatarPreviewFlow

    private val _dynamicAvatarAuditFlow = MutableStateFlow(false)
    val dynamicAvatarAuditFlow: MutableStateFlow<Boolean> = _dynamicAvatarAuditFlow

    private val uploadUseCase: UploadUseCase = UploadUseCase()

    /**
     * Resolves one display state and pushes its three values into the flows; with a null bean only
     * the fallback chain decides.
     */
    private fun applyAvatarRefresh(bean: AuchorMeBean?, fallback: AvatarRefreshFallback) {
        val displayState = AvatarRefreshDisplayResolver.resolve(bean, fallback)
        updateAvatarUrl(displayState.staticAvatarUrl)
        updateDynamicAvatarPreviewUrl(displayState.dynamicAvatarPreviewUrl)
        updateDynamicAvatarAuditVisible(displayState.showDynamicAvatarAudit)
    }

    /**
     * Each update runs in its own coroutine in viewModelScope, so it is dropped once the ViewModel
     * is cleared.
     */
    fun updateAvatarUrl(url: String) {
        viewModelScope.launch {
            _staticAvatarFlow.emit(url)
        }
    }

    fun updateDynamicAvatarAuditVisible(visible: Boolean) {
        viewModelScope.launch {
            _dynamicAvatarAuditFlow.emit(visible)
        }
    }

    fun updateDynamicAvatarPreviewUrl(url: String) {
        viewModelScope.launch {
            _dynamicAvatarPreviewFlow.emit(url)
        }
    }


    /**
     * Uploads under the "avatar" type; the callback sends a failure to a toast and a URL to
     * onAvatarChange.
     */
    fun uploadAndSync(context: Context, filePath: String?) {
        viewModelScope.launch {
            uploadUseCase.execute(UploadParams("avatar", filePath)) { result ->
                handleUploadResult(context, this@MeUploadAvatarViewModel, result)
            }

        }

    }

    private fun handleUploadResult(
        Ctx: Context,
        model: MeUploadAvatarViewModel,
        result: Either<Failure, String>
    ) {
        result.either(fnL = { showUploadFailure(Ctx, it) }, fnR = { `val` ->
            applyUploadedAvatar(model, Ctx, `val`)
        })
    }

    private fun showUploadFailure(Ctx: Context, failure: Failure) {
        val message = "图片上传失败,请稍候重试"
        ToastUtils.showToast(Ctx, message)
    }

    private fun applyUploadedAvatar(
        model: MeUploadAvatarViewModel,
        Ctx: Context,
        url: String
    ) {
        model.onAvatarChange(Ctx, url)
    }

    // Sends the uploaded image url to the server as the new avatar
    private fun onAvatarChange(context: Context, url: String) {
        // Only onResponse changes state, so the flows keep their old values when the request
        // fails.
        val modelRequestListener = object : ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(bean: BaseBean?) {
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                response: BaseBean?
            ) {
                val message = "图片上传失败,请稍候重试"
                ToastUtils.showToast(context, message)
            }

            override fun onResponse(response: BaseBean?) {
                val message = "上传成功"
                ToastUtils.showToast(context, message)
                // The local display changes only after the server has accepted the URL.
                applyLocalAvatar(url)
            }

        }
        val request: HttpRequest<BaseBean?> = ModelRequest(
            0,
            HttpConstant.Wall.CHANGE_AVATAR,
            modelRequestListener
        )
        request.addGetParameter("avatar", url)
        HttpClient.executeAsync(request)
    }

    /**
     * Example: uploading "u" while the flows hold static "s" and preview "p" gives fallback (u, p,
     * s), so resolve with a null user shows "u" and "p" and hides the audit marker.
     */
    private fun applyLocalAvatar(staticAvatarUrl: String) {
        val fallback = AvatarRefreshFallback(
            staticAvatarUrl = staticAvatarUrl,
            dynamicAvatarMp4Url = _dynamicAvatarPreviewFlow.value,
            currentStaticAvatarUrl = _staticAvatarFlow.value
        )
        applyAvatarRefresh(null, fallback)
        // The first apply gives quick feedback; fetchProfile then resolves again with server data,
        // whose audit fields win over the fallback.
        fetchProfile(fallback)
    }

    /**
     * Only onAsyncResponse acts, so a null bean or a failure leaves the immediate fallback display
     * in place.
     */
    private fun fetchProfile(fallback: AvatarRefreshFallback) {
        UserHttpManager.getInstance().requestMyInfo(object : ModelRequestListener<AuchorMeBean?> {
            override fun onAsyncResponse(bean: AuchorMeBean?) {
                val auchorMeBean = bean ?: return
                UserHttpManager.handleMyInfo(auchorMeBean)
                UserHttpManager.saveAuthorInfo(auchorMeBean)
                applyAvatarRefresh(auchorMeBean, fallback)
                postUserEvent(auchorMeBean)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: AuchorMeBean?) {
            }

            override fun onResponse(bean: AuchorMeBean?) {
            }
        })
    }

    /**
     * Null becomes empty, so a missing static URL first falls back to the last shown one, and to
     * the user's avatar_l once the profile arrives.
     */
    fun refreshAvatar(staticAvatarUrl: String?, dynamicAvatarMp4Url: String?) {
        val fallback = AvatarRefreshFallback(
            staticAvatarUrl = staticAvatarUrl.orEmpty(),
            dynamicAvatarMp4Url = dynamicAvatarMp4Url.orEmpty(),
            currentStaticAvatarUrl = _staticAvatarFlow.value
        )
        applyAvatarRefresh(null, fallback)
        fetchProfile(fallback)
    }

    private fun postUserEvent(bean: AuchorMeBean) {
        // Wraps the profile and its errno in a UserBean and posts it on the event bus.
        val userBean = UserBean(36)
        userBean.anchorBean = bean
        userBean.errno = bean.errno
        EventBusManager.getInstance().getBus().post(userBean)
    }
}
