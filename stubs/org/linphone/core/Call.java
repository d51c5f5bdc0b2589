// Stand-in for the Linphone SDK's Call (the SIP engine is native only, not served by Maven):
// one call of the core; accept, update and terminate move its state, which the core reports to its listeners.
package org.linphone.core;

public class Call {
    public enum State {
        Idle,
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        Connected,
        StreamsRunning,
        Updating,
        End,
        Released
    }

    private final Core core;
    private final Address remoteAddress;
    private final CallParams remoteParams;
    private CallParams currentParams;
    private State state = State.Idle;

    Call(Core core, Address remoteAddress, CallParams remoteParams, CallParams currentParams) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.remoteParams = remoteParams;
        this.currentParams = currentParams;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public CallParams getCurrentParams() {
        return currentParams;
    }

    /**
     * Audio settings that have no effect here: no audio goes through the stand-in.
     */
    public void setEchoCancellationEnabled(boolean enabled) {
    }

    public void setEchoLimiterEnabled(boolean enabled) {
    }

    /**
     * Answers a ringing incoming call. Returns -1 when the call is not ringing.
     */
    public int acceptWithParams(CallParams params) {
        if (state != State.IncomingReceived) {
            return -1;
        }
        currentParams = new CallParams(params);
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
        return 0;
    }

    /**
     * Changes a running call's params (e.g. turns video on or off). Returns -1 when the call is not running.
     */
    public int update(CallParams params) {
        if (state != State.StreamsRunning) {
            return -1;
        }
        setState(State.Updating, "Updating");
        currentParams = new CallParams(params);
        setState(State.StreamsRunning, "Streams running");
        return 0;
    }

    /**
     * Ends the call whatever its state; returns -1 when it has already ended.
     */
    public int terminate() {
        if (state == State.End || state == State.Released) {
            return -1;
        }
        setState(State.End, "Call terminated");
        core.removeCall(this);
        setState(State.Released, "Call released");
        return 0;
    }

    void setState(State state, String message) {
        this.state = state;
        core.notifyCallState(this, state, message);
    }
}
