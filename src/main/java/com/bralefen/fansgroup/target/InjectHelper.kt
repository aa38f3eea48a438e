/*
 * Manual dependency wiring for the target screen. Each inject call gives the fragment a new
 * presenter and a new view manager. The presenter is built with the shared AllTargetInterface
 * adapter and a use case that wraps a new GetFansGroupOfTargetServiceImpl.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {
    /**
     * presenterFactory is declared before serviceFactory and allTargetInterface, but those are
     * read only inside get(), which runs after the object has finished initializing.
     */
    private val presenterFactory = object : Factory<FansGroupOfTargetContract.Presenter> {
        override fun get(): FansGroupOfTargetContract.Presenter = FansGroupOfTargetPresenter(allTargetInterface,
                GetFansGroupOfTargetUseCase(serviceFactory.get())
        )
    }

    private val viewManagerFactory = object : Factory<FansGroupOfTargetContract.ViewManager> {
        override fun get(): FansGroupOfTargetContract.ViewManager = FansGroupOfTargetViewManager()
    }

    private val serviceFactory = object : GetServiceFactory<GetFansGroupOfTargetParams, TargetTaskBean> {
        override fun get(): GetService<GetFansGroupOfTargetParams, TargetTaskBean> = GetFansGroupOfTargetServiceImpl()
    }

    /**
     * Looks up the package-level target interface on every call rather than caching it; canShow
     * returns false and show does nothing when that lookup returns null.
     */
    private val allTargetInterface = object : AllTargetInterface {
        override fun show(context: Context) {
            com.bralefen.fansgroup.InjectHelper.getTargetInterface()?.show(context)
        }

        override fun canShow(context: Context): Boolean {
            return com.bralefen.fansgroup.InjectHelper.getTargetInterface()?.canShow(context) ?: false
        }
    }

    fun inject(fragment: FansGroupTargetFragment) {
        fragment.setPresenter(presenterFactory.get())
        fragment.setViewManager(viewManagerFactory.get())
    }

    /**
     * Returns the shared factory; every get() call on it creates a new service instance.
     */
    fun getServiceFactory() : GetServiceFactory<GetFansGroupOfTargetParams, TargetTaskBean> {
        return serviceFactory
    }

    interface AllTargetInterface: TargetInterface

    fun getAllTargetInterface() = allTargetInterface


}
