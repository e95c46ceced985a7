/*
 * Supplies a pager with exactly two ClassCourseListFragment pages for one teacher. Both fragments
 * are built once in the constructor. Each one receives the teacherID and a classCourseType of 1 or
 * 2 in its arguments. getItem returns the prebuilt instance and getCount returns 2.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.ArrayList;

public class ClassCoursePagerAdapter extends BaseFragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String teacherId;

    public ClassCoursePagerAdapter(FragmentManager fm, String teacherID) {
        super(fm);
        teacherId = teacherID;
        // teacherId is assigned before this loop because createFragment copies it into each
        // fragment's arguments.
        for (int i = 0; i < 2; i++) {
            fragments.add(createFragment(i));
        }
    }

    /***
     * 创建对应的Fragment
     */
    private Fragment createFragment(int position) {
        Fragment f = new ClassCourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("teacherID", teacherId);
        // Page 0 gets type 1 and page 1 gets type 2. Any other position would leave
        // classCourseType out of the bundle.
        switch (position) {
            case 0:
                bundle.putInt("classCourseType", 1);
                break;
            case 1:
                bundle.putInt("classCourseType", 2);
                break;
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
