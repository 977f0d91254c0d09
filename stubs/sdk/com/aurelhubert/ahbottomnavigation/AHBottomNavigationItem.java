// Stand-in for AHBottomNavigationItem (com.aurelhubert:ahbottomnavigation; served versions need the old
// support library): one item's title, icon and colour resources.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class AHBottomNavigationItem {
    private final int titleRes;
    private final int drawableRes;

    // colorRes tints the whole bar in the library's coloured mode, which the app does not use.
    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
    }

    String getTitle(Context context) {
        return context.getString(titleRes);
    }

    Drawable getDrawable(Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        return drawable == null ? null : drawable.mutate();
    }
}
