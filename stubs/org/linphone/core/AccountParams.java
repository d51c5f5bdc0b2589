// Stand-in for the Linphone SDK's AccountParams (the SIP engine is native only, not served by Maven):
// the identity, server and registration switch of an account.
package org.linphone.core;

public class AccountParams {
    private Address identityAddress;
    private Address serverAddress;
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
        this.serverAddress = serverAddress;
    }

    public Address getServerAddress() {
        return serverAddress;
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.registerEnabled = registerEnabled;
    }

    public boolean isRegisterEnabled() {
        return registerEnabled;
    }
}
