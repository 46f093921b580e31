/*
 * Inflates the about layout, sets its title and fills the version label from the PackageManager
 * entry of the app's own package. The title bar's left button leaves the page through the host
 * activity.
 */
package cn.valsaro.ninedroid.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

/**
 * About page: the app's icon, name and installed version.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private View leftButton;
    private TextView titleView;
    private TextView versionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        leftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        leftButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.ivTitleName);
        titleView.setText(R.string.about_title);
        versionView = (TextView) rootView.findViewById(R.id.tvAboutVersion);
        // Shown as "V" followed by versionName; if the lookup fails, only "V" shows.
        versionView.setText("V" + getVersionName());
    }

    private String getVersionName() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                // The cast requires the host to be MainActivity; the null check skips a click that
                // arrives after the fragment is detached.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                break;
            default:
                break;
        }
    }
}
