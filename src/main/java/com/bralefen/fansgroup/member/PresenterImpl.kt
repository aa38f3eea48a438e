package com.bralefen.fansgroup.member

import com.bralefen.bean.FeedListWrapper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

class PresenterImpl(private val getMemberUseCase: GetMemberUseCase,
                    private val userId: String?) : Contract.Presenter {

    private var viewManager: Contract.ViewManager? = null
    private var anchorId: String = ""
    private var clubId: String = ""
    private var joinedStatus: Int = 0

    /** Where the next page starts: the offset of the last answer. */
    private var offset: Int = 0

    private var destroyed = false

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
        viewManager.setPresenter(this)
    }

    override fun setParams(anchorId: String?, clubId: String?, joinedStatus: Int) {
        this.anchorId = anchorId ?: ""
        this.clubId = clubId ?: ""
        this.joinedStatus = joinedStatus
    }

    override fun loadHead(showSuperOnly: Boolean,
                          onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit) {
        load(0, showSuperOnly, emptyList(), onResult)
    }

    override fun loadMore(showSuperOnly: Boolean, currentData: List<MemberListItem>,
                          onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit) {
        load(offset, showSuperOnly, currentData, onResult)
    }

    private fun load(start: Int, showSuperOnly: Boolean, currentData: List<MemberListItem>,
                     onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit) {
        val serviceParams = GetMemberServiceParams(anchorId, clubId, start, PAGE_SIZE, showSuperOnly)
        getMemberUseCase(GetMemberParams(serviceParams, currentData, userId ?: "")) { result ->
            // An answer that arrives after the page has gone is dropped.
            if (destroyed) return@getMemberUseCase
            if (result is Either.Right) {
                offset = result.b.offset?.toIntOrNull() ?: offset
            }
            onResult(result)
        }
    }

    override fun onResume() {
    }

    override fun onDestroy() {
        destroyed = true
        viewManager = null
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
