/*
 * Caps the code field of PairingCodeFragment at six characters. After an edit that makes the text
 * longer, it shows a warning toast, deletes the character just before the cursor, writes the text
 * back and sets the cursor to the saved start position.
 */
package cn.valsaro.ninedroid.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class PairingCodeTextWatcher implements TextWatcher {
    
	final PairingCodeFragment owner;
    private CharSequence text;
    private int selectionStart;
    private int selectionEnd;
    
    PairingCodeTextWatcher(PairingCodeFragment pairingCodeFragment){
    	owner = pairingCodeFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
        // Only the reference is kept here; its length is checked later in afterTextChanged.
        text = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }

    @Override
    public void afterTextChanged(Editable s){
        selectionStart = owner.codeEditText.getSelectionStart();
        selectionEnd = owner.codeEditText.getSelectionEnd();
        // Example: with "123456" and the cursor at the end, typing 7 moves the cursor to 7, and
        // delete(6, 7) removes the new digit.
        if(text.length() > 6){
            UiFileUtils.showToast(owner.getActivity(), R.string.other_input_waring2);
            s.delete(selectionStart - 1, selectionEnd);
            int i = selectionStart;
            owner.codeEditText.setText(s);
            owner.codeEditText.setSelection(i);
        }
    }
    
}
