/*
 * Binds an outgoing image message: after the base class binds, it sets the sent time, a tap
 * handler and a status icon. A tap on the image container goes to the openImage callback in the
 * nested Payload, which must be the payload given to the constructor. The icon follows the
 * message's read-by-doctor value: 0 sent, 1 delivered, 2 read.
 */
package com.developer.odoc.chatkit.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OutgoingImageViewHolder
        extends MessageHolders.OutcomingImageMessageViewHolder<Message> {
    private Resources resources;

    private RelativeLayout outgoing_image_msg;
    private TextView outgoing_image_message_time;
    private ImageView outgoing_image_message_status;

    public OutgoingImageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        resources = itemView.getResources();

        outgoing_image_msg = (RelativeLayout) itemView.findViewById(R.id.outgoing_image_msg);
        outgoing_image_message_time = (TextView) itemView.findViewById(R.id.outgoing_image_message_time);
        outgoing_image_message_status = (ImageView) itemView.findViewById(R.id.outgoing_image_message_status);

    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        Payload payload = (Payload) this.payload;
        // Formats the time as, for example, "02:05 PM", in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

        outgoing_image_message_time.setText(simpleDateFormat.format(message.getCreatedAt()));
        // Set again on each bind so that a recycled row opens the image it currently shows.
        outgoing_image_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payload.onOpenImageListener.openImage(message);
            }
        });

        // Values other than 0, 1 and 2 leave the icon from the row's previous bind in place.
        switch (message.getIsReadDoctor()){
            case 0:
                outgoing_image_message_status.setImageDrawable(resources.getDrawable(R.drawable.sent_icon));
                break;
            case 1:
                outgoing_image_message_status.setImageDrawable(resources.getDrawable(R.drawable.delivered_icon));
                break;
            case 2:
                outgoing_image_message_status.setImageDrawable(resources.getDrawable(R.drawable.read_icon));
                break;
        }
    }

    public static class Payload {
        public OnOpenImageListener onOpenImageListener;

    }

    public interface OnOpenImageListener {
        void openImage(Message message);
    }
}
