/*
 * Stand-in for the Cocos2d-x engine's Java helper (the engine is the host and is not part of this
 * build). It has only the member that the project calls.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** The engine runs the task on its GL thread; here there is no GL thread, so it runs now. */
    public static void runOnGLThread(Runnable runnable) {
        // This runs synchronously on the caller's thread, unlike the engine, which queues the
        // task.
        runnable.run();
    }
}
