/*
 * Offsets, scale factors and duration shared by the enter and exit animations.
 */
package unnamed;

import android.view.View;

public class MoveData {
    public int leftDelta;
    public int topDelta;
    public float widthScale;
    public float heightScale;
    public View view;
    public int duration = 100;
}
