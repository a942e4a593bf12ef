package com.handmark.slidedelete;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons one list row shows when it is swiped aside: a SwipeMenuCreator fills it with
 * SwipeMenuItems, in the order they appear from left to right.
 */
public class SwipeMenu {

    /**
     * Items stay in insertion order. getMenuItems returns this same list, so anything added
     * through it shows up in the menu.
     */
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
