/*
 * On message 1, writes the request covering the three shorts BatteryPollTask reads, but only while
 * indication is enabled; other codes do nothing.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class ElectricityRefreshHandler extends Handler {
    final ElectricityFragment owner;

    ElectricityRefreshHandler(ElectricityFragment fragment) {
        owner = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                // request the battery percentage registers
                if(owner.deviceManager.isIndicationEnabled()){
                    owner.deviceRegisters.writeBytePair((byte) 34, (byte) 6);
                }
                break;
        }
    }
}
