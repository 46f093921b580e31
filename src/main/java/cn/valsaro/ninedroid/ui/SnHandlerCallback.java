/*
 * For message 2, stores the serial string from key NinedroidSN in snValue and shows it, then shows
 * the extra code. Other codes are ignored, and returning false leaves further dispatch to Handler.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class SnHandlerCallback implements Handler.Callback {
    final SNManagerFragment fragment;

    SnHandlerCallback(SNManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                fragment.snValue = msg.getData().getString("NinedroidSN");
                fragment.snView.setText(fragment.snValue);
                String extraCode = msg.getData().getString("NinedroidExtraCode");
                fragment.extraCodeView.setText(extraCode);
                break;
        }
        return false;
    }
}
