/*
 * Binds a list of CouponVO objects to coupon ticket rows and reuses inflated rows through a
 * ViewHolder kept in each row's tag. getView picks each row's colour, its free-or-amount layout
 * and its name and money text from the coupon's bgColor, status, calcType and money. It then hands
 * the remark to updateDescription. That method measures the remark after a short delay on a
 * Handler. If the remark wraps past one line, it collapses it and makes the "more" view open a
 * dialog with the full text.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.CouponVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 优惠券 适配器
 */
public class CouponAdapter extends BaseAdapter {

    private ArrayList<CouponVO> coupons;
    private Context context;

    public CouponAdapter(Context context, ArrayList<CouponVO> mDatas) {
        this.context = context;
        this.coupons = mDatas;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag, so each field below is set on every call or it would keep the
        // previous coupon's value.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_saleticket, null);
            viewHolder.ticketLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ticket);
            viewHolder.freeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_free);
            viewHolder.dyTicketLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dy_ticket);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_ticket_desc);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_ticket_time);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.selectStatus = (ImageView) convertView.findViewById(R.id.iv_select_status);

            viewHolder.descMore = (TextView) convertView.findViewById(R.id.tv_descMore);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CouponVO vo = coupons.get(position);
        // The ticket colour falls back to a fixed blue when bgColor is empty; status 0 or 2 then
        // overrides either choice with grey, so these two steps must stay in this order.
        if (!StringUtil.isEmpty(vo.bgColor)) {
            setBackgroundColor(viewHolder.ticketLayout, vo.bgColor);
        } else {
            setBackgroundColor(viewHolder.ticketLayout, "#5bb9ff");
        }
        if (vo.status == 0 || vo.status == 2) {
            setBackgroundColor(viewHolder.ticketLayout, "#cfcfcf");
        }

        // Only a calcType 0 coupon with money 0 shows the free layout; for example, calcType 0
        // with money 5, or calcType 1 with money 0, shows the amount layout instead.
        if (vo.calcType == 0 && vo.money == 0) {
            viewHolder.freeLayout.setVisibility(View.VISIBLE);
            viewHolder.dyTicketLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.freeLayout.setVisibility(View.INVISIBLE);
            viewHolder.dyTicketLayout.setVisibility(View.VISIBLE);
        }

        // For calcType 0 the coupon name goes into the money field and the separate name line is
        // hidden; otherwise the name line shows the name and the money field shows the amount.
        if (vo.calcType == 0) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            viewHolder.name.setText(vo.couponName);
            viewHolder.name.setVisibility(View.VISIBLE);
        }

        if (vo.calcType == 0) {
            viewHolder.money.setText(vo.couponName);
        } else {
            viewHolder.money.setText(vo.money + "");
        }
        // Reset to multi-line with "more" hidden before measuring, because a recycled row may
        // still be collapsed from an earlier long remark and would then report a single line.
        viewHolder.desc.setSingleLine(false);
        viewHolder.desc.setText(vo.remark);
        viewHolder.descMore.setVisibility(View.GONE);
        updateDescription(viewHolder.desc, viewHolder.descMore, vo.remark);
        // 添加过期显示
        viewHolder.time.setText(vo.endDate + "过期");
        viewHolder.selectStatus.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Waits 150 ms and then reads the line count. If the text is not laid out yet (0 lines), it
     * retries while the view is shown. Text longer than one line is collapsed to one line, and "more" opens
     * a dialog with the full remark.
     */
    private void updateDescription(final TextView tv_ticket_desc, final TextView tv_descMore, final String remark) {
        // new Handler() uses the calling thread's Looper, the UI thread that runs getView, so the
        // line count is read on the UI thread after layout has had time to run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tv_ticket_desc.getLineCount() == 0) {//尚未加载完成
                    // Posts another try only while the view is on screen; a hidden or detached
                    // view ends the chain instead of posting again.
                    if (tv_ticket_desc.isShown()) {
                        updateDescription(tv_ticket_desc, tv_descMore, remark);
                    }
                    return;
                }
                if (tv_ticket_desc.getLineCount() > 1) {
                    tv_ticket_desc.setSingleLine(true);
                    tv_descMore.setVisibility(View.VISIBLE);
                    tv_descMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog inflates its own layout; this local tv_ticket_desc
                            // shadows the row's view, so the full remark goes into the dialog
                            // rather than the collapsed row.
                            View view = View.inflate(context, R.layout.dialog_ticket_desc, null);
                            TextView tv_ticket_desc = (TextView) view.findViewById(R.id.tv_ticket_desc);
                            tv_ticket_desc.setText(remark);

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setView(view);
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    tv_descMore.setVisibility(View.GONE);
                }
            }
        }, 150);
    }

    /**
     * The view's background must be a GradientDrawable for the cast, and Color.parseColor throws
     * IllegalArgumentException on a malformed string. mutate() gives this view its own drawable
     * state, so recolouring one ticket does not recolour others that share the same resource.
     */
    private void setBackgroundColor(View v, String color) {
        GradientDrawable drawable = (GradientDrawable) v.getBackground().mutate();
        drawable.setColor(Color.parseColor(color));
    }

    /**
     * Child views found once per inflated row and cached in that row's tag.
     */
    static class ViewHolder {
        RelativeLayout ticketLayout;
        RelativeLayout freeLayout;
        RelativeLayout dyTicketLayout;
        TextView money;
        TextView desc;
        TextView time;
        TextView name;
        ImageView selectStatus;

        TextView descMore;
    }

}
