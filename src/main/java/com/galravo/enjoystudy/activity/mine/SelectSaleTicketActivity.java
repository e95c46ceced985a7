/*
 * Lets the user pick coupons for an order and returns the chosen coupon IDs and their total value.
 * It fetches the coupon list for the teacher, course, hour count and amount passed in the Intent.
 * Coupons that share a positive template ID are folded into one row. Checked rows feed a least
 * common multiple, selectedMultiple, which refreshSelectable uses to enable or disable the other
 * rows. Template rows also share the course's hours, so the hours one row uses reduce what is left
 * for the others. On finish, collectSelected expands checked rows back into coupon IDs and a money
 * total, returned with RESULT_OK.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CouponVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SelectCouponAdapter;
import unnamed.RequestNetworkProxy;
import unnamed.AppUtils;
import unnamed.StaticLogUtils;

/**
 * Acts as both the pull list's listener and the adapter's select callback, so onRefresh,
 * onLoadMore and onSelect all land in this activity.
 */
public class SelectSaleTicketActivity extends BaseActivity implements
		PullListView.PullListViewListener, SelectCouponAdapter.OnSelectClickListener {

	/**
	 * 课时
	 */
	public double hourCount;
	/**
	 * 获取优惠券列表 请求参数
	 */
	private long teacherId;
	/**
	 * Sent with the coupon request; courseType 2 sends classCourseId, any other type sends
	 * subjectId instead.
	 */
	private int courseType;
	private int subjectId;
	private long classCourseId;
	/**
	 * 支付金额
	 */
	private double amount;
	/**
	 * 优惠券列表listView
	 */
	private PullListView listView;
	/**
	 * 优惠券列表适配器
	 */
	private SelectCouponAdapter adapter;
	/**
	 * 优惠券列表数据，同一模板的优惠券合并为一项
	 */
	private List<CouponVO> coupons = new ArrayList<CouponVO>();
	/**
	 * 按模板分组的优惠券
	 */
	private HashMap<Integer, ArrayList<CouponVO>> couponsByTemplate = new HashMap<Integer, ArrayList<CouponVO>>();

	/**
	 * Paging state; updateUi sets hasMore to false on every reply, and pageIndex 1 makes it clear
	 * the list first.
	 */
	private boolean hasMore = true;
	private int pageIndex = 1;

	/**
	 * 当前所选择的优惠券ID
	 */
	private List<Long> selectedCouponIds = new ArrayList<Long>();

	/**
	 * 选择的优惠券倍数集合的最小公倍数
	 */
	private long selectedMultiple = 0;
	/**
	 * 选择的优惠券的总价格
	 */
	private double couponAmount = 0;

	/**
	 * 已选中的模板优惠券
	 */
	public ArrayList<CouponVO> selectedCoupons = new ArrayList<CouponVO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectsaleticket);
		teacherId = getIntent().getLongExtra("teacherID", 0);
		courseType = getIntent().getIntExtra("courseType", 0);
		subjectId = getIntent().getIntExtra("subjectID", 0);
		classCourseId = getIntent().getLongExtra("classCourseID", 0);
		hourCount = getIntent().getDoubleExtra("hourCount", 0.00);
		amount = getIntent().getDoubleExtra("amount", 0.00);
		if (selectedCouponIds == null) {
			selectedCouponIds = new ArrayList<Long>();
		}
		// collectSelected resets couponAmount to 0 and sums it again, so this incoming value is
		// replaced once the first reply arrives.
		couponAmount = getIntent().getDoubleExtra("couponAmount", 0.00);
		initViews();
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		StaticLogUtils.onEvent(this, "teacher_detail_enroll_coupon_list",
				"back_click", "type", courseType + "");
		super.onLeftNaviBtnClick(v);
	}

	/**
	 * 初始化Views
	 */
	public void initViews() {
		setNaviHeadTitle("使用优惠券");
		listView = (PullListView) findViewById(R.id.activtiy_selectsaleticket_listview);
		adapter = new SelectCouponAdapter(this, coupons, this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		setPullListView(listView);
		showProgressBar();
		// The reply is handled in updateUi under request type 0.
		requestCouponList();
	}

	/**
	 * 获取优惠券列表
	 */
	public void requestCouponList() {
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			// 老师id
			bundle.putLong("json_prefixteacherID", teacherId);
			// 课程类型
			bundle.putInt("json_prefixcourseType", courseType);
			// Class courses (type 2) are identified by classCourseID; other course types are
			// identified by subjectID.
			if (courseType == 2) {
				// 班课id
				bundle.putLong("json_prefixclassCourseID", classCourseId);
			} else {
				// 科目id
				bundle.putInt("json_prefixsubjectID", subjectId);
			}
			// 课时数
			bundle.putDouble("json_prefixhourCount", hourCount);
			// 支付金额
			bundle.putDouble("json_prefixamount", amount);
			String url = host + "/v3/student/coupon/ordercouponlist";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);
		} catch (Exception e) {
			// If the request cannot be built or sent, the progress bar and pull indicators are
			// reset so the list does not stay in a loading state.
			hideProgressBar();
			stopLoading();
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting pageIndex to 1 makes updateUi clear the old rows before adding the new reply.
		hasMore = true;
		pageIndex = 1;
		requestCouponList();
	}

	@Override
	public void onLoadMore(int totalItemCount) {
		if (!hasMore) {
			stopLoading();
			return;
		}

		// The page only advances when rows are already shown.
		if (coupons != null && coupons.size() > 0) {
			pageIndex++;
			requestCouponList();
		}
	}

	@Override
	protected void updateListViewWhenIdle() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void stopLoading() {
		// Posted to the list view so the stop calls run on the UI thread.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				// hasMore is false after any reply, so the footer is told there are no further
				// pages.
				listView.notifyLoadMore(hasMore);
			}
		});
	}

	@Override
	protected void updateUi(BaseResult result, int requestType, String url,
			Bundle bundle, String json, boolean parseFromCache) {
		super.updateUi(result, requestType, url, bundle, json, parseFromCache);
		hideProgressBar();
		switch (requestType) {
		case 0:
			hasMore = false;
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.optInt("status") == 200) {
					// Must run before coupons and couponsByTemplate are cleared: it expands the
					// old checked rows through the old grouping into selectedCouponIds, which the
					// loop below uses to re-check matching coupons.
					collectSelected();
					if (pageIndex == 1) {
						coupons.clear();
					}
					couponsByTemplate.clear();
					JSONObject data = jsonObject.optJSONObject("data");
					JSONArray couponListArray = data
							.optJSONArray("couponList");
					if (couponListArray != null && couponListArray.length() > 0) {
						for (int i = 0; i < couponListArray.length(); i++) {
							CouponVO couponVO = CouponVO
									.buildFromJson(couponListArray.optJSONObject(i));
							// 判断是否之前已经选择了一些优惠券
							if (selectedCouponIds != null
									&& selectedCouponIds.size() > 0
									&& selectedCouponIds
											.contains(couponVO.couponID)) {
								couponVO.isCheck = true;
							}
							// 若存在该模板，则加入该模板优惠券，反之则添加该模板
							if (couponsByTemplate.get(couponVO.templateID) == null) {
								ArrayList<CouponVO> list = new ArrayList<CouponVO>();
								couponsByTemplate
										.put(couponVO.templateID, list);
							}
							ArrayList<CouponVO> list = couponsByTemplate
									.get(couponVO.templateID);
							if (list != null) {
								list.add(couponVO);
							}
						}
						// 遍历Map转为List;
						Set<Map.Entry<Integer, ArrayList<CouponVO>>> set = couponsByTemplate
								.entrySet();
						Iterator<Map.Entry<Integer, ArrayList<CouponVO>>> it = set
								.iterator();
						while (it.hasNext()) {
							Map.Entry<Integer, ArrayList<CouponVO>> entry = it
									.next();
							ArrayList<CouponVO> list = entry.getValue();
							if (list.size() > 0) {
								// 只取第一个
								CouponVO cvo = list.get(0);
								// 优惠券模板
								if (cvo.templateID > 0) {
									// 合并同一模板的优惠券，非模板券逐张显示
									int leftCount = list.size();
									// The row for a template stands for the whole group; for
									// example, 5 coupons with the same template give one row with
									// leftCout 5.
									cvo.leftCout = leftCount;
									// 剩余课时 若未选择则为 总课时
									double leftHourCount = hourCount;
									int forCount = 0;
									for (CouponVO couponVO : list) {
										if (selectedCouponIds
												.contains(couponVO.couponID)) {
											forCount++;
										}
									}

									// When some coupons of the group were already selected, the
									// row's hours become selected count / useCntPerHour. For
									// example, 4 selected with useCntPerHour 2 gives 2 hours.
									// Otherwise the row keeps the full hourCount.
									if (forCount != 0) {
										leftHourCount = forCount
												/ cvo.useCntPerHour;
									}
									cvo.leftHourCount = leftHourCount;
									coupons.add(cvo);
								} else {
									for (int i = 0; i < list.size(); i++) {
										coupons.add(list.get(i));
									}
								}
							}
						}
					}

					// Recomputed from the rebuilt rows, since their check flags may differ from
					// the previous list.
					selectedMultiple = calcMultiple(coupons);
					refreshSelectable();
					adapter.notifyDataSetChanged();

					if (coupons != null && coupons.size() > 0)
						findViewById(R.id.empty).setVisibility(View.GONE);
					else
						findViewById(R.id.empty).setVisibility(View.VISIBLE);

				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after success, error status and parse failure alike, so the pull indicators
			// always stop.
			stopLoading();
			break;
		}
	}

	/**
	 * 计算已选中coupons的最小公倍数
	 * 
	 * @param list
	 * @return
	 */
	public long calcMultiple(List<CouponVO> list) {
		// Starts at 0, which refreshSelectable reads as nothing selected. Each checked row's
		// multiple is folded in with AppUtils.lcm.
		long multiple = 0;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isCheck) {
					multiple = AppUtils.lcm(multiple, list.get(i).multiple);
				}
			}
		}
		return multiple;
	}

	@Override
	public void onSelect(int position, CouponVO couponVO) {
		// Unchecking recomputes the LCM over all rows that are still checked, because one value
		// cannot be taken back out of an LCM. Checking just folds the new multiple into the
		// current value. For a template row only its first coupon ID is recorded here;
		// collectSelected later expands it to the right number of coupons.
		if (couponVO.isCheck) {// 取消
			couponAmount -= couponVO.money;
			selectedCouponIds.remove(couponVO.couponID);
			coupons.get(position).isCheck = false;
			selectedMultiple = calcMultiple(coupons);
			refreshSelectable();
			adapter.notifyDataSetChanged();
		} else {
			couponAmount += couponVO.money;
			selectedCouponIds.add(couponVO.couponID);
			coupons.get(position).isCheck = true;
			selectedMultiple = AppUtils.lcm(selectedMultiple, couponVO.multiple);
			refreshSelectable();
			adapter.notifyDataSetChanged();
		}
		// The analytics event differs by course type; only types 0 and 2 include the coupon ID.
		if (courseType == 0) {
			StaticLogUtils.onEvent(this, "teacher_detail_enroll_coupon_list",
					"coupon_click", "couponid", couponVO.couponID + "", "type",
					courseType + "");
		} else if (courseType == 1) {
			StaticLogUtils.onEvent(this, "teacher_detail_enroll_coupon_list",
					"coupon_list_click", "type", courseType + "");

		} else if (courseType == 2) {
			StaticLogUtils.onEvent(this, "teacher_detail_enroll_coupon_list",
					"coupon_click", "couponid", couponVO.couponID + "", "type",
					courseType + "");
		}

	}

	/**
	 * 刷新优惠券是否可以选择：已选中的可选，未选中的需已选倍数能被其prime整除，
	 * 模板券还需有剩余课时
	 */
	public void refreshSelectable() {
		// selectedCoupons is rebuilt on each call from the rows' check flags.
		selectedCoupons.clear();
		if (coupons != null && coupons.size() > 0) {
			for (CouponVO couponVO : coupons) {
				if (selectedMultiple == 0) {
					couponVO.isCanSelect = true;
				} else {
					if (couponVO.isCheck) {
						couponVO.isCanSelect = true;
					} else {
						// An unchecked row stays selectable only when the current LCM is divisible
						// by its prime. For example, a selectedMultiple of 6 allows prime 3 but
						// not prime 5.
						couponVO.isCanSelect = (selectedMultiple % couponVO.prime == 0);
					}
				}
				if (couponVO.templateID > 0 && couponVO.isCheck) {
					selectedCoupons.add(couponVO);
				}
			}

			// Hours already used by the checked template rows. Each row counts the smaller of its
			// leftHourCount and leftCout / useCntPerHour. For example, leftHourCount 10, leftCout
			// 6 and useCntPerHour 2 use 3 hours.
			double totalHourCount = 0;
			for (CouponVO couponVO : selectedCoupons) {
				totalHourCount += Math.min(couponVO.leftHourCount,
						couponVO.leftCout / couponVO.useCntPerHour);
			}
			// For unchecked template rows this replaces the prime-based result. With hourCount 10
			// and 3 hours used, they get 7 hours and stay selectable. When nothing is left, they
			// are disabled.
			for (CouponVO couponVO : coupons) {
				if (couponVO.templateID > 0 && !couponVO.isCheck) {
					couponVO.leftHourCount = hourCount - totalHourCount;
					if (couponVO.leftHourCount <= 0)
						couponVO.isCanSelect = false;
					else
						couponVO.isCanSelect = true;
				}
			}
		}
	}

	/**
	 * 将优惠券选中的bean，收集成List<Long> 同时合并课时优惠券,算出所有选中的优惠券价格总和
	 */
	private void collectSelected() {
		// Rebuilds the IDs and the money total purely from the rows' check flags, so it can run at
		// any time before couponsByTemplate is rebuilt.
		if (selectedCouponIds == null)
			selectedCouponIds = new ArrayList<Long>();
		selectedCouponIds.clear();
		couponAmount = 0;
		if (coupons != null && coupons.size() > 0) {
			for (int i = 0; i < coupons.size(); i++) {
				if (coupons.get(i).isCheck) {
					// 非课时券 加入一张
					if (coupons.get(i).templateID <= 0) {
						selectedCouponIds.add(coupons.get(i).couponID);
						couponAmount += coupons.get(i).money;
					} else {
						// 课时券 根据使用课时，加入相应的张数
						CouponVO cvo = coupons.get(i);
						// Relies on couponsByTemplate still holding this template's group, in the
						// same order used when the row was built.
						ArrayList<CouponVO> list = couponsByTemplate
								.get(cvo.templateID);
						// 根据实际课时数与优惠券可使用课时数来控制使用数量
						int n = Math.min(cvo.leftCout,
								(int) (cvo.useCntPerHour * cvo.leftHourCount));
						// 使用前n张
						for (int k = 0; k < n; k++) {
							selectedCouponIds.add(list.get(k).couponID);
							couponAmount += list.get(k).money;
						}
					}
				}
			}
		}
	}

	/**
	 * Overriding finish means a close that goes through finish always hands back the current
	 * selection with RESULT_OK.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		collectSelected();
		// The boxed IDs are copied into a primitive long[] for the Intent extra.
		long[] longs = new long[selectedCouponIds.size()];
		for (int i = 0; i < selectedCouponIds.size(); i++) {
			longs[i] = selectedCouponIds.get(i);
		}
		intent.putExtra("couponIDs", longs);
		intent.putExtra("couponAmount", couponAmount);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
}
