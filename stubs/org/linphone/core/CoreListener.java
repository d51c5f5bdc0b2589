// Stand-in for the Linphone SDK's CoreListener (the SIP engine is native only, not served by Maven):
// what the core reports to the app.
package org.linphone.core;

public interface CoreListener {
    void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message);

    void onCallStateChanged(Core core, Call call, Call.State state, String message);
}
