/*
 * Drives the settings screen. Its rows open a skin picker, a mode picker, the acknowledgements and
 * about pages, and an update check. The picker and dialog listeners are separate classes that
 * write back into this fragment's package-private fields and its preferences editor. An update
 * check compares the installed versionCode with the server's value in VersionCheckCallback.
 * Confirming the update binds CheckUpdateServeice, which SettingServiceConnection starts. The
 * stopped flag, serviceBound and updateBinder tie that service to the fragment's lifecycle, and
 * onDestroy unbinds and stops it.
 */
package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.listener.ResultListener;
import cn.valsaro.ninedroid.service.CheckUpdateServeice;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.SwitchButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 设置（更多）
 *
 */
public class SettingFragment extends Fragment implements View.OnClickListener,ResultListener {

    private View rootView;
    private Fragment currentFragment;
    
    private Resources resources;
    
    private View leftButton;
    private View titleView;
    
    private View modeItem;
    private View checkVersionItem;
    /**
     * Package-private so ModeDialogClickListener can change the mode label.
     */
    View modeValueView;
    private View thankItem;
    private View aboutItem;
    
    
    private View skinItem;
    private TextView skinTitle;
    private TextView checkUpdateTitle;
    private TextView aboutApp;
    /**
     * Package-private so SkinDialogClickListener can update the skin label after a choice.
     */
    TextView skinValue;
    private SwitchButton skinSwitch;
    private Context context;

