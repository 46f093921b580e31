/*
 * Runnable that ChangeBtNameFragment posts 100 ms after building its views. It forces the soft
 * keyboard open for the name field, using the fragment's input method manager and field.
 */
package cn.valsaro.ninedroid.ui;

import android.view.inputmethod.InputMethodManager;

class ShowBtNameInputTask implements Runnable {

	final ChangeBtNameFragment owner;

	ShowBtNameInputTask(ChangeBtNameFragment changeBtNameFragment) {
		super();
		owner = changeBtNameFragment;
	}

	@Override
	public void run() {
		owner.inputMethodManager.showSoftInput(owner.nameEditText, InputMethodManager.SHOW_FORCED);
	}
	
}
