/*
 * Binds selectable coupons to rows and reports taps on a row's select control to the
 * OnSelectClickListener given to the constructor. Each row's look depends on couponType: type 0
 * shows a single amount, while type 1 shows a unit price, how many units can be used now and their
 * total. The adapter never changes a coupon's isCheck itself; the checked state is read from the
 * CouponVO on every bind, so the listener's owner updates it and refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.mine.SelectSaleTicketActivity;
import com.galravo.enjoystudy.vo.CouponVO;
import com.galravo.enjoystudy.R;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {

    private List<CouponVO> coupons;
    private Context context;
    private OnSelectClickListener listener;

    public SelectCouponAdapter(Context context, List<CouponVO> mDatas, OnSelectClickListener onSelectClick) {
        this.context = context;
        this.coupons = mDatas;
        this.listener = onSelectClick;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_layout_selectsaleticket, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.rule = (TextView) convertView.findViewById(R.id.tv_rule);
            viewHolder.valid = (TextView) convertView.findViewById(R.id.tv_valid);
            viewHolder.moneyCount = (TextView) convertView.findViewById(R.id.moneyCount);
            viewHolder.rmb = (TextView) convertView.findViewById(R.id.rmbView);
            viewHolder.countLeft = (TextView) convertView.findViewById(R.id.tv_count_left);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (coupons != null && coupons.size() > 0) {
            final CouponVO vo = coupons.get(position);

            // isCanSelect both enables and shows the select control, and the enabled state set
            // here then picks the row background below.
            if (vo.isCanSelect) {
                viewHolder.select.setEnabled(true);
                viewHolder.select.setVisibility(View.VISIBLE);
            } else {
                viewHolder.select.setEnabled(false);
                viewHolder.select.setVisibility(View.GONE);
            }

            if (vo.couponType == 0) {
                if (viewHolder.select.isEnabled()) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_item);
                } else {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_disable_item);
                }

                // calcType 0 with money 0 reads 免费券; otherwise calcType 0 or 1 shows the coupon
                // name.
                if (vo.calcType == 0 && vo.money == 0) {
                    viewHolder.money.setText("免费券");
                } else if(vo.calcType == 0 || vo.calcType == 1){
                    viewHolder.money.setText(vo.couponName);
                }
                viewHolder.moneyCount.setTextColor(0xffffb22b);
                viewHolder.rmb.setTextColor(0xffffb22b);

                viewHolder.countLeft.setText("");
                viewHolder.countLeft.setVisibility(View.GONE);

                viewHolder.moneyCount.setText("" + vo.money);
            } else if (vo.couponType == 1) {
                if (viewHolder.select.isEnabled()) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_item2);
                } else {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_disable_item);
                }
                viewHolder.money.setText(vo.couponName);
                viewHolder.moneyCount.setTextColor(0xffff712b);
                viewHolder.rmb.setTextColor(0xffff712b);

                SelectSaleTicketActivity activity = (SelectSaleTicketActivity)context;
                viewHolder.countLeft.setVisibility(View.VISIBLE);
                // The usable count is the smaller of the remaining count and the hourly allowance
                // times remaining hours, truncated to int. For example, leftCout 5, useCntPerHour
                // 2 and leftHourCount 1.5 give min(5, 3) = 3, so with money 10 the row reads
                // 10元x5张 with 3 usable and a total of 10 × 3.
                int canNum = Math.min(vo.leftCout, (int) (vo.useCntPerHour * vo.leftHourCount));
                String text = String.format("(%d元x%d张，本次可用%d张)", (int) vo.money, vo.leftCout, canNum);
                viewHolder.countLeft.setText(text);
                viewHolder.moneyCount.setText("" + (vo.money * canNum));
            }

            viewHolder.valid.setText("有效期至" + vo.endDate);

            // Listeners are set again on every bind, so a recycled row reports its current
            // position and coupon, not the ones it showed before.
            viewHolder.select.setSelected(vo.isCheck);
            viewHolder.rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vo != null) {
                        // Opens a dialog showing the coupon's remark as its usage rules, with a
                        // single confirm button.
                        DialogUtils.showFollowLeftDialog(context, "使用规则", vo.remark, "确定", null, null, null);
                    }
                }
            });

            viewHolder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(position, vo);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout itemLayout;
        TextView money;
        TextView rmb;
        ImageView select;
        TextView rule;
        TextView valid;
        TextView moneyCount;
        TextView countLeft;
    }

    /**
     * Callback for a tap on a row's select control, given that row's position and its coupon.
     */
    public interface OnSelectClickListener {
        public void onSelect(int position, CouponVO vo);
    }
}
