/*
 * Empty marker interface that bounds the presenter type BaseViewManger accepts.
 */
package com.bralefen.staggeredfeed

interface BasePresenter {
}
