/*
 * A teacher search screen: a keyword typed into the search box, or picked from a list of past
 * searches, is logged, saved to the search-history cache under the key "SearchTeacherItemCache",
 * and handed with the current city to an embedded TeacherSearchFragment. onCreate looks up the
 * views first, then sets the keyboard and text listeners, then fills the history list, whose
 * footer clears the cache. The navigation-bar button, the keyboard search action and a history tap
 * all end in doSearch. doSearch takes no argument and reads the text box, so a caller must put the
 * keyword there first.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.TeacherFilterParam;
import com.galravo.enjoystudy.widget.ClickToClearEditText;

import java.util.HashMap;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.SearchHistoryCache;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.TeacherSearchFragment;

public class SearchO2oAndCourseTeacherActivity extends BaseActivity {
    ClickToClearEditText searchEditText;
    TextView resultText;
    LinearLayout historyLayout;
    ListView historyList;
    SearchHistoryAdapter historyAdapter;
    private TextView clearHistoryView;
    private View footerView;
    int itemWidth;
    /**
     * Holds this activity so the footer's click listener and the adapter's getView can use it as a
     * Context; it is set in onCreate before initHistory runs.
     */
    private Activity activity;
    /**
     * Shows results inside resultContainer; it is created and attached once in initViews and
     * reused for every search.
     */
    TeacherSearchFragment resultFragment;
    LinearLayout resultContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_o2o_course_teacher);
        activity = this;
        itemWidth = DensityUtil.dip2px(this, 155);
        /*** 搜索 ****/
        setOnNaviRightClickListener(new OnNaviRightClickListener() {

            @Override
            public void onNaviRightClick(MenuItem item) {
                doSearch();
            }
        });

        // initViews must run first, because initListeners and initHistory use searchEditText,
        // resultContainer and historyList, which it looks up.
        initViews();
        initListeners();
        initHistory();
        /** 设置导航栏 **/
        setNaviRightButton("搜索", R.color.font_blue);
        setNaviLeftButton(R.drawable.back_icon_blue);
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        super.onLeftNaviBtnClick(v);
        StaticLogUtils.logPageEvent(this, "home_search", "back_click");
    }

    @SuppressWarnings("unchecked")
    private void initHistory() {
        List<String> searchList = (List<String>) SearchHistoryCache.getSearchHistory(this,
                "SearchTeacherItemCache");
        // The footer is added before setAdapter, which older Android releases require for ListView
        // footers.
        initFooter();
        historyAdapter = new SearchHistoryAdapter(searchList, this);
        historyList.setAdapter(historyAdapter);
        // The history block is made visible only when cached entries exist; otherwise it keeps the
        // visibility the layout gives it.
        if (searchList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The footer row is added with no data, so a tap on it yields null here instead of
                // a history string, and the empty check below stops there.
                String vo = (String) parent.getItemAtPosition(position);
                // 历史记录为空获取vo为null
                if (StringUtil.isEmpty(vo)) {
                    return;
                }
                // The chosen entry is copied into the text box because doSearch reads its keyword
                // from the box, not from this listener.
                searchEditText.setText(vo);
                String content = searchEditText.getText().toString().trim();
                // A digits-only entry that starts with 1 is treated as a phone number and needs at
                // least eight digits: "1380" is refused with a toast, "13800001" passes, and
                // "2345" passes because it does not start with 1.
                if (content.matches("^[0-9]*$") && content.startsWith("1")
                        && (content.length() < 8)) {
                    showToast("通过手机号码搜索必须填写至少八位数字");
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "0");
                map.put("value", content);
                StaticLogUtils.logEventWithMap(SearchO2oAndCourseTeacherActivity.this, "home_search", "history_click", map);
                doSearch();
            }
        });
    }

    private void initFooter() {
        footerView = View.inflate(activity, R.layout.footer_search_teacher,
                null);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This clears the same cache key that initHistory reads and doSearch writes;
                // INVISIBLE hides the history block but keeps its space in the layout, unlike
                // GONE.
                SearchHistoryCache.clearSearchHistory(activity, "SearchTeacherItemCache");
                historyLayout.setVisibility(View.INVISIBLE);
                StaticLogUtils.logPageEvent(SearchO2oAndCourseTeacherActivity.this, "home_search", "clearhistory_click");
            }
        });
        clearHistoryView = (TextView) footerView
                .findViewById(R.id.tv_clearSearchHistory);
        historyList.addFooterView(footerView);
    }

    private void initListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action is handled. Empty input and too-short phone
                // numbers return false, which leaves the event unconsumed for default handling.
                // Every other case, including actions other than search, returns true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = v.getText().toString().trim();
                    if (StringUtil.isEmpty(content)) {
                        return false;
                    }
                    //判断字符串是否为数字，判断首字母是否为1，验证输入的手机号位数小于8
                    if (content.matches("^[0-9]*$")
                            && content.startsWith("1") && content.length() < 8) {//是数字且首字母为1，且位数小于8
                        showToast("通过手机号码搜索必须填写至少八位数字");
                        return false;
                    }
                    doSearch();
                }
                return true;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box hides the results, while the history list stays as it is;
                // results show again only on the next doSearch.
                if (StringUtil.isEmpty(s.toString())) {
                    resultContainer.setVisibility(View.GONE);
                }
            }
        });

    }

    public void doSearch() {
        // The untrimmed text is what gets logged as value, while the trimmed text is saved and
        // searched; whitespace-only input stops here before anything is logged or stored.
        String word = ( searchEditText.getText()).toString();
        if (StringUtil.isEmpty(word.trim())){
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("value", word);
        StaticLogUtils.logEventWithMap(this, "home_search", "search_click", map);

        // Saving and then reading the cache back means the list shows the history as the cache
        // stores it after this save.
        SearchHistoryCache.saveSearchHistory(this, searchEditText.getText().toString().trim(), "SearchTeacherItemCache");
        List<String> searchList = (List<String>) SearchHistoryCache.getSearchHistory(this, "SearchTeacherItemCache");
        historyAdapter.setData(searchList);
        historyLayout.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        resultText.setText("搜索的结果是:" + "“" + searchEditText.getText().toString() + "“");
        // With no city selected, no request is made: the history still updates and the keyboard
        // still hides, but the result area keeps whatever state it had.
        if (MyApplication.getInstance().city != null) {
            resultContainer.setVisibility(View.VISIBLE);
            TeacherFilterParam teacherFilterParam = new TeacherFilterParam();
            teacherFilterParam.keyword = searchEditText.getText().toString().trim();
            teacherFilterParam.cityID = MyApplication.getInstance().city.cityID;
            // clearResults runs before search, so each query starts from the fragment's cleared
            // state.
            resultFragment.clearResults();
            resultFragment.search(teacherFilterParam);
        }
        hideSoftInput();
    }

    private void initViews() {
        historyLayout = (LinearLayout) findViewById(R.id.ll_searchHistory);
        searchEditText = (ClickToClearEditText) findViewById(R.id.et_searchContent);
        resultText = (TextView) findViewById(R.id.tv_searchResult);
        historyList = (ListView) findViewById(R.id.lv);
        resultContainer = (LinearLayout) findViewById(R.id.resultContainer);
        resultFragment = new TeacherSearchFragment();
        // commit is asynchronous, so the fragment attaches after onCreate returns. The container
        // stays hidden until the first search made with a city.
        getFragmentManager().beginTransaction().replace(R.id.resultContainer, resultFragment).commit();
        resultContainer.setVisibility(View.GONE);
        searchEditText.requestFocus();
    }

    /**
     * Adapter over past search strings. getCount reports 0 and getItem returns null when the list
     * is null.
     */
    class SearchHistoryAdapter extends BaseAdapter {
        private List<String> data;
        private Context context;

        public SearchHistoryAdapter(List<String> data, Context context) {
            this.data = data;
            this.context = context;
        }

        /**
         * Stores the given list reference as-is and asks the ListView to redraw.
         */
        public void setData(List<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return data != null ? data.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built only when no recycled view is offered. A recycled row only
            // has its text replaced, because every row shares the same styling.
            if (view == null) {
                TextView textView = new TextView(context);
                // 12.5dp of padding on each side, converted to pixels for this screen's density.
                int padding = DensityUtil.dip2px(context, 12.5);
                // Rows take the full screen width read through the outer activity, not the list's
                // own width; long entries are cut to one line with an ellipsis at the end.
                textView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.getScreenWidth(activity), AbsListView.LayoutParams.WRAP_CONTENT));
                textView.setPadding(padding, padding, padding, padding);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(getResources().getColor(R.color.color_55));
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setText(data.get(i));
                return textView;
            } else {
                ((TextView) view).setText(data.get(i));
                return view;
            }
        }
    }
}
