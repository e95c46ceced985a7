/*
 * A teacher search screen: a keyword from the search box or from a tapped history entry is
 * checked, logged, saved to the search-history cache under "SearchTeacherItemCache", and passed
 * with the current city to an embedded TeacherSearchFragment. The history list, its clear footer
 * and the results area are shown or hidden as searches run and the text box empties. Setup order
 * matters: views are looked up first, then the history list and its footer are built, and only
 * then are the listeners attached, since one of them lives inside the footer. Each search path
 * ends in doSearch, which reads its keyword from the text box.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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

/**
 * Implements View.OnClickListener so that taps on the clear-history text inside the footer are
 * routed to onClick.
 */
public class SearchTeacherActivity extends BaseActivity implements
        View.OnClickListener {
    ClickToClearEditText searchEditText;
    TextView resultText;
    LinearLayout historyLayout;
    ListView historyList;
    SearchHistoryAdapter historyAdapter;
    /**
     * Created by initFooter during initHistory; initListeners reads it, so it is null until
     * initHistory has run.
     */
    private View footerView;
    int itemWidth;
    /**
     * Shows results inside resultContainer; it is created and attached once in initViews and
     * reused for every search.
     */
    TeacherSearchFragment resultFragment;
    LinearLayout resultContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_teacher);
        itemWidth = DensityUtil.dip2px(this, 155);
        /*** 搜索 ****/
        setOnNaviRightClickListener(new OnNaviRightClickListener() {

            @Override
            public void onNaviRightClick(MenuItem item) {
                doSearch();
            }
        });
        initViews();
        // initHistory must come before initListeners, because initListeners looks up the
        // clear-history view inside footerView, which initHistory creates.
        initHistory();
        initListeners();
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
                // The footer row is added with no data, so a tap on it yields null here, and the
                // empty check below returns before anything else runs.
                String vo = (String) parent.getItemAtPosition(position);
                // 历史记录为空获取vo为null
                if (StringUtil.isEmpty(vo)) {
                    return;
                }
                // The chosen entry goes into the text box first because doSearch reads its keyword
                // from there.
                searchEditText.setText(vo);
                String content = searchEditText.getText().toString().trim();
                // A digits-only entry that starts with 1 counts as a phone number and needs eight
                // or more digits: "1380" is refused with a toast, while "13800001" and "2345" go
                // through.
                if (content.matches("^[0-9]*$") && content.startsWith("1")
                        && (content.length() < 8)) {
                    showToast("通过手机号码搜索必须填写至少八位数字");
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "0");
                map.put("value", content);
                StaticLogUtils.logEventWithMap(SearchTeacherActivity.this, "home_search", "history_click", map);
                doSearch();
            }
        });
    }

    private void initListeners() {
        // Both the footer row and the clear-history text inside it clear history: taps on the text
        // reach onClick, and taps elsewhere on the footer reach the footer's own listener.
        footerView.findViewById(R.id.tv_clearSearchHistory).setOnClickListener(
                this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is handled. Empty or too-short phone input returns false
                // and leaves the event unconsumed; every other case, including other actions,
                // returns true.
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
                // An emptied box hides the results area; the history list is left alone, and
                // results appear again only on the next doSearch.
                if (StringUtil.isEmpty(s.toString())) {
                    resultContainer.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initFooter() {
        footerView = View.inflate(this, R.layout.footer_search_teacher,
                null);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchHistoryCache.clearSearchHistory(SearchTeacherActivity.this, "SearchTeacherItemCache");
                historyLayout.setVisibility(View.INVISIBLE);
                StaticLogUtils.logPageEvent(SearchTeacherActivity.this, "home_search", "clearhistory_click");
            }
        });
        historyList.addFooterView(footerView);
    }

    public void doSearch() {
        // The raw text is logged as value, while the trimmed text is what gets saved and searched;
        // whitespace-only input stops here before anything is logged or stored.
        String word = (searchEditText.getText()).toString();
        if (StringUtil.isEmpty(word.trim())){
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("value", word);
        StaticLogUtils.logEventWithMap(this, "home_search", "search_click", map);

        // The cache is written and then read back, so the adapter shows the history as the cache
        // stores it after this save.
        SearchHistoryCache.saveSearchHistory(this, searchEditText.getText().toString().trim(), "SearchTeacherItemCache");
        List<String> searchList = (List<String>) SearchHistoryCache.getSearchHistory(this, "SearchTeacherItemCache");
        historyAdapter.setData(searchList);
        historyLayout.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        resultText.setText("搜索的结果是:" + "“" + searchEditText.getText().toString() + "“");
        // With no city selected, no request is made: the history still updates and the keyboard
        // still hides, but the result area is left unchanged.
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
        // commit is asynchronous, so the fragment attaches after onCreate returns; the container
        // stays hidden until the first search made with a city.
        getFragmentManager().beginTransaction().replace(R.id.resultContainer, resultFragment).commit();
        resultContainer.setVisibility(View.GONE);
        searchEditText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Only the clear-history text is handled; any other view id goes to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_clearSearchHistory: {
                // 清除当前的历史存储的搜索内容
                SearchHistoryCache.clearSearchHistory(this, "SearchTeacherItemCache");
                // INVISIBLE hides the history block but keeps its space in the layout, unlike
                // GONE.
                historyLayout.setVisibility(View.INVISIBLE);
                StaticLogUtils.logPageEvent(this, "home_search", "clearhistory_click");
            }
            default:
                break;
        }
    }

    /**
     * Adapter over past search strings. A null list counts as empty in getCount, and getItem then
     * returns null.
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
            // A TextView is built only when no recycled view is offered; a recycled row keeps its
            // styling and only has its text replaced.
            if (view == null) {
                TextView textView = new TextView(context);
                // Rows match the list's width and wrap their height, with 12.5dp of padding
                // converted to pixels for the screen's density.
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                int padding = DensityUtil.dip2px(context, 12.5);
                textView.setPadding(padding, padding, padding, padding);
                textView.setSingleLine();
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(data.get(i));
                return textView;
            } else {
                ((TextView) view).setText(data.get(i));
                return view;
            }
        }
    }
}
