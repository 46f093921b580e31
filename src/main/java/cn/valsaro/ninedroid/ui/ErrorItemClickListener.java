/*
 * Maps a tap on a row of the error list to a detail dialog. Each row position 0 to 15 selects its
 * own pair of detail strings. The dialog text joins four resources in a fixed order: a shared
 * cause label, that row's cause text, a shared method label, and that row's method text. The
 * result goes to the owning fragment's showErrorDialog.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.valsaro.ninedroid.R;

class ErrorItemClickListener implements AdapterView.OnItemClickListener{

	/**
	 * The fragment both supplies the resources and shows the dialog, so it must be attached
	 * whenever a row is clicked.
	 */
	final ErrorInfoFragment owner;
	
	ErrorItemClickListener(ErrorInfoFragment errorInfoFragment){
		this.owner = errorInfoFragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		// Positions follow the row order built in ErrorInfoFragment.buildErrorItems, so case n
		// matches the row titled e_(n+1). Adding a row there needs a matching case here.
		switch(position){
		case 0:
				// For position 0 the text is e_res + e_1_infor + e_meth + e_1_infor_meth, joined
				// with no separator, so any spacing must be inside the resources.
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_1_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_1_infor_meth));
			break;
		case 1:
				// Position 1 uses the e_2 pair, and each case below steps both indices by one.
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_2_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_2_infor_meth));
			break;
		case 2:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_3_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_3_infor_meth));
			break;
		case 3:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_4_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_4_infor_meth));
			break;
		case 4:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_5_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_5_infor_meth));
			break;
		case 5:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_6_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_6_infor_meth));
			break;
		case 6:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_7_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_7_infor_meth));
			break;
		case 7:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_8_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_8_infor_meth));
			break;
		case 8:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_9_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_9_infor_meth));
			break;
		case 9:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_10_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_10_infor_meth));
			break;
		case 10:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_11_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_11_infor_meth));
			break;
		case 11:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_12_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_12_infor_meth));
			break;
		case 12:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_13_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_13_infor_meth));
			break;
		case 13:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_14_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_14_infor_meth));
			break;
		case 14:
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_15_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_15_infor_meth));
			break;
		case 15:
				// The last row, position 15, uses the e_16 pair. Positions with no case fall
				// through and open no dialog.
				owner.showErrorDialog(owner.getActivity().getResources().getString(R.string.e_res)+owner.getActivity().getResources().getString(R.string.e_16_infor)
						+owner.getActivity().getResources().getString(R.string.e_meth)+owner.getActivity().getResources().getString(R.string.e_16_infor_meth));
			break;
		}
	}

}
