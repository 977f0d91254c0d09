// Stand-in for nispok Snackbar's SnackbarType (com.nispok:snackbar; no served version has THREE_LINE): the
// most lines the text may take.
package com.nispok.snackbar.enums;

public enum SnackbarType {
    SINGLE_LINE(1), MULTI_LINE(2), THREE_LINE(3);

    private final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
