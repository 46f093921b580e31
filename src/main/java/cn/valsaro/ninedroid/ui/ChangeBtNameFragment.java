/*
 * Screen that edits a name of exactly eight letters or digits and sends it to the device.
 * onCreateView builds a protocol from a new ProtocolFactory, inflates the layout and wires the
 * title, the save button and the text field. BtNameTextWatcher trims bad input while it is typed,
 * and ShowBtNameInputTask opens the keyboard 100 ms later through the handler. Saving checks the
 * input again in trySaveBtName and writes one packet when indications are enabled. On success it
 * shows a toast and pops the back stack.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import cn.valsaro.ninedroid.util.UiFileUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeBtNameFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	
    private View titleLeftButton;
    private TextView titleView;
    
	private ProtocolFactory device;

	private DeviceProtocol protocol;

	private Handler handler;
	/**
	 * Package-private so ShowBtNameInputTask can use it. It is assigned in initViews before that
	 * task is posted.
	 */
	InputMethodManager inputMethodManager;
	private TextView saveButton;
	/**
	 * Package-private so BtNameTextWatcher and ShowBtNameInputTask can read it and rewrite its
	 * text.
	 */
	EditText nameEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		device = new ProtocolFactory();
		protocol = device.createProtocol();
		rootView = inflater.inflate(R.layout.fragment_change_bt, container, false);
		handler = new Handler();
		initViews();
		return rootView;
	}
	
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Closes the keyboard that ShowBtNameInputTask forced open, so it does not stay on screen
        // after the view is gone.
        if(inputMethodManager != null && inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }
    
    private void initViews(){
        titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleLeftButton.setOnClickListener(this);
        titleView = (TextView)rootView.findViewById(R.id.ivTitleName);
        titleView.setText(R.string.setting_other_modify_bt_name);
        saveButton = (TextView)rootView.findViewById(R.id.tvSave);
        saveButton.setOnClickListener(this);
        
        nameEditText = (EditText)rootView.findViewById(R.id.editText);
        nameEditText.setHint(R.string.setting_other_bt_name_hint);
        nameEditText.addTextChangedListener(new BtNameTextWatcher(this));
        
        // Fetched before the delayed task is posted, because that task calls it without a null
        // check.
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler.postDelayed(new ShowBtNameInputTask(this), 100L);
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.ivTitleBtnLeft:
        	goBack();
        	break;
        case R.id.tvSave:
        	// A null field counts as a failed save. Only a true result shows the toast and leaves
        	// the screen.
        	if(nameEditText != null ? trySaveBtName(nameEditText.getText().toString()) : false){
        		UiFileUtils.showToast(getActivity(), R.string.setting_pairingcode_waring);
        		goBack();
        	}
        	break;
		default:
			break;
        }
    }
    
    /**
     * Casts the host to MainActivity, so this fragment must be shown in that activity. When the
     * fragment is detached, nothing happens.
     */
    public void goBack(){
        if(getActivity() != null)
        	((MainActivity)getActivity()).popBackStackOnce();
    }

	public boolean trySaveBtName(String s) {
		boolean flag = false;
		// Both tests are needed: the pattern also accepts the empty string, and only the length
		// test rejects it.
		if(isValidBtName(s) && s.length() == 8) {
			char chars[] = s.toCharArray();
			byte bytes[] = new byte[8];
			// Each character keeps only its low byte. Because the pattern allows only ASCII
			// letters and digits, 'A' becomes 0x41.
			for(int i = 0; i < chars.length; i++)
				bytes[i] = (byte)(chars[i] & 0xff);

			// When indications are disabled, the method returns false without a toast, so the
			// screen stays open.
			if(device.isIndicationEnabled()){
				protocol.writePacket((byte)-32, (byte)4, bytes);
				flag = true;
			}
		}else{
			UiFileUtils.showToast(getActivity(), R.string.other_input_waring);
		}
		return flag;
	}
	
	/**
	 * Matches the whole string against ASCII letters and digits. A string of zero characters also
	 * matches.
	 */
	public boolean isValidBtName(String s) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}
}
