// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation; served versions need the old support
// library): a row of items, each an icon over a title with a notification badge. A tap reports the item to the
// listener and selects it; the selected item takes the accent colour.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {
    private final LinearLayout row;
    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private int current = 0;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private int notificationBackgroundColor = Color.RED;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private OnTabSelectedListener listener;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        notifications.add(null);
        render();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        render();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        render();
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        render();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        render();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the item without reporting it: the listener hears only taps. */
    public void setCurrentItem(int position) {
        // The library's one-argument setCurrentItem reports the new selection to the listener, but
        // this stub never does.
        if (position < 0 || position >= items.size()) return;
        current = position;
        render();
    }

    /** Shows the title in the item's badge; null or empty hides the badge. */
    public void setNotification(String title, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= items.size()) return;
        notifications.set(itemPosition, title);
        render();
    }

    private void render() {
        row.removeAllViews();
        Context context = getContext();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            boolean selected = i == current;
            int color = selected ? accentColor : inactiveColor;

            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            Drawable drawable = items.get(i).getDrawable(context);
            if (drawable != null) drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(drawable);
            tab.addView(icon);
            TextView title = new TextView(context);
            title.setText(items.get(i).getTitle(context));
            title.setTextColor(color);
            title.setGravity(Gravity.CENTER);
            // Here SHOW_WHEN_ACTIVE and SHOW_WHEN_ACTIVE_FORCE both hide unselected titles
            // whatever the item count. In the library, SHOW_WHEN_ACTIVE hides them only when there
            // are more than three items, and the FORCE state is what hides them with three or
            // fewer.
            title.setVisibility(titleState == TitleState.ALWAYS_HIDE
                    || (!selected && (titleState == TitleState.SHOW_WHEN_ACTIVE
                    || titleState == TitleState.SHOW_WHEN_ACTIVE_FORCE)) ? GONE : VISIBLE);
            tab.addView(title);

            FrameLayout cell = new FrameLayout(context);
            cell.addView(tab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            String notification = notifications.get(i);
            if (notification != null && !notification.isEmpty()) {
                TextView badge = new TextView(context);
                badge.setText(notification);
                badge.setTextColor(Color.WHITE);
                badge.setGravity(Gravity.CENTER);
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                background.setColor(notificationBackgroundColor);
                badge.setBackground(background);
                badge.setMinWidth(3 * pad);
                cell.addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
            cell.setOnClickListener(v -> {
                boolean wasSelected = position == current;
                if (listener == null || listener.onTabSelected(position, wasSelected)) setCurrentItem(position);
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public enum TitleState {
        SHOW_WHEN_ACTIVE, SHOW_WHEN_ACTIVE_FORCE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }
}
