/*
 * Declares one hook that opens a privilege page for a given URL.
 */
package com.bralefen.fansgroup.privilege

import android.content.Context

interface PrivilegeInterface {
     fun openPrivilege(context: Context, url:String)
}
