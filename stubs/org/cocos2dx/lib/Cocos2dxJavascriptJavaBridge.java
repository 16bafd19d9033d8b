/*
 * Stand-in for the Cocos2d-x engine's script bridge (the engine is the host and is not part of
 * this build). It writes each script that it is given to the log under the tag "ScriptEngine", so
 * that a run can read what reached the script.
 */
package org.cocos2dx.lib;

import android.util.Log;

/**
 * Unlike the engine's native evalString, which runs the script, this one only logs it and always
 * returns 0.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "ScriptEngine";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
