/*
 * Draws a thin white rectangle outline with one point image at each of its four corners, as an
 * Android Drawable. When bounds are set through the Rect overload, setBounds grows the rectangle
 * outward by half the point image's size on each side. draw then insets the outline by that same
 * half size, so each corner image is centred on a corner of the rectangle the caller asked for.
 * The point image is loaded once in the constructor and reused for all four corners by resetting
 * its bounds before each draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.galravo.enjoystudy.R;

public class CornerBoxDrawable extends Drawable {
    private Paint paint = new Paint();
    private Drawable pointDrawable;
    private Context context;
    public CornerBoxDrawable( Context context ) {
        paint.setARGB(200, 50, 50, 50);
        paint.setStrokeWidth(1);
        // Stroke style draws only the rectangle's outline, with no fill inside it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        this.context = context;
        loadPointDrawable();
    }
    
    private void loadPointDrawable() {
        // Loaded once; every draw call reuses this single instance for all four corners.
        pointDrawable = context.getResources().getDrawable(R.drawable.point);
    }
    
    @Override
    public void draw(Canvas canvas) {
        int left = getBounds().left;
        int top = getBounds().top;
        int right = getBounds().right;
        int bottom = getBounds().bottom;
        // The outline runs through the centres of the corner images, e.g. bounds (0,0,100,100)
        // with a 20x20 point image give an outline at (10,10,90,90).
        Rect mRect= new Rect(left + pointDrawable.getIntrinsicWidth()/2, top + pointDrawable.getIntrinsicHeight()/2, right - pointDrawable.getIntrinsicWidth()/2, bottom - pointDrawable.getIntrinsicHeight()/2);
        canvas.drawRect(mRect, paint);
        // Each corner image is pinned flush to one corner of the bounds, in the order top-left,
        // top-right, bottom-left, bottom-right.
        pointDrawable.setBounds(left, top, left + pointDrawable.getIntrinsicWidth(), top + pointDrawable.getIntrinsicHeight());
        pointDrawable.draw(canvas);
        pointDrawable.setBounds(right - pointDrawable.getIntrinsicWidth(), top, right, top + pointDrawable.getIntrinsicHeight());
        pointDrawable.draw(canvas);
        pointDrawable.setBounds(left, bottom - pointDrawable.getIntrinsicHeight(), left + pointDrawable.getIntrinsicWidth(), bottom);
        pointDrawable.draw(canvas);
        pointDrawable.setBounds(right - pointDrawable.getIntrinsicWidth(), bottom - pointDrawable.getIntrinsicHeight(), right, bottom);
        pointDrawable.draw(canvas);
    }
    
    @Override
    public int getOpacity() {
        return 0;
    }
    
    @Override
    public void setAlpha(int alpha) {
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    
    @Override
    public void setBounds(Rect b) {
        // Undoes the inset in draw: a requested (10,10,90,90) with a 20x20 point image is stored
        // as (0,0,100,100), and the outline is drawn back at (10,10,90,90). Odd sizes are halved
        // with integer division, so the half size rounds down.
        super.setBounds(new Rect(b.left - pointDrawable.getIntrinsicWidth()/2, b.top - pointDrawable.getIntrinsicHeight()/2, b.right + pointDrawable.getIntrinsicWidth()/2, b.bottom + pointDrawable.getIntrinsicHeight()/2));
    }
    
}
