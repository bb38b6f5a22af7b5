package v4.app.lanrovel.b2b.menu_create.tool.Color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation/value square of the colour picker for one hue: saturation runs from 0 (white) at the
 * left edge to 1 (the pure hue) at the right edge, value from 1 at the top to 0 (black) at the
 * bottom. Create maps touches on it to saturation and brightness from its measured size, and
 * calls {@link #setHue(float)} when the hue bar moves.
 */
public class AmbilWarnaSquare extends View {

    private final Paint paint = new Paint();
    private final float[] hsv = {0.f, 1.f, 1.f};
    private Shader shader;
    private int shaderWidth;
    private int shaderHeight;

    public AmbilWarnaSquare(Context context) {
        super(context);
        init();
    }

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmbilWarnaSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Before API 28 hardware rendering can't compose two shaders of the same kind.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Sets the hue in degrees (clamped to 0..360) and redraws the square.
     */
    public void setHue(float hue) {
        float h = Math.max(0.f, Math.min(360.f, hue));
        if (h != hsv[0]) {
            hsv[0] = h;
            shader = null;
        }
        invalidate();
    }

    public float getHue() {
        return hsv[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0)
            return;
        if (shader == null || w != shaderWidth || h != shaderHeight) {
            // Value: white at the top to black at the bottom; saturation: white to the pure hue.
            // Multiplying them gives (hue colour mixed with white by saturation) scaled by value.
            Shader value = new LinearGradient(0.f, 0.f, 0.f, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Shader saturation = new LinearGradient(0.f, 0.f, w, 0.f, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
            shader = new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY);
            shaderWidth = w;
            shaderHeight = h;
        }
        paint.setShader(shader);
        canvas.drawRect(0.f, 0.f, w, h, paint);
    }
}
