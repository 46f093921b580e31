/*
 * Limits the PIN field to seven characters: when the text recorded in beforeTextChanged is longer
 * than that, afterTextChanged shows a warning and removes the character just before the cursor.
 */
package cn.valsaro.ninedroid.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class MaxLengthTextWatcher
  implements TextWatcher
{
  private CharSequence previousText;
  private int selectionEnd;
  private int selectionStart;
  final SoundSettingFragment outer;

  MaxLengthTextWatcher(SoundSettingFragment outer)
  {
    this.outer = outer;
  }

  public void afterTextChanged(Editable s)
  {
    this.selectionStart = this.outer.inputEdit.getSelectionStart();
    this.selectionEnd = this.outer.inputEdit.getSelectionEnd();
    if (this.previousText.length() > 7)
    {
      UiFileUtils.showToast(this.outer.getActivity(), R.string.input_waring2);
      // The range runs from one before the selection start to the selection end; with the cursor
      // at 8 after an eighth digit, range 7..8 removes that digit.
      s.delete(-1 + this.selectionStart, this.selectionEnd);
      int i = this.selectionStart;
      this.outer.inputEdit.setText(s);
      this.outer.inputEdit.setSelection(i);
    }
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    this.previousText = s;
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
