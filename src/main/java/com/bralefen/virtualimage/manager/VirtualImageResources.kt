/*
 * Turns goods IDs and avatar descriptions into the ordered set of resource unit names that must be
 * loaded. Both wear paths pick a gender's common bean and seed a set with "ambientBake", a base
 * ID, the scene ID and the unit from getDaijiAction. They then add worn and extra items and pass
 * everything through expandReplacements. That step reads VirtualGlobal.preLoadBean, so it throws
 * until that manifest is set.
 */
package com.bralefen.virtualimage.manager

import com.bralefen.virtualimage.info.VirtualCommonBean
import com.bralefen.virtualimage.info.VirtualPersonInfo
import com.bralefen.virtualpreload.VirtualGlobal
import java.util.ArrayDeque

object VirtualImageResources {
    @JvmStatic
    fun resolveGoodsNames(goodsIds: Collection<String>?): Collection<String> {
        // A null collection yields an empty list. Each ID must map to a non-blank resource name,
        // otherwise require throws IllegalArgumentException and no partial list is returned.
        val rawIds = goodsIds.orEmpty()
        val names = rawIds.map { id ->
            val name = VirtualGoodsListManager.getInstance().getResourceName(id)
            require(!name.isNullOrBlank()) { "virtual goods unavailable" }
            name
        }
        return names
        }

    @JvmStatic
    fun resolveWearIds(
            property: String?,
            gender: String?,
            additionalResources: Collection<String>?
        ): Collection<String> {
            // With no property, the wearer comes from the common bean alone: its dollID and
            // defaultWears take the place of a person's imageStandard and listWears.
            if (property.isNullOrBlank()) {
                // Only "F" selects the female bean; null or any other gender falls back to male.
                val common = if (gender == "F") {
                    VirtualCommonManager.getInstance().getFemaleBean()
                } else {
                    VirtualCommonManager.getInstance().getMaleBean()
                }
                requireNotNull(common) { "virtual common unavailable" }
                // A linked set keeps insertion order and drops duplicates, so a dollID also listed
                // in defaultWears appears once, at its first position.
                val required = linkedSetOf("ambientBake")
                required += listOfNotNull(
                    common.dollID,
                    common.senceID,
                    getDaijiAction(common)?.unit
                ).filterNot { it.isBlank() }
                common.defaultWears.orEmpty().let(required::addAll)
                additionalResources.orEmpty().let(required::addAll)
                return expandReplacements(required)
            }
            val person = VirtualGiftManager.getInstance().getPersonInfo(property, false)
            requireNotNull(person) { "virtual image unavailable" }
            return resolvePersonWears(person, additionalResources)
        }

    @JvmStatic
    fun resolveWearIdsForImage(
            property: String?,
            uid: String?,
            imageId: String?,
            gender: String?,
            additionalResources: Collection<String>?
        ): Collection<String> {
            val person = VirtualGiftManager.getInstance().getPersonInfoForImage(property, uid, imageId, gender, false)
            requireNotNull(person) { "virtual image unavailable" }
            return resolvePersonWears(person, additionalResources)
        }

    private fun resolvePersonWears(
            person: VirtualPersonInfo,
            additionalResources: Collection<String>?
        ): Collection<String> {
            // Same assembly as the no-property branch of resolveWearIds, but the base ID and worn
            // items come from the person.
            val common = if (person.gender == "F") {
                VirtualCommonManager.getInstance().getFemaleBean()
            } else {
                VirtualCommonManager.getInstance().getMaleBean()
            }
            requireNotNull(common) { "virtual common unavailable" }
            val required = linkedSetOf("ambientBake")
            required += listOfNotNull(
                person.imageStandard,
                common.senceID,
                getDaijiAction(common)?.unit
            ).filterNot { it.isBlank() }
            person.listWears.orEmpty().let(required::addAll)
            additionalResources.orEmpty().let(required::addAll)
            return expandReplacements(required)
        }

    // Collects the given units and, transitively, every unit named in their replace lists.
    @JvmStatic
    fun expandReplacements(names: Collection<String>?): Collection<String> {
            val manifest = VirtualGlobal.preLoadBean
            requireNotNull(manifest) { "virtual manifest unavailable" }
            // If two units share a fileName, associateBy keeps the last one. Names missing from
            // the manifest stay in the result but are not expanded.
            val units = manifest.unitList.associateBy { it.fileName }
            val result = linkedSetOf<String>()
            val pending = ArrayDeque<String>()
            // Worked example: names [A], A replaces [B, C], B replaces [A]. A is added and queues
            // B and C. B is added and queues A. C is added. A is already in the result and is
            // skipped, giving [A, B, C]. Only newly added names enqueue their replace lists, so
            // cycles end.
            names.orEmpty().filter { it.isNotBlank() }.forEach(pending::add)
            while (pending.isNotEmpty()) {
                val current = pending.removeFirst()
                if (result.add(current)) {
                    units[current]
                        ?.replace
                        .orEmpty()
                        .filter { it.isNotBlank() }
                        .forEach(pending::add)
                }
            }
            return result
        }

    @JvmStatic
    fun getDaijiAction(role: VirtualCommonBean.GenderBean?) =
        role?.action?.action_daiji

    @JvmStatic
    fun getHuanzhuangAction(role: VirtualCommonBean.GenderBean?) =
        role?.action?.action_huanzhuang

    @JvmStatic
    fun getHudongAction(role: VirtualCommonBean.GenderBean?) =
        role?.action?.action_hudong

    @JvmStatic
    fun getXuanyaoAction(role: VirtualCommonBean.GenderBean?) =
        role?.action?.action_xuanyao
}
