/*
 * Shows the group chat creation layout; both setup methods are empty, so the screen fills in no
 * values and attaches no listeners.
 */
package net.sollevo.fake.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.sollevo.fake.R;

public class CreateGroupChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat);

        initialComponents();
        setComponentsValues();
    }

    private void initialComponents() {

    }

    private void setComponentsValues() {

    }
}
