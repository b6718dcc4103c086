package com.selvanor.app.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.selvanor.app.R;

/**
 * Gradient shaders for headline text. Callers set the result on the TextView's paint.
 */
public class TextGradient {

    /**
     * A top-to-bottom purple gradient over one line of the view's text size, so it can be built
     * before the view is laid out.
     */
    public static Shader setPurpleText(TextView textView, Context context) {
        return new LinearGradient(0, 0, 0, textView.getTextSize(),
                ContextCompat.getColor(context, R.color.login_purple_gradient_start),
                ContextCompat.getColor(context, R.color.login_purple_gradient_end),
                Shader.TileMode.CLAMP);
    }
}
