// Stand-in for chatkit's DateFormatter (com.github.stfalcon:chatkit, not served): the app's formatter of the
// day headers in the message list.
package com.stfalcon.chatkit.utils;

import java.util.Date;

public class DateFormatter {

    public interface Formatter {
        String format(Date date);
    }
}
