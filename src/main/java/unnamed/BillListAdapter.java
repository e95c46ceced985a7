/*
 * Lists BillVO entries in a PullListView, with each row showing an icon thumbnail, the time,
 * amount and status, and a title joined from the type name and memo. Rows are reused through a
 * BillHolder kept in the row's tag. Tapping a row opens the bill's detail through ActivityLauncher
 * with its billingID. The activity's bLoadingLvImage flag is handed to the image loader on every
 * bind.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BillVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class BillListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private ArrayList<BillVO> bills;
	/**
	 * Passed with each icon request so the image loader can work with this list.
	 */
	private PullListView listView;

	public BillListAdapter(BaseActivity context, ArrayList<BillVO> mDatas, PullListView lv) {
		this.activity = context;
		this.bills = mDatas;
		this.listView = lv;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillHolder viewHolder;
		if (convertView == null) {
			viewHolder = new BillHolder();
			convertView = View.inflate(activity, R.layout.item_list_bill, null);
			viewHolder.iconImage = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.payStatusText = (TextView) convertView.findViewById(R.id.tv_pay_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BillHolder) convertView.getTag();
		}
		
		final BillVO vo = bills.get(position);
		// Requests a 120 by 120 thumbnail of the billing icon, with the default avatar decoded as
		// the fallback bitmap; the decode runs on every bind.
		AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(vo.billingIcon, 120, 120),
				viewHolder.iconImage, listView, activity.bLoadingLvImage, true, BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_avatar));
		viewHolder.timeText.setText(vo.payTime);
		viewHolder.moneyText.setText(vo.amount);
		viewHolder.payStatusText.setText(vo.statusText);
		// Type name and memo are joined by one space; by Java string concatenation, a null memo
		// shows as the text "null".
		String title = vo.billingTypeName + " " + vo.memo;
		viewHolder.titleText.setText(title);
		// The listener is set on every bind so that a recycled row opens the bill it now shows,
		// not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ActivityLauncher.openBillDetail(activity, vo.billingID, true);
				
			}
		});
		
		return convertView;
	}

	static class BillHolder {
		RoundAngleImageView iconImage;
		TextView titleText, timeText, payStatusText, moneyText;

		private BillHolder() {}
	}
}
