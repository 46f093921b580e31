/*
 * Shows a fixed list of error entries, each with a title and a summary line, in a fragment reached
 * by navigating forward. Tapping a row sends the position to a separate item listener, which
 * builds a longer text and calls back into showErrorDialog. That dialog shares two package-visible
 * fields with the listeners: the list container, which is darkened while the dialog is up, and the
 * dialog itself. The confirm button and the dismiss callback both restore the container's color.
 * The title bar's left button pops one entry off the activity's back stack.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import cn.valsaro.ninedroid.R;

public class ErrorInfoFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	private View leftButton;
	private View titleView;
	private ListView errorListView;
	
	/**
	 * Package-visible so the dialog button listener can restore its background color.
	 */
	View errorListContainer;
	/**
	 * Replaced on each showErrorDialog call, and the confirm listener dismisses whichever dialog
	 * is stored here.
	 */
	Dialog errorDialog;
	private Button dialogConfirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.nbactivity_nberror__info, container, false);
		// The views must be looked up after inflation, because initViews reads rootView.
		initViews();
		return rootView;
	}

	private void initViews() {
		this.leftButton = this.rootView.findViewById(R.id.nb_TitleBtnLeft);
		leftButton.setOnClickListener(this);
		
		this.errorListContainer = rootView.findViewById(R.id.r_error_list);
		this.titleView = this.rootView.findViewById(R.id.nb_titleName);
		((TextView) this.titleView).setText(R.string.nb_error_info);
		
		this.errorListView = (ListView) this.rootView.findViewById(R.id.nb_error_listView);
		// The adapter is built with the activity as its context, so getActivity() must be non-null
		// when the view is created.
		ErrorAdapter adapter = new ErrorAdapter(getActivity());
		this.errorListView.setAdapter(adapter);
		this.errorListView.setOnItemClickListener(new ErrorItemClickListener(this));
	}


	private class ErrorAdapter extends BaseAdapter{
		LayoutInflater inflater;
		
		public ErrorAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The item list is rebuilt from string resources on every call, so the count is always
			// the 16 entries of the two arrays below.
			return buildErrorItems().size();
		}

		@Override
		public Object getItem(int i) {
			// The adapter exposes no item objects or ids, and getView fetches its data from
			// buildErrorItems directly.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			ErrorViewHolder holder;
			// View-holder pattern: a fresh row is inflated and tagged with its holder, and a
			// recycled row reuses the holder stored in its tag.
			if (view == null){
				view = inflater.inflate(R.layout.nb_error_item, null);
				holder = new ErrorViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.ItemTitle);
				holder.contentText = (TextView)view.findViewById(R.id.ItemContent);
				view.setTag(holder);
			} else {
				holder = (ErrorViewHolder)view.getTag();
			}
			
			// Each row rebuilds the whole list twice, once for the title and once for the content,
			// and the keys match those used in buildErrorItems.
			holder.titleText.setText(((HashMap) buildErrorItems().get(i)).get("ItemTitle").toString());
			holder.contentText.setText(((HashMap) buildErrorItems().get(i)).get("ItemContent").toString());
			return view;
		}
		
		public final class ErrorViewHolder{
			public TextView titleText;
			public TextView contentText;
		}
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.nb_TitleBtnLeft:
			// The null check keeps a click that arrives after the fragment detaches from casting a
			// null activity.
			if (getActivity() != null){
				((MainActivity)getActivity()).popBackStackOnce();
			}
			break;
		}
	}

	

	/**
	 * Darkens the list behind the dialog; closing it, by the confirm button or a cancel, restores
	 * the color.
	 * Outside touches are ignored, while the back key can still cancel because the dialog is
	 * cancelable.
	 */
	public void showErrorDialog(String string) {
		// Uses getActivity() without a check, so this must only run while the fragment is
		// attached, as it is from a list click.
		errorListContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.nb_dark_gray));
		errorDialog = new Dialog(getActivity(), R.style.dialog);
		errorDialog.setCancelable(true);
		// This callback covers every way the dialog can close, including the back key, so the
		// color is restored even when the confirm button isn't used.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				errorListContainer.setBackgroundColor(Color.WHITE);
			}
		});
		errorDialog.setContentView(R.layout.nb_alertdialog);
		TextView contentView = (TextView)errorDialog.findViewById(R.id.TextView01);
		contentView.setText(string);
		
		dialogConfirmButton = (Button)errorDialog.findViewById(R.id.ly1btn1);
		dialogConfirmButton.setOnClickListener(new DialogButtonClickListener(this));
		
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
	}

	

	/**
	 * Builds one map per error, using the keys "ItemTitle", "ItemContent" and "ItemImage";
	 * position i pairs title e_(i+1) with content e_(i+1)_c.
	 */
	private ArrayList buildErrorItems(){

		ArrayList items = new ArrayList();
		
		String[] messageTitle = new String[]{
				getActivity().getString(R.string.e_1),
				getActivity().getString(R.string.e_2),
				getActivity().getString(R.string.e_3),
				getActivity().getString(R.string.e_4),
				getActivity().getString(R.string.e_5),
				getActivity().getString(R.string.e_6),
				getActivity().getString(R.string.e_7),
				getActivity().getString(R.string.e_8),
				getActivity().getString(R.string.e_9),
				getActivity().getString(R.string.e_10),
				getActivity().getString(R.string.e_11),
				getActivity().getString(R.string.e_12),
				getActivity().getString(R.string.e_13),
				getActivity().getString(R.string.e_14),
				getActivity().getString(R.string.e_15),
				getActivity().getString(R.string.e_16)};
	
		// This array must stay the same length as messageTitle and in the same order, because the
		// loop below indexes both by the title count.
		String[] messageContent = new String[]{
				getActivity().getString(R.string.e_1_c),
				getActivity().getString(R.string.e_2_c),
				getActivity().getString(R.string.e_3_c),
				getActivity().getString(R.string.e_4_c),
				getActivity().getString(R.string.e_5_c),
				getActivity().getString(R.string.e_6_c),
				getActivity().getString(R.string.e_7_c),
				getActivity().getString(R.string.e_8_c),
				getActivity().getString(R.string.e_9_c),
				getActivity().getString(R.string.e_10_c),
				getActivity().getString(R.string.e_11_c),
				getActivity().getString(R.string.e_12_c),
				getActivity().getString(R.string.e_13_c),
				getActivity().getString(R.string.e_14_c),
				getActivity().getString(R.string.e_15_c),
				getActivity().getString(R.string.e_16_c)};
		
		// For example, i = 0 gives a map holding the e_1 title and the e_1_c content, which
		// becomes row 0 of the list.
		for(int i=0;i<messageTitle.length;i++){
			HashMap map=new HashMap();
			map.put("ItemTitle",messageTitle[i] );
			map.put("ItemContent", messageContent[i]);
			map.put("ItemImage", R.drawable.img_list_arrow);		
			items.add(map);
		}
		
		return items;
	}

}
