/*
 * Connects SettingFragment to CheckUpdateServeice. On connect, it stores the binder, marks the
 * fragment bound, and registers the fragment to receive results before starting the update. On
 * disconnect, it clears the bound flag that onDestroy checks before unbinding.
 */
package cn.valsaro.ninedroid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.valsaro.ninedroid.service.CheckUpdateServeice;

class SettingServiceConnection implements ServiceConnection {

    final SettingFragment settingFragment;

    SettingServiceConnection(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        settingFragment.serviceBound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        settingFragment.updateBinder = (CheckUpdateServeice.UpdateBinder) service;
        settingFragment.serviceBound = true;
        // The listener is set before startUpdate so that no result can arrive before the fragment
        // is registered.
        settingFragment.updateBinder.setResultListener(settingFragment);
        settingFragment.updateBinder.startUpdate();
    }

}
