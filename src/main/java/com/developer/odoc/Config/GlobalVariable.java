package com.developer.odoc.Config;

/**
 * Process-wide state shared between screens.
 */
public final class GlobalVariable {

    /**
     * Direction of the next screen transition: true slides in from the left, false from the right.
     * Flipped after every use.
     */
    public static boolean slide_act_flag = false;

    private GlobalVariable() {
    }
}
