/*
 * Shows three temperature readings from the device in a list and keeps them current while the
 * fragment is visible. Two java.util.Timer threads run every 500 ms. One posts a poll message, and
 * the other reads three shorts from the DeviceProtocol and posts them. InformationHandler2
 * receives both: it either writes to the device or rewrites the temperatures array and refreshes
 * TemperatureAdapter, which rebuilds its rows from that array. The timers are started on attach or
 * resume and stopped on stop, destroy or the back button. The unit comes from the "nb_tag"
 * preference.
 */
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

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InformationFragment2 extends Fragment
  implements View.OnClickListener
{

  /**
   * Runs on the bodyTimer thread; it only reads the device and hands the raw values to the
   * handler, leaving all view updates to the handler's thread.
   */
  private class BodyTempTask extends TimerTask
  {
    private BodyTempTask()
    {
    }

    public void run()
    {
      Message msg = new Message();
      Bundle data = new Bundle();
      // Offsets 62, 63 and 64 are sent raw; InformationHandler2 treats them as tenths of a degree
      // Celsius, so 253 is shown as 25.3°C.
      data.putInt("Valsaro_body_temp", InformationFragment2.this.device.readShortAt(62));
      data.putInt("Valsaro_bat1_temp", InformationFragment2.this.device.readShortAt(63));
      data.putInt("Valsaro_bat2_temp", InformationFragment2.this.device.readShortAt(64));
      msg.setData(data);
      // what = 1 selects the temperature branch in InformationHandler2.
      msg.what = 1;
      InformationFragment2.this.handler.sendMessage(msg);
    }
  }

  /**
   * Runs on the pollTimer thread and only posts what = 2, which InformationHandler2 turns into a
   * device write when indication is enabled.
   */
  private class PollTask extends TimerTask
  {
    private PollTask()
    {
    }

    public void run()
    {
      Message msg = new Message();
      msg.what = 2;
      InformationFragment2.this.handler.sendMessage(msg);
    }
  }
  /**
   * Pairs each of the three titles with the same index of temperatures, under the keys the adapter
   * reads. temperatures must hold at least three entries or this throws
   * ArrayIndexOutOfBoundsException. The list is rebuilt on every call, so each adapter query sees
   * the latest values.
   */
  private ArrayList buildTemperatureItems()
  {
    ArrayList<HashMap<String, String>> arrayList = new ArrayList();
    String[] arrayOfString = new String[3];
    arrayOfString[0] = getActivity().getString(R.string.information_temperature_item1);
    arrayOfString[1] = getActivity().getString(R.string.information_temperature_item2);
    arrayOfString[2] = getActivity().getString(R.string.information_temperature_item3);
    int j = arrayOfString.length;
    for (int k = 0; k < j; k++)
    {
      HashMap<String, String> hashMap = new HashMap();
      hashMap.put("ItemTitle", arrayOfString[k]);
      hashMap.put("ItemValue", this.temperatures[k]);
      arrayList.add(hashMap);
    }
    return arrayList;
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // A new ProtocolFactory and protocol are made on every attach and replace any earlier ones.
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

  public void onClick(View v)
  {
    switch (v.getId())
    {
    // Only the title bar's left button is handled; other ids return here, while the
    // nb_TitleBtnLeft case falls out of the switch into the code below.
    default:
      return;
    case R.id.nb_TitleBtnLeft:
    }
    // The timers are stopped even when no activity is attached and the back-stack pop is skipped.
    if (getActivity() != null)
      ((MainActivity)getActivity()).popBackStackOnce();
    stopPollTimer();
    stopBodyTimer();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
    initViews();
    return this.rootView;
  }

  /**
   * Stopping here ends device reads once the fragment leaves the screen; both stop methods are
   * null-guarded, so the repeat calls from onDestroy or onClick are harmless.
   */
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
    this.bodyTimer.scheduleAtFixedRate(new BodyTempTask(), 1L, 500L);
  }

  /**
   * As in startBodyTimer, a running Timer is kept; only a fresh start resets and stops the device
   * before scheduling the poll.
   */
  public void startPollTimer()
  {
    if (this.pollTimer != null)
      return;
    this.pollTimer = new Timer();
    this.device.reset();
    this.device.stop();
    // First run after 1 ms, then every 500 ms from the scheduled start; with fixed-rate
    // scheduling, runs that fall behind are caught up rather than skipped.
    this.pollTimer.scheduleAtFixedRate(new PollTask(), 1L, 500L);
  }

  /**
   * Nulling after cancel lets a later start build a new Timer, since a cancelled Timer can't
   * accept new tasks.
   */
  public void stopBodyTimer()
  {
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
  /**
   * Built with the fragment, so messages posted from the Timer threads are handled on the Looper
   * of the thread that created the fragment.
   */
  private Handler handler = new InformationHandler2(this);
  /**
   * initViews() replaces these when nb_tag is 0 or 1; any other value keeps these strings.
   */
  String[] temperatures = { "0.0\ufffd\ufffdC", "0.0\ufffd\ufffdC", "0.0\ufffd\ufffdC" };

  /**
   * Must run after rootView is inflated: it wires the back button, picks the unit placeholders and
   * attaches the adapter.
   */
  private void initViews()
  {
    this.backButton = this.rootView.findViewById(R.id.nb_TitleBtnLeft);
    this.backButton.setOnClickListener(this);
    this.prefs = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
    // nb_tag 0 gives Celsius placeholders and 1 gives Fahrenheit; InformationHandler2 reads the
    // same key on every update.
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

    /**
     * Always 3, because the list is built from a fixed three-title array.
     */
    public int getCount()
    {
      return InformationFragment2.this.buildTemperatureItems().size();
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return 0L;
    }

    /**
     * A recycled row carries its TemperatureViewHolder in its tag, so findViewById runs only when
     * a row is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      TemperatureViewHolder viewHolder;
      if (convertView == null)
      {
        convertView = this.inflater.inflate(R.layout.item_normal_listview, null);
        viewHolder = new TemperatureViewHolder();
        viewHolder.titleText = ((TextView)convertView.findViewById(R.id.ItemTitle));
        viewHolder.valueText = ((TextView)convertView.findViewById(R.id.ItemValue));
        convertView.setTag(viewHolder);
      }
      else
        viewHolder = (TemperatureViewHolder)convertView.getTag();
      // Both texts come from a freshly built list, so after notifyDataSetChanged the rows show the
      // current temperatures.
      viewHolder.titleText.setText(((HashMap)InformationFragment2.this.buildTemperatureItems().get(position)).get("ItemTitle").toString());
      viewHolder.valueText.setText(((HashMap)InformationFragment2.this.buildTemperatureItems().get(position)).get("ItemValue").toString());
      return convertView;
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
