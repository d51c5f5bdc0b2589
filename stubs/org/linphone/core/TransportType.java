// Stand-in for the Linphone SDK's TransportType (the SIP engine is native only, not served by Maven):
// the SIP transports an address can name.
package org.linphone.core;

public enum TransportType {
    Udp,
    Tcp,
    Tls,
    Dtls
}
