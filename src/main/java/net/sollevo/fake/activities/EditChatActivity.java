/*
 * Lets the user edit one chat received as the "chat" intent extra and save it. The form is filled
 * from that chat, and the three presence switches are kept mutually exclusive. Each submit runs
 * the validators and, if all pass, saves a new Chat with the same id through Util before going
 * back. Tapping the contact image or the wallpaper button leads through a permission check, the
 * image picker and onActivityResult. changeWallpaperFlag decides where a picked image goes, and a
 * contact image first passes through CropImage. userImagePath and chatImagePath carry the chosen
 * images from the result handlers to updateChat.
 */
package net.sollevo.fake.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.instachat.emojilibrary.model.layout.EmojiEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.PickImageHelper;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Chat;

public class EditChatActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar;
    private CircleImageView userImage;
    private ImageView chatWallpaper;
    private TextInputLayout nameLayout;
    private TextInputLayout statusLayout;
    private TextInputLayout lastSeenLayout;
    private TextInputLayout messageUnreadLayout;
    private TextInputEditText messageUnreadText;
    private TextInputEditText lastSeenEditText;
    private EmojiEditText nameEditText;
    private EmojiEditText statusEditText;
    private SwitchCompat isTyping;
    private SwitchCompat isOnline;
    private SwitchCompat lastSeen;
    private SwitchCompat isMute;
    /**
     * The chat being edited. Its id, message, message status, message type and creation time are
     * copied unchanged into the chat that gets saved.
     */
    private Chat chat;
    private Button submit;
    private Button delete;
    private Button changeWallpaper;
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private final int PERMISSIONS_STORAGE_CAMERA =101;
    /**
     * Starts as the chat's contact image and changes only after a successful crop;
     * validateUserImage blocks saving while it is null.
     */
    private String userImagePath;
    /**
     * Starts as the chat's wallpaper and changes when a wallpaper pick succeeds; updateChat stores
     * it as is, including null.
     */
    private String chatImagePath;
    // 1 while the picked image is meant as the chat wallpaper instead of the contact image
    private int changeWallpaperFlag;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setComponentsValue reads this without a null check, so the extra must be present. It has
        // to be read before setComponentsValue runs.
        chat = (Chat) getIntent().getSerializableExtra("chat");
        setContentView(R.layout.activity_edit_chat);
        // Views can only be looked up after setContentView, and the following steps use the fields
        // bound here.
        initialComponents();
        setUpToolbar();
        setComponentsValue();
        loadAd();
    }

    private void initialComponents() {
        toolbar =  findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar because setUpToolbar hides the action
        // bar's own title.
        titleToolbar = toolbar.findViewById(R.id.title);
        userImage = findViewById(R.id.userImage);
        chatWallpaper = findViewById(R.id.chatWallpaper);
        nameLayout = findViewById(R.id.chatNameLayout);
        statusLayout = findViewById(R.id.chatStatusLayout);
        lastSeenLayout = findViewById(R.id.lastSeenLayout);
        messageUnreadLayout = findViewById(R.id.messageUnreadLayout);
        nameEditText = findViewById(R.id.chatName);
        messageUnreadText = findViewById(R.id.messageUnreadText);
        statusEditText = findViewById(R.id.chatStatus);
        lastSeenEditText = findViewById(R.id.lastSeenText);
        isTyping = findViewById(R.id.isTyping);
        isOnline = findViewById(R.id.isOnline);
        lastSeen = findViewById(R.id.lastSeen);
        isMute = findViewById(R.id.isMute);
        submit = findViewById(R.id.submit);
        delete = findViewById(R.id.delete);
        changeWallpaper = findViewById(R.id.changeWallpaper);
        mAdView = findViewById(R.id.adView);
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        titleToolbar.setText(getString(R.string.edit_chat_activity_title));
        // The up arrow acts like the back button, leaving without saving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditChatActivity.this.onBackPressed();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setComponentsValue() {
        // Without a stored wallpaper the ImageView keeps whatever the layout gives it.
        if(chat.getChatWallpaper() != null) {
            Glide.with(this).load(chat.getChatWallpaper()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(chatWallpaper);
        }
        chatImagePath = chat.getChatWallpaper();
        userImagePath = chat.getContactImage();
        messageUnreadText.setText(String.valueOf(chat.getNumberOfUnreadMessage()));
        nameEditText.setText(chat.getContactName());
        statusEditText.setText(chat.getChatStatus());
        // Example: when the stored value is null or "", the field shows the last_seen string, a
        // space, then the time from Util.getTime().
        if(chat.getLastSeen() != null && !chat.getLastSeen().isEmpty()) {
            lastSeenEditText.setText(chat.getLastSeen());
        } else {
            lastSeenEditText.setText(getString(R.string.last_seen)+" "+ Util.getTime());
        }
        // The switches are set before the listeners below are attached, so these initial values do
        // not trigger the exclusivity rules.
        lastSeen.setChecked(chat.isLastSeen());
        isMute.setChecked(chat.isMute());
        isOnline.setChecked(chat.isOnline());
        isTyping.setChecked(chat.isTyping());

        Glide.with(this).load(chat.getContactImage()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(userImage);
        // Each edit re-runs the matching validator, so an error clears as soon as the field is
        // filled.
        nameEditText.addTextChangedListener(new MyTextWatcher(nameEditText));
        statusEditText.addTextChangedListener(new MyTextWatcher(statusEditText));
        lastSeenEditText.addTextChangedListener(new MyTextWatcher(lastSeenEditText));
        // Turning last seen on clears online and typing and shows the text field; turning it off
        // only hides the field.
        lastSeen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    isOnline.setChecked(false);
                    isTyping.setChecked(false);
                    lastSeenLayout.setVisibility(View.VISIBLE);
                } else {
                    lastSeenLayout.setVisibility(View.GONE);
                }
            }
        });
        // Only turning on has an effect, so all three switches can end up off. Example: with
        // typing on, switching online on turns typing and last seen off.
        isOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    lastSeen.setChecked(false);
                    isTyping.setChecked(false);
                    lastSeenLayout.setVisibility(View.GONE);
                }
            }
        });
        isTyping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    lastSeen.setChecked(false);
                    isOnline.setChecked(false);
                    lastSeenLayout.setVisibility(View.GONE);
                }
            }
        });
        // This shares the permission and picker path with the wallpaper button. The flag, not the
        // button pressed, later decides where the image goes.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        changeWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the picker opens so onActivityResult routes the picked
                // image to the wallpaper.
                changeWallpaperFlag = 1;
                requestPermissions();
            }
        });
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void delete() {
        // Deletes the chat, then its messages. The screen closes only if both calls return true;
        // otherwise it stays open with no message.
        if(Util.getUtil().deleteChat(chat.getId())) {
            if(Util.getUtil().deleteMessages(chat.getId())) {
                onBackPressed();
            }
        }
    }

    private void requestPermissions() {
        // The picker opens directly only when all three permissions are held. If any is missing,
        // all three are requested together and the picker opens later from
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            openGallery();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, PERMISSIONS_STORAGE_CAMERA);
        }

    }

    private void openGallery() {
        PickImageHelper.selectImage(this);
    }

    private void submitForm() {
        // Checks run in a fixed order and stop at the first failure, so one press shows at most
        // one error. updateChat runs only when every check passes.
        if (!validateName()) {
            return;
        }
        if (!validateStatus()) {
            return;
        }
        if (lastSeen.isChecked()) {
            if (!validateLastSeen()) {
                return;
            }
        }
        if(!validateUserImage()){
            return;
        }
        if(!validateMessageUnreadText()){
            return;
        }
        updateChat();
    }

    private boolean validateUserImage() {
        if(userImagePath == null) {
            // The image has no input layout to carry an error, so a snackbar anchored to the
            // submit button is used instead.
            Snackbar.make(submit, getString(R.string.user_image_err), Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateLastSeen() {
        // Whitespace-only text counts as empty. On success, disabling the error removes both the
        // message and its reserved space.
        if (lastSeenEditText.getText().toString().trim().isEmpty()) {
            lastSeenLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this,lastSeenEditText);
            return false;
        } else {
            lastSeenLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateStatus() {
        if (statusEditText.getText().toString().trim().isEmpty()) {
            statusLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this,statusEditText);
            return false;
        } else {
            statusLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateName() {
        if (nameEditText.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this,nameEditText);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateMessageUnreadText() {
        // Example: "" gives the empty error; "12a" gives the digits error plus a toast; "007"
        // passes and later parses to 7. The digit check uses the untrimmed text, so " 5" fails it.
        if (messageUnreadText.getText().toString().trim().isEmpty()) {
            messageUnreadText.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this,messageUnreadText);
            return false;
        } else {
            if(!TextUtils.isDigitsOnly(messageUnreadText.getText().toString())) {
                messageUnreadText.setError(getResources().getString(R.string.message_unread_text_err));
                Toast.makeText(this,getString(R.string.message_unread_text_err), Toast.LENGTH_LONG).show();
                Util.getUtil().requestFocus(this,messageUnreadText);
                return false;
            }
            return true;
        }
    }

    private void updateChat() {
        // Builds a new Chat rather than changing the received one. The time is set to the moment
        // of saving.
        Chat updatedChat = new Chat();
        updatedChat.setId(chat.getId());
        updatedChat.setContactName(nameEditText.getText().toString());
        updatedChat.setContactImage(userImagePath);
        updatedChat.setMessage(chat.getMessage());
        updatedChat.setMessageStatus(chat.getMessageStatus());
        updatedChat.setMessageType(chat.getMessageType());
        updatedChat.setTime(Util.getTime());
        updatedChat.setMute(isMute.isChecked());
        updatedChat.setChatStatus(statusEditText.getText().toString());
        // These two setLastSeen calls take a boolean and a String, so they resolve to two
        // different overloads.
        updatedChat.setLastSeen(lastSeen.isChecked());
        updatedChat.setLastSeen(lastSeenEditText.getText().toString());
        updatedChat.setTyping(isTyping.isChecked());
        updatedChat.setOnline(isOnline.isChecked());
        try {
            // A digits-only value can still be too large for an int, for example "99999999999";
            // parseInt then throws and the unread count becomes 1.
            updatedChat.setNumberOfUnreadMessage(Integer.parseInt(messageUnreadText.getText().toString()));
        }catch (NumberFormatException ex) {
            updatedChat.setNumberOfUnreadMessage(1);
            ex.printStackTrace();
        }
        updatedChat.setCratedAt(chat.getCratedAt());
        if(chatImagePath == null) {
            updatedChat.setChatWallpaper(null);
        } else {
            updatedChat.setChatWallpaper(chatImagePath);
        }
        // Persists the chat through Util, then returns to the previous screen.
        Util.getUtil().updateChat(updatedChat);
        goToChatActivity();
    }

    private void goToChatActivity() {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission leaves isGranted false and nothing opens, with no message. An
        // empty grantResults array leaves it true.
        boolean isGranted = true;
        if (requestCode == PERMISSIONS_STORAGE_CAMERA ) {
            for(int r :grantResults){
                if(!(r == PackageManager.PERMISSION_GRANTED) ){
                    isGranted = false;
                }
            }
            if(isGranted) {
                openGallery();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every step runs inside a try whose catch only prints the stack trace, so the user gets
        // no message when a step fails.
        try {
            // The result of the image chooser started by PickImageHelper
            if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode != RESULT_OK) {
                // A cancelled pick clears the flag, so the next pick goes to the contact image
                // again.
                changeWallpaperFlag = 0;
            }
            if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode  == RESULT_OK) {
                // Wallpaper images are used uncropped: the picked URI is turned into a path and
                // shown right away.
                if(changeWallpaperFlag == 1) {
                    changeWallpaperFlag = 0;
                    chatImagePath = Util.getPath(this,PickImageHelper.getPickImageResultUri(this, data));
                    Glide.with(this).load(chatImagePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(chatWallpaper);
                    return;
                }
                changeWallpaperFlag = 0;
                Uri imageUri = PickImageHelper.getPickImageResultUri(this, data);
                // A contact image goes to the cropper first. userImagePath is replaced only when
                // the crop result arrives, so the reload two lines below still shows the previous
                // path.
                CropImage.activity(imageUri).start(this);
                System.out.println("userImagePath "+userImagePath);
                Glide.with(this).load(userImagePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(userImage);
            }
            if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // On success the cropped URI becomes the new contact path. On the error code the
                // error is printed. Any other result, such as a cancel, keeps the previous image.
                if(resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    userImagePath =Util.getPath(this,resultUri) ;
                    Glide.with(this).load(userImagePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(userImage);
                } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One watcher class serves three fields; the view is kept only so afterTextChanged can tell
     * which field changed.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Dispatches on the watched view's id. Last seen text is validated only while its
            // switch is on, matching submitForm.
            switch (view.getId()) {
                case R.id.chatName:
                    validateName();
                    break;
                case R.id.chatStatus:
                    validateStatus();
                    break;
                case R.id.lastSeenText:
                    if(lastSeen.isChecked()) {
                        validateLastSeen();
                    }
                    break;
            }
        }
    }
}
