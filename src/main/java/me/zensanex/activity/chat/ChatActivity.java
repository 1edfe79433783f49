/*
 * Runs one chat room screen: it loads the user's profile, then either opens the chat passed in the
 * intent or creates a new one from a list of user ids, and it fills a message list and sends text
 * or image messages over the socket API. The fields chat, userProfile and chatAdapter are filled
 * in later by callbacks, so the click handlers and the socket listener check them before use.
 * Images go from the photo button's context menu to the camera or the gallery, then through
 * onActivityResult, an upload and a send. The members button pushes MemberFragment, and
 * popFragment rebuilds this activity's action bar when the user comes back.
 */
package me.zensanex.activity.chat;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.chat.adapter.ChatMessagesListAdapter;
import me.zensanex.activity.dialog.ProgressDialogFragment;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatHistoryMessage;
import me.zensanex.api.chat.ZensanexChatManager;
import me.zensanex.api.chat.ZensanexChatMessage;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexSocketListener;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class ChatActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; CAMERA is also
     * handed to FileUtils when the camera output URI is built.
     */
    public static final int GALLERY = 0;
    public static final int CAMERA = 1;
    public static final int OK = 5;

    /**
     * Intent extra keys: IS_NEW picks the path in onCreate, USERS holds the ids used to create a
     * new chat, and CHAT holds an existing chat as a Parcelable.
     */
    public static final String USERS = "users";
    public static final String USER_ID = "userId";
    public static final String IS_NEW = "is_new";
    public static final String CHAT = "chat";

    /**
     * Tracks whether the emoji panel is showing; showSmiles, hideSmiles and hideCommentBar set it
     * alongside the panel's visibility.
     */
    private boolean isVisibleEmojisLayout;

    private ProgressDialogFragment dialogFragment;

    private ImageView smileButton;
    private EditText messageEditText;
    private ZensanexChat chat;
    private ListView listView;
    private ChatMessagesListAdapter chatAdapter;
    private ZensanexUserProfile userProfile;
    private RelativeLayout mainLayout;
    private View emojisLayout;
    private TextView titleView;
    private TextView loadMore;
    private ImageView memberImageView;
    /**
     * File URI the camera is asked to write to; it is saved in onSaveInstanceState and restored in
     * onCreate, so the camera result can still be found if the activity is recreated in between.
     */
    private Uri imageUri;
    private ImageView photoButton;
    private Button sendButton;

    /**
     * Handles taps on the list header and asks the server for another page of history for this
     * room.
     */
    private View.OnClickListener onLoadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chat != null && chatAdapter != null) {
                showDownloadDialog();
                // When the list is empty the cursor stays null, so the request is made with no
                // anchor message, just like the first load in onCreate.
                String lastId = null;
                if (!chatAdapter.isEmpty()) {
                    lastId = chatAdapter.getItem(0).getMessage().getLocalId();
                }
                ZensanexThreadManager.getServerChatHistory(chat.getRoomId(), lastId, 0, false, null, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS) {
                            // The page goes through updateMessageList with the same chat and user
                            // id as the initial history before the adapter takes it, so items from
                            // both paths are prepared the same way.
                            ZensanexChatManager.updateMessageList((List<ZensanexChatHistoryMessage>) result, chat, userProfile.getId());
                            chatAdapter.addList((List<ZensanexChatHistoryMessage>) result);
                        }
                        // The dialog is hidden whether the request succeeded or not; a failed
                        // request adds nothing.
                        hideDownloadDialog();
                    }
                });
            }
        }
    };

    /**
     * Receives messages for the room opened by ZensanexSocketApi.openChat. openChat is only called
     * after chat and userProfile are assigned, so both are set here. Messages that arrive before
     * the adapter exists are not listed, but they are still tracked.
     */
    private ZensanexSocketListener zensanexSocketListener = new ZensanexSocketListener() {
        @Override
        public void onMessage(ZensanexChatHistoryMessage message) {
            if (chatAdapter != null) {
                chatAdapter.addItem(message, chat, userProfile.getId());
            }

            //Send Mixpanel track
            if (chat.isOneToOneChat()) {
                MixpanelTracker.track(MixPanelAction.PostChatMessage.toString());
            } else {
                MixpanelTracker.track(MixPanelAction.PostGroupChatMessage.toString());
            }
        }
    };


    /**
     * Serves both the smile button and the send button of the bottom bar, telling them apart by
     * view id.
     */
    private View.OnClickListener onBottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_smile_button:
                    // Toggles between input modes: while the keyboard is up, a tap swaps it for
                    // the emoji panel; otherwise the keyboard returns and the panel hides.
                    if (((EmojiconEditText) messageEditText).isShownKeyboard()) {
                        showSmiles();
                    } else {
                        hideSmiles();
                    }
                    break;
                case R.id.chat_send_button:
                    sendTextMessage();
                    break;
            }

        }
    };

    /**
     * Sends the typed text as a public message for the current room. The text is trimmed first, so
     * "  hi " goes out as "hi", while input of only spaces sends nothing and stays in the field.
     * The sender fields are filled only once the profile has loaded, and the field is cleared only
     * after a send.
     */
    private void sendTextMessage() {
        String text = messageEditText.getEditableText().toString().trim();
        if (!text.isEmpty() && chat != null) {
            ZensanexChatMessage message = new ZensanexChatMessage();
            message.setRoomId(chat.getRoomId());
            message.setText(text);
            message.setPrivate(false);

            if (userProfile != null) {
                message.setUserFirstName(userProfile.getFirstName());
                message.setUserLastName(userProfile.getLastName());
                message.setUserId(userProfile.getId());
            }

            ZensanexSocketApi.sendChatMessage(message);
            messageEditText.setText("");
        }
    }

    /**
     * Uploads the file first, then sends a message with empty text that carries the uploaded image
     * URL. A null or empty path, or no chat yet, does nothing and shows no dialog. If the upload
     * fails, nothing is sent, and the dialog is hidden either way.
     */
    private void sendImageMessage(String filePath) {
        if (!Utils.isEmpty(filePath) && chat != null) {
            showDownloadDialog();
            ZensanexThreadMedia.uploadImage(0, filePath, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType msg) {
                    if (msg == ZensanexResponseType.SUCCESS) {
                        ZensanexChatMessage message = new ZensanexChatMessage();
                        message.setRoomId(chat.getRoomId());
                        message.setText("");
                        message.setPrivate(false);

                        if (userProfile != null) {
                            message.setUserFirstName(userProfile.getFirstName());
                            message.setUserLastName(userProfile.getLastName());
                            message.setUserId(userProfile.getId());
                        }

                        // On SUCCESS the result is cast to ZensanexUploadedImage, and its URL is
                        // the only content of the message, since the text is empty.
                        ZensanexUploadedImage image = (ZensanexUploadedImage) result;
                        message.setImgUrl(image.getUrl());

                        ZensanexSocketApi.sendChatMessage(message);
                    }
                    hideDownloadDialog();
                }
            });
        }
    }

    /**
     * Shows the emoji panel, switches the smile button to a keyboard icon and hides the soft
     * keyboard, so the panel takes the keyboard's place.
     */
    private void showSmiles() {
        isVisibleEmojisLayout = true;
        emojisLayout.setVisibility(View.VISIBLE);
        smileButton.setImageResource(R.drawable.ic_keyboard);
        ((EmojiconEditText) messageEditText).hideKeyboard(this);
    }

    /**
     * Undoes showSmiles: it brings back the keyboard, hides the panel and restores the smile icon.
     */
    private void hideSmiles() {
        isVisibleEmojisLayout = false;
        ((EmojiconEditText) messageEditText).showKeyboard(this);
        emojisLayout.setVisibility(View.GONE);
        smileButton.setImageResource(R.drawable.chat_smile_btn);
    }

    private void showCommentBar() {
        messageEditText.requestFocus();
        ((EmojiconEditText) messageEditText).showKeyboard(this);
    }

    /**
     * Resets the emoji panel to hidden and restores the smile icon without touching the keyboard;
     * onCreate calls it so the screen starts with the panel closed.
     */
    private void hideCommentBar() {
        isVisibleEmojisLayout = false;
        emojisLayout.setVisibility(View.GONE);
        smileButton.setImageResource(R.drawable.chat_smile_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepareActionBar needs no content view, but setContentView must wait for initView,
        // because initView inflates mainLayout.
        prepareActionBar();
        initView();
        setContentView(mainLayout);

        // One dialog instance is shared by every showDownloadDialog and hideDownloadDialog call.
        dialogFragment = ProgressDialogFragment.newInstance();

        // Restores the pending camera URI saved by onSaveInstanceState, so onActivityResult can
        // still send the photo after recreation.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }

        //Get user profile and then open chat
        ZensanexThreadManager.getUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    userProfile = (ZensanexUserProfile) result;
                    //Chat is new or not
                    boolean isNew = getIntent().getBooleanExtra(IS_NEW, false);
                    if (!isNew) {
                        chat = getIntent().getParcelableExtra(CHAT);
                        // If the CHAT extra is missing, the screen stays empty: no room is opened
                        // and no adapter is created.
                        if (chat != null) {
                            //Open chat
                            ZensanexSocketApi.openChat(chat.getRoomId(), zensanexSocketListener);
                            updateActionBar();

                            //Get chat history
                            ZensanexThreadManager.getServerChatHistory(chat.getRoomId(), null, 0, true, null, new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    if (message == ZensanexResponseType.SUCCESS) {
                                        List<ZensanexChatHistoryMessage> messageList = (List<ZensanexChatHistoryMessage>) result;

                                        // The list is passed through ZensanexChatManager before the
                                        // adapter wraps it. It gets the same chat and user id that
                                        // the listener later gives addItem.
                                        ZensanexChatManager.updateMessageList(messageList, chat, userProfile.getId());

                                        //Create adapter
                                        chatAdapter = new ChatMessagesListAdapter(ChatActivity.this, messageList);
                                        listView.setAdapter(chatAdapter);

                                    }
                                    //Mark chat notifications as read
                                    ZensanexSocketApi.setReadedChatNotification(chat.getRoomId());
                                    //Listen new messages in this chat
                                    ZensanexSocketApi.startListenChat(chat.getParticipantsId());

                                    //Send Mixpanel track
                                    MixpanelTracker.track(MixPanelAction.StartChat.toString());
                                    if (!chat.isOneToOneChat()) {
                                        MixpanelTracker.track(MixPanelAction.StartGroupChat.toString());
                                    }
                                }
                            });
                        }
                    } else {
                        // New-chat path: the adapter is created empty before openChat, so unlike
                        // the existing-chat path, every incoming message can be listed.
                        final ArrayList<String> useIds = getIntent().getStringArrayListExtra(USERS);
                        //Create new chat
                        ZensanexThreadManager.createChat(useIds, new IThreadCallback() {
                            @Override
                            public void onFinish(Object result, ZensanexResponseType message) {
                                // If creation fails, chat stays null, and the send, image and
                                // load-more handlers all skip their work.
                                if (message == ZensanexResponseType.SUCCESS) {
                                    chat = (ZensanexChat) result;
                                    updateActionBar();

                                    //Create adapter
                                    chatAdapter = new ChatMessagesListAdapter(ChatActivity.this);
                                    listView.setAdapter(chatAdapter);

                                    //Mark chat notifications as read
                                    ZensanexSocketApi.setReadedChatNotification(chat.getRoomId());
                                    //Open chat
                                    ZensanexSocketApi.openChat(chat.getRoomId(), zensanexSocketListener);
                                    //Listen new messages in this chat
                                    ZensanexSocketApi.startListenChat(chat.getParticipantsId());

                                    //Send Mixpanel track
                                    MixpanelTracker.track(MixPanelAction.StartChat.toString());
                                    if (!chat.isOneToOneChat()) {
                                        MixpanelTracker.track(MixPanelAction.StartGroupChat.toString());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        hideCommentBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation; the key matches the one read back in
        // onCreate.
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Close chat
        ZensanexSocketApi.closeChat();
    }

    /**
     * Builds the view tree by hand and keeps references to the widgets the other methods update.
     */
    private void initView() {
        mainLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.messages_chat_layout, null);
        emojisLayout = mainLayout.findViewById(R.id.emojicons);
        listView = (ListView) mainLayout.findViewById(R.id.chat_listview);

        //Create header
        loadMore = new TextView(this);
        loadMore.setText(R.string.messages_load_more);
        loadMore.setTextColor(getResources().getColor(R.color.messages_chat_date_color));
        loadMore.setGravity(Gravity.CENTER);
        // The header row is 40dp high, converted to pixels for the layout params.
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Utils.convertDpToPixel(40.0F));
        loadMore.setLayoutParams(p);
        loadMore.setOnClickListener(onLoadMoreClickListener);
        // The header is added before any setAdapter call, which ListView needs on older platform
        // levels.
        listView.addHeaderView(loadMore);

        messageEditText = (EditText) mainLayout.findViewById(R.id.chat_text_edit);
        photoButton = (ImageView) mainLayout.findViewById(R.id.chat_photo_button);
        // Long-pressing the photo button opens the source menu built in onCreateContextMenu.
        registerForContextMenu(photoButton);
        smileButton = (ImageView) mainLayout.findViewById(R.id.chat_smile_button);
        smileButton.setOnClickListener(onBottomBarClickListener);
        sendButton = (Button) mainLayout.findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(onBottomBarClickListener);
    }

    /**
     * Also called from popFragment to restore this bar after MemberFragment replaced the custom
     * view. The menu button closes the activity. The members button does nothing until
     * userProfile is loaded.
     */
    private void prepareActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = getLayoutInflater().inflate(R.layout.chat_actionbar_layout, null);
            ImageView menuButton = (ImageView) customView.findViewById(R.id.menu_button);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            memberImageView = (ImageView) customView.findViewById(R.id.members_button);
            memberImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userProfile != null) {
                        pushFragment(MemberFragment.newInstance(chat, userProfile.getId()), MemberFragment.TAG);
                    }
                }
            });
            titleView = (TextView) customView.findViewById(R.id.textView);
            actionBar.setCustomView(customView);
        }
    }

    /**
     * Fills the action bar from chat: a chat with exactly one participant gets the one-to-one
     * icon, and any other chat keeps the icon it already has.
     */
    private void updateActionBar() {
        if (chat != null) {
            if (chat.getParticipants().size() == 1) {
                memberImageView.setImageResource(R.drawable.ic_chat_1_to_1);
            }
            titleView.setText(chat.getChatName());
        }
    }

    private void showDownloadDialog() {
        // The isAdded check stops the same dialog fragment from being shown twice, for example
        // when load-more is tapped again while a request is still running.
        if (!dialogFragment.isAdded()) {
            dialogFragment.show(getSupportFragmentManager(), "progress_dialog");
        }
    }

    private void hideDownloadDialog() {
        dialogFragment.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item is grouped under the pressed view's id; Cancel has no case in
        // onContextItemSelected, so choosing it only closes the menu.
        menu.setHeaderTitle("Select photo source");
        menu.add(view.getId(), R.id.popupChangeTakePhoto, 0, "Take Photo");
        menu.add(view.getId(), R.id.popupChangeChooseFromLibrary, 1, "Choose from Library");
        menu.add(view.getId(), R.id.popupChangeCancel, 2, "Cancel");
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.popupChangeTakePhoto:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo to this URI rather than returning it in the result
                // intent, so the field is what onActivityResult reads.
                imageUri = FileUtils.getOutputMediaFileUriFromCamera(CAMERA);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CAMERA);
                break;
            case R.id.popupChangeChooseFromLibrary:
                // The gallery returns the picked image's content URI in the result intent, which
                // is later resolved to a file path.
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY);
                break;
        }
        return true;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageEditText, emojicon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A gallery result needs a non-null intent, and its URI is turned into a file path; a
            // camera result needs RESULT_OK and the saved imageUri, and its path is used as it is.
            if (data != null & requestCode == GALLERY) {
                Uri uri = data.getData();
                String photoPath = FileUtils.getFilePathFromGallery(uri, this);
                sendImageMessage(photoPath);
            } else if (requestCode == CAMERA && resultCode == RESULT_OK && imageUri != null) {
                sendImageMessage(imageUri.getPath());
            }
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * push to another fragment
     */
    public void pushFragment(Fragment fragment, String Tag) {
        // A null fragment is ignored; otherwise the fragment replaces the content of R.id.root,
        // and its back stack entry is named after its class.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The four animations are, in order, enter, exit, pop enter and pop exit.
            fragmentTransaction.setCustomAnimations(
                    R.anim.push_left_in,
                    R.anim.push_left_out,
                    R.anim.push_right_out,
                    R.anim.push_right_in);

            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            fragmentTransaction.replace(R.id.root, fragment, Tag);
            // Committing with state loss allowed lets the push run even after the activity's state
            // has been saved, though the change may then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Pop to prev page
     */
    public void popFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops only if an entry exists, but the action bar is rebuilt either way, because
        // MemberFragment replaced its custom view.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
        // prepareActionBar inflates new title and member views, so updateActionBar must run after
        // it to fill them from chat again.
        prepareActionBar();
        updateActionBar();
    }
}
