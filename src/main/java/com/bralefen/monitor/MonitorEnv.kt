package com.bralefen.monitor

import com.bralefen.manager.PreferenceManagerLite

import kotlin.jvm.JvmStatic

object MonitorEnv {
    private var monitorEnabled = false
    private var appMonitorEnabled = true

    @JvmStatic
    fun loadConfig(){
        // Defaults to enabled when the "app_monitor" preference has never been stored.
        appMonitorEnabled =  PreferenceManagerLite.getBooleanPref("app_monitor", true)
    }

    /** Reports run only while monitoring is on for this session and the app setting allows it. */
    @JvmStatic
    fun isEnabled(): Boolean = monitorEnabled && appMonitorEnabled

    fun setMonitorEnabled(enable: Boolean){
        monitorEnabled = enable
    }

    fun setAppMonitorEnabled(enable: Boolean){
        appMonitorEnabled = enable
    }
}
