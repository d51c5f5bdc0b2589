// Stand-in for the Getui push SDK's UnBindAliasCmdMessage (not served by Maven): the result of a unbind-alias command
// (action 10011), with the command's serial number and the result code (as text, "0" on success).
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011);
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
