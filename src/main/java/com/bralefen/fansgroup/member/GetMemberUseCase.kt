/*
 * Fetches one page of members through the injected service and gives it a mapper built on
 * buildMemberList. The full params go to the mapper, so already loaded items and the caller's id
 * shape the items produced.
 */
package com.bralefen.fansgroup.member

import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetMemberUseCase(private val service: GetService<GetMemberServiceParams, FansMemberListBean>) : UseCase<FeedListWrapper<List<MemberListItem>>, GetMemberParams>() {
    override fun execute(params: GetMemberParams, onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit) {
        service.get(params.serviceParams, onResult, { mapResult(params, it) })
    }

    companion object {
        private fun mapResult(params: GetMemberParams, it: FansMemberListBean): FeedListWrapper<List<MemberListItem>> {
            return it.buildMemberList(params)
        }
    }
}
