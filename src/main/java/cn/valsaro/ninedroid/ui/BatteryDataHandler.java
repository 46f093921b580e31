/*
 * Turns message 1 into three percentage strings in the owner fragment's values, e.g. 87 becomes
 * "87%", then refreshes the owner's list; other message codes are ignored.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class BatteryDataHandler extends Handler {
    final ElectricityFragment owner;

    BatteryDataHandler(ElectricityFragment fragment) {
        owner = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        if(msg.what ==1){
            owner.values[0] = String.valueOf(msg.getData().getInt("Valsaro_btc"))+"%";
            owner.values[1] = String.valueOf(msg.getData().getInt("Valsaro_btc1"))+"%";
            owner.values[2] = String.valueOf(msg.getData().getInt("Valsaro_btc2"))+"%";
            owner.adapter.notifyDataSetChanged();
        }

    }
}
