// Stand-in for the support library's RemoteInput: hands on to the framework's RemoteInput.
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;

public class RemoteInput {
    private final android.app.RemoteInput remoteInput;

    RemoteInput(android.app.RemoteInput remoteInput) {
        this.remoteInput = remoteInput;
    }

    public String getResultKey() {
        return remoteInput.getResultKey();
    }

    public static void addResultsToIntent(RemoteInput[] remoteInputs, Intent intent, Bundle results) {
        android.app.RemoteInput[] inputs = new android.app.RemoteInput[remoteInputs.length];
        for (int i = 0; i < remoteInputs.length; i++) {
            inputs[i] = remoteInputs[i].remoteInput;
        }
        android.app.RemoteInput.addResultsToIntent(inputs, intent, results);
    }
}
