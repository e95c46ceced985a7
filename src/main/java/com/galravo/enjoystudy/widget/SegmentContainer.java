/*
 * A horizontal row of equally weighted buttons that acts as a single-choice segmented control:
 * createSegment builds one button per label and marks the first as selected, and onClick moves the
 * dark selected style from the old button to the tapped one and notifies the SelectedListener.
 * Each button's background depends on its position, with separate left, middle and right
 * drawables. createSegment must run before any tap, since onClick relies on currentButton and on
 * each button's index tag.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import unnamed.DensityUtil;

/**
 * 分段选择框
 */
public class SegmentContainer extends LinearLayout implements 
								View.OnClickListener {

	public interface SelectedListener{
		public void onSegmentSelected(int position);
	}
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private Button currentButton;
	private SelectedListener selectedListener;
	private int currentSelect = 0;
	public void setOnSelectedListener(SelectedListener selectedListener){
		this.selectedListener = selectedListener;
	} 
	public SegmentContainer(Context context) {
		super(context);
	}

	public SegmentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置分段按钮
	 */
	public void createSegment(String[] str) {
		int lenght = str.length;
		this.setOrientation(HORIZONTAL);
		// With one label (or none, where str[0] throws) the single button gets no tag and no click
		// listener, so it is never selected and onClick never runs.
		if(lenght <= 1){
			Button button = new Button(getContext());
			button.setText(str[0]);
			button.setSingleLine();
			button.setPadding(0, 0, 0, 0);
			button.setTextSize(16f);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.lucency);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonParams.weight = 1;
			this.setGravity(Gravity.CENTER);
			buttons.add(button);
			addView(button, buttonParams);
		}else{
			this.setGravity(Gravity.CENTER);
			for (int i = 0; i < lenght; i++) {
				Button button = new Button(getContext());
				button.setText(str[i]);
				button.setSingleLine();
				button.setMinHeight(DensityUtil.dip2px(getContext(), 36));
				button.setTextColor(Color.WHITE);
				button.setTextSize(14f);
				// Only the first button starts dark with white text; the others start light with
				// blue text.
				if (i == 0) {
					button.setBackgroundResource(R.drawable.button_round_corner_left_dark);
					button.setTextColor(Color.WHITE);
					currentButton = button;
					currentSelect = i;
				} else if (i == lenght-1) {
					button.setBackgroundResource(R.drawable.button_round_corner_right_light);
					button.setTextColor(this.getResources().getColor(R.color.font_title_button_blue));
				} else {
					button.setBackgroundResource(R.drawable.button_round_corner_min_light);
					button.setTextColor(this.getResources().getColor(R.color.font_title_button_blue));
				}
				button.setTag(i);
				button.setOnClickListener(this);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 36));
				buttonParams.weight = 1;
				// Inserting at i keeps list position equal to the tag only if the list started
				// empty.
				buttons.add(i, button);
				addView(button, buttonParams);
			}
		}
	}


	@Override
	public void onClick(View v) {
		int selectd = (Integer) v.getTag();
		Button tempButton = buttons.get(selectd);
		// Tapping the selected button again changes nothing and sends no callback.
		if(tempButton != currentButton){
			// The old button goes back to the light drawable for its position. With three
			// segments, tapping index 2 after index 0 sets index 0 to left_light and index 2 to
			// right_dark, then reports 2.
			if (currentSelect == 0) {
				currentButton.setBackgroundResource(R.drawable.button_round_corner_left_light);
			} else if (currentSelect == buttons.size()-1) {
				currentButton.setBackgroundResource(R.drawable.button_round_corner_right_light);
			} else {
				currentButton.setBackgroundResource(R.drawable.button_round_corner_min_light);
			}
			currentButton.setTextColor(this.getResources().getColor(R.color.font_title_button_blue));
			if (selectd == 0) {
				tempButton.setBackgroundResource(R.drawable.button_round_corner_left_dark);
			} else if (selectd == buttons.size()-1) {
				tempButton.setBackgroundResource(R.drawable.button_round_corner_right_dark);
			} else {
				tempButton.setBackgroundResource(R.drawable.button_round_corner_min_dark);
			}
			tempButton.setTextColor(Color.WHITE);
			currentButton = tempButton;
			currentSelect = selectd;
			if(selectedListener != null){
				selectedListener.onSegmentSelected(selectd);
			}
		}

	}
}
