package com.peldaro.tuan.view.jazzyViewPager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that the library's JazzyViewPager puts around each page when outlines are on; EventFragment
 * looks through it for the page. Outlines are never turned on here, so no page is wrapped.
 */
public class OutlineContainer extends FrameLayout {

    /**
     * Only a Context constructor, so it cannot be inflated from XML.
     */
    public OutlineContainer(Context context) {
        super(context);
    }
}
