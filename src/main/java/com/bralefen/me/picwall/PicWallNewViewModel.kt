package com.bralefen.me.picwall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.bean.WallDetail
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The picture wall of [PicWallNewFragment]: its slots, the slot an upload or a camera shot goes to,
 * and the checks of the random pick. Each change posts the slots before and after it; an upload
 * stores the picture and saves the wall (Wall/SAVE_WALL), a new avatar goes to Wall/CHANGE_AVATAR.
 */
class PicWallNewViewModel : ViewModel() {

    val picsChanged = MutableLiveData<Pair<List<PicWallItem>, List<PicWallItem>>?>()
    val failure = MutableLiveData<Failure?>()

    /** The avatar that an upload into the avatar's slot made (the prepare page's avatar dialog). */
    private val avatarLiveData = MutableLiveData<PicWallAvatar?>()

    /** True while an upload or a save runs; the wall takes no new operation then. */
    var isBusy = false
        private set

    private var items: List<PicWallItem> = emptyList()
    private var operatingItem: PicWallItem? = null
    private var isRandom = false
    private var checkedAll = false
    private val imageSizes = HashMap<String, Pair<Int, Int>>()
    private val uploadUseCase = UploadUseCase()

    fun initItems(newItems: List<PicWallItem>) = update(newItems)

    fun setRandom(random: Boolean) {
        isRandom = random
    }

    fun setOperatingItem(item: PicWallItem?) {
        operatingItem = item
    }

    fun getAvatarLiveData(): LiveData<PicWallAvatar?> = avatarLiveData

    /** Shows the picked file in the operating slot while it uploads; the upload then fills that slot. */
    fun updateLocalImage(filePath: String?) {
        val target = operatingItem ?: return
        val index = items.indexOf(target)
        if (filePath == null || index < 0) return
        val local = when (target) {
            is PicWallAvatar -> PicWallAvatar(WallDetail(filePath), target.isChecked)
            is PicWallPicture -> PicWallPicture(WallDetail(filePath), target.isChecked)
            else -> return
        }
        operatingItem = local
        update(items.toMutableList().also { it[index] = local })
    }

    /** Takes a picture off the wall and saves it; the avatar's slot stays. */
    fun deleteItem(item: PicWallItem) {
        if (item !is PicWallPicture || item !in items) return
        val next = items.filter { it != item }.toMutableList()
        if (!isRandom && next.none { it is PicWallPlusHolder } && next.size < 6) next.add(PicWallPlusHolder)
        operatingItem = null
        isBusy = true
        saveWall(next)
    }

    fun setCheckedAll(checked: Boolean) {
        checkedAll = checked
    }

    /** Checks or unchecks every picture; plus holders have nothing to check. */
    fun checkAll(checked: Boolean) = update(items.map { it.withChecked(checked) })

    /** A random pick keeps one checked picture: the tapped one, or none when it was checked. */
    fun selectPic(position: Int, item: PicWallItem) {
        if (position !in items.indices || item is PicWallPlusHolder || item is FinishEndFeedBackPlusHolder) return
        val check = !item.isChecked
        update(items.mapIndexed { index, it -> it.withChecked(index == position && check) })
    }

    /** The size a shown picture turned out to have, sent along when the wall is saved. */
    fun updateImageInfo(id: String, width: Int, height: Int) {
        imageSizes[id] = width to height
    }

    /** Uploads the chosen file into the operating slot; a plus holder's slot gets a new picture. */
    fun uploadPicture(filePath: String?) {
        val target = operatingItem ?: return
        isBusy = true
        uploadUseCase.execute(UploadParams("picwall", filePath)) { result ->
            result.fold({
                isBusy = false
                failure.value = it
            }, { url ->
                val detail = WallDetail(url)
                if (target is PicWallAvatar) avatarLiveData.value = PicWallAvatar(detail)
                val next = items.toMutableList()
                val index = next.indexOf(target)
                if (index < 0) {
                    // The prepare page's avatar has no wall around it: the new avatar is all it needs.
                    if (target is PicWallAvatar) {
                        isBusy = false
                        operatingItem = null
                    } else {
                        fail(null)
                    }
                    return@fold
                }
                next[index] = if (target is PicWallAvatar) PicWallAvatar(detail, target.isChecked) else PicWallPicture(detail, checkedAll)
                // A filled plus holder makes room for the next one, up to the wall's six slots.
                if (target is PicWallPlusHolder && !isRandom && next.size < 6) next.add(PicWallPlusHolder)
                operatingItem = null
                saveWall(next)
            })
        }
    }

    /** Makes the picture the user's avatar; the wall's avatar slot then shows it. */
    fun setAvatar(item: PicWallItem) {
        val detail = (item as? PicWallPicture)?.detail ?: (item as? PicWallAvatar)?.detail ?: return
        isBusy = true
        val request = JsonRequest(HttpRequest.METHOD_GET, HttpConstant.Wall.CHANGE_AVATAR, object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                isBusy = false
                operatingItem = null
                UserUtils.setAvatar(detail.img)
                items.replaceAvatar(detail)?.let { update(it) }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, json: JSONObject?) = fail(msg)
        })
        request.addGetParameter("avatar", detail.img)
        HttpClient.executeAsync(request)
    }

    /** Forgets the wall, so the activity's next wall starts empty. */
    fun reset() {
        items = emptyList()
        operatingItem = null
        checkedAll = false
        isBusy = false
        imageSizes.clear()
    }

    private fun saveWall(next: List<PicWallItem>) {
        val pics = JSONArray()
        next.toWallDetails().forEach { detail ->
            val pic = JSONObject().put("img", detail.img)
            imageSizes[detail.img]?.let { pic.put("width", it.first).put("height", it.second) }
            pics.put(pic)
        }
        val request = JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Wall.SAVE_WALL, object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                isBusy = false
                update(next)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, json: JSONObject?) = fail(msg)
        })
        request.addPostParameter("pics", pics.toString())
        HttpClient.executeAsync(request)
    }

    private fun fail(msg: String?) {
        isBusy = false
        failure.value = if (msg.isNullOrEmpty()) Failure.ServerError() else Failure.MsgFailure(msg)
    }

    private fun update(next: List<PicWallItem>) {
        val before = items
        items = next
        picsChanged.value = before to next
    }

    private fun PicWallItem.withChecked(checked: Boolean): PicWallItem = when (this) {
        is PicWallPicture -> copy(isChecked = checked)
        is PicWallAvatar -> copy(isChecked = checked)
        else -> this
    }
}
