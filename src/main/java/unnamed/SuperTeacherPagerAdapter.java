package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.SuperTeacherVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * Teacher picture pager. With more than two items, page positions are remapped before the picture
 * is chosen.
 */
public class SuperTeacherPagerAdapter extends PagerAdapter {

    private ArrayList<SuperTeacherVO> teachers;
    private Context context;
    private OnItemClickListener listener;

    public SuperTeacherPagerAdapter(Context context, ArrayList<SuperTeacherVO> list) {
        this.teachers = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_teacher_list_header_img, null);
        ImageView iv = (ImageView) v.findViewById(R.id.item_viewpager_superteacher_img);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With one or two items, the position is used directly as the index.
        if (teachers.size() <= 2) {
            AsyncImgLoadEngine.getInstance().loadImage(teachers.get(position).picUrl, iv, R.drawable.default_teacher_detail, null);
        } else {
            // Positions map through position % (size - 2) + 1, which skips the first and last
            // entries. For example, with size 5, positions 0..4 load items 1, 2, 3, 1, 2.
            AsyncImgLoadEngine.getInstance().loadImage(teachers.get(position % (teachers.size() - 2) + 1).picUrl, iv, R.drawable.default_teacher_detail, null);
        }
        container.addView(v);
        // The tag holds the teacher shown. The click callback reports the raw position, which the
        // list's listener shifts by one to the same teacher.
        v.setTag(teachers.get(teachers.size() <= 2 ? position : position % (teachers.size() - 2) + 1));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(position);
                }
            }
        });
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes all pages rebuild on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
