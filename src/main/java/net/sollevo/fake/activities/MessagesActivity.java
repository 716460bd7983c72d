/*
 * Shows one chat's message list and lets the user add messages to it as either side of the
 * conversation. A message can hold typed text, emoji, a camera photo or a gallery image. onCreate
 * reads the Chat from the launching intent, loads its stored messages through Util, wires the
 * toolbar, input controls and RecyclerView, then shows an interstitial ad after a one-second
 * delay. The messages list is shared by sendMessage, getMessages, the adapter and the long-click
 * handler: new messages are appended, displayed, then stored through Util. The keyboard height
 * callback, the emoji button and the back key together decide which of the emoji panel, keyboard
 * spacer, send button and voice button are visible.
 */
package net.sollevo.fake.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.instachat.emojilibrary.model.layout.EmojiCompatActivity;
import br.com.instachat.emojilibrary.model.layout.EmojiEditText;
import br.com.instachat.emojilibrary.model.layout.EmojiKeyboardLayout;
import br.com.instachat.emojilibrary.model.layout.EmojiTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sollevo.fake.R;
import net.sollevo.fake.adapter.MessagesAdapter;
import net.sollevo.fake.adapter.RtlMessagesAdapter;
import net.sollevo.fake.helper.KeyboardHeightObserver;
import net.sollevo.fake.helper.KeyboardHeightProvider;
import net.sollevo.fake.helper.PickImageHelper;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.listener.ClickListener;
import net.sollevo.fake.listener.RecyclerTouchListener;
import net.sollevo.fake.model.Chat;
import net.sollevo.fake.model.Message;

/**
 * Implements KeyboardHeightObserver to hear soft keyboard size changes and ClickListener for
 * touches on message rows.
 */
public class MessagesActivity extends EmojiCompatActivity implements KeyboardHeightObserver, ClickListener {

    /**
     * Image path for the next message; sendMessage attaches it when non-null and resets it to null
     * afterwards, so each picked image is sent once.
     */
    public String imagePath;
    private Chat chat;
    /**
     * getMessages replaces this reference with the loaded list, so sendMessage hands the current
     * list back to the adapter before notifying it.
     */
    private List<Message> messages = new ArrayList<>();

    private LinearLayout arrowBack;
    private EmojiTextView chatName;
    private TextView chatStatus;
    private CircleImageView chatImage;
    private LinearLayout root;
    private ImageView chatWallpaper;
    private Toolbar toolbar;
    private LinearLayout toolbarLinear;
    private RecyclerView recyclerView;
    private ImageButton emoticonBtn;
    private EmojiEditText emoticonEditText;
    private FrameLayout emojiIconLayout;
    private ImageButton pictureBtn, sendButton, attachmentBtn, voiceButton, voiceCall;
    private FrameLayout keyboardLayout;
    private EmojiKeyboardLayout emojiKeyboardLayout;
    /**
     * True while the emoji panel is visible; the keyboard callback and onBackPressed read it to
     * decide between hiding the panel and swapping buttons.
     */
    private boolean emoticonShown;
    private KeyboardHeightProvider keyboardHeightProvider;
    /**
     * Set from the options menu and false until an item is picked; sendMessage uses it to choose
     * the side and status of each new message.
     */
    private boolean isSender;
    private MessagesAdapter messagesAdapter;
    private RtlMessagesAdapter rtlMessagesAdapter;
    private InterstitialAd mInterstitialAd;
    /**
     * Read by requestPermissions and onRequestPermissionsResult, so the choice survives the round
     * trip through the permission dialog.
     */
    private boolean isCamera;
    /**
     * Request code for the camera intent; onActivityResult tells camera results from gallery
     * results by comparing it with PickImageHelper.PICK_IMAGE_REQUEST_CODE.
     */
    private int PICK_CAMERA_IMAGE = 1002;
    /**
     * Matched in onRequestPermissionsResult to resume the pending camera or gallery action.
     */
    private final int PERMISSIONS_STORAGE_CAMERA = 101;

