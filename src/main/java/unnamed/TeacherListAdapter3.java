/*
 * RecyclerView adapter for a teacher list. When super teachers exist, position 0 shows a carousel
 * in place of a teacher card: a ViewPager with dot indicators. Every other position shows a
 * teacher card with a background image, price, name, stats and a click callback. Binding position
 * 0 stores the carousel's pager, adapter and indicator panel in fields, and the auto-scroll
 * Handler and onPageChanged later read them. The index arithmetic treats the first and last
 * carousel entries as edge pages: when scrolling stops on either one, the pager jumps to the
 * matching inner page, and only size-2 dots are drawn. startAutoScroll has to run after that bind,
 * or its tick finds no pager and stops.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.SuperTeacherVO;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.widget.TeacherListDisableScrollViewPager;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateUnHeaderViewAdapter;

import java.util.ArrayList;

public class TeacherListAdapter3 extends UltimateUnHeaderViewAdapter {

    private Context context;
    private ArrayList<TeacherlistVO.TeacherItem> teacherList;
    /**
     * Public so callers can set it; updateFooter reads it to show or hide the footer.
     */
    public boolean loadMoreVisible = false;
    private UltimateRecyclerView recyclerView;
    private OnTeacherClickListener teacherClickListener;
    private ArrayList<SuperTeacherVO> superTeachers = new ArrayList<SuperTeacherVO>();

    /**
     * Pager of the most recently bound carousel row; the auto-scroll Handler advances it.
     */
    private ViewPager superTeacherPager;
    public SuperTeacherPagerAdapter superTeacherAdapter;
    public LinearLayout indicatorPanel;
    Handler autoScrollHandler;
    /**
     * Milliseconds between auto-scroll steps.
     */
    private int autoScrollDelay = 5000;
    /**
     * Checked on every Handler tick; stopAutoScroll clears it and startAutoScroll sets it.
     */
    private boolean autoScrollEnabled = true;
    AsyncImgLoadEngine imageLoader;
    private int itemWidth;
    private int itemHeight;

    /**
     * Passed to every carousel pager through setdata in the holder.
     */
    private ViewPager parentViewPager;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because both createHolder paths return TeacherViewHolder.
        bindViewHolder((TeacherViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        // View-based holder: no child lookups, only full-width layout params.
        return createViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        // Inflated teacher-card holder with all child views looked up and sized.
        return createItemViewHolder(parent);
    }

    /**
     * Both lists are stored as passed and must not be null: getDataCount() reads teacherList.size(), and
     * binding and the holder read superTeachers.
     */
    public  TeacherListAdapter3(Context context, ArrayList<TeacherlistVO.TeacherItem> baseVOs,ArrayList<SuperTeacherVO> superteacherList,ViewPager parentviewpage,UltimateRecyclerView mRecyclerView){
        this.context=context;
        this.teacherList =baseVOs;
        this.superTeachers=superteacherList;
        this.recyclerView=mRecyclerView;
        imageLoader=AsyncImgLoadEngine.getInstance();
        itemWidth= DensityUtil.getScreenWidth(context);
        // The card image is 16:9 across the full screen: a width of 1080 gives 1080*9/16 = 607 in
        // integer division.
        itemHeight=itemWidth*9/16;
        parentViewPager=parentviewpage;
    }


    public TeacherViewHolder createViewHolder(View view) {
        return new TeacherViewHolder(view,false);
    }

    public TeacherViewHolder createItemViewHolder(ViewGroup parent) {
        View itemView = View.inflate(context, R.layout.item_teacher_list,null);
        TeacherViewHolder viewHolder=new TeacherViewHolder(itemView,true);
        return viewHolder;
    }

    @Override
    public int getDataCount() {
        return teacherList.size();
    }

    public void updateFooter(boolean isMore){
        // Does nothing while getFooterView() returns null. Visibility follows loadMoreVisible, not isMore.
        if(getFooterView()!=null) {
            if(loadMoreVisible)
                getFooterView().setVisibility(View.VISIBLE);
            else
                getFooterView().setVisibility(View.GONE);
            // When there is no more data, the progress bar is hidden and the hint text is set to a
            // gray 13-size no-more message.
            if(!isMore) {
                getFooterView().findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
                TextView tv= (TextView) getFooterView().findViewById(R.id.xlistview_footer_hint_textview);
                tv.setTextColor(Color.parseColor("#9b9b9b"));
                tv.setTextSize(13);
                tv.setText("没有更多了");
            }
        }
    }

    public void bindViewHolder(final TeacherViewHolder holder,final int position){
        // With no headerView, positions 0 up to one below the list size are bound. With a
        // headerView, positions 1 up to the list size are bound. The same position indexes
        // teacherList in both cases.
        if(position<getItemCount()&&((headerView==null &&position<teacherList.size())||(headerView!=null&&position<=teacherList.size()))&&(headerView==null ||position>0)) {
            final TeacherlistVO.TeacherItem vo = teacherList.get(position);
            bindTeacherItem(holder,vo,position);
        }
    }


    protected void bindTeacherItem(final TeacherViewHolder viewHolder, final TeacherlistVO.TeacherItem vo, final int position){

        // Position 0 shows the carousel instead of its teacher card whenever the super-teacher
        // list is non-empty; that item's own data is not shown.
        if(position==0&&superTeachers.size()>0){//显示特级老师
            viewHolder.itemRoot.setVisibility(View.GONE);
            if(superTeachers.size()>0){
                // Stored so that the auto-scroll Handler drives this pager.
                superTeacherPager=viewHolder.superTeacherPager;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.superTeacherPager.getLayoutParams();
                lp.width= MyApplication.getInstance().getScreenWidth();
                // Carousel height is half the screen width, for example 1080 gives 540.
                lp.height=lp.width/2;
                viewHolder.superTeacherPager.setLayoutParams(lp);
                viewHolder.superTeacherPanel.setVisibility(View.VISIBLE);
                // Each bind of position 0 builds a new adapter and replaces the shared field.
                superTeacherAdapter =new SuperTeacherPagerAdapter(context,superTeachers);
                viewHolder.superTeacherPager.setAdapter(superTeacherAdapter);
                setupIndicators(viewHolder.superIndicatorPanel);

                // Detaches the previous listener so that rebinding a recycled holder does not
                // stack listeners.
                if (viewHolder.superTeacherPageListener != null) {
                    viewHolder.superTeacherPager.removeOnPageChangeListener(viewHolder.superTeacherPageListener);
                }
                viewHolder.superTeacherPageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int index) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                        // 0 is ViewPager's idle scroll state, so the fix-up runs only after a
                        // swipe settles.
                        if (arg0 == 0) {
                            if (superTeachers.size() > 1) {
                                int pos = viewHolder.superTeacherPager.getCurrentItem();
                                // With 5 entries, settling on page 4 jumps to 1 and settling on
                                // page 0 jumps to 3, without animation. The dot index equals the
                                // page except that page 3 (size-2) maps to dot 0.
                                if (pos == superTeachers.size() - 1) {
                                    pos = 1;
                                }
                                if (pos == 0) {
                                    pos = superTeachers.size() - 2;
                                }
                                viewHolder.superTeacherPager.setCurrentItem(pos, false);
                                int p = pos;
                                if (p == superTeachers.size() - 2) {
                                    p = 0;
                                }
                                selectIndicator(viewHolder.superIndicatorPanel, p);
                            }
                        }
                    }
                };
                viewHolder.superTeacherPager.addOnPageChangeListener(viewHolder.superTeacherPageListener);

                superTeacherAdapter.setOnItemClickListener(new SuperTeacherPagerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // With one or no entries the clicked index is used directly. Otherwise it
                        // is shifted by one and bounds-checked. Only http or https links open
                        // WebViewActivity, and the click is logged with the teacher id.
                        if(superTeachers.size()<=1) {
                            String url = superTeachers.get(position).specialinfoURL;
                            int teacherID = superTeachers.get(position).teacherID;
                            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                Intent i = new Intent();
                                i.setClass(context, WebViewActivity.class);
                                i.putExtra("load_url", url);
                                context.startActivity(i);
                                StaticLogUtils.logEventWithParam(context, "teacher_list", "specialteacher_click", "value", String.valueOf(teacherID));
                            }

                        }else{
                            // For example, a click the adapter reports at 0 opens entry 1.
                            int pos =position+1;
                            if (pos < superTeachers.size()) {
                                String url = superTeachers.get(pos).specialinfoURL;
                                int teacherID = superTeachers.get(pos).teacherID;
                                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                    Intent i = new Intent();
                                    i.setClass(context, WebViewActivity.class);
                                    i.putExtra("load_url", url);
                                    context.startActivity(i);
                                    StaticLogUtils.logEventWithParam(context, "teacher_list", "specialteacher_click", "value", String.valueOf(teacherID));
                                }
                            }
                        }
                    }
                });

            } else {
                viewHolder.superTeacherPanel.setVisibility(View.GONE);
            }
        }else {
            // Both panels are set explicitly because holders are recycled between the carousel and
            // the teacher card.
            viewHolder.superTeacherPanel.setVisibility(View.GONE);
            viewHolder.itemRoot.setVisibility(View.VISIBLE);
            //加载背景图
            try {
                // The thumbnail is requested at card size. An OutOfMemoryError is caught so that
                // the rest of the card still binds.
                imageLoader.loadImage(BitmapUtil.getThumbnailUrl(vo.photoUrl, itemWidth, itemHeight), viewHolder.backgroundImage, R.drawable.default_gray,null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Without a price description, both the tag and the price are hidden.
            if (StringUtil.isEmpty(vo.priceDesc)) {
                viewHolder.tagText.setVisibility(View.GONE);
                viewHolder.priceText.setVisibility(View.GONE);
            } else {
                String p = vo.priceDesc;
                // The yen sign is stripped before measuring and showing the price.
                if (p.contains("¥")) {
                    p = p.replace("¥", "");
                }
                // Size 18 only when both the name and the stripped price have 6 or more
                // characters, for example a price of 150.00; otherwise 22.
                if (!StringUtil.isEmpty(vo.teacherName) && vo.teacherName.length() >= 6 && !StringUtil.isEmpty(p) && p.length() >= 6) {
                    viewHolder.priceText.setTextSize(18);
                } else {
                    viewHolder.priceText.setTextSize(22);
                }
                viewHolder.priceText.setText(p);
                // The font is loaded from assets again on every bind.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
                viewHolder.priceText.setTypeface(tf);
                viewHolder.tagText.setVisibility(View.VISIBLE);
                viewHolder.priceText.setVisibility(View.VISIBLE);
            }
            viewHolder.superTeacherIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.infoContainer.getLayoutParams();
            // A value of 1 shows the recommended icon and indents the info block by 5 dp; any
            // other value resets the margin to 0, which matters for recycled holders.
            if (vo.isSpecialRec == 1) {
                viewHolder.superTeacherIcon.setVisibility(View.VISIBLE);
                layoutParams.leftMargin = DensityUtil.dip2px(context, 5);
                viewHolder.infoContainer.setLayoutParams(layoutParams);
            } else {
                layoutParams.leftMargin = 0;
                viewHolder.infoContainer.setLayoutParams(layoutParams);
                viewHolder.superTeacherIcon.setVisibility(View.GONE);
            }

            // Names longer than 6 characters are cut to their first 6.
            if (!StringUtil.isEmpty(vo.teacherName) && vo.teacherName.length() >= 6) {
                String name = vo.teacherName.substring(0, 6);
                viewHolder.nameText.setText(name);
            } else {
                viewHolder.nameText.setText(vo.teacherName);
            }
            // gender must not be null here. Only an exact match picks the male icon; any other
            // value shows the female one.
            if (vo.gender.equals("男")) {
                viewHolder.sexIcon.setImageResource(R.drawable.i_man);
            } else {
                viewHolder.sexIcon.setImageResource(R.drawable.i_woman);
            }
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
            viewHolder.distanceText.setText(vo.distance);
            viewHolder.distanceText.setTypeface(tf);
            // The int counts are turned into text by concatenating an empty string.
            viewHolder.studentCountText.setText(vo.studentCount + "");
            viewHolder.studentCountText.setTypeface(tf);
            viewHolder.teachTimeText.setText(vo.hourCount + "");
            viewHolder.teachTimeText.setTypeface(tf);
            viewHolder.praiseText.setText(vo.goodCommentCount + "");
            viewHolder.praiseText.setTypeface(tf);
            // A course count of zero hides the count, its layout and its divider together.
            if (vo.classCourseCount == 0) {
                viewHolder.courseCountText.setVisibility(View.GONE);
                viewHolder.courseCountLayout.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.courseCountText.setVisibility(View.VISIBLE);
                viewHolder.courseCountLayout.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.courseCountText.setText(String.valueOf(vo.classCourseCount));
                viewHolder.courseCountText.setTypeface(tf);
            }
            viewHolder.memoText.setText(vo.briefIntro);
            viewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teacherClickListener != null) {
                        // Reports position minus one: with the carousel at 0, the teacher at
                        // adapter position 1 is reported as 0.
                        teacherClickListener.onTeacherClick(position - 1, vo);
                    }
                }
            });
        }
    }

    /**
     * 设置教师点击监听器
     */
    public void setTeacherClickListener(OnTeacherClickListener listener) {
        teacherClickListener = listener;
    }

    /**
     * 教师点击事件接口
     */
    public interface OnTeacherClickListener {
        /**
         * position is the adapter position minus one, as passed from the card's click listener.
         */
        public void onTeacherClick(int position, TeacherlistVO.TeacherItem vo);
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public RelativeLayout priceContainer;
        public RelativeLayout infoContainer;
        public RelativeLayout itemRoot;
        public RoundAngleImageView backgroundImage;//背景图
        public ImageView superTeacherIcon;
        public TextView priceText;
        public TextView nameText;
        public ImageView sexIcon;
        public TextView distanceText;
        public TextView studentCountText;
        public TextView teachTimeText;
        public TextView praiseText;
        public TextView courseCountText;
        public LinearLayout courseCountLayout;
        public View divider;
        public TextView memoText;
        public RelativeLayout superTeacherPanel;
        public TeacherListDisableScrollViewPager superTeacherPager;
        public LinearLayout superIndicatorPanel;
        /**
         * Kept per holder so that the next bind can remove it before adding a new one.
         */
        private ViewPager.OnPageChangeListener superTeacherPageListener;

        /**
         * isItem true looks up and sizes all card and carousel views. false only sets full-width
         * params and leaves every view field null.
         */
        public TeacherViewHolder(View itemView,boolean isItem) {
            super(itemView);
            if(isItem) {
                tagText = (TextView) itemView.findViewById(R.id.item_teacher_list_tv);
                priceContainer = (RelativeLayout) itemView.findViewById(R.id.item_teacher_list_rl);
                infoContainer = (RelativeLayout) itemView.findViewById(R.id.item_teacher_list_rl2);
                itemRoot = (RelativeLayout) itemView.findViewById(R.id.ll_itemView);
                backgroundImage = (RoundAngleImageView) itemView.findViewById(R.id.iv_teacher_bg);
                superTeacherIcon = (ImageView) itemView.findViewById(R.id.iv_super_teacher_icon);
                priceText = (TextView) itemView.findViewById(R.id.tv_price_desc);
                nameText = (TextView) itemView.findViewById(R.id.tv_teacher_name);
                sexIcon = (ImageView) itemView.findViewById(R.id.iv_teacher_sex);
                distanceText = (TextView) itemView.findViewById(R.id.tv_teacher_distance);
                studentCountText = (TextView) itemView.findViewById(R.id.tv_student_count);
                teachTimeText = (TextView) itemView.findViewById(R.id.tv_teach_time);
                praiseText = (TextView) itemView.findViewById(R.id.tv_teach_praise);
                courseCountText = (TextView) itemView.findViewById(R.id.tv_teach_coursecount);
                courseCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_teach_coursecount);
                divider = itemView.findViewById(R.id.line_teacher_coursecount);
                memoText = (TextView) itemView.findViewById(R.id.tv_teacher_memo);
                //设置background_img的宽高
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                backgroundImage.setLayoutParams(lp);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //设置布局的topMargin
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoContainer.getLayoutParams();
                // The info block sits 25 dp above the image's bottom edge and the price block 20
                // dp above it; for example, with a height of 607 the info topMargin is 607 minus
                // 25 dp in pixels.
                layoutParams.topMargin = itemHeight - DensityUtil.dip2px(context, 25);
                infoContainer.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) priceContainer.getLayoutParams();
                layoutParams.topMargin = itemHeight - DensityUtil.dip2px(context, 20);
                priceContainer.setLayoutParams(layoutParams);
                //获取特色老师的标签
                superTeacherPanel = (RelativeLayout) itemView.findViewById(R.id.rl_super_teacher);
                superTeacherPager = (TeacherListDisableScrollViewPager) itemView.findViewById(R.id.vp_super_teacher);
                // Gives the pager the outer ViewPager and the shared super-teacher list.
                superTeacherPager.setdata(parentViewPager, superTeachers);
                superIndicatorPanel = (LinearLayout) itemView.findViewById(R.id.ll_indicPanel);
            }else{
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }
    }


    /**
     * 设置指示器
     */
    private void setupIndicators(LinearLayout layout) {
        // Stored so that onPageChanged can update these dots later.
        indicatorPanel = layout;
        layout.removeAllViews();
        int margin = DensityUtil.dip2px(context, 7);
        // One dot per entry minus two: 5 entries give 3 dots, and the last dot (i == size-3) has
        // no right margin.
        for (int i = 0; i < (superTeachers.size() - 2); i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.teacherlist_head_pager_indic_selector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, (i == superTeachers.size() - 3 ? 0 : margin), 0);
            layout.addView(iv, lp);
        }

        // With 3 or fewer entries there is at most one dot, so the panel is hidden; otherwise the
        // first dot is selected.
        if (superTeachers.size() - 2 <= 1) {
            layout.setVisibility(View.GONE);
        } else {
            selectIndicator(layout, 0);
            layout.setVisibility(View.VISIBLE);
        }
    }

    public void onPageChanged(int page) {
        // Does nothing until a carousel row has been bound.
        if (indicatorPanel != null) {
            selectIndicator(indicatorPanel, page);
        }
    }

    public void startAutoScroll() {
        autoScrollEnabled = true;
        // Created lazily on the calling thread's Looper, and recreated after stopAutoScroll sets
        // it to null.
        if (autoScrollHandler == null) {
            autoScrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every tick checks again; if any condition fails, nothing is rescheduled and
                    // the loop ends.
                    if (autoScrollEnabled && superTeacherPager != null && superTeacherAdapter != null && superTeacherAdapter.getCount() > 1) {
                        int pos = superTeacherPager.getCurrentItem();
                        if (superTeacherAdapter != null) {
                            superTeacherAdapter.notifyDataSetChanged();
                        }
                        // Same edge mapping as the swipe listener, then one step forward: with 5
                        // entries, current page 4 maps to 1 and moves to 2, and current page 0
                        // maps to 3 and moves to 4.
                        if (pos == superTeachers.size() - 1) {
                            pos = 1;
                        }
                        if (pos == 0) {
                            pos = superTeachers.size() - 2;
                        }
                        superTeacherPager.setCurrentItem(pos + 1);
                        // Reschedules itself only while the conditions above hold.
                        sendEmptyMessageDelayed(0, autoScrollDelay);
                    }
                }

            };
        }
        // Clearing pending ticks first keeps only one tick queued when start is called repeatedly.
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
    }

    public void stopAutoScroll() {
        // The flag stops a tick that is already being handled from rescheduling, and dropping the
        // handler means the next start builds a fresh one.
        autoScrollEnabled = false;
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler = null;
        }
    }

    private void selectIndicator(LinearLayout layout, int page) {
        // Selects exactly the dot at page; a page outside the dot range leaves every dot
        // unselected.
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView iv = (ImageView) layout.getChildAt(i);
            if (i == page) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
        }
    }
}
