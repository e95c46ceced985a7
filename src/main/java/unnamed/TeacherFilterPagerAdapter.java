/*
 * Pages teacher lists, one TeacherListFragment3 per level filter, each built with the shared
 * TeacherFilterParam's subject, grade and city plus its own level. The constructor prepares 11
 * fragments held through SoftReferences, and getFragment rebuilds any reference the garbage
 * collector has cleared, using the same arguments. getCount returns levelCount, which starts at 0,
 * so no page shows until setLevelCount is called.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.TeacherFilterParam;

import java.lang.ref.SoftReference;

public class TeacherFilterPagerAdapter extends BaseFragmentPagerAdapter {

	private BaseActivity activity;
	private SparseArray<SoftReference<TeacherListFragment3>> fragments;
	private TeacherFilterParam filterParam;
	private ViewPager viewPager;
	/**等级过滤的选项数量*/
	private int levelCount;

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	public TeacherFilterPagerAdapter(BaseActivity activity, FragmentManager fm, TeacherFilterParam params, ViewPager vp) {
		super(fm);
		this.activity = activity;
		viewPager = vp;
		fragments = new SparseArray<SoftReference<TeacherListFragment3>>();
		filterParam = params;
		
		// Positions 0 to 9 map to levels 1 to 10 and position 10 to level 99; for example,
		// position 3 filters level 4.
		for (int i = 0; i < 11; i++) {
			// 懒加载，实际加载由viewpage提供机制加载，这里只是构建框架避免为空
			TeacherListFragment3 frag = TeacherListFragment3.newInstance(vp);
			frag.activity = this.activity;

			Bundle b = new Bundle();
			b.putInt("type", 0);
			
			TeacherFilterParam param2 = new TeacherFilterParam();
			if(i!=10){
				param2.level = i + 1;
			}
			else{
				param2.level=99;
			}			
			
			param2.subjectID=filterParam.subjectID;
			param2.gradeID=filterParam.gradeID;
			param2.cityID=filterParam.cityID;
			
			b.putSerializable("filter", param2);
			frag.setArguments(b);

			fragments.put(i, new SoftReference<TeacherListFragment3>(frag));
		}
	}

	public SparseArray<SoftReference<TeacherListFragment3>> getFragments() {
		return fragments;
	}

	/**
	 * Entries are read from the source by keys 0 to size-1 and stored under the same keys, so the
	 * source's keys need to run consecutively from 0.
	 */
	public void setFragments(SparseArray<SoftReference<TeacherListFragment3>> array){
		this.fragments.clear();
		int size=array.size();
		for(int i=0;i<size;i++){
			fragments.append(i, array.get(i));
		}
	}
	
	public int getLevelCount() {
		return levelCount;
	}

	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
	}

	public TeacherListFragment3 getFragment(int position) {
		// A cleared soft reference yields null, which triggers the rebuild below with the same
		// arguments the constructor uses for this position.
		TeacherListFragment3 fragment = fragments.get(position).get();
		if (fragment == null) {
			fragment = TeacherListFragment3.newInstance(viewPager);
			fragment.activity = this.activity;

			Bundle b = new Bundle();
			b.putInt("type", 0);
			
			TeacherFilterParam param2 = new TeacherFilterParam();
			if(position!=10)
			{
				param2.level = position + 1;
			}
			else{
				param2.level=99;
			}			
			
			param2.subjectID=filterParam.subjectID;
			param2.gradeID=filterParam.gradeID;
			param2.cityID=filterParam.cityID;
			
			b.putSerializable("filter", param2);
			fragment.setArguments(b);
		
			fragments.put(position, new SoftReference<TeacherListFragment3>(fragment));
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return levelCount;
	}

}
