// Stand-in for nispok Snackbar's ActionClickListener (com.nispok:snackbar): called when the action is tapped.
package com.nispok.snackbar.listeners;

import com.nispok.snackbar.Snackbar;

public interface ActionClickListener {
    void onActionClicked(Snackbar snackbar);
}
