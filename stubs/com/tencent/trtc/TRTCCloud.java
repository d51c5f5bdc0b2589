// Stand-in for the TRTC SDK's TRTCCloud (native only, not served by Maven): one room client per app that keeps
// the room's state (room entered, user, local video) and reports entering and leaving to its listener.
// No media is sent: nothing goes on the network.
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    /** Error code for params that cannot enter a room (no app id, user, signature or room). */
    public static final int ERR_INVALID_PARAMS = -1;

    private static TRTCCloud sInstance;

    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams roomParams;
    private TXCloudVideoView localVideoView;

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = System.currentTimeMillis();
        boolean hasRoom = params.roomId != 0 || (params.strRoomId != null && !params.strRoomId.isEmpty());
        if (params.sdkAppId == 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty() || !hasRoom) {
            if (listener != null) {
                listener.onEnterRoom(ERR_INVALID_PARAMS);
            }
            return;
        }
        roomParams = params;
        if (listener != null) {
            listener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start));
        }
    }

    /**
     * Leaves the room, stopping local video; reports onExitRoom(0) only when a room had been entered.
     */
    public void exitRoom() {
        localVideoView = null;
        if (roomParams == null) {
            return;
        }
        roomParams = null;
        if (listener != null) {
            listener.onExitRoom(0);
        }
    }

    /** No audio goes through the stand-in. */
    public void startLocalAudio(int quality) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localVideoView = view;
    }

    public void stopLocalPreview() {
        localVideoView = null;
    }

    /** The entered room's params, or null when not in a room. */
    public TRTCCloudDef.TRTCParams getRoomParams() {
        return roomParams;
    }

    public boolean isLocalVideoStarted() {
        return localVideoView != null;
    }
}
