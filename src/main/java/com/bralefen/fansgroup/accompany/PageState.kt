/*
 * Three page states: loading, showing content, or showing an error.
 */
package com.bralefen.fansgroup.accompany

enum class PageState {
    LOADING, CONTENT, ERROR
}
