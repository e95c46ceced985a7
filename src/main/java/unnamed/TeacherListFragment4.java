/*
 * Shows a pull-to-refresh list of teachers under a header of filter controls (subject, grade and
 * "more") and an ad banner that can be closed. Tapping a header control refills the shared
 * filterItems list and opens one reusable popup. The chosen item sets one of six filter ids and,
 * for the "more" sub-options, adds a tag that can be removed. Every filter change resets page to 1
 * and calls setRequestType(0), which posts each filter id other than -1 along with the page and
 * the encoded keyword. parseList then reads the ad and the teacher array from the response. In
 * search mode, auto load is off and filter changes send no request while the keyword is empty.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListFragment4 extends BasePullListFragment<TeacherVO> {
    private FilterAdapter filterAdapter;
    private PopupWindow filterPopup;
    private View headerView;
    /**
     * The one list behind the popup adapter; each header click clears and refills it before
     * calling showFilterList, so the adapter always shows the latest contents.
     */
    private ArrayList<String> filterItems;
    private TextView subjectText;
    private TextView gradeText;
    private ImageView subjectArrow;
    private ImageView gradeArrow;
    private ImageView moreArrow;
    private AutoLineBreakLayout tagLayout;
    /**
     * -1 means the filter is not applied; setRequestType leaves any field at -1 out of the
     * request.
     */
    private int subjectId = -1, gradeId = -1, sexFilter = -1, districtId = -1, levelId = -1, priceOrder = -1;
    private LinearLayout filterAnchor;
    private LinearLayout moreTagsLayout;
    private int tagHeight;
    private int tagSpacing;
    /**
     * Set by showFilterList: 1 subject, 2 grade, 3 the "more" menu, 4 sex, 5 district, 6 level, 7
     * price order. The popup's item-click and dismiss handlers branch on it.
     */
    private int searchType = 0;
    public String keyword;
    /**
     * Set only through newInstance; it switches the fragment between plain listing and keyword
     * search.
     */
    private boolean isSearch;
    private View adHeaderLayout;
    private ImageView adImage;
    private String adLinkUrl;
    private String adPicUrl;

    /**
     * The mode is stored on the instance before it is attached, so initView and the request guards
     * already see it.
     */
    public static TeacherListFragment4 newInstance(boolean isSearch) {
        TeacherListFragment4 fragment = new TeacherListFragment4();
        fragment.isSearch = isSearch;
        return fragment;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        // A search list does not load by itself; it waits until a keyword is given.
        return !isSearch;
    }

    @Override
    protected boolean isCustomNoDataEnabled() {
        return isSearch ? true : super.isCustomNoDataEnabled();
    }

    @Override
    protected String getBroadcastAction() {
        return "updatae_data_by_city_change";
    }

    @Override
    protected void initView() {
        super.initView();

        hideLeftButton();

        filterItems = new ArrayList<String>();
        if (isSearch) {
            // In search mode a placeholder asking for a keyword is added to the content layout.
            emptyView = createNoDataView("输入关键字搜索老师", R.color.color_89);
            contentLayout.addView(emptyView);
        }
        // The tag height and spacing are converted to pixels once and reused by every tag
        // addTagView builds.
        tagHeight = DensityUtil.dip2px(activity, 27);
        tagSpacing = DensityUtil.dip2px(activity, 6);
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        // The clicked position is used directly as an index into dataList to get the teacher id.
        ActivityLauncher.openTeacherDetail(getActivity(), dataList.get(position).teacherID);
    }

    private void hideLeftButton() {
        setNaviLeftButtonGone();
    }

    /**
     * 显示筛选数据列表
     *
     * @param SearchType 搜索类别
     */

    public void showFilterList(int SearchType) {
        this.searchType = SearchType;
        // The popup is built once and kept; later calls only show it again and refresh the
        // adapter, which works because filterItems is the same list instance.
        if (filterPopup == null) {
            View view = View.inflate(activity, R.layout.list_filter_teacher, null);
            // Any touch on the popup content dismisses it; returning false leaves the event
            // unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    filterPopup.dismiss();
                    return false;
                }
            });

            filterPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            ListView listview = (ListView) view
                    .findViewById(R.id.chooseteacher_select_listview);

            filterAdapter = new FilterAdapter(filterItems, getActivity());

            listview.setAdapter(filterAdapter);
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // For the "more" menu the position picks which sub-list to open next, not a
                    // filter value.
                    if (searchType == 3) { // 更多
                        showFilterOptions(position);
                    } else {
                        if (searchType == 1) { // 科目
                            // Position 0 is the "全部" entry added first in onClick, so real entries
                            // are shifted by one: position 3 maps to subjects.get(2).
                            if (position == 0) {
                                subjectText.setText("科目");
                                subjectId = -1;
                            } else {
                                subjectText.setText(filterItems.get(position));
                                subjectId = getMyApplication().subjects.get(position - 1).subjectID;
                            }
                        } else if (searchType == 2) {// 年级
                            if (position == 0) {
                                gradeText.setText("年级");
                                gradeId = -1;
                            } else {
                                gradeText.setText(filterItems.get(position));
                                gradeId = getMyApplication().city.grades.get(position - 1).gradeID;
                            }
                        } else if (searchType == 5) { // 授课区域
                            // The district, level and price lists have no "all" entry, so the
                            // position maps straight to the list index.
                            districtId = getMyApplication().city.districts.get(position).districtID;
                            addTagView(getMyApplication().city.districts.get(position).districtName, 5);
                        } else if (searchType == 6) {
                            // 疯狂等级
                            levelId = getMyApplication().teacherLevels.get(position).level;
                            addTagView(getMyApplication().teacherLevels.get(position).levelName, 6);
                        } else if (searchType == 7) {
                            // 价格排序
                            priceOrder = position + 1;
                            String tagName = null;
                            if (position == 0) {
                                tagName = "价格（由低到高）";
                            } else if (position == 1) {
                                tagName = "价格（由高到低）";
                            }
                            addTagView(tagName, 7);
                        } else if (searchType == 4) {
                            // 性别(1-男，2-女)
                            sexFilter = position + 1;
                            addTagView(filterItems.get(position), 4);
                        }
                        // A new filter starts from the first page again.
                        page = 1;

                        filterPopup.dismiss();
                        // A search with an empty keyword skips the request, but the filter value
                        // is kept for the next request.
                        if (!(isSearch && TextUtils.isEmpty(keyword))) {
                            activity.showProgressBar();
                            setRequestType(0);
                        }
                    }

                }
            });

            // On close, the arrow of whichever header control opened the popup turns back down;
            // types 4 to 7 have no arrow of their own.
            filterPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (searchType == 1) {
                        subjectArrow.setImageResource(R.drawable.i_down);
                    } else if (searchType == 2) {
                        gradeArrow.setImageResource(R.drawable.i_down);
                    } else if (searchType == 3) {
                        moreArrow.setImageResource(R.drawable.i_down);
                    }
                }
            });

            // The popup always drops below the subject row, shifted up by 3 dp so it overlaps the
            // header edge.
            filterPopup
                    .showAsDropDown(filterAnchor, 0, -DensityUtil.dip2px(activity, 3));

        } else {
            filterPopup.showAsDropDown(filterAnchor, 0,
                    -DensityUtil.dip2px(activity, 3));

            filterAdapter.notifyDataSetChanged();
        }
        // The arrow is turned up on every open, whether the popup is new or reused.
        if (searchType == 1) {
            subjectArrow.setImageResource(R.drawable.i_up);
        } else if (searchType == 2) {
            gradeArrow.setImageResource(R.drawable.i_up);
        } else if (searchType == 3) {
            moreArrow.setImageResource(R.drawable.i_up);
        }
    }

    @Override
    protected void onListInit() {
        // Ad banner header. Closing it removes the header from the list, which lowers the header
        // count that parseList checks before reading ad data.
        final View vHeader = View.inflate(getActivity(), R.layout.header_ad_teacher, null);
        adImage = (ImageView) vHeader.findViewById(R.id.ivAd);
        adHeaderLayout = vHeader.findViewById(R.id.flHeaderAd);
        vHeader.findViewById(R.id.ivDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.removeHeaderView(vHeader);
            }
        });
        vHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // adLinkUrl is null until parseList has read an ad.
                ActivityLauncher.openWebPage(getActivity(), adLinkUrl, null);
            }
        });
        listView.addHeaderView(vHeader);
    }

    /**
     * Does nothing without a picture URL. A bitmap returned at once by the loader is set directly,
     * otherwise the success callback sets it later. Both paths scale to the screen width, and both
     * check getActivity first so a detached fragment does not touch a context.
     */
    private void showAdImage() {
        if (TextUtils.isEmpty(adPicUrl)) {
            return;
        }
        adHeaderLayout.setVisibility(View.VISIBLE);
        Bitmap bitmap = AsyncImgLoadEngine.getInstance().loadBitmapAsync(adPicUrl, adImage, new AsyncImgLoadEngine.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                if (imageBitmap != null && getActivity() != null) {
                    adImage.setImageBitmap(BitmapUtil.scaleToWidth(getActivity(), imageBitmap, DensityUtil.getScreenWidth(getActivity())));
                }
            }

            @Override
            public void onFailure(Bitmap imageBitmap, String imageUrl) {
            }
        }, 1.0F);
        if (bitmap != null && getActivity() != null) {
            adImage.setImageBitmap(BitmapUtil.scaleToWidth(getActivity(), bitmap, DensityUtil.getScreenWidth(getActivity())));
        }
    }

    @Override
    protected View createHeaderView() {
        // The fragment handles clicks for all three filter rows in onClick. The subject row also
        // serves as the popup anchor, so every filter popup opens in the same place.
        headerView = View.inflate(getActivity(), R.layout.header_teacher_list,
                null);
        headerView.findViewById(R.id.llSubject).setOnClickListener(this);
        headerView.findViewById(R.id.llGrade).setOnClickListener(this);
        headerView.findViewById(R.id.ll_more).setOnClickListener(this);
        subjectArrow = (ImageView) headerView.findViewById(R.id.iv_subject_arrow);
        gradeArrow = (ImageView) headerView.findViewById(R.id.iv_grade_arrow);
        moreArrow = (ImageView) headerView.findViewById(R.id.iv_more_arrow);
        subjectText = (TextView) headerView.findViewById(R.id.tvSubject);
        gradeText = (TextView) headerView.findViewById(R.id.tvGrade);
        tagLayout = (AutoLineBreakLayout) headerView.findViewById(R.id.albMore);
        moreTagsLayout = (LinearLayout) headerView.findViewById(R.id.llMore);
        filterAnchor = (LinearLayout) headerView.findViewById(R.id.llSubject);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llSubject:
                // "全部" comes first, which gives the index offset of one used in the item click
                // handler.
                filterItems.clear();
                filterItems.add("全部");
                for (int i = 0; i < MyApplication.getInstance().subjects.size(); i++) {
                    filterItems.add(MyApplication.getInstance().subjects.get(i).subjectName);
                }
                showFilterList(1);
                break;
            case R.id.llGrade:
                filterItems.clear();
                filterItems.add("全部");
                // The grade popup opens only when the city and its grades are loaded; otherwise
                // the click does nothing.
                if (getMyApplication().city != null && getMyApplication().city.grades != null) {
                    for (int k = 0; k < getMyApplication().city.grades.size(); k++) {
                        filterItems.add(getMyApplication().city.grades.get(k).gradeName);
                    }
                    showFilterList(2);
                }
                break;
            case R.id.ll_more:
                filterItems.clear();
                // The order of these four entries matches cases 0 to 3 in showFilterOptions.
                filterItems.add("性别");
                filterItems.add("授课区域");
                filterItems.add("疯狂等级");
                filterItems.add("价格排序");
                showFilterList(3);
                break;
        }
    }

    public void showFilterOptions(int position) {
        // The popup is closed first and reopened by showFilterList with the new list and type. If
        // the city is missing for districts, the method returns and the popup stays closed.
        filterPopup.dismiss();
        filterItems.clear();
        // The value picked here becomes searchType in showFilterList and selects the branch that
        // handles the next item click.
        int type = 0;
        switch (position) {
            case 0:
                filterItems.add("男");
                filterItems.add("女");
                type = 4;
                break;
            case 1:
                if (getMyApplication().city == null) return;
                for (int k = 0; k < getMyApplication().city.districts.size(); k++) {
                    filterItems.add(getMyApplication().city.districts.get(k).districtName);
                }
                type = 5;
                break;
            case 2:
                for (int k = 0; k < MyApplication.getInstance().teacherLevels.size(); k++) {
                    filterItems.add(MyApplication.getInstance().teacherLevels.get(k).levelName);
                }
                type = 6;
                break;
            case 3:
                // These two entries become priceOrder 1 and 2 through position + 1 in the item
                // click handler.
                filterItems.add("从低到高");
                filterItems.add("从高到低");
                type = 7;
                break;
        }
        showFilterList(type);
    }

    /**
     * 根据id更新tag
     *
     * @param text
     */

    private void addTagView(String text, int typeFilter) {
        // The tag width is the measured text plus the view's left and right padding plus another
        // 34 dp. The filter type is stored as the view's tag so the click handler and
        // addOrReplaceTag can find it again.
        View v = View.inflate(activity, R.layout.tag_more_fiter, null);
        TextView tv = (TextView) v.findViewById(R.id.tvTag);
        int wid = (int) tv.getPaint().measureText(text) + tv.getPaddingLeft() + tv.getPaddingRight();
        AutoLineBreakLayout.LayoutParams params = new AutoLineBreakLayout.LayoutParams(wid + DensityUtil.dip2px(activity, 34),
                tagHeight, tagSpacing, tagSpacing);
        v.setLayoutParams(params);
        tv.setText(text);
        v.setTag(typeFilter);
        v.setOnClickListener(new OnClickListener() { //删除tag
            @Override
            public void onClick(View v) {
                // The stored type tells which single filter to clear when this tag is tapped away.
                int typeFilter = (Integer) v.getTag();
                tagLayout.removeView(v);
                // Once the last tag is gone, the tag row is hidden and the adapter's loadingImage
                // flag is cleared again.
                if (tagLayout.getChildCount() == 0) {
                    ((TeacherListAdapter4) adapter).loadingImage = false;
                    moreTagsLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                switch (typeFilter) {
                    case 4:
                        sexFilter = -1;
                        break;
                    case 5:
                        districtId = -1;
                        break;
                    case 6:
                        levelId = -1;
                        break;
                    case 7:
                        priceOrder = -1;
                        break;
                }
                page = 1;
                // The same empty-keyword guard as in the popup applies, so in search mode the
                // filter is cleared but no request is sent.
                if (!(isSearch && TextUtils.isEmpty(keyword))) {
                    activity.showProgressBar();
                    setRequestType(0);
                }
            }
        });
        // Only one tag exists per filter type; choosing a new district replaces the old district
        // tag.
        addOrReplaceTag(v, typeFilter);
        moreTagsLayout.setVisibility(View.VISIBLE);
        ((TeacherListAdapter4) adapter).loadingImage = true;
        adapter.notifyDataSetChanged();
    }


    /**
     * Looks for a tag of the same type. If found, the new view is inserted at that index and the
     * old one removed, so the position stays the same. For example, with tags [sex, district] a
     * new district lands at index 1 and the old district tag goes, giving [sex, new district].
     * Without a match the tag is appended.
     */
    private void addOrReplaceTag(View v, int typeFilter) {
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            View temp = tagLayout.getChildAt(i);
            int type = (Integer) temp.getTag();
            if (typeFilter == type) {
                tagLayout.addView(v, i);
                tagLayout.removeView(temp);
                return;
            }
        }
        tagLayout.addView(v);
    }

    @Override
    protected void setRequestType(int requestType) {
        // A request set off by the receiver, such as a city change, always starts again from page
        // 1.
        if (fromReceiver) {
            page = 1;
        }
        RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0: // 请求老师列表
                // Only filters that are set go into the bundle, each as a decimal string.
                if (subjectId != -1) {
                    bundle.putString("subjectID", subjectId + "");
                }
                if (gradeId != -1) {
                    bundle.putString("gradeID", gradeId + "");
                }
                if (districtId != -1) {
                    bundle.putString("districtID", districtId + "");
                }
                if (levelId != -1) {
                    bundle.putString("level", levelId + "");
                }
                if (priceOrder != -1) {
                    bundle.putString("priceOrder", priceOrder + "");
                }
                if (sexFilter != -1) {
                    bundle.putString("sex", sexFilter + "");
                }
                // The current page is always sent, under the key "p".
                bundle.putString("p", page + "");
                if (!TextUtils.isEmpty(keyword)) {
                    try {
                        // The keyword is URL-encoded as UTF-8 before it is put in the bundle; an
                        // empty keyword is left out.
                        bundle.putString("keyword", URLEncoder.encode(keyword, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                String url = activity.host + "/v3/student/teacher/list";
                // This list request is sent without the auth id.
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, handler);
                break;
        }
    }

    @Override
    protected ArrayList<TeacherVO> parseList(JSONObject json) {
        // Ad data is read only while more than one header view is attached; closing the ad header
        // lowers that count.
        if (listView.getHeaderViewsCount() > 1) {
            JSONArray adList = json.optJSONArray("adList");
            if (adList != null && adList.length() > 0) {
                // Only the first entry of adList is used for the banner link and picture.
                adLinkUrl = adList.optJSONObject(0).optString("adLinkUrl");
                adPicUrl = adList.optJSONObject(0).optString("adPicUrl");

                showAdImage();
            }
        }

        // Returns null, not an empty list, when teacherList is missing or empty.
        ArrayList<TeacherVO> temps = null;
        JSONArray datas = json.optJSONArray("teacherList");
        if (datas != null && datas.length() > 0) {
            temps = new ArrayList<TeacherVO>();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jobjTemp = datas.optJSONObject(i);
                TeacherVO temp = TeacherVO.buildFromJson(jobjTemp);
                temps.add(temp);
            }
        }
        return temps;
    }

    @Override
    protected BaseListAdapter<TeacherVO, ?> createAdapter(Context context, ArrayList<TeacherVO> baseVOs, PullListView listview) {
        // The adapter must be a TeacherListAdapter4, because addTagView casts to it to set
        // loadingImage.
        return new TeacherListAdapter4(context, baseVOs, listview);
    }
}
