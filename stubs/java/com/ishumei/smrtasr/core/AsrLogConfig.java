// Stand-in for the speech recognition SDK's log settings (com.ishumei.smrtasr, not served by any
// registry): the one logger of the SDK.
package com.ishumei.smrtasr.core;

import com.ishumei.smrtasr.log.FileLogger;

public class AsrLogConfig {
    public static final FileLogger logger = new FileLogger("SmRtAsr");

    private AsrLogConfig() {
    }
}
