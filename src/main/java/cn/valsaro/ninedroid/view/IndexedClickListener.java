/*
 * Binds one item index of an ActionSheetBuilder to a click. It reports that index to the callback
 * first, then dismisses the sheet's dialog, so the callback runs while the dialog is still
 * showing.
 */
package cn.valsaro.ninedroid.view;

import android.view.View;

class IndexedClickListener implements View.OnClickListener {
    final ActionSheetBuilder owner;
    private final ActionSheetBuilder.ItemClickCallback callback;
    private final int index;

    IndexedClickListener(ActionSheetBuilder actionSheetBuilder, ActionSheetBuilder.ItemClickCallback clickCallback, int index) {
        owner = actionSheetBuilder;
        callback = clickCallback;
        this.index = index;
    }

    public void onClick(View view) {
        callback.onSelected(index);
        owner.dialog.dismiss();
    }
}
