/*
 * Shows a settings screen for a single light with four color slots, a color picker, seven preset
 * color buttons and a mode spinner. A picked color is converted to scaled HSV bytes and written to
 * the device with a command byte chosen by the active slot. When the fragment is attached, the
 * client's byte 2 reads 1 and indications are enabled, two timers start. One posts a request
 * message every 500 ms. The other checks every 100 ms for at least 20 counted items, then decodes
 * the four stored slot colors and the mode, posts them and stops both timers. Timer threads never
 * touch views themselves; they post Messages to uiHandler, which updates the views on its looper
 * thread.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.view.ColorPickView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves every clickable view, so a new button needs both a listener in bindListeners
 * and a case there.
 */
public class OneLightSettingFragment extends Fragment implements View.OnClickListener{
    private ImageView backButton;
    private LinearLayout colorLayout1,colorLayout2,colorLayout3,colorLayout4;
    ImageView colorImage1,colorImage2,colorImage3,colorImage4;
    ColorPickView colorPickView;
    private Button redButton,orangeButton,yellowButton,greenButton,cyanButton,blueButton,purpleButton;
    Spinner modelSpinner;
    private SpinnerAdapter modelAdapter;
    private View rootView;
    /**
     * Stays 0 until onCreateView reads it from the display metrics.
     */
    private float density = 0;
    /**
     * Drives StatusRequestTask; null whenever polling is stopped, because a cancelled Timer cannot
     * be scheduled again.
     */
    private Timer rqTimer;
    /**
     * Drives LightStatusPoller; it follows the same null-when-stopped rule as rqTimer.
     */
    private Timer mTimer;

    /**
     * Active slot index, 0 to 3. It picks both the image and the command byte in applyColor, and
     * which polled color the picker shows.
     */
    int selectedSlot = 0;
    boolean spinnerOk = false;

