/*
 * Uploads the activity's portrait bitmap to the avatar URL only when one has been chosen; with no
 * bitmap, the run does nothing.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.device.AppConstants;

class UserInfoRefreshRunnable implements Runnable {
    final UserInfoActivity.SyncTask task;

    UserInfoRefreshRunnable(UserInfoActivity.SyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.portraitBitmap != null) {
            this.task.activity.uploadPortrait(AppConstants.avatarUrl, this.task.activity.portraitBitmap);
            return;
        }
    }
}
