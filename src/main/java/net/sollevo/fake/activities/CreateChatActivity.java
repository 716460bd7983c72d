/*
 * Collects the details of one chat from a form (contact name, status, avatar, wallpaper, unread
 * count and presence switches), validates them, stores a Chat through Util and opens
 * MessagesActivity with it. onCreate binds the views first, then starts the interstitial and
 * banner ads and wires the listeners. The switch listeners keep last seen, online and typing from
 * being on at the same time. Images come from PickImageHelper: changeWallpaperFlag decides whether
 * a picked image becomes the wallpaper directly or goes through CropImage to become the avatar.
 * The resulting paths wait in chatImagePath and userImagePath until submit reads them.
 */
package net.sollevo.fake.activities;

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
import android.util.Log;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.PickImageHelper;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Chat;

public class CreateChatActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar;
    private Button submit, changeWallpaper;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult to
     * decide whether to open the picker.
     */
    private final int PERMISSIONS_STORAGE_CAMERA = 101;
    private CircleImageView userImage;
    /**
     * File paths built by Util.getPath; userImagePath must be non-null to submit, while a null
     * chatImagePath just means no wallpaper.
     */
    private String userImagePath, chatImagePath;
    private TextInputEditText lastSeenEditText, messageUnreadText;
    private EmojiEditText nameEditText, statusEditText;
    private TextInputLayout nameLayout, statusLayout, messageUnreadLayout, lastSeenLayout;
    private SwitchCompat isTyping, isOnline, lastSeen, isMute;
    private AdView mAdView;
    private ImageView chatWallpaper;
    /**
     * Set to 1 by the wallpaper button so the next pick result goes to the wallpaper; 0 routes a
     * pick to the avatar crop, and every pick result resets it to 0.
     */
    private int changeWallpaperFlag;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat);

        // Must run first, because every later setup step uses the fields it fills.
        initialComponents();
        initInterstitialAd();
        setUpToolbar();
        setComponentsValue();
        loadAd();
    }

    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.create_chat_interstitial_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Loads a fresh ad after each close, so a later submit press can show another; the first
        // load happens just above.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void initialComponents() {
        toolbar = findViewById(R.id.toolbar);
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
        changeWallpaper = findViewById(R.id.changeWallpaper);
        mAdView = findViewById(R.id.adView);
    }

    /**
     * If no ad is loaded this only logs, and submitForm carries on either way.
     */
    private void showAD() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleToolbar.setText(getString(R.string.create_chat_activity_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setComponentsValue() {

        // The defaults are filled in before the watchers are attached below, so this prefill does
        // not trigger validation.
        messageUnreadText.setText("0");
        lastSeenEditText.setText(getString(R.string.last_seen) + " " + Util.getTime());

        nameEditText.addTextChangedListener(new MyTextWatcher(nameEditText));
        statusEditText.addTextChangedListener(new MyTextWatcher(statusEditText));
        lastSeenEditText.addTextChangedListener(new MyTextWatcher(lastSeenEditText));

        // Checking last seen turns off online and typing and shows its text field; unchecking only
        // hides the field. The setChecked(false) calls fire the other listeners with false, and
        // they ignore that.
        lastSeen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isOnline.setChecked(false);
                    isTyping.setChecked(false);
                    lastSeenLayout.setVisibility(View.VISIBLE);
                } else {
                    lastSeenLayout.setVisibility(View.GONE);
                }
            }
        });

        // Checking online turns the other two off; hiding the layout here also covers the case
        // where last seen was already off and its listener does not fire.
        isOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lastSeen.setChecked(false);
                    isTyping.setChecked(false);
                    lastSeenLayout.setVisibility(View.GONE);
                }
            }
        });

        isTyping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lastSeen.setChecked(false);
                    isOnline.setChecked(false);
                    lastSeenLayout.setVisibility(View.GONE);
                }
            }
        });

        // The avatar goes through the permission check, while the wallpaper button below opens the
        // picker directly.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        changeWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the coming pick result as a wallpaper before the picker opens.
                changeWallpaperFlag = 1;
                openGallery();
            }
        });

    }

    private void loadAd() {
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
    }

    /**
     * The picker opens at once only when all three permissions are held; otherwise all three are
     * requested together, and onRequestPermissionsResult opens the picker.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA},
                    PERMISSIONS_STORAGE_CAMERA);
        }
    }

    private void openGallery() {
        PickImageHelper.selectImage(CreateChatActivity.this);
    }

    /**
     * The interstitial is attempted on every press, before validation, so it can appear even when
     * the form is rejected. Checks run in order (name, status, last seen only when its switch is
     * on, avatar, unread count), and the first failure stops the rest, so only one error shows at
     * a time.
     */
    private void submitForm() {
        showAD();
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

        if (!validateUserImage()) {
            return;
        }

        if (!validateMessageUnreadText()) {
            return;
        }

        addChat();
    }


    private boolean validateUserImage() {
        // userImagePath is assigned only when a crop finishes successfully, so an image that was
        // picked but not cropped still fails here.
        if (userImagePath == null) {
            Snackbar.make(submit, getString(R.string.user_image_err), Snackbar.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Whitespace-only text counts as empty because of trim. On success the layout's error is
     * cleared, so a fix made while typing removes the message.
     */
    private boolean validateLastSeen() {
        if (lastSeenEditText.getText().toString().trim().isEmpty()) {
            lastSeenLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, lastSeenEditText);
            return false;
        } else {
            lastSeenLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty rule as validateLastSeen, applied to the status field.
     */
    private boolean validateStatus() {
        if (statusEditText.getText().toString().trim().isEmpty()) {
            statusLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, statusEditText);
            return false;
        } else {
            statusLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty rule, applied to the name field; this runs on each keystroke through
     * MyTextWatcher as well as on submit.
     */
    private boolean validateName() {
        if (nameEditText.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, nameEditText);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Errors go on the EditText itself, not on its layout.
     */
    private boolean validateMessageUnreadText() {
        if (messageUnreadText.getText().toString().trim().isEmpty()) {
            messageUnreadText.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, messageUnreadText);
            return false;
        }

        // The empty check above is needed because TextUtils.isDigitsOnly returns true for an empty
        // string. This check uses the untrimmed text, so " 5" passes the empty test but fails
        // here; "-3" and "1.5" fail too.
        if (!TextUtils.isDigitsOnly(messageUnreadText.getText().toString())) {
            messageUnreadText.setError(getResources().getString(R.string.message_unread_text_err));
            Toast.makeText(this, getString(R.string.message_unread_text_err), Toast.LENGTH_LONG).show();
            Util.getUtil().requestFocus(this, messageUnreadText);
            return false;
        }

        return true;
    }

    private void addChat() {
        Chat chat = new Chat();
        chat.setContactName(nameEditText.getText().toString());
        chat.setContactImage(userImagePath);
        chat.setMessage("");
        // Placeholder; the parsed unread count below replaces it.
        chat.setNumberOfUnreadMessage(0);
        chat.setTime(Util.getTime());
        chat.setMute(isMute.isChecked());
        chat.setChatStatus(statusEditText.getText().toString());
        chat.setLastSeen(lastSeen.isChecked());
        chat.setLastSeen(lastSeenEditText.getText().toString());
        chat.setTyping(isTyping.isChecked());
        chat.setOnline(isOnline.isChecked());
        if (chatImagePath == null) {
            chat.setChatWallpaper(null);
        } else {
            chat.setChatWallpaper(chatImagePath);
        }


        // Input made only of digits can still overflow int. For example, "3000000000" throws
        // NumberFormatException, and the count falls back to 1.
        try {
            chat.setNumberOfUnreadMessage(Integer.parseInt(messageUnreadText.getText().toString()));
        } catch (NumberFormatException e) {
            chat.setNumberOfUnreadMessage(1);
            e.printStackTrace();
        }

        chat.setCratedAt(Util.getDate(this));

        // The chat is stored before navigating, so MessagesActivity receives a chat that has
        // already been saved.
        Util.getUtil().insertChat(chat);
        goToChatActivity(chat);
    }

    /**
     * finish() removes the form from the back stack, so going back from the messages screen skips
     * it.
     */
    private void goToChatActivity(Chat chat) {
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("chat", chat);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception while handling a result is printed and swallowed, leaving the previous
        // image paths as they were.
        try {

            // The result of the image chooser opened by PickImageHelper
            if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode != RESULT_OK) {
                // A cancelled pick clears the flag, so the next pick defaults to the avatar.
                changeWallpaperFlag = 0;
            }
            if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
                // Wallpaper picks skip cropping and are shown directly.
                if (changeWallpaperFlag == 1) {
                    changeWallpaperFlag = 0;
                    Uri imageUri = PickImageHelper.getPickImageResultUri(this, data);
                    chatImagePath = Util.getPath(this, imageUri);

                    Glide.with(this)
                            .load(chatImagePath)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(chatWallpaper);
                } else {
                    // Avatar picks are sent to CropImage, and userImagePath changes only when the
                    // crop result arrives. The Glide load just after this uses the current
                    // userImagePath, which is null before the first crop.
                    changeWallpaperFlag = 0;
                    Uri imageUri = PickImageHelper.getPickImageResultUri(this, data);
                    CropImage.activity(imageUri).start(this);

                    System.out.println("userImagePath " + userImagePath);
                    Glide.with(this)
                            .load(userImagePath)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(userImage);
                }
            }
            // Crop results are handled apart from pick results. On success the avatar path and
            // preview are updated; on error only the stack trace is printed.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    userImagePath = Util.getPath(this, result.getUri());

                    Glide.with(this)
                            .load(userImagePath)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(userImage);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError().printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only if every entry in grantResults is granted. Any denial leaves the
        // screen unchanged with no message, and an empty grantResults array leaves perms true.
        switch (requestCode) {
            case PERMISSIONS_STORAGE_CAMERA: {
                boolean perms = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        perms = false;
                    }
                }

                if (perms) {
                    openGallery();
                }
                break;
            }
        }
    }

    /**
     * Re-validates a field as the user types, so its error appears or clears live. The watched
     * view's id selects which validator runs, and ids not listed do nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.chatName:
                    validateName();
                    break;
                case R.id.chatStatus:
                    validateStatus();
                    break;
                case R.id.lastSeenText:
                    // Matches submitForm: last seen text is validated only while the last seen
                    // switch is on.
                    if (lastSeen.isChecked()) {
                        validateLastSeen();
                    }
                    break;
            }
        }
    }
}
