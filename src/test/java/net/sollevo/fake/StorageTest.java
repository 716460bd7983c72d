/*
 * Exercises the SQLite store through SQLiteOperations on the test application context: inserting,
 * listing, updating and deleting chats, messages and calls, and clearing all three tables. Chats
 * and calls come back newest first, while a chat's messages come back in insertion order. Delete
 * methods report whether a row went away, so a second delete of the same row gives false. The
 * message() helper inserts a message with fixed fields and returns it, so tests can compare its id
 * with the stored rows.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Test;

import net.sollevo.fake.model.Call;
import net.sollevo.fake.model.Chat;
import net.sollevo.fake.model.Message;
import net.sollevo.fake.model.SQLiteOperations;

public class StorageTest extends AppTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * SQLiteOperations.
     */
    private final SQLiteOperations storage = new SQLiteOperations(ApplicationProvider.getApplicationContext());

    private Message message(int chatId, String text) {
        Message message = new Message();
        message.setChatId(chatId);
        message.setMessage(text);
        message.setTime("09:15");
        message.setMessageStatus(4);
        message.setMessageType(7);
        message.setSend(true);
        // The returned object's id is later compared with the stored rows, so insertMessage must
        // write the new row id back into it.
        storage.insertMessage(message);
        return message;
    }

    @Test
    public void chatsAreStoredListedNewestFirstUpdatedAndDeleted() {
        Chat first = new Chat();
        first.setContactName("Ann");
        first.setLastSeen(true);
        // Both setLastSeen overloads are used: the boolean flag and the shown text come back
        // separately through isLastSeen and getLastSeen.
        first.setLastSeen("last seen 10:00");
        first.setMute(true);
        first.setNumberOfUnreadMessage(3);
        first.setChatWallpaper("/wall.png");
        first.setCratedAt("1/2/26");
        storage.insertChat(first);
        Chat second = new Chat();
        second.setContactName("Bob");
        second.setOnline(true);
        storage.insertChat(second);

        List<Chat> chats = storage.getChats();
        assertEquals(2, storage.getChatsCount());
        // Bob was inserted after Ann yet is listed first, so getChats orders newest first; Ann's
        // unset online flag comes back false.
        assertEquals("Bob", chats.get(0).getContactName());
        Chat ann = chats.get(1);
        assertEquals(first.getId(), ann.getId());
        assertTrue(ann.isLastSeen() && ann.isMute() && !ann.isOnline());
        assertEquals("last seen 10:00", ann.getLastSeen());
        assertEquals(3, ann.getNumberOfUnreadMessage());
        assertEquals("/wall.png", ann.getChatWallpaper());
        assertEquals("1/2/26", ann.getCratedAt());

        ann.setContactName("Anna");
        storage.updateChat(ann);
        Message last = message(ann.getId(), "see you");
        // updateChatMessage copies the message's text, status and time onto the chat with the
        // message's chat id, as the checks below show.
        storage.updateChatMessage(last);
        Chat updated = storage.getChats().get(1);
        assertEquals("Anna", updated.getContactName());
        assertEquals("see you", updated.getMessage());
        assertEquals(4, updated.getMessageStatus());
        assertEquals("09:15", updated.getTime());

        assertTrue(storage.deleteChat(ann.getId()));
        // A second delete of the removed id finds no row and returns false.
        assertFalse(storage.deleteChat(ann.getId()));
        assertEquals("Bob", storage.getChats().get(0).getContactName());
        assertEquals(1, storage.getChatsCount());
    }

    @Test
    public void messagesBelongToTheirChatAndKeepTheirRowId() {
        Message hello = message(1, "hello");
        Message other = message(2, "other chat");
        Message again = message(1, "again");
        assertEquals(3, storage.getMessagesCount());

        List<Message> messages = storage.getMessages(1);
        assertEquals(2, messages.size());
        // Within a chat, messages come back oldest first: hello, then again.
        assertEquals("hello", messages.get(0).getMessage());
        assertEquals(hello.getId(), messages.get(0).getId());
        assertEquals(again.getId(), messages.get(1).getId());
        assertTrue(messages.get(0).isSend());
        assertFalse(messages.get(0).isReceived());

        hello.setMessage("hello there");
        hello.setReceived(true);
        storage.updateMessage(hello);
        assertEquals("hello there", storage.getMessages(1).get(0).getMessage());
        assertTrue(storage.getMessages(1).get(0).isReceived());

        assertTrue(storage.deleteMessage(again.getId()));
        assertEquals(1, storage.getMessages(1).size());
        // deleteMessages removes every message of chat 1; the repeat finds none and gives false,
        // and the message of chat 2 is untouched.
        assertTrue(storage.deleteMessages(1));
        assertFalse(storage.deleteMessages(1));
        assertEquals(other.getId(), storage.getMessages(2).get(0).getId());
    }

    @Test
    public void callsAreStoredListedNewestFirstUpdatedAndDeleted() {
        Call made = new Call();
        made.setContactName("Ann");
        made.setDuration("01:00");
        // Status codes are stored and read back as plain integers.
        made.setStatus(12);
        made.setContactImage("/ann.png");
        made.setDate("Today, 10:00");
        storage.insertCall(made);
        Call missed = new Call();
        missed.setContactName("Bob");
        missed.setStatus(13);
        storage.insertCall(missed);

        List<Call> calls = storage.getCalls();
        assertEquals("Bob", calls.get(0).getContactName());
        Call ann = calls.get(1);
        assertEquals("01:00", ann.getDuration());
        assertEquals(12, ann.getStatus());
        assertEquals("/ann.png", ann.getContactImage());
        assertEquals("Today, 10:00", ann.getDate());

        ann.setStatus(14);
        storage.updateCall(ann);
        assertEquals(14, storage.getCalls().get(1).getStatus());
        assertTrue(storage.deleteCall(ann.getId()));
        assertEquals(1, storage.getCalls().size());
    }

    @Test
    public void deleteAllEmptiesEveryTable() {
        storage.insertChat(new Chat());
        storage.insertCall(new Call());
        message(1, "hi");
        // Afterwards every count is zero, so all three tables are cleared, not only chats.
        storage.deleteAllSQLite();
        assertEquals(0, storage.getChatsCount());
        assertEquals(0, storage.getCalls().size());
        assertEquals(0, storage.getMessagesCount());
    }
}
