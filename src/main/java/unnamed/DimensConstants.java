/*
 * Converts 45dp to pixels once, when this class first loads.
 */
package unnamed;

import com.galravo.enjoystudy.base.MyApplication;

public class DimensConstants {
	public static final int FORTY_FIVE_DP_PX = DensityUtil.dip2px(MyApplication
			.getInstance(), 45);
}
