package com.peldaro.tuan.view.jazzyViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with a page transition: with ZoomIn the page going out shrinks while the page coming
 * in grows to full size, and with fading on they also cross-fade. The adapter registers each page
 * with setObjectForPosition so the transition (and destroyItem) can find it again through
 * findViewFromObject.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, ZoomIn
    }

    /**
     * A page fully out is drawn at half size.
     */
    private static final float ZOOM_MIN = 0.5f;

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private boolean mFadeEnabled;
    /**
     * Keyed by position; a new registration for a position replaces the old one.
     */
    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    /** The child holding the object registered for position. */
    public View findViewFromObject(int position) {
        Object obj = mObjs.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // Super runs first, so normal scrolling is not affected by the effect.
        super.onPageScrolled(position, offset, offsetPixels);
        if (mEffect != TransitionEffect.ZoomIn) {
            return;
        }
        // position is the left page and offset its 0–1 shift toward the right one. At offset 0.25,
        // left scales to 0.875 and right to 0.625.
        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);
        if (left != null) {
            transform(left, 1 - offset);
        }
        if (right != null) {
            transform(right, offset);
        }
    }

    /** shown: 1 for the page fully in place, 0 for a page fully out. */
    private void transform(View page, float shown) {
        float scale = ZOOM_MIN + (1 - ZOOM_MIN) * shown;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // With fading off, alpha is reset to 1, so pages never stay half transparent.
        page.setAlpha(mFadeEnabled ? shown : 1f);
    }
}
