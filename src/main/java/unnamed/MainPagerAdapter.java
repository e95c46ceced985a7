/*
 * Supplies the main screen's five pages to a ViewPager, with a title and a tab icon for each page
 * through SlidingTabLayout's icon provider. All five fragments are created once in the constructor
 * and kept in a list, so getItem returns the same instance every time. The titles, the icons and
 * the switch in createFragment are matched by position, and each must cover every position up to
 * getCount.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.galravo.enjoystudy.fragment.MineFragment;
import com.galravo.enjoystudy.fragment.WebViewFragment;
import com.galravo.enjoystudy.widget.SlidingTabLayout;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面viewpager的适配器
 */
public class MainPagerAdapter extends BaseFragmentPagerAdapter implements SlidingTabLayout.IconTabProvider {
    private String[] titles = {"首页", "消息", "圈子", "课程", "我"};
    /**
     * Tab icon selectors, indexed by the same position as titles.
     */
    int[] icons = new int[]{R.drawable.tabitem_1_selector, R.drawable.tabitem_4_selector, R.drawable.tabitem_3_selector, R.drawable.tabitem_2_selector, R.drawable.tabitem_5_selector};
    /**
     * 各页的fragment
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        //创建fragment
        for (int position = 0; position < 5; position++) {
            Fragment fragment = createFragment(position);
            fragments.add(fragment);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    private Fragment createFragment(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                // 首页
                fragment = new TeacherHomeFragment();
                break;
            case 1:
	            fragment = new WebViewFragment();
                break;
            case 2:
	            fragment = new BannerIconFragment();
                break;
            case 3:
                // 课程
                fragment = new CourseFragment();

                break;
            case 4:
                fragment = new MineFragment();
                break;
        }

        // 数据保存在bundle中
        Bundle bundle = new Bundle();
        // Each fragment receives its page index under the key "position".
        bundle.putInt("position", position);
        // A position outside 0..4 leaves fragment null, and this call then throws
        // NullPointerException.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public int getPageIconResId(int position) {
        return icons[position];
    }


}
