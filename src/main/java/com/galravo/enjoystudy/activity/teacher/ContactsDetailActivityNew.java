/*
 * Shows one contact's profile, a list of that contact's teachers and a bottom bar to follow or
 * chat. onCreate reads the contact id from the intent and sends request 1; updateUi receives the
 * same number as flag. On a successful flag 1 reply it fills contactDetail, caches the contact in
 * the chat database, adds the list header, sets the adapter and listeners, and builds the bottom
 * bar. The follow button (request 2) and the remark dialog (request 3) are only wired during that
 * step, so they always find contactDetail, attentionIcon/attentionDesc and studentNameView already
 * set. A scroll listener switches the toolbar and status bar between transparent and blue as the
 * header scrolls past scrollThreshold.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsDetailVO;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.CustomListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttentionStore;
import unnamed.BitmapBlur;
import unnamed.ActivityLauncher;
import unnamed.ChatDbUtils;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.NameStyleHelper;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;
import unnamed.TeacherAdapter;

public class ContactsDetailActivityNew extends TransStatusBarBaseActivity {

    /**
     * Read from the "contactId" extra, -1 when absent. It is sent with every request and compared
     * with the logged-in userID to detect the user's own profile.
     */
    long contactId;
    CustomListView contactsListView;
    /**
     * Null until the first successful detail reply. The header, bottom bar, scroll listener and
     * flag 2/3 handling all read it.
     */
    private ContactsDetailVO contactDetail;
    TextView studentNameView;
    TextView attentionDesc;
    ImageView attentionIcon;

    /**
     * Text confirmed in the remark dialog. It is sent as contactName with request 3 and stored as
     * memoName when that request succeeds.
     */
    String remarkName;
    /**
     * Assigned only in the dialog's onConfirm. The flag 3 success branch dismisses it, and the
     * remark click handler checks it before opening another dialog.
     */
    Dialog remarkDialog;

    View bottomBar;
    /**
     * Header scroll distance in pixels (130dp) beyond which the title bar turns blue. For example,
     * at density 3 it is 390px.
     */
    int scrollThreshold;

    AsyncImgLoadEngine imgLoadEngine;
    /**
     * Placeholder that sits behind the system status bar. It is GONE below KITKAT, and the scroll
     * listener recolours it only when it is not GONE.
     */
    View statusBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail_activity_new);
        initView();
        requestData(1);
    }

    private void initView() {
        // Converted here because dip2px needs this context's screen density.
        scrollThreshold = DensityUtil.dip2px(this, 130);
        contactId = getIntent().getLongExtra("contactId", -1);
        contactsListView = (CustomListView) findViewById(R.id.lv_contactsDetail);
        statusBar = findViewById(R.id.statusBar);
        // statusbar 仅在4.4及以上生效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
            // The placeholder gets exactly the status bar height, so the coloured strip lines up
            // with the system bar.
            lp.height = getStatusBarHeight();
        }

        imgLoadEngine = AsyncImgLoadEngine.getInstance();
    }


    /**
     * Builds one request per call and passes requestType as the flag that updateUi receives back.
     * Type 1 POSTs the detail query, type 2 GETs the follow toggle and type 3 GETs the remark
     * save; types 2 and 3 use the "json_prefix" parameter keys.
     */
    protected void requestData(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 1:
                // 联系人详情
                showProgressBar();
                String url = host + "/v3/message/contactsdetailv4";
                bundle.putString("contactID", "" + contactId);
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, requestType, bundle, null, handler);
                break;
            case 2:
                // 改变关注状态
                bundle.putInt("json_prefixsaveType", contactDetail.isMyContacts);
                bundle.putLong("json_prefixcontactID", contactId);
                url = host + "/v3/message/savecontactsfollow";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, requestType, bundle, null, handler);
                break;
            case 3:
                bundle.putLong("json_prefixcontactID", contactId);
                bundle.putString("json_prefixcontactName", remarkName);
                url = host + "/v3/message/savecontactname";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, requestType, bundle, null, handler);

        }

    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag,
                            String url, Bundle bundle, String jsonResult,
                            boolean fromCache) {
        // Dispatches on flag, which equals the requestType given to requestData. A JSONException
        // from parsing jsonResult is printed and ignored, leaving the screen unchanged.
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (flag == 1) {
                // 联系人详情
                hideProgressBar();
                // Status 200 means success; any other status shows the server's message as a
                // toast.
                if (jsonObject.optInt("status") == 200) {
                    contactDetail = ContactsDetailVO.buildFromJson(jsonObject
                            .optJSONObject("data"));
                    // Caches id, type, name and avatar in the chat database, so the flag 3 path
                    // can later find this contact with getConnect.
                    ConnectVO connectVO = new ConnectVO();
                    connectVO._id = "" + contactId;
                    connectVO.userType = contactDetail.userType;
                    connectVO.nickName = contactDetail.userName;
                    connectVO.headIcon = contactDetail.userHeadPic;
                    ChatDbUtils.saveConnect(this, connectVO);
                    // The header is added here, before setAdapter, which older ListView versions
                    // require for header views.
                    initHeaderView();
                    TeacherAdapter mAdapter = new TeacherAdapter(
                            ContactsDetailActivityNew.this,
                            contactDetail.teacherList);

                    contactsListView.setAdapter(mAdapter);
                    contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                            // Only changes colours while the first row (the header) is visible.
                            // For example, scrollY 400 with a 390 threshold shows the user name on
                            // blue; scrollY 100 clears the title and goes transparent. Once the
                            // header leaves the screen, the last colours stay.
                            if (contactsListView.getListViewScrollY() > scrollThreshold && firstVisibleItem == 0) {

                                // 用于设置标题栏文字
                                if (contactDetail != null) {
                                    setNaviHeadTitle(contactDetail.userName);
                                }

                                mToolbar.setBackgroundColor(getResources().getColor(
                                        R.color.font_blue));
                                // level>=19 的情况显示状态栏。在两种情况下设置状态栏颜色，第一，ListView滑动至初始位置；第二，ListView滑动至高度大于一定阈值
                                if (statusBar.getVisibility() != View.GONE) {
                                    statusBar.setBackgroundColor(getResources().getColor(
                                            R.color.font_blue));
                                }
                            } else if (firstVisibleItem == 0) {
                                setNaviHeadTitle("");
                                mToolbar.setBackgroundColor(getResources().getColor(
                                        android.R.color.transparent));
                                if (statusBar.getVisibility() != View.GONE) {
                                    statusBar.setBackgroundColor(getResources().getColor(
                                            android.R.color.transparent));
                                }
                            }
                        }
                    });
                    contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The header was added with no data object, so tapping it gives a
                            // non-TeacherVO item, and the instanceof check skips it.
                            Object obj = parent.getItemAtPosition(position);
                            if (obj instanceof TeacherVO) {
                                TeacherVO vo = (TeacherVO) obj;
                                // An offline teacher (isOffline 1) gets a notice dialog instead of
                                // the detail page.
                                if (vo.isOffline == 1) {
                                    DialogUtils.showFollowDialog(ContactsDetailActivityNew.this, "提示",
                                            "该教师已经下线，您暂时无法查看", "知道了", "", null, null);
                                } else {
                                    ActivityLauncher.openTeacherDetail(ContactsDetailActivityNew.this,
                                            vo.teacherID);
                                }

                            }
                        }
                    });
                    // Runs after the data arrives, because the bar's labels depend on gender,
                    // isMyContacts and contactMe.
                    updateBottomBar();

                } else {
                    showToast(jsonObject.optString("message"));
                }

            } else if (flag == 2) {
                hideProgressBar();
                if (jsonObject.optInt("status") == 200) {
                    // The server accepted the toggle, so the local state flips. The label resets
                    // by gender: 2 gives "her", 0 gives "Ta", and any other value keeps "him".
                    if (contactDetail.isMyContacts == 1) {
                        contactDetail.isMyContacts = 0;
                        attentionIcon.setImageDrawable(getResources().getDrawable(
                                R.drawable.teacherdetail_attention));
                        attentionDesc.setText("关注他");
                        if (contactDetail != null) {
                            if (contactDetail.gender == 2) {
                                attentionDesc.setText("关注她");
                            } else if (contactDetail.gender == 0) {
                                attentionDesc.setText("关注Ta");
                            }
                        }

                        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(
                                R.color.teacherdetailtextcolor_graytoblue));
                        attentionDesc.setTextColor(csl);

                    } else {
                        contactDetail.isMyContacts = 1;
                        // The success dialog appears only when AttentionStore has no record for
                        // this contact id.
                        if (!AttentionStore.isAttended(ContactsDetailActivityNew.this, String.valueOf(contactId))) {
                            DialogUtils.showFollowDialog(this, "关注成功",
                                    "关注成功您可以在联系人中查看\n他,并再次和他直接对话", "知道了", "", null, null);
                        }

                        attentionIcon.setImageDrawable(getResources().getDrawable(
                                R.drawable.teacherdetail_unattention));
                        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(
                                R.color.teacherdetailtextcolor_bluetogray));
                        attentionDesc.setTextColor(csl);
                        attentionDesc.setText("已关注");

                    }
                    Intent intent = new Intent(
                            "NOTICE_UPDATE_DATA_ACTION");
                    // Notifies other screens listening for this action that data changed, after
                    // both follow and unfollow.
                    sendBroadcast(intent);

                } else {
                    showToast(jsonObject.optString("message"));
                }

            } else if (flag == 3) {
                if (jsonObject.optInt("status") == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Falls back to the typed remark when the reply has no data object. Otherwise
                    // it uses the server's userName, which optString gives as "" when the key is
                    // missing.
                    String userName = remarkName;
                    if (data != null) {
                        userName = data.optString("userName");
                    }
                    ConnectVO connect = ChatDbUtils.getConnect(this, "" + contactId);
                    // The cached contact is updated and the update broadcasts are sent only when
                    // flag 1 already saved this contact.
                    if (connect != null) {
                        connect.nickName = userName;
                        ChatDbUtils.saveConnect(this, connect);
                        ChatDbUtils.setMemoName("" + contactId, userName);
                        sendUpdateBroadcasts();
                    }
                    sendBroadcast(new Intent(
                            "ACTION_NOTICE_REMARKSUCCESS"));
                    studentNameView.setText(userName);
                    if (contactDetail != null) {
                        // memoName always takes the remark, even an empty one. userName is
                        // replaced only for a non-empty remark, so clearing a remark keeps the old
                        // name in contactDetail.
                        contactDetail.memoName = remarkName;
                        if (!StringUtil.isEmpty(remarkName)) {
                            contactDetail.userName = userName;
                        }

                    }

                    // Non-null here, because onConfirm stores the dialog before calling
                    // requestData(3).
                    remarkDialog.dismiss();

                } else {
                    showToast(jsonObject.optString("message"));
                }

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends three separate broadcast actions so that listeners for contact data, message history
     * and chat names can refresh.
     */
    private void sendUpdateBroadcasts() {
        Intent intent = new Intent();
        intent.setAction("NOTICE_UPDATE_DATA_ACTION");
        sendBroadcast(intent);

        sendBroadcast(new Intent("update_history_msg_data"));
        sendBroadcast(new Intent("update_chat_user_name_change"));

    }

    /**
     * Hides the bar on the user's own profile. Otherwise it sets the labels, follow state and
     * layout, and rebinds attentionIcon and attentionDesc, which the flag 2 handler updates later.
     */
    private void updateBottomBar() {
        if (contactDetail != null) {
            bottomBar = findViewById(R.id.ll_bottom);
            if (isLogin() && MyApplication
                    .getInstance().userInfo.userID.equals(String
                    .valueOf(contactId))) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);

                LinearLayout ll_contactTeacher = (LinearLayout) findViewById(R.id.ll_contactTeacher);
                TextView tv_contactDesc = (TextView) findViewById(R.id.tv_contactDesc);

                LinearLayout ll_attentionTeacher = (LinearLayout) findViewById(R.id.ll_attentionTeacher);
                attentionIcon = (ImageView) findViewById(R.id.iv_attention);
                attentionDesc = (TextView) findViewById(R.id.tv_attentionDesc);

                // Starts with the "him" wording; gender 2 switches to "her" and gender 0 to "Ta".
                tv_contactDesc.setText("联系他");
                attentionDesc.setText("关注他");
                if (contactDetail != null) {
                    if (contactDetail.gender == 2) {
                        tv_contactDesc.setText("联系她");
                        attentionDesc.setText("关注她");
                    } else if (contactDetail.gender == 0) {
                        tv_contactDesc.setText("联系Ta");
                        attentionDesc.setText("关注Ta");
                    }
                }
                // isMyContacts 1 means already followed, shown with the unfollow icon and the
                // "followed" text.
                if (contactDetail.isMyContacts == 1) {
                    attentionIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.teacherdetail_unattention));
                    attentionDesc.setText("已关注");
                    ColorStateList csl = ColorStateList.valueOf(getResources().getColor(
                            R.color.teacherdetailtextcolor_bluetogray));
                    attentionDesc.setTextColor(csl);
                } else {
                    attentionIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.teacherdetail_attention));
                    ColorStateList csl = ColorStateList.valueOf(getResources().getColor(
                            R.color.teacherdetailtextcolor_graytoblue));
                    attentionDesc.setTextColor(csl);
                }
                LinearLayout.LayoutParams tvAttentionDescLayoutParams = (LinearLayout.LayoutParams) attentionDesc
                        .getLayoutParams();
                // contactMe 1 shows the contact button and stacks the follow item vertically (12sp
                // text, 3dp bottom margin). Otherwise only the follow item shows, laid out
                // horizontally (14sp text, 3dp left margin).
                if (contactDetail.contactMe == 1) {

                    ll_attentionTeacher.setOrientation(LinearLayout.VERTICAL);
                    attentionDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvAttentionDescLayoutParams.leftMargin = 0;
                    tvAttentionDescLayoutParams.bottomMargin = DensityUtil.dip2px(this, 3);

                    ll_contactTeacher.setVisibility(View.VISIBLE);
                    ll_contactTeacher.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isLogin()) {
                                boolean isNeedSendMobile = false;
                                // For userType 1, chat opens with isNeedSendMobile true and skips
                                // the self-contact check. For other types, chatting with oneself
                                // is blocked with a toast.
                                if (contactDetail.userType == 1) {
                                    isNeedSendMobile = true;
                                } else {
                                    if (MyApplication.getInstance().userInfo.userID.equals(String
                                            .valueOf(contactId))) {
                                        showToast("亲，您无法联系自己");
                                        return;

                                    }

                                }
                                ActivityLauncher.openChatWithTypeAndMobile(
                                        ContactsDetailActivityNew.this, "" + contactId,
                                        contactDetail.userName, contactDetail.userType,
                                        isNeedSendMobile);

                            } else {
                                redirectToLoginInput();
                            }
                        }
                    });

                } else {

                    ll_attentionTeacher.setOrientation(LinearLayout.HORIZONTAL);
                    attentionDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvAttentionDescLayoutParams.leftMargin = DensityUtil.dip2px(this, 3);
                    tvAttentionDescLayoutParams.bottomMargin = 0;

                    ll_contactTeacher.setVisibility(View.GONE);
                    // The listener is cleared so the hidden button cannot react to clicks.
                    ll_contactTeacher.setOnClickListener(null);

                }
                // Setting the params again applies the margin changes made above.
                attentionDesc.setLayoutParams(tvAttentionDescLayoutParams);

                ll_attentionTeacher.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isLogin()) {
                            // Sends request 2 with the current isMyContacts; logged-out users go
                            // to login instead.
                            requestData(2);
                        } else {
                            redirectToLoginInput();
                        }
                    }
                });
            }
        }




    }

    /**
     * Inflates the list header from contactDetail and does nothing while it is null. It sets
     * studentNameView, which the flag 3 handler updates after a remark is saved.
     */
    private void initHeaderView() {
        if (contactDetail != null) {
            View headerView = View.inflate(this,
                    R.layout.contactsdetail_header, null);

            CircleImageView iv_studentIcon = (CircleImageView) headerView
                    .findViewById(R.id.iv_studentIcon);
            studentNameView = (TextView) headerView
                    .findViewById(R.id.tv_studentName);
            TextView tv_studentDesc = (TextView) headerView
                    .findViewById(R.id.tv_studentDesc);
            RelativeLayout rl_studentBg = (RelativeLayout) headerView
                    .findViewById(R.id.rl_studentBg);

            LinearLayout ll_shadow = (LinearLayout) headerView.findViewById(R.id.ll_shadow);
            // The remark icon appears only for a logged-in user viewing someone else. It is hidden
            // on the user's own profile and when logged out.
            if (isLogin()) {
                if (MyApplication.getInstance().userInfo.userID.equals(
                        String.valueOf(contactId))) {
                    headerView.findViewById(R.id.iv_remark).setVisibility(View.GONE);
                } else {
                    headerView.findViewById(R.id.iv_remark).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A dialog opens when none has been stored yet or the stored
                                    // one is not showing. The stored dialog comes only from
                                    // onConfirm.
                                    if (remarkDialog == null
                                            || !remarkDialog.isShowing()) {
                                        if (contactDetail != null) {
                                            DialogUtils.showRemarkDialogBasic(
                                                    ContactsDetailActivityNew.this, "设置备注",
                                                    contactDetail.memoName,
                                                    2,
                                                    "确定",
                                                    new DialogUtils.RemarkSureListener() {

                                                        @Override
                                                        public void onConfirm(
                                                                Dialog dialog,
                                                                Button sure,
                                                                String data) {
                                                            // The dialog is kept for dismissal on success.
                                                            // remarkName must be set before requestData(3),
                                                            // because that request reads it.
                                                            remarkDialog = dialog;
                                                            hideSoftInput();
                                                            remarkName = data;
                                                            requestData(3);

                                                        }
                                                    }, null);
                                        }

                                    }

                                }
                            });
                }

            } else {
                headerView.findViewById(R.id.iv_remark).setVisibility(View.GONE);
            }

            // The avatar thumbnail is requested at 80dp square, in pixels.
            int dip_80 = DensityUtil.dip2px(this, 80);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_studentIcon.getLayoutParams();
                // On KITKAT and later, the avatar's top margin grows by the status bar height, the
                // same height given to the statusBar placeholder.
                lp.topMargin += getStatusBarHeight();
            }

            imgLoadEngine.loadImage(
                    BitmapUtil.getThumbnailUrl(contactDetail.userHeadPic, dip_80, dip_80),
                    iv_studentIcon, R.drawable.circle_default_avater,null);


            // The header background loads the avatar URL with "?blur" appended, and the bitmap
            // passes through BitmapBlur before it is set.
            imgLoadEngine.loadBackground(contactDetail.userHeadPic + "?blur", rl_studentBg, R.drawable.contactdetail_default, new AsyncImgLoadEngine.BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bmp) {
                    Bitmap bitmap = BitmapBlur.blur(bmp,50,true);
                    return bitmap;
                }
            });
            ll_shadow.setBackgroundColor(this.getResources().getColor(R.color.color_40000000));


            studentNameView.setText(contactDetail.userName);
            if (contactDetail.isAuthened) {
                NameStyleHelper.setFlagImage(studentNameView,
                        R.drawable.icon_student_privilege_flag_big);
            }
            // Shows "grade·school" when a school is present, otherwise the grade alone.
            if (!StringUtil.isEmpty(contactDetail.school)) {
                tv_studentDesc.setText(contactDetail.grade + "·"
                        + contactDetail.school);
            } else {
                tv_studentDesc.setText(contactDetail.grade);
            }
            contactsListView.addHeaderView(headerView);


            setNaviRightButton(R.drawable.complain_icon, "投诉");

            // 显示或者隐藏通栏标题
            TextView tv_emptyHint = (TextView) headerView
                    .findViewById(R.id.tv_emptyHint);
            // With no teachers, the empty view shows and the title turns INVISIBLE, so it keeps
            // its space. The hint text changes only for gender 0 or 2; other values keep the
            // layout's default text.
            if (contactDetail.teacherList.size() == 0) {
                headerView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);

                if (contactDetail.gender == 0) {
                    tv_emptyHint.setText("Ta还没有上过课~");
                } else if (contactDetail.gender == 2) {
                    tv_emptyHint.setText("她还没有上过课~");
                }

            } else {
                headerView.findViewById(R.id.emptyView).setVisibility(View.GONE);
                headerView.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                TextView tv = (TextView) headerView.findViewById(R.id.tv_title);
                tv.setText("他的老师");
                if (contactDetail.gender == 2) {
                    tv.setText("她的老师");
                } else if (contactDetail.gender == 0) {
                    tv.setText("Ta的老师");
                }

            }

            iv_studentIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a one-image preview of the avatar at index 0.
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add(contactDetail.userHeadPic);
                    ActivityLauncher.showImagePreview(ContactsDetailActivityNew.this,
                            imgs, 0, false, true, false);
                }
            });

            // Runs after the gender-based texts, so on the user's own profile the "my teachers"
            // and "no lessons yet" wording wins.
            if (isLogin()) {
                if (MyApplication.getInstance().userInfo.userID.equals(
                        String.valueOf(contactId))) {
                    ((TextView) headerView.findViewById(R.id.tv_title)).setText("我的老师");
                    tv_emptyHint.setText("还没上过课");

                }
            }

        }
    }


    /**
     * Handles the complaint button added in initHeaderView by opening a complaint for this
     * contact.
     */
    @Override
    public void onRightNaviBtnClick(View v) {
        ActivityLauncher.openComplain(this, contactId);
    }

}
