// Stand-in for chatkit's MessageHolders (com.github.stfalcon:chatkit, not served): holds the app's holder
// class, layout and payload for incoming and outgoing text and image messages, and builds those holders by
// reflection through their (View, Object payload) constructor.
package com.stfalcon.chatkit.messages;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.Date;

public class MessageHolders {
    static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int INCOMING_TEXT = 1, OUTCOMING_TEXT = 2, INCOMING_IMAGE = 3, OUTCOMING_IMAGE = 4;

    /**
     * Every slot starts empty, so a view type whose holder was never set throws in create.
     * Chatkit's MessageHolders differs: it comes with default holders and layouts for incoming and
     * outgoing text and image messages.
     */
    private final Config[] configs = new Config[5];

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder,
                                                int layout, Object payload) {
        return set(INCOMING_TEXT, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder,
                                                 int layout, Object payload) {
        return set(OUTCOMING_TEXT, holder, layout, payload);
    }

    public MessageHolders setIncomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout, Object payload) {
        return set(INCOMING_IMAGE, holder, layout, payload);
    }

    public MessageHolders setOutcomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout, Object payload) {
        return set(OUTCOMING_IMAGE, holder, layout, payload);
    }

    private MessageHolders set(int type, Class<?> holder, int layout, Object payload) {
        configs[type] = new Config(holder, layout, payload);
        return this;
    }

    /** Outgoing when the author is the sender; image when the message has an image URL and an image holder is set. */
    int getViewType(IMessage message, String senderId) {
        boolean outgoing = message.getUser() != null && message.getUser().getId() != null
                && message.getUser().getId().equals(senderId);
        boolean image = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        int type = image ? (outgoing ? OUTCOMING_IMAGE : INCOMING_IMAGE) : (outgoing ? OUTCOMING_TEXT : INCOMING_TEXT);
        if (configs[type] == null) type = outgoing ? OUTCOMING_TEXT : INCOMING_TEXT;
        return type;
    }

    ViewHolder<?> create(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        if (viewType == VIEW_TYPE_DATE_HEADER) return new DateHeaderViewHolder(parent);
        Config config = configs[viewType];
        if (config == null) throw new IllegalStateException("No holder set for view type " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            Constructor<?> constructor = config.holder.getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            BaseMessageViewHolder<?> holder = (BaseMessageViewHolder<?>) constructor.newInstance(view, config.payload);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + config.holder.getName(), e);
        }
    }

    private static class Config {
        final Class<?> holder;
        final int layout;
        final Object payload;

        Config(Class<?> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {
        protected Object payload;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        /** Loads the image URL into the layout's ImageView with id "image", through the app's loader. */
        void bindImage(String url) {
            int id = itemView.getResources().getIdentifier("image", "id", itemView.getContext().getPackageName());
            View image = id == 0 ? null : itemView.findViewById(id);
            if (image instanceof ImageView && imageLoader != null) {
                imageLoader.loadImage((ImageView) image, url, null);
            }
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseMessageViewHolder<MESSAGE> {

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            // Only the image is loaded here, while chatkit's image holders also set the message
            // time and the selection overlay.
            bindImage(message.getImageUrl());
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseMessageViewHolder<MESSAGE> {

        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindImage(message.getImageUrl());
        }
    }

    /** The day header between messages of different days, text from the app's formatter. */
    static class DateHeaderViewHolder extends ViewHolder<Date> {
        DateFormatter.Formatter formatter;

        DateHeaderViewHolder(ViewGroup parent) {
            // This stub builds the date header as a plain centred TextView in code, unlike
            // chatkit, which inflates its own header layout.
            super(new TextView(parent.getContext()));
            TextView text = (TextView) itemView;
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, pad, pad, pad);
        }

        @Override
        public void onBind(Date date) {
            ((TextView) itemView).setText(formatter != null ? formatter.format(date)
                    : DateFormat.getDateInstance().format(date));
        }
    }
}
