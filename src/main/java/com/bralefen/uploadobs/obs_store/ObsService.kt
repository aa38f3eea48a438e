/*
 * Declares the user and device values this module can read, plus a process-wide holder for one
 * implementation. The companion methods forward to the delegate given to setDelegate and return an
 * empty string when no delegate is set or it returns null.
 */
package com.bralefen.uploadobs.obs_store

interface ObsService {
    fun getOaidValue(): String?
    fun getUserId(): String
    fun getDeviceId(): String?
    fun getSdkM2Value(): String
    fun getAndroid():String
    companion object {
        private var delegate: ObsService? = null

        @Synchronized
        fun setDelegate(service: ObsService?) {
            delegate = service
        }


        fun getOaidValue(): String {
            return delegate?.getOaidValue() ?: ""
        }

        fun getUserId(): String {
            return delegate?.getUserId() ?: ""
        }

        fun getDeviceId(): String {
            return delegate?.getDeviceId() ?: ""
        }

        fun getSdkM2Value(): String{
            return delegate?.getSdkM2Value() ?: ""
        }

        fun getAndroid():String{
            return delegate?.getAndroid()?:""
        }
    }
}
