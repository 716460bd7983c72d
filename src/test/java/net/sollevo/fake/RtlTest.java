/*
 * Runs the app under an Arabic locale, which makes its layout right-to-left. It checks that the
 * home screen switches to its right-to-left tab bar and reversed tab order without mirroring the
 * page contents. It also checks that the messages list and its editor pick their right-to-left
 * bubbles. Activities are started and driven through inherited helpers, and mirrored() judges how
 * a view is drawn from its own matrix and those of its ancestors.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.sollevo.fake.activities.EditMessageActivity;
import net.sollevo.fake.activities.HomeActivity;
import net.sollevo.fake.activities.MessagesActivity;
import net.sollevo.fake.activities.fragments.CallsFragment;
import net.sollevo.fake.activities.fragments.ChatsTabFragment;
import net.sollevo.fake.activities.fragments.StatusTabFragment;
import net.sollevo.fake.adapter.RtlMessagesAdapter;
import net.sollevo.fake.helper.Util;
import net.sollevo.fake.model.Chat;
import net.sollevo.fake.model.Message;

@Config(qualifiers = "ar")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtlTest extends AppTest {

    /** Whether the view draws mirror-imaged: its own and its parents' turns reverse left and right. */
    private static boolean mirrored(View view) {
        float[] ends = {0, 0, view.getWidth(), 0};
        // Maps the view's left and right ends through its own matrix, then each parent's, outward
        // to the root; the walk stops where the parent is not a View. For example, a parent with
        // scaleX -1 and its pivot at the centre of a width of 100 sends 0 to 100 and 100 to 0, so
        // ends[2] < ends[0] and the view counts as mirrored.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            v.getMatrix().mapPoints(ends);
        }
        return ends[2] < ends[0];
    }

    @Test
    public void homeReversesTheTabsAndStillShowsChats() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rtlContainer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ltrContainer).getVisibility());
        TabLayout tabs = home.findViewById(R.id.rtlTabs);
        assertEquals("Calls", tabs.getTabAt(0).getText());
        assertEquals("Chats", tabs.getTabAt(2).getText());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Index 2 is the Chats tab in the reversed order, so the pager still opens on Chats.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(home, ChatsTabFragment.class).isVisible());
        assertFalse(mirrored(page(home, ChatsTabFragment.class).getView()));
        assertFalse(mirrored(page(home, StatusTabFragment.class).getView()));
        // The Calls page is checked only after the pager is moved to it and the queued work has
        // run.
        pager.setCurrentItem(0);
        idle();
        assertFalse(mirrored(page(home, CallsFragment.class).getView()));
    }

    @Test
    public void messagesAndTheirEditorUseTheMirroredBubbles() {
        Chat chat = storeChat("Ann", "");
        Message message = new Message();
        message.setChatId(chat.getId());
        message.setMessage("marhaba");
        message.setMessageStatus(2);
        message.setReceived(true);
        Util.getUtil().insertMessage(message);

        MessagesActivity screen = start(MessagesActivity.class, new Intent().putExtra("chat", chat));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter() instanceof RtlMessagesAdapter);
        View received = list.getLayoutManager().findViewByPosition(0);
        // In right-to-left layout the bubble of a received message is pinned to the right.
        assertEquals(Gravity.RIGHT,
                ((LinearLayout.LayoutParams) received.findViewById(R.id.bubble).getLayoutParams()).gravity);

        longPress(list, 0);
        EditMessageActivity editor = follow(screen, EditMessageActivity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.first_rtl_card_view).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bubble_left_rtl).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.first_card_view).getVisibility());
    }
}
