/*
 * Loads an SVG resource once and fits it, centered and scaled evenly, into a width by height area,
 * then either draws it onto a real Canvas or captures its paths. getSvgPaths renders into a Canvas
 * subclass that records each drawn path, moved into view coordinates, as an SvgPath with its
 * length and bounds. Both draw methods read the loaded SVG, so loadSvg must have succeeded first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.ArrayList;
import java.util.List;

public class SvgDrawer {
    private final List<SvgPath> paths = new ArrayList<>();
    private final Paint paint;
    /**
     * Stays null until loadSvg succeeds; a parse failure is only logged and leaves it null.
     */
    private SVG svg;

    public SvgDrawer(final Paint sourcePaint) {
        paint = sourcePaint;
    }

    public void loadSvg(final Context context, final int svgResource) {
        // Once a document is loaded, later calls are ignored, even with a different resource id.
        if (svg != null) return;
        try {
            svg = SVG.getFromResource(context, svgResource);
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        } catch (final SVGParseException e) {
            Log.e("SVGUtils", "Could not load specified SVG resource", e);
        }
    }

    public void drawSvg(final Canvas canvas, final int width, final int height) {
        final float strokeWidth = paint.getStrokeWidth();
        renderSvg(width, height, strokeWidth, canvas);
    }

    public List<SvgPath> getSvgPaths(final int width, final int height) {
        final float strokeWidth = paint.getStrokeWidth();
        // The same list instance is returned each time, so a caller holding an earlier result sees
        // it cleared and refilled.
        paths.clear();
        // Records every drawn path (transformed by the current matrix) instead of rendering it
        final Canvas canvas = new Canvas() {
            private final Matrix matrix = new Matrix();

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void drawPath(final Path path, final Paint paint) {
                final Path dst = new Path();

                // Reads the canvas transform built from renderSvg's translate and scale plus any
                // transforms in the SVG, so the stored path is in width by height coordinates.
                getMatrix(matrix);
                path.transform(matrix, dst);

                // The stroke width comes from the Paint given to the constructor, not from the
                // SVG.
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);

                // Paths are collected in the shared field, which is cleared at the start of
                // each call and returned.
                paths.add(new SvgPath(dst, paint));
            }
        };
        renderSvg(width, height, strokeWidth, canvas);
        return paths;
    }

    private void renderSvg(final int width, final int height,
                           final float strokeWidth, final Canvas canvas) {
        final RectF viewBox = svg.getDocumentViewBox();
        // The stroke width is added to the view box so strokes at the edge stay inside the area.
        // Example: a 100x50 view box with stroke 4 in a 208x208 area gives scale min(2, 3.85) = 2
        // and a translate of (4, 54).
        final float scale = Math.min(
                width / (viewBox.width() + strokeWidth),
                height / (viewBox.height() + strokeWidth));
        canvas.translate(
                (width - viewBox.width() * scale) / 2,
                (height - viewBox.height() * scale) / 2);
        canvas.scale(scale, scale);
        svg.renderToCanvas(canvas);
    }

    public static class SvgPath {
        /**
         * One scratch region shared by every SvgPath. It is clipped by maxRegion, which spans the
         * whole int range, so no part of a path is cut off.
         */
        private static final Region scratchRegion = new Region();
        private static final Region maxRegion = new Region(
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE);
        public final Path path;
        public final Paint paint;
        public final Rect bounds;
        public final float length;
        public final PathMeasure measure;

        public SvgPath(final Path path, final Paint paint) {
            this.path = path;
            this.paint = paint;
            measure = new PathMeasure(path, false);
            // PathMeasure reports the length of the path's first contour.
            length = measure.getLength();

            scratchRegion.setPath(path, maxRegion);
            // Integer bounds of the region the path covers.
            bounds = scratchRegion.getBounds();
        }
    }
}
