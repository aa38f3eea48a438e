/*
 * Callback that receives the configured kit, sn and push URL, or nulls on failure.
 */
package com.bralefen.live.prepare_live

import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced

interface IPrepareLiveLitener {
    fun onPrepared(liveKit: QHVCLiveKitAdvanced?, sn: String?, rtmpUrl: String?)
}
