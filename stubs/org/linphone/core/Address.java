// Stand-in for the Linphone SDK's Address (the SIP engine is native only, not served by Maven):
// a parsed "sip:[user@]domain" address with an optional transport.
package org.linphone.core;

import java.util.Locale;

/**
 * Parses sip: and sips: text into a user and a domain. Unlike Linphone, which splits off the port
 * and keeps URI parameters, this stub leaves a port in the domain and drops everything from the
 * first ';'.
 */
public class Address {
    private final String scheme;
    private final String username;
    private final String domain;
    private TransportType transport;

    Address(String scheme, String username, String domain) {
        this.scheme = scheme;
        this.username = username;
        this.domain = domain;
    }

    /**
     * Returns null when the text is not a sip: or sips: address with a domain.
     */
    static Address parse(String text) {
        if (text == null) {
            return null;
        }
        int colon = text.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String scheme = text.substring(0, colon);
        if (!scheme.equals("sip") && !scheme.equals("sips")) {
            return null;
        }
        String rest = text.substring(colon + 1);
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            rest = rest.substring(0, semicolon);
        }
        int at = rest.indexOf('@');
        String username = at >= 0 ? rest.substring(0, at) : null;
        String domain = rest.substring(at + 1);
        if (domain.isEmpty() || (username != null && username.isEmpty())) {
            return null;
        }
        return new Address(scheme, username, domain);
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String asString() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (username != null) {
            sb.append(username).append('@');
        }
        sb.append(domain);
        if (transport != null) {
            sb.append(";transport=").append(transport.name().toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return asString();
    }
}
