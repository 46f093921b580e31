/*
 * While the page is resumed, a Timer asks the vehicle for the serial-number registers every 500 ms
 * and, in the same pass, decodes the protocol's register table into text. That text goes to the
 * main thread as message 2 for SnHandlerCallback. Save checks the typed text, writes it as one
 * 7-register packet, then toasts and leaves the page. The fragment keeps its own ProtocolFactory
 * and protocol from createProtocol, and checks the factory's notify and indication flags before
 * sending.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.util.UiFileUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the device's serial number and extra code, and writes a new serial number. The serial is
 * registers 16 to 22 (14 ASCII chars, low byte first); the extra code is the three registers after
 * it, 23 to 25, shown as InformationFragment3 shows them.
 */
public class SNManagerFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	
    private View titleLeftButton;
    private TextView titleView;
    
	private ProtocolFactory device;

	private DeviceProtocol protocol;

	/**
	 * Created in onCreateView on the main thread, so the TimerTask's messages and the keyboard
	 * runnable run there.
	 */
	private Handler handler;
	private Timer pollTimer;
	InputMethodManager inputMethodManager;
	private TextView saveButton;
	String snValue;
	TextView snView;
	TextView extraCodeView;
	EditText targetSnInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		device = new ProtocolFactory();
		protocol = device.createProtocol();
		rootView = inflater.inflate(R.layout.fragment_sn_manager, container, false);
		// Must exist before initViews, which posts the keyboard runnable to it.
		handler = new Handler(new SnHandlerCallback(this));
		initViews();
		return rootView;
	}

    @Override
    public void onResume(){
        super.onResume();
        // Polling runs only while the page is visible; a second start is ignored while a timer
        // exists.
        startPolling();
    }

    @Override
    public void onPause(){
        // Stopped before super.onPause, so no further read is scheduled once the page leaves.
        stopPolling();
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Hides any soft keyboard still attached to the input's window.
        if(inputMethodManager != null && inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(targetSnInput.getWindowToken(), 0);
    }
    
    private void initViews(){
        titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleLeftButton.setOnClickListener(this);
        titleView = (TextView)rootView.findViewById(R.id.ivTitleName);
        titleView.setText(R.string.setting_change_serial_number);
        saveButton = (TextView)rootView.findViewById(R.id.tvSave);
        saveButton.setOnClickListener(this);

        snView = (TextView)rootView.findViewById(R.id.tvSnValue);
        extraCodeView = (TextView)rootView.findViewById(R.id.tvExtraCode);
        targetSnInput = (EditText)rootView.findViewById(R.id.edtTargetSn);
        targetSnInput.setHint(R.string.sn_manager_input_hint);
        
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Delayed post so the keyboard request runs after the view is attached.
        handler.postDelayed(new ShowInputRunnable(this), 100L);
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.ivTitleBtnLeft:
        	goBack();
        	break;
        case R.id.tvSave:
        	// The success toast and the step back happen only after the packet was written.
        	if(targetSnInput != null ? trySaveSn(targetSnInput.getText().toString()) : false){
        		UiFileUtils.showToast(getActivity(), R.string.setting_pairingcode_waring);
        		goBack();
        	}
        	break;
		default:
			break;
        }
    }
    
    public void goBack(){
        if(getActivity() != null)
        	((MainActivity)getActivity()).popBackStackOnce();
    }

	public boolean trySaveSn(String sn) {
		boolean flag = false;
		// The pattern alone accepts "", so the length test is what demands exactly 14 letters or
		// digits: "AB12CD34EF56GH" passes, "AB12-CD34EF56G" fails the pattern.
		if(isValidSn(sn) && sn.length() == 14) {
			// Letters and digits are below 128, so the & 0xff below keeps each char's full code.
			char chars[] = sn.toCharArray();
			byte bytes[] = new byte[14];
			// Sent as ASCII codes, two per register, into registers 16 to 22.
			for(int i = 0; i < chars.length; i++)
				bytes[i] = (byte)(chars[i] & 0xff);

			// With indications off nothing is sent, and false is returned without a toast.
			if(device.isIndicationEnabled()){
				// First register 16 and a count of 7 registers, which hold the 14 bytes.
				protocol.writePacket((byte)16, (byte)7, bytes);
				flag = true;
			}
		}else{
			UiFileUtils.showToast(getActivity(), R.string.sn_manager_input_hint);
		}
		return flag;
	}
	
	public static boolean isValidSn(String sn) {
		// Compiled on each call; the * lets an empty string match, and a null sn would throw,
		// though trySaveSn passes EditText text, which is never null.
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
		Matcher matcher = pattern.matcher(sn);
		return matcher.matches();
	}

	private void startPolling(){
		if(pollTimer == null){
			pollTimer = new Timer();
			// First run after 1 ms, then every 500 ms on the Timer's own thread; a new Timer is
			// made on each resume because a cancelled one cannot be reused.
			pollTimer.scheduleAtFixedRate(new SnReadTask(), 1, 500);
		}
	}

	private void stopPolling(){
		if(pollTimer != null){
			// cancel lets a task already running finish but schedules no more.
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/**
	 * Asks for registers 16 to 25 (20 bytes) and posts what the last answer left in the register
	 * table as message 2.
	 */
	private class SnReadTask extends TimerTask {
		@Override
		public void run() {
			if (device.isNotifyEnabled()) {
				protocol.writeCommandPair((byte) 16, (byte) 20);
			}
			// The table is read even when no request was sent, so without notifications the page
			// shows whatever the table last held.
			short[] split;
			String sn = "";
			for (int i = 0; i < 7; i++) {
				split = ByteConverter.splitShort(protocol.readShortAt(i + 16));
				// splitShort gives the low byte first, so a register holding 0x4241 adds "A", then
				// "B".
				sn += (char) split[0];
				sn += (char) split[1];
			}
			String extraCode = "";
			for (int i = 0; i < 3; i++) {
				split = ByteConverter.splitShort(protocol.readShortAt(i + 23));
				// Values below 48 ('0') are raised by 48, as on the information page.
				if (split[0] < 48) {
					// Example: a raw 5 shows as '5' and 0 as '0', while 65 ('A') is left alone.
					split[0] += 48;
				}
				if (split[1] < 48) {
					split[1] += 48;
				}
				extraCode += (char) split[0];
				extraCode += (char) split[1];
			}
			// Sent through the main-thread handler because the Timer thread may not touch views.
			Message msg = handler.obtainMessage(2);
			Bundle data = new Bundle();
			data.putString("NinedroidSN", sn);
			data.putString("NinedroidExtraCode", extraCode);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
