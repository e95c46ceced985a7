/*
 * Feeds a Gallery with one round teacher portrait per item, loaded by the async image engine from
 * teacherHeadPic. When the position being bound is the gallery's selected one, getView also starts
 * the two scale animators from createAnimators on that row view. They grow it from 1.0 to 1.7
 * times its size over 500 ms with a linear interpolator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.R;

import java.util.List;

/**
 * 老师
 */
public class TeacherGalleryAdapter extends BaseAdapter {
	
	/**
	 * Public and kept by reference; getCount reads it directly, so it must not be null.
	 */
	public List<TeacherVO> teachers;
	public Context context;
	public Gallery gallery;
	
	public TeacherGalleryAdapter(Context context , List<TeacherVO> teachers,Gallery gallery) {
		this.teachers = teachers;
		this.context = context;
		this.gallery = gallery;
	}
	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class GalleryHolder{
		ImageView head;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GalleryHolder holder;
		if(convertView == null) {
			holder = new GalleryHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_gallery, null);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_teacherhead);
			convertView.setTag(holder);
		} else {
			holder = (GalleryHolder) convertView.getTag();
		}
		if(teachers!=null&&teachers.size()>0){
        	// context must be a BaseActivity, because its bLoadingLvImage flag is passed to the
        	// engine.
        	BaseActivity ba=(BaseActivity)context;
    		AsyncImgLoadEngine.getInstance().displayCircleImage(teachers.get(position).teacherHeadPic, holder.head,
    				ba.bLoadingLvImage, 
    				MyApplication.getInstance().getDefaultAvatar(), 
    				true);
        }
		// Only the selected position is scaled. The check runs on every bind, so the animation
		// replays whenever that position is bound again.
		if (convertView != null && gallery!=null && position == gallery.getSelectedItemPosition()) {
			for (Animator anim : createAnimators(convertView)) {
		    	anim.setDuration(500).start();
		    	anim.setInterpolator(new LinearInterpolator());
		    }
		}
		return convertView;
	}
	
	/**
	 * Both animators target the same view through the scaleX and scaleY property names, which
	 * ObjectAnimator resolves to the view's setScaleX and setScaleY. They are returned unstarted,
	 * and the caller starts them.
	 */
	public Animator[] createAnimators(View view) {
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 1.7f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 1.7f);
		return new ObjectAnimator[] { animatorX, animatorY };
	}
	
}
