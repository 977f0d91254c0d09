// Stand-in for chatkit's IMessage (com.github.stfalcon:chatkit, not served): what the message list reads from
// a message.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
