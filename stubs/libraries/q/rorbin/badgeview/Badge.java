/*
 * Stand-in for the BadgeView library's Badge, which no registry serves: the members the app calls.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View view);
}