    private SharedPreferences prefs;
    /**
     * Shared with ModeDialogClickListener, which writes nb_tag and chooseItem through it.
     */
    SharedPreferences.Editor prefsEditor;
    private HttpUtils httpClient;
    private final int initialTag = 0;
    /**
     * Filled by loadVersionCode and read by VersionCheckCallback; it stays 0 if the lookup never
     * succeeded.
     */
    int versionCode = 0;
    private String updateUrl = "";
    /**
     * Set in SettingServiceConnection on connect. onDestroy uses it to stop a still-running
     * service.
     */
    CheckUpdateServeice.UpdateBinder updateBinder;
    boolean serviceBound;
    /**
     * Set in onStart and onStop; DownloadClickListener binds only while it is false.
     */
    boolean stopped = false;
    ServiceConnection serviceConnection = new SettingServiceConnection(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the rootLayout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ninedroid_setting, container, false);
        // Kept for showUpdateDialog, which is called from the HTTP callback.
        context = getActivity();
        initViews();
        initClient();
        return rootView;
    }
    
    private void initClient() {
        httpClient = new HttpUtils();
        updateUrl = AppConstants.versionCodeUrl;
    }
    
    private void initViews() {
        // Mode settings are kept in the private preferences file "isChange".
        prefs = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        leftButton.setOnClickListener(this);
        
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView)titleView).setText(R.string.slide_item_more);
        
        modeItem = rootView.findViewById(R.id.item_m_i_mode);
        modeItem.setOnClickListener(this);
        // Hidden, so the mode dialog cannot be opened from this screen.
        modeItem.setVisibility(View.GONE);
        
        checkVersionItem = rootView.findViewById(R.id.item_checkVersion_mode);
        checkVersionItem.setOnClickListener(this);
        
        // The label is set for nb_tag 0 or 1 only; any other stored value leaves the layout's
        // default text.
        modeValueView = (TextView) rootView.findViewById(R.id.item_m_i_name);
        
        // 默认为国标
        if (prefs.getInt("nb_tag", initialTag) == 0) {
            ((TextView)modeValueView).setText(R.string.nb_gz);
        }
        // 安标
        if (prefs.getInt("nb_tag", initialTag) == 1) {
            ((TextView)modeValueView).setText(R.string.nb_yz);
        }
        
        aboutItem = rootView.findViewById(R.id.item_about);
        aboutItem.setOnClickListener(this);
        aboutItem.setVisibility(View.VISIBLE);
        
        thankItem = rootView.findViewById(R.id.item_thank);
        thankItem.setOnClickListener(this);
        
        skinItem = rootView.findViewById(R.id.item_skin);
        
        skinTitle = (TextView)rootView.findViewById(R.id.tvSkinTitle);
        skinValue = (TextView)rootView.findViewById(R.id.tvSkinValue);
        checkUpdateTitle = (TextView)rootView.findViewById(R.id.check_update_title);
        aboutApp = (TextView)rootView.findViewById(R.id.aboutApp);
        
        // Skins other than 0 and 1 leave the skin label unchanged.
        switch (BaseApplication.getInstance().getSkin()) {
            case 0:
                skinValue.setText(R.string.item_skin_day);
                break;
            case 1:
                skinValue.setText(R.string.item_skin_night);
                break;
            default:
                break;
        }
        skinItem.setOnClickListener(this);

        skinSwitch = (SwitchButton)rootView.findViewById(R.id.setting_switch);
        // The switch starts from the application's current shake flag, so it matches what
        // ShakeSensorListener will do.
        skinSwitch.setChecked(BaseApplication.getInstance().isShakeEnabled());
        skinSwitch.setOnCheckedChangeListener(new SettingCheckedListener(this));
        
        applySkin();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nb_TitleBtnLeft:
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).slidingMenu.showMenu(true);
                }
                break;
            case R.id.item_skin:
                // The current skin index preselects the matching entry in the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.choose)
                        .setSingleChoiceItems(R.array.item_skins, BaseApplication.getInstance().getSkin(), new SkinDialogClickListener(this)).show();
                break;
            case R.id.item_m_i_mode:
                resources = getResources();
                // The labels go to the listener, which compares the chosen text against entries 0
                // and 1.
                final String[] nb_tag = resources.getStringArray(R.array.item_9);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.choose)
                        .setSingleChoiceItems(R.array.item_9, prefs.getInt("chooseItem", initialTag), new ModeDialogClickListener(this, nb_tag)).show();
                break;
                
            case R.id.item_checkVersion_mode:
                checkUpdate();
                break;
            case R.id.item_thank:
                currentFragment = new AcknowledgementsFragment();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showContentFragment(currentFragment);
                }
                break;
            case R.id.item_about:
                currentFragment = new AboutFragment();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showContentFragment(currentFragment);
                }
                break;
            default:
                break;
        }
    }
    
    public void checkUpdate() {
        boolean b = NetUtils.isNetworkAvailable(getActivity());
        if (b) {
            // Must run before the request, because the callback compares against versionCode.
            loadVersionCode();
            httpClient.send(HttpRequest.HttpMethod.GET, updateUrl, new VersionCheckCallback(this));
        } else {
            UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
        }
    }
    
    private void loadVersionCode() {
        PackageManager manager = getActivity().getPackageManager();
        try {
            // On NameNotFoundException, versionCode keeps its previous value, which is 0 at first.
            versionCode = manager.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.nb_check_new).setMessage(R.string.nb_isdownlod)
                .setPositiveButton(R.string.nb_downlod, new DownloadClickListener(this))
                .setNegativeButton(R.string.cancel, new DialogDismissListener(this));

        builder.show();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped	= true;
        System.out.println(" notification  onStop");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceBound is true only between onServiceConnected and onServiceDisconnected.
        if (serviceBound) {
            System.out.println(" onDestroy   unbindservice");
            getActivity().unbindService(serviceConnection);
        }
        // Stops the service only when the binder reports that an update is still running.
        if (updateBinder != null && updateBinder.isRunning()) {
            System.out.println(" onDestroy  stopservice");
            Intent intent = new Intent(getActivity(), CheckUpdateServeice.class);
            getActivity().stopService(intent);
        }
    }
    
    /**
     * 皮肤变化
     */
    final void applySkin() {
        switch (BaseApplication.getInstance().getSkin()) {
            default:
                return;
        }
    }

    @Override
    public void onResult(Object obj) {
        if ("finish".equals(obj)) {
        }
    }
}
