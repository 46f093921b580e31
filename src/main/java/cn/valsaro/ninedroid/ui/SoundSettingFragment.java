/*
 * Sound settings screen that shows the serial number, two volumes and the alarm state from the
 * device's register data, and writes user changes back through DeviceProtocol. HeartbeatTask posts
 * message 2 every 500 ms; on it SoundSettingHandler writes a fixed byte pair and, until snReceived
 * is set, a request command. PowerOnQueryTask polls every 100 ms and, once the device count
 * reaches 20, packs registers 128-136 into message 1 and sets snReceived, after which the next
 * message 2 stops both timers.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.Timer;
import java.util.TimerTask;

public class SoundSettingFragment extends Fragment
  implements View.OnClickListener
{
  SwitchButton alarmSwitch;
  private View backButton;
  /**
   * Built in onAttach together with device; its isIndicationEnabled result gates every write to
   * the device from this fragment, its listeners and SoundSettingHandler.
   */
  ProtocolFactory connectionManager;
  DeviceProtocol device;
  /**
   * Bound to the looper of the thread that constructs the fragment; timer tasks and PinSaveThread
   * post here so the views are updated on that thread.
   */
  private Handler handler = new Handler(new SoundSettingHandler(this));
  private Timer heartbeatTimer;
  /**
   * Replaced by a new field on each tap of the syllable item; MaxLengthTextWatcher,
   * ConfirmInputListener and PinSaveThread read it.
   */
  EditText inputEdit;
  private View modeItem;
  private View modeItem2;
  private Timer queryTimer;
  private View rootView;
  /**
   * Written by the query task and read by the handler's message 2; startHeartbeat resets it to
   * false.
   */
  boolean snReceived;
  TextView soundValue1;
  TextView soundValue2;
  private View syllableItem;
  TextView syllableValue;
  SeekBar volumeSeekBar;
  SeekBar noteSeekBar;

  /**
   * Needs rootView inflated first, so onCreateView calls it. modeItem and modeItem2 send clicks to
   * onClick, which has no case for them.
   */
  private void bindViews()
  {
    this.backButton = this.rootView.findViewById(R.id.ivTitleBtnLeft);
    this.backButton.setOnClickListener(this);
    this.modeItem = this.rootView.findViewById(R.id.item_sound_mode);
    this.modeItem.setOnClickListener(this);
    this.syllableItem = this.rootView.findViewById(R.id.item_sound_syllable);
    this.syllableItem.setOnClickListener(this);
    this.modeItem2 = this.rootView.findViewById(R.id.item_sound_mode2);
    this.modeItem2.setOnClickListener(this);
    this.syllableValue = ((TextView)this.rootView.findViewById(R.id.sound_syllable_value));
    this.soundValue1 = ((TextView)this.rootView.findViewById(R.id.soundValue1));
    this.soundValue2 = ((TextView)this.rootView.findViewById(R.id.soundValue2));
    this.volumeSeekBar = ((SeekBar)this.rootView.findViewById(R.id.seekbar_sound1));
    this.volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener());
    this.noteSeekBar = ((SeekBar)this.rootView.findViewById(R.id.seekbar_sound2));
    this.noteSeekBar.setOnSeekBarChangeListener(new NoteVolumeSeekListener());
    this.alarmSwitch = ((SwitchButton)this.rootView.findViewById(R.id.alarm_switch));
    this.alarmSwitch.setOnCheckedChangeListener(new AlarmSwitchListener(this));
  }

  /**
   * The switch has only a default branch, so every value, whether from register 128 or 134, yields
   * the first mode string.
   */
  public String getModeName(int mode)
  {
    switch (mode)
    {
    default:
      return getString(R.string.setting_sound_mode_item1);
    }
  }

  /**
   * Timers start here only if byte 2 of the device data is 1 and indications are enabled. Querying
   * is never started anywhere else, and onResume() restarts only a stopped heartbeat.
   */
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.connectionManager = new ProtocolFactory();
    this.device = this.connectionManager.createProtocol();
    if ((this.device.readByteAt(2) == 1) && (this.connectionManager.isIndicationEnabled()))
    {
      startHeartbeat();
      startQuerying();
    }
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    // If getActivity() is null the pop is skipped, but both timers still stop.
    case R.id.ivTitleBtnLeft:
      if (getActivity() != null)
        ((MainActivity)getActivity()).popBackStackOnce();
      stopHeartbeat();
      stopQuerying();
      break;
    case R.id.item_sound_syllable:
      this.inputEdit = new EditText(getActivity());
      // 2 is InputType.TYPE_CLASS_NUMBER. The DigitsKeyListener set next limits keys to 0-9, which
      // PinSaveThread relies on when it subtracts '0' from each character.
      this.inputEdit.setInputType(2);
      this.inputEdit.setHint(R.string.input_waring);
      this.inputEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
      this.inputEdit.addTextChangedListener(new MaxLengthTextWatcher(this));
      new AlertDialog.Builder(getActivity()).setTitle(R.string.input).setView(this.inputEdit).setPositiveButton(R.string.sure, new ConfirmInputListener(this)).setNegativeButton(R.string.cancel, null).show();
      break;
    default:
      break;
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_setting_sound, container, false);
    bindViews();
    return this.rootView;
  }

  public void onStop()
  {
    super.onStop();
    stopHeartbeat();
    stopQuerying();
  }

  /**
   * Only the heartbeat restarts here, and only when it is not running and onAttach's rule holds.
   * Querying is not resumed.
   */
  public void onResume()
  {
    super.onResume();
    if ((this.heartbeatTimer == null) && (this.device.readByteAt(2) == 1) && (this.connectionManager.isIndicationEnabled()))
      startHeartbeat();
  }

  public void onDestroy()
  {
    super.onDestroy();
    stopHeartbeat();
    stopQuerying();
  }

  /**
   * Reuses the timer if one exists and clears the device state with reset and stop. It then
   * schedules HeartbeatTask 1 ms from now and every 500 ms after.
   */
  public void startHeartbeat()
  {
    if (this.heartbeatTimer == null)
      this.heartbeatTimer = new Timer();
    this.device.reset();
    this.device.stop();
    // Cleared so the handler sends the request command again until the query task fills a new
    // bundle.
    this.snReceived = false;
    this.heartbeatTimer.scheduleAtFixedRate(new HeartbeatTask(), 1L, 500L);
  }

  /**
   * Register data is checked every 100 ms, five times per heartbeat period.
   */
  public void startQuerying()
  {
    if (this.queryTimer == null)
      this.queryTimer = new Timer();
    this.queryTimer.scheduleAtFixedRate(new PowerOnQueryTask(), 1L, 100L);
  }

  public void stopHeartbeat()
  {
    if (this.heartbeatTimer != null)
    {
      this.heartbeatTimer.cancel();
      // A cancelled Timer cannot schedule again, so the field is nulled and the next start creates
      // a fresh one.
      this.heartbeatTimer = null;
    }
  }

  public void stopQuerying()
  {
    if (this.queryTimer != null)
    {
      this.queryTimer.cancel();
      this.queryTimer = null;
    }
  }

  private class HeartbeatTask extends TimerTask
  {
    private HeartbeatTask()
    {
    }

    public void run()
    {
      Message msg = new Message();
      msg.what = 2;
      SoundSettingFragment.this.handler.sendMessage(msg);
    }
  }

  private class PowerOnQueryTask extends TimerTask
  {
    private PowerOnQueryTask()
    {
    }

    public void run()
    {
      // Below 20 the tick does nothing; with a count of 19 it returns, and the next try comes 100
      // ms later.
      if (SoundSettingFragment.this.device.getCount() < 20)
        return;
      // registers 129-132 hold the serial digits, two per register
      char[] arrayOfChar = new char[7];
      short[] arrayOfShort1 = ByteConverter.splitShort(SoundSettingFragment.this.device.readShortAt(129));
      arrayOfChar[0] = (char)arrayOfShort1[0];
      arrayOfChar[1] = (char)arrayOfShort1[1];
      short[] arrayOfShort2 = ByteConverter.splitShort(SoundSettingFragment.this.device.readShortAt(130));
      arrayOfChar[2] = (char)arrayOfShort2[0];
      arrayOfChar[3] = (char)arrayOfShort2[1];
      short[] arrayOfShort3 = ByteConverter.splitShort(SoundSettingFragment.this.device.readShortAt(131));
      arrayOfChar[4] = (char)arrayOfShort3[0];
      arrayOfChar[5] = (char)arrayOfShort3[1];
      arrayOfChar[6] = (char)ByteConverter.splitShort(SoundSettingFragment.this.device.readShortAt(132))[0];
      // Each value is offset by 48, the code of '0', so a digit value of 3 becomes the character
      // '3'.
      String str = new StringBuilder(String.valueOf((char)(48 + arrayOfChar[0]))).append((char)(48 + arrayOfChar[1])).append((char)(48 + arrayOfChar[2])).append((char)(48 + arrayOfChar[3])).append((char)(48 + arrayOfChar[4])).append((char)(48 + arrayOfChar[5])).append((char)(48 + arrayOfChar[6])).toString();
      Message msg = new Message();
      Bundle data = new Bundle();
      // Registers 128 and 134 become mode names; 133, 135 and 136 are passed as raw ints for the
      // handler to show.
      data.putString("Valsaro_poweron_mode", SoundSettingFragment.this.getModeName(SoundSettingFragment.this.device.readShortAt(128)));
      data.putString("Valsaro_poweron_sn", str);
      data.putInt("Valsaro_poweron_volm", SoundSettingFragment.this.device.readShortAt(133));
      data.putString("Valsaro_note_mode", SoundSettingFragment.this.getModeName(SoundSettingFragment.this.device.readShortAt(134)));
      data.putInt("Valsaro_note_volm", SoundSettingFragment.this.device.readShortAt(135));
      data.putInt("Valsaro_backward_alarm", SoundSettingFragment.this.device.readShortAt(136));
      // Set before message 1 is sent, so the next message 2 sees it and stops both timers.
      SoundSettingFragment.this.snReceived = true;
      msg.setData(data);
      msg.what = 1;
      SoundSettingFragment.this.handler.sendMessage(msg);
    }
  }

  /**
   * Runs off the UI thread: turns the PIN text into digit values, writes them to the device, then
   * sends the text to the handler as message 3.
   */
  class PinSaveThread extends Thread
  {
    public PinSaveThread(String name)
    {
    	super(name);
    }

    public void run()
    {
      super.run();
      Message msg = new Message();
      Bundle bundle = new Bundle();
      String str1 = SoundSettingFragment.this.inputEdit.getText().toString();
      char[] arrayOfChar = str1.toCharArray();
      // Each character minus '0' gives its digit, so "1234567" becomes 1,2,3,4,5,6,7 in indexes
      // 0-6, and index 7 holds a zero.
      byte[] arrayOfByte = new byte[8];
      for (int i = 0; i < arrayOfChar.length; i++)
        arrayOfByte[i] = ((byte)(arrayOfChar[i] - '0'));
      arrayOfByte[7] = 0;
      if (SoundSettingFragment.this.connectionManager.isIndicationEnabled())
      {
        // The packet is followed by the same byte pair the heartbeat sends. Both are skipped when
        // indications are off, yet the text is still displayed.
        SoundSettingFragment.this.device.writePacket((byte) -127, (byte) 4, arrayOfByte);
        SoundSettingFragment.this.device.writeBytePair((byte) -128, (byte) 18);
      }
      String str2 = str1;
      bundle.putString("data", str2);
      msg.setData(bundle);
      msg.what = 3;
      SoundSettingFragment.this.handler.sendMessage(msg);
    }
  }

  /**
   * Writes each progress change to the device and mirrors it in soundValue1. fromUser is not
   * checked, so progress set by SoundSettingHandler from device data is written back too.
   */
  class VolumeSeekListener
    implements SeekBar.OnSeekBarChangeListener
  {
    VolumeSeekListener()
    {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      if (SoundSettingFragment.this.connectionManager.isIndicationEnabled())
        SoundSettingFragment.this.device.writeShort((byte) -123, (short)progress);
      SoundSettingFragment.this.soundValue1.setText(new StringBuilder(String.valueOf(progress)).toString());
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
  }
  
  /**
   * Same pattern for the note volume, with its own first argument to writeShort and soundValue2 as
   * the label.
   */
  class NoteVolumeSeekListener
    implements SeekBar.OnSeekBarChangeListener
  {
    NoteVolumeSeekListener()
    {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      if (SoundSettingFragment.this.connectionManager.isIndicationEnabled())
        SoundSettingFragment.this.device.writeShort((byte) -121, (short)progress);
      SoundSettingFragment.this.soundValue2.setText(new StringBuilder(String.valueOf(progress)).toString());
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
  }
}
