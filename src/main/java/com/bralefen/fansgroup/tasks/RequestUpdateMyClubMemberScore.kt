/*
 * Declares a request to update my club member score from member info.
 */
package com.bralefen.fansgroup.tasks

import com.bralefen.fansgroup.tasks.usecase.MyMemberInfo

/**
 * 请求更新我等级，成员信息
 */
interface RequestUpdateMyClubMemberScore {

    fun updateMyClubMemberScore(memberInfo: MyMemberInfo)


}
