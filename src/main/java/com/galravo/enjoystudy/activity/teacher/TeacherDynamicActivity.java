/*
 * Shows one teacher's threads in a paged pull-to-refresh list and lets a logged-in user like or
 * comment on each thread from a bottom input bar with an emoticon panel. The teacher id and name
 * come from the launching intent. loadThreadList asks for page pageIndex, and updateUi handles
 * each response by its request flag: 0 for the list, 1 for a like and 2 for a comment. The
 * adapter's click callbacks set selectedPosition, selectedCommentIndex and replyCommentId, which
 * are read when a comment is sent and when its response comes back. Scroll baselines recorded by
 * showBottomBar let the scroll listener close the bar once the list moves.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TeacherDynamicCommentVO;
import com.galravo.enjoystudy.vo.TeacherDynamicVONew;
import com.galravo.enjoystudy.vo.UpUserVO;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;
import unnamed.TeacherDynamicAdapter;

public class TeacherDynamicActivity extends BaseActivity implements
		View.OnClickListener, KeyboardListenRelativeLayout.OnKeyboardStateChangedListener,PullListView.PullListViewListener {

	private KeyboardListenRelativeLayout keyboardLayout;
	private PullListView listView;
	private LinearLayout bottomLayout;// 最底部的输入框和表情父布局
	private LinearLayout bottomInputBar; // 底部输入框和发送按钮的容器
	private RelativeLayout messageLayout;// 底部输入框父布局
	private PasteEditText messageEdit; // 底部输入框
	private ImageView emoticonsNormalView;// 底部表情按钮,正常时显示
	private ImageView emoticonsCheckedView; // 底部表情按钮，选中时显示
	private Button sendButton; // 发送按钮
	private LinearLayout moreLayout; // 表情的根布局
	private LinearLayout faceContainer;// 表情kit根布局
	private ViewPager expressionPager;
	private LinearLayout dotLayout;
	private HorizontalScrollView categoryScroll;
	private LinearLayout categoryLayout;
	private View overlayerView;

	/**
	 * Copied from data.isMore in each successful list response. A value of 0 means there is no
	 * further page, so onLoadMore ends the loading state instead of asking for another page, and
	 * finishLoading turns load-more off.
	 */
	private int isMore;
	private long teacherId;

	private String teacherName;

	/**
	 * One-based page number sent as "p". onRefresh resets it to 1 and onLoadMore increments it. A
	 * failed list response steps it back by one while it is above 1, so pageIndex 3 becomes 2 and
	 * the next load-more asks for page 3 again.
	 */
	private int pageIndex = 1;
	private ArrayList<TeacherDynamicVONew> dynamicList;
	private TeacherDynamicAdapter adapter;

	/**
	 * Index into dynamicList of the thread being liked or commented on. The comment response reads
	 * it, and the like and comment responses set it to -1. sendComment refuses to send while it is
	 * -1.
	 */
	private int selectedPosition;
	/**
	 * Index of the replied-to comment within the selected thread's commentList, or -1 when the
	 * thread itself is answered. The comment response uses it to remove a deleted quoted comment
	 * or to copy the quoted author's name.
	 */
	private int selectedCommentIndex;

	/**
	 * Baseline for scroll detection. showBottomBar records it and firstItemTop, and onScroll does
	 * while both are still 0.
	 */
	private int firstVisiblePosition;// 当前第一个显示的itemPosition
	private int firstItemTop;

	/**
	 * Holds -1 when commenting on the thread itself. saveThreadComment only sends a quote id when
	 * this is above 0, and a keyboard hide with an empty draft resets it.
	 */
	public long replyCommentId; // 回复评论时,被回复评论的id

	/**
	 * Either of the two registered actions reloads the page that pageIndex currently points to,
	 * using the same request as a manual load.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity".equals(intent.getAction())
						|| "datachange".equals(intent.getAction())) {
					loadThreadList(0);
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_teacherdynamic);

		// Must run before the listener setup below, because it assigns keyboardLayout and listView
		// and builds the input bar.
		readIntentAndFindListViews();
		keyboardLayout.setOnKeyboardStateChangedListener(this);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullLoadEnable(true);
		listView.setPullListViewListener(this);
		// Once the list goes idle, the bar is closed if the first visible position differs from
		// the baseline, or if the first child's top moved more than 50 pixels. For example, a
		// baseline top of 0 and a current top of -60 give a delta of 60, so the bar is hidden.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int firstVisiblePosition = listView.getFirstVisiblePosition();
					if (firstVisiblePosition != TeacherDynamicActivity.this.firstVisiblePosition && bottomLayout.getVisibility() == View.VISIBLE) {
						// 首位置改变时隐藏软键盘
						hideBottomBar(); 
					} else {
						View v = listView.getListViewChildAt(0);
						if (null != v) {
							int top = v.getTop();
							int delta = firstItemTop - top; 
							if (Math.abs(delta) > 50) {// 列表上下滚动超过50个像素时收起输入法
								if (bottomLayout.getVisibility() == View.VISIBLE) {
									hideBottomBar();
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				View v = listView.getListViewChildAt(0);
				if (v != null) {
					int top = v.getTop();
					if (TeacherDynamicActivity.this.firstVisiblePosition == 0 && TeacherDynamicActivity.this.firstItemTop == 0) {
						TeacherDynamicActivity.this.firstVisiblePosition = firstVisibleItem;
						TeacherDynamicActivity.this.firstItemTop = top;
					}
				}

			}
		});

		// Registered for both refresh actions here and unregistered in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
		myIntentFilter.addAction("datachange");
		registerReceiver(refreshReceiver, myIntentFilter);

		dynamicList = new ArrayList<TeacherDynamicVONew>();
		// dynamicList is handed to the adapter, and every later change to it in this class is
		// followed by adapter.notifyDataSetChanged.
		adapter = new TeacherDynamicAdapter(this, dynamicList, listView, "", "");
		adapter.setClickListener(new TeacherDynamicAdapter.DynamicClickListener() {

			// 点赞or取消点赞
			@Override
			public void onMoreClick(int position, TeacherDynamicVONew vo) {
				if (vo != null) {
					if (!isLogin()) {
						gotoLogin();
					} else {
						selectedPosition = position;
						if (vo.isUped == 1) { // 已点赞，为取消点赞
							vo.isUped = 0;
						} else {
							vo.isUped = 1;
						}

						// Sends the new state: 1 likes the thread and 0 removes the like.
						saveThreadUp(vo.threadID, vo.isUped);
					}
				}
			}

			/**
			 * 评论
			 * @param position 选中的动态条目索引
			 * @param commentIndex 选中的评论条目索引
			 */
			@Override
			public void onCommentClick(int position, int commentIndex) {
				// A commentIndex of -1 answers the thread itself, and the hint names the teacher.
				// Any other index replies to that comment, taking its id for the request and its
				// author's name for the hint.
				if (!isLogin()) {
					gotoLogin();
				} else {
					selectedPosition = position;
					selectedCommentIndex = commentIndex;
					String name = null;
					if (selectedCommentIndex > -1) {
						TeacherDynamicCommentVO teacherDynamicCommentVO = dynamicList.get(position).commentList.get(commentIndex);
						replyCommentId = teacherDynamicCommentVO.commentID;
						name = teacherDynamicCommentVO.userName;
					} else {
						replyCommentId = -1;
						name = teacherName;
					}
					messageEdit.setHint("回复" + name + "：");
					messageEdit.setText("");
					showBottomBar();
					messageEdit.requestFocus();
					// Posting the keyboard request defers it until after the current message, so
					// it runs once the focus request and the bar's visibility change have been
					// applied.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							showSoftInput();
						}
					});
				}
			}

			// 点击查看全文
			@Override
			public void onExpandChanged(boolean isExpaned, int position) {
				// On expand, the current scroll position (first visible position and child top
				// minus list padding) is stored in that thread's object. On collapse,
				// setSelectionFromTop returns the list to that stored place. The size check skips
				// positions beyond the list.
				if (dynamicList != null && dynamicList.size() >= position + 1) {
					if (!isExpaned) {
						listView.setSelectionFromTop(dynamicList.get(position).expandFirstVisiblePosition, dynamicList.get(position).scrollTop);
					} else {
						View childView = listView.getListViewChildAt(0);
						dynamicList.get(position).scrollTop = (childView != null ? (childView.getTop() - listView.getPaddingTop()) : 0);
						dynamicList.get(position).expandFirstVisiblePosition = listView.getFirstVisiblePosition();
					}
				}
			}
		});
		listView.setAdapter(adapter);

		// The progress bar shown here is hidden when the list response, or a parse failure,
		// reaches updateUi.
		showProgressBar();
		loadThreadList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The emoticon helper is built on every resume and recycled in onPause, so the two calls
		// stay paired.
		EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout, categoryScroll, categoryLayout, messageEdit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EmoticonHelper.getInstance().recycle();
	}

	private void readIntentAndFindListViews() {
		Intent data = this.getIntent();
		if (data != null) {
			// teacherId falls back to 0 when the extra is absent. The title is only set when an
			// intent exists.
			teacherId = data.getLongExtra("teacherId", 0);
			teacherName = data.getStringExtra("teacherName");
			this.setNaviHeadTitle(teacherName + "的动态");
		}

		keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.klrl);
		listView = (PullListView) findViewById(R.id.lv);

		initInputBar();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadThreadList(0);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(int type) {
		// When the last response reported no more pages, only the pull state is reset and
		// pageIndex is not advanced.
		if (isMore == 0) {
			finishLoading();
		} else {
			pageIndex++;
			loadThreadList(0);
		}
	}

	@Override
	protected void updateListViewWhenIdle() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 结束刷新和加载更多的状态 */
	private void finishLoading() {
		// Posted to the list view, so the stop calls run on its thread after any pending work.
		// Load-more stays enabled only while isMore is non-zero.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");

				listView.notifyLoadMore(isMore != 0 ? true : false);
			}
		});
	}

	/** 点赞 **/
	public void saveThreadUp(long threadId, int isUp) {
		try {
			showProgressBar();
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundleParams = getParamsBundle();
			Handler handler = getDefaultNetworkHandler();
			bundleParams.putLong("json_prefixthreadID", threadId);
			bundleParams.putInt("json_prefixisUp", isUp);
			String url = host + "/v3/find/savethreadup";
			request.requestGet(url, 1, bundleParams, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	/** 评论 **/
	public void saveThreadComment(long threadId, long commentId,
								  String commentText) {
		try {
			showProgressBar();
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundleParams = getParamsBundle();
			Handler handler = getDefaultNetworkHandler();
			bundleParams.putLong("json_prefixthreadID", threadId);
			if (commentId > 0) {
				bundleParams.putLong("json_prefixquoteCommentID", commentId);
			}
			bundleParams.putString("json_prefixcommentText", commentText);
			String url = host + "/v3/find/savethreadcomment";
			request.requestGet(url, 2, bundleParams, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取教师动态
	 * @param requestType 0--下拉刷新or加载更多的数据重新加载;说明：直接调用loadThreadList(0)即可
	 */
	protected void loadThreadList(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
			case 0:
				bundle.putString("teacherID", String.valueOf(teacherId));
				bundle.putString("p", String.valueOf(pageIndex));
				String url = host + "/v3/student/teacher/threadlist";
				request.setNeedAttachedAuthId(false);
				request.requestPost(url, 0, bundle, null, handler);
			break;
		}

	}
	
	/**
	 * Responses are told apart by the flag passed to the request. A JSON parse failure in any case
	 * hides the progress bar, ends the pull state and shows a toast.
	 */
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
							Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		JSONObject json;
		try {
			json = new JSONObject(jsonResult);
			switch (flag) {
				case 0:
					hideProgressBar();
					if (json.optInt("status") == 200) {
						// Clearing on page 1 makes a refresh replace the list, while later pages
						// append to it.
						if (pageIndex == 1) {
							dynamicList.clear();
						}
							JSONObject dataJson = json.optJSONObject("data");
						isMore = dataJson.optInt("isMore");
						JSONArray threadArray = dataJson.optJSONArray("threadList");
						for (int i = 0; i < threadArray.length(); i++) {
							TeacherDynamicVONew dynamic = TeacherDynamicVONew.buildFromJson(threadArray.optJSONObject(i));
							dynamicList.add(dynamic);
						}
						adapter.notifyDataSetChanged();
						finishLoading();
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						finishLoading();
						showToast(json.optString("message"));
					}
				break;
				// 点赞
				case 1:
					hideProgressBar();
					// The thread is found by the id this request sent, as a later like may have
					// moved selectedPosition before this response arrived.
					TeacherDynamicVONew liked = null;
					// If several threads share the id, the last match is used.
					for (TeacherDynamicVONew d : dynamicList) {
						if (d.threadID == bundle.getLong("json_prefixthreadID")) liked = d;
					}
					if (json.optInt("status") == 200) {
						JSONObject dataObj = json.optJSONObject("data");
						if (dataObj != null && liked != null) {
							TeacherDynamicVONew vo = liked;
							// The server's up-user list replaces the local one entirely.
							vo.upUserList.clear();
							JSONArray jsonArray = dataObj.optJSONArray("upUserList");
							if (jsonArray != null && jsonArray.length() > 0) {
								ArrayList<UpUserVO> upUserVOs = new ArrayList<UpUserVO>();
								for (int i = 0; i < jsonArray.length(); i++) {
									UpUserVO upUserVO = UpUserVO.buildFromJson(jsonArray.optJSONObject(i));
									upUserVOs.add(upUserVO);
								}
								if (upUserVOs != null && upUserVOs.size() > 0) {
									vo.upUserList.addAll(upUserVOs);
								}
							}
						}
						// The selection is cleared after a like succeeds.
						selectedPosition = -1;
						selectedCommentIndex = -1;
						replyCommentId = -1;
						adapter.notifyDataSetChanged();
					} else {
						TeacherDynamicVONew vo = liked;
						// Reverts the local toggle made in onMoreClick, since the server rejected
						// the change.
						if (vo != null) vo.isUped = vo.isUped == 1 ? 0 : 1;
						adapter.notifyDataSetChanged();
						showToast(json.optString("message"));
					}
				break;
				// 评论
				case 2:
					hideProgressBar();
					if (json.optInt("status") == 200) {
						JSONObject dataObj = json.optJSONObject("data");
						if (dataObj != null) {
							// Reads the thread chosen when the comment was started, so
							// selectedPosition must still point into dynamicList when this
							// response arrives.
							TeacherDynamicVONew vo = dynamicList.get(selectedPosition);
							// When the quoted comment was deleted on the server, its local copy is
							// removed and no new comment is appended.
							if (dataObj.optInt("quoteCommentIsDel") == 1) {
								showToast("亲，引用评论已删除");
								if (selectedCommentIndex > -1) {
									vo.commentList.remove(selectedCommentIndex);
								}
							} else {
								JSONArray jsonArray = dataObj.optJSONArray("commentList");
								if (jsonArray != null && jsonArray.length() > 0) {
									ArrayList<TeacherDynamicCommentVO> commentVOs = new ArrayList<TeacherDynamicCommentVO>();
									for (int i = 0; i < jsonArray.length(); i++) {
										TeacherDynamicCommentVO commentVO = TeacherDynamicCommentVO.buildFromJson(jsonArray.optJSONObject(i));
										// A comment with no userId but a positive contactId uses
										// contactId as its user id.
										if (commentVO.userId == 0 && commentVO.contactId > 0) {
											commentVO.userId = commentVO.contactId;
										}
										// The quoted author's name is taken from the local comment
										// being replied to, since the response is not read for it
										// here.
										if (commentVO.haveQuoteComment == 1 && selectedCommentIndex > -1) {
											commentVO.quoteCommentUserName = vo.commentList.get(selectedCommentIndex).userName;
										}
										commentVOs.add(commentVO);
									}
									if (commentVOs != null && commentVOs.size() > 0) {
										vo.commentList.addAll(commentVOs);
									}
								}
							}
						}
						selectedPosition = -1;
						selectedCommentIndex = -1;
						replyCommentId = -1;
						adapter.notifyDataSetChanged();
					} else {
						showToast(json.optString("message"));
					}
				break;
			}

		} catch (JSONException e) {
			hideProgressBar();
			finishLoading();
			showToast("数据解析失败");
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from unregistering are swallowed so that super.onDestroy still runs.
		if (refreshReceiver != null) {
			try {
				unregisterReceiver(refreshReceiver);
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A back press while the emoticon panel is open only closes the panel; otherwise it
		// finishes the activity.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonsNormalView.setVisibility(View.VISIBLE);
			emoticonsCheckedView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * 初始化输入框及表情
	 */
	private void initInputBar() {
		// Runs from readIntentAndFindListViews during onCreate; every bar view used elsewhere is
		// looked up here.
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomInputBar = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
		messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
		messageEdit = (PasteEditText) findViewById(R.id.et_message);
		emoticonsNormalView = (ImageView) findViewById(R.id.iv_emoticons_normal); // 底部表情
		emoticonsCheckedView = (ImageView) findViewById(R.id.iv_emoticons_checked);// 底部取消表情
		sendButton = (Button) findViewById(R.id.btn_send);
		// 表情
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
		categoryLayout = (LinearLayout) findViewById(R.id.ll_category);
		overlayerView = (View) findViewById(R.id.v_overlayer);

		emoticonsNormalView.setOnClickListener(this);
		emoticonsCheckedView.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// 正常时底部表情按钮显示
		emoticonsNormalView.setVisibility(View.VISIBLE);
		emoticonsCheckedView.setVisibility(View.GONE);

		messageLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		messageLayout.requestFocus();
		messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					messageEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					messageEdit.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
			}
		});

		messageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
				moreLayout.setVisibility(View.GONE);
				emoticonsNormalView.setVisibility(View.VISIBLE);
				emoticonsCheckedView.setVisibility(View.GONE);
				faceContainer.setVisibility(View.GONE);
			}
		});
		// The bar starts hidden and is shown by onCommentClick through showBottomBar.
		hideBottomBar();
	}

	@Override
	public void onClick(View v) {
		// Opening the emoticon panel hides the soft keyboard, so only one of the two occupies the
		// bottom at a time.
		switch (v.getId()) {
			case R.id.iv_emoticons_normal: // 表情显示按钮
				moreLayout.setVisibility(View.VISIBLE);
				emoticonsNormalView.setVisibility(View.GONE);
				emoticonsCheckedView.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.VISIBLE);
				hideSoftInput();
				break;
			case R.id.iv_emoticons_checked: // 表情取消隐藏按钮
				moreLayout.setVisibility(View.GONE);
				emoticonsNormalView.setVisibility(View.VISIBLE);
				emoticonsCheckedView.setVisibility(View.GONE);
				faceContainer.setVisibility(View.GONE);
				break;
			case R.id.btn_send:// 发送按钮
				if (!isLogin()) {
					gotoLogin();
				} else {
					// Sending requires login; otherwise the login screen opens and the draft is
					// kept.
					String s = messageEdit.getText().toString();
					sendComment(s);
				}
				break;
		}
	}

	/**
	 * 发送评论
	 * @param content 评论内容
	 */
	private void sendComment(String content) {
		// Empty or whitespace-only text is ignored silently.
		if (content.trim().length() > 0) {
			if (selectedPosition == -1) {
				showToast("请选择");
			} else {
				// The bar is closed and the draft cleared before the request, since the text is
				// already held in content. The selection stays set until the comment response
				// clears it.
				hideSoftInput();
				hideBottomBar();
				messageEdit.setText("");
				saveThreadComment(dynamicList.get(selectedPosition).threadID, replyCommentId, content);
			}
		}
	}

	/**
	 *  软键盘显示和隐藏的处理
	 */
	@Override
	public void onKeyboardStateChanged(int state) {
		// When the keyboard hides with an empty or blank draft, the reply target and hint are
		// reset. selectedPosition is left as it was.
		if (KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE == state) { // 隐藏键盘
			if (StringUtil.isEmpty(messageEdit.getText().toString().trim())) {
				replyCommentId = -1;
				messageEdit.setText("");
				messageEdit.setHint("输入新消息");
				// The bar closes only when the emoticon panel is not open.
				if (View.GONE == moreLayout.getVisibility()) {
					hideBottomBar();
				}
			}
		}
	}

	public void showBottomBar() {
		// Records the scroll baseline at the moment the bar appears, using 0 as the top when no
		// child is laid out yet.
		bottomLayout.setVisibility(View.VISIBLE);
		firstVisiblePosition = listView.getFirstVisiblePosition();
		View first = listView.getListViewChildAt(0);
		firstItemTop = first != null ? first.getTop() : 0;
	}

	/**
	 * 隐藏最底部的布局
	 */
	public void hideBottomBar() {
		// Hides the bar and the keyboard together, and resets the emoticon panel and buttons to
		// their closed state.
		bottomLayout.setVisibility(View.GONE);

		// 隐藏软件盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

		moreLayout.setVisibility(View.GONE);
		emoticonsCheckedView.setVisibility(View.GONE);
		emoticonsNormalView.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
	}

	public void gotoLogin() {
		// Starts LoginActivity without waiting for a result, so the user has to tap again after
		// logging in.
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
	}
}
