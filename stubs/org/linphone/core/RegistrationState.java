// Stand-in for the Linphone SDK's RegistrationState (the SIP engine is native only, not served by Maven):
// the states an account's registration goes through.
package org.linphone.core;

public enum RegistrationState {
    None,
    Progress,
    Ok,
    Cleared,
    Failed
}
