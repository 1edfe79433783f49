/*
 * Edits the custom push notification text of a post passed in under "post", shows the text length
 * against 140 as the user types, and in saveOptions writes the field's text into a given post. The
 * field starts empty when the post's notify message is exactly empty; otherwise it starts from
 * PushMessageBuilder for that post.
 */
package me.zensanex.activity.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.admin.messages.PushMessageBuilder;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.Fonts;

public class AdminPostCustomNotification extends AdminAbstractFragment {
    EditText inputField;
    TextView counterView;
    private String customPushMessage;
    private ZensanexPost post;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void saveOptions(ZensanexPost post) {
        // A null post is ignored; empty text is stored as null rather than as an empty string.
        if (post != null) {
            // The field's current text is taken, so emptying the field clears the message.
            customPushMessage = inputField.getText().toString();
            if (customPushMessage != null && !customPushMessage.isEmpty()) {
                post.setNotifyMessage(customPushMessage);
            } else {
                post.setNotifyMessage(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_custom_push_layout, null);
        initView();
        return fragmentView;
    }

    private void initView() {
        inputField = (EditText) fragmentView.findViewById(R.id.custom_notification_text);
        inputField.setTypeface(Fonts.helveticaNeue);
        inputField.requestFocus();

        counterView = (TextView) fragmentView.findViewById(R.id.push_length_counter);
        counterView.setTypeface(Fonts.helveticaNeueLight);

        if (getArguments() != null && getArguments().containsKey("post")) {
            post = getArguments().getParcelable("post");
            if (post != null) {
                // An empty notify message is kept empty instead of being replaced by the built
                // message; a null message goes to PushMessageBuilder.
                if (post.getNotifyMessage() != null && post.getNotifyMessage().equals("")) {
                    inputField.setText("");
                } else {
                    inputField.setText(PushMessageBuilder.getPushMessage(post));
                }
            }
            // The counter is filled here only when a "post" argument exists; otherwise it is first
            // set on the first edit.
            counterView.setText(inputField.getText().length() + "/" + "140");
        }
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters after each edit, so 12 characters show as 12/140; the 140 is
                // fixed text.
                counterView.setText(s.length() + "/" + "140");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the last non-empty text; an emptied field leaves the previous value in place.
        if (inputField.getText() != null && inputField.getText().length() > 0) {
            customPushMessage = inputField.getText().toString();
        }
        hideKeyboard();
    }
}
