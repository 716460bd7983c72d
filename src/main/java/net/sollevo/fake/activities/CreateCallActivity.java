/*
 * Collects the details of a fake call through a form, stores the call and opens the call screen
 * for it. onCreate binds the views, starts loading an interstitial and a banner ad, and wires the
 * listeners. The contact spinner, the image picker and three mutually guarded switches fill the
 * form, while text watchers revalidate each field as it changes. On submit the fields are
 * validated in order. A Call is then built from the text and the switch flags, inserted through
 * Util, and handed to CallActivity under the "call" extra before this screen finishes.
 */
package net.sollevo.fake.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.PickImageHelper;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Call;
import net.sollevo.fake.model.Chat;

public class CreateCallActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar;
    private TextView contactTextView;
    private Spinner contactSpinner;
    private CircleImageView userImage;
    /**
     * Path or address of the contact image. It stays null until a spinner contact is chosen or an
     * image is picked, and submitForm stops while it is null.
     */
    private String userImagePath;
    private TextInputLayout nameLayout, durationLayout, dateLayout;
    private EditText nameEditText, durationText, dateText;
    private SwitchCompat isMissed, isIncoming, isOutgoing;
    /**
     * These flags mirror the three switches and are what addCall reads. Each switch listener
     * updates its own flag only while the other two are false, so at most one flag is true at a
     * time.
     */
    private boolean isMissedBoolean, isIncomingBoolean, isOutgoingBoolean;
    private Button submit;
    private AdView mAdView;
    /**
     * Request code for the storage and camera permission request; onRequestPermissionsResult
     * matches it to open the gallery.
     */
    private final int PERMISSIONS_STORAGE_CAMERA = 101;

    /**
     * Shown on each submit tap if it has finished loading; its listener requests a new ad after
     * every close.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_call);
        // Must run first: every later step uses the view fields it assigns.
        initialComponents();
        initInterstitialAd();
        setUpToolbar();
        setComponentsValues();
        loadAd();
    }

    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.create_call_interstitial_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // A loaded interstitial is shown once, so a fresh request after each close lets a later
        // submit show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void initialComponents() {
        toolbar = findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar, not in the activity root.
        titleToolbar = toolbar.findViewById(R.id.title);
        contactTextView = findViewById(R.id.contactTextView);
        contactSpinner = findViewById(R.id.contactSpinner);
        userImage = findViewById(R.id.userImage);
        nameLayout = findViewById(R.id.callLayout);
        nameEditText = findViewById(R.id.callName);
        durationLayout = findViewById(R.id.durationLayout);
        durationText = findViewById(R.id.durationText);
        dateLayout = findViewById(R.id.dateLayout);
        dateText = findViewById(R.id.dateText);
        isMissed = findViewById(R.id.missedCall);
        isIncoming = findViewById(R.id.incomingCall);
        isOutgoing = findViewById(R.id.outgoingCall);
        submit = findViewById(R.id.submit);
        mAdView = findViewById(R.id.adView);
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        // The action bar's own title is blanked and hidden; the custom title view set below shows
        // the screen name instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleToolbar.setText(getString(R.string.create_call_activity_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setComponentsValues() {
        setUpSpinner();
        // The duration and date are prefilled, so both pass validation until the user clears them.
        // The date sample is followed by a space and the current time from Util.
        durationText.setText(getString(R.string.duration_sample));
        dateText.setText(getString(R.string.date_sample) + " " + Util.getTime());
        // Each watcher is tied to one field and revalidates it after every edit, showing or
        // clearing that field's error.
        nameEditText.addTextChangedListener(new MyTextWatcher(nameEditText));
        durationText.addTextChangedListener(new MyTextWatcher(durationText));
        dateText.addTextChangedListener(new MyTextWatcher(dateText));
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permissions are already held, the gallery opens directly; otherwise they
                // are requested first.
                requestPermissions();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        isMissed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is accepted only when neither other flag is set; otherwise the
                // switch is turned back off and isMissedBoolean stays false. Example: with
                // isIncomingBoolean true, turning this switch on unchecks it again at once.
                if (!isIncomingBoolean && !isOutgoingBoolean)
                    isMissedBoolean = isChecked;
                else
                    isMissed.setChecked(false);

            }
        });
        isIncoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the missed switch, checked against the missed and outgoing flags.
                if (!isMissedBoolean && !isOutgoingBoolean)
                    isIncomingBoolean = isChecked;
                else
                    isIncoming.setChecked(false);
            }
        });
        isOutgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard again, checked against the missed and incoming flags.
                if (!isMissedBoolean && !isIncomingBoolean)
                    isOutgoingBoolean = isChecked;
                else
                    isOutgoing.setChecked(false);
            }
        });
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void requestPermissions() {
        // All three permissions must already be granted to skip the request; if any one is
        // missing, all three are asked for again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            // Below JELLY_BEAN no runtime request is made and the gallery opens at once. Otherwise
            // the answer arrives in onRequestPermissionsResult under PERMISSIONS_STORAGE_CAMERA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, PERMISSIONS_STORAGE_CAMERA);
            } else {
                openGallery();
            }
        }
    }

    private void openGallery() {
        // The picked image is handled in onActivityResult when it returns with
        // PickImageHelper.PICK_IMAGE_REQUEST_CODE.
        PickImageHelper.selectImage(this);
    }

    private void setUpSpinner() {
        final List<Chat> data = Util.getUtil().getChats();
        // With no stored chats, the contact label and spinner are left as the layout sets them,
        // and the user must pick an image instead.
        if (data.size() > 0) {
            contactTextView.setVisibility(View.VISIBLE);
            contactSpinner.setVisibility(View.VISIBLE);
            // Names are added in the same order as data, so a spinner position indexes the
            // matching Chat directly.
            List<String> chatContacts = new ArrayList<>();
            for (Chat chat : data)
                chatContacts.add(chat.getContactName());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, chatContacts);
            contactSpinner.setAdapter(adapter);
            contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a contact copies its image and name into the form. The name
                    // replaces whatever was typed, and userImagePath takes the chat's image so
                    // image validation passes.
                    Glide.with(CreateCallActivity.this).load(data.get(position).getContactImage())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(userImage);
                    if (nameEditText != null)
                        nameEditText.setText(data.get(position).getContactName());
                    userImagePath = data.get(position).getContactImage();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Watches one field; only afterTextChanged acts, choosing the validator by the field's id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.callName:
                    validateName();
                    break;
                case R.id.durationText:
                    // Duration is not required for a missed call, so it is not checked while the
                    // missed switch is on.
                    if (!isMissed.isChecked())
                        validateDuration();
                    break;

                case R.id.dateText:
                    validateDate();
                    break;
            }
        }
    }

    private void showAD() {
        // If loading has not finished, submission simply continues without an ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void submitForm() {
        // The ad is tried on every tap, before validation, so it can appear even when the form is
        // then rejected.
        showAD();
        // Checks stop at the first failing field, so only that field shows an error and takes
        // focus. The order is name, duration unless missed, image, date.
        if (!validateName())
            return;
        if (!isMissed.isChecked()) {
            if (!validateDuration())
                return;
        }
        if (!validateUserImage())
            return;
        if (!validateDate())
            return;
        addCall();
    }

    private void addCall() {
        Call call = new Call();
        call.setContactName(nameEditText.getText().toString());
        call.setContactImage(userImagePath);
        call.setDuration(durationText.getText().toString());
        // status codes: 13 missed, 14 incoming, 12 outgoing
        if (isMissedBoolean) {
            call.setStatus(13);
        } else {
            if (isIncomingBoolean)
                call.setStatus(14);
            else
                call.setStatus(12);
        }
        call.setDate(dateText.getText().toString());
        System.out.println("call" + call);
        // The call is stored before the call screen opens.
        Util.getUtil().insertCall(call);
        goToCallActivity(call);
    }

    private void goToCallActivity(Call call) {
        Intent intent = new Intent(CreateCallActivity.this, CallActivity.class);
        // The key must match the "call" extra that CallActivity reads.
        intent.putExtra("call", call);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Finishing removes the form from the back stack, so leaving the call screen does not
        // return here.
        finish();
    }

    private boolean validateUserImage() {
        // Only null fails. The error appears in a Snackbar anchored to the submit button rather
        // than on a field.
        if (userImagePath == null) {
            Snackbar.make(submit, getString(R.string.user_image_err), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    private boolean validateName() {
        // Whitespace-only input counts as empty. On failure the layout shows the error and the
        // field takes focus; on success disabling the error area also removes the message.
        if (nameEditText.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, nameEditText);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateDuration() {
        // Same rule as validateName, applied to the duration field.
        if (durationText.getText().toString().trim().isEmpty()) {
            durationLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, durationText);
            return false;
        } else {
            durationLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateDate() {
        // Same rule as validateName, applied to the date field.
        if (dateText.getText().toString().trim().isEmpty()) {
            dateLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this, dateText);
            return false;
        } else {
            dateLayout.setErrorEnabled(false);
        }

        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The result of the image picker opened by PickImageHelper
        if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // The returned Uri is turned into a path by Util and kept for addCall. If
                // resolving the Uri or the path throws, the exception is printed and userImagePath
                // is left as it was.
                Uri imageUri = PickImageHelper.getPickImageResultUri(this, imageReturnedIntent);
                userImagePath = Util.getPath(this, imageUri);
                System.out.println("userImagePath " + userImagePath);
                Glide.with(this).load(userImagePath)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(userImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage and camera request is handled here.
        switch (requestCode) {
            case PERMISSIONS_STORAGE_CAMERA: {
                boolean grantedAllPermission = true;
                // A single denial keeps the gallery closed, and nothing is shown to the user. An
                // empty grantResults leaves the flag true, so the gallery opens.
                for (int results : grantResults)
                    if (results != PackageManager.PERMISSION_GRANTED)
                        grantedAllPermission = false;
                if (grantedAllPermission)
                    openGallery();
            }
        }
    }
}
