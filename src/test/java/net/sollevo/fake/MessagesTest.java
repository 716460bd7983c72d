/*
 * Covers the messages screen and the screens it leads to: sending as receiver or sender, rebinding
 * rows, and sending pictures from the picker and the camera. It also covers the full-screen
 * viewer's pinch zoom, the emoji panel, the keyboard spacer and the message editor. The camera
 * test registers MediaStoreProvider, so the screen's media store writes and reads land on real
 * files in the cache directory. storeMessage puts received messages straight into Util before a
 * screen opens, and row idles before reading so the list has laid out. pinch and fingers build
 * two-finger touch streams by hand, and values turns an image matrix into numbers that can be
 * compared.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import net.sollevo.fake.activities.CreateCallActivity;
import net.sollevo.fake.activities.EditMessageActivity;
import net.sollevo.fake.activities.FullScreenShowImageActivity;
import net.sollevo.fake.activities.MessagesActivity;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Chat;
import net.sollevo.fake.model.Message;

public class MessagesTest extends AppTest {

    /** The device's media store, as far as the camera result needs it: files by row id. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row ids are indexes into this list, starting at 0. Entries are never removed, and a Uri
         * whose id lies outside the list throws an index error.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name uses the size before the add, so the first insert makes media0.jpg and
            // returns id 0.
            files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        private File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the mode string into flags; a write mode such as "w" creates the
            // file if it is missing.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; each call returns one row whose DATA
            // column holds the file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without changing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    private static MessagesActivity open(Chat chat) {
        return start(MessagesActivity.class, new Intent().putExtra("chat", chat));
    }

    private static void send(MessagesActivity screen, String text) {
        type(screen, R.id.MessageWrapper, text);
        screen.findViewById(R.id.send_button).performClick();
        idle();
    }

    /**
     * Idling first lets the list lay out; a position that is not laid out gives null.
     */
    private static View row(MessagesActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The side a bubble sits on is read from its gravity in the row's LinearLayout.
     */
    private static int bubbleSide(View row) {
        return ((LinearLayout.LayoutParams) row.findViewById(R.id.bubble).getLayoutParams()).gravity;
    }

    /**
     * Builds a received message with fixed status and type values; a test that wants a picture
     * sets the type to 6 afterwards.
     */
    private static Message storeMessage(Chat chat, String text, String time) {
        Message message = new Message();
        message.setChatId(chat.getId());
        message.setMessage(text);
        message.setTime(time);
        message.setMessageStatus(2);
        message.setMessageType(7);
        message.setReceived(true);
        Util.getUtil().insertMessage(message);
        return message;
    }

    /** Two fingers about (x, y), moved from {@code from} to {@code to} pixels apart. */
    private static void pinch(View view, float x, float y, float from, float to) {
        // All events share this down time, as the events of one gesture must.
        long down = SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP carry the index of the finger they concern;
        // shifting 1 into place marks pointer index 1, the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 1, x, y, from));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | second, 2, x, y, from));
        for (int step = 1; step <= 10; step++) {
            // Ten moves spread the fingers evenly: going from 180 to 400 apart, the gap grows by
            // 22 pixels a step.
            view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 2, x, y, from + (to - from) * step / 10));
        }
        // The second finger lifts first, then the first, mirroring the downs.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | second, 2, x, y, to));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, 1, x, y, to));
    }

    private static MotionEvent fingers(long down, int action, int count, float x, float y, float apart) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits apart/2 left of x and the others apart/2 right of it, so two fingers
            // 180 apart around x 100 are at 10 and 190.
            places[i].x = x + (i == 0 ? -apart : apart) / 2;
            places[i].y = y;
        }
        // The remaining arguments give no meta or button state, unit precision, device 0, no edge
        // flags and no flags, with the touchscreen as source.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, places, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Returns the nine entries of the 3 by 3 matrix in row order.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void anEmptyChatGetsItsTimeRowThenReceivedAndSentBubbles() throws Exception {
        Chat chat = storeChat("Ann", "");
        // Online status and a wallpaper file are set on the chat object before opening, without
        // storing them.
        chat.setOnline(true);
        chat.setChatWallpaper(picture(20, 30).getPath());
        MessagesActivity screen = open(chat);
        assertEquals("Ann", text(screen, R.id.chatName));
        assertEquals("online", text(screen, R.id.chatStatus));
        // A second of looper time passes before the wallpaper is checked.
        idleFor(Duration.ofSeconds(1));
        assertNotNull("the wallpaper shows", ((ImageView) screen.findViewById(R.id.chatWallpaper)).getDrawable());
        // An empty chat starts with a time row at position 0.
        assertEquals("1/2/26", text(row(screen, 0), R.id.time));

        send(screen, "hello");
        View received = row(screen, 1);
        assertEquals("hello", text(received, R.id.message_text));
        // Until the menu switches sides, typed text goes out as received and sits on the left.
        assertEquals(Gravity.LEFT, bubbleSide(received));

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sender, 0);
        // After the sender menu item, this message goes out as sent: on the right, with the blue
        // double tick.
        send(screen, "hey");
        View sent = row(screen, 2);
        assertEquals(Gravity.RIGHT, bubbleSide(sent));
        assertEquals(R.drawable.ic_done_all_blue_24dp,
                shadowOf(((ImageView) sent.findViewById(R.id.status_messages)).getDrawable()).getCreatedFromResId());

        // The time row is stored as message 0, so the two texts are 1 and 2; the chat preview
        // follows the last one.
        List<Message> stored = Util.getUtil().getMessages(chat.getId());
        assertTrue(stored.get(1).isReceived());
        assertEquals(2, stored.get(1).getMessageStatus());
        assertTrue(stored.get(2).isSend());
        assertEquals(5, stored.get(2).getMessageStatus());
        assertEquals("hey", Util.getUtil().getChats().get(0).getMessage());
    }

    @Test
    public void aChatWithTwoMessagesBindsBothRowsEachWithItsOwnTime() {
        // A chat that already has messages gets no time row in front, so the two texts are rows 0
        // and 1.
        Chat chat = storeChat("Ann", "");
        storeMessage(chat, "first", "08:00");
        storeMessage(chat, "second", "08:05");
        MessagesActivity screen = open(chat);
        assertEquals("first", text(row(screen, 0), R.id.message_text));
        assertEquals("08:00", text(row(screen, 0), R.id.time));
        assertEquals("second", text(row(screen, 1), R.id.message_text));
        assertEquals("08:05", text(row(screen, 1), R.id.time));
    }

    @Test
    public void aRowBoundAgainAfterAnEditTakesItsOwnMessagesLook() throws Exception {
        Chat chat = storeChat("Ann", "");
        storeMessage(chat, "first", "08:00");
        Message picture = storeMessage(chat, "Photo", "08:01");
        // The second message becomes a picture message before the screen opens.
        picture.setMessageType(6);
        picture.setImage(picture(10, 10).getPath());
        Util.getUtil().updateMessage(picture);
        storeMessage(chat, "third", "08:02");
        storeMessage(chat, "fourth", "08:03");
        ActivityController<MessagesActivity> screen = Robolectric.buildActivity(MessagesActivity.class,
                new Intent().putExtra("chat", chat)).setup();
        // Row 1, the picture, is switched to sent in the editor and saved; the resume then binds
        // the list again.
        longPress((RecyclerView) screen.get().findViewById(R.id.recyclerView), 1);
        EditMessageActivity editor = follow(screen.get(), EditMessageActivity.class);
        ((SwitchCompat) editor.findViewById(R.id.isSend)).setChecked(true);
        editor.findViewById(R.id.submit).performClick();
        screen.pause().resume();

        // The third row now follows a sent message. It must show its text, time and ticks, carry
        // no left margin and not use the repeated-bubble background.
        View third = row(screen.get(), 2);
        assertEquals(View.VISIBLE, third.findViewById(R.id.message_text).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.time).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.status_messages).getVisibility());
        assertEquals("08:02", text(third, R.id.time));
        assertEquals("after a sent message it is no repetition", 0,
                ((ViewGroup.MarginLayoutParams) third.getLayoutParams()).leftMargin);
        assertNotEquals(R.drawable.bubble_left_repetition,
                shadowOf(third.findViewById(R.id.bubble).getBackground()).getCreatedFromResId());
    }

    @Test
    public void picturesFromThePickerAndTheCameraAreSent() throws Exception {
        grantPictures();
        // Registers the in-memory media store under the system authority, so the camera result can
        // be written and read back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Chat chat = storeChat("Ann", "");
        MessagesActivity screen = open(chat);

        screen.findViewById(R.id.attachmentBtn).performClick();
        File picked = picture(10, 10);
        // The picker result is sent as a picture message carrying the picked path.
        ChatFormTest.pick(screen, picked);

        screen.findViewById(R.id.pictureBtn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with a small bitmap in the data extra, and the screen saves it to a
        // file.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idle();

        List<Message> stored = Util.getUtil().getMessages(chat.getId());
        // There are three messages: the time row, the picked picture and the camera picture, both
        // of type 6, with the preview reading Photo.
        assertEquals(3, stored.size());
        assertEquals(6, stored.get(1).getMessageType());
        assertEquals(picked.getPath(), stored.get(1).getImage());
        assertEquals(6, stored.get(2).getMessageType());
        assertTrue(new File(stored.get(2).getImage()).exists());
        assertEquals("Photo", Util.getUtil().getChats().get(0).getMessage());
        assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.imageFileContainer).getVisibility());

        row(screen, 1).findViewById(R.id.image_file).performClick();
        FullScreenShowImageActivity full = follow(screen, FullScreenShowImageActivity.class);
        assertEquals(picked.getPath(), full.getIntent().getStringExtra("image"));
        // A second of looper time passes before the fitted matrix is read.
        idleFor(Duration.ofSeconds(1));
        ImageView preview = full.findViewById(R.id.image_preview);
        float[] fitted = values(preview.getImageMatrix());
        // Spreading the fingers from 180 to 400 pixels is expected to push the x scale past 1.5
        // times its fitted value.
        pinch(preview, 100, 100, 180, 400);
        assertTrue("the pinch zooms in", values(preview.getImageMatrix())[Matrix.MSCALE_X] > 1.5 * fitted[Matrix.MSCALE_X]);
        // Pinching in at another point must bring the matrix, offsets included, back to the fitted
        // values within 0.01.
        pinch(preview, 220, 300, 400, 180);
        assertArrayEquals("back at its fitted size, where it first was", fitted, values(preview.getImageMatrix()), 0.01f);
        full.findViewById(R.id.close).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void emojiPanelTogglesAndPutsEmojiIntoTheMessage() {
        Chat chat = storeChat("Ann", "");
        MessagesActivity screen = open(chat);
        View panel = screen.findViewById(R.id.emojicons);
        screen.findViewById(R.id.emoticonBtn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        ViewGroup keys = screen.findViewById(R.id.emojiKeyboardLayout);
        keys.getChildAt(0).performClick();
        // The first key's text is what the message field must hold.
        String emoji = ((TextView) keys.getChildAt(0)).getText().toString();
        assertEquals(emoji, text(screen, R.id.MessageWrapper));
        screen.findViewById(R.id.send_button).performClick();
        // The time row holds index 0, so the emoji message is at 1.
        assertEquals(emoji, Util.getUtil().getMessages(chat.getId()).get(1).getMessage());

        screen.findViewById(R.id.emoticonBtn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void keyboardSpacerFollowsTheKeyboardAndTheCallButtonOpensTheCallForm() {
        MessagesActivity screen = open(storeChat("Ann", ""));
        View spacer = screen.findViewById(R.id.keyboard);
        // A keyboard height shows the spacer at that height, and a height of 0 hides it.
        screen.onKeyboardHeightChanged(300, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, spacer.getVisibility());
        assertEquals(300, spacer.getLayoutParams().height);
        screen.onKeyboardHeightChanged(0, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.GONE, spacer.getVisibility());

        screen.findViewById(R.id.voiceCall).performClick();
        follow(screen, CreateCallActivity.class);
    }

    @Test
    public void editingAMessageUpdatesThePreviewAndStoresIt() throws Exception {
        Chat chat = storeChat("Ann", "");
        Message message = storeMessage(chat, "hello", "08:00");
        MessagesActivity screen = open(chat);
        // The message was stored before opening, so it is row 0, with no time row in front.
        longPress((RecyclerView) screen.findViewById(R.id.recyclerView), 0);
        EditMessageActivity editor = follow(screen, EditMessageActivity.class);

        View left = editor.findViewById(R.id.bubble_left);
        View right = editor.findViewById(R.id.bubble_right);
        // A received message previews in the left bubble, and the typed text and time update the
        // preview as they change.
        assertEquals(View.VISIBLE, left.getVisibility());
        type(editor, R.id.messageTextEditText, "hello there");
        type(editor, R.id.messageTimeEditText, "09:30");
        assertEquals("hello there", text(left, R.id.message_text));

        ((SwitchCompat) editor.findViewById(R.id.isSend)).setChecked(true);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals("09:30", text(right, R.id.time));
        // notSeen swaps the sent ticks for gray ones, and the status saved below is 4.
        editor.findViewById(R.id.notSeen).performClick();
        assertEquals(R.drawable.ic_done_all_gray_24dp, shadowOf(
                ((ImageView) right.findViewById(R.id.status_messages)).getDrawable()).getCreatedFromResId());

        // A time made of a single space counts as empty: the save is refused and the stored time
        // stays 08:00.
        type(editor, R.id.messageTimeEditText, " ");
        editor.findViewById(R.id.submit).performClick();
        assertEquals("This field can't be empty",
                ((TextInputLayout) editor.findViewById(R.id.messageTimeLayout)).getError());
        assertEquals("08:00", Util.getUtil().getMessages(chat.getId()).get(0).getTime());

        grantPictures();
        // Picking a picture makes the saved message a picture one, of type 6.
        editor.findViewById(R.id.changeMessageImage).performClick();
        File picked = picture(5, 5);
        ChatFormTest.pick(editor, picked);
        type(editor, R.id.messageTimeEditText, "09:30");
        editor.findViewById(R.id.submit).performClick();
        Message saved = Util.getUtil().getMessages(chat.getId()).get(0);
        assertEquals(picked.getPath(), saved.getImage());
        assertEquals(6, saved.getMessageType());
        assertEquals("hello there", saved.getMessage());
        assertEquals("09:30", saved.getTime());
        assertEquals(4, saved.getMessageStatus());
        // The isSend switch stores sent as true and received as false.
        assertTrue(saved.isSend());
        assertFalse(saved.isReceived());
        assertTrue(editor.isFinishing());

        // The new editor is started from the object stored before the edit, and its delete still
        // empties the chat.
        EditMessageActivity again = start(EditMessageActivity.class, new Intent().putExtra("message", message));
        again.findViewById(R.id.delete).performClick();
        assertTrue(Util.getUtil().getMessages(chat.getId()).isEmpty());
    }
}
