/*
 * Helpers for views: converting dp to pixels and tinting menu icons.
 */
package app.sounds.common.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;

public class Tools {

    public static int dpToPx(Context context, int dp) {
        // Scales by screen density and rounds; 8 dp at density 2.0 gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Tints the icon of each item of the menu.
     */
    public static void tintMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the filter doesn't tint other users of
                // the same drawable; items without an icon are skipped.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
