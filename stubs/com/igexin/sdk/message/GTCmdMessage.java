// Stand-in for the Getui push SDK's GTCmdMessage (not served by Maven): the result of a command,
// handed to GTIntentService.onReceiveCommandResult; its action code tells which kind it is.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private int action;

    public GTCmdMessage() {
    }

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
