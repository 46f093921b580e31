/*
 * Runnable that PairingCodeFragment posts 100 ms after building its views. It forces the soft
 * keyboard open for the code field, using the fragment's input method manager and field.
 */
package cn.valsaro.ninedroid.ui;

import android.view.inputmethod.InputMethodManager;

class ShowPairingInputTask implements Runnable {

	final PairingCodeFragment owner;

	ShowPairingInputTask(PairingCodeFragment pairingCodeFragment) {
		super();
		owner = pairingCodeFragment;
	}

	@Override
	public void run() {
		owner.inputMethodManager.showSoftInput(owner.codeEditText, InputMethodManager.SHOW_FORCED);
	}
}
