/*
 * Loads the VIP members for the anchor given to setAnchor and pushes the outcome to the attached
 * view manager. Success shows the members with an is-anchor-self flag, and failure shows a load
 * error. Call setAnchor and attachView before loadMembers, because anchorId and viewManager are
 * lateinit.
 */
package com.bralefen.fansgroup.vips

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map

class PresenterImpl(private val getFansGroupVipUseCase: GetFansGroupVipUseCase) : Contract.Presenter {
    lateinit var viewManager: Contract.ViewManager
    private lateinit var anchorId: String
    private var uid: String? = null

    /**
     * True only when a uid was given and it equals anchorId; a null uid counts as not self.
     */
    private val isAnchorSelf: Boolean get() = anchorId == uid

    override fun getAnchorId(): String = anchorId

    override fun setAnchor(anchorId: String, uid: String?) {
        this.anchorId = anchorId
        this.uid = uid
    }

    /**
     * Both click handlers do the same thing: they reload the whole list.
     */
    override fun onMemberClick(position: Int, member: FansGroupVipMember) {
        loadMembers()
    }

    override fun loadMembers() {
        getFansGroupVipUseCase.run(GetFansGroupVipParams(getAnchorId())) {
             onUseCaseResult(it)
        }
    }

    override fun getUserType() :Int{
        // Returns 1 when the anchor views their own group and 2 for anyone else.
        return if(isAnchorSelf) 1 else 2
    }

    override fun onNoMemberClick(position: Int, noVipMember: NoMemberPlaceHolder) {
        loadMembers()
    }

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    private fun onUseCaseResult(either: Either<Failure, List<AbstractVipMember>>) {
        // The Left branch goes to onFailure and the Right list goes to onMembersLoaded.
        either.map(::onFailure) { onMembersLoaded(it) }
    }

    private fun onFailure(failure: Failure) {
        viewManager.showLoadFailed()
    }

    private fun onMembersLoaded(vipMembers: List<AbstractVipMember>) {
        viewManager.showMembers(vipMembers,isAnchorSelf)
    }

    companion object
}
