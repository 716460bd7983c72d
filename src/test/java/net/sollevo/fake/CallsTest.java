package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import net.sollevo.fake.activities.CallActivity;
import net.sollevo.fake.activities.CreateCallActivity;
import net.sollevo.fake.activities.EditCallActivity;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Call;
import net.sollevo.fake.model.Chat;

public class CallsTest extends AppTest {

    @Test
    public void createCallTakesAContactFromAChatAndOpensTheCallScreen() {
        Chat chat = storeChat("Ann", "");
        chat.setContactImage("/ann.png");
        Util.getUtil().updateChat(chat);
        CreateCallActivity form = start(CreateCallActivity.class, new Intent());

        Spinner contacts = form.findViewById(R.id.contactSpinner);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals("Ann", contacts.getSelectedItem());
        assertEquals("Ann", text(form, R.id.callName));

        type(form, R.id.callName, " ");
        form.findViewById(R.id.submit).performClick();
        assertEquals("This field can't be empty", ((TextInputLayout) form.findViewById(R.id.callLayout)).getError());
        type(form, R.id.callName, "Ann");

        SwitchCompat missed = form.findViewById(R.id.missedCall);
        SwitchCompat incoming = form.findViewById(R.id.incomingCall);
        missed.setChecked(true);
        incoming.setChecked(true);
        assertFalse(incoming.isChecked());
        type(form, R.id.durationText, "");
        form.findViewById(R.id.submit).performClick();

        Call stored = Util.getUtil().getCalls().get(0);
        assertEquals("Ann", stored.getContactName());
        assertEquals(13, stored.getStatus());
        assertEquals("/ann.png", stored.getContactImage());
        CallActivity call = follow(form, CallActivity.class);
        assertEquals("Ann", text(call, R.id.contactName));
        call.findViewById(R.id.endCall).performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void createCallNeedsDurationPictureAndDate() throws Exception {
        grantPictures();
        CreateCallActivity form = start(CreateCallActivity.class, new Intent());
        assertEquals(View.GONE, form.findViewById(R.id.contactSpinner).getVisibility());
        type(form, R.id.callName, "Bob");
        type(form, R.id.durationText, "");
        form.findViewById(R.id.submit).performClick();
        assertEquals("This field can't be empty", ((TextInputLayout) form.findViewById(R.id.durationLayout)).getError());

        type(form, R.id.durationText, "03:00");
        form.findViewById(R.id.submit).performClick();
        assertTrue(Util.getUtil().getCalls().isEmpty());

        form.findViewById(R.id.userImage).performClick();
        ChatFormTest.pick(form, picture(5, 5));
        type(form, R.id.dateText, "");
        form.findViewById(R.id.submit).performClick();
        assertEquals("This field can't be empty", ((TextInputLayout) form.findViewById(R.id.dateLayout)).getError());
        assertTrue(Util.getUtil().getCalls().isEmpty());

        type(form, R.id.dateText, "Yesterday");
        form.findViewById(R.id.submit).performClick();
        assertEquals(12, Util.getUtil().getCalls().get(0).getStatus());
        assertEquals("03:00", text(follow(form, CallActivity.class), R.id.duration));
    }

    @Test
    public void editCallIsPrefilledSavesOpensTheCallScreenAndDeletes() {
        Call call = new Call();
        call.setContactName("Ann");
        call.setDuration("01:00");
        call.setStatus(14);
        call.setContactImage("/ann.png");
        call.setDate("Today");
        Util.getUtil().insertCall(call);
        call = Util.getUtil().getCalls().get(0);

        EditCallActivity editor = start(EditCallActivity.class, new Intent().putExtra("call", call));
        assertEquals("01:00", text(editor, R.id.durationText));
        assertTrue(((SwitchCompat) editor.findViewById(R.id.incomingCall)).isChecked());
        type(editor, R.id.durationText, "04:00");
        editor.findViewById(R.id.submit).performClick();
        assertEquals("04:00", Util.getUtil().getCalls().get(0).getDuration());
        assertEquals(14, Util.getUtil().getCalls().get(0).getStatus());
        assertEquals("04:00", text(follow(editor, CallActivity.class), R.id.duration));

        EditCallActivity again = start(EditCallActivity.class, new Intent().putExtra("call", call));
        again.findViewById(R.id.delete).performClick();
        assertTrue(Util.getUtil().getCalls().isEmpty());
        assertTrue(again.isFinishing());
    }
}
