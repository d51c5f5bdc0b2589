// Stand-in for the TRTC SDK's TRTCCloudListener (native only, not served by Maven): what the room reports.
package com.tencent.trtc;

public abstract class TRTCCloudListener {
    /**
     * result: the time taken in ms (above 0) when the room was entered, an error code (below 0) when not.
     */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }
}
