// Stand-in for the Linphone SDK's Account (the SIP engine is native only, not served by Maven):
// an account made from its params, with its registration state.
package org.linphone.core;

public class Account {
    private final AccountParams params;
    private RegistrationState state = RegistrationState.None;

    Account(AccountParams params) {
        this.params = params;
    }

    public AccountParams getParams() {
        return params;
    }

    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }
}
