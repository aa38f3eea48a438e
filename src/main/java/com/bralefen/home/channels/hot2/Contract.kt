/*
 * Groups this channel's Presenter and ViewManager contracts; the view manager is typed to the
 * Presenter declared here.
 */
package com.bralefen.home.channels.hot2

import com.bralefen.staggeredfeed.BasePresenter
import com.bralefen.staggeredfeed.BaseViewManger

interface Contract {

    interface Presenter : BasePresenter {

    }

    interface  ViewManager : BaseViewManger<Contract.Presenter>{
    }
}
