/*
 * Manages a draggable bubble drawn over other apps, and only while overlay permission is granted.
 * The constructor inflates the layout once and places it at the top-start corner, 100 px down.
 * show and hide add and remove the view, and isShowing stops a double add or remove. A short tap
 * hides the bubble, and hiding opens CallActivity whenever CallKit has a current call; a drag
 * moves the window by rewriting params.
 */
package life.odoc.callkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("InflateParams")
class FloatingWidgetService {
    private final View floatingLayout;
    private final WindowManager.LayoutParams params;
    private final WindowManager windowService;
    private final Context context;
    private boolean isShowing;

    FloatingWidgetService(Context context) {
        this.context = context;
        windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A null parent is passed because the view goes straight into a WindowManager window
        // rather than into a view hierarchy.
        floatingLayout = LayoutInflater.from(context).inflate(R.layout.floating_widget, null);

        int LAYOUT_FLAG;
        // Apps drawing over others must use TYPE_APPLICATION_OVERLAY from API 26; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        // x and y are offsets from the top-start corner set by gravity, so dragging changes them
        // directly.
        params.y = 100;

        floatingLayout.setOnClickListener((v) -> onClick());
        floatingLayout.setOnTouchListener(new TouchListener());
    }

    private void onClick() {
        if (CallKit.getInstance().getCurrentCall() != null) {
            // The Service context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start an activity from it.
            Intent intent = new Intent(context, CallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    void show() {
        if (isShowing) {
            return;
        }
        // Without overlay permission show does nothing and isShowing stays false, so a later hide
        // is also a no-op.
        if (Settings.canDrawOverlays(context)) {
            windowService.addView(floatingLayout, params);
            isShowing = true;
        }
    }

    void hide() {
        // The permission is checked again because removing a view that was never added would
        // throw.
        if (!isShowing || !Settings.canDrawOverlays(context)) {
            return;
        }

        windowService.removeView(floatingLayout);
        isShowing = false;
        // Every hide, not only a tap, opens CallActivity when a call is in progress.
        onClick();

    }

    private class TouchListener implements View.OnTouchListener {

        /**
         * Pixel distance in raw screen coordinates and milliseconds between down and up: a release
         * at (400,150) after a press at (100,100) within 150 ms counts as a tap, since 300 and 50
         * are under 600 and 150 is under 200.
         */
        static final int CLICK_POS_THRESH = 600;
        static final int CLICK_TIME_THRESH = 200;

        int initialX, initialY;
        float initialTouchX, initialTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //remember the initial position.
                    initialX = params.x;
                    initialY = params.y;

                    //get the touch location
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    // Consuming the down event is what makes the later MOVE and UP events reach
                    // this listener.
                    return true;
                case MotionEvent.ACTION_UP:

                    //Only perform click action when click position difference was not too big
                    if (Math.abs(initialTouchX - event.getRawX()) < CLICK_POS_THRESH
                            && Math.abs(initialTouchY - event.getRawY()) < CLICK_POS_THRESH
                            && Math.abs(event.getEventTime() - event.getDownTime()) < CLICK_TIME_THRESH) {
                        hide();
                        return true;
                    }
                    // Returning false for a drag release means the release is not treated as
                    // handled.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    //Calculate the X and Y coordinates of the view.
                    float dx = Math.round(event.getRawX() - initialTouchX);
                    float dy = Math.round(event.getRawY() - initialTouchY);

                    params.x = initialX + (int) dx;
                    params.y = initialY + (int) dy;

                    windowService.updateViewLayout(floatingLayout, params);
                    return true;
            }
            return false;
        }


    }
}
