/*
 * Editor action listener that runs the register activity's validateInput on any action, whatever
 * the id; returning false lets the TextView apply its default handling afterward.
 */
package cn.valsaro.ninedroid.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class RegisterEditorActionListener implements TextView.OnEditorActionListener {

    final UserRegisterActivity activity;

    RegisterEditorActionListener(UserRegisterActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView inputView, int id, KeyEvent keyEvent) {
        this.activity.validateInput();
        return false;
    }
}
