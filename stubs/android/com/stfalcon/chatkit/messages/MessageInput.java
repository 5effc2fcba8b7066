// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: a text field with an
// attachment and a send button, reporting submits, attachments and typing to its listeners.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stfalcon.chatkit.R;

/**
 * A stub of ChatKit's input bar. The send button passes text that is not blank to the input
 * listener and clears the field only when onSubmit returns true. The attachment button calls its
 * listener. Each change that leaves the text non-empty reports the start of typing once, then
 * restarts a 1.5-second timer whose run reports the end of typing.
 */
public class MessageInput extends LinearLayout {
    private static final long TYPING_TIMEOUT = 1500;
    private final EditText messageInput;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;
    private final Runnable stopTyping = new Runnable() {
        @Override
        public void run() {
            typing = false;
            if (typingListener != null) {
                typingListener.onStopTyping();
            }
        }
    };

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_message_input, this);
        messageInput = (EditText) findViewById(R.id.messageInput);
        findViewById(R.id.messageSendButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null && messageInput.getText().toString().trim().length() > 0
                        && inputListener.onSubmit(messageInput.getText())) {
                    messageInput.setText("");
                }
            }
        });
        findViewById(R.id.attachmentButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 || typingListener == null) {
                    return;
                }
                if (!typing) {
                    typing = true;
                    typingListener.onStartTyping();
                }
                removeCallbacks(stopTyping);
                postDelayed(stopTyping, TYPING_TIMEOUT);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
