/*
 * Paged view model for the followed-room list. It loads pages through FocusRoomUseCase and keeps
 * each page's count for the next request.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.app.Application
import com.bralefen.feeds.mvvm.PagedLinearFeedViewModel
import com.bralefen.kotlin.UseCase

class FocusRoomViewModel(app: Application) : PagedLinearFeedViewModel<SealedFocusRoomItemFeed, FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>(app) {
    override val useCase: UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>? =
        FocusRoomUseCase()
    private var lastCount: String? = null
    override fun onPageLoaded(model: FocusRoomUseCase.FocusRoomPageModel) {
        super.onPageLoaded(model)
        lastCount = model.count ?: "0"
    }

    override fun createParam(offset: String?): FocusRoomUseCase.Param {
        // A null offset starts over, so no count is sent. Otherwise the last page's count is sent,
        // or "0" if that page had none.
        return FocusRoomUseCase.Param(offset, currentItems(), if (offset == null ) null else lastCount)
    }

}
