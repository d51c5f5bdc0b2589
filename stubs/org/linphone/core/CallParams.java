// Stand-in for the Linphone SDK's CallParams (the SIP engine is native only, not served by Maven):
// a call's video switch and its custom SIP headers.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class CallParams {
    private boolean videoEnabled;
    private final Map<String, String> customHeaders = new HashMap<>();

    CallParams(CallParams from) {
        if (from != null) {
            videoEnabled = from.videoEnabled;
            customHeaders.putAll(from.customHeaders);
        }
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void addCustomHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    public String getCustomHeader(String name) {
        return customHeaders.get(name);
    }
}
