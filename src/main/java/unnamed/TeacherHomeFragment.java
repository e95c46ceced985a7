package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.HomeTeacherVO;
import com.galravo.enjoystudy.zxing.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: the subjects as a grid over the teacher home list of HomeTeacherAdapter. Both come from the
 * home data that MyApplication caches under network_subjectlist_bigPicUrl. A subject opens the
 * teacher list of that subject.
 */
public class TeacherHomeFragment extends BaseFragment {

	private static final int REQUEST_TEACHER_LIST = 1;

	private ListView listView;
	private GridLayout subjectGrid;
	private HomeTeacherVO homeTeacher = new HomeTeacherVO();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teacher_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// a tab has no way back; the title bar's right button opens the scanner
		getView().findViewById(R.id.leftBtn).setVisibility(View.GONE);
		setNaviRightButton(R.drawable.home_icon_scan, "扫一扫");
		listView = (ListView) getView().findViewById(R.id.lv_home);
		View header = LayoutInflater.from(activity).inflate(R.layout.header_teacher_home, listView, false);
		subjectGrid = (GridLayout) header.findViewById(R.id.gl_subject);
		listView.addHeaderView(header);

		loadHomeData();
		listView.setAdapter(new HomeTeacherAdapter(activity, homeTeacher, listView));
		showSubjects();
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		startActivity(new Intent(activity, CaptureActivity.class));
	}

	/**
	 * An empty or broken cache still builds the lists, empty, so the adapter always has them.
	 */
	private void loadHomeData() {
		JSONObject json = new JSONObject();
		String cache = CacheUtils.getString(activity, "network_subjectlist_bigPicUrl");
		if (!StringUtil.isEmpty(cache)) {
			try {
				json = new JSONObject(cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		homeTeacher.buildFromJson(json);
	}

	private void showSubjects() {
		subjectGrid.removeAllViews();
		int cellWidth = activity.mScreenWidth / subjectGrid.getColumnCount();
		for (final HomeTeacherVO.SubjectVO subject : homeTeacher.subjectList) {
			View cell = LayoutInflater.from(activity).inflate(R.layout.item_home_subject, subjectGrid, false);
			cell.getLayoutParams().width = cellWidth;
			ImageView iv = (ImageView) cell.findViewById(R.id.iv_subject);
			AsyncImgLoadEngine.getInstance().loadImage(subject.imgUrl, iv, R.drawable.defaultsubject, null);
			((TextView) cell.findViewById(R.id.tv_subject)).setText(subject.subjectName);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openTeacherListForResult(activity, TeacherHomeFragment.this, subject.subjectId, 0, REQUEST_TEACHER_LIST);
				}
			});
			subjectGrid.addView(cell);
		}
	}
}
