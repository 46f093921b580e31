/*
 * Inflates the instruction layout and builds, once per view, a 500 ms slide of the front image to
 * the right by half its own width, which onResume plays.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.valsaro.ninedroid.R;

/**
 * Shows the instruction layout and slides the front image each time onResume() runs.
 */
public class InstructionFragment extends Fragment {
    private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_instruction, container, false);
		backImage = (ImageView) rootView.findViewById(R.id.ivBack);
		frontImage = (ImageView) rootView.findViewById(R.id.ivFront);
		// true makes the set's children share the set's interpolator.
		animSet = new AnimationSet(true);
		// RELATIVE_TO_SELF values are fractions of the image's own size: X runs from 0 to 0.5 of
		// its width and Y stays at 0. With no fill-after set, the image jumps back when the slide
		// ends.
		slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		slideAnim.setDuration(500);
		animSet.addAnimation(slideAnim);

		return rootView;
	}

    private ImageView backImage;
    private ImageView frontImage;    
    private AnimationSet animSet;
    private TranslateAnimation slideAnim;
    
    @Override
    public void onDestroyView() {    	
        super.onDestroyView();    	
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // frontImage is assigned in onCreateView, which the fragment lifecycle runs before
        // onResume; each call restarts the same AnimationSet.
        super.onResume();  
        // The slide is replayed on every onResume() call.
        frontImage.startAnimation(animSet);
    }    
}
