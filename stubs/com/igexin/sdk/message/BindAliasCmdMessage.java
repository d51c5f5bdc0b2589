// Stand-in for the Getui push SDK's BindAliasCmdMessage (not served by Maven): the result of a bind-alias command
// (action 10010), with the command's serial number and the result code (as text, "0" on success).
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String sn, String code) {
        super(10010);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
