// Stand-in for the qihoo live player SDK's play parameters (see LivePlayer): the stream's urls,
// id, signature and option.
package com.qihoo.biubiu.player;

import java.util.List;

public class PlayerParams {
    private List<String> urls;
    private String streamId;
    private String streamSign;
    private String streamOption;

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setStreamSign(String streamSign) {
        this.streamSign = streamSign;
    }

    public void setStreamOption(String streamOption) {
        this.streamOption = streamOption;
    }
}
