package com.bralefen.live.prepare.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.finder.Finder
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.NoParam2
import com.bralefen.live.prepare.bean.AutoCreateContent
import com.bralefen.live.prepare.bean.PrepareLiveSetting
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class PrepareLiveSettingViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = PrepareLiveSettingViewModel::class.java.simpleName

    /**
     * Holds null until the first successful load, so collectors should treat null as "not loaded
     * yet".
     */
    val settingFlow : MutableStateFlow<PrepareLiveSetting?> = MutableStateFlow(null)
    /**
     * Shared by saveIntroduce, saveTags and saveTimes, so a collector cannot tell which save
     * produced a value. With no replay, a result emitted while nobody is collecting is lost.
     */
    private val saveResultFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()
    /**
     * Starts as an empty string. StateFlow skips values equal to the current one, so generating
     * the same text twice notifies collectors only once.
     */
    private val introduceFlow: MutableStateFlow<String> = MutableStateFlow("")


    /**
     * The service result arrives as an Either: a failure shows a toast, and content is pushed into
     * introduceFlow. Nothing is returned to the caller.
     */
    fun autoCreateIntroduce(context: Context) {
        viewModelScope.launch {
            AutoCreateIntroduceService.execute(NoParam2)
            {
                onAutoCreateResult(context , this@PrepareLiveSettingViewModel , it)
            }
        }
    }

    /**
     * The left branch of the Either carries the Failure and the right branch carries the generated
     * content.
     */
    private fun onAutoCreateResult(context: Context, viewMode: PrepareLiveSettingViewModel , result: Either<Failure, AutoCreateContent>) {
        result.either({
            showAutoCreateFailure(context, it)
        }, {
            launchEmitContent(viewMode ,  it)
        })
    }

    /**
     * Shows the same fixed toast for every failure; the failure details are not shown.
     */
    private fun showAutoCreateFailure(context: Context, failure: Failure){
        ToastUtils.showToast(context,"生成失败")
    }

    /**
     * emit is a suspend call, so it runs in a coroutine on the given model's scope and stops if
     * that model is cleared first.
     */
    private fun launchEmitContent(viewMode: PrepareLiveSettingViewModel, autoCreateContent: AutoCreateContent) {
        viewMode.viewModelScope.launch {
            introduceFlow.emit(autoCreateContent.content)
        }
    }

    fun getIntroduceFlow() : MutableStateFlow<String> {
        return introduceFlow
    }
    /**
     * A successful result reaches settingFlow. A failure goes to onSettingFailure, which leaves
     * settingFlow unchanged.
     */
    fun getPrepareLiveSetting() {
        viewModelScope.launch {
            PrepareLivingSettingService.execute(NoParam2) //获取直播准备页设置
            {
                onSettingResult(this@PrepareLiveSettingViewModel, it)
            }
        }
    }

    /**
     * The left branch carries the Failure and the right branch carries the loaded setting.
     */
    private fun onSettingResult(
        viewModel: PrepareLiveSettingViewModel,
        result: Either<Failure, PrepareLiveSetting>
    ) {
        result.either({
            onSettingFailure(it)
        }, {
            launchEmitSetting(viewModel , it)
        })
    }

    private fun onSettingFailure(failure: Failure) {
    }

    private fun launchEmitSetting(viewModel: PrepareLiveSettingViewModel, setting: PrepareLiveSetting) {
        viewModel.viewModelScope.launch {
            settingFlow.emit(setting)
        }
    }

    fun getSaveResultFlow() : MutableSharedFlow<Boolean> {
        return saveResultFlow
    }

    /**
     * The close flag only affects success reporting. For null or true, success emits true; for
     * false, success emits nothing. Failure always emits false after a toast showing the server
     * message.
     */
    fun saveIntroduce(
        context: Context,
        liveIntroduction: Boolean? = null,
        content: String? = null,
        close: Boolean? = true
    ) {
        // The profile is sent through Finder before the request is made, so it is recorded even if
        // the save later fails.
        val profile = JSONObject()
        profile.put("live_introduction", liveIntroduction)
        Finder.setProfile(profile)

        viewModelScope.launch {
            val url = "https://${HttpConstant.HOST}/user/authorLiveSet/setLiveIntroduce"
            val request =
                JsonRequest(0, url, object : JsonRequestListener {
                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        jsonObject: JSONObject?
                    ) {
                        viewModelScope.launch {
                            ToastUtils.showToast(context, msg ?: "保存失败")
                            saveResultFlow.emit(false)
                        }
                    }

                    override fun onResponse(json: JSONObject?) {
                        viewModelScope.launch {
                            if(close != false) {
                                saveResultFlow.emit(true)
                            }
                        }
                    }
                })
            // The content parameter is added only when non-null, while status is always sent as
            // "1".
            content?.let {
                request.addGetParameter("content", it)
            }
            request.addGetParameter("status", "1")
            HttpClient.executeAsync(request)
        }
    }

    /**
     * type picks the endpoint: "talent_tag" goes to setLiveTalentTag and "dressing_tag" to
     * setDressingTag. Any other value, including a mistyped one, goes to setCharacterTag.
     */
    fun saveTags(
        context: Context,
        tags: String, type: String
    ) {
        val url = if (type == "talent_tag") {
            "https://${HttpConstant.HOST}/user/authorLiveSet/setLiveTalentTag"
        } else if (type == "dressing_tag") {
            "https://${HttpConstant.HOST}/user/authorLiveSet/setDressingTag"
        } else {
            "https://${HttpConstant.HOST}/user/authorLiveSet/setCharacterTag"
        }
        viewModelScope.launch {
            val request =
                JsonRequest(0, url, object : JsonRequestListener {
                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        jsonObject: JSONObject?
                    ) {
                        viewModelScope.launch {
                            ToastUtils.showToast(context, msg ?: "保存失败")
                            saveResultFlow.emit(false)
                        }
                    }

                    override fun onResponse(json: JSONObject?) {
                        viewModelScope.launch {
                            saveResultFlow.emit(true)
                        }
                    }
                })
            // tags is sent unchanged as one string, so the caller decides how it is joined.
            request.addGetParameter("tag_list", tags)
            HttpClient.executeAsync(request)
        }
    }

    /**
     * All five values are forwarded unchanged as string parameters, so their format is the
     * caller's job. The result is reported on saveResultFlow the same way as in saveTags.
     */
    fun saveTimes(
        context: Context, nextTime: String, longTime: String,
        showSwitch: String, repeatSwitch: String, repeatWeekly: String
    ) {
        viewModelScope.launch {
            val url = "https://${HttpConstant.HOST}/user/authorLiveSet/setLiveTime"
            val request =
                JsonRequest(0, url, object : JsonRequestListener {
                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        jsonObject: JSONObject?
                    ) {
                        viewModelScope.launch {
                            ToastUtils.showToast(context, msg ?: "保存失败")
                            saveResultFlow.emit(false)
                        }
                    }

                    override fun onResponse(json: JSONObject?) {
                        viewModelScope.launch {
                            saveResultFlow.emit(true)
                        }
                    }
                })
            request.addGetParameter("next_time", nextTime)
            request.addGetParameter("long_time", longTime)
            request.addGetParameter("show_switch", showSwitch)
            request.addGetParameter("repeat_switch", repeatSwitch)
            request.addGetParameter("repeat_weekly", repeatWeekly)
            HttpClient.executeAsync(request)
        }
    }
}
