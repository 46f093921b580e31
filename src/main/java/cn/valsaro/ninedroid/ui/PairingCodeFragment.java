/*
 * Screen that takes a six-digit code and sends it to the device. It reuses the name screen's
 * layout and makes the field numeric with a digits-only key listener. PairingCodeTextWatcher caps
 * the length at six, and ShowPairingInputTask opens the keyboard after 100 ms. Saving checks
 * digits and length again in trySavePairingCode and writes one packet when indications are
 * enabled. On success it shows a toast and pops the back stack.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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

public class PairingCodeFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	
    private View titleLeftButton;
    private TextView titleView;
    
	private ProtocolFactory device;

	private DeviceProtocol protocol;

	private Handler handler;
	/**
	 * Package-private for ShowPairingInputTask. It is assigned in initViews before that task is
	 * posted.
	 */
	InputMethodManager inputMethodManager;
	private TextView saveButton;
	/**
	 * Package-private so PairingCodeTextWatcher and ShowPairingInputTask can read the field and
	 * reset its text.
	 */
	EditText codeEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		device = new ProtocolFactory();
		protocol = device.createProtocol();
		// Same layout as ChangeBtNameFragment; the view ids used in initViews come from it.
		rootView = inflater.inflate(R.layout.fragment_change_bt, container, false);
		handler = new Handler();
		initViews();
		return rootView;
	}
	
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Closes the keyboard that ShowPairingInputTask forced open once the view is torn down.
        if(inputMethodManager != null && inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
    }
    
    private void initViews(){
        titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleLeftButton.setOnClickListener(this);
        titleView = (TextView)rootView.findViewById(R.id.ivTitleName);
        titleView.setText(R.string.setting_other_pairingcode);
        saveButton = (TextView)rootView.findViewById(R.id.tvSave);
        saveButton.setOnClickListener(this);
        
        codeEditText = (EditText)rootView.findViewById(R.id.editText);
        // The number input type brings up a numeric keyboard, and the key listener rejects any
        // character other than 0 to 9. The watcher therefore only has to enforce the length.
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEditText.setHint(R.string.other_input_waring);
        codeEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        codeEditText.addTextChangedListener(new PairingCodeTextWatcher(this));
        
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler.postDelayed(new ShowPairingInputTask(this), 100L);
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
        	if(codeEditText != null ? trySavePairingCode(codeEditText.getText().toString()) : false){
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

	public boolean trySavePairingCode(String pincode) {
		boolean flag = false;
		// Example: "123456" passes. "12345" and "12a456" fail and show the warning. The empty
		// string matches the pattern but fails the length test.
		if(isDigits(pincode) && pincode.length() == 6) {
			char chars[] = pincode.toCharArray();
			byte bytes[] = new byte[6];
			for(int i = 0; i < chars.length; i++)
				bytes[i] = (byte)(chars[i] & 0xff);

			// When indications are off, the method returns false with no toast, and the screen
			// stays open.
			if(device.isIndicationEnabled()){
				protocol.writePacket((byte)23, (byte)3, bytes);
				flag = true;
			}
		}else{
			UiFileUtils.showToast(getActivity(), R.string.other_input_waring);
		}
		return flag;
	}
	
	/**
	 * Static because it reads no fragment state. The pattern accepts only ASCII digits and also
	 * accepts the empty string.
	 */
	public static boolean isDigits(String pincode) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(pincode);
		return matcher.matches();
	}
}
