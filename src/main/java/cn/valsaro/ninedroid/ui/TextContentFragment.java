package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextContentFragment extends Fragment
{
  private String content = "???";

  /**
   * Repeats the text 20 times, separated by spaces, and drops the final space. "ab" gives 59
   * characters; an empty string gives 19 spaces.
   */
  public static TextContentFragment newInstance(String paramString)
  {
    TextContentFragment localTextContentFragment = new TextContentFragment();
    StringBuilder localStringBuilder = new StringBuilder();
    for (int j = 0; j < 20; j++)
      localStringBuilder.append(paramString).append(" ");
    localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
    localTextContentFragment.content = localStringBuilder.toString();
    return localTextContentFragment;
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Overwrites the content only when the bundle holds the key that onSaveInstanceState() writes.
    if ((paramBundle != null) && (paramBundle.containsKey("TestFragment:Content")))
      this.content = paramBundle.getString("TestFragment:Content");
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    TextView localTextView = new TextView(getActivity());
    // 17 is Gravity.CENTER; -1 below is MATCH_PARENT for both dimensions.
    localTextView.setGravity(17);
    localTextView.setText(this.content);
    // The size is scaled by screen density, so it grows on denser screens.
    localTextView.setTextSize(20.0F * getResources().getDisplayMetrics().density);
    localTextView.setPadding(20, 20, 20, 20);
    LinearLayout localLinearLayout = new LinearLayout(getActivity());
    localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    localLinearLayout.setGravity(17);
    localLinearLayout.addView(localTextView);
    return localLinearLayout;
  }

  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    paramBundle.putString("TestFragment:Content", this.content);
  }
}
