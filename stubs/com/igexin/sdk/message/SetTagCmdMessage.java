// Stand-in for the Getui push SDK's SetTagCmdMessage (not served by Maven): the result of a set-tag command
// (action 10009), with the command's serial number and the result code (as text, "0" on success).
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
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
