/*
 * Displays one string centered in a full-size LinearLayout built in code, with no layout file.
 * newInstance() sets the text. onSaveInstanceState() and onCreate() carry it across recreation
 * under the key "TestFragment:Content". Without that, a fragment rebuilt through the no-argument
 * constructor would lose the field.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextContentFragment extends Fragment
{
  /**
   * Shown as-is when the fragment is made without newInstance() and has no saved content.
   */
  private String content = "???";

  public static TextContentFragment newInstance(String text)
  {
    TextContentFragment textContentFragment = new TextContentFragment();
    StringBuilder stringBuilder = new StringBuilder();
    // Joins 20 copies of text with single spaces; deleting the last character drops the trailing
    // space, so "ab" becomes 20 copies totalling 59 characters.
    for (int j = 0; j < 20; j++)
      stringBuilder.append(text).append(" ");
    stringBuilder.deleteCharAt(-1 + stringBuilder.length());
    textContentFragment.content = stringBuilder.toString();
    return textContentFragment;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Overwrites the content only when the bundle holds the key that onSaveInstanceState() writes.
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("TestFragment:Content")))
      this.content = savedInstanceState.getString("TestFragment:Content");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    TextView textView = new TextView(getActivity());
    textView.setGravity(Gravity.CENTER);
    textView.setText(this.content);
    // Scales 20 by the display density, e.g. 40 at density 2.0; the padding is 20 raw pixels on
    // each side.
    textView.setTextSize(20.0F * getResources().getDisplayMetrics().density);
    textView.setPadding(20, 20, 20, 20);
    LinearLayout linearLayout = new LinearLayout(getActivity());
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.addView(textView);
    return linearLayout;
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("TestFragment:Content", this.content);
  }
}
