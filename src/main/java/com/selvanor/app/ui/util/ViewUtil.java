package com.selvanor.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvanor.app.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * View helpers shared by the screens: system-bar padding, unit conversion and user pictures.
 */
public class ViewUtil {

    /**
     * Pads the view by the status bar (and navigation bar) height, but only when its window is laid
     * out under those bars (translucent bars or FLAG_LAYOUT_NO_LIMITS). Otherwise the bars already
     * sit outside the content and nothing changes. The padding is added to the view's own.
     */
    public static void adjustViewsToSysBars(View view) {
        Activity activity = getActivity(view.getContext());
        if (activity == null) {
            return;
        }
        int flags = activity.getWindow().getAttributes().flags;
        int top = 0;
        int bottom = 0;
        if ((flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)) != 0) {
            top = getSystemDimension(view.getResources(), "status_bar_height");
        }
        if ((flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)) != 0) {
            bottom = getSystemDimension(view.getResources(), "navigation_bar_height");
        }
        if (top > 0 || bottom > 0) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + top,
                    view.getPaddingRight(), view.getPaddingBottom() + bottom);
        }
    }

    /**
     * For example, 300 px on a 480 dpi (3x) screen gives 100 dp.
     */
    public static int convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The default avatar shown for users without a picture.
     */
    @DrawableRes
    public static int getUserAvatar() {
        return R.drawable.ic_avatar_1;
    }

    /**
     * Loads a user's picture, center-cropped, with the placeholder shown until it arrives. A
     * RoundedImageView is made oval again, since rows showing the square default avatar turn that
     * off. url must not be empty.
     */
    public static void loadUserProfilePicture(Context context, String url, ImageView imageView) {
        if (imageView instanceof RoundedImageView) {
            ((RoundedImageView) imageView).setOval(true);
        }
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.user_placeholder)
                .resize(200, 200)
                .centerCrop()
                .into(imageView);
    }

    private static int getSystemDimension(Resources resources, String name) {
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Views get wrapped contexts (fonts, themes), so the wrappers are unwrapped down to the
     * activity.
     */
    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
