/*
 * Lets the user edit one chat message, passed in the launching Intent under "message", with a live
 * preview bubble that follows the form, then save it or delete it through Util. onCreate reads the
 * extra, inflates the layout, binds the views, sets up the toolbar, fills the form and attaches
 * listeners, then loads a banner ad. The `message` object is changed in place by the text watchers
 * and switch listeners so each preview redraw shows the current edits. isSendBoolean,
 * messageStatus and messageImagePath hold the form's state, which updateMessage copies into a new
 * Message when saving. Changing the image goes through a permission check, PickImageHelper and
 * then onActivityResult.
 */
package net.sollevo.fake.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.instachat.emojilibrary.model.layout.EmojiEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.PickImageHelper;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Message;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class EditMessageActivity extends AppCompatActivity {
  /**
   * Request code passed to the permission dialog and matched again in onRequestPermissionsResult.
   */
  private final int PERMISSIONS_STORAGE_CAMERA = 101;
  private Toolbar toolbar;
  /**
   * Changed in place as the user edits, so the preview stays current. Saving builds a separate
   * Message from the form state instead of writing this one back.
   */
  private Message message;
  private TextView titleToolbar;
  private AdView mAdView;
  private LinearLayout bubbleLeft;
  private LinearLayout bubbleRight;
  private LinearLayout bubbleLeftRtl;
  private LinearLayout bubbleRightRtl;
  private CardView cardView;
  private CardView rtlCardView;
  private TextInputLayout messageTextLayout;
  private TextInputLayout messageTimeLayout;
  private EmojiEditText messageTextEditText;
  private TextInputEditText messageTimeEditText;
  private ImageView messageImage;
  /**
   * Image path to save. When it is non-null, the saved message gets type 6 and keeps this image.
   */
  private String messageImagePath;
  private Button submit;
  private Button delete;
  private Button changeMessageImage;
  private SwitchCompat isSend;
  /**
   * Direction chosen with the two switches, copied into the saved message by updateMessage.
   */
  private boolean isSendBoolean;
  private SwitchCompat isReceived;
  private LinearLayout isSendContainer;
  private RadioGroup isSendRadioGroup;
  private RadioButton notReceived;
  private RadioButton notSeen;
  private RadioButton seen;
  /**
   * Status to save. The radio buttons set 3, 4 or 5, and checking "received" sets 2.
   */
  private int messageStatus;
  /**
   * This field and the ones below it point into whichever bubble initBubbleComponents bound last,
   * and they are reassigned on every rebind.
   */
  private TextView messageText;
  private FrameLayout imageFileContainer;
  private ImageView imageFile;
  private ImageView statusMessages;
  private ImageView statusMessagesImage;
  private TextView time;
  private TextView imageTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the extra is missing, message is null and setComponentsValues does nothing, leaving the
    // form empty.
    message = (Message) getIntent().getSerializableExtra("message");
    setContentView(R.layout.activity_edit_message);
    // Views must be bound after setContentView and before the toolbar and form setup below use
    // them.
    initialComponents();
    setUpToolbar();
    setComponentsValues();
    loadAd();
  }

  private void initialComponents() {
    toolbar = findViewById(R.id.toolbar);
    // The title view is looked up inside the toolbar, not in the whole layout.
    titleToolbar = toolbar.findViewById(R.id.title);
    bubbleLeft = findViewById(R.id.bubble_left);
    bubbleRight = findViewById(R.id.bubble_right);
    cardView = findViewById(R.id.first_card_view);
    rtlCardView = findViewById(R.id.first_rtl_card_view);
    bubbleLeftRtl = findViewById(R.id.bubble_left_rtl);
    bubbleRightRtl = findViewById(R.id.bubble_right_rtl);
    messageTextLayout = findViewById(R.id.messageTextLayout);
    messageTimeLayout = findViewById(R.id.messageTimeLayout);
    messageTextEditText = findViewById(R.id.messageTextEditText);
    messageTimeEditText = findViewById(R.id.messageTimeEditText);
    messageImage = findViewById(R.id.messageImage);
    isSend = findViewById(R.id.isSend);
    isReceived = findViewById(R.id.isReceived);
    isSendContainer = findViewById(R.id.isSendContainer);
    isSendRadioGroup = findViewById(R.id.isSendRadioGroup);
    notReceived = findViewById(R.id.notReceived);
    notSeen = findViewById(R.id.notSeen);
    seen = findViewById(R.id.seen);
    submit = findViewById(R.id.submit);
    delete = findViewById(R.id.delete);
    changeMessageImage = findViewById(R.id.changeMessageImage);
    mAdView = findViewById(R.id.adView);
  }

  private void setUpToolbar() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // The built-in action bar title is hidden, so the custom TextView in the toolbar shows the
    // title instead.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setTitle("");
    titleToolbar.setText(getString(R.string.edit_message_activity_title));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

  private void setComponentsValues() {
    if (message != null) {
      // Binds the preview fields first, because setMessageValuesToBubbleView and the text watchers
      // write into them.
      checkWhatBubbleShouldVisible();
      setMessageValuesToBubbleView();
      // Watchers are attached before the setText calls below, so the initial values also pass
      // through them into the preview and into message.
      messageTextEditText.addTextChangedListener(new MyTextWatcher(messageTextEditText));
      messageTimeEditText.addTextChangedListener(new MyTextWatcher(messageTimeEditText));
      // When the message text is only the image placeholder string, it is not copied into the
      // field, so the caption box starts empty.
      if (message.getMessageType() == 6 || message.getImage() != null) {
        Glide.with(this)
          .load(message.getImage())
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
          .into(messageImage);
        if (!message.getMessage().equals(getString(R.string.image)))
          messageTextEditText.setText(message.getMessage());
        // Keeps the existing image, so saving without picking a new one does not drop it.
        messageImagePath = message.getImage();
      } else {
        messageTextEditText.setText(message.getMessage());
      }

      messageStatus = message.getMessageStatus();
      messageTimeEditText.setText(message.getTime());
      changeMessageImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          requestPermissions();
        }
      });

      isSendBoolean = message.isSend();
      // These setChecked calls run before the listeners below are attached, so they do not trigger
      // them.
      isSend.setChecked(message.isSend());
      isReceived.setChecked(message.isReceived());
      // A radio button is pre-selected only for sent messages, and only for statuses 3 to 5. Any
      // other status leaves none checked.
      if (isSend.isChecked()) {
        isSendContainer.setVisibility(View.VISIBLE);
        if (message.getMessageStatus() == 5) {
          seen.setChecked(true);
        } else if (message.getMessageStatus() == 4) {
          notSeen.setChecked(true);
        } else if (message.getMessageStatus() == 3) {
          notReceived.setChecked(true);
        }
      }

      // The two switches are kept opposite, and each listener flips the other, which runs that
      // switch's listener in turn.
      isSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            isSendBoolean = true;
            isReceived.setChecked(false);
            isSendContainer.setVisibility(View.VISIBLE);
            seen.setChecked(true);
            // Switching to sent always starts at the "seen" status, 5.
            messageStatus = 5;
          } else {
            isReceived.setChecked(true);
            isSendContainer.setVisibility(View.GONE);
          }
          // The status is written into message before redrawing, because the bubble's side depends
          // on it.
          message.setMessageStatus(messageStatus);
          checkWhatBubbleShouldVisible();
          setMessageValuesToBubbleView();
        }
      });

      isReceived.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          // Example: checking "received" gives isSendBoolean false and status 2, and the preview
          // moves to the left bubble.
          if (isChecked) {
            isSendBoolean = false;
            messageStatus = 2;
            isSend.setChecked(false);
            isSendContainer.setVisibility(View.GONE);
          } else {
            // Unchecking "received" turns "sent" back on, and its listener resets the status to 5.
            isSend.setChecked(true);
            isSendContainer.setVisibility(View.VISIBLE);
            seen.setChecked(true);
          }
          message.setMessageStatus(messageStatus);
          checkWhatBubbleShouldVisible();
          setMessageValuesToBubbleView();
        }
      });


      isSendRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
          // Any other checked id leaves messageStatus as it was.
          switch (checkedId) {
            case R.id.notReceived:
              messageStatus = 3;
              break;
            case R.id.notSeen:
              messageStatus = 4;
              break;
            case R.id.seen:
              messageStatus = 5;
              break;
          }
          message.setMessageStatus(messageStatus);
          checkWhatBubbleShouldVisible();
          setMessageValuesToBubbleView();
        }
      });

      submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          submitForm();
        }
      });

      delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          delete();
        }
      });
    }
  }

  /**
   * Hides all four bubbles, picks the card for the layout direction, then shows one bubble and
   * rebinds the preview fields to it. Statuses 1 and 2 use a left bubble, and any other status
   * except 11 uses a right one. Status 11 shows no bubble and does not rebind.
   */
  private void checkWhatBubbleShouldVisible() {
    bubbleLeft.setVisibility(View.GONE);
    bubbleRight.setVisibility(View.GONE);

    bubbleLeftRtl.setVisibility(View.GONE);
    bubbleRightRtl.setVisibility(View.GONE);

    if (!Util.isRTL()) {
      cardView.setVisibility(View.VISIBLE);
      rtlCardView.setVisibility(View.GONE);
    } else {
      cardView.setVisibility(View.GONE);
      rtlCardView.setVisibility(View.VISIBLE);
    }
    if (message.getMessageStatus() == 1
      || message.getMessageStatus() == 2) {
      if (!Util.isRTL()) {
        bubbleLeft.setVisibility(View.VISIBLE);
        initBubbleComponents(bubbleLeft);
      } else {
        bubbleLeftRtl.setVisibility(View.VISIBLE);
        initBubbleComponents(bubbleLeftRtl);
      }

    } else if (message.getMessageStatus() != 11) {
      if (!Util.isRTL()) {
        bubbleRight.setVisibility(View.VISIBLE);
        initBubbleComponents(bubbleRight);
      } else {
        bubbleRightRtl.setVisibility(View.VISIBLE);
        initBubbleComponents(bubbleRightRtl);
      }
    }
  }

  private void initBubbleComponents(LinearLayout bubbleLayout) {
    messageText = bubbleLayout.findViewById(R.id.message_text);
    imageFileContainer = bubbleLayout.findViewById(R.id.imageFileContainer);
    imageFile = bubbleLayout.findViewById(R.id.image_file);
    statusMessages = bubbleLayout.findViewById(R.id.status_messages);
    statusMessagesImage = bubbleLayout.findViewById(R.id.statusMessagesImage);
    time = bubbleLayout.findViewById(R.id.time);
    imageTime = bubbleLayout.findViewById(R.id.imageTime);
  }

  /**
   * Fills the bound bubble from message. For type 6, the image container with its own time and
   * status icon replaces the text-row time and status. The text is hidden when it is only the
   * image placeholder.
   */
  private void setMessageValuesToBubbleView() {
    messageText.setText(message.getMessage());
    time.setText(message.getTime());
    imageTime.setText(message.getTime());
    if (message.getMessageType() == 6) {
      if (message.getMessage().equals(getString(R.string.image))) {
        messageText.setText("");
        messageText.setVisibility(View.GONE);
      }
      statusMessages.setVisibility(View.GONE);
      time.setVisibility(View.GONE);
      imageFileContainer.setVisibility(View.VISIBLE);
      Glide.with(this)
        .load(message.getImage())
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
        .into(imageFile);
    } else {
      imageFileContainer.setVisibility(View.GONE);
    }


    // Both status icons are set, so whichever row is visible is correct. Statuses outside 3 to 5
    // leave the icons as they were.
    if (message.getMessageStatus() == 3) {
      statusMessagesImage.setImageResource(R.drawable.ic_done_gray_24dp);
      statusMessages.setImageResource(R.drawable.ic_done_gray_24dp);
    } else if (message.getMessageStatus() == 4) {
      statusMessagesImage.setImageResource(R.drawable.ic_done_all_gray_24dp);
      statusMessages.setImageResource(R.drawable.ic_done_all_gray_24dp);
    } else if (message.getMessageStatus() == 5) {
      statusMessagesImage.setImageResource(R.drawable.ic_done_all_blue_24dp);
      statusMessages.setImageResource(R.drawable.ic_done_all_blue_24dp);
    }
    if (message.getMessageType() == 6) {
      // Tapping the preview image opens the full-screen viewer with the image path.
      imageFile.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(EditMessageActivity.this, FullScreenShowImageActivity.class);
          intent.putExtra("image", message.getImage());
          startActivity(intent);
          overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
      });
    }
  }

  private void loadAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
  }

  /**
   * Opens the picker only when all three permissions are already held. Otherwise it asks for them,
   * and onRequestPermissionsResult opens the picker if they are granted.
   */
  private void requestPermissions() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED &&
      ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PERMISSION_GRANTED &&
      ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED) {
      openGallery();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_STORAGE_CAMERA);
    }
  }

  private void openGallery() {
    PickImageHelper.selectImage(EditMessageActivity.this);
  }

  private void submitForm() {
    // Only the time is required. The text may be empty.
    if (!validateMessageTime()) {
      return;
    }
    updateMessage();
  }

  /**
   * Only id and chatId come from the original message. Every other value comes from the form
   * state. Example: with an image path and a blank caption, the saved text is the image
   * placeholder string and the type is 6. With no image and text "hi", the saved text is "hi" and
   * the type is 7.
   */
  private void updateMessage() {
    Message updatedMessage = new Message();
    updatedMessage.setId(message.getId());
    updatedMessage.setChatId(message.getChatId());
    updatedMessage.setSend(isSendBoolean);
    // Received is set only for messages that were not sent. For sent ones it keeps Message's
    // default.
    if (!isSendBoolean)
      updatedMessage.setReceived(true);
    updatedMessage.setMessageStatus(messageStatus);
    if (messageImagePath != null) {
      updatedMessage.setImage(messageImagePath);
      if (messageTextEditText.getText().toString().trim().isEmpty())
        updatedMessage.setMessage(getString(R.string.image));
      else
        updatedMessage.setMessage(messageTextEditText.getText().toString().trim());
      updatedMessage.setMessageType(6);
    } else {
      updatedMessage.setMessage(messageTextEditText.getText().toString().trim());
      updatedMessage.setMessageType(7);
    }
    // The time is saved untrimmed, although validation checks the trimmed text.
    updatedMessage.setTime(messageTimeEditText.getText().toString());
    Util.getUtil().updateMessage(updatedMessage);
    // Returns to the previous screen without checking the result of updateMessage.
    onBackPressed();
  }

  private void delete() {
    // The screen closes only when deleteMessage reports success.
    if (Util.getUtil().deleteMessage(message.getId()))
      onBackPressed();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSIONS_STORAGE_CAMERA) {
      boolean granted = true;
      // Opens the picker only if every permission in the result was granted.
      for (int result : grantResults) {
        granted = granted && result == PERMISSION_GRANTED;
      }
      if (granted) openGallery();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful result of the image picker replaces the image. If resolving the path
    // throws, the previous path and preview stay.
    if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      try {
        // The picker result is turned into a file path, then loaded into the form's image view.
        // The bubble preview image is not refreshed here.
        messageImagePath = Util.getPath(EditMessageActivity.this, PickImageHelper.getPickImageResultUri(this, data));
        System.out.println("messageImagePath " + messageImagePath);
        Glide.with(this)
          .load(messageImagePath)
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
          .into(messageImage);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private boolean validateMessageTime() {
    // A blank or whitespace-only time shows the error and moves focus to the field. Otherwise any
    // previous error is cleared.
    if (messageTimeEditText.getText().toString().trim().isEmpty()) {
      messageTimeLayout.setError(getResources().getString(R.string.err_msg_empty));
      Util.getUtil().requestFocus(EditMessageActivity.this, messageTimeEditText);
      return false;
    } else {
      messageTimeLayout.setErrorEnabled(false);
    }
    return true;
  }

  /**
   * One watcher class serves both fields and decides what to update from the id of the view it was
   * built with.
   */
  private class MyTextWatcher implements TextWatcher {

    private View view;

    MyTextWatcher(View view) {
      this.view = view;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      switch (view.getId()) {
        case R.id.messageTextEditText:
          // Writing into message as well as the preview keeps the edited text when a later switch
          // change redraws the bubble.
          messageText.setText(charSequence);
          message.setMessage(charSequence.toString());
          break;
        case R.id.messageTimeEditText:
          // Both time labels are updated, since either one may be visible depending on the message
          // type.
          time.setText(charSequence);
          imageTime.setText(charSequence);
          message.setTime(charSequence.toString());
          break;
      }
    }

    public void afterTextChanged(Editable editable) {
      switch (view.getId()) {
        case R.id.messageTimeEditText:
          // Revalidates the time after each edit, so the error appears and clears as the user
          // types.
          validateMessageTime();
          break;
      }
    }
  }
}
