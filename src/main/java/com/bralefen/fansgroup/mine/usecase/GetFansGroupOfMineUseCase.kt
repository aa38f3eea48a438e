/*
 * Builds the rows for the "my fan groups" screen. On page one a balance and level row is placed
 * first. If the group section is hidden it returns at once with no more pages. Otherwise it calls
 * the service and appends the joined-group rows after that header.
 */
package com.bralefen.fansgroup.mine.usecase

import android.annotation.SuppressLint
import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.fansgroup.mine.FansGroupOfMineListItem
import com.bralefen.fansgroup.mine.GroupMoneyItem
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase
import java.text.SimpleDateFormat
import java.util.ArrayList

class GetFansGroupOfMineUseCase(private val getFansGroupOfMineService: GetService<GetFansGroupOfMineParams, MyJoinedClubListData>) :
    UseCase<FeedListWrapper<List<FansGroupOfMineListItem>>, GetFansGroupOfMineParams>() {
    companion object {
        /**
         * Parses the expire_time strings of joined clubs in toGroupItem.
         */
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    override fun run(
        params: GetFansGroupOfMineParams,
        onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit
    ) {
        val list = ArrayList<FansGroupOfMineListItem>()
        // With start 0 the list starts with the money row; on later pages it starts empty.
        if (params.isFirstPage) {
            list.add(GroupMoneyItem(params.balance, params.level, params.showLottery))
        }
        // Returns Right with more set to false and offset "0", so no further page is asked for and
        // only the money row, if any, is shown.
        if (!params.showGroupOfMine) {
            return onResult(
                Either.Right(
                    FeedListWrapper(
                        false, "0", list
                    )
                )
            )
        }
        // The trailing lambda maps the response into a wrapper, with the same list so the money
        // row stays above the groups.
        getFansGroupOfMineService.get(
            params,
            onResult
        ) {
            list.addAll(buildListItems(it, params))
            FeedListWrapper(it.more, it.offset.toString(), list)
        }
    }
}
