/*
 * Lists acknowledged test devices by downloading two JSON files over HTTP and showing each entry
 * whose id is a non-zero number as a row with an avatar and a name. onCreateView prepares the list
 * state, then fires both requests. Each response reaches parseDevices through the static
 * handleDevicesResponse bridge. parseDevices records every device in deviceList and adds the
 * qualifying ones to ThanksAdapter. getView later resolves each row's name back through
 * deviceList. The refresh button empties both the adapter and deviceList before requesting again,
 * so every id can be accepted a second time.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thank you ! 
 *
 */
public class AcknowledgementsFragment extends Fragment implements View.OnClickListener {
    final String tag = getClass().getName();
    
    private View rootView;
    private ListView listView;
    private ThanksAdapter adapter;
    
    private View btnLeft;
    private View refreshButton;
    
    /**
     * Built once per view and handed to the adapter, so every row loads its avatar with the same
     * placeholder and caching rules.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Both URLs join a download directory with the same file name; each load requests both and
     * merges the results into one list.
     */
    private final String ranksUrl = AppConstants.valsaroOneDownloadDirUrl + AppConstants.versionFileName;
    private final String valsaroRanksUrl = AppConstants.valsaroDownloadDirUrl	+ AppConstants.versionFileName;

    private final String ctrlVersionKey = "CtrlVersionCode";
    private final String ahrsVersionKey = "AhrsVersionCode";
    private final String driverVersionKey = "DriverVersionCode";
    private final String dashboardVersionKey = "DashboardVersionCode";

    private final String normalVersionKey = "NormalVersion";
    private final String testVersionKey = "TestVersion";
    private final String testDeviceKey = "TestDevice";

    /**
     * These keys name the JSON fields of a device and are reused as the keys of the maps kept in
     * deviceList.
     */
    private final String idKey = "id";
    private final String nameKey = "name";
    private final String serialKey = "serial";

    /**
     * Holds a map (id, name, serial) for every parsed device, including ones not shown. It is used
     * to skip duplicates across the two responses and to look up row names.
     */
    private ArrayList deviceList;
    private ArrayList serialList = new ArrayList();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the rootLayout for this fragment
        rootView = inflater.inflate(R.layout.fragment_acknowledgements, container, false);

        // Shows the devices drawable while loading and when the URI is empty. Caches in memory and
        // on disc, and decodes as RGB_565 (2 bytes per pixel) to save memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.devices)
                .showImageForEmptyUri(R.drawable.devices)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        adapter = new ThanksAdapter(getActivity(), imageOptions);
        listView = (ListView) rootView.findViewById(R.id.lvThanks);
        listView.setAdapter(adapter);
        
        btnLeft = rootView.findViewById(R.id.ivTitleBtnLeft);
        btnLeft.setOnClickListener(this);
        refreshButton = rootView.findViewById(R.id.imgRefresh);
        refreshButton.setOnClickListener(this);
        
