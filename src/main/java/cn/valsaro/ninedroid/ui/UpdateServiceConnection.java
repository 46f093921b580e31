/*
 * On connect, marks the fragment bound, keeps the binder as updateInfo, registers the fragment as
 * its callback and starts the check; on disconnect, only the bound flag is cleared.
 */
package cn.valsaro.ninedroid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.valsaro.ninedroid.service.CheckUpdateServeice;

class UpdateServiceConnection implements ServiceConnection
{
  final SlidingMenuFragment outer;

  UpdateServiceConnection(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onServiceConnected(ComponentName name, IBinder service) {
    this.outer.serviceBound = true;
    this.outer.updateInfo = ((CheckUpdateServeice.UpdateBinder)service);
    this.outer.updateInfo.setCallback(this.outer);
    this.outer.updateInfo.startCheck();
  }

  public void onServiceDisconnected(ComponentName name) {
    this.outer.serviceBound = false;
  }
}
