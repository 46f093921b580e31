/*
 * Shows a menu list of information pages and opens the page for the tapped row through the host
 * MainActivity. InformationAdapter draws one title per row from buildMenuItems. The item-click
 * listener maps each row position to a new fragment instance, which showFragment hands to
 * MainActivity.showDevicesFragment. The title's left button opens the host's sliding menu. A
 * ProtocolFactory and its protocol are created each time the view is built and kept in fields for
 * the click handler.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息查看页面
 */
public class InformationListFragment extends Fragment implements OnClickListener {

    private ListView listView;
    private View leftButton;
    private View titleView;
    private View rootView;
    /**
     * Holds the last page opened from the list; each click replaces it with a new instance.
     */
    Fragment currentFragment;
    ProtocolFactory deviceManager;
    DeviceProtocol deviceRegisters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created on each view creation, so a rebuilt view gets a fresh protocol object.
        deviceManager = new ProtocolFactory();
        deviceRegisters = deviceManager.createProtocol();
        rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setBackgroundResource(R.drawable.btn_menu);//设置菜单按钮的图片

        /**
         * 为标题赋值
         */
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleView).setText(R.string.see_information);

        listView = (ListView) rootView.findViewById(R.id.nb_listView);//设置ListView
        // The adapter is local; nothing else holds it after setAdapter.
        InformationAdapter mAdapter = new InformationAdapter(getActivity());
        listView.setAdapter(mAdapter);

        //为ListView设置点击监听事件
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped row's position, and rows follow buildMenuItems order, so
                // position 0 (information_item1) opens InformationFragment3 and position 1 opens
                // ElectricityFragment.
                switch (arg2) {
                    case 0:
                        // A new instance per click, so each visit starts from a freshly
                        // constructed page.
                        currentFragment = new InformationFragment3();
                        showFragment(currentFragment);
                        break;
                    case 1:
                        // ElectricityFragment runs its battery polling while shown and stops it on
                        // back, stop or destroy.
                        currentFragment = new ElectricityFragment();
                        showFragment(currentFragment);
                        break;
                    case 2:
                        currentFragment = new SpeedMileageFragment();
                        showFragment(currentFragment);
                        break;
                    case 3:
                        currentFragment = new InformationFragment();
                        showFragment(currentFragment);
                        break;
                    case 4:
                        currentFragment = new InformationFragment2();
                        showFragment(currentFragment);
                        break;
                    case 5:
                        currentFragment = new InformationFragment4();
                        showFragment(currentFragment);
                        break;
                    case 6:
                        currentFragment = new PoseInfoFragment();
                        showFragment(currentFragment);
                        break;
                    case 7:
                        if (deviceManager.isNotifyEnabled()) {
                            deviceRegisters.writeCommandPair((byte) 26, (byte) 2);
                            if (deviceRegisters.getLength() == 0) return;
                        }else{return;}
                        currentFragment = new FirmwareUpdateFragment();
                        showFragment(currentFragment);
                        break;
                    case 8:
                        currentFragment = new AboutFragment();
                        showFragment(currentFragment);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * A null fragment is ignored. The result of getActivity() is cast to MainActivity, so any other host
     * throws ClassCastException here.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null) return;
        ((MainActivity) getActivity()).showDevicesFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires MainActivity as host; its sliding menu is shown with
            // showMenu(true).
            case R.id.nb_TitleBtnLeft :
                ((MainActivity) getActivity()).slidingMenu.showMenu(true);
                break;
            default:break;
        }
    }

    /**
     * Rows are rebuilt from buildMenuItems on each call, so the menu follows the current string
     * resources.
     */
    private class InformationAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        public InformationAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The list is rebuilt on every call and re-reads each string through getActivity(), so getActivity() must
            // be non-null while the list is shown.
            return buildMenuItems().size();
        }
        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return placeholders; the click listener relies only on
            // position.
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            // Only the title TextView is cached; the ItemValue view of the shared row layout is
            // left as inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_normal_listview, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.ItemTitle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Builds the whole seven-entry list to read a single title.
            holder.titleText.setText(buildMenuItems().get(position).get("ItemTitle").toString());
            return view;
        }

        public final class ViewHolder {
            public TextView titleText;
        }
    }

    /**
     * Seven titles in fixed order; this order decides which page each click position opens.
     */
    private ArrayList<Map<String, Object>> buildMenuItems() {
        ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        String items[] = new String[] {
                getActivity().getString(R.string.information_item1),
                getActivity().getString(R.string.information_item2),
                getActivity().getString(R.string.information_item3),
                getActivity().getString(R.string.information_item4),
                getActivity().getString(R.string.information_item5),
                getActivity().getString(R.string.information_item6),
                getActivity().getString(R.string.information_item7)
        };
        for (int i = 0; i < items.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("ItemTitle", items[i]);
            listItem.put("ItemImage", R.drawable.img_list_arrow);
            listItems.add(listItem);
        }
        return listItems;
    }
}
