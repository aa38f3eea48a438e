/*
 * Request parameters carrying an anchor uid. The init block stores the uid and also writes it into
 * the inherited params map under "anchor_uid". Equality, hashCode and toString use only that uid,
 * so two instances with the same uid are equal.
 */
package com.bralefen.fansgroup.target

import com.bralefen.kotlin.Params

class GetFansGroupOfTargetParams(anchor_uid: String) : Params() {
    private val anchorUid: String
    fun getAnchorUid(): String {
        return anchorUid
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is GetFansGroupOfTargetParams) {
            return other.anchorUid == anchorUid
        }
        return false
    }

    override fun hashCode(): Int {
        return anchorUid.hashCode()
    }

    override fun toString(): String {
        return "GetFansGroupOfTargetParams(anchor_uid=$anchorUid)"
    }

    init {
        anchorUid = anchor_uid
        // The map entry is written once at construction; anchorUid is a val, so the entry and the
        // field cannot drift apart.
        getParams()["anchor_uid"] = anchorUid
    }
}
