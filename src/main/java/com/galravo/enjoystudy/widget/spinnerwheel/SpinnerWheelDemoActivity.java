/*
 * Demo screen showing one number wheel. It fills a list with 2 to 100, builds a numeric adapter
 * over that range and starts the wheel at a random position. Tapping an item shows its index and
 * moves the wheel there.
 */
package com.galravo.enjoystudy.widget.spinnerwheel;

import android.app.Activity;
import android.os.Bundle;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.NumberWheelAdapter;
import unnamed.OnWheelChangedListener;
import unnamed.OnWheelClickListener;
import unnamed.ToastUtils;

public class SpinnerWheelDemoActivity extends Activity {


    private List<Integer> minuteOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_wheel_demo);

        minuteOptions = new ArrayList<Integer>();
        // Gives 99 values, from index 0 holding 2 to index 98 holding 100.
        for (int i = 2; i <= 100; i++) {
            minuteOptions.add(i);
        }
        final AbstractWheel mins = (AbstractWheel) findViewById(R.id.mins);
        // The adapter range comes from the first and last list entries, 2 and 100. The %02d
        // pattern renders 2 as 02.
        NumberWheelAdapter minAdapter = new NumberWheelAdapter(this, minuteOptions.get(0), minuteOptions.get(minuteOptions.size() - 1), "%02d");
        minAdapter.setItemResource(R.layout.spinner_wheel_text_center);
        minAdapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minAdapter);
        // nextInt(99) returns 0 to 98, so the start index always lies inside the adapter range.
        mins.setCurrentItem(new Random().nextInt(minuteOptions.size()));
        mins.addClickingListener(new OnWheelClickListener() {
            @Override
            public void onItemClick(AbstractWheel wheel, int itemIndex) {
                ToastUtils.showToast(SpinnerWheelDemoActivity.this, "itemIndex=" + itemIndex);
                // Clicks report an item index, not the displayed number. Index 0 shows 02.
                mins.setCurrentItem(itemIndex, true);
            }
        });
        mins.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

            }
        });


    }
}
