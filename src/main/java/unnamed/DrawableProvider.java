/*
 * Interface that reports how many drawables exist and returns one by index.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * 生成Drawable的接口
 */
public interface DrawableProvider {

	public int getCount();

	public Drawable getDrawable(final int index);
}
