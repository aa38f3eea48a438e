/*
 * Wires the my-fans-groups screen by hand: inject gives the fragment a presenter and a view
 * manager built from small factories. The presenter factory builds four use cases, and each one
 * wraps a service taken from its own factory. Three service factories return the same singleton
 * object each time. The list service factory constructs a new instance on every call.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.fansgroup.mine.service.DeleteAllExpireService
import com.bralefen.fansgroup.mine.service.DeleteAllExpireServiceImpl
import com.bralefen.fansgroup.mine.service.DeleteSingleExpireService
import com.bralefen.fansgroup.mine.service.DeleteSingleExpireServiceImpl
import com.bralefen.fansgroup.mine.service.GetFansGroupOfMineServiceImpl
import com.bralefen.fansgroup.mine.service.QuitGroupService
import com.bralefen.fansgroup.mine.service.QuitGroupServiceImpl
import com.bralefen.fansgroup.mine.usecase.DeleteAllExpireGroupsUseCase
import com.bralefen.fansgroup.mine.usecase.DeleteSingleExpireGroupUseCase
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineParams
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineUseCase
import com.bralefen.fansgroup.mine.usecase.QuitFansGroupUseCase
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {

    /**
     * Returns the singleton object itself, so all callers share one instance; the next two
     * factories behave the same way.
     */
    val quitGroupServiceFactory = object : Factory<QuitGroupService> {
        override fun get(): QuitGroupService = QuitGroupServiceImpl
    }

    val deleteSingleExpireServiceFactory = object : Factory<DeleteSingleExpireService> {
        override fun get(): DeleteSingleExpireService = DeleteSingleExpireServiceImpl
    }

    val deleteAllExpireServiceFactory = object : Factory<DeleteAllExpireService> {
        override fun get(): DeleteAllExpireService = DeleteAllExpireServiceImpl
    }

    /**
     * fansGroupOfMineServiceFactory is declared further down, but it is read only when get runs.
     * By then the object has finished initializing, so the declaration order causes no problem.
     */
    private val presenterFactory = object : Factory<FansGroupOfMineContract.Presenter> {
        override fun get(): FansGroupOfMineContract.Presenter {
            return FansGroupOfMinePresenter(GetFansGroupOfMineUseCase(fansGroupOfMineServiceFactory.get()),
                    DeleteAllExpireGroupsUseCase(deleteAllExpireServiceFactory.get()),
                    QuitFansGroupUseCase(quitGroupServiceFactory.get()),
                    DeleteSingleExpireGroupUseCase(deleteSingleExpireServiceFactory.get()))
        }
    }

    private val viewManagerFactory = object : Factory<FansGroupOfMineContract.ViewManager> {
        override fun get(): FansGroupOfMineContract.ViewManager {
            return FansGroupOfMineViewManager()
        }
    }

    /**
     * Unlike the other service factories, every get call here constructs a fresh service.
     */
    val fansGroupOfMineServiceFactory = object : GetServiceFactory<GetFansGroupOfMineParams, MyJoinedClubListData> {
        override fun get(): GetService<GetFansGroupOfMineParams, MyJoinedClubListData> {
            return GetFansGroupOfMineServiceImpl()
        }
    }

    /**
     * Each call builds a new presenter and view manager and overwrites the fragment's fields;
     * nothing is cached here.
     */
    fun inject(fragment: FansGroupOfMineFragment) {
        fragment.presenter = presenterFactory.get()
        fragment.viewManager = viewManagerFactory.get()
    }
}
