/*
 * Stand-in for the cocos2d-x engine's activity: a plain Activity. No GL surface or GL thread is
 * rebuilt, so runOnGLThread runs the runnable on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(final Runnable runnable) {
        runnable.run();
    }
}
