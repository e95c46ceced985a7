/*
 * Collapses long text to its first line plus a row holding the ellipsized remainder and a 查看更多
 * link, and expands to the full text when the link is tapped. setText chooses between the two
 * states after a delay, since line counts exist only once the text is laid out; tapping the
 * expanded text collapses it again.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开收缩的文本控件
 */
public class ExpandTextView extends LinearLayout {

	private String content;
	private LinearLayout llExpand;
	private TextView tvTwoLine;
	private TextView tvOneText;

	public ExpandTextView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * content is kept for the expand action, and up to three lines show while the delayed check
	 * runs.
	 */
	public void setText(String content) {
		this.content = content;
		tvOneText.setMaxLines(3);
		tvOneText.setClickable(false);
		tvOneText.setText(content);
		// If no layout exists after 150 ms, nothing changes and the view keeps its three-line
		// limit.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(tvOneText.getLayout()!=null){
					// getLineEnd(0) is the offset just past the first line, so textSecondLine is
					// all content after it, shown in tvTwoLine on one ellipsized line.
					int end = tvOneText.getLayout().getLineEnd(0);
					String textSecondLine = ExpandTextView.this.content.substring(end);
					// Two lines or fewer show in full with no expand row; more lines collapse
					// tvOneText to one line and make it clickable.
					if (tvOneText.getLineCount() <= 2) {
						llExpand.setVisibility(GONE);
						tvOneText.setMaxLines(Integer.MAX_VALUE);
						tvOneText.setClickable(false);
					} else {
						tvOneText.setMaxLines(1);
						llExpand.setVisibility(VISIBLE);
						tvTwoLine.setText(textSecondLine);
						tvOneText.setClickable(true);
					}
				}
			}
		},150);
	}

	/**
	 * 初始化
	 *
	 * @param context
	 */
	private void init(Context context) {
		TextView tvExpandText = new TextView(context);
		tvExpandText.setText("查看更多");
		tvExpandText.setTextColor(0xff008fcc);
		tvExpandText.setTextSize(13);
		llExpand = new LinearLayout(context);
		llExpand.setOrientation(HORIZONTAL);
		tvTwoLine = new TextView(context);
		tvTwoLine.setTextSize(13);
		tvTwoLine.setTextColor(0xff333333);
		tvTwoLine.setSingleLine(true);
		tvTwoLine.setEllipsize(TextUtils.TruncateAt.END);
		// Weight 1 lets tvTwoLine grow or shrink into the width the link leaves over.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		tvTwoLine.setLayoutParams(params);
		llExpand.addView(tvTwoLine);
		llExpand.addView(tvExpandText);

		tvOneText = new TextView(context);
		tvOneText.setTextSize(13);
		tvOneText.setTextColor(0xff333333);
		tvExpandText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expanding hides the remainder row and shows the whole content with no line
				// limit.
				if (llExpand.getVisibility() == VISIBLE) {
					llExpand.setVisibility(GONE);
					tvOneText.setEllipsize(null);
					tvOneText.setText(null);
					tvOneText.setText(content);
					tvOneText.setMaxLines(Integer.MAX_VALUE);
				}
			}
		});
		tvOneText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts when expanded; collapsing reuses the remainder text that setText
				// already placed in tvTwoLine.
				if (llExpand.getVisibility() != VISIBLE) {
					tvOneText.setMaxLines(1);
					llExpand.setVisibility(VISIBLE);
				}
			}
		});
		// setOnClickListener makes the view clickable; it stays off until setText finds long text.
		tvOneText.setClickable(false);
		setOrientation(VERTICAL);
		addView(tvOneText);
		addView(llExpand);
		// The expand row starts hidden until setText finds more than two lines.
		llExpand.setVisibility(GONE);
	}
}
