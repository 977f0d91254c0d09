// Stand-in for chatkit's MessageInput (com.github.stfalcon:chatkit, not served): an attachment button, a text
// field and a send button. Send hands the typed text to the InputListener and clears the field when it
// accepts; typing reports start and, after a pause, stop to the TypingListener.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    private static final long TYPING_PAUSE_MS = 1500;

    private final EditText input;
    private final ImageButton button;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;
    private final Runnable stopTyping = () -> {
        typing = false;
        if (typingListener != null) typingListener.onStopTyping();
    };

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout: this stub reads none of chatkit's styling
        // attributes, whereas chatkit's MessageInput styles its buttons and field from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The attachment button is always shown here, unlike chatkit, where it stays hidden unless
        // the showAttachmentButton attribute is set.
        ImageButton attachment = new ImageButton(context);
        attachment.setImageResource(android.R.drawable.ic_input_add);
        attachment.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        input = new EditText(context);
        input.setHint("Message");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 || typingListener == null) return;
                if (!typing) {
                    typing = true;
                    typingListener.onStartTyping();
                }
                removeCallbacks(stopTyping);
                postDelayed(stopTyping, TYPING_PAUSE_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_menu_send);
        button.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().length() > 0 && inputListener != null && inputListener.onSubmit(text)) {
                input.setText("");
            }
        });
        addView(attachment);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public EditText getInputEditText() {
        return input;
    }

    public ImageButton getButton() {
        return button;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
