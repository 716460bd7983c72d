/*
 * Shows a call screen for the Call passed in the "call" intent extra: the contact's name, the
 * duration text and the contact image, which Glide loads with full disk caching. The end button
 * closes the screen through the normal back action.
 */
package net.sollevo.fake.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.sollevo.fake.R;
import net.sollevo.fake.model.Call;

public class CallActivity extends AppCompatActivity {

    private Call call;
    private TextView contactName, duration;
    private ImageView contactImage;
    private FloatingActionButton endCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen expects a Call under the "call" extra, as CreateCallActivity sends it;
        // setComponentsValues reads from it directly.
        call = (Call) getIntent().getSerializableExtra("call");
        setContentView(R.layout.activity_call);
        // The views must be found before setComponentsValues writes to them.
        initialComponents();
        setComponentsValues();
    }

    private void initialComponents() {
        contactName = findViewById(R.id.contactName);
        duration = findViewById(R.id.duration);
        contactImage = findViewById(R.id.contactImage);
        endCall = findViewById(R.id.endCall);
    }

    private void setComponentsValues() {
        contactName.setText(call.getContactName());
        duration.setText(call.getDuration());
        Glide.with(this).load(call.getContactImage())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(contactImage);
        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the call only leaves the screen; the Call itself is not changed.
                onBackPressed();
            }
        });
    }
}
