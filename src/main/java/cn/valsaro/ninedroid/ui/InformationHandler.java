/*
 * Applies timer messages from InformationFragment on the handler's thread: message 1 formats the
 * eight counters into the list, and message 2 writes the byte pair (50, 24) while indication is
 * enabled.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.util.UiFileUtils;

class InformationHandler extends Handler {
    final InformationFragment fragment;

    InformationHandler(InformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The key order here sets the row order: index 0 is the combined value from shorts
            // 50–51, and index 4 is the single short at 58. The array is replaced whole, then the
            // adapter redraws.
            case 1:
                fragment.itemValues = new String[]{UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_total_yunxing_time")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_total_qixing_time")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_total_zhuli_time")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_total_yaokong_time")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_run_tim_sig")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_rid_tim_sig")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_ass_tim_sig")),
                        UiFileUtils.formatDuration(msg.getData().getInt("Valsaro_rem_tim_sig"))};
                fragment.listAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Checked on each poll rather than once, so writes stop whenever it reports false.
                if (fragment.deviceManager.isIndicationEnabled()) {
                    fragment.deviceData.writeBytePair((byte) 50, (byte) 24);
                }
                break;
        }
    }
}
