// Stand-in for Unity's UnityPlayer (the engine that loads this plug-in is not rebuilt): it holds
// the current activity and writes each UnitySendMessage call to Android's log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This stub only logs, while Unity delivers the message to the named object's method.
     */
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + "." + methodName + "(\"" + message + "\")");
    }
}
