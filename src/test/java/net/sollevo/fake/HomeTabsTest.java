/*
 * Checks the home screen's three pages: the chat list, the status page and the call list. Items
 * are put straight into the Util store before the screen starts. storeCall inserts a call with a
 * fixed duration and date, so only the name and status vary. Rows are found through the lists'
 * layout managers. The tests tap rows to open a screen and long-press them to delete an item from
 * both the list and the store.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.sollevo.fake.activities.CreateGroupChatActivity;
import net.sollevo.fake.activities.EditCallActivity;
import net.sollevo.fake.activities.HomeActivity;
import net.sollevo.fake.activities.MessagesActivity;
import net.sollevo.fake.activities.fragments.CallsFragment;
import net.sollevo.fake.activities.fragments.ChatsTabFragment;
import net.sollevo.fake.activities.fragments.StatusTabFragment;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Call;
import net.sollevo.fake.model.Chat;

public class HomeTabsTest extends AppTest {

    private static Call storeCall(String name, int status) {
        Call call = new Call();
        call.setContactName(name);
        call.setDuration("02:00");
        call.setStatus(status);
        call.setDate("Today, 11:00");
        Util.getUtil().insertCall(call);
        return call;
    }

    @Test
    public void chatsPageListsChatsNewestFirstOpensAndDeletesThem() {
        Chat ann = storeChat("Ann", "first words");
        ann.setTyping(true);
        Util.getUtil().updateChat(ann);
        // Bob is stored after Ann, so he is the newer chat and takes the top row.
        Chat bob = storeChat("Bob", "latest words");
        bob.setNumberOfUnreadMessage(3);
        bob.setMessageStatus(5);
        Util.getUtil().updateChat(bob);
        HomeActivity home = start(HomeActivity.class, new Intent());
        RecyclerView list = list(page(home, ChatsTabFragment.class));

        assertEquals(2, list.getAdapter().getItemCount());
        View top = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Bob", text(top, R.id.userName));
        assertEquals("latest words", text(top, R.id.messageText));
        assertEquals(bob.getTime(), text(top, R.id.messageTime));
        assertEquals(View.VISIBLE, top.findViewById(R.id.messageUnread).getVisibility());
        assertEquals("3", text(top, R.id.messageUnread));
        // Message status 5 is expected to show the blue double tick.
        assertEquals(R.drawable.ic_done_all_blue_24dp, shadowOf(
                ((ImageView) top.findViewById(R.id.messageStatus)).getDrawable()).getCreatedFromResId());
        View typing = list.getLayoutManager().findViewByPosition(1);
        // A typing chat shows the typing text in place of its message; with no unread count, the
        // badge keeps its space but is invisible.
        assertEquals("typing…", text(typing, R.id.messageText));
        assertEquals(View.INVISIBLE, typing.findViewById(R.id.messageUnread).getVisibility());

        tap(list, 0);
        MessagesActivity messages = follow(home, MessagesActivity.class);
        assertEquals("Bob", text(messages, R.id.chatName));

        // A long press removes the row from the list and the chat from the store.
        longPress(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ann", Util.getUtil().getChats().get(0).getContactName());
        assertEquals(1, Util.getUtil().getChats().size());
    }

    @Test
    public void aRowBoundAgainForItsChangedChatDropsTheOldLook() {
        Chat ann = storeChat("Ann", "words");
        ann.setTyping(true);
        Util.getUtil().updateChat(ann);
        // A controller is kept so the screen can be paused and resumed below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        ann.setTyping(false);
        ann.setNumberOfUnreadMessage(2);
        ann.setMute(true);
        Util.getUtil().updateChat(ann);
        // The pause and resume are what is expected to bind the row again with the changed chat.
        home.pause().resume();
        idle();

        View row = list(page(home.get(), ChatsTabFragment.class)).getLayoutManager().findViewByPosition(0);
        // The row must drop its typing look: the real text comes back in the normal color, while
        // the time takes the unread color now that unread messages are set.
        assertEquals("words", text(row, R.id.messageText));
        assertEquals(ContextCompat.getColor(home.get(), R.color.whatsFakeTextColor),
                ((TextView) row.findViewById(R.id.messageText)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(home.get(), R.color.whatsFakeUnread),
                ((TextView) row.findViewById(R.id.messageTime)).getCurrentTextColor());
        assertTrue("the mute icon sits beside the badge",
                row.findViewById(R.id.mute).getRight() <= row.findViewById(R.id.messageUnread).getLeft());
    }

    @Test
    public void callsPageShowsStatusIconsOpensTheEditorAndDeletesCalls() {
        storeCall("Made", 12);
        storeCall("Missed", 13);
        storeCall("Received", 14);
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        // With the pager moved to page 2, the call list is found there.
        RecyclerView list = list(page(home, CallsFragment.class));

        // Calls come back newest first, so the storing order is reversed: Received sits at the top
        // and Made at the bottom.
        int[] icons = {R.drawable.ic_call_received_black_24dp, R.drawable.ic_call_missed_black_24dp,
                R.drawable.ic_call_made_black_24dp};
        for (int i = 0; i < icons.length; i++) {
            ImageView status = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.callStatus);
            assertEquals(icons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
        }

        tap(list, 1);
        EditCallActivity editor = follow(home, EditCallActivity.class);
        assertEquals("Missed", text(editor, R.id.callName));

        // Deleting the top row leaves Missed as the newest call in the store.
        longPress(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Missed", Util.getUtil().getCalls().get(0).getContactName());
    }

    @Test
    public void statusPageAndGroupChatScreenOpen() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 holds the status page, which must be on screen after the move.
        idle();
        assertTrue(page(home, StatusTabFragment.class).getView().isShown());
        ArrayList<View> shown = new ArrayList<>();
        // The group chat screen is expected to show its title text exactly once.
        start(CreateGroupChatActivity.class, new Intent()).getWindow().getDecorView()
                .findViewsWithText(shown, "New group", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
