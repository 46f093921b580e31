/*
 * Feeds a list view with ranking rows: callers fill it with HashMaps through addItem or empty it
 * with clear, and getView binds each map's portrait, country flag, gender icon, name, device name,
 * rank and one mileage value into a recycled row. The mileage column comes from WEEK_MIL for type
 * 1 and from MILEAGE for type 0, the two-argument constructor's default, and is blank for any
 * other type. Neither addItem nor clear calls notifyDataSetChanged, so the list view refreshes
 * only when the caller does.
 */
package cn.valsaro.ninedroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.view.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RankListAdapter extends BaseAdapter {
	@SuppressWarnings("rawtypes")
	private ArrayList items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Selects the mileage key in getView: 0 reads MILEAGE, 1 reads WEEK_MIL, anything else leaves
	 * the column empty.
	 */
	private int rankType;

	@SuppressWarnings("unchecked")
	public RankListAdapter(Context context, DisplayImageOptions options) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList();
		this.options = options;
		this.rankType = 0;
	}

	@SuppressWarnings("unchecked")
	public RankListAdapter(Context context, DisplayImageOptions options, int type) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList();
		this.options = options;
		this.rankType = type;
	}

	@SuppressWarnings("unchecked")
	public void addItem(HashMap info) {
		if (this.items != null) {
			this.items.add(info);
		}
	}

	public void clear() {
		if (this.items != null) {
			this.items.clear();
		}
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check here, so position must be below getCount() or ArrayList.get throws.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids shift when rows are cleared and re-added in
		// another order.
		return position;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views once per row view; the holder kept in the tag lets
		// recycled views skip findViewById.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.rank_list_item, null);
			holder = new ViewHolder();
			holder.portrait = ((RoundImageView) convertView
					.findViewById(R.id.imgPortrait));
			holder.country = ((ImageView) convertView
					.findViewById(R.id.imgCountry));
			holder.gender = ((ImageView) convertView
					.findViewById(R.id.imgGender));
			holder.userName = ((TextView) convertView
					.findViewById(R.id.tvUserName));
			holder.deviceSn = ((TextView) convertView
					.findViewById(R.id.tvDeviceSn));
			holder.mileage = ((TextView) convertView
					.findViewById(R.id.tvMileage));
			holder.ranking = ((TextView) convertView
					.findViewById(R.id.tvRanking));
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		HashMap info = (HashMap) this.items.get(position);
		// A null map returns the row view exactly as it was passed in.
		if (info != null) {
			Object objPortrait = info.get("PORTRAIT");
			Object objCountry = info.get("COUNTRY");
			Object objGender = info.get("GENDER");
			Object objUserName = info.get("USERNAME");
			Object objDeviceSn = info.get("DEVNAME");
			Object objRanking = info.get("RANKING");
			Object objWeekMileage = info.get("WEEK_MIL");
			Object objMileage = info.get("MILEAGE");

			// The portrait loads through the shared ImageLoader with the options given to the
			// constructor.
			if (objPortrait != null) {
				ImageLoader.getInstance().displayImage(objPortrait.toString(),
						holder.portrait, this.options);
			}
			// A flag id of 0 means no flag, either because COUNTRY is missing or because the
			// lookup returned 0; INVISIBLE hides the icon but keeps its space in the layout.
			int flagId = 0;
			if (objCountry != null) {
				flagId = AppConstants.getCountryFlagResource(objCountry
						.toString());
			}
			String gender;
			if (flagId != 0) {
				holder.country.setImageResource(flagId);
				holder.country.setVisibility(View.VISIBLE);
			} else {
				holder.country.setVisibility(View.INVISIBLE);
			}

			// Gender is compared as text: "1" shows the boy icon, "2" the girl icon, and anything
			// else, including a missing value, hides the icon.
			gender = "";
			if (objGender != null) {
				gender = objGender.toString();
			}
			if (gender.equals("2")) {
				holder.gender.setImageResource(R.drawable.sex_girl);
				holder.gender.setVisibility(View.VISIBLE);
			} else if (gender.equals("1")) {
				holder.gender.setImageResource(R.drawable.sex_boy);
				holder.gender.setVisibility(View.VISIBLE);
			} else {
				holder.gender.setVisibility(View.INVISIBLE);
			}

			// Each text view is set even when its value is missing, so a recycled row never keeps
			// the previous user's text.
			if (objUserName != null) {
				holder.userName.setText(objUserName.toString());
			} else {
				holder.userName.setText("");
			}
			if (objDeviceSn != null) {
				holder.deviceSn.setText(objDeviceSn.toString());
			} else {
				holder.deviceSn.setText("");
			}
			if (objRanking != null) {
				holder.ranking.setText(objRanking.toString());
			} else {
				holder.ranking.setText("");
			}
			// Example: a map holding WEEK_MIL 12.5 and MILEAGE 300 shows "12.5" with rankType 1
			// and "300" with rankType 0.
			switch (rankType) {
			case 1:
				if (objWeekMileage != null) {
					holder.mileage.setText(objWeekMileage.toString());
				} else {
					holder.mileage.setText("");
				}
				break;
			case 0:
				if (objMileage != null) {
					holder.mileage.setText(objMileage.toString());
				} else {
					holder.mileage.setText("");
				}
				break;
			default:
				holder.mileage.setText("");
				break;
			}
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; it is stored as that row's tag.
	 */
	public final class ViewHolder {
		public ImageView country;
		public ImageView gender;
		public RoundImageView portrait;
		public TextView deviceSn;
		public TextView mileage;
		public TextView ranking;
		public TextView userName;
	}
}
