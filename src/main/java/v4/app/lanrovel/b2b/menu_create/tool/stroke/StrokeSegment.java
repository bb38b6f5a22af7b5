/*
 * Holds one drawn stroke: a Path together with the color, stroke width, alpha and pen style it was
 * drawn with. The constructor sets all of these, and getters read them back.
 */
package v4.app.lanrovel.b2b.menu_create.tool.stroke;

import android.graphics.Path;

public class StrokeSegment {
    private Path path;
    private int color;
    private float strokeWidth;

    /**
     * Alpha and pen style are stored as int and their getters widen them to float.
     */
    private int alpha;
    private int penStyle;

    public StrokeSegment(Path path, int color, float strokeWidth, int alpha, int penStyle) {
        this.path = path;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
        this.penStyle = penStyle;
    }

    /**
     * Returns the stored Path reference itself, so any edits a caller makes to it also change this
     * segment.
     */
    public Path getPath() {
        return path;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getPenStyle() {
        return penStyle;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
