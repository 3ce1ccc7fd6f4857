/*
 * Stand-in for the BottomNavigationViewEx library, which no registry serves: a design
 * BottomNavigationView with the members the app calls.
 */
package com.ittianyu.bottomnavigationviewex;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.util.AttributeSet;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BottomNavigationMenuView getMenuView() {
        return (BottomNavigationMenuView) getChildAt(0);
    }

    /** Turns the items' layout animation on or off. */
    public void enableAnimation(boolean enable) {
        getMenuView().setLayoutTransition(enable ? new LayoutTransition() : null);
    }

    /** Shifting mode shows only the selected item's label; off shows every label. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting moves the selected item sideways when the label mode allows it. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Selects the item at this position, as a tap on it would. */
    public void setCurrentItem(int index) {
        getBottomNavigationItemView(index).performClick();
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuView().getChildAt(position);
    }
}
