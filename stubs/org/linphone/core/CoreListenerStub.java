// Stand-in for the Linphone SDK's CoreListenerStub (the SIP engine is native only, not served by Maven):
// every CoreListener method with an empty body, to override only what is needed.
package org.linphone.core;

public class CoreListenerStub implements CoreListener {
    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
