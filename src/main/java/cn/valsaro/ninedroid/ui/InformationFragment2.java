package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows three temperatures in a list, refreshed by two 500 ms timers that post to
 * InformationHandler2.
 */
public class InformationFragment2 extends Fragment
  implements View.OnClickListener
{

  /**
   * Runs on the Timer thread, so it only reads the device and posts; InformationHandler2 formats
   * the values on the handler's thread.
   */
  private class BodyTempTask extends TimerTask
  {
    private BodyTempTask()
    {
    }

    public void run()
    {
      Message localMessage = new Message();
      Bundle localBundle = new Bundle();
      localBundle.putInt("Valsaro_body_temp", InformationFragment2.this.device.readShortAt(62));
      localBundle.putInt("Valsaro_bat1_temp", InformationFragment2.this.device.readShortAt(63));
      localBundle.putInt("Valsaro_bat2_temp", InformationFragment2.this.device.readShortAt(64));
      localMessage.setData(localBundle);
      // Code 1 makes InformationHandler2 reformat the three values.
      localMessage.what = 1;
      InformationFragment2.this.handler.sendMessage(localMessage);
    }
  }

  private class PollTask extends TimerTask
  {
    private PollTask()
    {
    }

    public void run()
    {
      Message localMessage = new Message();
      // Code 2 makes InformationHandler2 write to the device if indication is still enabled.
      localMessage.what = 2;
      InformationFragment2.this.handler.sendMessage(localMessage);
    }
  }
  /**
   * Rebuilt on every adapter call, so the list always shows the current temperatures array. It
   * needs at least three entries and an attached activity.
   */
  private ArrayList buildTemperatureItems()
  {
    ArrayList<HashMap<String, String>> localArrayList = new ArrayList();
    String[] arrayOfString = new String[3];
    arrayOfString[0] = getActivity().getString(R.string.information_temperature_item1);
    arrayOfString[1] = getActivity().getString(R.string.information_temperature_item2);
    arrayOfString[2] = getActivity().getString(R.string.information_temperature_item3);
    int j = arrayOfString.length;
    for (int k = 0; k < j; k++)
    {
      HashMap<String, String> localHashMap = new HashMap();
      localHashMap.put("ItemTitle", arrayOfString[k]);
      localHashMap.put("ItemValue", this.temperatures[k]);
      localArrayList.add(localHashMap);
    }
    return localArrayList;
  }

  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    this.connector = new ProtocolFactory();
    this.device = this.connector.createProtocol();
    // Timers start here only when byte 2 reads 1 and indication is enabled; otherwise nothing
    // polls until onResume() runs.
    if ((this.device.readByteAt(2) == 1) && (this.connector.isIndicationEnabled()))
    {
      startPollTimer();
      startBodyTimer();
    }
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    // Only the back button is handled; every other id returns without stopping the timers.
    case R.id.nb_TitleBtnLeft:
    }
    if (getActivity() != null)
      ((MainActivity)getActivity()).popBackStackOnce();
    stopPollTimer();
    stopBodyTimer();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = inflater.inflate(R.layout.fragment_information_listview, paramViewGroup, false);
    initViews();
    return this.rootView;
  }

  public void onStop()
  {
    super.onStop();
    stopPollTimer();
    stopBodyTimer();
  }

  /**
   * Restarts both timers after onStop() stopped them; running ones are kept.
   */
  public void onResume()
  {
    super.onResume();
    startPollTimer();
    startBodyTimer();
  }

  public void onDestroy()
  {
    super.onDestroy();
    stopPollTimer();
    stopBodyTimer();
  }

  /**
   * A running Timer is kept, so a second call without a stop adds no task.
   */
  public void startBodyTimer()
  {
    if (this.bodyTimer != null)
      return;
    this.bodyTimer = new Timer();
    Timer localTimer = this.bodyTimer;
    BodyTempTask localBodyTempTask = new BodyTempTask();
    BaseApplication.getInstance();
    localTimer.scheduleAtFixedRate(localBodyTempTask, 1L, 500L);
  }

  public void startPollTimer()
  {
    if (this.pollTimer != null)
      return;
    this.pollTimer = new Timer();
    // The device is reset and stopped before polling begins, so every poll starts from that state.
    this.device.reset();
    this.device.stop();
    Timer localTimer = this.pollTimer;
    PollTask localPollTask = new PollTask();
    BaseApplication.getInstance();
    localTimer.scheduleAtFixedRate(localPollTask, 1L, 500L);
  }

  public void stopBodyTimer()
  {
    // A cancelled Timer cannot take new tasks, so the field is cleared and the next start creates
    // a fresh one.
    if (this.bodyTimer != null)
    {
      this.bodyTimer.cancel();
      this.bodyTimer = null;
    }
  }

  public void stopPollTimer()
  {
    if (this.pollTimer != null)
    {
      this.pollTimer.cancel();
      this.pollTimer = null;
    }
  }

  private final int unitMode = 0;
  private View rootView;
  private View backButton;
  private View titleView;
  private ListView listView;
  TemperatureAdapter adapter;
  SharedPreferences prefs;
  ProtocolFactory connector;
  DeviceProtocol device;
  private Timer bodyTimer;
  private Timer pollTimer;
  private Handler handler = new InformationHandler2(this);
  String[] temperatures = { "0.0\ufffd\ufffdC", "0.0\ufffd\ufffdC", "0.0\ufffd\ufffdC" };

  private void initViews()
  {
    this.backButton = this.rootView.findViewById(R.id.nb_TitleBtnLeft);
    this.backButton.setOnClickListener(this);
    this.prefs = getActivity().getSharedPreferences("isChange", 0);
    // nb_tag 0 selects Celsius and 1 Fahrenheit; any other value keeps the field's initial
    // strings.
    if (this.prefs.getInt("nb_tag", 0) == 0)
      this.temperatures = new String[] { "0.0°C", "0.0°C", "0.0°C" };
    if (this.prefs.getInt("nb_tag", 0) == 1)
      this.temperatures = new String[] { "0.0°F", "0.0°F", "0.0°F" };
    this.titleView = this.rootView.findViewById(R.id.nb_titleName);
    ((TextView)this.titleView).setText(R.string.information_item5);
    this.listView = ((ListView)this.rootView.findViewById(R.id.nb_listView));
    this.adapter = new TemperatureAdapter(getActivity());
    this.listView.setAdapter(this.adapter);
  }

  class TemperatureAdapter extends BaseAdapter
  {
    LayoutInflater inflater;

    public TemperatureAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
      // Always 3, one row per temperature.
      return InformationFragment2.this.buildTemperatureItems().size();
    }

    public Object getItem(int paramInt)
    {
      return null;
    }

    public long getItemId(int paramInt)
    {
      return 0L;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      TemperatureViewHolder viewHolder;
      // Inflates and builds a holder only for new rows; recycled rows reuse the holder stored in
      // the tag.
      if (paramView == null)
      {
        paramView = this.inflater.inflate(R.layout.item_normal_listview, null);
        viewHolder = new TemperatureViewHolder();
        viewHolder.titleText = ((TextView)paramView.findViewById(R.id.ItemTitle));
        viewHolder.valueText = ((TextView)paramView.findViewById(R.id.ItemValue));
        paramView.setTag(viewHolder);
      }
      else
        viewHolder = (TemperatureViewHolder)paramView.getTag();
      viewHolder.titleText.setText(((HashMap)InformationFragment2.this.buildTemperatureItems().get(paramInt)).get("ItemTitle").toString());
      viewHolder.valueText.setText(((HashMap)InformationFragment2.this.buildTemperatureItems().get(paramInt)).get("ItemValue").toString());
      return paramView;
    }

    public final class TemperatureViewHolder
    {
      public TextView titleText;
      public TextView valueText;

      public TemperatureViewHolder()
      {
      }
    }
  }
}
