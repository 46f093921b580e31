/*
 * Test screen whose buttons send a numbered command to the connected device. onClick maps each
 * button id to an index from 1 to 10 and passes it to testCommand. testCommand refuses with a
 * toast when the link is down, when the device type is not 2, or when the shared protocol objects
 * are null. Otherwise it writes control byte 0xd6 with the index as a 16-bit value through
 * BaseApplication.deviceProtocol.
 */
package cn.valsaro.ninedroid.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

/**
 * Screen that sends numbered test commands through BaseApplication.deviceProtocol.
 */
public class TestActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        Button button1 = (Button)findViewById(R.id.button1);
        Button button2 = (Button)findViewById(R.id.button2);
        Button button3 = (Button)findViewById(R.id.button3);
        Button button4 = (Button)findViewById(R.id.button4);
        Button button5 = (Button)findViewById(R.id.button5);
        Button button6 = (Button)findViewById(R.id.button6);

        // Only buttons 1 to 6 are found and given this listener here.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                testCommand(1);
                break;
            case R.id.button2:
                testCommand(2);
                break;
            case R.id.button3:
                testCommand(3);
                break;
            case R.id.button4:
                testCommand(4);
                break;
            case R.id.button5:
                testCommand(5);
                break;
            case R.id.button6:
                testCommand(6);
                break;
            case R.id.button7:
                testCommand(7);
                break;
            case R.id.button8:
                testCommand(8);
                break;
            case R.id.button9:
                testCommand(9);
                break;
            case R.id.button10:
                testCommand(10);
                break;
            default:
        }
    }

    private void testCommand(int index) {
        if (!BaseApplication.bleState.isConnected()) {
            UiFileUtils.showToastText(this, "蓝牙没有连接上，请先连接蓝牙！");
            return ;
        }

        // Device type 2 is required, and the toast text names the device the commands are meant
        // for.
        if (BaseApplication.getInstance().getDeviceType() != 2) {
            UiFileUtils.showToastText(this, "该测试功能只能在Demo Wheel设备使用。您连接的不是Demo Wheel！请先连接正确的设备！！！");
            return;
        }

        if (BaseApplication.bleState == null || BaseApplication.deviceProtocol == null) {
            UiFileUtils.showToastText(this, "mNineDroidManager或mDataDeal为空！");
            return ;
        }

        // Every test uses the same control byte, and the index tells the tests apart.
        byte cmdControl = (byte) 0xd6;
        // The mask keeps the low 16 bits before the cast. For indexes 1 to 10 the value equals the
        // index, so 7 becomes 0x0007.
        short cmdValue = (short) (index & 0xffff);

        BaseApplication.deviceProtocol.writeShort(cmdControl, cmdValue);
    }
}
