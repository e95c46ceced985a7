// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.components;

/** The chart legend; the stand-in draws none, it only keeps the enabled flag. */
public class Legend {
	boolean enabled = true;

	/** setEnabled */
	public void b(boolean enabled) {
		this.enabled = enabled;
	}
}
