/*
 * Shows a teacher's profile page. On the first resume it posts the detail request, inflates the
 * top section from the response, then requests a second part that holds the latest discussion
 * thread and the students' course comments; each ViewStub section is inflated only when its data
 * is present. Every response returns through updateUi, keyed by the request id, and praise and
 * reply results change the shared teacherDetail model before bindDynamic redraws the thread. Reply
 * targeting is kept in replyPosition, replyCommentIndex and replyCommentId: showReplyInput sets
 * them, sendReply reads them, and a successful response resets them. The navigation bar fades from
 * transparent to opaque blue while the scroll view moves through the top section's height.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.message.GroupIntroActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.UpUserVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.ExpandGridView;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.RatingView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.TeacherTopBannerAdapter;
import unnamed.TagGridAdapter;
import unnamed.DialogUtils;
import unnamed.DensityUtil;
import unnamed.ActivityLauncher;
import unnamed.LogUtil2;
import unnamed.StringUtil;
import unnamed.DynamicTextHelper;

/**
 * @description:教师主页
 */
public class TeacherDetailNewActivity extends BaseActivity implements View.OnClickListener {

	private View naviBar;
	private CustomScrollView scrollView;
	/**
	 * Reply state. showReplyInput sets these fields, sendReply and the REQUEST_COMMENT branch of
	 * updateUi read them, and successful praise or comment responses reset all three to -1.
	 */
	int replyPosition, replyCommentIndex, replyCommentId;
	/* 教师头部banner */
	private ViewPager bannerPager;
	private TeacherTopBannerAdapter bannerAdapter;
	/* 底部输入栏 */
	private LinearLayout bottomLayout; //整个底部区域包括空白和输入栏
	private LinearLayout bottomInputBar; //底部输入栏
	private RelativeLayout messageBar;
	private PasteEditText messageEdit;
	private ImageView emoticonsNormalIcon;
	private ImageView emoticonsCheckedIcon;
	private Button sendButton;
	private LinearLayout moreLayout;
	private LinearLayout faceContainer;
	private ViewPager expressionPager;
	private LinearLayout dotLayout;
	private View overlayerView;
	private int groupId;
	/* widget */
	private TextView followButton;
	private TeacherDetailVO teacherDetail;
	private AsyncImgLoadEngine imageLoader;
	/**
	 * This default is replaced in initView by the "teacherId" intent extra, which gives 0 when the
	 * extra is absent.
	 */
	private long teacherId = 10012L;
	private ShareVO shareInfo;
	/* data */
	private int[] circleDrawables = new int[]{R.drawable.circle1, R.drawable.circle2, R.drawable.circle3,
			R.drawable.circle4, R.drawable.circle5, R.drawable.circle6, R.drawable.circle7, R.drawable.circle8,
			R.drawable.circle9, R.drawable.circle10};
	/**
	 * On "update.groupinfo.action" it stores the "groupid" extra, which defaults to -1 when
	 * missing, and calls loadDetail to refresh the group rows and share data.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("update.groupinfo.action".equals(intent.getAction())) {
					groupId = intent.getIntExtra("groupid", -1);
					loadDetail();
				}
			}
		}
	};
	/**
	 * Advances the banner by one page per message and wraps from the last page to the first. With
	 * pages 0..2, the current page 2 goes to 0. It reposts itself every 5000 ms only while the
	 * adapter has more than one page, so one page or no adapter stops the cycle.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (bannerPager != null && bannerAdapter != null && bannerAdapter.getCount() > 1) {
				int cur = bannerPager.getCurrentItem();
				if (cur == bannerAdapter.getCount() - 1) {
					bannerPager.setCurrentItem(0);
				} else {
					bannerPager.setCurrentItem(cur + 1);
				}
				sendEmptyMessageDelayed(0, 5000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		initView();
	}

	private void initView() {
		createFilter();
		// teacherId must be read before onResume, because every request built in loadByType and
		// loadDetail sends it.
		teacherId = getIntent().getLongExtra("teacherId", 0);
		naviBar = findViewById(R.id.naviBar);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
			@Override
			public void onScroll(float scrollY) {
				// scrollRange stays 0 until inflateTopView measures the top section. Before then,
				// a positive scrollY divides by zero to Infinity and is clamped to 1, which is
				// opaque. A scrollY of 0 gives NaN, which passes both checks and blends to alpha
				// 0.
				float k = scrollY / scrollRange;
				// Values under 0.05 snap to 0, so the bar stays fully transparent during tiny
				// scrolls. Values above 1 are capped, so the colour never overshoots the target.
				k = k < 0.05 ? 0 : k;
				k = k > 1 ? 1 : k;
				// Both colours share the RGB value 1C9DFB, so only alpha changes. For example,
				// scrollY 100 with scrollRange 400 gives k = 0.25, alpha (int)(255 * 0.25) = 63,
				// and the colour 0x3F1C9DFB.
				int color = blendColor(k, 0x1C9DFB, 0xFF1C9DFB);
				naviBar.setBackgroundColor(color);
			}
		});
		imageLoader = AsyncImgLoadEngine.getInstance();
		initHook();
		initBottomBar();
	}

	private void initHook() {
	}

	private void createFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("changeuser.action");
		myIntentFilter.addAction("intent.action.teacherdetail.REFRESHRECOMMEND");
		myIntentFilter.addAction("intent.action.teacherdetail.REFRESHFLAG");
	}

	/**
	 * The first resume, with no model yet, shows the progress bar and runs the full two-step load.
	 * Later resumes only call loadDetail, which refreshes the share info and the group rows and
	 * leaves teacherDetail as it is.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (teacherDetail == null) {
			showProgressBar();
			loadByType(REQUEST_DEFAULT);
		} else {
			loadDetail();
		}
	}

	@Override
	public void finish() {
		hideSoftInput();
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_send:
				// Sending needs a logged-in user. Otherwise the login screen opens and the typed
				// text stays in the field.
				if (!isLogin()) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				String message = messageEdit.getText().toString();
				sendReply(message);
				break;
			// The cases below read teacherDetail or shareInfo, so they rely on the REQUEST_DEFAULT
			// response having filled them.
			case R.id.rl_recommend:
				ActivityLauncher.openTeacherRecommend(this, teacherId, teacherDetail.teacherName);
				break;
			case R.id.tv_contact:
				if (isLogin()) {
					ActivityLauncher.openChatWithTypeAndMobile(this, teacherId + "", teacherDetail.teacherName,
							1, true);
				} else {
					redirectToLoginInput();
				}
				break;
			case R.id.rl_comment:
				ActivityLauncher.openStudentComment(this, teacherId);
				break;
			case R.id.iv_share:
				DialogUtils.showScoreShareDialog(this, mScreenWidth, shareInfo.title, shareInfo.desc, shareInfo.imgUrl,
						shareInfo.link, "teacher_detail", shareInfo.link);
				break;
			case R.id.ll_dynamic:
				ActivityLauncher.openTeacherDynamicWithType(this, teacherId, teacherDetail.teacherName, 2);
				break;
			case R.id.tv_emptyRecommend:
				ActivityLauncher.openMyTeacherRecommend(this, teacherId, teacherDetail.teacherName);
				break;
			case R.id.rl_flag:
				ActivityLauncher.openSilkFlag(this, teacherId);
				break;
			case R.id.rl_groupchat:
				if (isLogin()) {
					ActivityLauncher.openGroupTalk(this, teacherId);
				} else {
					redirectToLoginInput();
				}
				break;
			case R.id.rl_presentation:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("load_url", teacherDetail.introLinkUrl);
				intent.putExtra("title", "教师介绍");
				startActivity(intent);
				break;
			case R.id.tv_rank:
				openRank();
				break;
			case R.id.tv_teaching:
				openTeachingYears();
				break;
			case R.id.tv_courseTimeCount:
				openClassTime();
				break;
		}
	}

	/**
	 * Interpolates each ARGB channel linearly: out = from + (int)((to - from) * k), with k
	 * expected in 0..1. The parameters are long, so the int literal 0xFF1C9DFB arrives
	 * sign-extended. Masking each channel with 0xFF removes the extra high bits.
	 */
	public int blendColor(float k, long from, long to) {
		long outA = ((to >> 24) & 0xFF),
				a = (from >> 24) & 0xFF,
				r = (from >> 16) & 0xFF,
				g = (from >> 8) & 0xFF,
				b = from & 0xFF,
				outR = (to >> 16) & 0xFF,
				outG = (to >> 8) & 0xFF,
				outB = to & 0xFF;
		outA = a + (int) ((outA - a) * k);
		outR = r + (int) ((outR - r) * k);
		outG = g + (int) ((outG - g) * k);
		outB = b + (int) ((outB - b) * k);
		// Each channel is back in 0..255, so the shifts rebuild a 32-bit ARGB value. The int cast
		// keeps the low 32 bits, giving a negative int when alpha is above 0x7F.
		long color = (outA << 24) | (outR << 16) | (outG << 8) | outB;
		return (int) color;
	}

