/*
 * Plain holder pairing a round progress bar and a time label with the values shown in them.
 */
package unnamed;

import android.widget.TextView;

import com.galravo.enjoystudy.widget.roundprogressview.RoundProgressBar;

public class ClassingProgress {
    public RoundProgressBar progressBar;

    public TextView timeView;

    public int progress;

    public String progressText;

    public long remainingTime;

    public int state;
}
