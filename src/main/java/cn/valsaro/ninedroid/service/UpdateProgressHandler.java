/*
 * Main-thread handler that drives notification 0 for CheckUpdateServeice's download. A what 1
 * message carries the percent in arg1: below 100 it updates the progress views, and at 100 or more
 * it swaps in a finished notification, sets done and stops the service. Either way the
 * notification is reposted. A what 0 message cancels the notification and calls cancelUpdate, and
 * a what 2 message marks the helper not running and cancels the notification.
 */
package cn.valsaro.ninedroid.service;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import cn.valsaro.ninedroid.R;

class UpdateProgressHandler extends Handler
{
    final CheckUpdateServeice service;

    UpdateProgressHandler(CheckUpdateServeice service)
    {
        this.service = service;
    }

    public void handleMessage(Message message)
    {
        RemoteViews remoteviews;
        int percent;
        switch (message.what)
        {
        default:
            return;

        case 2:
            service.updateHelper.setRunning(false);
            service.notificationManager.cancel(0);
            return;

        case 0:
            service.notificationManager.cancel(0);
            service.cancelUpdate();
            return;

        case 1:
            break;
        }
        percent = message.arg1;
        // setRunning(true) is repeated on every progress message, so a message that arrives after
        // a what 2 marks the update running again.
        service.updateHelper.setRunning(true);
        if (percent < 100)
        {
            // The existing contentView is edited in place, so the notification must have been
            // built with one. For example, 42 shows "42%" and fills the bar to 42 of 100.
            remoteviews = service.notification.contentView;
            remoteviews.setTextViewText(R.id.txt_download_progress, percent + "%");
            remoteviews.setProgressBar(R.id.progressbar, 100, percent, false);
        } else
        {
            service.notification.flags = Notification.FLAG_AUTO_CANCEL;
            service.notification.contentView = null;
            service.notification = new Notification.Builder(service).setSmallIcon(R.drawable.icon).setContentTitle(service.getString(R.string.nb_download_done)).setContentText(service.getString(R.string.nb_file_ddone)).setAutoCancel(true).build();
            service.done = true;
            service.stopSelf();
        }
        // This repost also runs after stopSelf, so the finished notification is still shown.
        service.notificationManager.notify(0, service.notification);
    }
}
