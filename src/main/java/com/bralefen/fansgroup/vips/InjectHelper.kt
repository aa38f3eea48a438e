/*
 * Wires the VIP screen together. inject gives the fragment a fresh presenter and view manager on
 * every call. The presenter wraps a new use case over the single shared service object. The view
 * manager receives a view interface that forwards member opens to the fans-group-level helper.
 */
package com.bralefen.fansgroup.vips

import android.content.Context
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {

    private val presenterFactory = object : Factory<Contract.Presenter> {
        override fun get(): Contract.Presenter {
            // Each presenter gets its own use case, but the service is always the same
            // GetFansGroupVipServiceImpl object.
            return PresenterImpl(GetFansGroupVipUseCase(getServiceFactory().get()))
        }

    }
    private val viewManagerFactory = object : Factory<Contract.ViewManager> {
        override fun get(): Contract.ViewManager {
            return ViewManagerImpl(getViewInterface())
        }

    }

    private val serviceFactory = object : GetServiceFactory<GetFansGroupVipParams, FansGroupVipListEntity> {
        override fun get(): GetService<GetFansGroupVipParams, FansGroupVipListEntity> {
            return GetFansGroupVipServiceImpl
        }
    }

    fun getServiceFactory(): GetServiceFactory<GetFansGroupVipParams, FansGroupVipListEntity> {
        return serviceFactory
    }

    private val viewInterface = object : FansGroupVipViewInterface {
        override fun openMember(context: Context, uid: String) {
           // When the outer helper returns no member interface, the open request is silently
           // dropped.
           com.bralefen.fansgroup.InjectHelper.getMemberInterface()?.openMemberPage(context,uid)
        }
    }

    fun getViewInterface(): FansGroupVipViewInterface = viewInterface

    fun inject(fragment:FansGroupVipFragment){
         fragment.setPresenter(presenterFactory.get())
         fragment.setViewManager(viewManagerFactory.get())
    }
}