	private void openRank() {
		Intent i = new Intent(this, TeacherRankActivity.class);
		i.putExtra("teacherDetailVO", teacherDetail);
		startActivity(i);
	}

	private void openTeachingYears() {
		Intent i = new Intent(this, TeacheringYearsActivity.class);
		i.putExtra("teacherDetailVO", teacherDetail);
		startActivity(i);
	}

	private void openClassTime() {
		Intent i = new Intent(this, TeacheringClassTimeActivity.class);
		i.putExtra("teacherDetailVO", teacherDetail);
		startActivity(i);
	}

	/**
	 * Unlike the other screens, this passes the teacher id under the key "teacherID" along with
	 * the full model.
	 */
	public void openStudentList() {
		Intent i = new Intent(this, StudentListActivity.class);
		i.putExtra("title", "5个学生");
		i.putExtra("teacherID", teacherId);
		i.putExtra("teacherDetailVO", teacherDetail);
		startActivity(i);
	}

	/**
	 * Posts to the same endpoint as REQUEST_DEFAULT but tags the request
	 * REQUEST_GETGROUPINFORAMATION. updateUi therefore only refreshes shareInfo and the group rows
	 * from it and does not rebuild teacherDetail.
	 */
	public void loadDetail() {
		RequestNetworkProxy request = new RequestNetworkProxy(TeacherDetailNewActivity.this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		bundle.putString("teacherID", "" + teacherId);
		String url = host + "/v3/student/teacher/detailv4";
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, REQUEST_GETGROUPINFORAMATION, bundle, null, handler);
	}

