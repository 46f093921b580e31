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
 * Shows the instruction layout and slides the front image each time k() runs.
 */
public class InstructionFragment extends Fragment {
    private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_instruction, container, false);
		backImage = (ImageView) rootView.findViewById(R.id.ivBack);
		frontImage = (ImageView) rootView.findViewById(R.id.ivFront);
		animSet = new AnimationSet(true);
		// X moves from 0 to half the image's own width to the right over 500 ms. No fill is set,
		// so the image snaps back at the end.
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
    public void n() {    	
        super.n();    	
    }
    
    @Override
    public void l() {
        super.l();
    }

    @Override
    public void k() {
        super.k();  
        // The slide is replayed on every k() call.
        frontImage.startAnimation(animSet);
    }    
}
