/*
 * Shows the top-level settings list and sends each tapped row to a listener that either opens a
 * sub-page or, for row 4, opens a two-way choice dialog. Several fields are package-visible so the
 * listener can use them: the preferences and their editor, the value view of row 4, resources, the
 * protocol helper and the current page. The adapter reads the stored tag from the "isChange"
 * preferences to label row 4, and the choice listener writes the tag back through the same editor.
 * The title bar's left button opens the activity's sliding menu instead of going back.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.ProtocolFactory;

public class SettingFragment2 extends Fragment implements View.OnClickListener{

	private View rootView;
	private View leftButton;
	private View titleView;
	private ListView settingListView;
	
	/**
	 * Set each time getView draws row 4. The choice dialog listener writes the new label into this
	 * view.
	 */
	View valueView;
	
	SharedPreferences prefs;
	/**
	 * One editor is created per view creation and shared with the choice listener, which commits
	 * after each pick.
	 */
	SharedPreferences.Editor prefsEditor;
	Resources resources;
	ProtocolFactory protocolFactory;
	/**
	 * Holds the last page opened from the list. It is replaced on every row tap that opens a page.
	 */
	Fragment currentPage;

	/**
	 * Default tag when nothing is stored yet, so a fresh install shows the nb_gz label.
	 */
	private final int placeholder = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here so the item listener can query it when row 6 is tapped.
		protocolFactory = new ProtocolFactory();
		rootView = inflater.inflate(R.layout.fragment_setting_listview, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		this.leftButton = this.rootView.findViewById(R.id.nb_TitleBtnLeft);
		leftButton.setOnClickListener(this);
		
		this.titleView = this.rootView.findViewById(R.id.nb_titleName);
		((TextView) this.titleView).setText(R.string.nb_valsaro_setting);
		
		// The preferences must be ready before the adapter is attached, because getView reads them
		// for row 4.
		this.prefs = getActivity().getSharedPreferences("isChange",
				Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();
		
		this.settingListView = (ListView) this.rootView.findViewById(R.id.nb_setting_listView);
		SettingAdapter adapter = new SettingAdapter(getActivity());
		this.settingListView.setAdapter(adapter);
		this.settingListView.setOnItemClickListener(new SettingItemClickListener(this));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.nb_TitleBtnLeft:
			if (getActivity() != null){
				((MainActivity)getActivity()).slidingMenu.showMenu(true);
			}
			break;
		}
	}

	/**
	 * A null page is ignored. Otherwise the activity is cast to MainActivity to show it, so this
	 * needs an attached MainActivity host.
	 */
	void openPage(Fragment fragment) {
		if (fragment != null){
			((MainActivity)getActivity()).showDevicesFragment(fragment);
		}
	}
	
	private class SettingAdapter extends BaseAdapter{
		LayoutInflater inflater;
		
		public SettingAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The list is rebuilt from resources on each call, so the count is fixed at the seven
			// titles below.
			return buildSettingItems().size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			SettingViewHolder holder;
			if (view == null){
				view = inflater.inflate(R.layout.item_setting_listview, null);
				holder = new SettingViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.ItemTitle);
				holder.valueText = (TextView)view.findViewById(R.id.ItemValue);
				holder.iconView = (ImageView)view.findViewById(R.id.ItemImage);
				view.setTag(holder);
			} else {
				holder = (SettingViewHolder)view.getTag();
			}
			
			// Only the title is taken from the item map, and row 4's value text comes from the
			// preferences.
			holder.titleText.setText(((HashMap) buildSettingItems().get(position)).get("ItemTitle").toString());
			
			switch(position){
			// Row 4 is the one whose title is nb_gy_change. If the order in buildSettingItems
			// changes, this case and the listener's case 4 must move with it.
			case 4:
				valueView = holder.valueText;
				holder.iconView.setVisibility(View.GONE);
				valueView.setVisibility(View.VISIBLE);
				// Tag 1 shows nb_yz, while tag 0, a missing tag or any other value shows nb_gz.
				if (prefs.getInt("nb_tag", placeholder) == 1) {
					((TextView)valueView).setText(R.string.nb_yz);
				} else {
					((TextView)valueView).setText(R.string.nb_gz);
				}
				
				break;
			default:
				// A recycled view may come from row 4.
				holder.iconView.setVisibility(View.VISIBLE);
				holder.valueText.setVisibility(View.GONE);
				break;
			}
			
			return view;
		}
		
		public final class SettingViewHolder{
			public TextView titleText;
			public TextView valueText;
			public ImageView iconView;
		}
	}
	
	/**
	 * The order of this array sets the row positions that SettingItemClickListener switches on:
	 * position 6 is the firmware update row.
	 */
	private ArrayList buildSettingItems(){

		ArrayList items = new ArrayList();
		
		String[] text_set = new String[]{getActivity().getString(R.string.setting_item1),
				getActivity().getString(R.string.setting_item2),
				getActivity().getString(R.string.setting_item3),
				getActivity().getString(R.string.setting_item4),
				getActivity().getString(R.string.nb_gy_change),
				getActivity().getString(R.string.setting_item5),
				getActivity().getString(R.string.information_item_updateFm)};
		
		for(int i=0;i<text_set.length;i++){
			HashMap map=new HashMap();
			map.put("ItemTitle",text_set[i] );
			map.put("ItemImage", R.drawable.img_list_arrow);		
			items.add(map);
		}
		return items;
	}
}
