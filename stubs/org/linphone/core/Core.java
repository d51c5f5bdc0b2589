// Stand-in for the Linphone SDK's Core (the SIP engine is native only, not served by Maven): keeps its settings,
// accounts, auth info, listeners and calls, and reports registration and call states to its listeners. Nothing
// goes on the network: an incoming call is handed in through receiveCall (by a test or the start).
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final Config config = new Config();
    private final List<CoreListener> listeners = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private Account defaultAccount;
    private boolean started;
    private int maxCalls = Integer.MAX_VALUE;
    private boolean videoCaptureEnabled;
    private boolean videoDisplayEnabled;

    Core() {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Network and media settings that have no effect here: nothing goes on the network or through audio.
     */
    public void setIpv6Enabled(boolean enabled) {
    }

    public void verifyServerCertificates(boolean enabled) {
    }

    public void verifyServerCn(boolean enabled) {
    }

    public void setMaxCalls(int maxCalls) {
        this.maxCalls = maxCalls;
    }

    public void setVideoCaptureEnabled(boolean enabled) {
        videoCaptureEnabled = enabled;
    }

    public void setVideoDisplayEnabled(boolean enabled) {
        videoDisplayEnabled = enabled;
    }

    public void setEchoCancellationEnabled(boolean enabled) {
    }

    public void setEchoLimiterEnabled(boolean enabled) {
    }

    public void setUserAgent(String name, String version) {
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    public Account createAccount(AccountParams params) {
        return new Account(params);
    }

    /**
     * An account with registration enabled is registered (there is no server to refuse it here).
     */
    public void addAccount(Account account) {
        accounts.add(account);
        if (account.getParams().isRegisterEnabled()) {
            account.setState(RegistrationState.Progress);
            notifyRegistration(account, RegistrationState.Progress, "Registration in progress");
            account.setState(RegistrationState.Ok);
            notifyRegistration(account, RegistrationState.Ok, "Registration successful");
        }
    }

    public Account[] getAccountList() {
        return accounts.toArray(new Account[0]);
    }

    public void setDefaultAccount(Account account) {
        defaultAccount = account;
    }

    public Account getDefaultAccount() {
        return defaultAccount;
    }

    public void clearAccounts() {
        List<Account> cleared = new ArrayList<>(accounts);
        accounts.clear();
        defaultAccount = null;
        for (Account account : cleared) {
            if (account.getState() == RegistrationState.Ok) {
                account.setState(RegistrationState.Cleared);
                notifyRegistration(account, RegistrationState.Cleared, "Unregistration done");
            }
        }
    }

    public void addAuthInfo(AuthInfo authInfo) {
        authInfos.add(authInfo);
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    /**
     * Params for a new call (call null) or a copy of a call's current params.
     */
    public CallParams createCallParams(Call call) {
        CallParams params = new CallParams(call != null ? call.getCurrentParams() : null);
        if (call == null) {
            params.setVideoEnabled(videoCaptureEnabled && videoDisplayEnabled);
        }
        return params;
    }

    /**
     * Places a call; returns null when the core is not started or already holds its most calls. The call then
     * rings at the remote end.
     */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (!started || address == null || calls.size() >= maxCalls) {
            return null;
        }
        Call call = new Call(this, address, null, new CallParams(params));
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        call.setState(Call.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    /**
     * Takes an incoming call from the remote address, with the remote's params (custom headers, video), and
     * reports it as IncomingReceived. Returns null when the core is not started or already holds its most calls.
     */
    public Call receiveCall(Address from, CallParams remoteParams) {
        if (!started || calls.size() >= maxCalls) {
            return null;
        }
        Call call = new Call(this, from, remoteParams, new CallParams(remoteParams));
        calls.add(call);
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    /**
     * The latest call still in progress, or null.
     */
    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    void notifyCallState(Call call, Call.State state, String message) {
        for (CoreListener listener : new ArrayList<>(listeners)) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }

    private void notifyRegistration(Account account, RegistrationState state, String message) {
        for (CoreListener listener : new ArrayList<>(listeners)) {
            listener.onAccountRegistrationStateChanged(this, account, state, message);
        }
    }
}
