/*
 * Drives the home screen's toolbar menu and its ad-hiding mode. choose fires a menu item by id, as
 * a tap would, then idles so its effect has happened. While ads are hidden, the banner is gone and
 * the round button shows. The button's icon and target follow the selected tab, and it stays until
 * three minutes have passed.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import net.sollevo.fake.activities.CreateCallActivity;
import net.sollevo.fake.activities.CreateChatActivity;
import net.sollevo.fake.activities.HomeActivity;

public class HideAdsTest extends AppTest {

    private static void choose(HomeActivity home, int item) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void menuOpensTheChatAndCallForms() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        choose(home, R.id.createChat);
        follow(home, CreateChatActivity.class);
        choose(home, R.id.createCall);
        follow(home, CreateCallActivity.class);
    }

    @Test
    public void hidingAdsSwapsTheBannerForTheRoundButtonForThreeMinutes() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        FloatingActionButton button = home.findViewById(R.id.newChat);
        // While ads show, the round button is hidden.
        assertEquals(View.GONE, button.getVisibility());

        choose(home, R.id.hideAd);
        assertEquals("Ads are hidden for 3 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        follow(home, CreateChatActivity.class);

        TabLayout tabs = home.findViewById(R.id.ltrTabs);
        // Tab 2 turns the button into a new-call button, tab 1 hides it, and tab 0 brings back the
        // new-chat one.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(R.drawable.ic_add_phone_call, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        follow(home, CreateCallActivity.class);
        tabs.getTabAt(1).select();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        tabs.getTabAt(0).select();
        idle();
        button.performClick();
        follow(home, CreateChatActivity.class);

        // Advancing the clock by three minutes ends the hidden period: the banner comes back and
        // the button goes.
        idleFor(Duration.ofMinutes(3));
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, button.getVisibility());
    }
}
