/*
 * Wires the hot channel through a service-locator object whose Factory fields supply services, use
 * cases, presenters and view managers. injectFragment gives the first fragment a presenter and a
 * view manager from these factories, plus the shared hotInterface as both its interface and its
 * callback. injectFragment2 gives the second fragment only hotInterface. Services come from
 * singleton objects or a shared instance.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.home.channels.hot2.HotFragment2
import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.NotLikeResult
import com.bralefen.home.notlike.PostNotLikeService
import com.bralefen.home.notlike.PostNotLikeServiceImpl
import com.bralefen.home.notlike.PostNotLikeUseCase
import com.bralefen.home.secondfloor.SecondFloorManager
import com.bralefen.home.secondfloor.SecondFloorService
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.mvp.Factory

object InjectHelper {
    /**
     * Public and nullable so it can be replaced; it must be non-null whenever either inject method
     * runs, or the !! throws NullPointerException.
     */
    var hotInterface: HotInterface? = HotInterfaceImpl

    fun injectFragment(fragment: HotFragment) {
        fragment.setPresenter(presenterFactory.get())
        fragment.setViewManager(viewManagerFactory.get())
        // The same hotInterface object serves as both the hot interface and the hot callback.
        fragment.setHotInterface(hotInterface!!)
        fragment.setHotCallback(hotInterface!!)

    }

    fun injectFragment2(fragment: HotFragment2) {
        fragment.setHotInterface(hotInterface!!)
        fragment.setHotCallback(hotInterface!!)

    }

    val hotFeedServiceFactory: Factory<HotFeedService> = Factory { CachedHotFeedServiceImpl }
    val focusFeedServiceFactory: Factory<GetServiceE<HotFeedServiceParams, FocusData>> =
        Factory { HotFeedServiceImpl2.instance }

    private val secondFloorServiceFactory: Factory<SecondFloorService> = Factory { SecondFloorManager }
    /**
     * Resolves its service through hotFeedServiceFactory, so this use case, and the one inside
     * each presenter, runs on the cached hot-feed service.
     */
    val hotFeedUseCaseFactory: Factory<UseCase<HotFeedResult, HotFeedParams>> = Factory {
        HotFeedUseCase(hotFeedServiceFactory.get())
    }
    private val hotFeedUseCase2Factory: Factory<UseCase<HotFeedResult, HotFeedParams>> = Factory {
        com.bralefen.home.channels.hot2.HotFeedUseCase(focusFeedServiceFactory.get())
    }

    val postNotLikeService: PostNotLikeService = PostNotLikeServiceImpl
    val notLikeUseCaseFactory: Factory<UseCase<NotLikeResult, NotLikeParams>> = Factory {
        PostNotLikeUseCase(postNotLikeService)
    }

    /**
     * Each presenter takes its use cases from the hot-feed and not-like factories and uses the
     * shared DisplayStatisticRouter object.
     */
    private val presenterFactory: Factory<Contract.Presenter> = Factory {
        PresenterImpl(
            hotFeedUseCase = hotFeedUseCaseFactory.get(),
            notLikeUseCase = notLikeUseCaseFactory.get(),
            displayStatisticRouter = DisplayStatisticRouter,
        )
    }
    private val hot2PresenterFactory: Factory<com.bralefen.home.channels.hot2.Contract.Presenter> = Factory {
        com.bralefen.home.channels.hot2.PresenterImpl(
            DisplayStatisticRouter,
        )
    }

    private val hot2ViewManagerFactory: Factory<com.bralefen.home.channels.hot2.Contract.ViewManager> = Factory {
        com.bralefen.home.channels.hot2.ViewManagerImpl()
    }

    private val viewManagerFactory: Factory<Contract.ViewManager> = Factory {
        ViewManagerImpl()
    }
}
