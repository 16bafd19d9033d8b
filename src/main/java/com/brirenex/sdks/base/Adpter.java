/*
 * Posts the script text to the Cocos2d-x GL thread, where the JavaScript bridge evaluates it, so
 * callers on the UI thread or any other thread can reach the game's scripts.
 */
package com.brirenex.sdks.base;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands script text to the game's script engine, which runs it on the engine's GL thread.
 */
public class Adpter {
    public static void call_java_script(final String script) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
