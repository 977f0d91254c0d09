/*
 * True when every bit set in item is also set in list.
 */
package life.odoc.utilities;

public class BitMaskHelper {
    public static boolean contains(int list, int item) {
        return ((list & item) == item);
    }

}
