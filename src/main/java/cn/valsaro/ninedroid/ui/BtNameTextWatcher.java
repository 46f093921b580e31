/*
 * Keeps the name field of ChangeBtNameFragment to at most eight letters or digits. After each edit
 * that breaks this rule it shows a warning toast, deletes the character just before the cursor,
 * writes the text back into the field and puts the cursor at the saved start position.
 */
package cn.valsaro.ninedroid.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class BtNameTextWatcher implements TextWatcher {
    
	final ChangeBtNameFragment owner;
    private CharSequence text;
    private int selectionStart;
    private int selectionEnd;
    
    BtNameTextWatcher(ChangeBtNameFragment changeBtNameFragment){
    	owner = changeBtNameFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
        // Only the reference handed in before the edit is kept. afterTextChanged checks its length
        // and content, not the Editable it receives.
        text = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }

    @Override
    public void afterTextChanged(Editable s){
        selectionStart = owner.nameEditText.getSelectionStart();
        selectionEnd = owner.nameEditText.getSelectionEnd();
        // Example: typing a ninth character at the end of "ABCDEFGH" puts the cursor at 9, so
        // delete(8, 9) removes that character. A character such as '-' fails the pattern check and
        // is removed the same way.
        if(text.length() > 8 || !owner.isValidBtName(text.toString())){
            UiFileUtils.showToast(owner.getActivity(), R.string.setting_other_bt_name_waring);
            s.delete(selectionStart - 1, selectionEnd);
            int i = selectionStart;
            owner.nameEditText.setText(s);
            owner.nameEditText.setSelection(i);
        }
    }
    
}
