/*
 * Lets the control icon list report which icon bean was tapped.
 */
package com.prinono.zego.linkapp.adapter

import com.prinono.zego.linkapp.bean.PRoomCtrlIconBean

interface PRoomCtrlIconsCallback {

    fun onCtrlIconClicked(iconBean: PRoomCtrlIconBean)
}
