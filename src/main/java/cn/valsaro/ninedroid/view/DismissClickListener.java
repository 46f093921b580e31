/*
 * Dismisses the dialog held by the owning ActionSheetBuilder when clicked, reading its dialog
 * field at click time.
 */
package cn.valsaro.ninedroid.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ActionSheetBuilder owner;

    DismissClickListener(ActionSheetBuilder actionSheetBuilder) {
        owner = actionSheetBuilder;
    }

    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
