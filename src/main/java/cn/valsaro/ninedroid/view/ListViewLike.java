/*
 * A LinearLayout that always stacks its children vertically, one per row; both constructors switch
 * the orientation right after the superclass is set up.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListViewLike extends LinearLayout {

	private boolean dividerVisible = false;
	private int dividerColor = 0xff888888; // Grey as default
	
	public ListViewLike(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalLayout();
	}

	public ListViewLike(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVerticalLayout();
	}
	
	/**
	 * 设置界面为竖直布局(独自成行)
	 */
	public void setVerticalLayout(){
		setOrientation(LinearLayout.VERTICAL);
	}
	
	

}
