/*
 * Shows each student as a row with a name, a rating bar, a line of study hours and score, and a
 * round avatar thumbnail. The adapter holds the caller's list by reference and needs the context
 * to be a BaseActivity, because it is cast to Activity and later to BaseActivity. Avatar loading
 * is handed to the shared image engine together with the pull list view and the activity's
 * bLoadingLvImage flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.StudentVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RatingView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class StudentListAdapter extends BaseAdapter {

    private Activity activity;

    private List<StudentVO> students;
    private PullListView listView;

    public StudentListAdapter(Context context, List<StudentVO> dataList, PullListView lv) {
        // A context that is not an Activity fails here with a ClassCastException; one that is not
        // a BaseActivity fails later in getView.
        this.activity = (Activity) context;
        this.students = dataList;
        this.listView = lv;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;

        if (convertView == null) {
            // The holder is filled once per new view and kept in the tag, so recycled rows reuse
            // the looked-up children.
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_student, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.phoneTxt);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.head_img);
            holder.descText = (TextView) convertView.findViewById(R.id.descTxt);
            holder.ratingView = (RatingView) convertView.findViewById(R.id.ratingView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudentVO svo = students.get(position);

        holder.nameText.setText(svo.studentName);
        holder.ratingView.setRate((float) svo.score);

        // With a positive score, the bar is shown and both numbers appear with two decimals; for
        // example, 3.5 hours and score 4.2 give 学过3.50小时，评分4.20分. With zero or a negative score,
        // the bar is removed and only the hours are shown.
        if (svo.score > 0) {
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.descText.setText(String.format("学过%.2f小时，评分%.2f分", svo.finishHourCount, svo.score));
        } else {
            holder.ratingView.setVisibility(View.GONE);
            holder.descText.setText(String.format("学过%.2f小时", svo.finishHourCount));
        }

        BaseActivity act = (BaseActivity) activity;
        // Asks for a 120×120 thumbnail of headPic, with the application's default avatar as the
        // fallback image.
        AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(svo.headPic, 120, 120), holder.avatarImage, listView, act.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());

        return convertView;
    }

    public class ViewHolder {
        public CircleImageView avatarImage;
        public TextView nameText;
        public TextView descText;
        public RatingView ratingView;
    }
}
