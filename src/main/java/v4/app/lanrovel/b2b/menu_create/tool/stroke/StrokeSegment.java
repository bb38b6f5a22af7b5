package v4.app.lanrovel.b2b.menu_create.tool.stroke;

import android.graphics.Path;

/**
 * Keeps the Path object as given, not a copy, so later edits to it show here too.
 */
public class StrokeSegment {
    private Path path;
    private int color;
    private float strokeWidth;

    /**
     * The position is stored as int and getX/getY widen it to float, so any fraction is lost
     * before construction.
     */
    private int x;
    private int y;

    public StrokeSegment(Path path, int color, float strokeWidth, int x, int y) {
        this.path = path;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.x = x;
        this.y = y;
    }

    public Path getPath() {
        return path;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
