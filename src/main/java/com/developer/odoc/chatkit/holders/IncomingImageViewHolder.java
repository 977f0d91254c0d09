/*
 * Chat-list holder for incoming image messages. On top of the library's default binding, it shows
 * the message time and forwards taps on the image area to a listener held in the shared payload
 * object.
 */
package com.developer.odoc.chatkit.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class IncomingImageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {
  /**
   * Supplied as the holder's payload; its listener must be set before a bound image is tapped.
   */
  public static class Payload {

    public OnOpenImageListener onOpenImageListener;
  }

  private RelativeLayout incoming_image_msg;
  private TextView incoming_image_message_time;

  public IncomingImageViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    incoming_image_msg = itemView.findViewById(R.id.incoming_image_msg);
    incoming_image_message_time = itemView.findViewById(R.id.incoming_image_message_time);
  }

  @Override public void onBind(final Message message) {
    super.onBind(message);

    final Payload payload = (Payload) this.payload;
    // Formats a 12-hour time with an AM/PM marker, so a message created at 14:05 shows as "02:05
    // PM".
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    incoming_image_message_time.setText(sdf.format(message.getCreatedAt()));
    incoming_image_msg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        payload.onOpenImageListener.openImage(message);

      }
    });
  }

  public interface OnOpenImageListener {

    void openImage(Message message);
  }
}
