// Stand-in for the TRTC SDK's TRTCCloudDef (native only, not served by Maven): the room scenes, audio quality
// and the params for entering a room.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;

    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;

        public TRTCParams() {
        }
    }
}
