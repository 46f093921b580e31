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

  MaxLengthTextWatcher(SoundSettingFragment paramSoundSettingFragment)
  {
    this.outer = paramSoundSettingFragment;
  }

  /**
   * Past seven characters a toast shows and the character before the cursor is deleted. For
   * example, an eighth digit typed at the end is removed.
   */
  public void afterTextChanged(Editable paramEditable)
  {
    this.selectionStart = this.outer.inputEdit.getSelectionStart();
    this.selectionEnd = this.outer.inputEdit.getSelectionEnd();
    if (this.previousText.length() > 7)
    {
      UiFileUtils.showToast(this.outer.getActivity(), R.string.input_waring2);
      paramEditable.delete(-1 + this.selectionStart, this.selectionEnd);
      int i = this.selectionStart;
      this.outer.inputEdit.setText(paramEditable);
      this.outer.inputEdit.setSelection(i);
    }
  }

  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // Kept for the length check in afterTextChanged.
    this.previousText = paramCharSequence;
  }

  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
