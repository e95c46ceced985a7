/*
 * Feeds a list widget with order rows, one per OrderListVO in the public orders list; the adapter
 * reads that list directly rather than a copy. getView inflates or reuses a row, and keeps its
 * child views plus the layout's default colors and status background in an OrderViewHolder stored
 * as the row's tag. It then fills the row from the order at that position. Rows are grouped by
 * payment month: a month header shows only when the order's year and month differ from the
 * previous order's, so groups form only when the list is ordered by payment time. Row taps go to
 * the listener given to setOnItemClickListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.OrderListVO;
import com.galravo.enjoystudy.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderListAdapter extends BaseAdapter {
	private Activity context;
	public ArrayList<OrderListVO> orders;
	private String currentMonth;

	public OrderListAdapter(Context context, ArrayList<OrderListVO> baseVOs) {
		// The cast throws ClassCastException if the Context passed in is not an Activity.
		this.context = (Activity) context;
		this.orders = baseVOs;
		// Computed once, at construction, as year-and-month text. An adapter that is kept past a
		// month boundary keeps treating the old month as the current one.
		currentMonth = StringUtil.formatTime("yyyy年MM月", new Date().getTime());
		
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever orders are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder viewHolder;
		// A recycled row already carries its holder, because the OrderViewHolder constructor sets
		// itself as the row's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_list_412,
					null);
			viewHolder = new OrderViewHolder(convertView);
		} else {
			viewHolder = (OrderViewHolder) convertView.getTag();
		}
		
		// date holds year and month, and month holds only the two-digit month. Both are compared
		// as text below.
		String date = StringUtil.formatTime("yyyy年MM月", orders.get(position).payTimeNum);
		String month = StringUtil.formatTime("MM", orders.get(position).payTimeNum);
		String mLastPosDate = "";

		// There are three label cases: the same year and month as currentMonth gives the fixed
		// "本月" label; the same year only gives the two-digit month plus 月, so March shows "03月";
		// any other year shows the full year-month string.
		if (date.contentEquals(currentMonth)) {
			viewHolder.monthText.setText("本月");
		} else if (date.split("年")[0].contentEquals(currentMonth.split("年")[0])){
			viewHolder.monthText.setText(month+"月");		
		} else {
			viewHolder.monthText.setText(date);
		}
		
		// Row 0 compares against the empty string, so its header shows as long as date is
		// non-empty. Any later row compares against the previous order's month.
		if (position == 0) {
			mLastPosDate = "";
		} else if(position >0){
			mLastPosDate = StringUtil.formatTime("yyyy年MM月", orders.get(position-1).payTimeNum); 
		}
		// Both branches set visibility, so a recycled row never keeps a header state left from
		// another position. For two consecutive orders paid in the same month, the second row
		// hides its header.
		if (mLastPosDate.contentEquals(date)) {
			viewHolder.monthLayout.setVisibility(View.GONE);
		} else {
			viewHolder.monthLayout.setVisibility(View.VISIBLE);
		}
		
		viewHolder.teacherNameText.setText(orders.get(position).teacherName);
		viewHolder.courseText.setText(orders.get(position).orderTitle);
		// Only status 4 (gray) and statuses 1 and 2 (orange) restyle the row. Any other status
		// shows the layout's default colors and badge background.
		if (orders.get(position).status == 4) {
			viewHolder.payText.setTextColor(context.getResources().getColor(
					R.color.font_99));
			viewHolder.payUnitText.setTextColor(context.getResources().getColor(
					R.color.font_99));
			viewHolder.statusText .setBackgroundResource(R.drawable.half_rounded_gray9_frame_solid);
			viewHolder.statusText.setText(orders.get(position).statusText);
			viewHolder.statusText.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (orders.get(position).status == 2
				|| orders.get(position).status == 1) {
			viewHolder.payText.setTextColor(context.getResources().getColor(
					R.color.font_fa9d25));
			viewHolder.payUnitText.setTextColor(context.getResources().getColor(
					R.color.font_fa9d25));
			viewHolder.statusText .setBackgroundResource(R.drawable.half_rounded_orange_frame_solid);
			viewHolder.statusText.setText(orders.get(position).statusText);
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			// Restores the defaults cached in the holder, because a recycled row may still carry
			// the gray or orange styling from an order with another status.
			viewHolder.payText.setTextColor(viewHolder.payTextColors);
			viewHolder.payUnitText.setTextColor(viewHolder.payUnitTextColors);
			viewHolder.statusText.setBackgroundDrawable(viewHolder.statusBackground);
			viewHolder.statusText.setText(orders.get(position).statusText);
			viewHolder.statusText.setTextColor(viewHolder.statusTextColors);
		}
		
		// This check runs after the status styling, so an empty statusText hides the badge
		// whatever the status is.
		if(TextUtils.isEmpty(orders.get(position).statusText)){
			viewHolder.statusText.setVisibility(View.GONE);
		}else{
			viewHolder.statusText.setVisibility(View.VISIBLE);
		}

		new OnClickListener() {
			@Override
			public void onClick(View v) {
					ActivityLauncher.openOrderCourseInfo((BaseActivity) context, orders.get(position) .orderId);
			}
		};
		viewHolder.payTimeText.setText(StringUtil.formatTime("MM月dd日 HH:mm", orders.get(position) .payTimeNum));

        // orderPay is text parsed with Double.parseDouble: null throws NullPointerException and
        // non-numeric text throws NumberFormatException, and either one escapes getView. The
        // "0.00" pattern always shows two decimals, so "12.5" becomes "12.50" and "3" becomes
        // "3.00".
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        SpannableStringBuilder orderpayStr = new SpannableStringBuilder(decimalFormat.format(Double.parseDouble(orders.get(position).orderPay)));

		Typeface customFont = Typeface.createFromAsset(context.getAssets() ,
				"fonts/DINCond-Bold.otf");
		viewHolder.payText.setTypeface(customFont );
		viewHolder.payText.setText(orderpayStr);

		// The listener field is read at tap time, so a listener set after binding still gets taps.
		// position is the value captured when the row was bound.
		viewHolder.itemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, orders.get(position));
				}
			}
		});
		
		return convertView;
	}

	static class OrderViewHolder {
		private LinearLayout itemLayout;
		private LinearLayout monthLayout;
		private TextView monthText;
		private TextView teacherNameText;
		private TextView courseText;
		private TextView statusText;
		private TextView payTimeText;
		private TextView payUnitText;
		private TextView payText;
		private ColorStateList payTextColors;
		private ColorStateList payUnitTextColors;
		private ColorStateList statusTextColors;
		private Drawable statusBackground;

		public OrderViewHolder(View view) {
			this.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
			this.monthLayout = (LinearLayout) view.findViewById(R.id.ll_MonthDate);
			this.monthText = (TextView) view.findViewById(R.id.tvMonthDate);
			this.teacherNameText = (TextView) view.findViewById(R.id.tvTeacherName);
			this.courseText = (TextView) view.findViewById(R.id.tvCourseContent);
			this.statusText = (TextView) view.findViewById(R.id.tvStatus);
			this.payTimeText = (TextView) view.findViewById(R.id.tvPayTime);
			this.payUnitText = (TextView)view.findViewById(R.id.tvOrderPayUit);
			this.payText = (TextView) view.findViewById(R.id.tvOrderPay);
			// The colors and background are read here, before getView restyles anything, so they
			// are the layout's own defaults. The neutral status branch restores them.
			this.payTextColors = this.payText.getTextColors();
			this.payUnitTextColors = this.payUnitText.getTextColors();
			this.statusTextColors = this.statusText.getTextColors();
			this.statusBackground = this.statusText.getBackground();
			// Pairs with getTag in getView; the cast there relies on every inflated row passing
			// through this constructor.
			view.setTag(this);
		}
	}

	/**
	 * Null until setOnItemClickListener is called. Taps made before that are ignored.
	 */
	private OrderClickListener listener;

	public void setOnItemClickListener(OrderClickListener listener) {
		this.listener = listener;
	}

	public interface OrderClickListener {
		public void onItemClick(int position, OrderListVO order);
	}

}
