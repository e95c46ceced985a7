/*
 * A four-tab pager of course lists, where each page is a CourseListFragment given a status code
 * and a reference back to this pager. Tabs start with plain labels, and each page's parseList
 * later replaces them with labels that carry counts. The tab count, the title array and the cases
 * in createPage must stay in step.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravo.enjoystudy.R;

public class CourseMainFragment extends BaseViewPagerFragment {

    /**
     * Returns a fresh instance with no arguments set.
     */
    public static CourseMainFragment initExtras() {
        CourseMainFragment f = new CourseMainFragment();
        return f;
    }

    @Override
    protected String[] getTabTitles() {
        // Labels without counts, shown until a page's response supplies the counts.
        return new String[]{"全部", "已结束", "待授课","待互评"};
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        setTabTextColor(getResources().getColor(R.color.color_33));
        tabStrip.setIndicatorOffset(0);
    }

    @Override
    protected int getTabCount() {
        // Must equal the length of the title arrays and the number of cases in createPage.
        return 4;
    }

    @Override
    protected String getNaviTitle() {
        // A fixed literal, not computed from the course counts.
        return "相关课程（4）";
    }

    @Override
    protected BaseFragment createPage(int position) {
        BaseFragment fragment = null;
        // Maps each tab position to a status code: 0→0 (no filter), 1→3, 2→1, 3→2. Any other
        // position returns null.
        switch (position) {
            case 0:
                fragment = CourseListFragment.newInstance(0, this);
                break;

            case 1:
                fragment = CourseListFragment.newInstance(3, this);
                break;

            case 2:
                fragment = CourseListFragment.newInstance(1, this);
                break;

            case 3:
                fragment = CourseListFragment.newInstance(2, this);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_viewpager_fragement;
    }

    @Override
    protected ViewPager createViewPager() {
        // Relies on the fragment's view already existing, since getView() is null before it is
        // created.
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager1);
        return viewPager;
    }

    @Override
    protected View createTopView() {
        return View.inflate(getActivity(), R.layout.top_main, null);
    }
}
