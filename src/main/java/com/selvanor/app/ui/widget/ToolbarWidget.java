/*
 * Extends the support Toolbar with a title text and left and right icons, which must be children
 * with fixed ids. They are looked up once in onFinishInflate, so the widget has to be inflated
 * from XML before any setter runs. The setters change icons, title text, colour and background,
 * and several make the left icon finish an activity. Each such call replaces the previous
 * left-icon click listener, so the last one wins.
 */
package com.selvanor.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;

// for customize toolbar;

public class ToolbarWidget extends Toolbar {

    private ImageView mIvLeft;
    private ImageView mIvRight;
    private TextView mTvTitle;
    /**
     * findViewById also returns this view itself when its own id is toolbar.
     */
    private ToolbarWidget mToolbar;
    private Activity mActivity;

    public ToolbarWidget(Context context) {
        super(context);
    }

    public ToolbarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        mIvRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        // Each field is filled only here, so the methods below depend on inflation having
        // finished.
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
    }

    public void setResources (int imgResLeft, String title) {
        mIvLeft.setImageResource(imgResLeft);
        mTvTitle.setText(title);
    }

    /**
     * The activity is kept in a field, and the left icon finishes it when tapped.
     */
    public void init(Activity activity){
        mActivity = activity;
        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    /**
     * This gives the same back behaviour as init and also sets the title text.
     */
    public void setResources (Activity activity, String title) {
        mActivity = activity;
        mTvTitle.setText(title);
        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    public void setTitle (String title){
        mTvTitle.setText(title);
    }

    /**
     * Purple variant: it sets the background drawable and a white title, with the colour resolved
     * from the given context.
     */
    public void setResources (Context context, int imgResLeft, String title) {
        mToolbar.setBackgroundResource(R.drawable.bg_purple_toolbar);
        mTvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        mIvLeft.setImageResource(imgResLeft);
        mTvTitle.setText(title);
    }

    /**
     * This does the same as above and also sets the right icon image.
     */
    public void setResources (Context context, int imgResLeft, String title, int imgRight) {
        mToolbar.setBackgroundResource(R.drawable.bg_purple_toolbar);
        mTvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        mIvLeft.setImageResource(imgResLeft);
        mTvTitle.setText(title);
        mIvRight.setImageResource(imgRight);
    }

    public ImageView getmIvRight() {
        return mIvRight;
    }

    /**
     * Only the field changes: the view in the layout stays as it was, and later setters target the
     * new one.
     */
    public void setmIvRight(ImageView mIvRight) {
        this.mIvRight = mIvRight;
    }

    /**
     * The activity is captured by the listener instead of being stored in mActivity.
     */
    public void goBackActivity (final Activity activity){
        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitleAllCaps (){
        mTvTitle.setAllCaps(true);
    }

    /**
     * This replaces any finish-on-click listener set by init, setResources or goBackActivity.
     */
    public void setBackListener(OnClickListener onClickListener){
        mIvLeft.setOnClickListener(onClickListener);
    }

    public void setTopPadding(int padding){
        // Only the top padding changes, and the other three sides are kept.
        mToolbar.setPadding(mToolbar.getPaddingLeft(), padding, mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
    }
}
