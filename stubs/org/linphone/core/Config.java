// Stand-in for the Linphone SDK's Config (the SIP engine is native only, not served by Maven):
// the core's settings, by section and key.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, Boolean> values = new HashMap<>();

    Config() {
    }

    public void setBool(String section, String key, boolean value) {
        values.put(section + "/" + key, value);
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        Boolean value = values.get(section + "/" + key);
        return value != null ? value : defaultValue;
    }
}
