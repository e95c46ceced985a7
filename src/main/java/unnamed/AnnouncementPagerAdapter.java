/*
 * Supplies a ViewPager with announcement title pages that seem to repeat without end. getCount
 * reports Integer.MAX_VALUE and every position is folded into the list with a modulo, so scrolling
 * past the last announcement wraps back to the first. instantiateItem builds each page through
 * createPageView, attaches a click handler and adds the page to the container; destroyItem removes
 * it again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.AnncVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementPagerAdapter extends PagerAdapter{

	private ArrayList<AnncVO> announcements = new ArrayList<AnncVO>();
	private List<View> pageViews = new ArrayList<View>();
	private Context context;
	private String groupID;
	private int isOwner;

	public AnnouncementPagerAdapter(Context context, ArrayList<AnncVO> list,int isOwner,String groupID) {
		this.announcements = list;
		this.context = context;
		this.isOwner=isOwner;
		this.groupID=groupID;
	}

	/**
	 * Maps the pager position onto the list: with 3 announcements, position 7 gives index 7 % 3 =
	 * 1. Returns null when the list is empty or when inflation runs out of memory.
	 */
	private View createPageView(final int position) {
		if (announcements.size() == 0) {
			return null;
		}
		AnncVO vo = announcements.get(position % announcements.size());
		View view = null;
		try {
			view = LayoutInflater.from(context).inflate(
					R.layout.group_notice_top_item, null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if(view == null){
			return null;
		}		
		TextView tv_group_notice_title = (TextView) view
				.findViewById(R.id.tv_group_notice_title);
		tv_group_notice_title.setText(vo.title);
		return view;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = createPageView(position);
		if(view == null){
			return null;
		}		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Owners (isOwner == 1) open the notice detail screen with the announcement id as
				// a string; everyone else opens the announcement link in a web page. Both casts
				// need the context to be an Activity.
				if (isOwner == 1) {// 跳转到编辑公告界面
					ActivityLauncher.openGroupNoticeDetail((Activity) context,groupID,""+
							announcements.get(position % announcements.size()).anncID);
				} else {// 显示公告详情
					ActivityLauncher.openWebPage((Activity) context, announcements.get(position % announcements.size()).link,"公告详情");
				}
				
			}
		});
		container.addView(view);
		return view;
	}


}
