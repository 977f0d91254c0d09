/*
 * Binds one outgoing chat message into a row holding three alternative bubbles: text, image and
 * document. onBind uses the message type to show one bubble and hide the other two, fill that
 * bubble's time label and pick its status icon from the read state. Image and document bubbles get
 * click listeners that pass the message to callbacks in the Payload given to the constructor, so
 * those callbacks must be set before rows are bound.
 */
package com.developer.odoc.chatkit.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.Message;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OutgoingMessageViewHolder
        extends MessageHolders.BaseMessageViewHolder<Message> {

    private LinearLayout outgoing_msg, outgoing_img_msg, outgoing_document_msg;
    private TextView outgoing_msg_txt, outgoing_message_time;
    private TextView outgoing_document_message_time;
    private TextView outgoing_image_message_time;
    private ImageView outgoing_image_message_status, outgoing_document_message_status,
            outgoing_message_status, image;
    private Resources resources;

    /**
     * Looks every child view up once, and chatkit then reuses the holder for many messages, so
     * onBind must reset anything it changes. A view id missing from the layout leaves a null field
     * that fails as soon as onBind touches it.
     */
    public OutgoingMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        resources = itemView.getResources();
        outgoing_msg = (LinearLayout) itemView.findViewById(R.id.outgoing_msg);
        outgoing_img_msg = (LinearLayout) itemView.findViewById(R.id.outgoing_img_msg);
        outgoing_document_msg = (LinearLayout) itemView.findViewById(R.id.outgoing_document_msg);
        outgoing_msg_txt = (TextView)itemView.findViewById(R.id.outgoing_msg_txt);
        outgoing_message_time = (TextView)itemView.findViewById(R.id.outgoing_message_time);
        outgoing_message_status = (ImageView)itemView.findViewById(R.id.outgoing_message_status);
        outgoing_document_message_time = (TextView)itemView.findViewById(R.id.outgoing_document_message_time);
        outgoing_document_message_status = (ImageView)itemView.findViewById(R.id.outgoing_document_message_status);
        outgoing_image_message_time = (TextView)itemView.findViewById(R.id.outgoing_image_message_time);
        outgoing_image_message_status = (ImageView)itemView.findViewById(R.id.outgoing_image_message_status);
        image = (ImageView)itemView.findViewById(R.id.image);
    }

    /**
     * Runs on every bind, including when a row is recycled. For a type other than 1, 2 or 14
     * nothing changes, so the row keeps the bubbles, text and icon of the message it last showed.
     * A read state outside 0 to 2 likewise keeps the previous icon.
     */
    @Override
    public void onBind(Message outfirm) {
        // Any payload that is not a Payload throws ClassCastException here. A null payload passes
        // this cast, then fails with a NullPointerException when an image or document bubble is
        // tapped.
        Payload view= (Payload) this.payload;
        // Formats twelve-hour time with an English AM/PM marker whatever the device locale, so a
        // message created at 14:05 shows as 02:05 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

        // message status: 0 = sent, 1 = delivered, 2 = read
        switch (outfirm.getMessageType()){
            // Each type has its own time and status views inside its bubble, so only the shown
            // bubble's views are filled and the hidden ones keep older values.
            case 1:
                outgoing_msg.setVisibility(View.VISIBLE);
                outgoing_document_msg.setVisibility(View.GONE);
                outgoing_img_msg.setVisibility(View.GONE);
                outgoing_msg_txt.setText(outfirm.getText());
                outgoing_message_time.setText(sdf.format(outfirm.getCreatedAt()));

                switch (outfirm.getIsReadDoctor()){
                    case 0:
                        outgoing_message_status.setImageDrawable(resources.getDrawable(R.drawable.sent_icon));
                        break;

                    case 1:
                        outgoing_message_status.setImageDrawable(resources.getDrawable(R.drawable.delivered_icon));
                        break;

                    case 2:
                        outgoing_message_status.setImageDrawable(resources.getDrawable(R.drawable.read_icon));
                        break;
                }
                break;
            case 2:
                outgoing_msg.setVisibility(View.GONE);
                outgoing_img_msg.setVisibility(View.VISIBLE);
                outgoing_document_msg.setVisibility(View.GONE);
                outgoing_image_message_time.setText(sdf.format(outfirm.getCreatedAt()));
                // The listener is set anew on each bind so that a tap opens the message bound now,
                // not one that an earlier bind captured.
                outgoing_img_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.onOpenImageListener.openImage(outfirm);
                    }
                });

                switch (outfirm.getIsReadDoctor()){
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

                // Loads the local file only when there is no image URL. With a URL, or with
                // neither value, the ImageView keeps whatever it showed before.
                if (outfirm.getImageUrl() == null && outfirm.getFile() != null){
                    Picasso.get().load(outfirm.getFile()).into(image);
                }

                break;
            case 14:
                outgoing_msg.setVisibility(View.GONE);
                outgoing_img_msg.setVisibility(View.GONE);
                outgoing_document_msg.setVisibility(View.VISIBLE);
                outgoing_document_message_time.setText(sdf.format(outfirm.getCreatedAt()));
                outgoing_document_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.onOpenDocumentListener.openDocument(outfirm);
                    }
                });

                switch (outfirm.getIsReadDoctor()){
                    case 0:
                        outgoing_document_message_status.setImageDrawable(resources.getDrawable(R.drawable.sent_icon));
                        break;

                    case 1:
                        outgoing_document_message_status.setImageDrawable(resources.getDrawable(R.drawable.delivered_icon));
                        break;

                    case 2:
                        outgoing_document_message_status.setImageDrawable(resources.getDrawable(R.drawable.read_icon));
                        break;
                }
                break;
        }

    }

    public interface OnOpenImageListener {
        void openImage(Message message);
    }

    public interface OnOpenDocumentListener {
        void openDocument(Message message);
    }

    /**
     * Plain holder for the two tap callbacks. Both fields must be assigned before the matching
     * bubble is tapped.
     */
    public static class Payload {

        /**
         * Typed with the OnOpenImageListener nested in OutgoingImageViewHolder, not the one
         * declared in this class, so callers implement that interface to receive image taps.
         */
        public OutgoingImageViewHolder.OnOpenImageListener onOpenImageListener;
        public OnOpenDocumentListener onOpenDocumentListener;

    }
}
