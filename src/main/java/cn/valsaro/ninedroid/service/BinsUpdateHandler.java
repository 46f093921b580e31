/*
 * Turns download progress messages into VersionEntry results for service.callback and stores each
 * message code in service.state. The codes are what 1 for loading with the percent in arg1, 0 for
 * success, 3 for an error with its text in obj, and 2 for cancel; other codes are ignored.
 */
package cn.valsaro.ninedroid.service;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.common.VersionEntry;

class BinsUpdateHandler implements Handler.Callback {
    final BinsCheckUpdateService service;

    BinsUpdateHandler(BinsCheckUpdateService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 1:
                service.state = 1;
                int percent = message.arg1;
                // A percent of 100 or more only sets state 1 and sends nothing, because completion
                // is reported by a separate what 0 message.
                if (percent < 100)
                    service.callback.onResult(new VersionEntry("loading", percent));
                break;

            case 0:
                service.state = 0;
                service.callback.onResult(new VersionEntry("success"));
                break;

            case 3:
                service.state = 3;
                service.callback.onResult(new VersionEntry("error", (String) message.obj));
                break;

            case 2:
                service.state = 2;
                service.callback.onResult(new VersionEntry("cancel"));
                break;
        }
        // Returning false lets the owning Handler run its own handleMessage after this one.
        return false;
    }
}
