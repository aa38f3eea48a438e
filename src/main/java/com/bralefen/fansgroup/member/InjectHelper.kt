/*
 * Wires up the member screen. inject gives a fragment a presenter built on a new use case and
 * service, with the user id from the fans group interface. It also gives the fragment a view
 * manager whose page opening forwards to that module's member interface.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {
    private val serviceFactory = object : GetServiceFactory<GetMemberServiceParams, FansMemberListBean> {
        override fun get(): GetService<GetMemberServiceParams, FansMemberListBean> = GetMemberServiceImpl()
    }
    fun getServiceFactory() = serviceFactory

    private val presenterFactory = object : Factory<Contract.Presenter> {
        override fun get(): Contract.Presenter {
            val fgi = com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()
            return PresenterImpl(GetMemberUseCase(getServiceFactory().get()), fgi?.getUserId())
        }
    }

    private var memberInterface: ViewManagerImpl.MemberInterface = object : ViewManagerImpl.MemberInterface {
        override fun openMemberPage(context: Context, uid: String) {
            // Does nothing when the fans group module supplies no member interface.
            com.bralefen.fansgroup.InjectHelper.getMemberInterface()?.openMemberPage(context, uid)
        }
    }

    fun inject(fragment: MemberFragment) {
        fragment.presenter = presenterFactory.get()
        fragment.viewManager = ViewManagerImpl(memberInterface)
    }
}
