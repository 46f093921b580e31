/*
 * Applies the girl choice from the action sheet: it sets the girl label and icon and stores gender
 * code "2" on the activity, whatever index was tapped.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.ActionSheetBuilder;

class UserInfoGirlChoiceListener implements ActionSheetBuilder.ItemClickCallback {
    final UserInfoActivity activity;

    UserInfoGirlChoiceListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int which) {
        activity.genderView.setText(R.string.user_info_gender_girl);
        activity.genderIcon.setImageResource(R.drawable.sex_girl);
        activity.gender = "2";
    }
}
