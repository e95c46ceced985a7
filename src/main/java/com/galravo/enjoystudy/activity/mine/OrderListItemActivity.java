/*
 * Shows the details of one order and wires the action buttons that suit its status, course type
 * and order type; the order comes from the launching Intent, or from saved state after recreation.
 * onCreate registers a broadcast receiver, then binds the views and the order in initViews, then
 * renders them in refreshOrderView, which must come after initViews because it reads both. The
 * shared order object drives the whole screen. The "update_list_order" receiver marks the order
 * refunded and re-runs refreshOrderView, which re-applies every visibility, text and listener from
 * scratch.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.OrderListVO;

import java.text.DecimalFormat;

import unnamed.ActivityLauncher;
import unnamed.DialogUtils;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class OrderListItemActivity extends BaseActivity {
	public LinearLayout item2Layout, orderPayLayout, couponPayLayout;
	public LinearLayout realPayLayout, item3Layout, allCourseHoursLayout, courseInfoLayout;
	/**
	 * Set in initViews from the Intent extra "Order" or the saved "orderListVO" entry; the
	 * receiver changes its status in place, and onSaveInstanceState writes it out, so it is both
	 * the display source and the state kept across recreation.
	 */
	private OrderListVO order;
	private TextView teacherNameView, statusView, payTimeView, orderPayView, couponPayView, realPayView, sumCourseHoursView, teacherArrangeDescView;
	private TextView teacherArrangeCourseView, courseRecordView, contactTeacherView, checkArrangeCourseView;
	private TextView buyAgainView, refundView, refundDetailView;
	private View courseContentView;
	private TextView courseTitleView;
	private OrderStatusReceiver statusReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list_item);
		// Registered before the views are bound; a broadcast is delivered on the main thread, so
		// it cannot be handled until onCreate, and with it initViews, has finished.
		registerStatusReceiver();
		initViews(savedInstanceState);
		refreshOrderView();
	}

	@Override
	public void onLeftNaviBtnClick(View view) {
		try {
			// A logging failure is caught and printed so the back navigation below still runs.
			StaticLogUtils.logPageEvent(this, "order_detail", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(view);
	}

	private void initViews(Bundle savedInstanceState) {
		initNavigation();
		// On first creation the order comes from the Intent; a recreated instance starts with
		// order null, so the second check loads the copy saved by onSaveInstanceState.
		if (savedInstanceState == null) {
			order = (OrderListVO) this.getIntent().getSerializableExtra("Order");
		}
		if (order == null && savedInstanceState != null) {
			order = (OrderListVO) savedInstanceState.getSerializable("orderListVO");
		}
		// View ids and fields do not match by name: tvCourseContent1 holds the teacher name and
		// tvCourseContent3 the order title.
		teacherNameView = (TextView) findViewById(R.id.tvCourseContent1);
		courseContentView = (View) findViewById(R.id.tvCourseContent2);
		courseTitleView = (TextView) findViewById(R.id.tvCourseContent3);
		statusView = (TextView) findViewById(R.id.tvStatus);
		payTimeView = (TextView) findViewById(R.id.tvPayTime);
		item2Layout = (LinearLayout) findViewById(R.id.ll_item2);
		orderPayLayout = (LinearLayout) findViewById(R.id.llOrderPay);
		orderPayView = (TextView) findViewById(R.id.tvOrderPay);
		couponPayLayout = (LinearLayout) findViewById(R.id.llCouponPay);
		couponPayView = (TextView) findViewById(R.id.tvCouponPay);
		realPayLayout = (LinearLayout) findViewById(R.id.llRealPay);
		realPayView = (TextView) findViewById(R.id.tvRealPay);
		item3Layout = (LinearLayout) findViewById(R.id.ll_item3);
		allCourseHoursLayout = (LinearLayout) findViewById(R.id.llAllCourseHours);
		sumCourseHoursView = (TextView) findViewById(R.id.tvSumCourseHours);
		courseInfoLayout = (LinearLayout) findViewById(R.id.llCourseInfo);
		teacherArrangeDescView = (TextView) findViewById(R.id.tvTeacherArrageCourseDesc);
		teacherArrangeCourseView = (TextView) findViewById(R.id.tvTeacherArrageCourse);
		courseRecordView = (TextView) findViewById(R.id.tvCourseRecord);
		checkArrangeCourseView = (TextView) findViewById(R.id.tvCheckArrangeCourse);
		contactTeacherView = (TextView) findViewById(R.id.tvContactTeacher);
		buyAgainView = (TextView) findViewById(R.id.tvBuyAgain);
		refundView = (TextView) findViewById(R.id.tvRefund);
		refundDetailView = (TextView) findViewById(R.id.tv_refundDetail);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存订单数据，重建时恢复
		outState.putSerializable("orderListVO", order);
	}

	private void refreshOrderView() {
		// 刷新订单信息
		teacherNameView.setText(order.teacherName);
		courseContentView.setVisibility(View.VISIBLE);
		courseTitleView.setText(order.orderTitle);
		// 设置状态的样式
		if (order.status == 4) {
			// Status 4 gets a gray badge and statuses 1 and 2 an orange one; any other status
			// keeps whatever background and color the layout or an earlier refresh set.
			statusView.setBackgroundResource(R.drawable.half_rounded_gray9_frame_solid);
			statusView.setText(order.statusText);
			statusView.setTextColor(getResources().getColor(R.color.white));
		} else if (order.status == 2 || order.status == 1) {
			statusView.setBackgroundResource(R.drawable.half_rounded_orange_frame_solid);
			statusView.setText(order.statusText);
			statusView.setTextColor(getResources().getColor(R.color.white));
		}
		// Visibility depends only on the text, so a status 2 order with empty statusText is styled
		// orange but still GONE.
		if(TextUtils.isEmpty( order.statusText)){
			statusView.setVisibility(View.GONE);
		}else{
			statusView.setVisibility(View.VISIBLE);
		}
		//设置退款按钮的功能逻辑
		OnClickListener clickRefund = new OnClickListener() {

			// isCanRefund 1 opens the refund flow for orderId, 2 shows a dialog sending the user
			// to the course assistant, and any other value shows a no-refundable-course dialog.
			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(OrderListItemActivity.this, "order_detail", "refund_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				//退款逻辑：根据服务器返回是否能退款的字段判断
				if(order.isCanRefund ==1){
					ActivityLauncher.openOrderRefund(OrderListItemActivity.this, order.orderId);
				}else{
					
					if(order.isCanRefund == 2){
						DialogUtils.showFollowDialog(OrderListItemActivity.this, "提示", "请联系课程助教进行退款", "知道了", null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											// The dialog is taken from the clicked view's tag;
											// when the tag is not a Dialog nothing is dismissed,
											// but the log event still fires.
											if (v.getTag() instanceof Dialog) {
												((Dialog) v.getTag()).dismiss();
											}

											StaticLogUtils.logPageEvent(OrderListItemActivity.this, "order_detail", "refund_topic_ok_click");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, null);
					}else{
						DialogUtils.showFollowDialog(OrderListItemActivity.this, "提示", "当前订单没有可退款的课程", "知道了", null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											if (v.getTag() instanceof Dialog) {
												((Dialog) v.getTag()).dismiss();
											}

											StaticLogUtils.logPageEvent(OrderListItemActivity.this, "order_detail", "refund_topic_ok_click");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, null);
					}
				}
			}
		};
		//设置再次购买按钮的功能逻辑
		OnClickListener clickBuyAgain = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(OrderListItemActivity.this, "user_order_detail", "buy_again_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An offline teacher gets a notice dialog instead of opening the teacher page by
				// teacherID.
				if (order.isOffline) {
					DialogUtils.showFollowDialog(OrderListItemActivity.this, "提示", "您查看的教师主页已经下线,暂时无法查看", "知道了", null, null, null);
				} else {
					ActivityLauncher.openTeacherDetail(OrderListItemActivity.this, order.teacherID);
				}
			}
		};
		//拨打电话
		OnClickListener clickCell = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When configMap is null no service number is available, so a toast replaces the
				// confirmation dialog.
				if (MyApplication.getInstance().configMap != null) {
					DialogUtils.showFollowDialog(OrderListItemActivity.this, "提示", "是否确定拨打客服电话？\n" + MyApplication.getInstance().configMap.get("service.online.phone") + "\n" + MyApplication.getInstance().configMap.get("service.online.phone.hinttext"), "立即拨打", "取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The empty-string prefix turns the config value into a String
							// whatever its type; this callback dials without dismissing the
							// dialog, unlike the navigation-bar version.
							ActivityLauncher.callMobile(OrderListItemActivity.this, "" + MyApplication.getInstance().configMap.get("service.online.phone"));
						}
					}, null);
				} else {
					showToast("获取客服电话失败");
				}
			}
		};
		//点击查看课程安排
		OnClickListener clickCheckArrangeCourse = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(OrderListItemActivity.this, "user_order_detail", "course_info_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ActivityLauncher.openOrderCourseInfo(OrderListItemActivity.this, order.orderId);
			}
		};
		// 查看课程的按钮的显示隐藏逻辑
		if (order.status == 2) {
			// Under status 2, course types 0 and 1 show the arrange-course label unless
			// isUnshowCheckArrageCourse hides the row, and type 2 shows the course label; any
			// other type leaves the row as it was. The parent LinearLayout is toggled so the whole
			// row appears or disappears with the button.
			if (order.courseType == 0 || order.courseType == 1) {
				// 根据是否隐藏查看排课的标记显示
				if (order.isUnshowCheckArrageCourse) {
					((LinearLayout) checkArrangeCourseView.getParent()).setVisibility(View.GONE);
				} else {
					((LinearLayout) checkArrangeCourseView.getParent()).setVisibility(View.VISIBLE);
					checkArrangeCourseView.setOnClickListener(clickCheckArrangeCourse);
					checkArrangeCourseView.setText(R.string.check_arrage_course);
				}
			} else if (order.courseType == 2) {
				// 显示「查看课程」
				((LinearLayout) checkArrangeCourseView.getParent()).setVisibility(View.VISIBLE);
				checkArrangeCourseView.setOnClickListener(clickCheckArrangeCourse);
				checkArrangeCourseView.setText(R.string.check_course);
			}
		} else {
			//其他情况，隐藏
			((LinearLayout) checkArrangeCourseView.getParent()).setVisibility(View.GONE);
		}
		// 设置退款，再次购买的显示逻辑
		if (order.status == 2) {
			// Status 2 with courseType 0 shows refund only; status 2 with any other type shows
			// both buy-again and refund.
			if (order.courseType == 0) {
				// 只显示 退款
				((LinearLayout) this.buyAgainView.getParent()).setVisibility(View.GONE);
				((LinearLayout) this.refundView.getParent()).setVisibility(View.VISIBLE);
				this.refundView.setOnClickListener(clickRefund);
				this.refundView.setText(R.string.refund);
			} else {
				// 其他订单显示 退款 再次购买
				((LinearLayout) this.buyAgainView.getParent()).setVisibility(View.VISIBLE);
				this.buyAgainView.setOnClickListener(clickBuyAgain);
				this.buyAgainView.setText(R.string.buy_agin);
				((LinearLayout) this.refundView.getParent()).setVisibility(View.VISIBLE);
				this.refundView.setOnClickListener(clickRefund);
				this.refundView.setText(R.string.refund);
			}
		} else {
			//隐藏退款
			if ((order.courseType == 0 || order.courseType == 1 || order.courseType == 2) && order.status ==1){
				// 只显示 再次购买 和客服
				((LinearLayout) this.buyAgainView.getParent()).setVisibility(View.VISIBLE);
				// For status 1 with course type 0, 1 or 2, the refund button is reused as a
				// customer-service call button with clickCell and the service-phone label. This is
				// why every branch re-sets both listener and text instead of relying on the
				// layout.
				this.buyAgainView.setOnClickListener(clickBuyAgain);
				this.buyAgainView.setText(R.string.buy_agin);
				
				((LinearLayout) this.refundView.getParent()).setVisibility(View.VISIBLE);
				this.refundView.setOnClickListener(clickCell);
				this.refundView.setText(R.string.service_phone);
			}else{
				// 其他订单只显示 再次购买
				((LinearLayout) this.refundView.getParent()).setVisibility(View.GONE);
				((LinearLayout) this.buyAgainView.getParent()).setVisibility(View.VISIBLE);
				this.buyAgainView.setText(R.string.buy_agin);
				this.buyAgainView.setOnClickListener(clickBuyAgain);
			}
			 
		}
		// A nonzero orderType overrides all the button choices above, leaving only contact-teacher
		// visible and hiding status, coupon, course info and total hours. The else branch restores
		// those sections because refreshOrderView can run again on the same views.
		if (order.orderType != 0) {
			// 只显示联系老师
			((LinearLayout) checkArrangeCourseView.getParent()).setVisibility(View.GONE);
			((LinearLayout) refundView.getParent()).setVisibility(View.GONE);
			((LinearLayout) buyAgainView.getParent()).setVisibility(View.GONE);
			((LinearLayout) contactTeacherView.getParent()).setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
			couponPayLayout.setVisibility(View.GONE);
			courseInfoLayout.setVisibility(View.GONE);
			allCourseHoursLayout.setVisibility(View.GONE);
		} else {
			statusView.setVisibility(TextUtils.isEmpty(order.statusText) ? View.GONE : View.VISIBLE);
			couponPayLayout.setVisibility(View.VISIBLE);
			courseInfoLayout.setVisibility(View.VISIBLE);
			allCourseHoursLayout.setVisibility(View.VISIBLE);
		}
		//设置下单时间
		payTimeView.setText(StringUtil.formatTime("MM月dd日 HH:mm", order.payTimeNum));
		// Amounts arrive as strings and are parsed here, hours to one decimal place and money to
		// two: sumCourseHours "3" shows 3.0 and orderPay "120.5" shows 120.50. A non-numeric
		// string makes Double.parseDouble throw NumberFormatException.
		DecimalFormat df1 = new DecimalFormat("0.0");
		sumCourseHoursView.setText(df1.format(Double.parseDouble(order.sumCourseHours)) + "小时");
		DecimalFormat df = new DecimalFormat("0.00");
		orderPayView.setText(df.format(Double.parseDouble(order.orderPay)) + "元");
		couponPayView.setText("-" + df.format(Double.parseDouble(order.couponPay)) + "元");
		realPayView.setText(df.format(Double.parseDouble(order.realPay)) + "元");
		// Course type 2 labels the arrangement row as a course schedule; other types label it as
		// the teacher's arrangement.
		if(order.courseType == 2){
			teacherArrangeDescView.setText("课程安排");
		}else{
			teacherArrangeDescView.setText("老师排课");
		}
		teacherArrangeCourseView.setText(order.teacherArrageCourse);
		courseRecordView.setText(order.finishHourCountDesc);
		contactTeacherView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (order != null) {
					try {
						StaticLogUtils.logPageEvent(OrderListItemActivity.this, "order_detail", "contact_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// teacherID is turned into a String by concatenation before the chat is
					// opened.
					ActivityLauncher.openChatWithTypeAndMobile(OrderListItemActivity.this, "" + order.teacherID, null, 1, false);
				}
			}
		});
		refundDetailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.openRefundDetail(OrderListItemActivity.this);
			}
		});
	}

	private void initNavigation() {
		setNaviHeadTitle("我的订单");
		setNaviRightButton("联系客服");
		setNaviLeftBackButton();
	}

	@Override
	public void onRightNaviBtnClick(View view) {
		// The base class handles the click first; then the click is logged and the service call is
		// offered. Here the confirm callback dismisses the dialog from the clicked view's tag
		// before dialing.
		super.onRightNaviBtnClick(view);
		try {
			StaticLogUtils.logPageEvent(this, "order_detail", "cs_phone_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (MyApplication.getInstance().configMap != null) {
			DialogUtils.createCancelableDialog(this, "提示", "是否确定拨打客服电话？\n" + MyApplication.getInstance().configMap.get("service.online.phone") + "\n" + MyApplication.getInstance().configMap.get("service.online.phone.hinttext"), "立即拨打", "取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 关闭提示弹出窗口
					Dialog dialog = (Dialog) v.getTag();
					if (dialog != null) {
						dialog.dismiss();
					}
					// 拨打客服电话
					ActivityLauncher.callMobile(OrderListItemActivity.this, "" + MyApplication.getInstance().configMap.get("service.online.phone"));
				}
			}, null);
		} else {
			showToast("获取客服电话失败");
		}
	}

	private void registerStatusReceiver() {
		statusReceiver = new OrderStatusReceiver();
		IntentFilter filter = new IntentFilter();
		// Only this action is handled; the receiver is paired with unregisterReceiver in
		// onDestroy.
		filter.addAction("update_list_order");
		registerReceiver(statusReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Any matching broadcast counts as a finished refund, whatever the Intent holds: status
	 * becomes 4 with refunded text and the view is rebuilt. With status no longer 2 or 1, the
	 * arrange-course and refund rows are hidden, buy-again stays, and the badge turns gray.
	 */
	class OrderStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			order.status = 4;
			order.statusText = "已退款";
			refreshOrderView();
		}
	}

}
