/*
 * Action-sheet callback that starts the activity's takePhoto flow for any selected index; the
 * index itself is ignored.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.view.ActionSheetBuilder;

class UserInfoCameraListener implements ActionSheetBuilder.ItemClickCallback {
    final UserInfoActivity activity;

    UserInfoCameraListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int index) {
        activity.takePhoto();
    }
}
