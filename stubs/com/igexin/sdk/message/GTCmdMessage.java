// Stand-in for the Getui push SDK's GTCmdMessage (not served by Maven): the result of a command,
// handed to GTIntentService.onReceiveCommandResult; its action code tells which kind it is.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
