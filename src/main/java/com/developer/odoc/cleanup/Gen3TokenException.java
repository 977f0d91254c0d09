/*
 * Checked exception carrying only a message and adding nothing else.
 */
package com.developer.odoc.cleanup;

public class Gen3TokenException extends Exception {

    public Gen3TokenException(String string){
        super(string);
    }

}
