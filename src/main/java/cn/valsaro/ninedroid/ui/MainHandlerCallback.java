/*
 * Handles messages for MainActivity's handler. Message 1, sent by ShakeSensorListener, takes a
 * window screenshot and then clears isShaking so the next shake can trigger another.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class MainHandlerCallback implements Handler.Callback {

    final MainActivity activity;

    MainHandlerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.takeScreenShotOfWindow();
                activity.isShaking = false;
                break;
            default:
                // default 什么都不做
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
	
}