	/**
	 * Request ids. The id passed to requestPost or requestGet is the id that updateUi switches on
	 * to pick the handling branch.
	 */
	private final static int REQUEST_DEFAULT = 0;
	private final static int REQUEST_GETGROUPINFORAMATION = 6;
	private final static int REQUEST_GETDATA = 2;
	private final static int REQUEST_SAVEFOLLOW = 3;
	private final static int REQUEST_UP = 101;
	private final static int REQUEST_COMMENT = 102;

	/**
	 * Builds and sends the request for REQUEST_DEFAULT, REQUEST_GETDATA or REQUEST_SAVEFOLLOW. Any
	 * other value sends nothing. All three requests are sent without the attached auth id.
	 */
	protected void loadByType(int request) {

		RequestNetworkProxy networkRequest = new RequestNetworkProxy(TeacherDetailNewActivity.this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (request) {
			case REQUEST_DEFAULT:
				bundle.putString("teacherID", "" + teacherId);
				String url = host + "/v3/student/teacher/detailv4";
				networkRequest.setNeedAttachedAuthId(false);
				networkRequest.requestPost(url, REQUEST_DEFAULT, bundle, null, handler);
				break;
			case REQUEST_GETDATA:
				bundle.putString("teacherID", "" + teacherId);
				String url2 = host + "/v3/student/teacher/detailpart4V4";
				networkRequest.setNeedAttachedAuthId(false);
				networkRequest.requestPost(url2, REQUEST_GETDATA, bundle, null, handler);
				break;
			case REQUEST_SAVEFOLLOW:
				bundle.putLong("json_prefixcontactID", teacherId);
				// Sends the current follow flag, not the desired one. On success updateUi flips
				// isMyContacts and adjusts followCount, so this needs a loaded teacherDetail.
				bundle.putInt("json_prefixsaveType", teacherDetail.isMyContacts);
				String url3 = host + "/v3/message/savecontactsfollow";
				networkRequest.setNeedAttachedAuthId(false);
				networkRequest.requestGet(url3, REQUEST_SAVEFOLLOW, bundle, null, handler);
				break;
			default:
				break;
		}
	}

	/**
	 * Entry point for every network response. It parses responseJson and branches on the request
	 * id. A status other than 200 shows the server's "message" as a toast, and a JSONException is
	 * printed and leaves the UI unchanged.
	 */
	@Override
	protected void updateUi(BaseResult statusVO, int id, String methodName, Bundle params,
							String responseJson, boolean isCache) {
		super.updateUi(statusVO, id, methodName, params, responseJson, isCache);
		// Responses that arrive while the activity is finishing are dropped before any view is
		// touched.
		if (this == null || isFinishing()) {
			return;
		}
		removeLoadingFragment();
		try {
			JSONObject json = new JSONObject(responseJson);
			switch (id) {
				// The first step of the initial load. The share node and the detail model come
				// from the same "data" object, and the top stub is inflated so scrollRange gets
				// measured.
				case REQUEST_DEFAULT:
					if (json.optInt("status") == 200) {
						JSONObject jsonData = json.optJSONObject("data");
						shareInfo = ShareVO.buildFromJson(jsonData.optString("shareNode"));
						teacherDetail = TeacherDetailVO.buildFromJson(jsonData);
						inflateTopView();
						loadByType(1);
					} else {
						showToast(json.optString("message"));
					}
					// Runs whatever the status is, so the thread and comment part still loads when
					// the detail request fails.
					loadByType(REQUEST_GETDATA);
					break;
				case REQUEST_GETDATA:
					if (json.optInt("status") == 200) {
						// The second part can arrive with no detail model. An empty
						// TeacherDetailVO is then created so the thread and comment data has a
						// holder.
						if (teacherDetail == null) {
							teacherDetail = new TeacherDetailVO();
						}
						JSONObject jsonData = json.optJSONObject("data");
						teacherDetail.teacherDynamicAndCommentVO = TeacherDetailVO.TeacherDynamicAndCommentVO
								.buildFromJson(jsonData);
						//是否有动态数据
						if (teacherDetail.teacherDynamicAndCommentVO != null
								&& teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO != null
								&& !TextUtils.isEmpty(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO
								.threadTitle)) {
							inflateDynamic();
						}
						//是否有评论
						if (teacherDetail.teacherDynamicAndCommentVO != null
								&& teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs != null
								&& teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs.size() != 0) {
							inflateCommentView();
						}
					} else {
						showToast(json.optString("message"));
					}
					break;
				case REQUEST_SAVEFOLLOW:
					if (json.optInt("status") == 200) {
						// The flag is toggled locally only after the server confirms. For example,
						// isMyContacts 1 with followCount 10 becomes 0 and 9, and the label
						// becomes "+关注".
						if (teacherDetail.isMyContacts == 1) {
							teacherDetail.isMyContacts = 0;
							teacherDetail.followCount -= 1;
							followButton.setText("+关注");
						} else {
							teacherDetail.isMyContacts = 1;
							teacherDetail.followCount += 1;
							followButton.setText("已关注");
						}
					} else {
						showToast(json.optString("message"));
					}
					break;
				case REQUEST_GETGROUPINFORAMATION:
					if (json.optInt("status") == 200) {
						JSONObject jsonData = json.optJSONObject("data");
						shareInfo = ShareVO.buildFromJson(jsonData.optString("shareNode"));

						// Group rows are rebuilt from the groups already in teacherDetail. This
						// response only supplies the new shareInfo.
						if (teacherDetail != null && teacherDetail.groupInfo != null && teacherDetail.groupInfo
								.groups != null && teacherDetail.groupInfo.groups.size() > 0) {
							for (int i = 0; i < teacherDetail.groupInfo.groups.size(); i++) {
								final TeacherDetailVO.GroupInfoVO.GroupVO groupVO = teacherDetail.groupInfo.groups.get(i);
								// Holders are looked up by groupID. A group with no holder in
								// groupViewHolders is skipped.
								GroupChatViewHolder groupChatViewHolder = groupViewHolders.get(groupVO.groupID);
								if (groupChatViewHolder != null) {
									groupChatViewHolder.titleView.setText(groupVO.groupName);
									// With messageCount 12 and userCount 30, the texts become
									// "消息：今日12条" and "成员：30人".
									groupChatViewHolder.messageCountView.setText("消息："
											+ ("今日" + groupVO.messageCount + "条"));
									groupChatViewHolder.memberCountView.setText("成员："
											+ groupVO.userCount + "人");
									groupChatViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (isLogin()) {
												// A user who is not yet a member (isGroupUser 0)
												// gets the group intro screen with request code
												// 1000. A member opens the chat only when HxGroupid
												// is non-empty, and otherwise nothing happens.
												if (groupVO != null && groupVO.isGroupUser == 0) {
													Intent intent = new Intent(TeacherDetailNewActivity.this,
															GroupIntroActivity.class);
													intent.putExtra("isFromTeacherDetail", true);
													intent.putExtra("groupvo", groupVO);
													startActivityForResult(intent, 1000);
												} else if (groupVO != null && !StringUtil.isEmpty(groupVO.HxGroupid)) {
													ActivityLauncher.openGroupChat(TeacherDetailNewActivity.this,
															groupVO.groupID + "", groupVO.HxGroupid);
												}
											} else {
												redirectToLoginInput();
											}

										}
									});
								}
							}
						}
					} else {
						showToast(json.optString("message"));
					}
					break;
				case REQUEST_UP:
					hideProgressBar();
					if (json.optInt("status") == 200) {
						LogUtil2.debug("###", "HTTP_PRAISE-json=" + json);
						JSONObject dataObj = json.optJSONObject("data");
						if (dataObj != null) {
							TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicNewVO = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO;
							// The praise list is replaced by the server's list, not merged. An
							// empty or missing "upUserList" leaves it empty.
							dynamicNewVO.upUserList.clear();
							JSONArray jsonArray = dataObj.optJSONArray("upUserList");
							if (jsonArray != null && jsonArray.length() > 0) {
								ArrayList<UpUserVO> upUserVOs = new ArrayList<UpUserVO>();
								for (int i = 0; i < jsonArray.length(); i++) {
									UpUserVO upUserVO = UpUserVO.buildFromJson(jsonArray.optJSONObject(i));
									upUserVOs.add(upUserVO);
								}
								if (upUserVOs != null && upUserVOs.size() > 0) {
									dynamicNewVO.upUserList.addAll(upUserVOs);
								}
							}

							// The local praise flag flips only on success, so a failed request
							// leaves the button label as it was.
							dynamicNewVO.isUped = dynamicNewVO.isUped == 1 ? 0 : 1;
							bindDynamic(dynamicNewVO);
						}

						replyPosition = -1;
						replyCommentIndex = -1;
						replyCommentId = -1;
						showToast(json.optString("message"));
					} else {
						showToast(json.optString("message"));
					}
					break;
				case REQUEST_COMMENT:
					hideProgressBar();
					if (json.optInt("status") == 200) {
						JSONObject dataObj = json.optJSONObject("data");
						if (dataObj != null) {
							TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO vo = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO;
							// If the quoted comment was deleted on the server, it is dropped
							// locally at replyCommentIndex, the comments are shown again, and
							// nothing new is appended.
							if (dataObj.optInt("quoteCommentIsDel") == 1) {
								showToast("亲，引用评论已删除");
								if (replyCommentIndex > -1) {
									vo.commentVOs.remove(replyCommentIndex);
								}
								bindDynamic(vo);
							} else {
								// New comments from the server are appended to the existing list.
								// Entries that quote a comment take the quoted user's name from
								// the comment at replyCommentIndex, which is still valid because
								// the reset happens further down.
								JSONArray jsonArray = dataObj.optJSONArray("commentList");
								if (jsonArray != null && jsonArray.length() > 0) {
									ArrayList<TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO> commentVOs =
											new ArrayList<TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO>();
									for (int i = 0; i < jsonArray.length(); i++) {
										TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO commentVO = TeacherDetailVO
												.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO
												.buildFromJson(jsonArray.optJSONObject(i));
										if (commentVO.haveQuoteComment == 1 && replyCommentIndex > -1) {//有引用评论
											commentVO.quoteCommentUserName = vo.commentVOs.get(replyCommentIndex).userName;
										}
										commentVOs.add(commentVO);
									}
									if (commentVOs != null && commentVOs.size() > 0) {
										vo.commentVOs.addAll(commentVOs);
									}
								}

								// Redraws the whole thread, rebuilding the praise names and
								// comment rows from the updated model.
								bindDynamic(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO);
							}
						}
						// The reply target resets only on a 200 status. After a failure the next
						// send still quotes the same comment.
						replyPosition = -1;
						replyCommentIndex = -1;
						replyCommentId = -1;
					} else {
						showToast(json.optString("message"));
					}
					break;

				default:
					break;
			}
		} catch (JSONException e) {
			// Parse errors are only printed, so the progress bar shown for praise or comment
			// requests stays visible when their JSON fails to parse.
			e.printStackTrace();
		}
	}

	/**
	 * findViewById finds the ViewStub only until it is inflated, because inflating replaces the
	 * stub in the hierarchy. A second call therefore skips the inflation and keeps the first
	 * scrollRange.
	 */
	private void inflateTopView() {
		ViewStub vs_topteacherDetail = (ViewStub) findViewById(R.id.vs_topteacherDetail);
		if (vs_topteacherDetail != null) {
			vs_topteacherDetail.setOnInflateListener(new ViewStub.OnInflateListener() {

				@Override
				public void onInflate(ViewStub stub, View inflated) {
				}
			});
			View topTeacherDetailView = vs_topteacherDetail.inflate();
			measureChild(topTeacherDetailView);
			// The fade range is the top section's full measured height minus 48dp. For example, a
			// 900px section with 48dp equal to 144px gives scrollRange 756.
			scrollRange = topTeacherDetailView.getMeasuredHeight() - DensityUtil.dip2px(this, 48);
		}
	}

	private int scrollRange = 0;

	/**
	 * Measures a freshly inflated view before layout, so its height is known at once. Measurement
	 * happens against a zero UNSPECIFIED parent spec: a fixed layout width becomes EXACTLY that
	 * width, and MATCH_PARENT or WRAP_CONTENT is left unconstrained.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is used exactly. MATCH_PARENT (-1) and WRAP_CONTENT (-2) fall to
		// UNSPECIFIED, so the view reports its full content height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 评价
	 */
	private void inflateCommentView() {
		ViewStub vs_comment = (ViewStub) findViewById(R.id.vs_comment);
		// inflate() calls this listener synchronously, so it must be attached first. The listener
		// hides the progress bar and adds one inflated row per course comment.
		vs_comment.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				hideProgressBar();
				LinearLayout llParentComment = (LinearLayout) findViewById(R.id.llParentComment);
				TextView tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
				View vDivideBottom = findViewById(R.id.vDivideBottom);
				tv_comment_num.setText(teacherDetail.teacherDynamicAndCommentVO.commentStudentNum);
				findViewById(R.id.tvGoComment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityLauncher.openParentEvaluation(TeacherDetailNewActivity.this, teacherId,
								teacherDetail.teacherDynamicAndCommentVO.commentStudentNum);
					}
				});
				for (int i = 0; i < teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs.size(); i++) {
					View v = View.inflate(TeacherDetailNewActivity.this,
							R.layout.list_item_parent_evaluation_teacher_detail, null);
					llParentComment.addView(v);
					bindCourseComment(v, teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs.get(i));
				}
			}
		});
		vs_comment.inflate();
	}

	/**
	 * Fills one comment row. The avatar is a 120x120 thumbnail, empty texts hide their views, and
	 * tags show in a grid only when there is at least one.
	 */
	protected void bindCourseComment(View v,
									 TeacherDetailVO.TeacherDynamicAndCommentVO.CourseCommentVO vo) {
		CircleImageView civStudentHeadPic = (CircleImageView) v.findViewById(R.id.civ_student_head_img);
		TextView tvStudentName = (TextView) v.findViewById(R.id.tv_student_name);
		TextView tvStudentCommentContent = (TextView) v.findViewById(R.id.tv_student_comment_content);
		TextView tvStudentCommentAppendContent = (TextView) v.findViewById(R.id.tv_student_comment_append_content);
		RatingView rv = (RatingView) v.findViewById(R.id.rv);
		TextView tvStudentScore = (TextView) v.findViewById(R.id.tv_student_score);
		ExpandGridView gvTagList = (ExpandGridView) v.findViewById(R.id.gv_tag_list);
		TextView tvTeacherCommentContent = (TextView) v.findViewById(R.id.tv_teacher_comment_content);
		// set data--------------
		AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(vo.studentHeadPic, 120, 120),
				civStudentHeadPic, null, bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
		tvStudentName.setText(vo.studentName);
		if (TextUtils.isEmpty(vo.studentCommentContent)) {
			tvStudentCommentContent.setVisibility(View.GONE);
		} else {
			tvStudentCommentContent.setVisibility(View.VISIBLE);
			tvStudentCommentContent.setText(vo.studentCommentContent);
		}
		if (TextUtils.isEmpty(vo.studentCommentAppendContent)) {
			tvStudentCommentAppendContent.setVisibility(View.GONE);
		} else {
			tvStudentCommentAppendContent.setVisibility(View.VISIBLE);
			tvStudentCommentAppendContent.setText(vo.studentCommentAppendContent);
		}

		// The row's rating view takes the score itself. A score of 4.6 gives the label "4.6分".
		// String.format uses the default locale, so the decimal separator can differ.
		rv.setRate((float) vo.studentScore);
		tvStudentScore.setText(String.format("%.1f", vo.studentScore) + "分");
		if (vo.tags != null && vo.tags.size() > 0) {
			gvTagList.setVisibility(View.VISIBLE);
			gvTagList.setAdapter(new TagGridAdapter(this, vo.tags));
		} else {
			gvTagList.setVisibility(View.GONE);
		}
		//教师回复
		if (TextUtils.isEmpty(vo.teacherCommentContent)) {
			tvTeacherCommentContent.setVisibility(View.GONE);
		} else {
			tvTeacherCommentContent.setVisibility(View.VISIBLE);
			tvTeacherCommentContent.setText(vo.teacherCommentContent);
		}
		//set listener
		UserClickListener listener = new UserClickListener("" + vo.studentID);
		// Tapping the avatar or the name goes through UserClickListener: login if needed, then a
		// chat with that student.
		civStudentHeadPic.setOnClickListener(listener);
		tvStudentName.setOnClickListener(listener);
	}

	/**
	 * 讨论
	 */
	public void inflateDynamic() {
		// The stub is inflated only when the thread model exists, and bindDynamic runs from the
		// inflate listener so the thread's views are already in the hierarchy.
		final TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicVO = teacherDetail
				.teacherDynamicAndCommentVO.teacherDynamicVO;
		if (dynamicVO != null) {
			ViewStub vs_dynamic = (ViewStub) findViewById(R.id.vs_teacherDynamic);
			vs_dynamic.setOnInflateListener(new ViewStub.OnInflateListener() {
				@Override
				public void onInflate(ViewStub stub, View inflated) {
					bindDynamic(dynamicVO);
				}
			});
			vs_dynamic.inflate();
		}
	}

	/**
	 * Looks up the thread's views in the whole activity, so it works only after inflateDynamic has
	 * inflated the stub. It is also the redraw path after praise and comment responses, so each
	 * step clears old children or resets state before adding.
	 */
	private void bindDynamic(final TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicVO) {
		TextView tv_teacherName = (TextView) findViewById(R.id.tv_teacherNameDynamic);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tvPraise = (TextView) findViewById(R.id.tv_upCount);
		TextView tvReply = (TextView) findViewById(R.id.tv_messageCount);
		final ImageView ivMore = (ImageView) findViewById(R.id.ivMore);
		TextView tvPraiseNames = (TextView) findViewById(R.id.tvPraiseNames);
		final LinearLayout llControl = (LinearLayout) findViewById(R.id.llControl);
		// The praise/reply popup closes on every rebind, so a refresh after praising or commenting
		// leaves it hidden.
		llControl.setVisibility(View.INVISIBLE);
		LinearLayout llComment = (LinearLayout) findViewById(R.id.ll_comment);
		findViewById(R.id.tvGoDynamic).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.openTeacherDynamic(TeacherDetailNewActivity.this, teacherId, teacherDetail.teacherName);
			}
		});

		//讨论区
		ExpandableTextView etvSpread = (ExpandableTextView) findViewById(R.id.etv_spread);
		// Text content comes from the model's current thread, not from the dynamicVO parameter.
		// The two are the same object on every call shown here.
		etvSpread.setText(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.content);
		tv_teacherName.setText(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadTitle);
		tv_time.setText(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadDate + "  " + teacherDetail
				.teacherDynamicAndCommentVO.teacherDynamicVO.threadTime);

		// imgs
		AutoLineBreakLayout dynamicImg = (AutoLineBreakLayout) findViewById(R.id.dynamicImg);
		// Default size for grid thumbnails: three squares across the screen width minus 50dp. With
		// a 1080px screen and 50dp equal to 150px, each image is (1080 - 150) / 3 = 310px.
		int imgWidth = (int) ((getMyApplication().getScreenWidth() - DensityUtil.dip2px(this, 50)) / 3f);
		// Clears the previous images so a rebind does not duplicate them.
		dynamicImg.removeAllViews();

		if (dynamicVO.pics != null && dynamicVO.pics.size() == 1) {
			// A single picture is shown larger, at half the screen width minus fixed pixel
			// margins, with a 7:9 aspect. On a 1080px screen the width is (1080 - 60) / 2 - 10 =
			// 500 and the height is (int)(500 / 7f * 9) = 642.
			imgWidth = (int) ((getMyApplication().getScreenWidth() - 60) / 2f - 10);
			int imgHeight = (int) (imgWidth / 7f * 9);
			final ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imgUrl = BitmapUtil.getThumbnailUrl(dynamicVO.pics.get(0), imgWidth, imgHeight);
			imageLoader.loadImage(imgUrl, iv, R.drawable.default_avatar, null);
			dynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgHeight, DensityUtil.dip2px(this, 4),
					DensityUtil.dip2px(this, 4)));
			final Context activity = this;
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (teacherDetail != null && teacherDetail.teacherDynamicAndCommentVO != null
							&& teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO != null) {
						Intent i = new Intent(activity, PhotoViewActivity.class);
						i.putExtra("imgUrlList", teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics);
						i.putExtra("selectIndex", 0);
						activity.startActivity(i);
					}
				}
			});
		} else {
			// With two or more pictures, each one gets a square cell, and tapping a picture opens
			// the viewer at its own index through the captured selectIndex.
			for (int i = 0; i < teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics.size(); i++) {
				final int selectIndex = i;
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imgUrl = BitmapUtil.getThumbnailUrl(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics.get(i),
						imgWidth, imgWidth);
				imageLoader.loadImage(imgUrl, iv, R.drawable.default_avatar, null);
				dynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, DensityUtil.dip2px
						(this, 4),
						DensityUtil.dip2px(this, 4)));
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(TeacherDetailNewActivity.this, PhotoViewActivity.class);
						if (teacherDetail != null && teacherDetail.teacherDynamicAndCommentVO != null) {
							i.putExtra("imgUrlList", teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO
									.pics);
							i.putExtra("selectIndex", selectIndex);
							startActivity(i);
						}
					}
				});
			}
		}
		// bottom
		if (dynamicVO.isUped == 1) {
			// The label follows the current flag, so a praised thread offers "取消赞" (cancel) and
			// other threads offer "赞".
			tvPraise.setText("取消赞");
		} else {
			tvPraise.setText("赞");
		}
		//赞
		tvPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置点赞
				if (teacherDetail != null) {
					TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicVO = teacherDetail
							.teacherDynamicAndCommentVO.teacherDynamicVO;
					if (dynamicVO != null) {
						// Requests the opposite of the current flag: 1 sends isUp 0 and 0 sends
						// isUp 1. The flag itself changes only when the response succeeds.
						if (dynamicVO.isUped == 1) {
							praiseThread(dynamicVO.threadID, 0);
						} else {
							praiseThread(dynamicVO.threadID, 1);
						}
						llControl.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// 评论
		tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 with index -1 replies to the thread itself, quoting no comment.
				showReplyInput(0, -1);
				llControl.setVisibility(View.INVISIBLE);
			}
		});
		// The more icon toggles the praise/reply popup between INVISIBLE and VISIBLE.
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (View.INVISIBLE == llControl.getVisibility()) {
					llControl.setVisibility(View.VISIBLE);
				} else {
					llControl.setVisibility(View.INVISIBLE);
				}
			}
		});
		// praise name
		StringBuilder sb = new StringBuilder();
		if (dynamicVO.upUserList != null) {
			for (int i = 0; i < dynamicVO.upUserList.size(); i++) {
				sb.append(dynamicVO.upUserList.get(i).userName);
				if (i != dynamicVO.upUserList.size() - 1) {
					sb.append(",");
				}
			}
		}

		// The praise names shown on screen come from this helper, which gets the upUserList
		// directly.
		DynamicTextHelper.bindUpUserList(this, tvPraiseNames, dynamicVO.upUserList, null);
		// commnet
		llComment.removeAllViews();
		// A null comment list counts as empty and hides the comment area.
		int commentListSize = dynamicVO.commentVOs == null ? 0 : dynamicVO.commentVOs.size();
		if (commentListSize == 0) {
			llComment.setVisibility(View.GONE);
		} else {
			llComment.setVisibility(View.VISIBLE);
			// Tapping a comment row opens the reply input quoting that comment by its index in
			// commentVOs. The name spans open the teacher page when the user type is 1 and the
			// contact page for any other type.
			for (int i = 0; i < commentListSize; i++) {
				final TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO teacherDynamicCommentVO =
						dynamicVO.commentVOs.get(i);
				final int commentIndex = i;
				TextView tv = DynamicTextHelper.bindTeacherNewComment(this, teacherDynamicCommentVO,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showReplyInput(0, commentIndex);
							}
						}, new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								if (teacherDynamicCommentVO.userType == 1) {
									ActivityLauncher.openTeacherDetail(TeacherDetailNewActivity.this,
											teacherDynamicCommentVO.userId);
								} else {
									ActivityLauncher.openContactDetail(TeacherDetailNewActivity.this,
											teacherDynamicCommentVO.userId);
								}
							}
						}, new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								if (teacherDynamicCommentVO.replyType == 1) {
									ActivityLauncher.openTeacherDetail(TeacherDetailNewActivity.this,
											teacherDynamicCommentVO.replyUserId);
								} else {
									ActivityLauncher.openContactDetail(TeacherDetailNewActivity.this,
											teacherDynamicCommentVO.replyUserId);
								}
							}
						});
				// Each comment line spans the full width with a 15dp gap below it.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = DensityUtil.dip2px(this, 15);
				llComment.addView(tv, lp);
			}
		}
	}

	/**
	 * Opens a chat with the given user id when clicked, sending a logged-out user to the login
	 * screen first.
	 */
	class UserClickListener implements View.OnClickListener {

		private String userId;

		public UserClickListener(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			if (!isLogin()) {
				Intent intent = new Intent(TeacherDetailNewActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			ActivityLauncher.openChat(TeacherDetailNewActivity.this, userId);
		}
	}

	/**
	 * commentIndex -1 replies to the thread itself, quoting no comment, with the teacher's name in
	 * the hint. An index of 0 or more quotes that comment, stores its commentID, and must be valid
	 * in commentVOs.
	 */
	public void showReplyInput(int position, int commentIndex) {
		// The stored index must stay valid in commentVOs until the reply completes, because the
		// comment response reads it back.
		this.replyPosition = position;
		this.replyCommentIndex = commentIndex;
		String name;
		if (replyCommentIndex > -1) {
			TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO teacherDynamicCommentVO =
					teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.commentVOs.get(commentIndex);
			// This id becomes the quoteCommentID sent by submitComment. The -1 set below means no
			// quote, because submitComment sends the id only when it is positive.
			replyCommentId = teacherDynamicCommentVO.commentID;
			name = teacherDynamicCommentVO.userName;
		} else {
			replyCommentId = -1;
			name = teacherDetail.teacherName;
		}
		messageEdit.requestFocus();
		// The hint shows who is answered, for example "回复" + a user name + "：" for a comment, or
		// the teacher's name for the thread.
		messageEdit.setHint("回复" + name + "：");
		showSoftInput();
		showBottomBar();
	}

	/**
	 * isUp 1 praises the thread and 0 cancels. A logged-out user is sent to login and no request
	 * is made. Any exception while building the request hides the progress bar again.
	 */
	public void praiseThread(long threadID, int isUp) {
		if (!isLogin()) {
			ActivityLauncher.openLogin(this);
		} else {
			try {
				showProgressBar();
				RequestNetworkProxy request = new RequestNetworkProxy(this);
				Bundle bundleParams = getParamsBundle();
				Handler handler = getDefaultNetworkHandler();
				bundleParams.putLong("json_prefixthreadID", threadID);
				bundleParams.putInt("json_prefixisUp", isUp);
				String url = host + "/v3/find/savethreadup";
				request.requestGet(url, REQUEST_UP, bundleParams, null, handler);
			} catch (Exception e) {
				hideProgressBar();
				e.printStackTrace();
			}
		}
	}

	private void sendReply(String message) {
		// Empty or whitespace-only text is ignored. The field is cleared before the request is sent.
		if (message.trim().length() > 0) {
			hideSoftInput();
			hideBottomBar();
			messageEdit.setText("");
			// Sends with the replyCommentId stored by the last showReplyInput, so the input must
			// have been opened through it. The dynamic thread must also be loaded, because its
			// threadID is read here.
			submitComment(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadID, replyCommentId, message);
		}
	}

	/**
	 * Binds the reply bar's views and sets the idle state. The bar starts hidden and appears only
	 * when showReplyInput calls showBottomBar.
	 */
	private void initBottomBar() {
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomInputBar = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
		messageBar = (RelativeLayout) findViewById(R.id.rl_message);
		messageEdit = (PasteEditText) findViewById(R.id.et_message);
		emoticonsNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
		sendButton = (Button) findViewById(R.id.btn_send);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		overlayerView = findViewById(R.id.v_overlayer);
		//set listener
		emoticonsNormalIcon.setOnClickListener(this);
		// Clicks on the emoticon icons and the send button go to this activity's onClick, which
		// switches on view id.
		emoticonsCheckedIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		//set default statu
		emoticonsNormalIcon.setVisibility(View.VISIBLE);
		emoticonsCheckedIcon.setVisibility(View.GONE);
		messageBar.setBackgroundResource(R.drawable.input_bar_bg_normal);
		messageBar.requestFocus();
		// The input background follows focus: the active drawable while focused, the normal one
		// otherwise.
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
		// Tapping the text field closes the more panel and the emoticon panel and restores the
		// normal emoticon icon.
		messageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBar.setBackgroundResource(R.drawable.input_bar_bg_active);
				moreLayout.setVisibility(View.GONE);
				emoticonsNormalIcon.setVisibility(View.VISIBLE);
				emoticonsCheckedIcon.setVisibility(View.GONE);
				faceContainer.setVisibility(View.GONE);
			}
		});

		// Hidden last, after all views are bound, so the page opens with no input bar.
		hideBottomBar();
	}

	public void showBottomBar() {
		bottomLayout.setVisibility(View.VISIBLE);
	}

	public void hideBottomBar() {
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * threadId is required. commentId is sent as quoteCommentID only when positive, so -1 or 0
	 * posts a plain reply to the thread. The response returns to updateUi as REQUEST_COMMENT.
	 */
	public void submitComment(long threadId, long commentId, String commentText) {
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
			request.requestGet(url, REQUEST_COMMENT, bundleParams, null, handler);
		} catch (Exception e) {
			// A failure while building the request undoes the progress bar shown above, and the
			// text already cleared by sendReply is not restored.
			hideProgressBar();
			e.printStackTrace();
		}

	}


	/**
	 * Holds the views of one group chat row. updateUi fills the title, today's message count and
	 * the member count, and sets the row's click action.
	 */
	public static class GroupChatViewHolder {
		public View itemView;
		public TextView titleView;
		public TextView messageCountView;
		public TextView memberCountView;
	}

	private int pendingIndex = -1;
	/**
	 * Group row holders keyed by groupID, looked up when group info responses arrive.
	 */
	private HashMap<Integer, GroupChatViewHolder> groupViewHolders = new HashMap<Integer, GroupChatViewHolder>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
