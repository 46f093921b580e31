/*
 * Builds the ranking screen: a tab pager with one RankFragment2 page per product title, and a
 * pull-to-refresh ranking list topped by a personal header. onCreateView orders the tab titles by
 * device type. initTabs then wires the views, pager and indicator, and initListView reads the
 * login, unit and saved rank-type preferences before calling switchRankType. Choosing the week
 * type runs updateSelfInfo, which fills the header and calls requestRank; RankResponseHandler
 * passes the result to parseRankJson, which refills rankAdapter and posts a message that
 * RankMessageCallback turns into header text. The chosen type is stored in the user-info
 * preferences, so the next view starts with it.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.adapter.RankListAdapter;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;
import cn.valsaro.ninedroid.view.RoundImageView;
import cn.valsaro.ninedroid.viewpagerindicator.TabPageIndicator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends Fragment implements View.OnClickListener {

	public static final String[] PRODUCT_NAMES = { "Valsaro", "ValsaroOne" };

	/**
	 * 排行榜数据列表
	 */
	RankListAdapter rankAdapter;

	/**
	 * 内容视图：排行榜列表
	 */
	PullToRefreshListView pullListView;

	/**
	 * Fragment列表
	 */
	private ArrayList fragmentList = new ArrayList();

	/**
	 * 个人信息视图：总排行
	 */
	private View totalRankLayout;

	/**
	 * 个人信息视图：周排行
	 */
	private View weekRankView;

	/**
	 * 排行说明
	 */
	private View helpButton;

	/**
	 * 排行类型按钮
	 */
	private View rankTypeButton;

	/**
	 * 回到侧边菜单
	 */
	private View titleLeftButton;

	/**
	 * The list inside pullListView; it receives the header, the divider, the adapter and the item
	 * click listener.
	 */
	private ListView listView;

	/**
	 * 总排行
	 */
	private static final int TOTAL_RANK = 0;

	/**
	 * 周排行
	 */
	private static final int WEEK_RANK = 1;
	/**
	 * 当前排行榜类型，有效值为TOTAL_RANK和WEEK_RANK
	 */
	private int rankType;

	/**
	 * 顶部标题文本
	 */
	private TextView titleText;

	/**
	 * 个人信息头像
	 */
	private RoundImageView portraitImage;

	/**
	 * 个人信息显示名称
	 */
	private TextView userNameText;

	/**
	 * 设备SN
	 */
	private TextView deviceSnText;

	/**
	 * 总里程
	 */
	TextView mileageText;

	/**
	 * 排行名次
	 */
	TextView selfRankText;

	/**
	 * 显示Ninebot的标签页
	 */
	private final static int TAB_valsaro = 1;

	/**
	 * 显示NinebotOne的标签页
	 */
	private final static int TAB_VALSARO_ONE = 2;

	/**
	 * 选项卡标题列表
	 */
	private ArrayList tabTitles;

	/**
	 * 列表头部：个人信息
	 */
	private LinearLayout headerView;

	/**
	 * Root view returned from onCreateView; initTabs and initListView look up every view in it
	 * except the header fields.
	 */
	private View contentView;
	private LinearLayout rootLayout;

	/**
	 * Shared Preferences prefs
	 */
	private SharedPreferences prefs;
	/**
	 * Separate preferences file "isChange", whose "nb_tag" int chooses the distance unit.
	 */
	private SharedPreferences changePrefs;

	/**
	 * Shared Preferences prefs Editor.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * 登录用户的id
	 */
	String userId;

	/**
	 * 登录用户的昵称
	 */
	private String userNickname;

	/**
	 * 登录用户的显示名称
	 */
	private String userDisplayName;

	/**
	 * 设备SN
	 */
	String deviceSn;

	/**
	 * 用户总里程，单位KM
	 */
	private int mileage;

	/**
	 * Shared by the header portrait and the list adapter; it is built in initListView, so it is
	 * null before that method runs.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Created on the first requestRank call and reused for every later request from this fragment.
	 */
	private com.loopj.android.http.AsyncHttpClient httpClient;

	/**
	 * 排行查询URL，默认：周
	 */
	 String rankUrl = AppConstants.appWeekUrl;

	/**
	 * 用户是否已经登录
	 */
	private boolean isLoggedIn = false;

	/**
	 * True shows kilometres and false shows miles; initListView and updateSelfInfo reload it from
	 * changePrefs.
	 */
	private boolean useKilometers = true;

	/**
	 * 排行类型弹出菜单
	 */
	private PopupWindow rankTypePopup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 自定义的style
		int headerTitleStyle = R.style.StyledIndicators;
		// Only contentView is inflated through the themed inflater, so R.style.StyledIndicators
		// applies to the tab layout but not to headerView.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				headerTitleStyle);
		LayoutInflater themedInflater = inflater.cloneInContext(ctw);

		// headerView must exist before initListView runs, because that method adds it to the list
		// and looks up the header text fields inside it.
		headerView = (LinearLayout) inflater.inflate(R.layout.rank_head, null);
		contentView = themedInflater.inflate(R.layout.fragment_rank, container,
				false);

		// tabTitles must be filled before initTabs sets the pager adapter, because getCount and
		// getItem read it. initTabs must also run before initListView, because switchRankType uses
		// the title and layout views that initTabs looks up.
		tabTitles = new ArrayList();
		// Device type 2 puts "ValsaroOne" first, so page 0 gets the TAB_VALSARO_ONE argument; any
		// other type keeps "Valsaro" at page 0.
		switch (BaseApplication.getInstance().getDeviceType()){
		case 2:// ValsaroOne设备
			tabTitles.add("ValsaroOne");
			tabTitles.add("Valsaro");
			break;
		default:// 其他设备
			tabTitles.add("Valsaro");
			tabTitles.add("ValsaroOne");
			break;
		}
		
		// 初始化选项卡布局
		initTabs();

		// 初始化列表
		initListView();

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 点击选项按钮事件
	 * 
	 * @param v
	 *            被点击的视图
	 */
	@Override
	public void onClick(View v) {
		// The title text and the help button share the instructions branch. The text shown depends
		// on the current rankType, and any other rankType value shows nothing.
		switch (v.getId()) {
		case R.id.nb_TitleBtnLeft:
			// 显示左边菜单
			if (getActivity() != null) {
				((MainActivity) getActivity()).slidingMenu.showMenu(true);
			}
			break;

		case R.id.nb_titleName:
		case R.id.imgbHelp:
			// 显示排行说明
			FragmentActivity activity = getActivity();
			if (activity != null) {
				if (rankType == TOTAL_RANK) {
					showMessageDialog(activity
							.getString(R.string.rank_instruction_overall));
				} else if (rankType == WEEK_RANK) {
					showMessageDialog(activity
							.getString(R.string.rank_instruction_week));
				}
			}
			break;

		// Item clicks in this popup go to RankTypeItemClickListener, which switches the type and
		// then dismisses the popup.
		case R.id.ivRankType:
			// 弹出类型选择菜单
			showRankTypePopup();
			break;
		}
	}

	/**
	 * 初始化选项卡布局
	 * 
	 */
	private void initTabs() {
		rootLayout = (LinearLayout) contentView.findViewById(R.id.llLayout);

		// 左侧菜单按钮
		titleLeftButton = contentView.findViewById(R.id.nb_TitleBtnLeft);
		titleLeftButton.setOnClickListener(this);

		// 总排行布局
		totalRankLayout = contentView.findViewById(R.id.llRankTotal);

		// 周排行列表
		weekRankView = contentView.findViewById(R.id.tvRankWeek);

		// 标题：文本
		titleText = (TextView) contentView.findViewById(R.id.nb_titleName);
		titleText.setOnClickListener(this);

		// 帮助
		helpButton = contentView.findViewById(R.id.imgbHelp);
		helpButton.setOnClickListener(this);

		RankPagerAdapter adapter = new RankPagerAdapter(getFragmentManager());

		// 内容视图：分页
		ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// 内容视图：标签
		TabPageIndicator indicator = (TabPageIndicator) contentView
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Page changes go to RankPageChangeListener, whose callbacks are empty, so switching tabs
		// refreshes neither the list nor the header.
		indicator.setOnPageChangeListener(new RankPageChangeListener(this));
	}

	private void initListView() {
		// 排行类型按钮
		rankTypeButton = contentView.findViewById(R.id.ivRankType);
		rankTypeButton.setOnClickListener(this);

		// Uses the same view id as weekRankView, so switchRankType shows or hides this list when
		// it shows or hides the week view.
		pullListView = (PullToRefreshListView) contentView
				.findViewById(R.id.tvRankWeek);
		// Mode BOTH lets a pull from the top or from the bottom fire RankRefreshListener, and each
		// pull reloads the whole ranking.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新
		pullListView.setOnRefreshListener(new RankRefreshListener(this));
		// 读取登录信息
		prefs = getActivity().getSharedPreferences(AppConstants.userInfoKey,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// The login fields are read only when the application reports a login. The stored rank
			// type is read either way, and defaults to TOTAL_RANK.
			if (BaseApplication.isLoggedIn()){
				isLoggedIn = prefs.getBoolean(AppConstants.userLoginStatusKey,
						false);
				userId = prefs.getString(AppConstants.uidKey, null);
				userNickname = prefs.getString(AppConstants.usernameKey, null);
				userDisplayName = prefs.getString(AppConstants.nickNameKey,
						null);
			}
			prefsEditor = prefs.edit();
			rankType = prefs.getInt(AppConstants.rankTypeKey, TOTAL_RANK);
		}

		changePrefs = getActivity().getSharedPreferences("isChange",
				Context.MODE_PRIVATE);
		// An "nb_tag" of 1 selects miles; any other value keeps kilometres, including the default
		// 0 when the key is unset.
		if (changePrefs.getInt("nb_tag", 0) == 1) {
			useKilometers = false;
		} else {
			useKilometers = true;
		}

		listView = pullListView.getRefreshableView();

		// 设置个人头部信息
		listView.addHeaderView(headerView);

		// 设置分割线
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);

		// 初始化
		portraitImage = (RoundImageView) headerView
				.findViewById(R.id.imgSelfPortrait);
		userNameText = (TextView) headerView.findViewById(R.id.tvUserName);
		deviceSnText = (TextView) headerView.findViewById(R.id.tvDeviceSn);
		mileageText = (TextView) headerView.findViewById(R.id.tvMileage);
		selfRankText = (TextView) headerView.findViewById(R.id.tvSelfRank);

		// The device image is the placeholder while loading and for an empty URI; RGB_565 stores 2
		// bytes per pixel and has no alpha.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.devices)
				.showImageForEmptyUri(R.drawable.devices).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		rankAdapter = new RankListAdapter(getActivity(), imageOptions, 1);
		// Set before switchRankType runs at the end of this method, because the week type starts a
		// request whose rows go into rankAdapter.
		listView.setAdapter(rankAdapter);

		// 排行榜列表项点击事件
		listView.setOnItemClickListener(new RankItemClickListener(this));
		// 设置排行类型
		switchRankType(rankType);
	}

	/**
	 * 更新个人信息并请求排行
	 */
	private void updateSelfInfo() {
		// Re-reads the login preferences so that a login made after the view was created shows
		// here; when logged out, the earlier values stay.
		if (prefs != null && BaseApplication.isLoggedIn()) {
			isLoggedIn = prefs.getBoolean(AppConstants.userLoginStatusKey, false);
			userId = prefs.getString(AppConstants.uidKey, null);
			userNickname = prefs.getString(AppConstants.usernameKey, null);
			userDisplayName = prefs.getString(AppConstants.nickNameKey,
					null);
		}
		if (changePrefs.getInt("nb_tag", 0) == 1) {
			useKilometers = false;
		} else {
			useKilometers = true;
		}
		// There are three outcomes. Logged in with a connected device sends the uid and the SN.
		// Logged in without a device, or logged out, sends the request with no parameters.
		if (isLoggedIn && userId != null) {
			// The portrait URL joins the prefix, the user id and the size suffix; parseRankJson
			// builds the list portraits the same way.
			String portraitUrl = AppConstants.avatarUrlPrefix
					+ userId
					+ AppConstants.avatarSizeSuffix;
			ImageLoader.getInstance().displayImage(portraitUrl, portraitImage,
					imageOptions);
			// The display name wins over the nickname; when both are null, the text keeps its
			// previous value.
			if (userDisplayName != null) {
				userNameText.setText(userDisplayName);
			} else {
				// 设置默认值
				if (userNickname != null) {
					userNameText.setText(userNickname);
				}
			}

			deviceSn = BaseApplication.getSerialNumber();
			// The header mileage starts at 0, so it shows "0 Km", or "0.00 ML" since 0 × 0.621 is
			// 0, until the message from parseRankJson replaces it with the week value.
			mileage = 0;
			String mil = null;
			if (BaseApplication.bleState.isConnected()) {
				if (deviceSn != null) {
					deviceSnText.setText(BaseApplication.formatDeviceSn(deviceSn));
				} else {
					deviceSnText.setText("");
				}
				if (mileage >= 0) {
					if (useKilometers) {
						mil = String.valueOf(mileage) + " Km";
					} else {
						mil = String.format("%.2f", mileage * 0.621) + " ML";
					}
					mileageText.setText(mil);
				} else {
					if (useKilometers) {
						mil = String.valueOf("0") + " Km";
					} else {
						mil = String.valueOf("0") + " ML";
					}
					mileageText.setText(mil);
				}
				requestRank(rankUrl, userId, deviceSn);
			} else {
				deviceSnText.setText(R.string.rank_info_no_connect_device);
				requestRank(rankUrl, null, null);
			}
		} else {
			userNameText.setText(R.string.rank_info_no_login);
			selfRankText.setText(R.string.rank_info_no_ranking);
			requestRank(rankUrl, null, null);
		}
	}

	/**
	 * 排行榜json数据解析
	 * 
	 * @param jsonString
	 *            服务器返回的排行数据json串
	 */
	void parseRankJson(String jsonString) {
		// Runs inside RankResponseHandler.onSuccess. A non-numeric distance makes
		// Double.parseDouble throw NumberFormatException, which this catch does not handle, but
		// the caller's catch logs it.
		String selfMileage;
		JSONObject jsonObject;
		try {
			// 接收数据，解析数据
			jsonObject = new JSONObject(jsonString);

			// 获取个人排名
			String rank = jsonObject.optString("self_rank",
					null);

			// 获取个人周里程
			String week = jsonObject.optString("week",
					null);
			// optString turns a JSON null into the text "null", so that text is checked as well as
			// a missing key; either case shows "0 Km" or "0 ML".
			if (week != null && !week.equals("null")) {
				if (useKilometers) {
					week = week + " Km";
				} else {
					double data = Double.parseDouble(week);
					// Miles are the kilometres times 0.621, rounded to two decimals. For
					// example, 12 becomes "7.45 ML".
					week = String.format("%.2f", data * 0.621) + " ML";
				}
				selfMileage = week;
			} else {
				selfMileage = useKilometers ? "0 Km" : "0 ML";
			}
			// 打包数据，发送消息
			Bundle bundle = new Bundle();
			bundle.putString("SELF_RANK", rank);
			bundle.putString("SELF_MILEAGE", selfMileage);

			// what = 1 is the only code RankMessageCallback acts on, and SELF_RANK and
			// SELF_MILEAGE are the Bundle keys it reads.
			Message message = new Message();
			message.what = 1;
			message.setData(bundle);
			// 获取Json数组
			JSONArray rankArray = jsonObject.getJSONArray("rank");
			int rankLength = rankArray.length();

			// Rows are cleared and refilled here, but the list redraws only when
			// RankMessageCallback calls notifyDataSetChanged.
			rankAdapter.clear();
			for (int i = 0; i < rankLength; i++) {
				JSONObject item = rankArray.getJSONObject(i);

				HashMap<String, Object> map = new HashMap<String, Object>();

				String devicename = item.optString("wnumber",
						null);
				devicename = BaseApplication.formatDeviceSn(devicename);
				map.put("DEVNAME", devicename);

				String uid = item.optString("uid", null);
				map.put("UID", uid);

				String portraitUrl = null;
				if (uid != null) {
					portraitUrl = AppConstants.avatarUrlPrefix
							+ uid
							+ AppConstants.avatarSizeSuffix;
				}
				map.put("PORTRAIT", portraitUrl);

				// isNull keeps a JSON null or missing value as null instead of "null", and a null
				// mileage is stored without a unit. For example, 100 in miles mode gives "62.10
				// ML".
				String mileage = item.isNull("mileage") ? null : item.optString("mileage");

				if (mileage != null) {
					if (useKilometers) {
						mileage = mileage + " Km";
					} else {
						double data = Double.parseDouble(mileage);
						mileage = String.format("%.2f", data * 0.621) + " ML";
					}
				}
				map.put("MILEAGE", mileage);
				String mile = item.isNull("week") ? null : item.optString("week");
				if (mile != null) {
					if (useKilometers) {
						mile = mile + " Km";
					} else {
						double data = Double.parseDouble(mile);
						mile = String.format("%.2f", data * 0.621) + " ML";
					}
				}
				map.put("WEEK_MIL", mile);
				// The UID, USERNAME, GENDER, COUNTRY and CITY keys are read back by
				// RankItemClickListener when a row is clicked.
				map.put("COUNTRY", item.optString("nationality",
						null));
				map.put("USERNAME", item.optString("username",
						null));
				map.put("GENDER", item.optString("gender",
						null));
				map.put("CITY", item.optString("phcity", null));

				// The rank comes from array order: element 0 becomes "NO.1" and element 9 becomes
				// "NO.10".
				map.put("RANKING", "NO." + (i + 1));

				// 添加到列表里面
				rankAdapter.addItem(map);
			}
			// 发送消息
			messageHandler.sendMessage(message);
		} catch (JSONException e) {
			// Any JSON failure skips the message, so the header keeps its previous rank and
			// mileage.
			Log.e("RankFragment", "analyzeRank exception. e:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 请求排行榜
	 * 
	 * @param url
	 *            排行查询URL，为null时不请求
	 * @param uid
	 *            用户id，与sn都不为null时作为请求参数
	 * @param sn
	 *            设备SN，与uid都不为null时作为请求参数
	 */
	void requestRank(String url, String uid, String sn) {
		// Every early return still calls onRefreshComplete() on the list, just as both response callbacks do.
		if (!NetUtils.isNetworkAvailable(getActivity())) {
			UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
			pullListView.onRefreshComplete();
			return;
		}

		if (url == null) {
			pullListView.onRefreshComplete();
			return;
		}

		// uid and sn are posted, as "uid" and "wnumber", only when both are non-null; otherwise
		// the POST carries no parameters. Every response reaches a new RankResponseHandler, which
		// ends the refresh.
		if (httpClient == null) {
			httpClient = new com.loopj.android.http.AsyncHttpClient();
		}

		RankResponseHandler responseHandler = new RankResponseHandler(
				this);

		if (uid == null || sn == null) {
			// 不需要设置uid和sn参数
			httpClient.post(url, responseHandler);
		} else {
			// 设置uid和sn参数
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uid", uid);
			params.put("wnumber", sn);

			httpClient.post(url, params, responseHandler);
		}
	}

	/**
	 * A Handler built from a Callback binds to the Looper of the thread that constructs the
	 * fragment, and RankMessageCallback handles the parseRankJson message on that thread.
	 */
	private Handler messageHandler = new Handler(new RankMessageCallback(this));

	/**
	 * Builds a new popup on every call and stores it in rankTypePopup, replacing any earlier
	 * reference.
	 */
	private void showRankTypePopup() {
		if (getActivity() == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.rank_type, null);
		// 菜单列表视图
		ListView menuList = (ListView) layout.findViewById(R.id.lvDialog);

		// 列表适配器
		RankTypeAdapter adapter = new RankTypeAdapter();

		// 列表项被点击
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new RankTypeItemClickListener(this));

		// 弹出窗口，显示菜单
		rankTypePopup = new PopupWindow(
				layout,
				getResources().getDimensionPixelSize(
						R.dimen.mark_popupwindow_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		rankTypePopup.setTouchable(true);
		// A non-null background together with outside-touchable lets a touch outside the popup
		// dismiss it. The focusable flag passed to the constructor also lets Back close it.
		rankTypePopup.setOutsideTouchable(true);

		// 加入透明背景，响应外部点击事件
		rankTypePopup.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		// The popup drops down below rankTypeButton.
		rankTypePopup.showAsDropDown(rankTypeButton);
	}

	/**
	 * 隐藏排行类型的弹出菜单
	 */
	final void dismissRankTypePopup() {
		// Does nothing when no popup exists or when it is already hidden. The field is cleared so
		// that the next showRankTypePopup builds a fresh popup.
		if (rankTypePopup != null && rankTypePopup.isShowing()) {
			rankTypePopup.dismiss();
			rankTypePopup = null;
		}
	}

	/**
	 * 切换排行
	 * 
	 * @param rankType
	 *            切换到的新类型，通常为TOTAL_RANK或WEEK_RANK
	 */
	void switchRankType(int rankType) {
		// 显示选择的排行榜
		switch (rankType) {
		// Only TOTAL_RANK and WEEK_RANK change anything; other values are ignored and not saved.
		// The total type hides the list and shows totalRankLayout without sending a request. The
		// week type shows the list and calls updateSelfInfo, which sends the request.
		case TOTAL_RANK:
			// 总排行
			weekRankView.setVisibility(View.GONE);
			titleText.setText(R.string.rank_total);

			totalRankLayout.setVisibility(View.VISIBLE);

			saveRankType(rankType);
			break;

		case WEEK_RANK:
			// 周排行
			weekRankView.setVisibility(View.VISIBLE);
			titleText.setText(R.string.rank_week);

			totalRankLayout.setVisibility(View.GONE);

			updateSelfInfo();

			saveRankType(rankType);
			break;

		default:
			break;
		}
	}

	/**
	 * 保存rankType
	 * 
	 * @param rankType
	 *            排行类型，可用值：TOTAL_RANK和WEEK_RANK
	 */
	private void saveRankType(int rankType) {
		// The field is updated even when no preferences exist, and commit writes synchronously on
		// the calling thread. For example, choosing week stores 1 under rankTypeKey, so the next
		// initListView starts on the week list.
		this.rankType = rankType;
		if (prefsEditor == null) {
			if (prefs == null) {
				return;
			}
			prefsEditor = prefs.edit();
		}
		prefsEditor.putInt(AppConstants.rankTypeKey, this.rankType);
		prefsEditor.commit();
	}

	/**
	 * 显示消息框
	 * 
	 * @param message
	 *            内容
	 */
	public void showMessageDialog(String message) {
		// Calls getActivity() directly, so callers must make sure the fragment is attached, as
		// onClick does. build() runs before the title and message are set.
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());

		// 创建消息框
		builder.build();

		builder.setTitle(getActivity().getString(R.string.nb_exp));
		builder.setMessage(message);

		builder.setCancelable(true);

		// 显示
		builder.show();
	}

	/**
	 * 排行类型适配器
	 */
	class RankTypeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList typeNames;

		public RankTypeAdapter() {
			inflater = RankFragment.this.getActivity().getLayoutInflater();

			// 可选的类型
			typeNames = new ArrayList();

			// The entry order must match the constants: position 0 is the total entry and position
			// 1 is the week entry. getItemId returns that position, and RankTypeItemClickListener
			// uses it as the rank type.
			typeNames.add("总排行");
			typeNames.add("周排行");
		}

		@Override
		public int getCount() {
			return typeNames.size();
		}

		@Override
		public Object getItem(int position) {
			return typeNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final int index = position;

			// A reused convertView already carries its ViewHolder in the tag, which saves a
			// findViewById per row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_search_device,
						null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.txt_search_device_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nameText.setText((CharSequence) typeNames.get(index));

			return convertView;
		}
	}

	/*
	 * 选项卡视图 封装选项卡的信息
	 */
	class RankPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		public RankPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
		 * position, and each page it creates is also appended to fragmentList.
		 */
		@Override
		public Fragment getItem(int position) {
			RankFragment2 fragment = new RankFragment2();
			fragmentList.add(fragment);
			Bundle args = new Bundle();
			// The argument is chosen by title, not by position: "ValsaroOne" gets TAB_VALSARO_ONE
			// (2) and any other title gets TAB_valsaro (1).
			if (tabTitles.get(position).equals("ValsaroOne")) {
				args.putInt("arg", TAB_VALSARO_ONE);
			} else {
				args.putInt("arg", TAB_valsaro);
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String string = tabTitles.get(position).toString();
			return string;
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}
	}

	/**
	 * Holds the name TextView of a reused RankTypeAdapter row.
	 */
	class ViewHolder {
		// 名称文本
		TextView nameText;
	}
}
