/*
 * Renders each status snapshot that DashboardFragment's timer posts as message 1, on the looper
 * this handler is bound to. Most values come from the Bundle. The error and warning icons, power
 * and report gate instead read deviceProtocol registers directly at handling time. After updating
 * the views, it refreshes the shown serial name and may start a ride report through the owner's
 * reportRide, guarded by owner.requesting.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;

class DashboardHandler extends Handler {

    final DashboardFragment owner;
    DashboardHandler(DashboardFragment fragment) {
        owner = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // The error icon lights only when status bit 2 of register 178 is set and error
                // register 176 is nonzero.
                if ( (BaseApplication.deviceProtocol.readShortAt(178) & 4) == 4 && BaseApplication.deviceProtocol.readShortAt(176) != 0) {
                    owner.errorIcon.setImageResource(R.drawable.error2_2);
                }
                else {
                    owner.errorIcon.setImageResource(R.drawable.error2_1);
                }

                // The warning icon follows register 177 under the same status bit. Vibration is
                // added only for device type 2.
                if ((BaseApplication.deviceProtocol.readShortAt(178) & 4) == 4 && BaseApplication.deviceProtocol.readShortAt(177) != 0) {
                    owner.showMessage(1, owner.getString(R.string.notify_error));
                    owner.warningIcon.setImageResource(R.drawable.warning2_2);
                    switch(BaseApplication.getInstance().getDeviceType()) {
                        case 2:
                            owner.vibrateAlarm();
                            break;
                        default:
                            break;
                    }
                }
                else {
                    owner.warningIcon.setImageResource(R.drawable.warning2_1);
                }
                // Time is in seconds, split into h:m:s. For example, 3725 becomes "1:02:05". Hours
                // are not zero-padded.
                owner.timeText.setText(
                        String.format("%01d", message.getData().getInt("Time") / 3600 )
                                +":"+ String.format("%02d", message.getData().getInt("Time")%3600 / 60)
                                +":"+String.format("%02d", message.getData().getInt("Time")%3600 %60));
                // A raw speed of 8000 displays as 8.00. The overSpeedActive flag makes the message
                // fire only on the rising crossing. Dropping below cancels notification 2 when a
                // manager is set.
                if (message.getData().getShort("SpeedValue") >= 8000) {
                    if (!owner.overSpeedActive) {
                        owner.showMessage(2, owner.getString(R.string.notify_over_speed));
                    }
                    owner.overSpeedActive = true;
                }
                else {
                    if (owner.overSpeedActive) {
                        owner.overSpeedActive = false;
                    }
                    if (owner.notificationManager != null) {
                        owner.notificationManager.cancel(2);
                    }
                }

               // Raw speed and total distance are divided by 1000, single-trip distance by 100,
               // and temperature by 10. In mile mode each distance and speed is multiplied by
               // 0.621, and °C becomes °F. For example, speed 12345 shows 12.35 km/h or 7.67 mph,
               // and temperature 250 shows 25.0°C or 77.0°F.
               if(owner.unitPrefs.getInt("nb_tag",0) == 1) {
                    owner.currentSpeedText.setText(String.format("%.2f",(message.getData().getShort("SpeedValue")/1000.0f)*(0.621)));
                    owner.averageSpeedText.setText(String.format("%.2f",(message.getData().getShort("AverageSpeedValue")/1000.0f)*(0.621)));
                    owner.temperatureText.setText(String.format("%.1f",(message.getData().getShort("Temperature")/10.0f)*9/5+32)+"°F");
                    owner.totalDistanceText.setText( String.format("%.2f", (message.getData().getInt("TotalDistance")/1000.0f)*(0.621)));
                    owner.runDistanceText.setText( String.format("%.2f", (message.getData().getInt("SingleDistance")/100.0f)*(0.621)));
                } else {
                    owner.currentSpeedText.setText(String.format("%.2f",(message.getData().getShort("SpeedValue")/1000.0f)));
                    owner.averageSpeedText.setText(String.format("%.2f",(message.getData().getShort("AverageSpeedValue")/1000.0f)));
                    owner.temperatureText.setText(String.format("%.1f",(message.getData().getShort("Temperature")/10.0f)) + "°C");
                    owner.totalDistanceText.setText( String.format("%.2f", (message.getData().getInt("TotalDistance")/1000.0f)));
                    owner.runDistanceText.setText( String.format("%.2f", (message.getData().getInt("SingleDistance")/100.0f)));
                }

                // Integer division gives whole kilometres, so 56789 stores 56. reportRide later
                // sends this value as the mileage.
                BaseApplication.setTotalMileage(message.getData().getInt("TotalDistance")/1000);
                owner.lockStateButton.getBackground().setAlpha(message.getData().getInt("State_lock"));
                owner.limitSpeedStateButton.getBackground().setAlpha(message.getData().getInt("State_limitspeed"));
                owner.bluetoothStateButton.getBackground().setAlpha(message.getData().getInt("State_bluetooth"));
                owner.remoteStateButton.getBackground().setAlpha(message.getData().getInt("State_remotecontrol"));
                owner.batteryView.setLevel(message.getData().getInt("Valsaro_batter"));
                // The shorts widen to int before multiplying, so the product cannot overflow. For
                // example, 500 × 240 = 120000, giving 12.0 W.
                float powerVal = Math.abs(BaseApplication.deviceProtocol.readShortAt(189) * BaseApplication.deviceProtocol.readShortAt(188))/10000.0f;
                owner.powerText.setText(String.format("%4.1fW", powerVal ));
                // A negative speed is shown as 0 on the gauge.
                if (message.getData().getShort("SpeedValue") >= 0) {
                    owner.speedProgress.setProgress(message.getData().getShort("SpeedValue"));
                } else {
                    owner.speedProgress.setProgress(0);
                }

                // The temperature and power gauges update only for positive values, so zero or
                // below leaves the previous reading on the gauge.
                if (message.getData().getShort("Temperature") > 0) {
                    owner.leftPinProgress.setProgress(message.getData().getShort("Temperature"));
                }

                if (powerVal > 0) {
                    owner.rightPinProgress.setProgress((int) powerVal);
                }

                // The displayed name is replaced only when the serial is valid and differs from
                // the stored one, which avoids setting the same text every 200 ms.
                String btName = BaseApplication.getSerialNumber();
                if (owner.isValidSerial(btName) && !btName.equals(DashboardFragment.btName) ) {
                        DashboardFragment.btName = btName;
                        owner.btNameText.setText(DashboardFragment.btName);
                        BaseApplication.setSerialNumber(DashboardFragment.btName);
                }

                // A report starts when none is pending, the serial is valid and the low 12 bits of
                // register 26 are at least 42; 0x102A masks to 42, so it passes. Setting
                // requesting before the call blocks the next tick, and reportRide clears it again
                // if it returns early.
                if (!owner.requesting && owner.isValidSerial(btName) && ((BaseApplication.deviceProtocol.readShortAt(26) & 0xFFF) >= 42)) {
                    owner.requesting = true;
                    owner.reportRide(AppConstants.appConnectUrl, null, btName,
                            BaseApplication.getTotalMileage(),
                            BaseApplication.getInstance().getDeviceType() == 2 ? true : false);
                }
                break;

            default:
                break;
        }
    }
}
