// Stand-in for chatkit's ImageLoader (com.github.stfalcon:chatkit, not served): the app's callback that loads
// an image URL into a message's ImageView.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
