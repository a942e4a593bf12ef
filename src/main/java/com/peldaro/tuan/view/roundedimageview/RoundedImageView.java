/*
 * Draws as a normal ImageView unless the oval flag is on. When it is, onDraw clips the canvas to
 * an oval filling the area inside the padding before the ImageView draws its picture.
 */
package com.peldaro.tuan.view.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peldaro.tuan.R;

/**
 * 圆形头像: an ImageView whose picture is clipped to an oval when riv_oval (XML) or setOval(true)
 * is set.
 */
public class RoundedImageView extends ImageView {

    private boolean mOval;
    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
    }

    public void setOval(boolean oval) {
        mOval = oval;
        // invalidate redraws the view with the new shape right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mOval) {
            super.onDraw(canvas);
            return;
        }
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mPath.reset();
        mPath.addOval(mRect, Path.Direction.CW);
        // Saving before the clip and restoring after it keeps the clip from affecting anything
        // drawn on this canvas afterwards.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
