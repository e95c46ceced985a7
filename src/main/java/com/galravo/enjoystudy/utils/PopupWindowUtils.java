/*
 * Builds and shows PopupWindow menus and full-screen dialogs entirely in code. The three menu
 * methods share one path: drop null or text-less ButtonVO entries from the caller's list, then
 * build one TextView per remaining entry inside a LinearLayout, with a divider before every entry
 * after the first. They then measure that layout with no size limit and combine its measured size
 * with the anchor's measured size to pick showAsDropDown offsets for the requested
 * DisplayPosition. The two dialog methods inflate a layout, wire its views to a callback that
 * receives the PopupWindow, and center it in the anchor's window with showAtLocation. No state is
 * kept between calls; each call creates its own PopupWindow.
 */
package com.galravo.enjoystudy.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.StaticLogUtils;

/**
 * 弹窗管理器
 */
public class PopupWindowUtils {

    /**
     * Side of the anchor view a menu is placed on; a null position matches no branch in the menu
     * methods, so the popup is built but never shown.
     */
    public enum DisplayPosition {LEFT, TOP, RIGHT, BOTTOM}

    /**
     * One menu entry; entries whose text is null or empty are removed from the list before any
     * view is built.
     */
    public static class ButtonVO {
        public String text;
        /**
         * Called on every click of the entry, after the optional dismiss.
         */
        public View.OnClickListener listener;
        /**
         * When true the popup is dismissed before listener runs; when false the menu stays open
         * after the click.
         */
        public boolean enabled = true;
    }

    /**
     * Receives the PopupWindow because the confirm button does not dismiss it; the implementation
     * decides whether to close it.
     */
    public interface ConfirmCallback {
        void onConfirm(final PopupWindow pw);
    }

    public interface RedEnvelopeCallback {
        void onClose();

        /**
         * pb is the loading overlay view from the layout, handed over so the implementation can
         * show progress while it works.
         */
        void onButtonClick(final PopupWindow pw, final View pb);

        /**
         * Gets the same popup and loading overlay as onButtonClick; neither click dismisses the
         * popup here.
         */
        void onLinkClick(final PopupWindow pw, final View pb);
    }

