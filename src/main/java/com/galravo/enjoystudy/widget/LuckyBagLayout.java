/*
 * A RelativeLayout subclass that adds nothing and has only a Context constructor.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class LuckyBagLayout extends RelativeLayout {
	
	public LuckyBagLayout(Context context) {
        super(context);
    }

}
