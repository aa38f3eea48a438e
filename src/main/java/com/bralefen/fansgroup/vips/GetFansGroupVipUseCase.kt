/*
 * Turns the raw VIP list into exactly nine display slots. The fetch is delegated to the injected
 * service with toVipMembers as its transform, so the conversion runs before onResult sees any
 * data.
 */
package com.bralefen.fansgroup.vips

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetFansGroupVipUseCase(
    private val service: GetService<GetFansGroupVipParams, FansGroupVipListEntity>
) : UseCase<List<AbstractVipMember>, GetFansGroupVipParams>() {

     override fun run(
        params: GetFansGroupVipParams,
        onResult: (Either<Failure, List<AbstractVipMember>>) -> Unit
    ) {
         service.run(params, onResult, { toVipMembers(it) })
    }

    private fun toVipMembers(entityList: FansGroupVipListEntity): List<AbstractVipMember> {
         // Entries are sorted by position first. Each becomes a real member when userInfo exists,
         // an open placeholder when editable, and a locked placeholder otherwise.
         val result = entityList.clubVipMember.sortedBy { it.position }.map {
             with(it.userInfo) {
                 when {
                     this != null -> FansGroupVipMember(
                         it.name,
                         this.avatarM,
                         this.uid, this
                     )
                     it.editable -> NoMemberPlaceHolder(it.name)
                     else -> LockedMemberPlaceHolder(it.name)
                 }
             }
         }
         // Always show exactly nine slots, padding with locked placeholders
         if(result.size in 0 until 9){
             // For example, 6 entries get 3 locked placeholders with empty names appended.
             val placeHolder = MutableList(9 - result.size) {
                 LockedMemberPlaceHolder("")
             }
             return result +  placeHolder
         }
         // Lists of nine or more are cut to the first nine by position, e.g. 12 entries drop the
         // last 3.
         return result.take(9)
    }

}
