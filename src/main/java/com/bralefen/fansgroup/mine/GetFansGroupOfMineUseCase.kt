/*
 * Builds the rows of the joined-club list for one page. A first page starts with a money row from
 * balance, level and showLottery, plus a title row when clubs are shown. With clubs hidden, only
 * those rows are posted after one second, with more set to false and offset "0". Otherwise the
 * service result is mapped into rows and passed to onResult.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase
import com.bralefen.thread.ThreadUtils

class GetFansGroupOfMineUseCase(private val getFansGroupOfMineService: GetService<GetFansGroupOfMineParams, MyJoinedClubListData>
) : UseCase<FeedListWrapper<List<FansGroupOfMineListItem>>, GetFansGroupOfMineParams>() {
    override fun run(params: GetFansGroupOfMineParams,
                     onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit) {
        var default: List<FansGroupOfMineListItem> = ArrayList<FansGroupOfMineListItem>().also {
            if (params.isFirstPage) {
                it.add(GroupMoneyItem(params.balance, params.level, params.showLottery))
                if (params.showGroupOfMine) it.add(GroupTitleHolder(false))
            }
        }

        if(!params.showGroupOfMine) { // 不显示粉团时延迟1000ms再返回数据
            ThreadUtils.postDelayed({ onResult(Either.Right(FeedListWrapper(false, "0", default))) }, 1000)
            return
        }

        getFansGroupOfMineService(params, onResult) { data ->
            default = default + data.list.mapNotNull { toGroupItem(it) }
            FeedListWrapper(data.more, data.offset.toString(), default)
        }
    }
}
