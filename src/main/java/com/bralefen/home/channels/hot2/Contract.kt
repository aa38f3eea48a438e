package com.bralefen.home.channels.hot2

import com.bralefen.mvp.BasePresenter
import com.bralefen.mvp.BaseViewManger

/**
 * Groups this screen's presenter and view manager. The view manager is typed to
 * Contract.Presenter.
 */
interface Contract {

    interface Presenter : BasePresenter {

    }

    interface  ViewManager : BaseViewManger<Contract.Presenter>{
    }
}
