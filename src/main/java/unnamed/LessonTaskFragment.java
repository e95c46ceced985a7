/*
 * Shows the homework for one class session and, when one exists, the graded result beneath it.
 * initWidget looks up the views and starts the request. updateUi parses homeWorkList into tasks
 * and calls bindTasks, which orders the list and fills the homework panel from a type 0 entry and
 * the result panel from a type 1 entry. When the list is empty, bindTasks shows an empty view
 * inflated from a ViewStub instead. Pull-to-refresh calls reload, which sends the same request
 * again. Tapping an image logs an event and opens a photo viewer, and the fields autoCollapsed and
 * collapsed carry the expand state across rebinds.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.LessonDetailTaskVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandView;
import com.galravo.enjoystudy.widget.MyScrollView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonTaskFragment extends BaseFragment {
	int marginLarge; 
    int marginSmall;
	/**
	 * Three thumbnails per row. The size is the screen width minus 61 dp, divided by 3 with
	 * integer division. For example, on a 1080 px screen at density 3, 61 dp is 183 px and (1080 -
	 * 183) / 3 = 299 px.
	 */
	int imageSize;

	AsyncImgLoadEngine imageLoader;

	MyScrollView scrollView;
	ExpandView expandView;
	TextView taskContentText, taskTimeText;
	TextView resultText, resultTimeText;

	AutoLineBreakLayout taskImageContainer, resultImageContainer;
	LinearLayout middleLayout, resultLayout;

    /**
     * Reused for every reply; it is cleared only when a reply succeeds.
     */
    private ArrayList<LessonDetailTaskVO> tasks;
	private long courseId;
	private int courseType;
    private SwipeRefreshLayout refreshLayout;
	
	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_lessondetail_task;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both values fall back to 0 when the arguments lack them.
		courseId = this.getArguments().getLong("courseId",0);
		courseType = this.getArguments().getInt("courseType",0);

		LessonActivity courseActivity = (LessonActivity) activity;
	}

	@Override
	public void initWidget(View v) {
        // Created before the request goes out, because updateUi clears and fills this list.
        tasks = new ArrayList<LessonDetailTaskVO>();
		imageLoader = AsyncImgLoadEngine.getInstance();
		marginLarge = DensityUtil.dip2px(getActivity(), 10);
		marginSmall = DensityUtil.dip2px(getActivity(), 8);
		imageSize = (activity.mScreenWidth - DensityUtil.dip2px(getActivity(), 61)) / 3;

        scrollView = (MyScrollView) v.findViewById(R.id.scrollView_taskContentView);
        middleLayout = (LinearLayout) v.findViewById(R.id.ll_middleView);
		resultLayout = (LinearLayout) v.findViewById(R.id.ll_taskResult);
		resultText = (TextView) v.findViewById(R.id.tv_taskResult);
		resultImageContainer = (AutoLineBreakLayout) v.findViewById(R.id.taskResultImgContainer);
		resultTimeText = (TextView) v.findViewById(R.id.tv_taskResultTime);
		expandView = (ExpandView) v.findViewById(R.id.expandView);
		taskContentText = (TextView) v.findViewById(R.id.tv_taskContent);
		taskImageContainer = (AutoLineBreakLayout) v.findViewById(R.id.taskImgContainer);
		taskTimeText = (TextView) v.findViewById(R.id.tv_taskTime);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl);
		refreshLayout.setColorSchemeResources(R.color.font_blue,R.color.font_blue,R.color.font_blue,R.color.font_blue);
        setupListeners();
        // The first load starts as soon as the widgets exist; later loads come only from
        // pull-to-refresh.
        requestTasks(0);
	}

	private void setupListeners() {
		scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
            @Override
            public void onLeaveTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onReachTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
            }
        });
		refreshLayout.setRefreshing(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			// The spinner stops before the status is checked, so a failed reply also ends the
			// refresh.
			refreshLayout.setRefreshing(false);
			if (json.optInt("status") == 200) {
				// On a non-200 status the old tasks and views stay as they were.
				tasks.clear();
				JSONObject dataJson = json.optJSONObject("data");
				if (dataJson != null) {
					JSONArray homeWorkArray = dataJson.optJSONArray("homeWorkList");

                    if (homeWorkArray != null) {
                        for (int i = 0; i < homeWorkArray.length(); i++) {
                            tasks.add(LessonDetailTaskVO.buildFromJson(homeWorkArray.optJSONObject(i)));
                        }
                    }
				}
				// Runs even when data or homeWorkList is missing; the list is then empty and the
				// empty view is shown.
				bindTasks();
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			refreshLayout.setRefreshing(false);
			e.printStackTrace();
		}
	}
	
	public void reload() {
        requestTasks(0);
	}
	
	/**
	 * autoCollapsed makes the automatic collapse in bindTasks happen at most once per fragment
	 * instance. collapsed holds the user's expand state across a rebind.
	 */
	private boolean autoCollapsed = false, collapsed = false;
	View emptyView;
	LessonDetailTaskVO resultTask;
	private void bindTasks() {
		if (tasks.size() == 0) {
            showEmptyView();
		} else {
			// keep the type 0 entry first when the list holds one of each type
			if (tasks.size() == 2 && tasks.get(0).type == 1 && tasks.get(1).type == 0) {
				Collections.reverse(tasks);
			}
			hideEmptyView();

            // Final so that the expand, click and logging callbacks created below can capture it.
            final LessonDetailTaskVO taskVO = tasks.get(0);

			if (taskVO.type == 0) {
				expandView.setVisibility(View.VISIBLE);
                // Read before the content is rewritten and restored at the end of this branch, so
                // a refresh does not change what the user chose.
                collapsed = expandView.getCollapsed();
				expandView.setExpandChangedListener(new ExpandView.ExpandChangedListener() {
					@Override
					public void onExpandChanged(ExpandView ev, boolean collapsed) {
						// Collapsed shows a one-line label wrapping the description. When there is
						// no description, the label holds the image count instead, e.g. 3 images
						// gives a count of 3 in the label.
						if (collapsed) {

                            try {
                                HashMap<String,String> temp = new HashMap<>();
                                if (taskVO != null) {
                                    temp.put("homeworkid", "" + taskVO.courseHomeWorkID);
                                }
                                StaticLogUtils.logEventWithMap(activity, "course_detail", "home_work_expand_click", temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            taskContentText.setVisibility(View.VISIBLE);
                            if (!StringUtil.isEmpty(taskVO.description)) {
                                taskContentText.setText(EmoticonHelper.getEmoticonText(getActivity(),"原题 (" + taskVO.description + ") "));
                            } else {
                                taskContentText.setText(EmoticonHelper.getEmoticonText(getActivity(),"原题 (" + taskVO.imgs.size() + "张图片) "));
                            }
							// Posting defers the scroll until the collapse has been laid out, so
							// the view returns to the top of the new, shorter content.
							scrollView.post(new Runnable() {
              					public void run() {
                					scrollView.smoothScrollTo(scrollView.getScrollX(), 0);
              					}});
                        } else {

                            try {
                                HashMap<String, String> temp = new HashMap<>();
                                if (taskVO != null) {
                                    temp.put("homeworkid", "" + taskVO.courseHomeWorkID);
                                }
                                StaticLogUtils.logEventWithMap(activity, "course_detail", "home_work_shrink_click", temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Expanded without a description hides the text and gives the images a
                            // 6 dp top gap. With a description, the gap is 1 dp and the plain
                            // description is shown.
                            if (StringUtil.isEmpty(taskVO.description)) {
                                ((LinearLayout.LayoutParams) taskImageContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 6);
                                taskContentText.setVisibility(View.GONE);
							} else {
                                ((LinearLayout.LayoutParams) taskImageContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 1);
								taskContentText.setText(EmoticonHelper.getEmoticonText(getActivity(),taskVO.description));
							}
						}
					}
					
					@Override
					public void onAnimationFinished(ExpandView ev, boolean collapsed) {
					}
				});
                // Sets the initial text to match the current collapsed state, because the listener
                // only reacts to later changes.
                taskContentText.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(taskVO.description)) {
                    if (!expandView.getCollapsed()) {
                        taskContentText.setText(EmoticonHelper.getEmoticonText(getActivity(), taskVO.description));
                    } else {
                        taskContentText.setText(EmoticonHelper.getEmoticonText(getActivity(), "原题 (" + taskVO.description + ")"));
                    }
                } else {
                    taskContentText.setVisibility(View.GONE);
                }
                taskTimeText.setText(DateFormatter.formatDate(taskVO.updatetime));

				// The timestamp sits flush under the images when there are any, and marginSmall
				// below the text when there are none.
				if (taskVO.imgs.size() != 0) {
                    taskImageContainer.setVisibility(View.VISIBLE);
                    // Clears thumbnails from the previous bind so a refresh does not duplicate
                    // them.
                    taskImageContainer.removeAllViews();

                    ((RelativeLayout.LayoutParams) taskTimeText.getLayoutParams()).topMargin = 0;

					// One LayoutParams instance is shared by every thumbnail in this container.
					AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(imageSize, imageSize, marginLarge, marginLarge);
					for (int i = 0; i < taskVO.imgs.size(); i++) {
                        // Prefers the attached activity and falls back to the base class field. If
                        // both are null, the return leaves the rest of bindTasks unrun, including
                        // the result panel and the restore of the expand state.
                        Activity hostActivity = null;
                        if (getActivity() != null) {
                            hostActivity = getActivity();
                        }
                        if (hostActivity == null && activity != null) {
                            hostActivity = activity;
                        }
                        if (hostActivity == null) {
                            return;
                        }

						ImageView iv = new ImageView(hostActivity);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iv.setLayoutParams(lp);
						// Requests a thumbnail sized to the cell, with a gray placeholder while it
						// loads.
						imageLoader.loadImage(BitmapUtil.getThumbnailUrl(taskVO.imgs.get(i), imageSize, imageSize), iv, R.drawable.default_gray, null);
                        taskImageContainer.addView(iv);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

                                try {
                                    HashMap<String,String> temp = new HashMap<>();
                                    if (taskVO != null) {
                                        temp.put("homeworkid", "" + taskVO.courseHomeWorkID);
                                    }
                                    StaticLogUtils.logEventWithMap(activity, "course_detail", "home_work_pic_click", temp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

								Intent intent = new Intent();
								intent.setClass(activity, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("imgUrlList", taskVO.imgs);
								// Thumbnails are added in list order, so the view's child index
								// equals its position in imgs.
								intent.putExtra("selectIndex", taskImageContainer.indexOfChild(v));
								intent.putExtra("isSimpleShow", false);
								intent.putExtra("bitmap", "");
                                intent.putExtra("isHomeWork",true);
								startActivity(intent);
							}
						});
					}
				} else {
                    taskImageContainer.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) taskTimeText.getLayoutParams()).topMargin = marginSmall;
				}

				// Reapplies the state saved at the start of this branch.
				expandView.setCollapsed(collapsed);
			} else {
                // A first entry that is not type 0 hides the homework panel entirely.
                expandView.setVisibility(View.GONE);
				middleLayout.setVisibility(View.GONE);
			}
			
			// Cases: a single type 0 entry hides the result section. A single type 1 entry becomes
			// the result itself. With two or more entries, the second entry is the result.
			if (tasks.size() <= 1 && taskVO.type != 1) {
				resultLayout.setVisibility(View.GONE);
				middleLayout.setVisibility(View.GONE);
			} else {
				if (tasks.size() > 1) {
					resultTask = tasks.get(1);
				} else {
					resultTask = taskVO;
				}
				// A candidate that is not type 1 hides both the divider and the result panel.
				if (resultTask.type == 1) {
					middleLayout.setVisibility(View.VISIBLE);

					// The first time a result shows next to homework, the homework collapses once.
					// Posting it with a 1 ms delay on the main-thread Handler lets it run after
					// the restore at setCollapsed(collapsed), which would otherwise undo it.
					if (taskVO.type == 0 && !autoCollapsed && expandView != null) {
						autoCollapsed = true;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								expandView.setCollapsed(true);
							}
						}, 1);
					}

                    resultLayout.setVisibility(View.VISIBLE);
					// Same spacing rule as the homework panel: a 1 dp image gap with text, and 6
					// dp with the text hidden.
					if (!StringUtil.isEmpty(resultTask.description)) {
						resultText.setVisibility(View.VISIBLE);
						resultText.setText(EmoticonHelper.getEmoticonText(getActivity(), resultTask.description));
                        ((LinearLayout.LayoutParams) resultImageContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 1);
					} else {
                        ((LinearLayout.LayoutParams) resultImageContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 6);
						resultText.setVisibility(View.GONE);
					}

					resultTimeText.setText(DateFormatter.formatDate(resultTask.updatetime));

					// Mirrors the homework panel: no images gives the timestamp marginSmall, and
					// images give it no margin.
					if (resultTask.imgs.size() == 0) {
                        resultImageContainer.setVisibility(View.GONE);
                        ((LinearLayout.LayoutParams) resultTimeText.getLayoutParams()).topMargin = marginSmall;
					} else {
                        resultImageContainer.setVisibility(View.VISIBLE);
                        resultImageContainer.removeAllViews();

                        ((LinearLayout.LayoutParams) resultTimeText.getLayoutParams()).topMargin = 0;

                        AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(imageSize, imageSize, marginLarge, marginLarge);
						for (int i = 0; i < resultTask.imgs.size(); i++) {
							// Uses the base class activity field directly, without the fallback
							// used for homework images.
							ImageView iv = new ImageView(activity);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							iv.setLayoutParams(lp);
							imageLoader.loadImage(BitmapUtil.getThumbnailUrl(resultTask.imgs.get(i), imageSize, imageSize), iv, R.drawable.default_gray, null);
                            resultImageContainer.addView(iv);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

                                    try {
                                        HashMap<String,String> temp = new HashMap<>();
                                        // The logged id is the first entry's courseHomeWorkID, not
                                        // the result entry's.
                                        if (taskVO != null) {
                                            temp.put("homeworkid", "" + taskVO.courseHomeWorkID);
                                        }
                                        StaticLogUtils.logEventWithMap(activity, "course_detail", "home_work_correct_pic_click", temp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

									Intent intent = new Intent();
									intent.setClass(activity, PhotoViewActivity.class);
                                    intent.putStringArrayListExtra("imgUrlList", resultTask.imgs);
									intent.putExtra("selectIndex", resultImageContainer.indexOfChild(v));
									intent.putExtra("isSimpleShow", false);
                                    // The extra name tells the viewer these images are the graded
                                    // result rather than the original homework.
                                    intent.putExtra("isHomeWorkResult",true);
									intent.putExtra("bitmap", "");
									startActivity(intent);
								}
							});
						}
					}
				} else {
                    middleLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
				}
			}
		}
	}

    /**
     * INVISIBLE keeps the scroll view's space in the layout. The stub is inflated once and the
     * result kept in emptyView, because inflating removes the stub from the hierarchy and a later
     * lookup returns null.
     */
    private void showEmptyView() {
        scrollView.setVisibility(View.INVISIBLE);
        if (emptyView == null && getView() != null) {
            ViewStub vs_taskEmptyView = (ViewStub) getView().findViewById(R.id.vs_taskEmptyView);
            if (vs_taskEmptyView != null) {
                emptyView = vs_taskEmptyView.inflate();
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        scrollView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing while no activity is available. Only type 0 fills in the URL and courseID; the
     * type is passed on as the flag that comes back to updateUi.
     */
    private void requestTasks(int type) {
        if (activity != null) {
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            Handler handler = getDefaultNetworkHandler();
			Bundle params = getParamsBundle();
            String url = "";
			switch (type) {
			case 0:
                url = activity.host + "/v3/student/course/homeworkList";
                params.putString("courseID", String.valueOf(courseId));
                break;
            }
            request.requestPost(url, type, params, null, handler);
        }
	}

}
