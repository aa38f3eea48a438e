/*
 * Bundles the request arguments with already loaded items and the caller's id.
 */
package com.bralefen.fansgroup.member

class GetMemberParams(val serviceParams: GetMemberServiceParams,
                      val currentData: List<MemberListItem>,
                      val myId: String)
