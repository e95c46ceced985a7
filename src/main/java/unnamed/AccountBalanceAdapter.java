/*
 * Feeds a PullListView with one row per BillNewVO and reuses inflated rows through an
 * AccountBalanceHolder kept in each row's tag. getView picks the row background from the row's
 * place in the list, splits the amount string at its decimal point into two text views set in a
 * bold font from assets, and colours the status and amount from billingType and status. Rows with
 * billingType 4 that carry pictures show a thumbnail of the first picture and a count, and tapping
 * the thumbnail opens PhotoViewActivity with the whole list. When such rows appear, the context
 * must be a BaseActivity, because it is cast to reach its image loading flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BillNewVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class AccountBalanceAdapter extends BaseAdapter{

	private Context context;
	private List<BillNewVO> billNewVOs;
	/**
	 * Handed to the image loader together with the activity's loading flag when a picture
	 * thumbnail is requested for a row of this list.
	 */
	private PullListView listView;
	/**
	 * Loaded once per adapter and applied only when a row is first inflated, so recycled rows keep
	 * the font without reading the asset again.
	 */
	private final Typeface typeface;

	public AccountBalanceAdapter(Context context, List<BillNewVO> billNewVOs, PullListView listView) {
		this.context = context;
		this.billNewVOs = billNewVOs;
		this.listView = listView;
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/DINCond-Bold.otf");
	}

	public int getCount() {
		return billNewVOs.size();
	}

	public Object getItem(int item) {
		return billNewVOs.get(item);
	}

	/**
	 * The position serves as the item ID, so an ID follows the row's place rather than the bill
	 * itself.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		AccountBalanceHolder accountBanlanceListHolder;

		// Rows are inflated only when there is none to recycle, and the holder caches every child
		// lookup so recycled rows skip findViewById.
		if (convertView == null) {
			accountBanlanceListHolder = new AccountBalanceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_accountbanlance, null);

			accountBanlanceListHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			accountBanlanceListHolder.createTimeText = (TextView) convertView.findViewById(R.id.tv_createtime);
			accountBanlanceListHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			accountBanlanceListHolder.amountText = (TextView) convertView.findViewById(R.id.tv_account);
			accountBanlanceListHolder.amountDecimalText = (TextView) convertView.findViewById(R.id.tv_account_zero);
			accountBanlanceListHolder.otherPayText = (TextView) convertView.findViewById(R.id.tv_otherpay);
			accountBanlanceListHolder.picLayout = (RelativeLayout) convertView.findViewById(R.id.rl_piclist);
			accountBanlanceListHolder.picImage = (ImageView) convertView.findViewById(R.id.iv_pic);
			accountBanlanceListHolder.picCountText = (TextView) convertView.findViewById(R.id.tv_piccount);
			accountBanlanceListHolder.reasonText = (TextView) convertView.findViewById(R.id.tv_reason);
			accountBanlanceListHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_list_accountbanlance_rl);
			
			accountBanlanceListHolder.amountText.setTypeface(typeface);
			accountBanlanceListHolder.amountDecimalText.setTypeface(typeface);
			convertView.setTag(accountBanlanceListHolder);

		} else {
			accountBanlanceListHolder = (AccountBalanceHolder) convertView.getTag();
		}

		if (billNewVOs != null && billNewVOs.size() > 0) {
			
			// A lone row gets the fourth drawable; otherwise, with three rows for example,
			// positions 0, 1 and 2 get the first, second and third drawables. The size check comes
			// first so a single row is not treated as the first of several.
			if(billNewVOs.size() == 1){
				accountBanlanceListHolder.itemLayout.setBackgroundResource(R.drawable.bg_item_accountbanlance4);
			}else if(position == 0){
				accountBanlanceListHolder.itemLayout.setBackgroundResource(R.drawable.bg_item_accountbanlance);
			}else if(position == (billNewVOs.size()-1)){
				accountBanlanceListHolder.itemLayout.setBackgroundResource(R.drawable.bg_item_accountbanlance3);
			}else {
				accountBanlanceListHolder.itemLayout.setBackgroundResource(R.drawable.bg_item_accountbanlance2);
			}
			
			final BillNewVO billNewVO = billNewVOs.get(position);

			if (billNewVO != null) {
				if(!StringUtil.isEmpty(billNewVO.title)){
					accountBanlanceListHolder.titleText.setText(billNewVO.title);
				}else{
					accountBanlanceListHolder.titleText.setText("");
				}
				
				accountBanlanceListHolder.createTimeText.setText(billNewVO.createTime);
				// Optional views are hidden before each check below, because a recycled row may
				// still show the reason, other-pay text or picture of the bill it held before.
				accountBanlanceListHolder.reasonText.setVisibility(View.GONE);
				// billingType 4 with status 3 is the only case that shows the memo as a reason and
				// uses the first status colour; every other bill uses the second.
				if(billNewVO.billingType==4&&billNewVO.status==3){
					if(!StringUtil.isEmpty(billNewVO.memo)){
						accountBanlanceListHolder.reasonText.setText(billNewVO.memo);
						accountBanlanceListHolder.reasonText.setVisibility(View.VISIBLE);
					}
					accountBanlanceListHolder.statusText.setTextColor(Color.parseColor("#dc3225"));
				}else{
					accountBanlanceListHolder.statusText.setTextColor(Color.parseColor("#9b9b9b"));
				}
				accountBanlanceListHolder.statusText.setText(billNewVO.statusText);
				
				// The amount is split at its first dot, so "12.50" puts "12" in amountText and
				// ".50" in amountDecimalText. An amount that is empty or has no dot, such as
				// "100", leaves both views blank.
				String amount = billNewVO.amount;
				String zeroAmount = "";
				if(!StringUtil.isEmpty(amount)&&amount.contains(".")){
					zeroAmount = amount.substring(0,amount.indexOf("."));
					amount = amount.substring(amount.indexOf("."), amount.length());
				}else{
					amount="";
					zeroAmount="";
				}
				// Types 1, 2, 3, 6 and 10 share one amount colour. Type 4 with status 3 reuses the
				// colour given to its status, and every other bill gets a third colour.
				if(billNewVO.billingType==1||billNewVO.billingType==2||billNewVO.billingType==3||billNewVO.billingType==6||billNewVO.billingType==10){
					accountBanlanceListHolder.amountText.setTextColor(Color.parseColor("#ed5729"));
					accountBanlanceListHolder.amountDecimalText.setTextColor(Color.parseColor("#ed5729"));
				}else{
					if(billNewVO.billingType==4&&billNewVO.status==3){
						accountBanlanceListHolder.amountText.setTextColor(Color.parseColor("#9b9b9b"));
						accountBanlanceListHolder.amountDecimalText.setTextColor(Color.parseColor("#9b9b9b"));
					}else{
						accountBanlanceListHolder.amountText.setTextColor(Color.parseColor("#3cb125"));
						accountBanlanceListHolder.amountDecimalText.setTextColor(Color.parseColor("#3cb125"));
					}
				}
				accountBanlanceListHolder.amountText.setText(zeroAmount);
				accountBanlanceListHolder.amountDecimalText.setText(amount);

				// The other-pay line is shown only for billingType 0 bills that carry a non-empty
				// otherPayAmount.
				accountBanlanceListHolder.otherPayText.setVisibility(View.GONE);
				if (billNewVO.billingType == 0 && !StringUtil.isEmpty(billNewVO.otherPayAmount)) {
					accountBanlanceListHolder.otherPayText.setText(billNewVO.otherPayAmount);
					accountBanlanceListHolder.otherPayText.setVisibility(View.VISIBLE);
				}
				accountBanlanceListHolder.picLayout.setVisibility(View.GONE);
				accountBanlanceListHolder.picCountText.setVisibility(View.GONE);
				// Only type 4 bills with at least one picture show a thumbnail, taken from the
				// first URL at 100 by 100. The count label appears only for two or more pictures,
				// so three pictures show "3" followed by the suffix.
				if(billNewVO.billingType == 4&&billNewVO.picList != null && billNewVO.picList.size() > 0){
					BaseActivity ba = (BaseActivity) context;				
					AsyncImgLoadEngine.getInstance().displayImageRes(BitmapUtil.getThumbnailUrl(billNewVO.picList.get(0), 100, 100), accountBanlanceListHolder.picImage, listView, ba.bLoadingLvImage, false, R.drawable.image_loading);
					accountBanlanceListHolder.picLayout.setVisibility(View.VISIBLE);
					if(billNewVO.picList.size() > 1){
						accountBanlanceListHolder.picCountText.setText(billNewVO.picList.size()+"张");
						accountBanlanceListHolder.picCountText.setVisibility(View.VISIBLE);
					}
					// The listener is set again on every bind so that it captures this row's bill.
					// The viewer always opens at index 0 with the full picture list.
					accountBanlanceListHolder.picImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, PhotoViewActivity.class);
							intent.putStringArrayListExtra("imgUrlList", billNewVO.picList);
							intent.putExtra("selectIndex", 0);
							intent.putExtra("isSimpleShow", false);
							context.startActivity(intent);
						}
					});
				
				}
				
			}
		}

		return convertView;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and then kept in its tag.
	 */
	class AccountBalanceHolder {
		TextView titleText;
		TextView createTimeText;
		TextView statusText;
		TextView amountText;
		TextView amountDecimalText;
		TextView otherPayText;
		RelativeLayout picLayout;
		TextView picCountText;
		ImageView picImage;
		TextView reasonText;
		LinearLayout itemLayout;
	}
}
