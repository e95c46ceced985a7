/*
 * Builds, shows and wires the app's dialogs from static methods: option lists, share sheets, a
 * forced-logout notice, red-packet and bonus popups, a refund form, tip and confirm boxes,
 * name-entry forms and forward prompts. A tapped share channel travels as a string tag into
 * share(). share() hands off to ShareUtils with a listener that hides the progress bar and, given
 * a score type, reports back through reportShareCallback. The share sheets share isDialogShowing
 * and the stat fields, which are cleared on dismiss. The logout and red-packet dialogs share
 * MyApplication's isPopupShowing. Many buttons carry their dialog as a view tag so a caller's
 * listener can dismiss it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseEvaluationResultVO;
import com.galravo.enjoystudy.vo.MineVO;
import com.galravo.enjoystudy.vo.RefundVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members and keeps no reference to any dialog it creates. A caller owns the
 * Dialog it gets back, or for the void methods reaches it only through the view tags set on its
 * buttons.
 */
public class DialogUtils {

    /**
     * Set true just before a share sheet is shown, and set back to false in that sheet's dismiss
     * handler. While it is true, every other share-sheet method still builds its dialog but skips
     * show() and returns it unshown. It is only set on the path that calls show(), so a skipped
     * sheet leaves it untouched.
     */
    public static boolean isDialogShowing = false;
    /**
     * Module, page and item names read by the share sheets' tap and dismiss logging. The dismiss
     * handlers reset all three to empty strings after logging, so they must be set again before
     * the next sheet if it is to log under real names.
     */
    public static String statModule;
    public static String statPage;
    public static String statItem;
    /**
     * Thread id and index sent by showShareDialog's dismiss logging as the threadid and index
     * parameters. Unlike the name fields they are never reset after logging, so a later sheet
     * sends the old values until they are overwritten.
     */
    public static long statThreadId;
    public static int statIndex;
    /**
     * Turns on the share sheets' stat logging. Each dismiss handler clears it after logging once,
     * so one setting yields at most one logged dismissal. Tap events in the message-channel sheets
     * also log under it but do not clear it.
     */
    public static boolean isStatEnabled =false;
    /**
     * Reason id picked in the open refund dialog. It is static, is reset to -1 whenever a refund
     * dialog opens, and the sure button sends whatever it holds.
     */
    static int selectedRefundReasonId = -1;

    /**
     * Shows an option list that closes on the back key or an outside touch; it behaves the same as
     * createOptionDialogCancelable with isCancelable true.
     */
    public static Dialog createOptionDialog(final Context context, String title, final String[] contents,
            int screenWidth, final View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        return fillOptionDialog(dialog, context, title, contents, screenWidth, true, listener);
    }

    /**
     * 打开选项对话框
     *
     * @param context
     * @param title
     * @param contents
     * @param screenWidth
     * @param listener
     * @return
     */
    public static Dialog createOptionDialogCancelable(final Context context, String title,
            final String[] contents, int screenWidth, boolean isCancelable,
            final View.OnClickListener listener) {
        // Same layout as createOptionDialog, but isCancelable decides whether back and outside
        // touches close the list. With false, the only way out is to tap an option.
        Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        return fillOptionDialog(dialog, context, title, contents, screenWidth, isCancelable,
                listener);
    }

    /**
     * Configures the passed dialog and fills it with a vertical list: an optional title row from
     * createTitleView, then one row per entry of contents. A null dialog is returned as null and
     * nothing is done. contents must not be null; an empty array leaves just the title. The dialog
     * is shown first and the layout is placed on its window afterwards, and only when context is
     * an Activity that is not finishing. Any other context gets a configured dialog that is never
     * shown.
     */
    public static Dialog fillOptionDialog(final Dialog dialog, final Context context, String title,
            final String[] contents, int screenWidth, boolean isCancelable,
            final View.OnClickListener listener) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.setCancelable(isCancelable);
            if (context instanceof Activity) {
                Activity _parameterActivity = (Activity) context;
                if (!_parameterActivity.isFinishing()) {
                    dialog.show();
                }
            }
            // 添加选择框
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            // The title row appears only for a non-empty title and always uses the fixed green
            // color; a null or empty title yields the option rows alone.
            if (!TextUtils.isEmpty(title)) {
                TextView tv = createTitleView(context, "#47be3d", screenWidth, title);
                ll.addView(tv);
            }

