package com.quasario.consumer.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space of the given dimension above the first row and below every row of a vertical list.
 */
public class LinearVerticalSpacing extends RecyclerView.ItemDecoration {
    private final int spacing;

    public LinearVerticalSpacing(Context context, @DimenRes int spacingRes) {
        spacing = context.getResources().getDimensionPixelSize(spacingRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
