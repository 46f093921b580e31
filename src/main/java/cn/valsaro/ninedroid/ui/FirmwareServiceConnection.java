/*
 * Connects the fragment to the firmware update service. On connection it stores the binder in
 * fragment.updateService and registers the fragment as the binder's callback. It then either
 * enables the buttons at once when the device type is 3, or starts a VersionCheckTask on a new
 * worker thread. After a disconnection, updateService stays null until the next connection.
 */
package cn.valsaro.ninedroid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.service.BinsCheckUpdateService;

class FirmwareServiceConnection implements ServiceConnection {
    final FirmwareUpdateFragment fragment;

    FirmwareServiceConnection(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.updateService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.updateService = (BinsCheckUpdateService.UpdateBinder) service;
        fragment.updateService.setCallback(fragment);
        if (BaseApplication.getInstance().getDeviceType() == 3)
            fragment.enableButtons();
        else {
            fragment.workerThread = new Thread(fragment.new VersionCheckTask());
            fragment.workerThread.start();
        }
    }
}
