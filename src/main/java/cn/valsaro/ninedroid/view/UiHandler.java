package cn.valsaro.ninedroid.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiHandler {
    /**
     * The Handler binds to the main looper, so posted tasks run on the UI thread whichever thread
     * posts them.
     */
    private final static Handler handler = new MessageHandler();

    public static void postToUi(final Runnable task) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = task;
        // run the task about one frame later
        handler.sendMessageDelayed(msg, 16);
    }

    private static class MessageHandler extends Handler {
        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1000:
                    // Messages with another code, or with no task attached, are dropped.
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
