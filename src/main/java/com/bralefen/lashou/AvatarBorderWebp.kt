/*
 * Picks the webp animation URL for an avatar border. It takes the voice border when useProom is
 * set, otherwise the plain border. It then looks up that border's id in LaShouBaseManager, and the
 * result must report a webp effect. The border's own URL is preferred over the effect's URL.
 */
package com.bralefen.lashou

import com.bralefen.bean.equipments.EquipmentsBean

object AvatarBorderWebp {
    @JvmStatic
    fun getBorderWebpUrl(equipments: EquipmentsBean?, useProom: Boolean): String? {
        return equipments?.activity?.let { ab ->
            if (useProom) {
                ab.border_voice
            } else {
                ab.border
            }
        }?.let { act ->
            act.id?.takeIf {
                !it.isBlank()
            }?.let {
                LaShouBaseManager.getInstance().getEquipmentProperty(it)
            }?.let { equipment ->
                equipment.effectByRule?.let { era ->
                    if (!era.ext.equals("webp", true)) {
                        return null
                    }
                    act.url?.takeIf {
                        !it.isBlank()
                    } ?: era.url?.takeIf {
                        !it.isBlank()
                    }
                }
            }
        }
    }
}
