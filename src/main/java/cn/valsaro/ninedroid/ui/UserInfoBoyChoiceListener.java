/*
 * Applies the boy choice from the action sheet: it sets the boy label and icon and stores gender
 * code "1" on the activity, whatever index was tapped.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.ActionSheetBuilder;

class UserInfoBoyChoiceListener implements ActionSheetBuilder.ItemClickCallback {
    final UserInfoActivity activity;

    UserInfoBoyChoiceListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int which) {
        activity.genderView.setText(R.string.user_info_gender_boy);
        activity.genderIcon.setImageResource(R.drawable.sex_boy);
        activity.gender = "1";
    }
}
