/*
 * Hosts a two-page editor for adding or editing a group notice, with a tab indicator driving a
 * ViewPager and one page per entry in titles. initViews reads the group id and an optional
 * existing notice from the intent, and in edit mode the notice type picks the starting page.
 * NoticePagerAdapter builds each page lazily from fragmentClassNames, caches it in the shared
 * fragments list and hands the notice only to the page matching its type. The page change listener
 * and onActivityResult reach pages through that cache.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.AnncDetailVO;
import com.galravo.enjoystudy.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.GroupNoticeEditFragment;
import unnamed.NoticeEditFragment;
import unnamed.StaticLogUtils;

/**
 * 发布群公告界面
 */
public class AddGroupNoticeActivity extends BaseActivity {

    private String groupId;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private NoticePagerAdapter pagerAdapter;
    /**
     * Stays 0 when adding and takes notice.type when editing, so it must be a valid index into
     * titles.
     */
    private int initialPage; // 默认显示的页

    /**
     * Holds one slot per page, filled with null by the adapter constructor and replaced as getItem
     * creates each fragment; the index equals the page position.
     */
    private List<BaseFragment> fragments;
    private BaseFragment currentFragment;
    /**
     * Set the first time page 0 is created and used only to forward activity results.
     */
    private BaseFragment textFragment; // 文字公告Fragment
    private String titles[] = new String[] { "文字公告", "引用公告" };
    /**
     * Parallel to titles: position i shows titles[i] and instantiates fragmentClassNames[i], so
     * both arrays must keep the same length and order.
     */
    private String fragmentClassNames[] = new String[] { NoticeEditFragment.class.getName(),
            GroupNoticeEditFragment.class.getName() };

    private AnncDetailVO notice;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_notice);
        initViews();
    }

    @Override
    public void onLeftNaviBtnClick(View view) {
        super.onLeftNaviBtnClick(view);
        // The back event is logged only in add mode, when no existing notice came with the intent.
        if(notice == null) {
            StaticLogUtils.logPageEvent(this,"contacts_group_detail_notice_create","back_click");
        }
    }

    protected void initViews() {
        groupId = getIntent().getStringExtra("groupId");
        notice = (AnncDetailVO) getIntent().getSerializableExtra("annc");
        setNaviHeadTitle("添加群公告");
        if(notice != null) {
            setNaviHeadTitle("编辑群公告");
            // 公告类型即对应的页
            initialPage = notice.type;
        }
        setProgressbarCancel(false);
        setNaviLeftButton(R.drawable.back_icon);

        viewPager = (ViewPager) findViewById(R.id.add_group_notice_viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.add_group_notice_indicator);
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int index) {
                // Reselecting tab 1 logs the quote event; any other index logs the text event.
                if(index == 1) {
                    StaticLogUtils.logPageEvent(AddGroupNoticeActivity.this,"contacts_group_detail_notice_create","quote_click");
                } else {
                    StaticLogUtils.logPageEvent(AddGroupNoticeActivity.this,"contacts_group_detail_notice_create","text_click");
                }
            }
        });

        // The adapter constructor fills the fragments list, so it must run before the pager asks
        // for any page.
        pagerAdapter = new NoticePagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive, so the cached fragments keep
        // their input while the user switches tabs.
        viewPager.setOffscreenPageLimit(titles.length);

        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        // Runs last, after the adapter and listener are in place; in edit mode with type 1 this
        // opens the quote page directly.
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page-0 fragment receives results; if that page has not been created yet,
        // nothing is forwarded.
        if (textFragment != null) {
            textFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (fragments != null && fragments.size() > position) {
                currentFragment = fragments.get(position);

                if (position == 0) {
                    // The cast holds because fragmentClassNames[0] is NoticeEditFragment.
                    NoticeEditFragment fragment = (NoticeEditFragment) currentFragment;
                    fragment.requestTitleFocus();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    class NoticePagerAdapter extends BaseFragmentPagerAdapter {
        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
            // Assigns the activity's fragments field, so the page listener and onActivityResult
            // share this cache.
            fragments = new ArrayList<>();
            if (titles != null) {
                int count = titles.length;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        fragments.add(null);
                    }
                }
            }
        }

        @Override
        public Fragment getItem(int pos) {
            BaseFragment fragment = fragments.get(pos);

            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                // For example, editing a type 1 notice gives GroupNoticeEditFragment the "annc"
                // extra, while NoticeEditFragment receives only the group id.
                if(notice != null){
                    if(pos == notice.type){
                        bundle.putSerializable("annc", notice);
                    }
                }

                fragment = (BaseFragment) Fragment.instantiate(AddGroupNoticeActivity.this,
                        fragmentClassNames[pos], bundle);
                if ( pos ==0 && textFragment == null) {
                    textFragment = fragment;
                }
                fragments.set(pos, fragment);

                // Points currentFragment at the starting page before any page selection event
                // arrives.
                if (initialPage == pos) {
                    currentFragment = fragment;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null ? titles[position] : "";
        }
    }
}
