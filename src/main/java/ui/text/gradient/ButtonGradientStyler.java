package ui.text.gradient;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Paints a TextView's text with a horizontal gradient from startColor to endColor across the
 * text's width. A later call replaces the earlier gradient.
 */
public final class ButtonGradientStyler {

    private ButtonGradientStyler() {
    }

    public static void applyGradient(TextView textView, int startColor, int endColor) {
        float width = textView.getPaint().measureText(textView.getText().toString());
        Shader shader = new LinearGradient(0, 0, Math.max(width, 1f), 0,
                new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }
}