        // Must run before the requests, because parseDevices adds to deviceList and would fail on
        // a null list.
        initData();
        // Both requests run concurrently, so whichever answers first supplies the first rows; an
        // id present in both files is added only once.
        requestDevices(valsaroRanksUrl);
        requestDevices(ranksUrl);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTitleBtnLeft:
                // getActivity is null once the fragment is detached; the cast assumes the host is
                // MainActivity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                break;
            case R.id.imgRefresh: 
				// parseDevices takes the same adapter lock when it adds rows, so clearing and
				// adding are never interleaved.
				synchronized (adapter) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					// Without this, hasDevice would reject every id already seen, and the
					// refreshed list would stay empty.
					deviceList.clear();
					requestDevices(valsaroRanksUrl);
					requestDevices(ranksUrl);
				}
                break;
            default:
                break;
        }
    }

    /**
     * adaper
     */
    class ThanksAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Each item is a HashMap with the keys UID, USERNAME and PORTRAIT, built in parseDevices.
         */
        private ArrayList items;
        private DisplayImageOptions imageOptions;

        public ThanksAdapter(Context context, DisplayImageOptions imageOptions) {
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList();
            this.imageOptions = imageOptions;
        }

        /**
         * Does not notify the list; callers follow it with notifyDataSetChanged.
         */
        public void addItem(HashMap item) {
            if (this.items != null) {
                this.items.add(item);
            }
        }

        public void clear() {
            if (this.items != null) {
                this.items.clear();
            }
        }

        @Override
        public int getCount() {
            return (this.items == null) ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount, this does not guard against a null list or an out-of-range
            // position.
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row view is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.rank_list_item, null);
                holder = new ViewHolder();
                holder.portrait = (RoundImageView) convertView
                        .findViewById(R.id.imgPortrait);
                holder.country = (ImageView) convertView
                        .findViewById(R.id.imgCountry);
                holder.gender = (ImageView) convertView
                        .findViewById(R.id.imgGender);
                holder.userName = (TextView) convertView
                        .findViewById(R.id.tvUserName);
                holder.deviceSn = (TextView) convertView
                        .findViewById(R.id.tvDeviceSn);
                holder.mileage = (TextView) convertView
                        .findViewById(R.id.tvMileage);
                holder.ranking = (TextView) convertView
                        .findViewById(R.id.tvRanking);
                // Only the gender icon is ever made visible again below; the country, serial,
                // mileage and ranking views stay hidden in this list.
                holder.gender.setVisibility(View.INVISIBLE);
                holder.country.setVisibility(View.INVISIBLE);
                holder.deviceSn.setVisibility(View.INVISIBLE);
                holder.mileage.setVisibility(View.INVISIBLE);
                holder.ranking.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null item leaves the recycled view showing whatever it showed before.
            HashMap item = (HashMap) this.items.get(position);
            if (item != null) {
                Object portrait = item.get("PORTRAIT");
                Object gender = item.get("GENDER");
                Object userName = item.get("USERNAME");
                if (portrait != null) {
                    // Skipped when PORTRAIT is null, which parseDevices only produces for a null
                    // id.
                    ImageLoader.getInstance().displayImage(portrait.toString(), holder.portrait, this.imageOptions);
                }
                // A missing GENDER becomes an empty string, which takes the hidden branch below.
                String genStr = "";
                if (gender != null) {
                    genStr = gender.toString();
                }
                if (genStr.equals("2")) { // 女性
                    holder.gender.setImageResource(R.drawable.sex_girl);
                    holder.gender.setVisibility(View.VISIBLE);
                } else if (genStr.equals("1")) { // 男性
                    holder.gender.setImageResource(R.drawable.sex_boy);
                    holder.gender.setVisibility(View.VISIBLE);
                } else {
                    holder.gender.setVisibility(View.INVISIBLE);
                }
                // The name from deviceList wins, then USERNAME. The text is set to empty when both
                // are missing, so a recycled row never keeps an old name.
                String name = getNameById((String) item.get("UID"));
                if (name == null && userName != null) {
                    name = userName.toString();
                }
                if (name != null) {
                    holder.userName.setText(name);
                } else {
                    holder.userName.setText("");
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public RoundImageView portrait;
            public ImageView country;
            public ImageView gender;
            public TextView userName;
            public TextView deviceSn;
            public TextView mileage;
            public TextView ranking;
        }
    }

    /**
     * request devices via http, and get netData
     * @param url url
     */
    private void requestDevices(String url) {
        // A null URL is silently ignored.
        if (url != null) {
            // When offline, each call shows its own toast, so onCreateView and a refresh each show
            // it twice.
            boolean b = NetUtils.isNetworkAvailable(getActivity());
            if (b) {
                // A new client is made per request; the response handler gets this fragment and
                // hands the body back through handleDevicesResponse.
                com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                httpClient.get(url, new JsonResponseHandler(this));
            } else {
                UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
            }
        }
    }

    /**
     * Passes a device list response received by the response handler to the fragment.
     */
    static void handleDevicesResponse(AcknowledgementsFragment fragment, String response) throws JSONException {
        // Static so the handler can reach the private parseDevices without it being exposed.
        fragment.parseDevices(response);
    }

    /**
     * parse json response data
     */
    private void parseDevices(String response) throws JSONException {
        // A malformed body or a missing TestDevice key throws JSONException to the caller, and
        // nothing is added.
        JSONObject root = new JSONObject(response);
        JSONArray jsonTestDevices = root.getJSONArray(testDeviceKey);

        if (jsonTestDevices != null) {

            // add testDevices into deviceList and
            // add valid test device into adapter
            for (int i = 0; i < jsonTestDevices.length(); i++) {
                // getString throws on a missing field, which stops the loop; devices added before
                // that entry remain.
                JSONObject obj = jsonTestDevices.getJSONObject(i);
                String id = obj.getString(idKey);
                String name = obj.getString(nameKey);
                String serial = obj.getString(serialKey);
                // hasDevice also matches stored names, so an id equal to an earlier device's name
                // is skipped too.
                if (!hasDevice(id)) { // if id not exits in deviceList
                    HashMap deviceMap = new HashMap();
                    deviceMap.put(idKey, id);
                    deviceMap.put(nameKey, name);
                    deviceMap.put(serialKey, serial);
                    // Stored before the id check, so devices that are never shown still count for
                    // duplicate detection and name lookup.
                    deviceList.add(deviceMap);

                    if (isValidId(id)) {
                        String portraitUrl = null;
                        if (id != null) {
                            // For id "123" the URL is avatarUrlPrefix + "123" + avatarSizeSuffix.
                            portraitUrl = AppConstants.avatarUrlPrefix + id + AppConstants.avatarSizeSuffix;
                        }
                        HashMap item = new HashMap();
                        item.put("UID", id);
                        item.put("USERNAME", name);
                        item.put("PORTRAIT", portraitUrl);
                        synchronized (adapter) {
                            adapter.addItem(item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private boolean isValidId(String id) {
        // For example, "42" is valid, while "0" and "4a" are not.
        return isNumeric(id) && !id.equals("0");
    }

    private boolean isNumeric(String str) {
        // matches() needs the whole string to consist of digits; the pattern is compiled again on
        // every call.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * An existing deviceList is emptied, so the new view's adapter gets every id again.
     */
    private void initData() {
        // Called on each view creation, so the same serials are appended again every time.
        if (serialList == null) {
            serialList = new ArrayList();
        }
        serialList.add("N1OEA1402A0000");
        serialList.add("N1OCA1403A0001");
        serialList.add("N1OCA1403A0002");
        serialList.add("N1OCA1403A0003");
        serialList.add("N2OCA1403A0001");
        serialList.add("N2OCA1403A0002");
        serialList.add("N2OCA1403A0003");
        serialList.add("N1OEA1403A0001");
        serialList.add("N1OEA1403A0002");
        serialList.add("N1OEA1403A0003");
        serialList.add("N2OEA1403A0001");
        serialList.add("N2OEA1403A0002");
        serialList.add("N2OEA1403A0003");

        if (deviceList == null) {
            deviceList = new ArrayList();
        }
        deviceList.clear();
    }

    /**
     * @param id key
     * @return boolean
     */
    private boolean hasDevice(String id) {
        // True on the first stored map whose id or name equals the given id. Both stored values
        // come from getString and so are non-null.
        if (deviceList != null) {
            Iterator it = deviceList.iterator();
            while (it.hasNext()) {
                HashMap deviceMap = (HashMap) it.next();
                String devId = (String) deviceMap.get(idKey);
                String devName = (String) deviceMap.get(nameKey);
                if (devId.equals(id) || devName.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getNameById(String id) {
        // Returns the name of the first map with this id, or null when there is none or the id is
        // null.
        if (deviceList != null && id != null) {
            Iterator it = deviceList.iterator();
            while (it.hasNext()) {
                HashMap deviceMap = (HashMap) it.next();
                String devId = (String) deviceMap.get(idKey);
                String devName = (String) deviceMap.get(nameKey);
                if (devId.equals(id)) {
                    return devName;
                }
            }
        }
        return null;
    }
    
}