    /**
     * 显示带箭方形弹窗，定位方向由参数决定
     *
     * @param context  上下文
     * @param parent   参照view
     * @param position 弹窗显示位置 {@link DisplayPosition}
     * @param voList   按钮组对象 {@link ButtonVO},顺序从左到右
     */
    public static void showArrowMenu(Context context, View parent, DisplayPosition position, List<ButtonVO> voList) {
        // A null anchor or list shows nothing; a null context is not checked.
        if (parent == null || voList == null) {
            return;
        }
        int voListSize;
        // Walks backwards so remove(i) never shifts an index still to be visited; for [A, null, B]
        // index 2 is kept, index 1 removed, index 0 kept, leaving [A, B]. The caller's list itself
        // is changed.
        for (int i = (voList.size() - 1); i >= 0; i--) {
            ButtonVO buttonVO = voList.get(i);
            if (buttonVO == null || TextUtils.isEmpty(buttonVO.text)) {
                voList.remove(i);
            }
        }
        // The size is captured after filtering, so the later loop and the last-item check use the
        // cleaned count.
        if ((voListSize = voList.size()) == 0) {
            return;
        }
        final int popupWindowHeightDP = 45;// 整个弹窗高度
        final int popupWindowTextSizeSP = 15;// 文字大小
        final int popupWindowMargin = 3;// 弹窗与关联之间的间距
        final LinearLayout llContainer = new LinearLayout(context);
        llContainer.setGravity(Gravity.CENTER_VERTICAL);
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams llContainerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, popupWindowHeightDP));
        llContainer.setLayoutParams(llContainerLayoutParams);
        // The fourth argument makes the popup focusable, so it takes key input while shown.
        final PopupWindow pw = new PopupWindow(llContainer, LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, popupWindowHeightDP), true);
        // An empty background drawable together with setOutsideTouchable lets a tap outside the
        // popup close it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.AnimPraiseReplyPopupWindow);// 弹窗显示隐藏动画效果设置
        TextView tv;
        for (int i = 0; i < voListSize; i++) {
            final ButtonVO buttonVO = voList.get(i);
            tv = new TextView(context);
            // 15 on each side is passed through DensityUtil.dip2px, like every other size here, so
            // text width plus padding sets each button's width.
            tv.setPadding(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), 0);
            tv.setGravity(Gravity.CENTER);
            tv.setText(buttonVO.text);
            tv.setTextColor(context.getResources().getColor(android.R.color.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, popupWindowTextSizeSP);
            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, popupWindowHeightDP));
            // Background choice: first entry gets bg, last gets bg2, any middle one gets bg4; a
            // single entry takes the i == 0 branch only, and with two entries the second is the
            // last and gets bg2.
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.btn_contactorcomplain_bg);
            } else {
                // A one-wide divider as tall as the popup goes in before every entry after the
                // first, so n entries produce n - 1 dividers.
                final View split = new View(context);
                split.setBackgroundResource(R.color.color_434448);
                LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, popupWindowHeightDP));
                llContainer.addView(split, splitLayoutParams);
                if (i == (voListSize - 1)) {
                    tv.setBackgroundResource(R.drawable.btn_contactorcomplain_bg2);
                } else {
                    tv.setBackgroundResource(R.drawable.btn_contactorcomplain_bg4);
                }
            }
            // buttonVO and pw are final so each listener keeps its own entry and the popup it
            // belongs to.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonVO.enabled) {// 菜单是否消失
                        pw.dismiss();
                    }
                    buttonVO.listener.onClick(v);
                }
            });
            llContainer.addView(tv, tvLayoutParams);
        }
        // The arrow image is added after all buttons, so in this horizontal layout it sits to the
        // right of them and counts toward the measured width.
        final ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.pop_iconjiantou);
        LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llContainer.addView(iv, ivLayoutParams);
        // Passing 0 for both specs measures unspecified, so the measured size is what the content
        // wants; this is needed because the popup is not laid out yet when its offsets are
        // computed.
        llContainer.measure(0, 0);
        // showAsDropDown offsets are relative to the anchor's bottom-left corner. Here x moves the
        // popup its full width plus the margin to the left, and y = -(popupH + parentH) / 2 lines
        // up the two centers; with parentH 100 and popupH 40, y is -70, so the popup spans 30 to
        // 70 of the anchor's 100.
        if (DisplayPosition.LEFT.equals(position)) {// 显示在参照view的左侧
            pw.showAsDropDown(parent, -(llContainer.getMeasuredWidth() + DensityUtil.dip2px(context, popupWindowMargin)), -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight()) / 2);
        } else if (DisplayPosition.TOP.equals(position)) {// 显示在参照view的顶部
            pw.showAsDropDown(parent, -llContainer.getMeasuredWidth() / 2, -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight() + DensityUtil.dip2px(context, popupWindowMargin)));
        } else if (DisplayPosition.RIGHT.equals(position)) {// 显示在参照view的右侧
            pw.showAsDropDown(parent, parent.getMeasuredWidth() + DensityUtil.dip2px(context, popupWindowMargin), -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight()) / 2);
        } else if (DisplayPosition.BOTTOM.equals(position)) {// 显示在参照view的底部
            pw.showAsDropDown(parent, -llContainer.getMeasuredWidth() / 2, DensityUtil.dip2px(context, popupWindowMargin));
        }
    }

    /**
     * 显示不带箭头方形弹窗，定位方向由参数决定
     *
     * @param context  上下文
     * @param parent   参照view
     * @param position 弹窗显示位置 {@link DisplayPosition}
     * @param voList   按钮组对象 {@link ButtonVO},顺序从上到下
     */
    public static void showBoxedMenu(Context context, View parent, DisplayPosition position, List<ButtonVO> voList) {
        // Same guards and in-place filtering as showArrowMenu, including changes to the caller's
        // list.
        if (parent == null || voList == null) {
            return;
        }
        int voListSize;
        for (int i = (voList.size() - 1); i >= 0; i--) {
            ButtonVO buttonVO = voList.get(i);
            if (buttonVO == null || TextUtils.isEmpty(buttonVO.text)) {
                voList.remove(i);
            }
        }
        if ((voListSize = voList.size()) == 0) {
            return;
        }
        final int popupWindowMargin = 3;// 弹窗与关联之间的间距
        final LinearLayout llContainer = new LinearLayout(context);
        // Unlike the arrow menu, the visible background belongs to the container here, and the
        // popup window's own background is transparent.
        llContainer.setBackgroundResource(R.drawable.tanchuang);
        llContainer.setGravity(Gravity.CENTER);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams llContainerLayoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llContainer.setLayoutParams(llContainerLayoutParams);
        // The popup width is fixed at 100 and matches each row's width below, so text longer than
        // that is not given extra room.
        final PopupWindow pw = new PopupWindow(llContainer, DensityUtil.dip2px(context, 100), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A ColorDrawable with color 0 is fully transparent but still non-null, which lets outside
        // taps close the popup.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setOutsideTouchable(true);
        TextView tv;
        for (int i = 0; i < voListSize; i++) {
            final ButtonVO buttonVO = voList.get(i);
            tv = new TextView(context);
            tv.setPadding(DensityUtil.dip2px(context, 5), 0, DensityUtil.dip2px(context, 5), 0);
            tv.setGravity(Gravity.CENTER);
            tv.setText(buttonVO.text);
            tv.setTextColor(context.getResources().getColor(android.R.color.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Each row is a fixed 100 by 40, stacked top to bottom in list order.
            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 40));
            // In this vertical layout the divider is a one-tall line placed above every row but
            // the first.
            if (i != 0) {
                final View split = new View(context);
                split.setBackgroundResource(R.color.color_43);
                LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 1));
                llContainer.addView(split, splitLayoutParams);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonVO.enabled) {// 菜单是否消失
                        pw.dismiss();
                    }
                    buttonVO.listener.onClick(v);
                }
            });
            llContainer.addView(tv, tvLayoutParams);
        }
        // Measured the same way as the arrow menu so the LEFT, TOP and RIGHT offsets can use the
        // content's size.
        llContainer.measure(0, 0);
        if (DisplayPosition.LEFT.equals(position)) {// 显示在参照view的左侧
            pw.showAsDropDown(parent, -(llContainer.getMeasuredWidth() + DensityUtil.dip2px(context, popupWindowMargin)), -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight()) / 2);
        } else if (DisplayPosition.TOP.equals(position)) {// 显示在参照view的顶部
            pw.showAsDropDown(parent, -llContainer.getMeasuredWidth() / 2, -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight() + DensityUtil.dip2px(context, popupWindowMargin)));
        } else if (DisplayPosition.RIGHT.equals(position)) {// 显示在参照view的右侧
            pw.showAsDropDown(parent, parent.getMeasuredWidth() + DensityUtil.dip2px(context, popupWindowMargin), -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight()) / 2);
        } else if (DisplayPosition.BOTTOM.equals(position)) {// 显示在参照view的底部
            // BOTTOM uses a fixed left shift of 60 instead of half the measured width.
            pw.showAsDropDown(parent, -DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, popupWindowMargin));
        }
    }

    /**
     * 显示不带箭头压缩定宽弹窗，定位方向由参数决定
     *
     * @param context  上下文
     * @param parent   参照view
     * @param position 弹窗显示位置 {@link DisplayPosition}
     * @param voList   按钮组对象 {@link ButtonVO},顺序从左到右
     */
    public static void showCompactMenu(Context context, View parent, DisplayPosition position, List<ButtonVO> voList) {
        // Same guards and in-place filtering as the other menu methods.
        if (parent == null || voList == null) {
            return;
        }
        int voListSize;
        for (int i = (voList.size() - 1); i >= 0; i--) {
            ButtonVO buttonVO = voList.get(i);
            if (buttonVO == null || TextUtils.isEmpty(buttonVO.text)) {
                voList.remove(i);
            }
        }
        if ((voListSize = voList.size()) == 0) {
            return;
        }
        final int buttonWidthDP = 65;// 单个按钮宽度
        final int popupWindowHeightDP = 38;// 整个弹窗高度
        final int popupWindowMargin = 3;// 弹窗与关联之间的间距
        final int popupWindowTextSizeSP = 13;// 文字大小
        final int textPaddingLeftDP = 15;// 文字左侧填充
        final int textPaddingRightDP = 15;// 文字右侧填充
        // Divider is 1 wide and 17 tall, shorter than the 38-tall bar, so the container's
        // CENTER_VERTICAL gravity centers each one between buttons.
        final int dividerWidthP = 1;// 分割线宽度
        final int dividerHeightDP = 17;// 分隔线高度
        final LinearLayout llContainer = new LinearLayout(context);
        // The container carries the bar's background, and each button also gets its own background
        // by position below.
        llContainer.setBackgroundResource(R.drawable.btn_contactorcomplain_bg3);
        llContainer.setGravity(Gravity.CENTER_VERTICAL);
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams llContainerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, popupWindowHeightDP));
        llContainer.setLayoutParams(llContainerLayoutParams);
        final PopupWindow pw = new PopupWindow(llContainer, LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, popupWindowHeightDP), true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        TextView tv;
        for (int i = 0; i < voListSize; i++) {
            final ButtonVO buttonVO = voList.get(i);
            tv = new TextView(context);
            // setMinWidth keeps short labels at least 65 wide while longer text still grows past
            // it.
            tv.setMinWidth(DensityUtil.dip2px(context, buttonWidthDP));
            tv.setPadding(DensityUtil.dip2px(context, textPaddingLeftDP), 0, DensityUtil.dip2px(context, textPaddingRightDP), 0);
            tv.setGravity(Gravity.CENTER);
            tv.setText(buttonVO.text);
            tv.setTextColor(context.getResources().getColor(android.R.color.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, popupWindowTextSizeSP);
            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, popupWindowHeightDP));
            // Same first, middle and last background rule as showArrowMenu.
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.btn_contactorcomplain_bg);
            } else {
                final View split = new View(context);
                split.setBackgroundResource(R.color.color_3a3b3c);
                LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, dividerWidthP), DensityUtil.dip2px(context, dividerHeightDP));
                llContainer.addView(split, splitLayoutParams);
                if (i == (voListSize - 1)) {
                    tv.setBackgroundResource(R.drawable.btn_contactorcomplain_bg2);
                } else {
                    tv.setBackgroundResource(R.drawable.btn_contactorcomplain_bg4);
                }
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonVO.enabled) {// 菜单是否消失
                        pw.dismiss();
                    }
                    buttonVO.listener.onClick(v);
                }
            });
            llContainer.addView(tv, tvLayoutParams);
        }
        // Measured content size feeds the offsets below, which follow the same formulas as
        // showArrowMenu.
        llContainer.measure(0, 0);
        if (DisplayPosition.LEFT.equals(position)) {// 显示在参照view的左侧
            pw.showAsDropDown(parent, -(llContainer.getMeasuredWidth() + DensityUtil.dip2px(context, popupWindowMargin)), -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight()) / 2);
        } else if (DisplayPosition.TOP.equals(position)) {// 显示在参照view的顶部
            pw.showAsDropDown(parent, -llContainer.getMeasuredWidth() / 2, -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight() + DensityUtil.dip2px(context, popupWindowMargin)));
        } else if (DisplayPosition.RIGHT.equals(position)) {// 显示在参照view的右侧
            pw.showAsDropDown(parent, parent.getMeasuredWidth() + DensityUtil.dip2px(context, popupWindowMargin), -(llContainer.getMeasuredHeight() + parent.getMeasuredHeight()) / 2);
        } else if (DisplayPosition.BOTTOM.equals(position)) {// 显示在参照view的底部
            pw.showAsDropDown(parent, -llContainer.getMeasuredWidth() / 2, DensityUtil.dip2px(context, popupWindowMargin));
        }
    }

    /**
     * 显示禁止发布动态弹窗
     *
     * @param context         上下文
     * @param parent          参照view
     * @param confirmCallback 确定按钮监听器
     */
    public static void showCannotPublishDialog(final Context context, View parent, final ConfirmCallback confirmCallback) {
        // Inflated with no parent; the popup created below provides the window it is shown in.
        View view = View.inflate(context, R.layout.popup_window_student_can_not_publish_dynamic, null);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.rl_close);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tvButton = (TextView) view.findViewById(R.id.tv_button);
        // MATCH_PARENT in both directions makes the popup cover the whole window, and focusable is
        // true.
        final PopupWindow pw = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        // The confirm button leaves dismissal to the callback; with a null callback the click does
        // nothing and the popup stays open.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null) {
                    confirmCallback.onConfirm(pw);
                }
            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a page event before closing, so every close tap is recorded.
                StaticLogUtils.logPageEvent(context, "student_thread_list", "alert_clost_click");
                pw.dismiss();
            }
        });
        // The anchor only picks the window; Gravity.CENTER with zero offsets centers the
        // full-screen popup in it.
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示红包弹窗
     *
     * @param context          上下文
     * @param parent           参照view
     * @param headUrl          红包头像地址
     * @param name             弹窗主标题
     * @param message          消息文字
     * @param linkText         下方链接文字
     * @param redEnvelopeCallback 按钮、链接与关闭监听器
     */
    public static void showRedEnvelope(final Context context, View parent, String headUrl, String name, String message, String linkText, final RedEnvelopeCallback redEnvelopeCallback) {
        // Passes empty strings for the subtitle and button text, so the full overload hides both
        // and uses the larger link margin.
        showRedEnvelope(context, parent, headUrl, name, "", message, "", linkText, redEnvelopeCallback);
    }

    /**
     * 显示红包弹窗
     *
     * @param context          上下文
     * @param parent           参照view
     * @param headUrl          红包头像地址
     * @param name             弹窗主标题
     * @param desc             弹窗附标题
     * @param message          消息文字
     * @param buttonText       按钮文字
     * @param linkText         下方链接文字
     * @param redEnvelopeCallback 按钮、链接与关闭监听器
     */
    public static void showRedEnvelope(final Context context, View parent, String headUrl, String name, String desc, String message, String buttonText, String linkText, final RedEnvelopeCallback redEnvelopeCallback) {
        View view = View.inflate(context, R.layout.popup_window_red_envelope, null);
        RelativeLayout rlRedEnvelope = (RelativeLayout) view.findViewById(R.id.rl_red_envelope);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.rl_close);
        final RelativeLayout rlProgressLoading = (RelativeLayout) view.findViewById(R.id.rl_progress_loading);
        CircleImageView civHead = (CircleImageView) view.findViewById(R.id.civ_head);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        TextView tvButton = (TextView) view.findViewById(R.id.tv_button);
        LinearLayout llLink = (LinearLayout) view.findViewById(R.id.ll_link);
        TextView tvLink = (TextView) view.findViewById(R.id.tv_link);
        final PopupWindow pw = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        // The head image is loaded through AsyncImgLoadEngine with head_default passed as the
        // fallback image resource.
        AsyncImgLoadEngine.getInstance().loadImage(headUrl, civHead, R.drawable.head_default, null);
        // Empty name or message leaves whatever text the layout already defines instead of
        // clearing it.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        // The subtitle is shown only when desc is non-empty and is removed from layout (GONE)
        // otherwise.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        // The link row's bottom margin depends on whether the button is shown, so its existing
        // RelativeLayout params are read and changed in place.
        RelativeLayout.LayoutParams llLinkLayoutParams = (RelativeLayout.LayoutParams) llLink.getLayoutParams();
        if (!TextUtils.isEmpty(buttonText)) {
            tvButton.setVisibility(View.VISIBLE);
            tvButton.setText(buttonText);
            tvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redEnvelopeCallback != null) {
                        // Passes the loading overlay so the callback can show it while handling
                        // the click; the popup stays open until the callback dismisses it.
                        redEnvelopeCallback.onButtonClick(pw, rlProgressLoading);
                    }
                }
            });
            // With the button visible the link sits 23 from the bottom; with it hidden, 33.
            llLinkLayoutParams.bottomMargin = DensityUtil.dip2px(context, 23);
        } else {
            tvButton.setVisibility(View.GONE);
            // Clearing the listener keeps a hidden button from reacting to any click.
            tvButton.setOnClickListener(null);
            llLinkLayoutParams.bottomMargin = DensityUtil.dip2px(context, 33);
        }
        // Setting the params back after changing bottomMargin applies the new margin.
        llLink.setLayoutParams(llLinkLayoutParams);
        // The link row is shown and clickable only when linkText is non-empty.
        if (!TextUtils.isEmpty(linkText)) {
            llLink.setVisibility(View.VISIBLE);
            tvLink.setText(linkText);
            llLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redEnvelopeCallback != null) {
                        redEnvelopeCallback.onLinkClick(pw, rlProgressLoading);
                    }
                }
            });
        } else {
            llLink.setVisibility(View.GONE);
            llLink.setOnClickListener(null);
        }
        // Close always dismisses first and then tells the callback, so onClose runs after the
        // popup is gone.
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (redEnvelopeCallback != null) {
                    redEnvelopeCallback.onClose();
                }
            }
        });
        // Centered full-screen over the anchor's window, like showCannotPublishDialog.
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}
