package com.quasario.consumer.utilities.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the pagers whose pages are saved and rebuilt by state as the user moves between them.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
