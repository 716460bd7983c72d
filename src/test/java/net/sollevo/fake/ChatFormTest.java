/*
 * Exercises the chat create and edit forms under Robolectric, answers their outside screens by
 * hand, and checks what they leave in the Util store. pick and crop each take the form's next
 * pending result request, check its request code and feed a result back, so they must be called in
 * the order the form starts those requests. MessagesTest also uses pick for its own screens.
 * createChat chains the whole create flow and returns the messages screen the form moved to. The
 * tests cover field checks, switch rules, the picture and wallpaper paths, permission prompts,
 * editing and deleting.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import net.sollevo.fake.activities.CreateChatActivity;
import net.sollevo.fake.activities.EditChatActivity;
import net.sollevo.fake.activities.MessagesActivity;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Chat;

/**
 * Native graphics makes bitmaps real, so the cropped contact image can be decoded and its pixel
 * size checked below.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatFormTest extends AppTest {

    /** Answers the picker the form opened with the given picture. */
    static void pick(Activity form, File picture) {
        // Robolectric hands out and removes the oldest pending request, so a request the form
        // started earlier and nobody consumed would be seen here instead of the picker.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // The form is expected to open the picker with this request code; a permission prompt
        // started in its place would fail here.
        assertEquals(9162, picker.requestCode);
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** Runs the crop screen the form opened and hands its result back. */
    private static void crop(Activity form) {
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // The crop screen must be the next pending request, so this only works after pick for a
        // picture that the form crops.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // The real crop screen runs with the form's own intent, so the crop options the form chose
        // are what shape the stored image.
        Activity cropper = start(CropImageActivity.class, request.intent);
        shadowOf(form).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /**
     * Callers must grant picture permissions first; otherwise the userImage click opens a
     * permission request rather than the picker, and pick fails its request code check.
     */
    private static MessagesActivity createChat(String name) throws Exception {
        CreateChatActivity form = start(CreateChatActivity.class, new Intent());
        type(form, R.id.chatName, name);
        type(form, R.id.chatStatus, "busy");
        click(form, R.id.userImage);
        pick(form, picture(30, 20));
        crop(form);
        click(form, R.id.submit);
        return follow(form, MessagesActivity.class);
    }

    @Test
    public void createValidatesFieldsCropsThePictureAndStoresTheChat() throws Exception {
        grantPictures();
        CreateChatActivity form = start(CreateChatActivity.class, new Intent());

        // An empty submit marks the name field's layout, not the text field itself.
        click(form, R.id.submit);
        assertEquals("This field can't be empty", ((TextInputLayout) form.findViewById(R.id.chatNameLayout)).getError());
        type(form, R.id.chatName, "Ann");
        type(form, R.id.chatStatus, "at work");
        // Name and status alone, with no picture chosen yet, still store nothing.
        click(form, R.id.submit);
        assertEquals(0, Util.getUtil().getChats().size());

        // Cancelling the wallpaper picker sends no data, and the form must keep working after it.
        click(form, R.id.changeWallpaper);
        ShadowActivity.IntentForResult cancelled = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        // The contact picture pick that follows the cancel still goes on to the crop screen.
        click(form, R.id.userImage);
        pick(form, picture(30, 20));
        crop(form);
        // The unread count must parse as a whole number; here the error sits on the text field
        // rather than on a layout.
        type(form, R.id.messageUnreadText, "x5");
        click(form, R.id.submit);
        assertEquals("Unread messages must be a whole number",
                ((TextView) form.findViewById(R.id.messageUnreadText)).getError().toString());
        type(form, R.id.messageUnreadText, "7");

        SwitchCompat online = form.findViewById(R.id.isOnline);
        SwitchCompat lastSeen = form.findViewById(R.id.lastSeen);
        SwitchCompat typing = form.findViewById(R.id.isTyping);
        // The three status switches are exclusive: turning one on turns the previous one off, as
        // the checks below show.
        online.setChecked(true);
        // The last-seen field is emptied first so the empty check below has something to reject.
        type(form, R.id.lastSeenText, "");
        lastSeen.setChecked(true);
        assertFalse(online.isChecked());
        // The last-seen field shows while its switch is on and hides once typing takes over.
        assertEquals(View.VISIBLE, form.findViewById(R.id.lastSeenLayout).getVisibility());
        click(form, R.id.submit);
        assertEquals("This field can't be empty", ((TextInputLayout) form.findViewById(R.id.lastSeenLayout)).getError());
        assertEquals(0, Util.getUtil().getChats().size());
        typing.setChecked(true);
        assertFalse(lastSeen.isChecked());
        assertEquals(View.GONE, form.findViewById(R.id.lastSeenLayout).getVisibility());

        // The wallpaper pick is answered with pick alone, without crop, and its path is stored
        // exactly as picked.
        click(form, R.id.changeWallpaper);
        File wallpaper = picture(40, 60);
        pick(form, wallpaper);
        assertNotNull("wallpaper loads into the wallpaper view",
                form.findViewById(R.id.chatWallpaper).getTag());

        click(form, R.id.submit);
        MessagesActivity messages = follow(form, MessagesActivity.class);
        Chat stored = Util.getUtil().getChats().get(0);
        assertEquals("Ann", stored.getContactName());
        assertEquals(7, stored.getNumberOfUnreadMessage());
        assertTrue(stored.isTyping());
        assertEquals(wallpaper.getPath(), stored.getChatWallpaper());
        // Bounds-only decoding reads the size without loading pixels; the 30 by 20 pick is
        // expected back as a 20 by 20 square.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(stored.getContactImage())) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(20, size.outWidth);
        assertEquals(20, size.outHeight);
        // The messages screen is opened with the stored chat under the chat extra.
        assertEquals("the messages screen gets the stored chat", stored.getId(),
                ((Chat) messages.getIntent().getSerializableExtra("chat")).getId());
    }

    @Test
    public void aNewChatAfterADeletionGetsItsOwnMessages() throws Exception {
        grantPictures();
        createChat("A");
        // B's id is read from the chat extra its messages screen was started with.
        Chat b = ((Chat) createChat("B").getIntent().getSerializableExtra("chat"));
        createChat("C");
        // Deleting B from the middle leaves two chats after three were created; D must still get
        // an id of its own, which shows when the message sent in D lands on D alone.
        Util.getUtil().deleteChat(b.getId());
        MessagesActivity d = createChat("D");

        type(d, R.id.MessageWrapper, "hi");
        click(d, R.id.send_button);

        List<Chat> chats = Util.getUtil().getChats();
        // Chats come back newest first, so D leads and C's preview stays empty.
        assertEquals("D", chats.get(0).getContactName());
        assertEquals("hi", chats.get(0).getMessage());
        assertEquals("C", chats.get(1).getContactName());
        assertEquals("", chats.get(1).getMessage());
    }

    @Test
    public void pickingAPictureAsksForPermissionsFirst() {
        // No permissions are granted here, so the first click must ask for them.
        CreateChatActivity form = start(CreateChatActivity.class, new Intent());
        click(form, R.id.userImage);
        // Reading this request also removes it, so the null check below sees only what came after
        // the refusal.
        assertEquals(101, shadowOf(form).getNextStartedActivityForResult().requestCode);
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        int refused = PackageManager.PERMISSION_DENIED;
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{refused, refused, refused});
        // A refusal starts nothing.
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        grantPictures();
        int granted = PackageManager.PERMISSION_GRANTED;
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, granted, granted});
        // Once granted, the same answer path opens the picker.
        assertEquals(9162, shadowOf(form).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void editChatIsPrefilledSavesAndDeletes() throws Exception {
        // storeChat gives the chat a status built from its name, and the editor shows that status.
        Chat chat = storeChat("Ann", "");
        chat.setContactImage("/ann.png");
        Util.getUtil().updateChat(chat);
        // The editor is reached through the messages screen's toolbar, with the chat passed along.
        MessagesActivity messages = start(MessagesActivity.class, new Intent().putExtra("chat", chat));
        click(messages, R.id.toolbarLinear);
        EditChatActivity editor = follow(messages, EditChatActivity.class);
        assertEquals("Ann", text(editor, R.id.chatName));
        assertEquals("status of Ann", text(editor, R.id.chatStatus));
        grantPictures();
        click(editor, R.id.changeWallpaper);
        ShadowActivity.IntentForResult cancelled = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        click(editor, R.id.userImage);
        pick(editor, picture(30, 20));
        // Only the request is checked here; the crop screen is not run.
        assertEquals("after a cancelled wallpaper the picture is cropped as the contact's",
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                shadowOf(editor).getNextStartedActivityForResult().requestCode);

        type(editor, R.id.chatName, "Anna");
        click(editor, R.id.submit);
        assertEquals("Anna", Util.getUtil().getChats().get(0).getContactName());
        assertTrue(editor.isFinishing());

        // A fresh editor on the same chat deletes it together with its messages, and closes.
        EditChatActivity again = start(EditChatActivity.class, new Intent().putExtra("chat", chat));
        click(again, R.id.delete);
        assertEquals(0, Util.getUtil().getChats().size());
        assertTrue(Util.getUtil().getMessages(chat.getId()).isEmpty());
        assertTrue(again.isFinishing());
    }
}