    ProtocolFactory mConn;
    DeviceProtocol mDClient;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mConn = new ProtocolFactory();
        mDClient = mConn.createProtocol();
        // Polling starts only when byte 2 reads 1 and indications are enabled; otherwise no timers
        // run and the slots keep their dark gray defaults.
        if(mDClient.readByteAt(2) == 1){
            if(mConn.isIndicationEnabled()) {
                startRequestTimer();
                startRequestQueryTimer();
            }
        }
    }
    @Override
    public void onDetach() {
        // Both timers are cancelled before detaching, so no task starts a new run afterwards.
        stopRequestTimer();
        stopRequestQueryTimer();
        super.onDetach();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ligth_setting_one, container, false);
        findViews();
        density = getActivity().getResources().getDisplayMetrics().density;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // init must follow findViews, which assigns colorPickView.
        colorPickView.init();

        // Listeners are bound after findViews, because every view field is null until then.
        bindListeners();

        return rootView;
    }

    /**
     * Start Polling Timer
     */
    public void startRequestTimer() {
        // After a stop the field is null, so a fresh Timer is made; scheduling on a cancelled
        // Timer would throw IllegalStateException.
        if (rqTimer == null) {
            rqTimer = new Timer();
        }
        mDClient.stop();
        // The first run is after 1 ms, then every 500 ms. Fixed rate means delayed runs are caught
        // up in quick succession.
        rqTimer.scheduleAtFixedRate(new StatusRequestTask(), 1, 500);
    }

    /**
     * Start Request Timer
     */
    public void startRequestQueryTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first check is after 1 ms, then every 100 ms, until a full read stops the timer.
        mTimer.scheduleAtFixedRate(new LightStatusPoller(), 1, 100);
    }

    /**
     * Stop Polling Timer
     */
    public synchronized void stopRequestTimer() {
        // Synchronized because both stop methods are called from the main thread (onDetach, the
        // handler) and from the poller's timer thread.
        if (rqTimer != null) {
            // A cancel from inside this timer's own task is allowed; the running task finishes,
            // and no further runs start.
            rqTimer.cancel();
            rqTimer = null;
        }
    }

    /**
     * Stop Request Timer
     */
    public synchronized void stopRequestQueryTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Bind the listeners to views
     */
    private void bindListeners(){
        backButton.setOnClickListener(this);
        colorLayout1.setOnClickListener(this);
        colorLayout2.setOnClickListener(this);
        colorLayout3.setOnClickListener(this);
        colorLayout4.setOnClickListener(this);
        redButton.setOnClickListener(this);
        orangeButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        cyanButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        purpleButton.setOnClickListener(this);


        colorPickView.setOnColorPickListener(new ColorPickListener(this));
    }

    private void findViews(){
        backButton = (ImageView) rootView.findViewById(R.id.btn_ligth_setting_one_back);
        colorLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_light_color_01);
        colorLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_light_color_02);
        colorLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_light_color_03);
        colorLayout4 = (LinearLayout) rootView.findViewById(R.id.ll_light_color_04);
        colorImage1 = (ImageView) rootView.findViewById(R.id.img_one_light_color_01);
        colorImage2 = (ImageView) rootView.findViewById(R.id.img_one_light_color_02);
        colorImage3 = (ImageView) rootView.findViewById(R.id.img_one_light_color_03);
        colorImage4 = (ImageView) rootView.findViewById(R.id.img_one_light_color_04);
        colorPickView = (ColorPickView) rootView.findViewById(R.id.color_picker_view);
        redButton = (Button) rootView.findViewById(R.id.btn_red);
        orangeButton = (Button) rootView.findViewById(R.id.btn_orange);
        yellowButton = (Button) rootView.findViewById(R.id.btn_yellow);
        greenButton = (Button) rootView.findViewById(R.id.btn_green);
        cyanButton = (Button) rootView.findViewById(R.id.btn_cyan);
        blueButton = (Button) rootView.findViewById(R.id.btn_blue);
        purpleButton = (Button) rootView.findViewById(R.id.btn_purple);
        // Must run after the seven buttons and four slot images are looked up above.
        setupColorButtons();
        modelSpinner = (Spinner) rootView.findViewById(R.id.light_model);
        spinnerOk = true;
        // Entries come from an array resource; the handler later selects positions 0 to 7 from
        // polled data.
        modelAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.one_light_model,
                R.layout.item_light_one_model);
        modelSpinner.setAdapter(modelAdapter);
        modelSpinner.setOnItemSelectedListener(new MainItemSelectedListener(this));
    }


    /**
     * Handles clicks on the back button, the color buttons and the color slots
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_ligth_setting_one_back:
                // The cast requires the host activity to be a MainActivity.
                if(getActivity()!=null){
                    ((MainActivity)getActivity()).popBackStackOnce();
                }
                break;
            case R.id.btn_red:
                colorPickView.setColor(Color.RED);
                // -65536 is 0xFFFF0000, the same opaque red as Color.RED.
                applyColor(-65536);
                break;
            case R.id.btn_purple:
                colorPickView.setColor(0x8b00ff);
                applyColor(0xff8b00ff);
                break;
            case R.id.btn_orange:
                colorPickView.setColor(0xff8000);
                // -32768 is 0xFFFF8000, the opaque orange also used for the orange button's
                // background.
                applyColor(-32768);
                break;
            case R.id.btn_cyan:
                colorPickView.setColor(0xff00ffff);
                applyColor(0xff00ffff);
                break;
            case R.id.btn_yellow:
                colorPickView.setColor(0xffffff00);
                applyColor(0xffffff00);
                break;
            case R.id.btn_green:
                colorPickView.setColor(0xff00ff00);
                applyColor(0xff00ff00);
                break;
            case R.id.btn_blue:
                colorPickView.setColor(0xff0000ff);
                applyColor(0xff0000ff);
                break;
            case R.id.ll_light_color_01:
                // The four slot layouts map to slot indexes 0 to 3.
                selectColorSlot(0);
                break;
            case R.id.ll_light_color_02:
                selectColorSlot(1);
                break;
            case R.id.ll_light_color_03:
                selectColorSlot(2);
                break;
            case R.id.ll_light_color_04:
                selectColorSlot(3);
                break;
        }
    }
    /**
     * Converts col to HSV and packs it into four bytes: data[0] = saturation×240, data[1] =
     * hue×240/360, data[3] = value×120, data[2] = 0. For orange 0xFFFF8000, hue is about 30.12, so
     * the packed values are 240, 20, 0, 120. It then paints the active slot's image and writes the
     * packet.
     */
    private void applyColor(int col) {
        float[] hsv = new float[3];
        Color.colorToHSV(col, hsv);
        byte[] data = new byte[4];

        // Each value is truncated to int and masked to its low 8 bits before the byte cast. So 240
        // is stored as byte -16, and the device side must read it as unsigned.
        data[0] = (byte) ((int) (hsv[1] * 240) & 0x000000ff);
        data[1] = (byte) ((int) ((hsv[0] * 240 )/ 360) & 0x000000ff);
        data[3] = (byte) ((int) (hsv[2] * 120) & 0x000000ff);
        GradientDrawable shape = createCircleDrawable(col);
        // Slots 0 to 3 use command bytes 0xC8, 0xCA, 0xCC and 0xCE, which step by 2. Any other
        // slot value paints nothing and writes nothing.
        switch (selectedSlot) {
            case 0:
                colorImage1.setImageDrawable(shape);
                mDClient.writePacket((byte) 0xC8, (byte) 0x02, data);
                break;
            case 1:
                colorImage2.setImageDrawable(shape);
                mDClient.writePacket((byte) 0xCA, (byte) 0x02, data);
                break;
            case 2:
                colorImage3.setImageDrawable(shape);
                mDClient.writePacket((byte) 0xCC, (byte) 0x02, data);
                break;
            case 3:
                colorImage4.setImageDrawable(shape);
                mDClient.writePacket((byte) 0xCE, (byte) 0x02, data);
                break;
        }
    }

    private void setupColorButtons() {
        // One drawable instance is shared by all four slot images until each is replaced.
        GradientDrawable defImage = createCircleDrawable(Color.DKGRAY);
        colorImage1.setImageDrawable(defImage);
        colorImage2.setImageDrawable(defImage);
        colorImage3.setImageDrawable(defImage);
        colorImage4.setImageDrawable(defImage);
        // Only slot 1 stays enabled, which matches the initial selectedSlot of 0.
        colorImage2.setEnabled(false);
        colorImage3.setEnabled(false);
        colorImage4.setEnabled(false);
        {//red
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(Color.RED);

            // An 8 px white ring around each oval preset.
            d.setStroke(8, Color.WHITE);

            redButton.setBackground(d);
        }
        {//orange
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xffff8000);
            d.setStroke(8, Color.WHITE);
            orangeButton.setBackground(d);
        }
        {//yellow
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xffffff00);
            d.setStroke(8, Color.WHITE);
            yellowButton.setBackground(d);
        }
        {//green
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xff00ff00);
            d.setStroke(8, Color.WHITE);
            greenButton.setBackground(d);
        }
        {//cyan
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xff00ffff);
            d.setStroke(8, Color.WHITE);
            cyanButton.setBackground(d);
        }
        {//blue
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xff0000ff);
            d.setStroke(8, Color.WHITE);
            blueButton.setBackground(d);
        }
        {//purple
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xff8b00ff);
            d.setStroke(8, Color.WHITE);
            purpleButton.setBackground(d);
        }


    }
    private void selectColorSlot(int slotIndex) {

        // Re-selecting the current slot changes nothing; an index outside 0 to 3 updates
        // selectedSlot but leaves every image's enabled state as it was.
        if(selectedSlot != slotIndex) {
            selectedSlot = slotIndex;
            // Enable only the chosen slot
            switch (slotIndex){
                case 0:
                    colorImage1.setEnabled(true);
                    colorImage2.setEnabled(false);
                    colorImage3.setEnabled(false);
                    colorImage4.setEnabled(false);
                    break;
                case 1:
                    colorImage1.setEnabled(false);
                    colorImage2.setEnabled(true);
                    colorImage3.setEnabled(false);
                    colorImage4.setEnabled(false);
                    break;
                case 2:
                    colorImage1.setEnabled(false);
                    colorImage2.setEnabled(false);
                    colorImage3.setEnabled(true);
                    colorImage4.setEnabled(false);
                    break;
                case 3:
                    // The same outcome as the other cases, with only slot 4 enabled; the statement
                    // order does not matter.
                    colorImage2.setEnabled(false);
                    colorImage1.setEnabled(false);
                    colorImage3.setEnabled(false);
                    colorImage4.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Tiny Handler for the UI
     */
    Handler uiHandler = new Handler(new OneLightHandler());
    /**
     * Message Handler for the UI Refresh
     */
    private class OneLightHandler implements Handler.Callback {
        /**
         * Runs on the handler's looper thread. what 1 carries a full poll result in a Bundle; what
         * 2 is the 500 ms request tick.
         */
        @Override
        public boolean handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    // Each slot image is rebuilt from the ARGB color decoded by LightStatusPoller.
                    colorImage1.setImageDrawable(createCircleDrawable(msg.getData().getInt("ColorModel1")));
                    colorImage2.setImageDrawable(createCircleDrawable(msg.getData().getInt("ColorModel2")));
                    colorImage3.setImageDrawable(createCircleDrawable(msg.getData().getInt("ColorModel3")));
                    colorImage4.setImageDrawable(createCircleDrawable(msg.getData().getInt("ColorModel4")));
                    //Show the selected slot's color in the picker
                    switch (selectedSlot){
                        case 0:
                            colorPickView.setColor(msg.getData().getInt("ColorModel1"));
                            break;
                        case 1:
                            colorPickView.setColor(msg.getData().getInt("ColorModel2"));
                            break;
                        case 2:
                            colorPickView.setColor(msg.getData().getInt("ColorModel3"));
                            break;
                        case 3:
                            colorPickView.setColor(msg.getData().getInt("ColorModel4"));
                            break;
                    }
                    // Only mode values 0 to 7 move the spinner; any other value leaves its
                    // selection as it was.
                    if(msg.getData().getShort("LightModel")>=0 && msg.getData().getShort("LightModel") < 8){
                        modelSpinner.setSelection(msg.getData().getShort("LightModel"));
                    }
                    // The poller has already stopped both timers, so these calls find null fields
                    // and do nothing.
                    stopRequestTimer();
                    stopRequestQueryTimer();
                    break;
                case 2: {
                    // The request pair is sent only when notifications are enabled; otherwise the
                    // tick is dropped.
                    if (mConn.isNotifyEnabled()) {
                        mDClient.writeCommandPair((byte) 0xC6, (byte) 0x14);
                    }
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    }

    /**
     * Despite its name, this builds a rounded rectangle with a 24 px corner radius. Each call
     * returns a new instance.
     */
    private GradientDrawable createCircleDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setShape(GradientDrawable.RECTANGLE);
        // The 15 px transparent stroke insets the visible fill from the drawable's edges.
        shape.setStroke(15, Color.TRANSPARENT);
        shape.setCornerRadius(24);
        return shape;
    }


    private class StatusRequestTask extends TimerTask{
        @Override
        public void run() {
            // Runs on the timer thread, so the write is handed to uiHandler instead of being done
            // here.
            Message msg = new Message();
            msg.what = 2;
            uiHandler.sendMessage(msg);
        }
    }

    private class LightStatusPoller extends TimerTask{
        @Override
        public void run() {
            // Nothing is read until getCount() reaches 20; until then each tick returns at once.
            if(mDClient.getCount()>=20){
                // read the stored colors
                short hsv0 = mDClient.readShortAt(200);
                short soc0 = mDClient.readShortAt(201);
                short hsv1 = mDClient.readShortAt(202);
                short soc1 = mDClient.readShortAt(203);
                short hsv2 = mDClient.readShortAt(204);
                short soc2 = mDClient.readShortAt(205);
                short hsv3 = mDClient.readShortAt(206);
                short soc3 = mDClient.readShortAt(207);
                // The high byte of the short gives hue and the low byte gives saturation; soc's
                // high byte gives brightness. The & 0xff masks keep each byte in 0 to 255 even
                // when the short is negative. For example, hsv0 = 0x14F0 gives hue 20×360/240 =
                // 30.0 and saturation 240/240 = 1.0, and a soc0 high byte of 0x78 gives brightness
                // 1.0.
                float hue0 = ((hsv0 >> 8) & 0x000000ff) * 360 / 240.0f;
                float saturation0 = (hsv0 & 0x000000ff) / 240.0f;
                float brightness0 = ((soc0 >> 8) & 0x000000ff) / 120.0f;
                float hue1 = ((hsv1 >> 8) & 0x000000ff) * 360 / 240.0f;
                float saturation1 = (hsv1 & 0x000000ff) / 240.0f;
                float brightness1 = ((soc1 >> 8) & 0x000000ff) / 120.0f;
                float hue2 = ((hsv2 >> 8) & 0x000000ff) * 360 / 240.0f;
                float saturation2 = (hsv2 & 0x000000ff) / 240.0f;
                float brightness2 = ((soc2 >> 8) & 0x000000ff) / 120.0f;
                float hue3 = ((hsv3 >> 8) & 0x000000ff) * 360 / 240.0f;
                float saturation3 = (hsv3 & 0x000000ff) / 240.0f;
                float brightness3 = ((soc3 >> 8) & 0x000000ff) / 120.0f;
                short modelId = mDClient.readShortAt(198);
                Message message = new Message();
                Bundle data = new Bundle();
                // The keys ColorModel1 to ColorModel4 and LightModel must match those read in
                // OneLightHandler.
                data.putInt("ColorModel1", Color.HSVToColor(new float[] {hue0, saturation0, brightness0}));
                data.putInt("ColorModel2", Color.HSVToColor(new float[] {hue1, saturation1, brightness1}));
                data.putInt("ColorModel3", Color.HSVToColor(new float[] {hue2, saturation2, brightness2}));
                data.putInt("ColorModel4", Color.HSVToColor(new float[] {hue3, saturation3, brightness3}));
                data.putShort("LightModel",modelId);
                message.setData(data);
                message.what = 1;
                uiHandler.sendMessage(message);
                // Stopping here cancels this task's own timer, so the result is posted once per
                // polling session.
                stopRequestTimer();
                stopRequestQueryTimer();
            }
        }
    }

    /**
     * Static, with an explicit fragment reference; being nested, it can still call the private
     * applyColor.
     */
    private static class ColorPickListener implements ColorPickView.OnColorPickListener {
        final OneLightSettingFragment fragment;

        ColorPickListener(OneLightSettingFragment oneLightSettingFragment) {
            fragment = oneLightSettingFragment;
        }

        @Override
        public void onColorPicked(int color, int extra1,
                                  int extra2) {
            // The two extra values are ignored. Each picked color is written straight to the
            // active slot.
            fragment.applyColor(color);
        }
    }

}