            // Each row's default tag is its index as a String, and its R.id.tag_first tag is the
            // dialog. A listener can parse getTag() to learn the choice and can also reach the
            // dialog. For contents {"Copy","Delete"} the rows carry the tags "0" and "1".
            for (int i = 0; i < contents.length; i++) {
                TextView tv = new TextView(context);
                tv.setTextSize(15);
                tv.setPadding(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12), DensityUtil
                        .dip2px(context, 12));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(Color.parseColor("#222222"));
                tv.setText(contents[i]);
                tv.setBackgroundResource(R.drawable.state_list_item2);
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the caller's listener runs, and with a
                        // null listener a tap only closes the list.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                tv.setTag("" + i);
                tv.setTag(R.id.tag_first, dialog);
                ll.addView(tv);
            }

            // The list and the window both take three quarters of screenWidth in integer math.
            // 1080 gives 1080 * 3 / 4 = 810 pixels, and 1001 gives 3003 / 4 = 750, with the
            // remainder dropped.
            int dialogWidth = screenWidth * 3 / 4;
            ll.setLayoutParams(new ViewGroup.LayoutParams(dialogWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The content goes straight onto the window of the already configured dialog rather
            // than through Dialog.setContentView, and the window is centered and given the
            // computed width.
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setContentView(ll);
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = dialogWidth; // 宽度
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Builds a 280dp by 45dp title row, with its text 12dp from the left edge and centered
     * vertically. color must be a string Color.parseColor accepts, such as "#47be3d"; an unknown
     * one throws IllegalArgumentException. The params are LinearLayout ones, so the view suits a
     * LinearLayout parent like the one fillOptionDialog builds.
     */
    public static TextView createTitleView(Context context, String color, int screenWidth,
            String text) {
        // 标题
        TextView textview = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(context, 280), DensityUtil.dip2px(context, 45));
        textview.setTextSize(15);
        textview.setPadding(DensityUtil.dip2px(context, 12), 0, 0, 0);
        textview.setGravity(Gravity.CENTER_VERTICAL);
        textview.setTextColor(Color.parseColor(color));
        textview.setText(text);
        textview.setBackgroundResource(R.drawable.state_list_item2);
        textview.setLayoutParams(layoutParams);
        return textview;
    }


       /*
  * 上传分享到第三方的信息
  */
    public static void reportShareCallback(final BaseActivity context, String scoreType,String h5url) {
        // Reports a completed share to the server; share() calls it only when a score type is set.
        // A null context skips it. Any exception while building or sending is printed and dropped,
        // so a failed report never breaks the share flow.
        if (context != null) {
            try {
                final RequestNetworkProxy request = new RequestNetworkProxy(context);
                // Starts from the activity's parameter bundle and adds json_prefixtype with the
                // score type. json_prefixh5url is added only for a non-empty h5url, so an empty
                // one is left out rather than sent blank.
                Bundle bundleParams = context.getParamsBundle();
                bundleParams.putString("json_prefixtype", scoreType);
                if(!TextUtils.isEmpty(h5url)){
                    bundleParams.putString("json_prefixh5url",h5url);
                }
                // The endpoint path is appended to the activity's host. The request goes out
                // without the attached auth id, uses request code 273 and is handled by the
                // activity's default network handler.
                String url = context.host + "/v3/common/data/studentsharecallback";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, 273, bundleParams, null, context.getDefaultNetworkHandler(true, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开分享弹出框
     *
     * @param context
     * @param screenWidth
     * @param title
     * @param text
     * @param head
     * @param url
     * @param shareType   为"2"时只显示微信和朋友圈
     */
    public static Dialog showShareDialog(final BaseActivity context, int screenWidth, final String title, final String text, final String head,
                                         final String url, final String shareType,final String scoreType, final String h5url, final boolean isFromTeacherDynamic, final String teacherName) {
        // shareType "2" gives two channels; anything else, null included, gives four. resId always
        // holds four icons, and the loop only reads resId[i] for i below titles.length, so both
        // lists stay in range.
        String[] titles;
        if ("2".equals(shareType)) {
            titles = new String[]{"微信", "朋友圈"};
        } else {
            titles = new String[]{"微信", "朋友圈", "QQ", "QQ空间"};
        }
        int[] resId = new int[]{R.drawable.teacherinfo_share_wechatbtselector,
                R.drawable.teacherinfo_share_wechatfriendsbtselector,
                R.drawable.teacherinfo_share_qqbtselector,
                R.drawable.teacherinfo_share_qqzonebtselector};

        // rootView stacks, in order, the title, the channel row, an optional teacher hint, a
        // divider line and the cancel button, all on the white-background dialog style.
        final Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.color_f7));
        // 标题
        TextView textview_title = new TextView(context);
        textview_title.setText("分享到");
        textview_title.setTextSize(18);
        textview_title.setTextColor(Color.BLACK);
        textview_title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textview_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textview_layoutParams.topMargin = DensityUtil.dip2px(context, 20);
        textview_layoutParams.bottomMargin = DensityUtil.dip2px(context, 18);
        textview_title.setLayoutParams(textview_layoutParams);
        rootView.addView(textview_title);

        // 标题+分享按钮
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 20));
        // Each channel cell is inflated from dialog_share_item and tagged with its index as a
        // String. Tag 0 means Wechat.NAME, 1 WechatMoments.NAME, 2 QQ.NAME and 3 QZone.NAME, and
        // the click handler maps the tag back to that platform.
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            LinearLayout layout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.dialog_share_item, null);
            ImageView itembtn = (ImageView) layout.findViewById(R.id.dialog_share_img);
            if (resId != null) {
                itembtn.setImageResource(resId[i]);
            }
            TextView textview = (TextView) layout.findViewById(R.id.dialog_share_txt);
            textview.setText(titles[i]);
            layout.setTag("" + i);
            layout.setTag(R.id.tag_first, dialog);
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel() also leads to the dismiss handler below, which does the stat
                    // logging and clears isDialogShowing. The channel tag is then sent to
                    // logShareChannel before routing.
                    dialog.cancel();
                    String tag = (String) v.getTag();

                    DialogUtils.logShareChannel(context, tag);

                    // The QQ cell checks for the QQ client package and only toasts when it is
                    // missing. A missing WeChat client is instead reported later through share()'s
                    // onError, and QZone is shared without any check.
                    if ("0".equals(tag)) {
                        // 微信
                        DialogUtils.share(context, Wechat.NAME, title, text, head, url,
                                shareType,scoreType,h5url);
                    } else if ("1".equals(tag)) {
                        // 分享到朋友圈
                        DialogUtils.share(context, WechatMoments.NAME, title, text, head, url,
                                shareType,scoreType, h5url);

                    } else if ("2".equals(tag)) {
                        // 分享到qq
                        if (!PackageUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                            context.showToast("没有安装QQ客户端");
                        } else {
                            DialogUtils.share(context, QQ.NAME, title, text, head, url,
                                    shareType,scoreType, h5url);
                        }
                    } else if ("3".equals(tag)) {
                        // 分享到qq空间
                        DialogUtils.share(context, QZone.NAME, title, text, head, url,
                                shareType,scoreType, h5url);
                    }
                }
            });
            // The window is screenWidth minus 46dp, and contentView pads 10dp on each side, so the
            // cells share screenWidth minus 66dp. If 66dp were 198 pixels on a 1080-pixel screen,
            // four cells would each get (1080 - 198) / 4 = 220 pixels, and two cells would get
            // 441.
            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams((screenWidth - DensityUtil.dip2px(context, 66)) / len, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams1);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(layout);
        }

        rootView.addView(contentView);

        //来自教师动态时的提示
        if(isFromTeacherDynamic){
            TextView tvTeacherDynamicHint = new TextView(context);
            ViewGroup.LayoutParams tv1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) tv1LayoutParams).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) tv1LayoutParams).bottomMargin = DensityUtil.dip2px(context, 20);
            tvTeacherDynamicHint.setLayoutParams(tv1LayoutParams);
            tvTeacherDynamicHint.setLineSpacing(5, 1);
            tvTeacherDynamicHint.setTextColor(context.getResources().getColor(R.color.color_99));
            tvTeacherDynamicHint.setTextSize(14);
            tvTeacherDynamicHint.setText(String.format("对内容感兴趣的学生\n可能主动联系%s老师", teacherName));
            tvTeacherDynamicHint.setGravity(Gravity.CENTER);

            rootView.addView(tvTeacherDynamicHint);
        }

        // 横线
        View view = new View(context);
        LinearLayout.LayoutParams view_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 0.5));
        view.setLayoutParams(view_layoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.linecolor));
        rootView.addView(view);

        // 取消
        TextView btnCancel = new TextView(context);
        // The cancel view is added before its params are built; setLayoutParams then replaces the
        // default params that addView gave it.
        rootView.addView(btnCancel);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 45));
        layoutParams.gravity = Gravity.CENTER;
        btnCancel.setLayoutParams(layoutParams);
        btnCancel.setBackgroundResource(R.drawable.bg_share_dialog_cancel);
        btnCancel.setTextColor(context.getResources().getColor(R.color.color_2897f2));
        btnCancel.setTextSize(19);
        btnCancel.setText("取消");
        btnCancel.setGravity(Gravity.CENTER);
        // Cancel only dismisses, but the dismiss handler still runs, so stat logging and the
        // isDialogShowing reset happen just as after a channel tap.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewGroup.LayoutParams rootView_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootView_layoutParams);
        rootView.setBackgroundResource(R.drawable.dialog_bg);
        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The window is screenWidth minus 46dp wide and centered, leaving 23dp on each side.
        lp.width = screenWidth - DensityUtil.dip2px(context, 46); // 宽度
        dialogWindow.setAttributes(lp);
        // Every way the sheet closes ends here: a channel tap, cancel, the back key or an outside
        // touch. With stats on, it logs once with threadid and index, turns stats off and blanks
        // the three names. It always clears isDialogShowing so the next sheet can show.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isStatEnabled){
                    isStatEnabled = false;
                    StaticLogUtils.logEventWithTwoParams(context, statModule, statPage, "threadid", statThreadId + "", "index", statIndex + "");
                    statModule = "";
                    statPage = "";
                    statItem = "";
                }
                isDialogShowing = false;
            }
        });

        // The sheet is shown only for a non-finishing Activity and only when no share sheet is
        // flagged as open. In every other case the dialog is returned unshown and the flag is left
        // as it was.
        if (context instanceof Activity) {
            Activity _parameterActivity = (Activity) context;
            if (!_parameterActivity.isFinishing()&&!isDialogShowing) {
                isDialogShowing = true;
                dialog.show();
            }
        }

        return dialog;
    }


    /**
     * @param context
     * @param shareType 分享的渠道
     *
     */
    public static void logShareChannel(Context context,String shareType){
        // Sends the channel click to analytics only when the topmost activity is one of the two
        // named screens, each under its own module and event, with the tag as the type. Any other
        // screen logs nothing. Exceptions from the lookup or the logging are printed and
        // swallowed.
        try {
            if("com.galravo.enjoystudy.activity.course.ForceCommentActivity".equals(AppUtils.getTopActivityName(context))){
                HashMap<String, String> temp = new HashMap<>();
                temp.put("type", shareType);
                StaticLogUtils.logEventWithMap(context, "force_evaluate", "share_channel_click", temp);
            }
            if("com.galravo.enjoystudy.activity.course.TeacherDetailActivityNew_v411".equals(AppUtils.getTopActivityName(context))){
                HashMap<String, String> temp = new HashMap<>();
                temp.put("type", shareType);
                StaticLogUtils.logEventWithMap(context, "teacher_detail", "thread_share_channel_click", temp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public static Dialog showShareDialogForVo(final BaseActivity context, int screenWidth, ShareVO vo) {
        // A null vo returns null and opens nothing. Otherwise the vo's fields feed showShareDialog
        // in order: desc as the text, imgUrl as the head image and link as the url.
        Dialog dialog = vo==null?null:showShareDialog(context, screenWidth, vo.title, vo.desc, vo.imgUrl, vo.link, vo.type,vo.scoreType, vo.h5url, vo.isFromTeacherDynamic, vo.teacherName);
        return dialog;
    }

    public static Dialog showShareDialogWithFkOption(final BaseActivity context,boolean isShowFKApp, int screenWidth, ShareVO vo) {
        // isShowFKApp true picks the sheet with the leading message channel, which also receives
        // vo for in-app chat; false gives the plain four-channel sheet. A null vo returns null.
        Dialog dialog = null;
        if(vo==null){
            //数据存在异常情况
        }else {
            if(isShowFKApp){
                dialog = showShareDialogWithVo(context, screenWidth, vo.title, vo.desc, vo.imgUrl, vo.link, vo.type,vo.scoreType, vo.h5url, vo.isFromTeacherDynamic, vo.teacherName, vo);
            }else {
                dialog = showShareDialog(context, screenWidth, vo.title, vo.desc, vo.imgUrl, vo.link, vo.type, vo.scoreType, vo.h5url, vo.isFromTeacherDynamic, vo.teacherName);
            }
        }
        return dialog;
    }

    /**
     * 带有点击取消和分享的事件
     * @param context
     * @param isShowFKApp
     * @param screenWidth
     * @param vo
     * @param cancelListener
     * @param shareListener
     * @return
     */
    public static Dialog showShareDialogWithListeners(final BaseActivity context, boolean isShowFKApp, int screenWidth, ShareVO vo,
            final View.OnClickListener cancelListener,final View.OnClickListener shareListener) {
        // Works like showShareDialogWithFkOption, but the message-channel sheet receives both
        // listeners. When isShowFKApp is false the listeners are not passed on and are never
        // called.
        Dialog dialog = null;
        if(vo==null){
            //数据存在异常情况
        }else {
            if(isShowFKApp){
                dialog = showShareDialogWithCallbacks(context, screenWidth, vo.title, vo.desc, vo.imgUrl, vo.link, vo.type,vo.scoreType, vo.h5url, vo.isFromTeacherDynamic, vo.teacherName, vo,cancelListener,shareListener);
            }else {
                dialog = showShareDialog(context, screenWidth, vo.title, vo.desc, vo.imgUrl, vo.link, vo.type, vo.scoreType, vo.h5url, vo.isFromTeacherDynamic, vo.teacherName);
            }
        }
        return dialog;
    }


    public static Dialog showShareVoDialog(final BaseActivity context, int screenWidth, ShareVO vo) {
        // Always opens the sheet with the message channel; a null vo returns null.
        Dialog dialog = vo==null?null:showShareDialogWithVo(context, screenWidth, vo.title, vo.desc, vo.imgUrl, vo.link, vo.type,vo.scoreType, vo.h5url, vo.isFromTeacherDynamic, vo.teacherName, vo);
        return dialog;
    }

    /**
     * 打开分享弹出框
     * @param context
     * @param screenWidth
     * @param title
     * @param text
     * @param head
     * @param url
     * @param shareType   为"2"时只显示微信和朋友圈
     * @return
     */
    public static Dialog showShareDialogWithVo(final BaseActivity context, int screenWidth, final String title, final String text, final String head,
                                               final String url, final String shareType,final String scoreType, final String h5url, final boolean isFromTeacherDynamic, final String teacherName, final ShareVO vo) {
        // Builds the same sheet as showShareDialog, but its first channel sends the share into
        // in-app chat. Its dismiss handler logs a page event instead of the threadid and index
        // event.
        String[] titles;
        if ("2".equals(shareType)) {
            titles = new String[]{"微信", "朋友圈"};
        } else {
            titles = new String[]{"消息","微信", "朋友圈", "QQ", "QQ空间"};
        }
        // With shareType "2" the message entry is skipped, so icons and tags start at index 1.
        int channelOffset = "2".equals(shareType) ? 1 : 0;
        int[] resId = new int[]{R.drawable.teacherinfo_share_weapp,
        		R.drawable.teacherinfo_share_wechatbtselector,
                R.drawable.teacherinfo_share_wechatfriendsbtselector,
                R.drawable.teacherinfo_share_qqbtselector,
                R.drawable.teacherinfo_share_qqzonebtselector};

        final Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.color_f7));
        // 标题
        TextView textview_title = new TextView(context);
        textview_title.setText("分享到");
        textview_title.setTextSize(18);
        textview_title.setTextColor(Color.BLACK);
        textview_title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textview_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textview_layoutParams.topMargin = DensityUtil.dip2px(context, 20);
        textview_layoutParams.bottomMargin = DensityUtil.dip2px(context, 18);
        textview_title.setLayoutParams(textview_layoutParams);
        rootView.addView(textview_title);

        // 标题+分享按钮
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 20));
        // With shareType "2", len is 2 and the offset is 1. The cells get icons resId[1] and
        // resId[2] and tags "1" and "2", which the handler routes to Wechat and WechatMoments. Any
        // other type gives five cells tagged "0" to "4".
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            LinearLayout layout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.dialog_share_item, null);
            ImageView itembtn = (ImageView) layout.findViewById(R.id.dialog_share_img);
            if (resId != null) {
                itembtn.setImageResource(resId[i + channelOffset]);
            }
            TextView textview = (TextView) layout.findViewById(R.id.dialog_share_txt);
            textview.setText(titles[i]);
            layout.setTag("" + (i + channelOffset));
            layout.setTag(R.id.tag_first, dialog);
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    String tag = (String) v.getTag();

                    // Each tap is reported under statModule and statItem with the channel tag as
                    // type, only while isStatEnabled is set.
                    if(isStatEnabled){
                        StaticLogUtils.logEventWithParam(context, statModule, statItem, "type", tag + "");
                    }

                    // Tag "0" needs a logged-in user. Otherwise the user is sent to login input
                    // and nothing is shared; a logged-in user has vo handed to
                    // ShareUtils.shareToChat as is.
                    if ("0".equals(tag)) {
                        // 发送消息给好友
                        if(context.isLogin()){
                            ShareUtils.shareToChat(context,vo,true);
                        }else {
                            context.redirectToLoginInput();
                        }
                    } else if ("1".equals(tag)) {
                        // 微信
                        DialogUtils.share(context, Wechat.NAME, title, text, head, url,
                                shareType,scoreType,h5url);
                    } else if ("2".equals(tag)) {
                        // 分享到朋友圈
                        DialogUtils.share(context, WechatMoments.NAME, title, text, head, url,
                                shareType,scoreType, h5url);
                    } else if ("3".equals(tag)) {
                        // 分享到qq
                        if (!PackageUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                            context.showToast("没有安装QQ客户端");
                        } else {
                            DialogUtils.share(context, QQ.NAME, title, text, head, url,
                                    shareType,scoreType, h5url);
                        }
                    } else if ("4".equals(tag)) {
                        // 分享到qq空间
                        DialogUtils.share(context, QZone.NAME, title, text, head, url,
                                shareType,scoreType, h5url);
                    }
                }
            });
            // With five cells, each gets a fifth of screenWidth minus 66dp. For example, (1080 -
            // 198) / 5 = 176 pixels when 66dp is 198 pixels.
            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams((screenWidth - DensityUtil.dip2px(context, 66)) / len, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams1);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(layout);
        }

        rootView.addView(contentView);

        //来自教师动态时的提示
        if(isFromTeacherDynamic){
            TextView tvTeacherDynamicHint = new TextView(context);
            ViewGroup.LayoutParams tv1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) tv1LayoutParams).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) tv1LayoutParams).bottomMargin = DensityUtil.dip2px(context, 20);
            tvTeacherDynamicHint.setLayoutParams(tv1LayoutParams);
            tvTeacherDynamicHint.setLineSpacing(5, 1);
            tvTeacherDynamicHint.setTextColor(context.getResources().getColor(R.color.color_99));
            tvTeacherDynamicHint.setTextSize(14);
            tvTeacherDynamicHint.setText(String.format("对内容感兴趣的学生\n可能主动联系%s老师", teacherName));
            tvTeacherDynamicHint.setGravity(Gravity.CENTER);

            rootView.addView(tvTeacherDynamicHint);
        }

        // 横线
        View view = new View(context);
        LinearLayout.LayoutParams view_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 0.5));
        view.setLayoutParams(view_layoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.linecolor));
        rootView.addView(view);

        // 取消
        TextView btnCancel = new TextView(context);
        rootView.addView(btnCancel);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 45));
        layoutParams.gravity = Gravity.CENTER;
        btnCancel.setLayoutParams(layoutParams);
        btnCancel.setBackgroundResource(R.drawable.bg_share_dialog_cancel);
        btnCancel.setTextColor(context.getResources().getColor(R.color.color_2897f2));
        btnCancel.setTextSize(19);
        btnCancel.setText("取消");
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewGroup.LayoutParams rootView_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootView_layoutParams);
        rootView.setBackgroundResource(R.drawable.dialog_bg);
        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = screenWidth - DensityUtil.dip2px(context, 46); // 宽度
        dialogWindow.setAttributes(lp);
        // Dismiss logging here records only the page under statModule and statPage; statThreadId
        // and statIndex are not used.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isStatEnabled){
                    isStatEnabled = false;
                    StaticLogUtils.logPageEvent(context, statModule, statPage);
                    statModule = "";
                    statPage = "";
                    statItem = "";
                }
                isDialogShowing = false;
            }
        });

        // Uses the same show gate as showShareDialog: a non-finishing Activity and no other share
        // sheet flagged as open.
        if (context instanceof Activity) {
            Activity _parameterActivity = (Activity) context;
            if (!_parameterActivity.isFinishing()&&!isDialogShowing) {
                isDialogShowing = true;
                dialog.show();
            }
        }

        return dialog;
    }


    /**
     * @param context
     * @param cancelListener 取消的点击事件回调
     * @param shareListener 分享的点击事件回调
     * @return
     */
    public static Dialog showShareDialogWithCallbacks(final BaseActivity context, int screenWidth, final String title, final String text, final String head,
            final String url, final String shareType, final String scoreType, final String h5url, final boolean isFromTeacherDynamic, final String teacherName, final ShareVO vo,
                                               final View.OnClickListener cancelListener,final View.OnClickListener shareListener) {
        // Builds the same sheet as showShareDialogWithVo with two hooks. shareListener runs on
        // every channel tap. cancelListener runs only when the cancel button is tapped, not when
        // the back key or an outside touch closes the sheet.
        String[] titles;
        if ("2".equals(shareType)) {
            titles = new String[]{"微信", "朋友圈"};
        } else {
            titles = new String[]{"消息", "微信", "朋友圈", "QQ", "QQ空间"};
        }
        // With shareType "2" the message entry is skipped, so icons and tags start at index 1.
        int channelOffset = "2".equals(shareType) ? 1 : 0;
        int[] resId = new int[]{R.drawable.teacherinfo_share_weapp,
                R.drawable.teacherinfo_share_wechatbtselector,
                R.drawable.teacherinfo_share_wechatfriendsbtselector,
                R.drawable.teacherinfo_share_qqbtselector,
                R.drawable.teacherinfo_share_qqzonebtselector};

        final Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.color_f7));
        // 标题
        TextView textview_title = new TextView(context);
        textview_title.setText("分享到");
        textview_title.setTextSize(18);
        textview_title.setTextColor(Color.BLACK);
        textview_title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textview_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textview_layoutParams.topMargin = DensityUtil.dip2px(context, 20);
        textview_layoutParams.bottomMargin = DensityUtil.dip2px(context, 18);
        textview_title.setLayoutParams(textview_layoutParams);
        rootView.addView(textview_title);

        // 标题+分享按钮
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 20));
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            LinearLayout layout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.dialog_share_item, null);
            ImageView itembtn = (ImageView) layout.findViewById(R.id.dialog_share_img);
            if (resId != null) {
                itembtn.setImageResource(resId[i + channelOffset]);
            }
            TextView textview = (TextView) layout.findViewById(R.id.dialog_share_txt);
            textview.setText(titles[i]);
            layout.setTag("" + (i + channelOffset));
            layout.setTag(R.id.tag_first, dialog);
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    String tag = (String) v.getTag();

                    // Tap events are logged only while isStatEnabled is set, with the channel tag
                    // as the type value.
                    if(isStatEnabled){
                        StaticLogUtils.logEventWithParam(context, statModule, statItem, "type", tag + "");
                    }

                    // shareListener gets a null view. It runs after the sheet is cancelled and
                    // before routing, so it fires even when the tap then leads to login or to the
                    // missing-QQ toast.
                    if(shareListener!=null){
                        shareListener.onClick(null);
                    }

                    if ("0".equals(tag)) {
                        // 发送消息给好友
                        if(context.isLogin()){
                            ShareUtils.shareToChat(context,vo,true);
                        }else {
                            context.redirectToLoginInput();
                        }
                    } else if ("1".equals(tag)) {
                        // 微信
                        DialogUtils.share(context, Wechat.NAME, title, text, head, url,
                                shareType,scoreType,h5url);
                    } else if ("2".equals(tag)) {
                        // 分享到朋友圈
                        DialogUtils.share(context, WechatMoments.NAME, title, text, head, url,
                                shareType,scoreType, h5url);
                    } else if ("3".equals(tag)) {
                        // 分享到qq
                        if (!PackageUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                            context.showToast("没有安装QQ客户端");
                        } else {
                            DialogUtils.share(context, QQ.NAME, title, text, head, url,
                                    shareType,scoreType, h5url);
                        }
                    } else if ("4".equals(tag)) {
                        // 分享到qq空间
                        DialogUtils.share(context, QZone.NAME, title, text, head, url,
                                shareType,scoreType, h5url);
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams((screenWidth - DensityUtil.dip2px(context, 66)) / len, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams1);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(layout);
        }

        rootView.addView(contentView);

        //来自教师动态时的提示
        if(isFromTeacherDynamic){
            TextView tvTeacherDynamicHint = new TextView(context);
            ViewGroup.LayoutParams tv1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) tv1LayoutParams).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) tv1LayoutParams).bottomMargin = DensityUtil.dip2px(context, 20);
            tvTeacherDynamicHint.setLayoutParams(tv1LayoutParams);
            tvTeacherDynamicHint.setLineSpacing(5, 1);
            tvTeacherDynamicHint.setTextColor(context.getResources().getColor(R.color.color_99));
            tvTeacherDynamicHint.setTextSize(14);
            tvTeacherDynamicHint.setText(String.format("对内容感兴趣的学生\n可能主动联系%s老师", teacherName));
            tvTeacherDynamicHint.setGravity(Gravity.CENTER);

            rootView.addView(tvTeacherDynamicHint);
        }

        // 横线
        View view = new View(context);
        LinearLayout.LayoutParams view_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 0.5));
        view.setLayoutParams(view_layoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.linecolor));
        rootView.addView(view);

        // 取消
        TextView btnCancel = new TextView(context);
        rootView.addView(btnCancel);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 45));
        layoutParams.gravity = Gravity.CENTER;
        btnCancel.setLayoutParams(layoutParams);
        btnCancel.setBackgroundResource(R.drawable.bg_share_dialog_cancel);
        btnCancel.setTextColor(context.getResources().getColor(R.color.color_2897f2));
        btnCancel.setTextSize(19);
        btnCancel.setText("取消");
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelListener receives the cancel button and runs before dismiss(), so it sees
                // the sheet still showing.
                if(cancelListener!=null){
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        ViewGroup.LayoutParams rootView_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootView_layoutParams);
        rootView.setBackgroundResource(R.drawable.dialog_bg);
        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = screenWidth - DensityUtil.dip2px(context, 46); // 宽度
        dialogWindow.setAttributes(lp);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isStatEnabled){
                    isStatEnabled = false;
                    StaticLogUtils.logPageEvent(context, statModule, statPage);
                    statModule = "";
                    statPage = "";
                    statItem = "";
                }
                isDialogShowing = false;
            }
        });

        if (context instanceof Activity) {
            Activity _parameterActivity = (Activity) context;
            if (!_parameterActivity.isFinishing()&&!isDialogShowing) {
                isDialogShowing = true;
                dialog.show();
            }
        }

        return dialog;
    }


    /**
     * 打开带积分类型的分享弹出框
     *
     * @param context
     * @param screenWidth
     * @param title
     * @param text
     * @param head
     * @param url
     */
    public static Dialog showScoreShareDialog(final BaseActivity context, int screenWidth,
                                              final String title, final String text, final String head, final String url,final String scoreType,final String h5url) {
        // Passes shareType "4", which is not "2", so all four channels show and share() uses st =
        // 4 for WeChat. No teacher hint is added.
        final Dialog dialog = showShareDialog(context, screenWidth, title, text, head, url, "4",scoreType, h5url, false, "");
        return dialog;
    }

    /**
     * 分享
     *
     * @param context
     * @param type
     * @param title
     * @param text
     * @param head
     * @param url
     * @param shareType
     */
    public static void share(final BaseActivity context, final String type, final String title,
                             final String text, final String head, final String url, final String shareType, final String scoreType,final String h5url) {
        // Shows the progress bar on the UI thread and flags it to be hidden on resume. It then
        // builds one listener for the platform's result and hands off to the ShareUtils method
        // matching type. Every UI action in the listener goes through runOnUiThread, so it works
        // on whichever thread the platform calls back.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                context.showProgressBar();
                context.isHideProgressOnResume = true;// 需要再OnResume之后隐藏progressBar
            }
        });
        PlatformActionListener paListener = new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable t) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        context.hideProgressBar();
                    }
                });
                // Only the exception's simple class name is compared. The three WeChat client
                // errors toast about a missing client; every other error only hides the progress
                // bar.
                String expName = t.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expName)
                        || "WechatTimelineNotSupportedException".equals(expName)
                        || "WechatFavoriteNotSupportedException".equals(expName)) {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, "没有安装微信客户端", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

                // Success hides the progress bar and broadcasts the bonus course comment
                // close-dialog action.
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        context.hideProgressBar();
                        context.sendBroadcast(new Intent(
                                "intent.action.receiver.bonus.course.comment.closedialog"));
                        LogUtil2.debug("ccmCloseDialog",
                                "------------------onComplete-------------------------");
                    }
                });

                // The server report happens only for a non-empty scoreType, so plain shares,
                // errors and cancellations are never reported.
                if(!TextUtils.isEmpty(scoreType)){
                    reportShareCallback(context,scoreType,h5url);
                }
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        context.hideProgressBar();
                    }
                });
            }
        };

        // Both WeChat targets take st, which is 2 when shareType is "2" and 4 otherwise, so a null
        // or "4" shareType both give 4. QQ and QZone ignore shareType. A type matching none of the
        // four names starts no share, and the listener is never used.
        if (Wechat.NAME.equals(type) || WechatMoments.NAME.equals(type)) {
            int st = 4;
            if ("2".equals(shareType)) {
                st = 2;
            }

            ShareUtils.shareToWechat(context, type, title, text, st, head, url, paListener);
        } else if (QQ.NAME.equals(type)) {
            ShareUtils.shareToQQ(context, type, title, text, head, url,
                    paListener);
        } else if (QZone.NAME.equals(type)) {
            // QZone additionally receives a fixed site name and site link after the url.
            ShareUtils.shareToQZone(context, type, title, text, head, url, "示例站点",
                    "http://www.sharesite.example", paListener);
        }
    }

    public static void showDownlineDialog(final Context mContext, int downLoneReason) {
        // The cached user is reloaded first so that the check below sees the stored login state.
        // The notice opens only for a user with a non-empty userID and only while no other
        // app-level popup is flagged; otherwise the call does nothing.
        MyApplication.getInstance().loadUserFromCache();
        if (MyApplication.getInstance().userInfo != null
                && !TextUtils.isEmpty(MyApplication.getInstance().userInfo.userID)
                && !MyApplication.getInstance().isPopupShowing) {
            try {
                final Dialog dialog = new Dialog(mContext, R.style.dialog);
                View view = LayoutInflater.from(mContext).inflate(R.layout.downlinedialog, null);
                Button sure = (Button) view.findViewById(R.id.downlinedialog_sureBtn);
                TextView tvNoticeContent = (TextView) view.findViewById(R.id.tvNoticeContent);
                // Reason 4 replaces the layout's text with an expired-login message; every other
                // reason keeps the text from downlinedialog.
                if (downLoneReason == 4) {
                    tvNoticeContent.setText("您的账号登录已过期，请重新登录");
                }
                sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();

                        // Stored login info and the cached mine page are cleared, and an empty
                        // user is set, before logout and the close broadcast run.
                        PrefsUtils.putCircleString(MyApplication.getInstance(), "loginJsonInfo", "");
                        CacheUtils.putString(MyApplication.getInstance(), "minehome", "");
                        MyApplication.getInstance().setUserInfo(new UserInfoVO());
                        MyApplication.getInstance().logout();

                        // 发广播关闭界面
                        mContext.sendBroadcast(new Intent("CLOSE_RECVER"));

                        // The chat window is closed only if one exists and MessageNotifier still
                        // tracks at least one activity.
                        if (ChatMessageSender.getInstance().getChatWindow() != null) {
                            MessageNotifier messageNotifier = (MessageNotifier) MessageNotifier.getInstance();
                            if (messageNotifier.getActivities().size() > 0) {
                                ChatMessageSender.getInstance().getChatWindow().close();
                            }
                        }

                        // FLAG_ACTIVITY_NEW_TASK lets the login screen start from any Context,
                        // including a non-Activity one. The isDownLine extra marks that the user
                        // was forced out.
                        Intent intent3 = new Intent();
                        intent3.setClass(mContext, LoginActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent3.putExtra("isDownLine", true);
                        mContext.startActivity(intent3);

                        // Only this button clears isPopupShowing. The dialog has no dismiss
                        // listener and cannot be closed by the back key or an outside touch, so
                        // this tap is the one way out.
                        MyApplication.getInstance().isPopupShowing = false;
                    }
                });
                // The priority-phone window type and AppUtils.setupSystemWindow are applied before
                // show(), so the notice is added as a system-level window rather than inside one
                // activity.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
                AppUtils.setupSystemWindow(dialog.getWindow());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(view);
                dialog.show();
                // The flag is raised only after show() returns. If building or showing throws, the
                // catch logs the error and the flag stays as it was.
                MyApplication.getInstance().isPopupShowing = true;
            } catch (Exception e) {
                Log.e("###", "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    public static void showRedPacketDialog(final Context context, final String url) {
        // Uses the same gate as showDownlineDialog, but without reloading the cached user first.
        if (MyApplication.getInstance().userInfo != null
                && !TextUtils.isEmpty(MyApplication.getInstance().userInfo.userID)
                && !MyApplication.getInstance().isPopupShowing) {
            try {
                final Dialog dialog = new Dialog(context, R.style.dialog);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_showbonus, null);
                AsyncImgLoadEngine.getInstance().loadBackgroundRes(view.findViewById(R.id.hbg),
                        R.drawable.h_bg);
                ImageView close = (ImageView) view
                        .findViewById(R.id.dialog_showbonus_closeImg);
                close.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView open = (TextView) view.findViewById(R.id.dialog_showbonus_chaihongbao);
                // Opening dismisses the popup and launches WebViewActivity with the red-packet
                // title and the url as load_url. isPopupShowing is cleared both here and by the
                // dismiss listener, so either path frees the shared gate.
                open.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", "红包");
                        intent.putExtra("load_url", url);
                        context.startActivity(intent);
                        MyApplication.getInstance().isPopupShowing = false;
                    }
                });
                // Covers every other way the popup closes, such as the close icon, so the shared
                // gate is never left raised after a dismissal.
                dialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        MyApplication.getInstance().isPopupShowing = false;
                    }
                });
                dialog.setContentView(view);
                dialog.show();
                MyApplication.getInstance().isPopupShowing = true;
            } catch (Exception e) {
                Log.e("###", "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    public static Dialog showBonusDialog(final Context context, final CourseEvaluationResultVO vo) {
        Dialog dialog = null;
        // Returns null without building anything when vo is null or showReward is 0; any other
        // showReward value shows the popup.
        if (vo == null || vo.showReward == 0) {
            return dialog;
        }
        try {
            dialog = new Dialog(context, R.style.dialog);
            View view = View.inflate(context, R.layout.dialog_show_bonus, null);
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
            RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.rl_close);
            TextView tv1 = (TextView) view.findViewById(R.id.tv_1);
            View vDivider = (View) view.findViewById(R.id.v_divider);
            TextView tv2 = (TextView) view.findViewById(R.id.tv_2);
            TextView tvOpenBonus = (TextView) view.findViewById(R.id.tv_open_bonus);
            //设置红包弹窗的 视图内容约束
            rl.setMinimumHeight(DensityUtil.dip2px(context, 439));
            LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(DensityUtil
                    .getScreenWidth(context) - DensityUtil.dip2px(context, 45), LinearLayout.LayoutParams.WRAP_CONTENT);
            rlParams.leftMargin = 0;
            rlParams.rightMargin = 0;
            rl.setLayoutParams(rlParams);
            //设置内容tv1的约束
            RelativeLayout.LayoutParams tv1Params = new RelativeLayout.LayoutParams(DensityUtil
                    .getScreenWidth(context) - DensityUtil.dip2px(context, 75), LinearLayout.LayoutParams.WRAP_CONTENT);
            tv1Params.leftMargin = 0;
            tv1Params.rightMargin = 0;
            tv1Params.topMargin = DensityUtil.dip2px(context, 75);
            tv1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv1.setLayoutParams(tv1Params);

            //设置分割线约束
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(DensityUtil
                    .getScreenWidth(context) - DensityUtil.dip2px(context, 75), DensityUtil.dip2px(context, 1));
            dividerParams.leftMargin = 0;
            dividerParams.rightMargin = 0;
            dividerParams.topMargin = DensityUtil.dip2px(context, 22);
            dividerParams.addRule(RelativeLayout.BELOW, R.id.tv_1);
            dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            vDivider.setLayoutParams(dividerParams);

            //设置tv2的约束
            RelativeLayout.LayoutParams tv2Params = new RelativeLayout.LayoutParams(DensityUtil
                    .getScreenWidth(context) - DensityUtil.dip2px(context, 75), LinearLayout.LayoutParams.WRAP_CONTENT);
            tv2Params.leftMargin = DensityUtil.dip2px(context, 15);
            tv2Params.rightMargin = DensityUtil.dip2px(context, 15);
            tv2Params.topMargin = DensityUtil.dip2px(context, 45);
            tv2Params.addRule(RelativeLayout.BELOW, R.id.v_divider);
            tv2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv2.setLayoutParams(tv2Params);

            //设置tvOpenBonus的约束
            RelativeLayout.LayoutParams tvOpenBonusParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvOpenBonusParams.topMargin = DensityUtil.dip2px(context, 32);
            tvOpenBonusParams.addRule(RelativeLayout.BELOW, R.id.tv_2);
            tvOpenBonusParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvOpenBonus.setLayoutParams(tvOpenBonusParams);
            // A final copy is needed because dialog is assigned more than once, including in the
            // catch block, and so cannot be captured by the anonymous listener.
            final Dialog finalDialog = dialog;
            rlClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                }
            });
            // A "|" in the server text becomes a line break, so "Congrats|You won" shows on two
            // lines. Null or empty text shows nothing.
            String text1 = TextUtils.isEmpty(vo.text1) ? "" : vo.text1.replace("|", "\n");
            String s1 = TextUtils.isEmpty(vo.text2) ? "" : vo.text2.replace("|", "\n");
            tv1.setText(text1);
            tv2.setText(s1);
            tvOpenBonus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Without a shareNode the button does nothing. Otherwise it logs the click,
                    // then opens the scored share sheet with the score type
                    // "red_package_scholarship" and the node's link doubling as the h5url. context
                    // must be a BaseActivity for that cast, and the bonus popup is not dismissed
                    // here.
                    if (vo.shareNode != null) {
                        try {
                            StaticLogUtils.logPageEvent(context, "force_evaluate", "coupon_topic_click");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //分享红包
                        DialogUtils.showScoreShareDialog((BaseActivity) context, DensityUtil.getScreenWidth(context), vo.shareNode.title, vo.shareNode.desc,
                                vo.shareNode.imgUrl, vo.shareNode.link, "red_package_scholarship", vo.shareNode.link);
                    }
                }
            });
            // Logs the cancel event and broadcasts CLOSEFORCECOMMENTACTIVITY with isCloseDialog
            // true. The popup is non-cancelable below, and only the close area dismisses it here.
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    try {
                        StaticLogUtils.logPageEvent(context, "force_evaluate", "coupon_topic_cancel_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent("CLOSEFORCECOMMENTACTIVITY");
                    i.putExtra("isCloseDialog", true);
                    context.sendBroadcast(i);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            LogUtil2.debug("###", "showBonusDialog"
                    + e.fillInStackTrace().toString());
            dialog = null;
        }
        return dialog;
    }

    /**
     * 特权刷新弹窗
     * @param context
     * @return
     */
    public static Dialog showAuthenPrivilegeDialog(final Context context , MineVO.AuthenPrivilege vo) {
        // A null vo gives null. picUrl is loaded only when non-empty; otherwise the layout's icon
        // stays. A null title or description shows as empty, the window is the screen width minus
        // 60dp and centered, and the sure button only dismisses.
        Dialog dialog = null;
        if (vo == null ) {
            return dialog;
        }
        try {
            dialog = new Dialog(context, R.style.CustomDialogWhiteBg);
            View view = View.inflate(context, R.layout.dialog_authen_privilege, null);
            ImageView iv_authen_icon_icon = (ImageView)view.findViewById(R.id.iv_authen_icon_icon);
            TextView tv_authen_title = (TextView)view.findViewById(R.id.tv_authen_title);
            TextView tv_authen_desc = (TextView)view.findViewById(R.id.tv_authen_desc);
            TextView tv_sure = (TextView)view.findViewById(R.id.tv_sure);

            if(!TextUtils.isEmpty(vo.picUrl)){
                AsyncImgLoadEngine.getInstance().loadImage(vo.picUrl,iv_authen_icon_icon,R.drawable.image_loading,null);
            }
            String title = TextUtils.isEmpty(vo.title) ? "" : vo.title;
            String s1 = TextUtils.isEmpty(vo.description) ? "" : vo.description;
            tv_authen_title.setText(title);
            tv_authen_desc.setText(s1);
            final Dialog finalDialog = dialog;
            tv_sure.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                }
            });

            Window dialogWindow = dialog.getWindow();
            dialog.setContentView(view);
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width =  DensityUtil.getScreenWidth(context) -DensityUtil.dip2px(context,60); // 宽度
            dialogWindow.setAttributes(lp);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            LogUtil2.debug("###", "showBonusDialog"
                    + e.fillInStackTrace().toString());
            dialog = null;
        }
        return dialog;
    }

    /**
     * Receives one int per menu pick. showMenuDialog passes the string resource id of the tapped
     * entry, not its position.
     */
    public interface IndexClickListener {

        void onClick(int index);
    }

    /**
     * Shows the refund form: a head image, a chat button, a reason picker, an optional free-text
     * box, a warning line, and cancel and confirm. Confirm returns nothing to the caller; it
     * broadcasts intent.action.refund with the reason text and id. reasions supplies the picker
     * rows and their reasonID values and must stay indexable by the popup's positions.
     */
    public static void showRefundDialog(final Context context, final String userId, final String userName, final String headPic,
            String warn, final List<RefundVO> reasions) {

        selectedRefundReasonId = -1;
        try {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_refund, null);
            ImageView close = (ImageView) view.findViewById(R.id.dialog_close);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView head = (ImageView) view.findViewById(R.id.head);
            // The head picture is requested as a 100 by 100 thumbnail, with default_avatar as the
            // placeholder.
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(headPic, 100, 100), head, R.drawable.default_avatar, null);

            TextView connect = (TextView) view.findViewById(R.id.dialog_connect);
            connect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The context is cast to Activity here, so this button needs an Activity
                    // context. After closing the form it opens a chat of type 1 with this user.
                    ActivityLauncher.openChatWithType((Activity)context, userId, userName, 1);
                }
            });

            final EditText inputreasion = (EditText) view.findViewById(R.id.dialog_inputreseasion);
            final TextView selectreseasion = (TextView) view.findViewById(R.id.dialog_selectreseasion);
            selectreseasion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // While the popup is open the picker shows the up arrow. The popup's dismiss
                    // handler restores the down arrow, whether the popup closes by a pick or by an
                    // outside touch.
                    selectreseasion.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.drawable.icon_up), null);
                    View view = View.inflate(context, R.layout.dialog_pop, null);
                    // A new PopupWindow and adapter are built on every tap. The true focusable
                    // flag lets the popup take touches and the back key.
                    final PopupWindow mSelectPop = new PopupWindow(view,
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    ListView listview = (ListView) view.findViewById(R.id.dialog_pop_listview);
                    RefundReasonAdapter adapter = new RefundReasonAdapter(context, reasions);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            // Reason id 4 reveals the free-text box, and any other id hides it.
                            // The picked label replaces the picker text and its id goes into the
                            // shared field; for example, picking a row with reasonID 2 hides the
                            // box and stores 2.
                            if ( reasions.get(position).reasonID== 4) {
                                inputreasion.setVisibility(View.VISIBLE);
                            } else {
                                inputreasion.setVisibility(View.GONE);
                            }
                            selectreseasion.setText(reasions.get(position).reasonText);
                            selectedRefundReasonId = reasions.get(position).reasonID;
                            mSelectPop.dismiss();
                        }
                    });

                    mSelectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            selectreseasion.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    context.getResources().getDrawable(R.drawable.icon_down), null);
                        }
                    });
                    // An outside touch closes the popup, which opens directly under the picker
                    // with no offset.
                    mSelectPop.setOutsideTouchable(true);
                    mSelectPop.setBackgroundDrawable(new BitmapDrawable());
                    mSelectPop.showAsDropDown(selectreseasion, 0, 0);
                }
            });

            TextView tv_warn = (TextView) view.findViewById(R.id.dialog_warntxt);
            // An empty warn hides the warning line; otherwise the line shows the given text.
            if (StringUtil.isEmpty(warn)) {
                tv_warn.setVisibility(View.GONE);
            } else {
                tv_warn.setVisibility(View.VISIBLE);
                tv_warn.setText(warn);
            }
            TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView sure = (TextView) view.findViewById(R.id.dialog_sure);
            sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent("intent.action.refund");
                    String in = inputreasion.getText().toString().trim();
                    String selectreasion = selectreseasion.getText().toString().trim();
                    // The picker's placeholder text counts as no selection and becomes an empty
                    // string.
                    if ("确认退款？请选择退款原因".equals(selectreasion)) {
                        selectreasion = "";
                    }
                    // For reason 4 the typed text is sent, otherwise the picked label. -1 goes out
                    // when no reason has been picked in this dialog.
                    if (selectedRefundReasonId == 4) {
                        if (StringUtil.isEmpty(in)) {
                            in = "";
                        }
                        intent.putExtra("selectreasion", in);
                    } else {
                        if (StringUtil.isEmpty(selectreasion)) {
                            selectreasion = "";
                        }
                        intent.putExtra("selectreasion", selectreasion);
                    }
                    // Choosing reasonID 4 and typing " too slow " sends selectreasion "too slow"
                    // and reasonID 4. Choosing id 2 labelled "Wrong course" sends that label and
                    // 2. Confirming without a pick sends "" and -1.
                    intent.putExtra("reasonID", selectedRefundReasonId);
                    // Confirm never blocks on an empty reason: the broadcast always goes out and
                    // the form then closes.
                    context.sendBroadcast(intent);
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            Log.e("###", "---------color conflictBuilder error" + e.getMessage());
        }
    }
    /**
     * 带内容点击和关闭回调的提示框
     */

    public static void showFollowSuccessFullDialog(final Context context, String title ,String content,String content2, String sure,
                                                   String cancle, final DialogClickListener sureListener, final DialogClickListener cancleListener, final DialogClickListener contentListener, final DialogClickListener closeListener) {

        // Builds the follow-success box with an optional title, an optional second content line
        // and two buttons, each wired to its own DialogClickListener, which receives the dialog.
        // Every tap handler dismisses first. closeListener is tied to the dismiss event, so it
        // also runs after sure, cancel and content taps, as well as after the close icon or the
        // back key.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_followsuccess_new, null);
        TextView  tv_title = (TextView) view.findViewById(R.id.tv_title);
        if(StringUtil.isEmpty(title)){
            tv_title.setVisibility(View.GONE);
        }
        tv_title.setText(title);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                followdialog.dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_warncontent);
        textView.setText(content);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        TextView tv_warncontent_2 = (TextView) view.findViewById(R.id.tv_warncontent_2);
        View bottom_line = (View) view.findViewById(R.id.bottom_line);
        // The second content line is hidden when empty. When shown, it is tappable and calls
        // contentListener after closing the box.
        if (StringUtil.isEmpty(content2)) {
            tv_warncontent_2.setVisibility(View.GONE);
        } else {
            tv_warncontent_2.setVisibility(View.VISIBLE);
            tv_warncontent_2.setText(content2);
            tv_warncontent_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    followdialog.dismiss();
                    if (contentListener != null) {
                        contentListener.onClick(followdialog);
                    }
                }
            });
        }
        // Missing sure or cancel text hides that button together with the bottom line. Each button
        // that is shown keeps the dialog as its tag.
        if (StringUtil.isEmpty(sure)) {
            btn_sure.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(sure);
            btn_sure.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    followdialog.dismiss();
                    if (sureListener != null) {
                        sureListener.onClick(followdialog);
                    }
                }
            });
            btn_sure.setTag(followdialog);
        }
        if (StringUtil.isEmpty(cancle)) {
            btn_cancle.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            btn_cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    followdialog.dismiss();
                    if (cancleListener != null) {
                        cancleListener.onClick(followdialog);
                    }
                }
            });
            btn_cancle.setTag(followdialog);
        }

        // 只有一个按钮时使用单按钮背景
        if(btn_cancle.getVisibility() != View.VISIBLE || btn_sure.getVisibility() != View.VISIBLE){
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgother_new);
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgother_new);
        }

        followdialog.setContentView(view);
        // Outside touches do not close this box, but the back key still can, and that also fires
        // closeListener.
        followdialog.setCanceledOnTouchOutside(false);
        followdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (closeListener != null) {
                    closeListener.onClick(followdialog);
                }
            }
        });
        followdialog.show();
    }

    /**
     * 提示框
     */
    public static void showFollowDialog(Context context, String title, String content,
            String sure, String cancle, final View.OnClickListener sureListener,
            final View.OnClickListener cancleListener) {

        // Plain tip box built from the same layout. A non-null listener replaces the default
        // dismiss handler, so the box stays open unless the listener closes it itself, for example
        // with ((Dialog) v.getTag()).dismiss() using the Dialog stored as the button's tag.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_followsuccess_new,
                null);
        TextView  tv_title = (TextView) view.findViewById(R.id.tv_title);
        if(StringUtil.isEmpty(title)){
            tv_title.setVisibility(View.GONE);
        }
        tv_title.setText(title);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                followdialog.dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_warncontent);
        textView.setText(content);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        View bottom_line = (View) view.findViewById(R.id.bottom_line);
        // Hiding either button also hides bottom_line, so a one-button box has no separator.
        if (StringUtil.isEmpty(sure)) {
            btn_sure.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(sure);
            if (sureListener != null) {
                btn_sure.setOnClickListener(sureListener);
            } else {
                btn_sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_sure.setTag(followdialog);
        }
        if (StringUtil.isEmpty(cancle)) {
            btn_cancle.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            if (cancleListener != null) {
                btn_cancle.setOnClickListener(cancleListener);
            } else {
                btn_cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_cancle.setTag(followdialog);
        }

        // With fewer than two visible buttons, both take the single-button background; only when
        // both are visible do they keep the layout's own backgrounds.
        if(btn_cancle.getVisibility() != View.VISIBLE || btn_sure.getVisibility() != View.VISIBLE){
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgother_new);
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgother_new);
        }

        followdialog.setContentView(view);
        followdialog.show();
    }

    /**
     * 内容左对齐的提示框
     */
    public static void showFollowLeftDialog(Context context, String title, String content,
            String sure, String cancle, final View.OnClickListener sureListener,
            final View.OnClickListener cancleListener) {

        // Behaves like showFollowDialog on the left-aligned layout, except that an empty title is
        // not hidden: the title view stays visible with empty text.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_followsuccess_left_new, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                followdialog.dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_warncontent);
        textView.setText(content);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        View bottom_line = (View) view.findViewById(R.id.bottom_line);
        if (StringUtil.isEmpty(sure)) {
            btn_sure.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(sure);
            if (sureListener != null) {
                btn_sure.setOnClickListener(sureListener);
            } else {
                btn_sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_sure.setTag(followdialog);
        }
        if (StringUtil.isEmpty(cancle)) {
            btn_cancle.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            if (cancleListener != null) {
                btn_cancle.setOnClickListener(cancleListener);
            } else {
                btn_cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_cancle.setTag(followdialog);
        }

        if(btn_cancle.getVisibility() != View.VISIBLE || btn_sure.getVisibility() != View.VISIBLE){
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgother_new);
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgother_new);
        }

        followdialog.setContentView(view);
        followdialog.show();
    }

    /**
     * 通用的dialog弹框
     *
     * @param context
     * @param title
     * @param content
     * @param sure
     * @param cancle
     * @param sureListener
     * @param cancleListener
     */
    public static Dialog createCancelableDialog(Context context, String title, String content,
            String sure, String cancle, final View.OnClickListener sureListener,
            final View.OnClickListener cancleListener) {
        // Uses these defaults: not a system window, gravity -1 so the layout's content alignment
        // stays, drawableId 0 so no title image, and cancelable.
        return createFollowDialog(context, false, -1, title, 0, content, sure, cancle, sureListener,
                cancleListener, true);
    }

    /**
     * 通用的dialog弹框
     *
     * @param context
     * @param title
     * @param content
     * @param sure
     * @param cancle
     * @param sureListener
     * @param cancleListener
     * @param isCancelable
     */
    public static Dialog createDialogWithCancelable(Context context, String title, String content,
                                                    String sure, String cancle, final View.OnClickListener sureListener,
                                                    final View.OnClickListener cancleListener, boolean isCancelable) {
        // Uses the same defaults as createCancelableDialog except that isCancelable is passed
        // through, so false stops the back key and outside touches from closing the box.
        return createFollowDialog(context, false, -1, title, 0, content, sure, cancle, sureListener,
                cancleListener, isCancelable);
    }

    /**
     * Adds a title image when drawableId is positive; zero or a negative id hides it.
     */
    public static Dialog createDialogWithIcon(Context context, String title, int drawableId,String content,String sure,
            String cancle,final View.OnClickListener sureListener,
                                                   final View.OnClickListener cancleListener) {
        return createFollowDialog(context, false, -1, title, drawableId, content,
                sure,
                cancle, sureListener,
                cancleListener, true);
    }
    /**
     * 创建通用的dialog
     * @param context
     * @param gravity 内容区域对其方向
     * @param title 标题显示的内容
     * @param drawableId 标题区域的图片
     * @param content 内容
     * @param sure 确定按钮的文案说明
     * @param cancle 取消按钮的文案说明
     */
    public static Dialog createFollowDialog(Context context, boolean isSystemDialog, int gravity, String title, int drawableId,String content,String sure,
            String cancle,
            final View.OnClickListener sureListener,
            final View.OnClickListener cancleListener, boolean isCancelable) {

        // Builds, shows and returns the shared tip dialog. isCancelable governs only the back key
        // and outside touches; the close icon always dismisses. Unlike the other tip boxes,
        // bottom_line is left as the layout has it whatever buttons show.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        followdialog.setCancelable(isCancelable);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_followsuccess_new, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        ImageView iv_title_bg = (ImageView) view.findViewById(R.id.iv_title_bg);

        if (drawableId <= 0) {
            iv_title_bg.setVisibility(View.GONE);
        } else {
            iv_title_bg.setImageResource(drawableId);
            iv_title_bg.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                followdialog.dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_warncontent);
        textView.setText(content);

        // -1 means keep the layout's alignment; any other value, such as Gravity.LEFT, replaces
        // the content text's gravity.
        if (gravity != -1) {
            textView.setGravity(gravity);
        }

        // A system dialog gets the priority-phone window type and the AppUtils setup before
        // show(), the same treatment showDownlineDialog uses.
        if(isSystemDialog){
            followdialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
            AppUtils.setupSystemWindow(followdialog.getWindow());
        }

        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);

        // Each button is shown only when it has non-empty text. A given listener replaces the
        // default dismiss, and the dialog goes into the button's tag so that listener can close
        // it.
        if (StringUtil.isEmpty(sure)) {
            btn_sure.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(sure);
            if (sureListener != null) {
                btn_sure.setOnClickListener(sureListener);
            } else {
                btn_sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_sure.setTag(followdialog);
        }
        if (StringUtil.isEmpty(cancle)) {
            btn_cancle.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            if (cancleListener != null) {
                btn_cancle.setOnClickListener(cancleListener);
            } else {
                btn_cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_cancle.setTag(followdialog);
        }

        if(btn_cancle.getVisibility() != View.VISIBLE || btn_sure.getVisibility() != View.VISIBLE){
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgother_new);
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgother_new);
        }
        followdialog.setContentView(view);
        followdialog.show();
        return followdialog;
    }

    /**
     * 带副标题的提示框
     */
    public static void showFollowDialogWithSubtitle(final Context context, String title,
            String content,String content2, String sure, String cancle, final boolean cancelable, final View.OnClickListener sureListener, final View.OnClickListener cancleListener) {

        // Tip box with an optional second content line. When cancelable is false, the back key and
        // outside touches do nothing. The close icon then broadcasts CLOSE_RECVER instead of
        // dismissing, and this dialog stays showing.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_followsuccess_new, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelable) {
                    followdialog.dismiss();
                } else {
                    context.sendBroadcast(new Intent("CLOSE_RECVER"));
                }

            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_warncontent);
        textView.setText(content);
        TextView textView1 = (TextView) view.findViewById(R.id.tv_warncontent_2);
        View bottom_line = (View) view.findViewById(R.id.bottom_line);
        // The second line is shown only for a non-empty content2 and has no click handler here.
        if (StringUtil.isEmpty(content2)) {
            textView1.setVisibility(View.GONE);
        } else {
            textView1.setText(content2);
            textView1.setVisibility(View.VISIBLE);
        }

        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        if (StringUtil.isEmpty(sure)) {
            btn_sure.setVisibility(View.GONE);
            bottom_line.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(sure);
            if (sureListener != null) {
                btn_sure.setOnClickListener(sureListener);
            } else {
                btn_sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_sure.setTag(followdialog);
        }
        if (StringUtil.isEmpty(cancle)) {
            bottom_line.setVisibility(View.GONE);
            btn_cancle.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            if (cancleListener != null) {
                btn_cancle.setOnClickListener(cancleListener);
            } else {
                btn_cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_cancle.setTag(followdialog);
        }

        if(btn_cancle.getVisibility() != View.VISIBLE || btn_sure.getVisibility() != View.VISIBLE){
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgother_new);
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgother_new);
        }

        followdialog.setContentView(view);
        // cancelable drives both outside touches and the back key, and is applied after
        // setContentView and before show().
        followdialog.setCanceledOnTouchOutside(cancelable);
        followdialog.setCancelable(cancelable);
        followdialog.show();
    }

    /**
     * 设置名称弹窗
     * @param context
     * @param title
     * @param content
     * @param type
     * @param sure
     * @param sureListener
     * @param cancleListener
     */
    public static void showRemarkDialogBasic(Context context, String title,
            String content,int type, String sure,
            final RemarkSureListener sureListener,
            final View.OnClickListener cancleListener) {
        // Delegates to showRemarkDialogSetCancel, so outside touches do not close the box, and no
        // click listener is attached to the text field.
        showRemarkDialogSetCancel(context, title, content, type, sure, sureListener, cancleListener, null);

    }

    /**
     * 设置名称弹窗
     *
     * @param context
     * @param title
     * @param content
     * @param sure
     * @param sureListener
     */
    public static void showRemarkDialogSimple(Context context, String title,
            String content,int type, String sure,
            final RemarkSureListener sureListener) {
        // Delegates to showRemarkDialog with no close or field listener. That variant never calls
        // setCanceledOnTouchOutside, unlike the SetCancel variant.
        showRemarkDialog(context, title, content, type, sure, sureListener, null, null);

    }

    /**
     * 设置名称弹窗，最多12字
     *
     * @param context
     * @param title
     * @param content
     * @param sure
     * @param sureListener
     */
    public static void showRemarkDialog(final Context context, String title,
            String content,final int type,String sure,
            final RemarkSureListener sureListener, final View.OnClickListener clickCancelListener, final View.OnClickListener clickEditViewListener) {
        // Name-entry box whose type picks the hint, the warning and the limits: 0 is a group name
        // of 1-12, 1 a nickname of up to 12, 2 a remark of 0-12 with no check on confirm, and 3 a
        // tag of 1-6 with a 6-character input filter. Confirm does not close the box. sureListener
        // receives the dialog, the button and the trimmed text, must dismiss the box itself and
        // must not be null. Any other type value gets no hint and no check.
        final Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_setremark, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        final TextView tv_warn = (TextView) view.findViewById(R.id.tv_warn);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing dismisses the box first and then calls clickCancelListener with the
                // close icon view.
                dialog.dismiss();
                if (clickCancelListener != null) {
                    clickCancelListener.onClick(v);
                }
            }
        });
        final EditText editText = (EditText) view.findViewById(R.id.et_remarkname);
        // Text over 12 characters is cut to its first 12 with the cursor at the end, so pasting 15
        // characters leaves 12. setText re-enters this watcher with 12 characters, which passes
        // the check, so the cut stops there.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s!= null && s.length()>12){
                    String re = s.toString().substring(0,12);
                    editText.setText(re);
                    editText.setSelection(re.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the field gains focus, the window is asked to keep the soft keyboard visible.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // The field's click listener is optional and is only added when given.
        if (clickEditViewListener != null) {
            editText.setOnClickListener(clickEditViewListener);
        }

        if(type == 0){
            tv_warn.setText("设置1-12字的群名称");
            editText.setHint("请输入群名称");
        }else if(type == 1){
            tv_warn.setText("设置1-12字的名称");
            editText.setHint("请输入您在本群的昵称");
        }else if(type == 2){
            tv_warn.setText("设置0-12字的备注名称");
            editText.setHint("请输入名称");

        }else if(type == 3){
            tv_warn.setText("设置1-6字的标签名称");
            editText.setHint("请输入名称");
            // setFilters replaces the field's filters with a single 6-character limit for tags, on
            // top of the 12-character watcher.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        // Starting text over 12 characters is cut to 12 and the cursor placed at its end. Null or
        // empty content leaves the field empty, showing its hint.
        if (!StringUtil.isEmpty(content)) {
            if (content.length() > 12) {
                content = content.substring(0, 12);
            }
            editText.setText(content);
            editText.setSelection(content.length());
        }
        final Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        btn_sure.setText(sure);
        btn_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run on the trimmed text. For type 0, "   " fails as empty, and the length
                // must then be 1 to 12. Type 1 allows empty and rejects only more than 12; type 2
                // accepts anything; type 3 needs 1 to 6. A failed check toasts and returns with
                // the box still open.
                String content = editText.getText().toString().trim();
                if(type == 0){
                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(context, "请输入群名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.length() > 12||content.length() < 1) {
                        Toast.makeText(context, "请设置1-12字的群名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if(type == 1){
                    if (content.length() > 12) {
                        Toast.makeText(context, "设置1-12字的名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if(type == 2){
                }else if(type == 3){
                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(context, "请输入标签名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.length() > 6||content.length() < 1) {
                        Toast.makeText(context, "请设置1-6字的标签名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only when the type's checks pass; the box stays open until the listener
                // dismisses the dialog it is given.
                sureListener.onConfirm(dialog, btn_sure, content);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 设置名称弹窗，点击外部不关闭
     * @param context
     * @param title
     * @param content
     * @param type
     * @param sure
     * @param sureListener
     * @param clickCancelListener
     * @param clickEditViewListener
     */
    public static void showRemarkDialogSetCancel(final Context context, String title,
                                        String content,final int type,String sure,
                                        final RemarkSureListener sureListener, final View.OnClickListener clickCancelListener, final View.OnClickListener clickEditViewListener) {
        // Same form and rules as showRemarkDialog. The one difference is that outside touches
        // never close this box, which is set just before show().
        final Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_setremark, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        final TextView tv_warn = (TextView) view.findViewById(R.id.tv_warn);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickCancelListener != null) {
                    clickCancelListener.onClick(v);
                }
            }
        });
        final EditText editText = (EditText) view.findViewById(R.id.et_remarkname);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s!= null && s.length()>12){
                    String re = s.toString().substring(0,12);
                    editText.setText(re);
                    editText.setSelection(re.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        if (clickEditViewListener != null) {
            editText.setOnClickListener(clickEditViewListener);
        }

        if(type == 0){
            tv_warn.setText("设置1-12字的群名称");
            editText.setHint("请输入群名称");
        }else if(type == 1){
            tv_warn.setText("设置1-12字的名称");
            editText.setHint("请输入您在本群的昵称");
        }else if(type == 2){
            tv_warn.setText("设置0-12字的备注名称");
            editText.setHint("请输入名称");

        }else if(type == 3){
            tv_warn.setText("设置1-6字的标签名称");
            editText.setHint("请输入名称");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        if (!StringUtil.isEmpty(content)) {
            if (content.length() > 12) {
                content = content.substring(0, 12);
            }
            editText.setText(content);
            editText.setSelection(content.length());
        }
        final Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        btn_sure.setText(sure);
        btn_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                if(type == 0){
                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(context, "请输入群名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.length() > 12||content.length() < 1) {
                        Toast.makeText(context, "请设置1-12字的群名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if(type == 1){
                    if (content.length() > 12) {
                        Toast.makeText(context, "设置1-12字的名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if(type == 2){
                }else if(type == 3){
                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(context, "请输入标签名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.length() > 6||content.length() < 1) {
                        Toast.makeText(context, "请设置1-6字的标签名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // sureListener is called without a null check, so every caller of this form must
                // pass one.
                sureListener.onConfirm(dialog, btn_sure, content);
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fixed notice that the teacher page is offline. Its single button only dismisses, because no
     * listener is passed.
     */
    public static void showTeacherOfflineDialog(Context context){
        showFollowDialog(context,"提示","您查看的教师主页已经下线\n暂时无法查看","知道了",null,null,null);
    }

    /**
     * Any message under a fixed title, with one dismiss-only button; an empty txt still shows the
     * box, with no content text.
     */
    public static void showTipDialog(Context context, String txt){
        showFollowDialog(context,"提示",txt,"知道了",null,null,null);
    }

    // The payment screens call the tip dialog by this name.
    public static void showDialog(Context context, String title, String content, String sure, String cancle,
            View.OnClickListener sureListener, View.OnClickListener cancleListener) {
        // Passes straight to showFollowDialog, so a non-null listener replaces the default dismiss
        // and must close the box through the button's Dialog tag.
        showFollowDialog(context, title, content, sure, cancle, sureListener, cancleListener);
    }

    // An option list three quarters of the screen wide; the option's index is its String tag.
    public static Dialog showListDialog(Context context, String[] items, String title, View.OnClickListener listener) {
        // Width comes from MyApplication's screen width, and the list closes on the back key or an
        // outside touch.
        return createOptionDialog(context, title, items, MyApplication.getInstance().getScreenWidth(), listener);
    }

    /**
     * 提示框
     */
    public static void showSuccessFlagDialog(Context context, String title, String content, String sure,
                                             String cancle, boolean cancelable, final View.OnClickListener sureListener, final View.OnClickListener cancleListener) {
        // Success box whose sure listener is wrapped, so the dialog is dismissed first and the
        // listener then runs with the button. The cancel listener, by contrast, replaces the
        // dismiss entirely. cancelable governs the back key and outside touches.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_success_flag, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(content);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        if (StringUtil.isEmpty(sure)) {
            btn_sure.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(sure);
            if (sureListener != null) {
                btn_sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                        sureListener.onClick(v);
                    }
                });

            } else {
                btn_sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_sure.setTag(followdialog);
        }
        if (StringUtil.isEmpty(cancle)) {
            btn_cancle.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            if (cancleListener != null) {
                btn_cancle.setOnClickListener(cancleListener);
            } else {
                btn_cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btn_cancle.setTag(followdialog);
        }

        // Two visible buttons get their paired backgrounds, a different one for each; any other
        // case gives both the single-button background.
        if (btn_cancle.getVisibility() == View.VISIBLE &&
                btn_sure.getVisibility() == View.VISIBLE) {
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgotherthree);
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgothertwo);
        } else {
            btn_sure.setBackgroundResource(R.drawable.btn_loginbgother);
            btn_cancle.setBackgroundResource(R.drawable.btn_loginbgother);
        }

        followdialog.setContentView(view);
        followdialog.setCanceledOnTouchOutside(cancelable);
        followdialog.setCancelable(cancelable);
        followdialog.show();
    }

    /**
     * 转发
     *
     * @param context
     * @param sureClickListener
     */
    public static void showForwardDialog(Context context,String url,String name,int count,
                                         final View.OnClickListener sureClickListener) {
        // Forward confirmation showing an avatar, a name and a recipient count. With no listener,
        // tapping send does nothing; the send view only carries the dialog as its tag so a
        // listener can close it. Cancel dismisses, and the back key cannot close the box.
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_forward, null);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.layout_dialog_forward_iv_image);
        TextView tv_name = (TextView) view.findViewById(R.id.layout_dialog_forward_tv_name);
        TextView tv_count = (TextView) view.findViewById(R.id.layout_dialog_forward_tv_count);
        TextView tv_sure = (TextView) view.findViewById(R.id.layout_dialog_forward_tv_send);
        TextView tv_cancle = (TextView) view.findViewById(R.id.layout_dialog_forward_tv_cancel);
        // A non-empty url is loaded as a 100 by 100 thumbnail; an empty one sets default_avatar
        // directly.
        if(!StringUtil.isEmpty(url)){
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(url, 100, 100),imageView,R.drawable.default_avatar,null);
        }else {
            imageView.setImageResource(R.drawable.default_avatar);
        }
        // The count line shows only for a positive count, as the number followed by 人, so 3 shows
        // "3人"; zero or a negative count hides it.
        if(count>0){
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(count+"人");
        }else {
            tv_count.setVisibility(View.GONE);
        }
        tv_name.setText(name);
        if(sureClickListener != null){
            tv_sure.setOnClickListener(sureClickListener);
        }
        tv_sure.setTag(followdialog);
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                followdialog.dismiss();
            }
        });
        followdialog.setContentView(view);
        followdialog.setCancelable(false);
        followdialog.show();
    }
    /**
     * Lighter forward prompt: the title and the send text replace the layout's only when
     * non-empty. As in showForwardDialog, send does nothing without a listener, the dialog sits in
     * its tag and only cancel dismisses.
     */
    public static void showForwardSimpleDialog(Context context,String title,String sure,
            final View.OnClickListener sureClickListener) {
        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_forward2, null);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_tv_title);
        if(!StringUtil.isEmpty(title)){
            tv_title.setText(title);
        }
        TextView tv_sure = (TextView) view.findViewById(R.id.layout_dialog_forward_tv_send);
        if(!StringUtil.isEmpty(sure)){
            tv_sure.setText(sure);
        }
        TextView tv_cancle = (TextView) view.findViewById(R.id.layout_dialog_forward_tv_cancel);
        if(sureClickListener != null){
            tv_sure.setOnClickListener(sureClickListener);
        }
        tv_sure.setTag(followdialog);
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                followdialog.dismiss();
            }
        });
        followdialog.setContentView(view);
        followdialog.setCancelable(false);
        followdialog.show();

    }
    /**
     * Share confirmation showing the vo title through EmoticonHelper and its desc, plus a
     * free-text field. Sure passes the trimmed extra text to the listener and then dismisses;
     * shareVO and sureClickListener must not be null. The dialog is shown before its content goes
     * onto the window, then sized to the screen width minus 20dp and centered.
     */
    public static void showShareConfirmDialog(Context context, final ShareVO shareVO,final TextSureListener sureClickListener){
        final Dialog dialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_share, null);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        final EditText et_other_info = (EditText) contentView.findViewById(R.id.et_other_info);
        // Focus on the extra-info field asks the window to keep the soft keyboard visible.
        et_other_info.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        Button btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) contentView.findViewById(R.id.btn_cancle);
        btn_sure.setText("分享");
        tv_title.setText(EmoticonHelper.getEmoticonText(context, shareVO.title));
        tv_content.setText(shareVO.desc);
        btn_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sureClickListener.onTextEntered(et_other_info.getText().toString().trim());
                dialog.dismiss();

            }
        });

        btn_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(contentView);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = MyApplication.getInstance().getScreenWidth() - DensityUtil.dip2px(context, 20);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Receives the trimmed text from the share confirmation's extra field, which may be empty.
     */
    public interface TextSureListener {

        void onTextEntered(String text);
    }

    /**
     * Tap callback from showFollowSuccessFullDialog. It receives the dialog after dismiss() has
     * already been called on it.
     */
    public interface DialogClickListener {

        void onClick(Dialog dialog);
    }

    /**
     * Option list on an untitled AlertDialog. Each row closes the dialog and then calls
     * clickListener, and carries only its index as a String tag, not the dialog. The list is 280dp
     * wide. The dialog is shown only for a non-finishing Activity context, before the list is put
     * on its window.
     */
    public static Dialog showItemListDialog(final Context context, String[] itemTextList, int screenWidth, final View.OnClickListener clickListener) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        // 添加选择框
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < itemTextList.length; i++) {
            TextView tv = new TextView(context);
            tv.setTextSize(15);
            tv.setPadding(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.parseColor("#222222"));
            tv.setText(itemTextList[i]);
            tv.setBackgroundResource(R.drawable.state_list_item2);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            tv.setTag("" + i);
            ll.addView(tv);
        }

        ll.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 280), LinearLayout.LayoutParams.WRAP_CONTENT));
        // As with fillOptionDialog, a non-Activity context gets a dialog that is built and
        // returned but never shown.
        if (context instanceof Activity) {
            Activity _parameterActivity = (Activity) context;
            if (!_parameterActivity.isFinishing()) {
                dialog.show();
            }
        }
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(ll);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        return dialog;
    }


    /**
     * Custom dialog with an optional title and divider, an optional second line and up to two
     * buttons. Each given listener runs after the dialog is dismissed; without one, a button just
     * dismisses. When both buttons are visible, the divider between them shows; otherwise it is
     * hidden and both take the single-button background. cancelable governs the back key and
     * outside touches.
     */
    public static void showCustomDialog(Context context, String title ,String content,String content2, String sure,
                                        String cancle,final boolean cancelable, final View.OnClickListener sureListener, final View.OnClickListener cancleListener) {

        final Dialog followdialog = new Dialog(context, R.style.CustomDialogWhiteBg);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_custom, null);

        TextView  tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The title view is hidden here for an empty title. The later check also hides the
        // divider, and it sets the title text only when the title is non-empty.
        if(StringUtil.isEmpty(title)){
            tvTitle.setVisibility(View.GONE);
        }
        View  vDivider = (View) view.findViewById(R.id.v_divider);

        TextView tvContent = (TextView) view.findViewById(R.id.tv_warncontent);
        TextView tvContent2 = (TextView) view.findViewById(R.id.tv_warncontent2);

        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
        View  vDividerBtn = (View) view.findViewById(R.id.v_divider_btn);

        if (TextUtils.isEmpty(title)) {
            vDivider.setVisibility(View.GONE);
        } else {
            vDivider.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        tvContent.setText(content);

        if (TextUtils.isEmpty(content2)) {
            tvContent2.setVisibility(View.GONE);
        } else {
            tvContent2.setVisibility(View.VISIBLE);
            tvContent2.setText(content2);
        }

        if (TextUtils.isEmpty(sure)) {
            btnSure.setVisibility(View.GONE);
        } else {
            btnSure.setVisibility(View.VISIBLE);
            btnSure.setText(sure);
            if (sureListener != null) {
                btnSure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                        if(sureListener != null){
                            sureListener.onClick(v);
                        }
                    }
                });

            } else {
                btnSure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btnSure.setTag(followdialog);
        }

        if (TextUtils.isEmpty(cancle)) {
            btnCancle.setVisibility(View.GONE);
        } else {
            btnCancle.setText(cancle);
            btnCancle.setVisibility(View.VISIBLE);
            if (cancleListener != null) {
                btnCancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                        if(cancleListener != null){
                            cancleListener.onClick(v);
                        }
                    }
                });
            } else {
                btnCancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followdialog.dismiss();
                    }
                });
            }
            btnCancle.setTag(followdialog);
        }

        if(btnCancle.getVisibility() == View.VISIBLE && btnSure.getVisibility() == View.VISIBLE){
            vDividerBtn.setVisibility(View.VISIBLE);
        }else {
            btnSure.setBackgroundResource(R.drawable.btn_loginbgother_new);
            btnCancle.setBackgroundResource(R.drawable.btn_loginbgother_new);
            vDividerBtn.setVisibility(View.GONE);
        }

        followdialog.setContentView(view);
        followdialog.setCanceledOnTouchOutside(cancelable);
        followdialog.setCancelable(cancelable);
        followdialog.show();
    }

    /**
     * Menu of string resources: names holds resource ids, and each row shows getString of its id
     * and keeps the id as an Integer tag. A tap dismisses the dialog and passes that id, not the
     * row position, to listener, which must not be null. The dialog is shown before its content is
     * set on the window, and it closes on outside touches.
     */
    public static void showMenuDialog(final Activity context, final int[] names, final IndexClickListener listener) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < names.length; i++) {
            View v = View.inflate(context, R.layout.item_menu, null);
            TextView tv = (TextView) v.findViewById(R.id.tvName);
            tv.setText(context.getResources().getString(names[i]));
            tv.setTag(names[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick((Integer) v.getTag());
                }
            });
            contentView.addView(v);
        }

        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(contentView);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Confirm callback for the name-entry boxes. It receives the still-open dialog, the sure
     * button and the trimmed, checked text, and dismissing the dialog is up to the implementation.
     */
    public static interface RemarkSureListener{

        void onConfirm(Dialog dialog, Button sureBtn, String content);
    }
}
