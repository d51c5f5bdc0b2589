// Stand-in for the Linphone SDK's Config (the SIP engine is native only, not served by Maven):
// the core's settings; none of them changes what the stand-in does.
package org.linphone.core;

public class Config {
    Config() {
    }

    public void setBool(String section, String key, boolean value) {
    }
}
