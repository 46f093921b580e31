/*
 * Runnable that shows a warning dialog with a single confirm button. That button's listener,
 * UpdateDialogDismissListener, only dismisses the dialog. The activity comes from the fragment
 * field of the BluetoothControlFragment.StatusQueryTask it holds, so that activity must still be
 * attached when the task runs.
 */
package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;

import cn.valsaro.ninedroid.R;

class ShowUpdateDialogTask implements Runnable {

    final cn.valsaro.ninedroid.ui.BluetoothControlFragment.StatusQueryTask owner;

    ShowUpdateDialogTask(cn.valsaro.ninedroid.ui.BluetoothControlFragment.StatusQueryTask statusquerytask) {
        super();
        owner = statusquerytask;
    }

    @Override
    public void run() {
        (new AlertDialog.Builder(owner.fragment.getActivity()))
                .setTitle(R.string.waring)
                .setMessage(R.string.nb_updatefirst)
                .setPositiveButton(R.string.sure, new UpdateDialogDismissListener(this))
        .show();
    }
}
