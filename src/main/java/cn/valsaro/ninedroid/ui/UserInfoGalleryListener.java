/*
 * Action-sheet callback that starts the activity's pickPhoto flow for any selected index; the
 * index itself is ignored.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.view.ActionSheetBuilder;

class UserInfoGalleryListener implements ActionSheetBuilder.ItemClickCallback {
    final UserInfoActivity activity;

    UserInfoGalleryListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int index) {
        activity.pickPhoto();
    }
}