    /**
     * The order matters: chat is read first because every later step uses it, views are bound
     * before anything touches them, and messages load before setUpRecyclerView so the adapter
     * starts with the stored list. The ad is shown after 1000 ms to give the load started in
     * initInterstitialAd time to finish; if it has not, showAD only logs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = (Chat) getIntent().getSerializableExtra("chat");
        setContentView(R.layout.activity_messages);
        initialComponents();
        initInterstitialAd();
        getMessages();
        setUpToolbar();
        setComponentsValues();
        setUpRecyclerView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAD();
            }
        }, 1000);
    }

    /**
     * Binds the header views through the toolbar and the remaining controls through the activity
     * layout; all later methods assume these fields are set.
     */
    private void initialComponents() {
        toolbar = findViewById(R.id.toolbar);
        arrowBack = toolbar.findViewById(R.id.arrowBack);
        chatName = toolbar.findViewById(R.id.chatName);
        chatStatus = toolbar.findViewById(R.id.chatStatus);
        chatImage = toolbar.findViewById(R.id.chatImage);
        toolbarLinear = toolbar.findViewById(R.id.toolbarLinear);
        voiceCall = findViewById(R.id.voiceCall);
        chatWallpaper = findViewById(R.id.chatWallpaper);
        recyclerView = findViewById(R.id.recyclerView);
        emoticonBtn = findViewById(R.id.emoticonBtn);
        emoticonEditText = findViewById(R.id.MessageWrapper);
        emojiIconLayout = findViewById(R.id.emojicons);
        pictureBtn = findViewById(R.id.pictureBtn);
        attachmentBtn = findViewById(R.id.attachmentBtn);
        sendButton = findViewById(R.id.send_button);
        voiceButton = findViewById(R.id.send_record_button);
        keyboardLayout = findViewById(R.id.keyboard);
        emojiKeyboardLayout = findViewById(R.id.emojiKeyboardLayout);
        root = findViewById(R.id.activity_messages);
    }

    private void setUpToolbar() {
        // Clears the default activity title so only the custom header views appear in the action
        // bar.
        setTitle("");
        setSupportActionBar(toolbar);

        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts loading an interstitial at once, and the listener loads a fresh one every time an ad
     * is closed, since a shown interstitial cannot be shown again.
     */
    private void initInterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.chat_interstitial_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    private void setComponentsValues() {

        // The wallpaper is loaded only when the chat has one; otherwise the layout's default
        // background stays.
        if (chat.getChatWallpaper() != null) {
            Glide.with(this)
                    .load(chat.getChatWallpaper())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(chatWallpaper);
        }

        keyboardHeightProvider = new KeyboardHeightProvider(this);
        // Posting to the root view delays start until after onCreate, once the view hierarchy is
        // attached to the window.
        root.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });

        chatName.setText(chat.getContactName());

        setChatStatus();

        Glide.with(this)
                .load(chat.getContactImage())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(chatImage);

        emojiKeyboardLayout.prepareKeyboard(this, emoticonEditText);

        emoticonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard spacer and the soft keyboard first, so the emoji panel never
                // appears on top of keyboard space; the soft keyboard is hidden only when some
                // view has focus.
                keyboardLayout.setVisibility(View.GONE);
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (emoticonShown) {
                    emoticonShown = false;
                    emojiIconLayout.setVisibility(View.GONE);
                } else {
                    emoticonShown = true;
                    emojiIconLayout.setVisibility(View.VISIBLE);
                    // Opening the panel swaps the voice button for the send button, so an
                    // emoji-only message can be sent without the soft keyboard.
                    voiceButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        pictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag picks the camera over the gallery. It is cleared when the camera opens,
                // and the attachment button clears it, so that button always opens the gallery.
                isCamera = true;
                requestPermissions();
            }
        });

        voiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MessagesActivity.this, CreateCallActivity.class));
            }
        });

        attachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCamera = false;
                requestPermissions();
            }
        });

        emoticonEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action sends and is consumed; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        // Tapping the header area opens EditChatActivity for this chat.
        toolbarLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToEditChatActivity(chat);
            }
        });

    }

    /**
     * Opens the camera or gallery directly only when all three permissions are already granted.
     * Otherwise it requests all three, and onRequestPermissionsResult continues with the same
     * isCamera value.
     */
    private void requestPermissions() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (isCamera) {
                isCamera = false;
                openCamera();
            } else {
                openGallery();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    PERMISSIONS_STORAGE_CAMERA);
        }
    }

    /**
     * Shows the interstitial only if loading has finished; an unloaded ad is skipped for this
     * screen visit, not retried.
     */
    private void showAD() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Only one of the two adapters is created, chosen by Util.isRTL(); sendMessage and getMessages
     * call isRTL again to reach the same one, so they rely on it giving the same answer. Scrolling
     * to size minus one opens at the newest message, for example position 2 of 3.
     */
    private void setUpRecyclerView() {
        if (Util.isRTL()) {
            rtlMessagesAdapter = new RtlMessagesAdapter(this, chat, messages);
        } else {
            messagesAdapter = new MessagesAdapter(this, chat, messages);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (Util.isRTL()) {
            System.out.println("if (Util.isRTL()) {\n");
            recyclerView.setAdapter(rtlMessagesAdapter);
        } else recyclerView.setAdapter(messagesAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, this));
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    /**
     * Checks run in a fixed precedence: online wins over last seen, which wins over typing. A chat
     * both online and typing shows the online text, and with none of the three set the status line
     * is hidden.
     */
    private void setChatStatus() {
        if (chat.isOnline()) {
            chatStatus.setVisibility(View.VISIBLE);
            chatStatus.setText(getString(R.string.online));
        } else if (chat.isLastSeen()) {
            chatStatus.setVisibility(View.VISIBLE);
            chatStatus.setText(chat.getLastSeen());
        } else if (chat.isTyping()) {
            chatStatus.setVisibility(View.VISIBLE);
            chatStatus.setText(R.string.typing);
        } else {
            chatStatus.setVisibility(View.GONE);
        }
    }

    /**
     * No output URI is supplied, so the camera returns only a small bitmap in the result extras
     * under "data", which onActivityResult reads.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//نفتح الكاميرا
        startActivityForResult(takePictureIntent, PICK_CAMERA_IMAGE);
    }

    private void openGallery() {
        PickImageHelper.selectImage(this);
    }

    /**
     * Sends when there is an image or non-blank text. Text of only spaces with no image does
     * nothing; the same text with an image sends the R.string.image label as the message text. A
     * non-blank caption beside an image is kept as typed, while text-only messages are trimmed.
     * Status starts at 5 and becomes 2 with received set for the other side; type is 6 with an
     * image and 7 without.
     */
    private void sendMessage() {
        System.out.println(imagePath != null || !emoticonEditText.getText().toString().isEmpty());
        if ((imagePath != null || !emoticonEditText.getText().toString().trim().isEmpty())) {
            System.out.println(isSender);
            Message message = new Message();
            message.setChatId(chat.getId());
            message.setSend(isSender);
            message.setMessageStatus(5);
            if (!isSender) {
                message.setReceived(true);
                message.setMessageStatus(2);
            }
            if (imagePath != null) {
                message.setImage(imagePath);
                if (emoticonEditText.getText().toString().trim().isEmpty()) {
                    message.setMessage(getString(R.string.image));
                } else {
                    message.setMessage(emoticonEditText.getText().toString());
                }
                message.setMessageType(6);
            } else {
                message.setMessage(emoticonEditText.getText().toString().trim());
                message.setMessageType(7);
            }
            message.setTime(Util.getTime());

            // Appended to the shared list, then the adapter is given the list again and told about
            // the last index: with four messages the new one is position 3.
            messages.add(message);

            if (Util.isRTL()) {
                rtlMessagesAdapter.setMessageList(messages);
                rtlMessagesAdapter.notifyItemInserted(rtlMessagesAdapter.getItemCount() - 1);
            } else {
                messagesAdapter.setMessageList(messages);
                messagesAdapter.notifyItemInserted(messagesAdapter.getItemCount() - 1);
            }
            recyclerView.scrollToPosition(messages.size() - 1);
            // Cleared only after the message text has been read into the Message.
            emoticonEditText.setText("");

            // Stored through Util after it is displayed, and the chat record is updated with the
            // same message.
            Util.getUtil().insertMessage(message);
            Util.getUtil().updateChatMessage(message);
            // Reset so the next text-only message does not carry the previous image.
            imagePath = null;
        }
    }

    /**
     * Loads the stored messages for this chat id. It runs from onCreate and again from every
     * onResume, so the list is refreshed each time the screen returns to the foreground.
     */
    private void getMessages() {

        // Clears the list the adapter currently holds before the field is pointed at the newly
        // loaded list.
        messages.clear();
        messages = Util.getUtil().getMessages(chat.getId());
        if (messages == null) return;

        // an empty chat gets a placeholder message
        if (messages.size() == 0) {
            Message message = new Message();
            message.setChatId(chat.getId());
            // The placeholder is stored with status 11, so later loads find it instead of creating
            // another, and onLongClick ignores it.
            message.setMessageStatus(11);
            Util.getUtil().insertMessage(message);
            messages.add(message);
        }

        // On the call from onCreate both adapters are still null and nothing is notified; later
        // calls from onResume reach the adapter built in setUpRecyclerView.
        if (Util.isRTL()) {
            if (rtlMessagesAdapter != null) {
                rtlMessagesAdapter.notify(messages);
            }
        } else {
            if (messagesAdapter != null) {
                messagesAdapter.notify(messages);
            }
        }
        System.out.println(messages);
    }

    /**
     * Passes the chat as the "chat" extra, matching how this activity reads its own chat, and
     * fades between screens.
     */
    private void goToEditChatActivity(Chat chat) {
        Intent i = new Intent(this, EditChatActivity.class);
        i.putExtra("chat", chat);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Cancelled results are ignored. A camera result stores its thumbnail in MediaStore under a
     * random UUID file name, turns the returned content URI into a file path with Util.getPath,
     * and sends at once. A gallery result resolves the picked URI the same way. Exceptions are
     * caught and printed, leaving imagePath as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == PICK_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {
                if (intent.getExtras() != null && intent.getExtras().get("data") != null) {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    // The random UUID name keeps repeated photos from sharing a file name;
                    // insertImage returns the new image's content URI as a string.
                    String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, UUID.randomUUID().toString() + ".jpg", "whatsApp Image");
                    imagePath = Util.getPath(this, Uri.parse(imageUrl));
                    System.out.println(Util.getPath(this, Uri.parse(imageUrl)) + " path path ");
                    sendMessage();
                }

            } else if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                try {
                    imagePath = Util.getPath(this, PickImageHelper.getPickImageResultUri(this, intent));
                    sendMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Proceeds only if no entry in grantResults is a denial; when any permission is refused,
     * neither the camera nor the gallery opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_STORAGE_CAMERA) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                if (isCamera) {
                    isCamera = false;
                    openCamera();
                } else {
                    openGallery();
                }
            }
        }
    }

    /**
     * Marks the second menu item checked from the start and opens the options menu right away, so
     * the sender or receiver choice is offered on entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whats_fake_message_menu, menu);
        menu.getItem(1).setChecked(true);
        openOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * isSender becomes true only for the sender item; selecting any other item sets it false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        isSender = item.getItemId() == R.id.sender;

        item.setChecked(true);

        return super.onOptionsItemSelected(item);
    }

    /**
     * The first back press closes an open emoji panel; only the next one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (emoticonShown) {
            emoticonShown = false;
            emojiIconLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A height of 1 or more means the keyboard is open: the emoji panel closes, send replaces
     * voice, and keyboardLayout is sized to the reported height, for example 800 px, to keep the
     * input row above the keyboard. At 0 the spacer is hidden and voice returns, unless the emoji
     * panel is still showing.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {

        String orientationString = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
        Log.i(MessagesActivity.class.getSimpleName(), "onKeyboardHeightChanged in pixels: " + height + " " + orientationString);

        if (height >= 1) {
            emoticonShown = false;
            emojiIconLayout.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            // keyboard is opened
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            keyboardLayout.setLayoutParams(parms);
            keyboardLayout.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(messages.size() - 1);
        } else {
            // keyboard is closed
            if (!emoticonShown) {
                sendButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
            }
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the observer while paused so keyboard callbacks stop reaching the activity;
     * onResume attaches it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMessages();
        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    /**
     * Closes the provider started in setComponentsValues when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        keyboardHeightProvider.close();
    }

    /**
     * Single taps on message rows have no effect.
     */
    @Override
    public void onClick(RecyclerView recyclerView, View child, int position) {

    }

    /**
     * Long-pressing a message opens EditMessageActivity with it as the "message" extra, except for
     * the status 11 placeholder.
     */
    @Override
    public void onLongClick(RecyclerView recyclerView, View child, int position) {

        if (messages.get(position).getMessageStatus() != 11) {
            Intent i = new Intent(this, EditMessageActivity.class);
            i.putExtra("message", messages.get(position));
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
