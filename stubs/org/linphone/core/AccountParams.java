// Stand-in for the Linphone SDK's AccountParams (the SIP engine is native only, not served by Maven):
// the identity and registration switch of an account (there is no server to reach).
package org.linphone.core;

public class AccountParams {
    private Address identityAddress;
    private boolean registerEnabled;

    AccountParams() {
    }

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setServerAddress(Address serverAddress) {
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.registerEnabled = registerEnabled;
    }

    public boolean isRegisterEnabled() {
        return registerEnabled;
    }
}
