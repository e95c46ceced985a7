/*
 * Plays a looping frame animation and three cloud tween animations on an otherwise empty layout.
 * All four start when the view is created. They stop in onPause and onDestroy, or when
 * pauseAnimations is called, and restart in onResume.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;

public class CloudAnimFragment extends BaseFragment {
	/**
	 * Stays null until onViewCreated. The start and stop helpers use it as the sign that all four
	 * animations exist.
	 */
	AnimationDrawable superManAnim;
	Animation cloud1Anim;
	Animation cloud2Anim;
	Animation cloud3Anim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_empty, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ImageView ivCloud1 = (ImageView) view.findViewById(R.id.ivCloue1);
		ImageView ivCloud2 = (ImageView) view.findViewById(R.id.ivCloue2);
		ImageView ivCloud3 = (ImageView) view.findViewById(R.id.ivCloue3);

		ImageView ivSuperMan = (ImageView) view.findViewById(R.id.ivSuperMan);
		// The layout must give ivSuperMan an AnimationDrawable, or this cast fails.
		superManAnim = (AnimationDrawable) ivSuperMan.getDrawable();
		superManAnim.start();

		cloud1Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cloud1);
		ivCloud1.startAnimation(cloud1Anim);

		cloud2Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cloud2);
		ivCloud2.startAnimation(cloud2Anim);

		cloud3Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cloud3);
		ivCloud3.startAnimation(cloud3Anim);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAnimations();
	}
	
	public void pauseAnimations(){
		stopAnimations();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startAnimations();
	}

	private void startAnimations() {
		// The tween fields are assigned together with superManAnim, so checking it alone guards
		// all four calls.
		if (superManAnim != null) {
			superManAnim.start();
			cloud1Anim.start();
			cloud2Anim.start();
			cloud3Anim.start();
		}
	}

	private void stopAnimations() {
		if (superManAnim != null) {
			superManAnim.stop();
			cloud1Anim.cancel();
			cloud2Anim.cancel();
			cloud3Anim.cancel();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the animations before the superclass tears the fragment down.
		stopAnimations();
		super.onDestroy();
	}
}
