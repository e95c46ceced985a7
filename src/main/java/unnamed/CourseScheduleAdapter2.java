/*
 * Shows a course schedule as list rows with avatar, time, date, title and a status badge, and runs
 * a live countdown for courses in class (status 5). For each in-class row, getView starts a
 * ClassingProgressThread and registers it in countdownTimers under the row's holder. The thread
 * ticks once a second on its own copy of server time and posts its ClassingProgress to uiHandler,
 * which updates the ring and time text and calls OnCourseStatusListener.onClassBegin when the
 * count reaches zero. When a row is recycled, refreshCountdown retargets its thread to the new
 * course, or the thread is stopped if the new course is not in class. Detaching the list stops
 * every thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.roundprogressview.RoundProgressBar;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CourseScheduleAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<CourseVO> courseList;
    private PullListView listView;
    /**
     * Decides the status-3 label. A value of 0 always shows "待评价" and 1 always shows "已完成". Any
     * other value depends on the course's own comment flags.
     */
    private int courseType;
    private OnCourseStatusListener statusListener;
    /**
     * Both fonts are loaded from assets on the first bind and then shared by every row.
     */
    Typeface regularTypeface;
    Typeface boldTypeface;


    /**
     * The no-arg Handler runs on the looper of the thread that created the adapter. Each message
     * carries the ClassingProgress a countdown thread just filled in. The zero check matches only
     * the values a thread sets once the lesson time has run out. When it matches, the listener
     * gets the course id (carried in remainingTime) and the type (carried in state).
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ClassingProgress classingProgressVO = (ClassingProgress) msg.obj;
            classingProgressVO.progressBar.setProgress(classingProgressVO.progress);
            classingProgressVO.timeView.setText(classingProgressVO.progressText);
            if (classingProgressVO.progress == 0 && "00:00:00".equals(classingProgressVO.progressText)) {
                if (statusListener != null) {
                    statusListener.onClassBegin(classingProgressVO.remainingTime, classingProgressVO.state);
                }
            }
        }
    };

    /**
     * Keyed by view holder, so each recycled row view has at most one countdown thread. The holder
     * does not override equals or hashCode, so keys compare by identity. A finishing thread removes
     * its own entry while the UI thread binds rows, hence a concurrent map.
     */
    public Map<CourseScheduleHolder, ClassingProgressThread> countdownTimers = new ConcurrentHashMap<CourseScheduleHolder, ClassingProgressThread>();

    /**
     * The list is kept by reference. courseType and the listener are fixed for the adapter's
     * lifetime.
     */
    public CourseScheduleAdapter2(Context context, PullListView listview, ArrayList<CourseVO> classInfoVOs, int type, OnCourseStatusListener onChangeStatusClick) {
        this.context = context;
        this.listView = listview;
        this.courseList = classInfoVOs;
        this.courseType = type;
        this.statusListener = onChangeStatusClick;
        // The list leaves its window when the screen is destroyed; the countdown threads stop then
        // instead of running on to the end of the lesson.
        listview.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clearing running lets each thread leave its loop after its current sleep, so
                // about a second later at most; threads are not interrupted. The map is then
                // emptied so that binding later starts fresh threads.
                for (ClassingProgressThread thread : countdownTimers.values()) {
                    thread.running = false;
                }
                countdownTimers.clear();
            }
        });
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseScheduleHolder courseScheduleHolderNew;
        if (convertView == null) {
            courseScheduleHolderNew = new CourseScheduleHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_courseschedules_new, null);
            courseScheduleHolderNew.avatarView = (ImageView) convertView.findViewById(R.id.item_list_courseschedules_new_iv_head);
            courseScheduleHolderNew.classTimeView = (TextView) convertView.findViewById(R.id.item_list_courseschedules_new_tv_classtime);
            courseScheduleHolderNew.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            courseScheduleHolderNew.nameView = (TextView) convertView.findViewById(R.id.item_list_courseschedules_new_tv_name);
            courseScheduleHolderNew.arrowView = (ImageView) convertView.findViewById(R.id.item_list_courseschedules_new_tv_jiantou);
            courseScheduleHolderNew.progressBar = (RoundProgressBar) convertView.findViewById(R.id.rpb);
            courseScheduleHolderNew.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_list_courseschedules_new_rl);
            courseScheduleHolderNew.countdownView = (TextView) convertView.findViewById(R.id.item_list_courseschedules_new_tv_daojishi);
            courseScheduleHolderNew.marginView = (TextView) convertView.findViewById(R.id.tv_margin);
            courseScheduleHolderNew.dateView = (TextView) convertView.findViewById(R.id.item_list_courseschedules_new_tv_date);
            convertView.setTag(courseScheduleHolderNew);
        } else {
            courseScheduleHolderNew = (CourseScheduleHolder) convertView.getTag();
        }

        // Row content is bound only when the list has items; otherwise the row is returned
        // unchanged.
        if (courseList != null && courseList.size() > 0) {

            // Only the last row shows the bottom margin view.
            if (position == courseList.size() - 1) {
                courseScheduleHolderNew.marginView.setVisibility(View.VISIBLE);
            } else {
                courseScheduleHolderNew.marginView.setVisibility(View.GONE);
            }

            // Declared final so the click listener below captures this row's course.
            final CourseVO classInfoVO = courseList.get(position);
            if (classInfoVO != null) {

                // 老师头像
                if (!StringUtil.isEmpty(classInfoVO.teacherHeadPic)) {
                    BaseActivity ba = (BaseActivity) context;
                    AsyncImgLoadEngine.getInstance().displayImage(
                            BitmapUtil.getThumbnailUrl(classInfoVO.teacherHeadPic, 100, 100),
                            courseScheduleHolderNew.avatarView, listView, ba.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
                } else {
                    courseScheduleHolderNew.avatarView.setImageResource(R.drawable.default_headround);
                }

                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/dinregular.otf");
                }
                if (boldTypeface == null) {
                    boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
                }
                courseScheduleHolderNew.classTimeView.setTypeface(this.regularTypeface);
                courseScheduleHolderNew.classTimeView.setText(classInfoVO.timeRegion);

                // 上课日期
                courseScheduleHolderNew.dateView.setVisibility(View.VISIBLE);
                courseScheduleHolderNew.dateView.setText(classInfoVO.courseDate);

                // 标题
                String name = "";
                // The name prefix depends on type. Type 2 (class course) gets "班课 · ". Types 0 and
                // 1 get the teacher name plus " · " when a name exists, and any other type gets
                // nothing. For example, type 1 with teacher T and title M shows "T · M".
                if (classInfoVO.type == 2) {
                    // 如果是班课
                    name = "班课 · ";
                } else if (classInfoVO.type == 0 || classInfoVO.type == 1) {
                    if (!StringUtil.isEmpty(courseList.get(position).teacherName)) {
                        name = classInfoVO.teacherName + " · ";
                    }
                }

                String title = "";
                // Only type 2 falls back to "班课" when courseTitle is empty; other types use
                // courseTitle as it is.
                if (classInfoVO.type == 2) {
                    // 如果是班课
                    if (!StringUtil.isEmpty(classInfoVO.courseTitle)) {
                        title = classInfoVO.courseTitle;
                    } else {
                        title = "班课";
                    }
                } else {
                    title = classInfoVO.courseTitle;
                }
                courseScheduleHolderNew.nameView.setText(name + title);

                // 状态显示
                courseScheduleHolderNew.arrowView.setVisibility(View.VISIBLE);
                courseScheduleHolderNew.progressBar.setVisibility(View.INVISIBLE);
                courseScheduleHolderNew.countdownView.setVisibility(View.INVISIBLE);
                // A recycled row that now shows a course not in class stops its countdown thread.
                ClassingProgressThread staleTimer = classInfoVO.status == 5 ? null : countdownTimers.remove(courseScheduleHolderNew);
                if (staleTimer != null) {
                    staleTimer.running = false;
                }
                // The badge width is reset to 40dp on every bind and applied at the end of the
                // status block.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) courseScheduleHolderNew.statusView.getLayoutParams();
                layoutParams.width = DensityUtil.dip2px(context, 40);
                // In every branch, setStatusText lets the course's statusText take priority over
                // the default label.
                if (classInfoVO.status == 0) {  // 0: 待上课
                    courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_daishangke);
                    setStatusText(classInfoVO.statusText, "待上课", courseScheduleHolderNew.statusView);
                } else if (classInfoVO.status == 1) {   // 1: 已出发
                    courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_setout);
                    setStatusText(classInfoVO.statusText, "已出发", courseScheduleHolderNew.statusView);
                } else if (classInfoVO.status == 2) {   // 2: 已到达
                    courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_arrived);
                    setStatusText(classInfoVO.statusText, "已到达", courseScheduleHolderNew.statusView);
                } else if (classInfoVO.status == 3) {   // 3: 已完成
                    if (courseType == 0) {
                        courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_waitcomment);
                        setStatusText(classInfoVO.statusText, "待评价", courseScheduleHolderNew.statusView);
                    } else if (courseType == 1) {
                        layoutParams.width = DensityUtil.dip2px(context, 40);
                        setStatusText(classInfoVO.statusText, "已完成", courseScheduleHolderNew.statusView);
                        courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_commit);
                    } else {
                        // For other courseType values: studentCommentStatus 1 shows done.
                        // Otherwise comment courses wait for evaluation and the rest show done.
                        if (classInfoVO.studentCommentStatus == 1) {
                            layoutParams.width = DensityUtil.dip2px(context, 40);
                            setStatusText(classInfoVO.statusText, "已完成", courseScheduleHolderNew.statusView);
                            courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_commit);
                        } else {
                            if (classInfoVO.isCommentCourse == 1) { // 0:不是点评课 1:点评课
                                courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_waitcomment);
                                setStatusText(classInfoVO.statusText, "待评价", courseScheduleHolderNew.statusView);
                            } else {
                                courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_commit);
                                setStatusText(classInfoVO.statusText, "已完成", courseScheduleHolderNew.statusView);
                            }
                        }
                    }
                } else if (classInfoVO.status == 5) {   // 5: 上课中
                    // An in-class row hides the date and arrow and shows the progress ring and
                    // countdown instead.
                    courseScheduleHolderNew.dateView.setVisibility(View.GONE);
                    courseScheduleHolderNew.arrowView.setVisibility(View.GONE);
                    courseScheduleHolderNew.progressBar.setVisibility(View.VISIBLE);
                    courseScheduleHolderNew.countdownView.setVisibility(View.VISIBLE);
                    courseScheduleHolderNew.countdownView.setTypeface(this.boldTypeface);
                    // pr is the elapsed share of the lesson, with courseTimeLen treated as hours.
                    // For example, a 2-hour lesson after 30 minutes gives 1,800,000 / 7,200,000 =
                    // 0.25.
                    double pr = (classInfoVO.serverTime - classInfoVO.timeClassBegin)
                            / (classInfoVO.courseTimeLen * 60.0 * 60.0 * 1000.0);
                    courseScheduleHolderNew.progressBar.setMax(100);
                    // The lesson is over. If a thread was still registered for this holder, it is
                    // stopped and removed, and the listener is told once with this row's course id
                    // and type. With no registered thread, no callback fires here.
                    if (pr >= 1) {
                        courseScheduleHolderNew.progressBar.setProgress(0.0F);
                        courseScheduleHolderNew.countdownView.setText("00:00:00");
                        if (countdownTimers.containsKey(courseScheduleHolderNew)) {
                            ClassingProgressThread thead = countdownTimers.get(courseScheduleHolderNew);
                            thead.running = false;
                            countdownTimers.remove(courseScheduleHolderNew);

                            if (statusListener != null) {
                                statusListener.onClassBegin(classInfoVO.courseID, classInfoVO.type);
                            }
                        }
                    } else {
                        // With no thread for this holder, a new one starts. Its clock begins at
                        // serverTime plus the local milliseconds since localTime, which keeps the
                        // countdown aligned with the server's clock.
                        if (!countdownTimers.containsKey(courseScheduleHolderNew)) {
                            ClassingProgress classingProgressVO = new ClassingProgress();
                            classingProgressVO.state = classInfoVO.type;
                            classingProgressVO.remainingTime = classInfoVO.courseID;
                            classingProgressVO.progressBar = courseScheduleHolderNew.progressBar;
                            classingProgressVO.timeView = courseScheduleHolderNew.countdownView;
                            final CourseScheduleHolder holder = courseScheduleHolderNew;
                            ClassingProgressThread timer = new ClassingProgressThread(
                                    classInfoVO.serverTime + (System.currentTimeMillis() - classInfoVO.localTime),
                                    classInfoVO.timeClassBegin,
                                    classInfoVO.courseTimeLen,
                                    classingProgressVO) {
                                @Override
                                public void run() {
                                    // Each tick computes the remaining time (lesson length minus
                                    // elapsed) and splits it into zero-padded hh:mm:ss. For
                                    // example, a 2-hour lesson 30 minutes in gives pr 0.25,
                                    // percent 75 (the share remaining), 5,400,000 ms left, and
                                    // "01:30:00".
                                    while (running) {
                                        double pr = (serverTime - timeClassBegin) / (courseTimeLen * 60.0 * 60.0 * 1000.0);
                                        int percent = 100 - (int) (100 * pr);
                                        long dis = serverTime - timeClassBegin;
                                        long max = (long) (courseTimeLen * 60.0 * 60.0 * 1000.0);
                                        long time = max - dis;
                                        int hours = (int) (time / (1 * 60 * 60 * 1000));
                                        String text = "";
                                        if ((hours + "").length() == 1) {
                                            text += "0" + hours;
                                        } else {
                                            text += hours + "";
                                        }

                                        // The hour and minute products use int arithmetic, which
                                        // stays in range for hour counts below 597.
                                        time = time - (hours * 60 * 60 * 1000);
                                        int minutes = (int) (time / (1 * 60 * 1000));
                                        text += ":";
                                        if ((minutes + "").length() == 1) {
                                            text += "0" + minutes;
                                        } else {
                                            text += minutes + "";
                                        }

                                        time = time - (minutes * 60 * 1000);
                                        int seconds = (int) (time / (1 * 1000));
                                        text += ":";
                                        if ((seconds + "").length() == 1) {
                                            text += "0" + seconds;
                                        } else {
                                            text += seconds + "";
                                        }

                                        // On the final tick, a message still goes out, so the
                                        // handler sees the zero state once and fires onClassBegin.
                                        // The loop then ends.
                                        if (pr >= 1) {
                                            this.progressVO.progress = 0;
                                            this.progressVO.progressText = "00:00:00";
                                            running = false;
                                            countdownTimers.remove(holder);
                                        } else {
                                            this.progressVO.progress = percent;
                                            this.progressVO.progressText = text;
                                        }

                                        // Each tick sends the same progressVO object, so the
                                        // handler shows whatever values it holds when the message
                                        // is handled.
                                        android.os.Message msg = new android.os.Message();
                                        msg.obj = this.progressVO;
                                        uiHandler.sendMessage(msg);

                                        // The thread's clock moves forward exactly 1000 ms per
                                        // tick; it does not reread the device clock.
                                        serverTime += 1000;
                                        try {
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            timer.start();
                            // The thread is registered under this holder after it starts. Holder
                            // keys compare by identity.
                            countdownTimers.put(courseScheduleHolderNew, timer);
                        } else {

                            // A recycled holder whose thread now serves a different course gets
                            // that thread's timing fields overwritten in place. refreshCountdown
                            // then redraws at once, so the row never shows the old course's time
                            // until the next tick. If it is the same course, the thread is left
                            // alone.
                            ClassingProgressThread thead = countdownTimers.get(courseScheduleHolderNew);
                            if (thead != null && thead.running && thead.progressVO != null &&
                                    thead.progressVO.remainingTime != classInfoVO.courseID) {

                                thead.progressVO.remainingTime = classInfoVO.courseID;    // remainingTime暂时记录courseID
                                thead.progressVO.state = classInfoVO.type;
                                thead.serverTime = classInfoVO.serverTime + (System.currentTimeMillis() - classInfoVO.localTime);   // 放入线程里面循环计算
                                thead.timeClassBegin = classInfoVO.timeClassBegin;
                                thead.courseTimeLen = classInfoVO.courseTimeLen;
                                refreshCountdown(thead, courseScheduleHolderNew);
                            }

                        }
                    }
                    setStatusText(classInfoVO.statusText, "上课中", courseScheduleHolderNew.statusView);
                    courseScheduleHolderNew.statusView.setBackgroundResource(R.drawable.bg_classing);
                }
                // This applies the badge width chosen above, whichever status branch ran.
                courseScheduleHolderNew.statusView.setLayoutParams(layoutParams);
            }

            // 进入课程
            courseScheduleHolderNew.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classInfoVO != null) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("courseid", "" + classInfoVO.courseID);
                        temp.put("status", "" + classInfoVO.status);
                        StaticLogUtils.logEventWithMap(context, "course", "course_click", temp);
                        ActivityLauncher.openLesson(context, classInfoVO.courseID, classInfoVO.type);
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * statuText wins unless StringUtil.isEmpty reports it empty; in that case the given default
     * label is shown.
     */
    public void setStatusText(String statuText, String text, TextView textView) {
        if (StringUtil.isEmpty(statuText)) {
            textView.setText(text);
        } else {
            textView.setText(statuText);
        }
    }


    /**
     * Does the same calculation as one thread tick, but on the calling thread and straight into
     * the holder's views without going through uiHandler, so it never triggers onClassBegin. If
     * the retargeted course has already ended, it stops the thread and removes the holder's entry.
     */
    public void refreshCountdown(ClassingProgressThread thead, CourseScheduleHolder courseScheduleHolderNew) {
        double pr = (thead.serverTime - thead.timeClassBegin) / (thead.courseTimeLen * 60.0 * 60.0 * 1000.0);
        int percent = 100 - (int) (100 * pr);
        long dis = thead.serverTime - thead.timeClassBegin;
        long max = (long) (thead.courseTimeLen * 60.0 * 60.0 * 1000.0);
        long time = max - dis;
        int hours = (int) (time / (1 * 60 * 60 * 1000));
        String text = "";
        if ((hours + "").length() == 1) {
            text += "0" + hours;
        } else {
            text += hours + "";
        }

        time = time - (hours * 60 * 60 * 1000);
        int minutes = (int) (time / (1 * 60 * 1000));
        text += ":";
        if ((minutes + "").length() == 1) {
            text += "0" + minutes;
        } else {
            text += minutes + "";
        }

        time = time - (minutes * 60 * 1000);
        int seconds = (int) (time / (1 * 1000));
        text += ":";
        if ((seconds + "").length() == 1) {
            text += "0" + seconds;
        } else {
            text += seconds + "";
        }

        if (pr >= 1) {
            thead.progressVO.progress = 0;
            thead.progressVO.progressText = "00:00:00";
            thead.running = false;
            countdownTimers.remove(courseScheduleHolderNew);
        } else {
            thead.progressVO.progress = percent;
            thead.progressVO.progressText = text;
        }

        courseScheduleHolderNew.progressBar.setProgress(thead.progressVO.progress);
        courseScheduleHolderNew.countdownView.setText(thead.progressVO.progressText);
    }

    /**
     * Holds one schedule row's views. It is also the key for countdownTimers, so each row view
     * maps to its own countdown thread.
     */
    class CourseScheduleHolder {
        ImageView avatarView;
        TextView classTimeView;
        TextView statusView;
        TextView nameView;
        ImageView arrowView;
        RoundProgressBar progressBar;
        RelativeLayout itemLayout;
        TextView countdownView;
        TextView marginView;
        TextView dateView;
    }

    /**
     * Receives the course id and type when a lesson's countdown reaches its end, either through
     * uiHandler or when a row binds an ended lesson that still had a registered thread.
     */
    public interface OnCourseStatusListener {
        void onClassBegin(long courseId, int type);
    }
}
