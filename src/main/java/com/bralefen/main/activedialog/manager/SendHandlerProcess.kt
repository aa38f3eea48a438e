/*
 * Three singleton steps, for init, reset and scene change, meant to be matched with when.
 */
package com.bralefen.main.activedialog.manager

sealed class SendHandlerProcess{
    object PROCESS_INIT:SendHandlerProcess()

    object PROCESS_RESET:SendHandlerProcess()

    object PROCESS_SCHEN_CHANGE:SendHandlerProcess()
}
