// Stand-in for the Linphone SDK's Factory (the SIP engine is native only, not served by Maven):
// makes the core, addresses and auth info.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    private Factory() {
    }

    public static Factory instance() {
        return INSTANCE;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    /**
     * Returns null when the text is not a SIP address.
     */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain, String algorithm) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain, algorithm);
    }
}
