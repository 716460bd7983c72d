/*
 * Lets the user edit or delete one call record passed in through the launching intent under the
 * key "call". onCreate binds the views, sets up the toolbar, fills the form from the record and
 * attaches listeners, in that order, then loads an ad banner. The three status switches are kept
 * mutually exclusive by the boolean flags beside them, and live text watchers re-run the same
 * empty-field checks that submitForm uses. A valid submit saves a new Call with the old id through
 * Util, opens CallActivity with it and finishes this screen; delete returns to the previous screen
 * only when Util reports success.
 */
package net.sollevo.fake.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.sollevo.fake.R;
import net.sollevo.fake.helper.PickImageHelper;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Call;

public class EditCallActivity extends AppCompatActivity {
    private Call call ;
    private Toolbar toolbar ;
    private TextView titleToolbar ;
    private CircleImageView userImage ;
    private EditText nameEditText , durationText , dateText ;
    private TextInputLayout nameLayout ,  durationLayout , dateLayout ;
    private Button submit ,delete ;
    private SwitchCompat isMissed ,isIncoming ,isOutgoing ;
    /**
     * Mirror which status switch is on; the switch listeners read them to refuse a second switch,
     * and updateCall reads them to pick the saved status code.
     */
    private boolean isIncomingBoolean , isMissedBoolean , isOutgoingBoolean ;
    /**
     * Starts as the record's image and is replaced after a gallery pick; a null value blocks
     * submit in validateUserImage.
     */
    private String userImagePath ;
    private AdView mAdView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "call" extra is required: setComponentsValues reads from this object without a null
        // check.
        call = (Call) getIntent().getSerializableExtra("call");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_call);
        initialComponents();
        setUpToolbar();
        setComponentsValues();
        loadAd();
    }

    private void initialComponents() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = toolbar.findViewById(R.id.title);

        userImage =  findViewById(R.id.userImage);

        nameLayout = findViewById(R.id.callLayout);
        nameEditText = findViewById(R.id.callName);

        durationLayout = findViewById(R.id.durationLayout);
        durationText =  findViewById(R.id.durationText);

        dateLayout = findViewById(R.id.dateLayout);
        dateText =  findViewById(R.id.dateText);

        isMissed = findViewById(R.id.missedCall);
        isIncoming = findViewById(R.id.incomingCall);
        isOutgoing = findViewById(R.id.outgoingCall);

        submit = findViewById(R.id.submit);
        delete = findViewById(R.id.delete);

        mAdView = findViewById(R.id.adView);
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleToolbar.setText(getString(R.string.edit_call_activity_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setComponentsValues() {

        // Fields are filled and switches checked before any listener is attached below, so loading
        // the record neither shows empty-field errors nor trips the exclusivity guard.
        userImagePath = call.getContactImage() ;
        durationText.setText(call.getDuration());
        dateText.setText(call.getDate());
        nameEditText.setText(call.getContactName());

        // status 13 = missed, 14 = incoming, anything else = outgoing
        if (call.getStatus() == 13) {
            isMissed.setChecked(true);
            isMissedBoolean = true ;
        }else if (call.getStatus() == 14) {
            isIncoming.setChecked(true);
            isIncomingBoolean = true ;
        }else {
            isOutgoing.setChecked(true);
            isOutgoingBoolean = true ;
        }

        Glide.with(this).load(call.getContactImage())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(userImage);

        nameEditText.addTextChangedListener(new MyTextWatcher(nameEditText));
        durationText.addTextChangedListener(new MyTextWatcher(durationText));
        dateText.addTextChangedListener(new MyTextWatcher(dateText));

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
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
                // Example: with incoming on, checking missed sees isIncomingBoolean true and flips
                // missed back off; that second callback hits this branch again but changes
                // nothing. Unchecking the active switch clears its own flag, after which another
                // can be turned on.
                if (isIncomingBoolean || isOutgoingBoolean) {
                    isMissed.setChecked(false);
                }else{
                    isMissedBoolean = isChecked ;
                }
            }
        });
        isIncoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isMissedBoolean || isOutgoingBoolean) {
                    isIncoming.setChecked(false);
                }else{
                    isIncomingBoolean = isChecked ;
                }
            }
        });
        isOutgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isMissedBoolean || isIncomingBoolean) {
                    isOutgoing.setChecked(false);
                }else{
                    isOutgoingBoolean = isChecked ;
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void delete() {
        // If deleteCall returns false the user stays here with no message.
        if (Util.getUtil().deleteCall(call.getId()))
        onBackPressed();
    }

    private void openGallery() {
       PickImageHelper.selectImage(EditCallActivity.this);
    }

    private void submitForm() {

        // Checks run in this order and stop at the first failure, so only one problem is reported
        // per tap; duration is skipped for a missed call.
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

        updateCall() ;
    }

    private void updateCall() {

        // A fresh Call is built from the form, keeping only the id of the original so Util can
        // match the stored record.
        Call call = new Call() ;
        call.setId(this.call.getId());
        call.setContactName(nameEditText.getText().toString());
        call.setContactImage(userImagePath);
        call.setDuration(durationText.getText().toString());
        // If the user has switched all three off, every flag is false and the call is saved as
        // outgoing with 12.
        if (isMissedBoolean) {
            call.setStatus(13);
        }else if (isIncomingBoolean) {
            call.setStatus(14);
        }else {
            call.setStatus(12);
        }
        call.setDate(dateText.getText().toString());

        // Prints the built Call to standard output.
        System.out.println("call"+call);

        Util.getUtil().updateCall(call) ;

        goToCallActivity(call);
    }

    /**
     * CallActivity receives the updated record rather than the stale one, and finish removes this
     * editor from the back stack.
     */
    private void goToCallActivity(Call call) {
        Intent intent = new Intent(EditCallActivity.this , CallActivity.class ) ;
        intent.putExtra("call" , call) ;
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left , android.R.anim.slide_out_right);
        finish();
    }

    private boolean validateUserImage() {
       if (userImagePath == null) {
           Snackbar.make(submit ,getString(R.string.user_image_err) , Snackbar.LENGTH_LONG).show() ;
           return false ;
       }else
           return true ;
    }

    private boolean validateName() {
        // Whitespace-only input counts as empty; on valid input the error is cleared so a fixed
        // field stops showing it.
        if (nameEditText.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this ,nameEditText);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }
    private boolean validateDuration() {
        if (durationText.getText().toString().trim().isEmpty()) {
            durationLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this ,durationText);
            return false;
        } else {
            durationLayout.setErrorEnabled(false);
        }

        return true;
    }
    private boolean validateDate() {
        if (dateText.getText().toString().trim().isEmpty()) {
            dateLayout.setError(getResources().getString(R.string.err_msg_empty));
            Util.getUtil().requestFocus(this ,dateText);
            return false;
        } else {
            dateLayout.setErrorEnabled(false);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code, or a cancelled pick, leave the current image
        // untouched.
        if (requestCode == PickImageHelper.PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

            try {

                Uri fullUri = PickImageHelper.getPickImageResultUri(this,data);
                // Converts the picked content Uri to a path string, which is stored and later
                // saved with the call.
                userImagePath = Util.getPath(this,fullUri);
                System.out.println("userImagePath "+userImagePath);
                Glide.with(this).load(userImagePath)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(userImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * One watcher per field; the view it was built with decides, by id, which validation runs
     * after each edit.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Ids not listed here do nothing, so attaching this watcher to another field has no
            // effect.
            switch (view.getId()) {
                case R.id.callName:
                    validateName();
                    break;

                case R.id.durationText:
                    // Matches submitForm: duration is only required when the call is not missed.
                    if (!isMissed.isChecked()) {
                        validateDuration();
                    }
                    break;

                case R.id.dateText:
                    validateDate();
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence,
                                      int start,
                                      int count,
                                      int after) {
        }

    }
}
