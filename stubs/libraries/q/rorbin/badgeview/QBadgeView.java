/*
 * Stand-in for the BadgeView library's QBadgeView, which no registry serves: a small red circle
 * with a number, drawn over the top end corner of the view it is bound to, hidden at 0.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private int offsetX;
    private int offsetY;

    public QBadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        String text = badgeNum > 99 ? "99+" : String.valueOf(badgeNum);
        setContentDescription(badgeNum > 0 ? text : null);
        // A negative number hides the badge here, just as 0 does, unlike the BadgeView library,
        // which draws a plain dot for a negative number.
        setVisibility(badgeNum > 0 ? VISIBLE : GONE);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1;
        this.offsetX = (int) (offsetX * scale);
        this.offsetY = (int) (offsetY * scale);
        return this;
    }

    @Override
    public Badge bindTarget(View view) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.setMargins(0, offsetY, offsetX, 0);
        ((ViewGroup) view).addView(this, params);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        String text = number > 99 ? "99+" : String.valueOf(number);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
