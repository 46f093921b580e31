/*
 * Applies a stored checked state to a SwitchButton when run. postSetChecked uses it to defer the
 * change until an animation has ended.
 */
package cn.valsaro.ninedroid.view;

class SetCheckedRunnable implements Runnable {
    final SwitchButton button;
    private final boolean checked;

    SetCheckedRunnable(SwitchButton switchButton, boolean checked) {
        button = switchButton;
        this.checked = checked;
    }

    public void run() {
        button.setChecked(checked);
    }
}
