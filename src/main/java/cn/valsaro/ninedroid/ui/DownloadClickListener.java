/*
 * Handles the positive button of the update dialog built by SettingFragment.showUpdateDialog. It
 * binds CheckUpdateServeice using the fragment's shared connection, but only while the fragment is
 * started. The update itself begins in SettingServiceConnection once the binding connects.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.valsaro.ninedroid.service.CheckUpdateServeice;

class DownloadClickListener implements DialogInterface.OnClickListener {

    final SettingFragment fragment;

    DownloadClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // bind the update service only while the fragment has not been stopped
        if (!fragment.stopped) {
            Intent intent = new Intent(fragment.getActivity(), CheckUpdateServeice.class);
            // BIND_AUTO_CREATE creates the service if it is not yet running.
            fragment.getActivity().bindService(intent, fragment.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
	
}
