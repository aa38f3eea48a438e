/*
 * Builds the list of live-mode choices for a preview from a bean's mode list and publishes it
 * through LiveData. initData works in a background coroutine. It gathers video and audio entries
 * in the order the bean lists them and collects AR entries on the side. It then marks the entry
 * that matches the bean's current mode and posts the combined list, with every AR entry placed
 * after the others.
 */
package com.bralefen.pk.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.R
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveManager
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PreviewLinkViewModel : ViewModel() {

    /**
     * Written only with postValue from initData's coroutine, so observers receive the list on the
     * main thread.
     */
    private val selectInfoList: MutableLiveData<List<VirtualLiveSelectInfo>> =
        MutableLiveData<List<VirtualLiveSelectInfo>>()
    private val selectedIndex = MutableLiveData<Int>()

    fun getSelectedIndex(): MutableLiveData<Int> {
        return selectedIndex
    }

    fun getSelectInfoList(): MutableLiveData<List<VirtualLiveSelectInfo>> {
        return selectInfoList
    }

    /**
     * Each call starts its own coroutine with no cancellation, so when calls overlap, the list
     * that finishes last is the one observers keep.
     */
    fun initData(data: PreviewLiveH5Bean) {
        GlobalScope.launch {

            val itemList: MutableList<VirtualLiveSelectInfo> =
                ArrayList<VirtualLiveSelectInfo>()
            val arItems: MutableList<VirtualLiveSelectInfo> =
                ArrayList<VirtualLiveSelectInfo>()

            // A null modeList gives an empty list and unknown strings are ignored. An "ar" entry
            // only fills arItems, so AR choices end up last wherever "ar" appears, and a repeated
            // "ar" adds the AR lists again.
            data.modeList?.forEach {
                val item: VirtualLiveSelectInfo?
                when (it) {
                    "ar" -> {
                        // The disabled set turns the personal and public AR sources off
                        // separately, and a null set enables both. Personal entries come first.
                        if (data.disabled == null || !data.disabled!!.contains("my_ar")) {
                            val myArItems = VirtualLiveManager.getMyArList()
                            myArItems?.let {
                                arItems.addAll(myArItems)
                            }
                        }
                        if (data.disabled == null || !data.disabled!!.contains("public_ar")) {
                            val publicArItems = VirtualLiveManager.getPublicArList()
                            publicArItems?.let {
                                arItems.addAll(publicArItems)
                            }
                        }
                    }
                    "video" -> {
                        item = VirtualLiveSelectInfo()
                        item.type = 0
                        item.iconRes = R.drawable.R5
                        // Only the entry whose type matches data.mode is preselected. In "ar"
                        // mode, neither video nor audio is.
                        if (TextUtils.equals(data.mode, "video")) {
                            item.selected = true
                        }

                        item.name = if (data.isLink) "视频连线" else "视频直播"
                        itemList.add(item)
                    }
                    "audio" -> {
                        item = VirtualLiveSelectInfo()
                        item.type = 1
                        item.iconRes = R.drawable.S5
                        if (TextUtils.equals(data.mode, "audio")) {
                            item.selected = true
                        }
                        item.name = if (data.isLink) "语音连线" else "语音直播"
                        itemList.add(item)
                    }
                }
            }

            // Every type-2 entry whose roleId equals the stored role is selected. Example: with
            // stored role 7 and entries with roles 3 and 7, only the second is selected.
            if (TextUtils.equals(data.mode, "ar")) {
                val currentRoleId = VirtualLiveRoleManager.getSelectedRoleId()
                var hasSelectedPreview = false
                arItems.forEach {
                    if (it.type == 2 && it.roleId == currentRoleId) {
                        hasSelectedPreview = true
                        it.selected = true
                    }
                }
                // The fallback takes arItems[0] whatever its type and writes its roleId back as
                // the stored role. With no AR entries, nothing is selected.
                if (!hasSelectedPreview && !arItems.isEmpty()) {
                    // nothing matched the stored role, fall back to the first one
                    VirtualLiveRoleManager.setSelectedRoleId(arItems[0].roleId)
                    arItems[0].selected = true
                }
            }

            itemList.addAll(arItems)

            selectInfoList.postValue(itemList)

        }

    }


}
