package com.bralefen.fansgroup.mine

import android.view.View
import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.mine.usecase.DeleteResult
import com.bralefen.fansgroup.mine.usecase.DeleteSingleExpireGroupUseCase
import com.bralefen.fansgroup.mine.usecase.QuitFansGroupResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/** The "my fans groups" page: what [FansGroupOfMineFragment] and its view ask of the presenter, and what the presenter shows. */
interface FansGroupOfMineContract {

    interface Presenter {
        fun attachView(viewManager: ViewManager)

        fun setup(balance: Long, level: Int, showGroupOfMine: Boolean, showLottery: Boolean)

        fun onResume()

        fun refreshGroups(onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit)

        fun loadMoreGroups(onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit)

        fun deleteAllExpireGroups()

        fun deleteGroup(deleteGroup: GroupItem)

        fun quitGroup(deleteGroup: GroupItem)

        fun setQueryParams(listTimestamp: Long, orderType: Int, filterActive: Boolean, filterExpired: Boolean)
    }

    interface ViewManager {
        fun getLayoutId(): Int

        fun initView(containerView: View, listener: GroupMoneyViewHolder.GroupMoneyViewListener?)

        fun setPresenter(presenter: Presenter)

        fun showRefreshResult(list: List<FansGroupOfMineListItem>?, success: Boolean, hasMore: Boolean)

        fun updateItems(fansGroupList: List<FansGroupOfMineListItem>)

        fun onDeleteAllExpireSuccess(result: DeleteResult)

        fun onDeleteAllExpireFailure(failure: Failure)

        fun onDeleteGroupSuccess(item: GroupItem, result: DeleteSingleExpireGroupUseCase.Result)

        fun onDeleteGroupFailure(item: GroupItem, failure: Failure)

        fun onQuitGroupSuccess(item: GroupItem, result: QuitFansGroupResult)

        fun onQuitGroupFailure(item: GroupItem, failure: Failure)
    }
}
