/*
 * Hosts a ViewPager whose pages depend on the `isSearch` flag given to `newInstance`. In search
 * mode it shows one search result page under a search bar; otherwise it shows two tabs, a teacher
 * list and a ranking list, under a tab header with a city button. `createTopView` inflates the
 * header that `initTopBar` then wires and sets to 48dp. The search button copies the trimmed input
 * into the search page's keyword and asks that page to show results.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class TeacherTabFragment extends BaseViewPagerFragment implements View.OnClickListener {

    private ImageButton clearButton;
    private EditText searchInput;
    /**
     * Set only through `newInstance`; it decides the page count, the pages and the header.
     */
    private boolean isSearch;

    /**
     * Assigned when page 0 is created, or when any page is created in search mode; the search and
     * clear handlers assume that has already happened.
     */
    private TeacherListFragment4 searchFragment;
    private TextView cityText;

    public static TeacherTabFragment newInstance(boolean isSearch) {
        TeacherTabFragment fragment = new TeacherTabFragment();
        fragment.isSearch = isSearch;
        return fragment;
    }

    @Override
    protected int getTabCount() {
        return isSearch ? 1 : 2;
    }

    @Override
    protected BaseFragment createPage(int index) {
        BaseFragment page;
        if (isSearch) {
            searchFragment = TeacherListFragment4.newInstance(true);
            page = searchFragment;
        } else {
            switch (index) {
                case 0:
                    searchFragment = TeacherListFragment4.newInstance(false);
                    page = searchFragment;
                    break;
                case 1:
                    page = TopTeacherListFragment.newInstance(-1);
                    break;
                default:
                    page = null;
                    break;
            }
        }
        return page;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_viewpager_fragement;
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();

        if (isSearch) {
            clearButton = (ImageButton) getView().findViewById(R.id.search_clear);
            searchInput = (EditText) getView().findViewById(R.id.et_search);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is shown only while the box has text; it stays invisible
                    // rather than gone, so it keeps its space.
                    if (s.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Replaces any input filters already on the box with the activity's single filter.
            searchInput.setFilters(new InputFilter[]{ba.emFilter});
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the text and the page's keyword and hides the keyboard, but does not
                    // reload results.
                    searchInput.getText().clear();
                    searchFragment.keyword = null;
                    ba.hideSoftInput();
                }
            });
            getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        } else {
            // Tab labels, with the first tab selected.
            setNaviTabItems(new String[]{"找老师", "教学榜"}, 0);
        }

        // The header's layout params must be `LinearLayout` params for this cast; 48dp is
        // converted to pixels for the current density.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topView.getLayoutParams();
        lp.height = DensityUtil.dip2px(ba, 48);
        topView.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a city chosen on the city screen shows on return; search mode's
        // header may have no such view, hence the null check.
        cityText = (TextView) topView.findViewById(R.id.leftBtnText);
        if (cityText != null && getMyApplication().city != null)
            cityText.setText(getMyApplication().city.cityName);
    }

    @Override
    protected ViewPager createViewPager() {
        ViewPager vp = (ViewPager) getView().findViewById(R.id.viewpager1);
        return vp;
    }

    @Override
    protected View createTopView() {
        View topView;
        if (isSearch) {
            topView = View.inflate(getActivity(), R.layout.search_navibar, null);
            topView.findViewById(R.id.ibReturn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            topView = View.inflate(getActivity(), R.layout.tab_head_radio_teacher, null);
            topView.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens city selection, passing `true` and the `checkCity` string.
                    ActivityLauncher.openCitySelect(getActivity(), true, "checkCity");
                }
            });
            topView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return topView;
    }

    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);
        // Keeps the tab highlight in step with swiping.
        setNaviTabItemCheck(position);
    }

    @Override
    protected void onNaviTabItemClicked(View v) {
        // Each tab view's tag holds its page index as an Integer.
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                showToast("选中城市");
                break;
            case R.id.btnSearch:
                // An empty or all-space input only shows a toast; otherwise the progress bar
                // appears and the search page is asked to show results.
                searchFragment.keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(searchFragment.keyword)) {
                    showToast("请输入搜索关键词");
                } else {
                    ba.showProgressBar();
                    searchFragment.showFilterList(0);
                }
                break;
            default:
                break;
        }
    }

}
