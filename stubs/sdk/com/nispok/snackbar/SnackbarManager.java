// Stand-in for nispok Snackbar's SnackbarManager (com.nispok:snackbar): shows one snackbar at a time in the
// activity of its context, replacing the one shown before.
package com.nispok.snackbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    private static WeakReference<Snackbar> current = new WeakReference<>(null);

    public static void show(Snackbar snackbar) {
        Context context = snackbar.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) throw new IllegalArgumentException("A snackbar needs an Activity context");
        Snackbar shown = current.get();
        if (shown != null && shown != snackbar && shown.isShowing()) shown.dismiss();
        current = new WeakReference<>(snackbar);
        snackbar.show((Activity) context);
    }
}
