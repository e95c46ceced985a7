/*
 * Shows a refund detail screen with navigation buttons and a price line. The price is set in
 * onCreate from a fixed string and drawn with a font loaded from the app's assets.
 */
package com.galravo.enjoystudy.activity.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

public class RefundDetailActivity extends BaseActivity {

	protected TextView priceView;

	private void initNavi() {
		setNaviHeadTitle("我的订单");
		setNaviRightButton("联系客服");
		setNaviLeftBackButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_refund_detail);
		initNavi();
		this.initPriceView();
	}

	private void initPriceView() {
		priceView = (TextView) findViewById(R.id.tvPriceView);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/DINCond-Bold.otf");
		priceView.setTypeface(tf);
		String priceString = "460.00元";
		this.setPriceText(priceString);
	}

	/**
	 * set the price
	 * 
	 * @param priceString
	 *            the price
	 */
	private void setPriceText(String priceString) {
		// The number before its last three characters is drawn at 30dp, and the two characters
		// before the final one at 16dp. With "460.00元", "460." is 30dp, "00" is 16dp and "元" keeps
		// the view's own size. Strings shorter than three characters would give a negative span
		// index.
		Spannable span = new SpannableString(priceString);
		CharacterStyle cs = new AbsoluteSizeSpan(30, true);
		span.setSpan(cs, 0, priceString.length() - 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle cs_yuan = new AbsoluteSizeSpan(16, true);
		span.setSpan(cs_yuan, priceString.length() - 3, priceString.length()-1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(span);
	}
}
