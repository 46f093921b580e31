/*
 * Detects shakes from accelerometer-style readings for MainActivity. The history (last time and x,
 * y, z) is kept in the activity's fields. A fast enough change triggers at most one screenshot at
 * a time through handler message 1, and starts sharing unless the application is already sharing.
 */
package cn.valsaro.ninedroid.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import cn.valsaro.ninedroid.BaseApplication;

class ShakeSensorListener implements SensorEventListener {

    final MainActivity activity;

    ShakeSensorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Nothing is read or stored while shaking is disabled, so the history stays at its last
        // values.
        if (BaseApplication.getInstance().isShakeEnabled()) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 150ms.
            long diffTime = (curTime - activity.lastUpdate);
            // Events less than 150 ms apart are dropped entirely, and lastUpdate is not advanced
            // for them.
            if (diffTime > 150) {
                // The first accepted event only records the time, since there is no previous
                // interval to measure.
                if (activity.lastUpdate != 0) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    float speed = (float) Math.sqrt((x - activity.lastX) * (x - activity.lastX) + (y - activity.lastY)
                            * (y - activity.lastY) + (z - activity.lastZ) * (z - activity.lastZ))
                            / diffTime * 10000;
                    if (speed > 1500) {
                        // One screenshot a shake: message 1 takes it and clears isShaking.
                        if (!activity.isShaking) {
                            activity.isShaking = true;
                            activity.handler.sendEmptyMessage(1);
                        }
                        // The sharing flag is global, so a share is not started again until
                        // something clears it.
                        if (!BaseApplication.isSharing()) {
                            BaseApplication.setSharing(true);
                            activity.share(false, "Ninedroid", true);
                        }
                    }
                    activity.lastX = x;
                    activity.lastY = y;
                    activity.lastZ = z;
                }
                activity.lastUpdate = curTime;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
	
}
