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

    fun setMonitorEnabled(enable: Boolean){
        monitorEnabled = enable
    }

    fun setAppMonitorEnabled(enable: Boolean){
        appMonitorEnabled = enable
    }
}
