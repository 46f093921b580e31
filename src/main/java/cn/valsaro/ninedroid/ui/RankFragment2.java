/*
 * Shows a ranking list with a header row for the signed-in user, and fetches the list by HTTP
 * POST. onCreateView reads login data and the unit preference, fills the header, then calls
 * requestRank. RankResponseHandler2 hands the reply's data to parseRank, which refills rankAdapter
 * and posts a message that RankMessageCallback2 handles to redraw the list and set the self-rank
 * text. A pull from either end goes through RankRefreshListener2 back into requestRank, and
 * RankItemClickListener2 opens details for a tapped row.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.adapter.RankListAdapter;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment2 extends Fragment {
    /**
     * Created on first use in requestRank and reused after that; onDestroyView cancels its
     * requests and drops it, so a later request builds a new client.
     */
    private com.loopj.android.http.AsyncHttpClient httpClient;
    private SharedPreferences unitPrefs;
    /**
     * True shows mileage as kilometres with " Km"; false multiplies by 0.621 and appends " ML".
     * onCreateView sets it from the unit preference before any reply is parsed.
     */
    private boolean useKilometers = true; // KM or ML

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (httpClient != null) {
            httpClient.cancelRequests(getActivity(), true);
            httpClient = null;
        }

        // Empties both the memory and disc caches of the shared ImageLoader singleton, so
        // portraits are downloaded again on their next display.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Package-private so RankMessageCallback2 can call notifyDataSetChanged after parseRank has
     * refilled it.
     */
    RankListAdapter rankAdapter;
    private LinearLayout headerView;
    private View contentView;

    PullToRefreshListView refreshListView;
    private ListView listView;

    private RoundImageView portraitView;
    private TextView userNameView;
    private TextView deviceSnView;
    private TextView mileageView;
    TextView selfRankView;

    private DisplayImageOptions imageOptions;
    private SharedPreferences loginPrefs;
    private boolean loggedIn = false;
    /**
     * userId and deviceSn are read by RankRefreshListener2 on each pull. Both stay null when
     * nobody is logged in, and deviceSn is filled from BaseApplication even when no device is
     * connected.
     */
    String userId;
    private String userName;
    private String nickName;
    String deviceSn;
    private int mileage;

    private int rankType;
    String rankUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because addHeaderView attaches it; the header also shifts
        // every adapter position by one.
        headerView = (LinearLayout) inflater.inflate(R.layout.rank_head, null);
        contentView = inflater.inflate(R.layout.fragment_rank_item, container, false);

        // Init list view
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.lvRank);
        // BOTH lets the user pull from the top or the bottom, and either pull reloads the whole
        // list.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new RankRefreshListener2(this));

        listView = refreshListView.getRefreshableView();
        listView.addHeaderView(headerView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        // Init self rank info
        portraitView = (RoundImageView) headerView.findViewById(R.id.imgSelfPortrait);
        userNameView = (TextView) headerView.findViewById(R.id.tvUserName);
        deviceSnView = (TextView) headerView.findViewById(R.id.tvDeviceSn);
        mileageView = (TextView) headerView.findViewById(R.id.tvMileage);
        selfRankView = (TextView) headerView.findViewById(R.id.tvSelfRank);

        // Get the param passed
        rankType = getArguments().getInt("arg");
        // getArguments must not be null here. All branches pick AppConstants.appRankUrl, so
        // rankType only changes the is_small parameter and the device-type checks below.
        switch (rankType) {
            case 1:
                rankUrl = AppConstants.appRankUrl;
                break;
            case 2:
                rankUrl = AppConstants.appRankUrl;
                break;
            default:
                rankUrl = AppConstants.appRankUrl;
                break;
        }

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.devices)
                .showImageForEmptyUri(R.drawable.devices)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        rankAdapter = new RankListAdapter(getActivity(), imageOptions);
        listView.setAdapter(rankAdapter);
        listView.setOnItemClickListener(new RankItemClickListener2(this));

        // Load user info
        loginPrefs = getActivity().getSharedPreferences(AppConstants.userInfoKey, Context.MODE_PRIVATE);
        // Stored login data is read only when BaseApplication also reports a login, and loggedIn
        // needs the stored flag too; otherwise the names and userId stay null.
        if (loginPrefs != null) {
            if (BaseApplication.isLoggedIn()) {
                loggedIn = loginPrefs.getBoolean(AppConstants.userLoginStatusKey, false);
                userId = loginPrefs.getString(AppConstants.uidKey, null);
                userName = loginPrefs.getString(AppConstants.usernameKey, null);
                nickName = loginPrefs.getString(AppConstants.nickNameKey, null);
            }
        }

        // isChange file use for read out Kilometer and Mileage
        unitPrefs = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
        // An nb_tag of 1 selects miles; any other value, including the default 0 for a missing
        // key, keeps kilometres.
        if (unitPrefs.getInt("nb_tag", 0) == 1) {
            useKilometers = false;
        }
        else {
            useKilometers = true;
        }

        // A logged-in user with a connected device sends uid and serial; a user with no device, or
        // nobody logged in, gets the list with no identity.
        if (loggedIn && userId != null) {
            String imgUrl = AppConstants.avatarUrlPrefix + userId + AppConstants.avatarSizeSuffix;
            ImageLoader.getInstance().displayImage(imgUrl, portraitView, imageOptions);
            if(nickName != null ){
            	userNameView.setText(nickName);
            }else if (userName != null) {
                userNameView.setText(userName);
            }

            deviceSn = BaseApplication.getSerialNumber();
            mileage = BaseApplication.getTotalMileage();
            if (BaseApplication.bleState.isConnected()) {
                // The serial is shown only when the connected device's type equals rankType;
                // otherwise the field is cleared.
                if (deviceSn != null && BaseApplication.getInstance().getDeviceType() == rankType) {
                    deviceSnView.setText(BaseApplication.formatDeviceSn(deviceSn));
                } else {
                    deviceSnView.setText("");
                }

                // A negative mileage or a device of another type shows zero in the current unit.
                if(mileage < 0 || BaseApplication.getInstance().getDeviceType() != rankType) {
                    String mileageDisp;
                    if (useKilometers) {
                        mileageDisp = String.valueOf("0") + " Km";
                    } else {
                        mileageDisp = String.valueOf("0") + " ML";
                    }
                    mileageView.setText(mileageDisp);
                } else {
                    String mileageDisp;
                    if (useKilometers) {
                        mileageDisp = String.valueOf(mileage) + " Km";
                    } else {
                        // Kilometers to miles
                        mileageDisp = String.format("%.2f", mileage * 0.621) + " ML";
                    }

                    mileageView.setText(mileageDisp);
                }

                // deviceSn may still be null here; requestRank then omits both uid and wnumber.
                requestRank(rankUrl, userId, deviceSn);
            } else {
                deviceSnView.setText(R.string.rank_info_no_connect_device);
                requestRank(rankUrl, null, null);
            }
        } else {
            userNameView.setText(R.string.rank_info_no_login);
            selfRankView.setText(R.string.rank_info_no_ranking);
            requestRank(rankUrl, null, null);
        }

        return contentView;
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment, and parseRank
     * posts message 1 through it.
     */
    private Handler messageHandler = new Handler(new RankMessageCallback2(this));

    /**
     * Takes the data string of a reply. A missing self_rank becomes null, which the callback shows
     * as no ranking. If "rank" is absent the JSONException is logged before the adapter is
     * cleared, so the old rows stay.
     */
    void parseRank(String s) {
        try {
            String rankStr = s;

            JSONObject jsonResponse = new JSONObject(rankStr);
            String selfRank = jsonResponse.optString("self_rank", null);

            Bundle bundle = new Bundle();
            bundle.putString("SELF_RANK", selfRank);

            Message msg = new Message();
            msg.what = 1; // UPDATE_RANK
            msg.setData(bundle);

            JSONArray rank = jsonResponse.getJSONArray("rank");
            int len = rank.length();

            // Each reply replaces all rows; nothing is appended, even for a pull from the bottom.
            rankAdapter.clear();

            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) rank.getJSONObject(i);
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("DEVNAME", BaseApplication.formatDeviceSn(item.optString("wnumber", null)));
                String uid = item.optString("uid", null);
                map.put("UID", uid);
                String imgUrl = null;
                if (uid != null) {
                    imgUrl = AppConstants.avatarUrlPrefix + uid + AppConstants.avatarSizeSuffix;
                }
                map.put("PORTRAIT", imgUrl);
                // A JSON null mileage stays null instead of the text "null", and gets no unit
                // suffix.
                String mileageString = item.isNull("mileage") ? null : item.optString("mileage");
                if (mileageString != null) {
                    if (useKilometers) {
                        mileageString += " Km";
                    } else {
                        // The value is taken as kilometres: "12.5" becomes 12.5 * 0.621 = 7.7625,
                        // shown as "7.76 ML"; in kilometre mode it becomes "12.5 Km".
                        double mileKm = Double.parseDouble(mileageString);
                        mileageString = String.format("%.2f", mileKm * 0.621) + " ML";
                    }
                }
                map.put("MILEAGE", mileageString);
                map.put("COUNTRY", item.optString("nationality", null));
                map.put("USERNAME", item.optString("username", null));
                map.put("GENDER", item.optString("gender", null));
                map.put("CITY", item.optString("phcity", null));
                // Rank numbers come from array order, so index 0 becomes "NO.1".
                map.put("RANKING", ("NO." + (i + 1)));

                rankAdapter.addItem(map);
            }

            // Sent only after every row is added, so the list redraws once with the full data.
            messageHandler.sendMessage(msg);
        } catch (JSONException e) {
            Log.e("RankItemFragment", "analyzeRank exception. e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With no network it shows a toast and ends the refresh animation without sending; a null url
     * also just ends it. Otherwise the POST runs asynchronously and RankResponseHandler2 ends the
     * refresh.
     */
    void requestRank(String url, String uid, String sn) {
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
            refreshListView.onRefreshComplete();
        }
        else if (url != null) {
            if (httpClient == null) {
                httpClient = new com.loopj.android.http.AsyncHttpClient();
            }

            com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new RankResponseHandler2(this);

            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            // rankType 1 sends "0" and rankType 2 sends "1".
            params.put("is_small", String.valueOf(rankType - 1));
            Log.d("jdoe","is_small:" + String.valueOf(rankType - 1));
            // uid and wnumber go together or not at all; if either is null the server gets only
            // is_small.
            if(uid != null && sn != null){
                params.put("uid", uid);
                params.put("wnumber", sn);
            }

            httpClient.post(url, params, responseHandler);
        } else {
            refreshListView.onRefreshComplete();
        }
    }
}
