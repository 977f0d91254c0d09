// Stand-in for chatkit's MessageContentType (com.github.stfalcon:chatkit, not served): marks messages with
// content other than text. A message whose image URL is set is shown by the image holders.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
