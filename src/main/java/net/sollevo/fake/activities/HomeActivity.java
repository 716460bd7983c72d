/*
 * Runs the home screen: a three-page pager of chats, status and calls with tabs, a toolbar menu, a
 * banner ad and an interstitial ad. onCreate binds the views, prepares the interstitial, sets up
 * the toolbar and builds the pager in left-to-right or right-to-left order depending on
 * Util.isRTL, then loads the banner. Choosing the hide-ad menu item shows the interstitial if it
 * is ready and calls closeAllAds. That sets isAdMustHide and posts a three-minute task that
 * restores the banner and shows the interstitial again. A single tab listener reads isAdMustHide
 * to decide whether the floating button shows, which icon it carries and which create screen it
 * opens.
 */
package net.sollevo.fake.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.sollevo.fake.R;
import net.sollevo.fake.activities.fragments.CallsFragment;
import net.sollevo.fake.activities.fragments.ChatsTabFragment;
import net.sollevo.fake.activities.fragments.StatusTabFragment;
import net.sollevo.fake.adapter.PagerAdapter;
import net.sollevo.fake.helper.Util;

/**
 * Main class
 * here we Initialize the fake local Chats Calls and Status
 */

public class HomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Floating button whose icon and click target follow the current tab while isAdMustHide is
     * set; at all other times the tab callbacks keep it hidden.
     */
    private FloatingActionButton newChat;
    /**
     * Only one of the two tab rows is shown, chosen once in setUpViewPager; both receive the same
     * listener.
     */
    private TabLayout ltrTabLayout;
    private TabLayout rtlTabLayout;
    /**
     * Holds the left-to-right tab row; setUpViewPager makes it visible or gone, and the
     * right-to-left container gets the opposite state.
     */
    private LinearLayout ltrContainer;
    private LinearLayout rtlContainer;
    private ImageButton search;

    /// This holds the banner Ad
    private AdView mAdView;
    /**
     * True only during the 180000 ms (180 s, 3 minutes) window started by closeAllAds. While it is
     * set, the banner is gone and the newChat button may show; while false, the tab callbacks keep
     * the button hidden.
     */
    private boolean isAdMustHide = false;  // ads stay closed for 3 minutes
    /**
     * Full-screen ad, loaded once at start and loaded again after each time it is closed.
     */
    private InterstitialAd mInterstitialAd;
    /// ends the ad-free window
    private final Handler adFreeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must run first, because every later step reads the view fields it fills; setUpViewPager
        // also reads isAdMustHide, which is still false here.
        initialComponents();
        initInterstitialAd();
        setUpToolbar();
        setUpViewPager();
        loadAd();

    }

    /**
     * Looks up every view the other methods use, by id from activity_home.
     */
    private void initialComponents() {
        viewPager = findViewById(R.id.viewpager);
        rtlTabLayout = findViewById(R.id.rtlTabs);
        ltrTabLayout = findViewById(R.id.ltrTabs);
        ltrContainer = findViewById(R.id.ltrContainer);
        rtlContainer = findViewById(R.id.rtlContainer);
        toolbar = findViewById(R.id.toolbar);
        newChat = findViewById(R.id.newChat);
        search = findViewById(R.id.search);
        mAdView = findViewById(R.id.adView);
    }

    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.home_interstitial_ad));
        // The first load starts at once, so an ad may already be ready the first time the hide-ad
        // item is chosen.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close, so the next showAD call, for example at the end of the
                // ad-free window, can find a loaded ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                // Adds nothing beyond the base behaviour.
                super.onAdOpened();
            }
        });
    }

    private void closeAllAds() {
        // The banner is hidden before it is paused, so the empty slot is never drawn.
        mAdView.setVisibility(View.GONE);
        mAdView.destroyDrawingCache();
        mAdView.pause();
        // Shown here; the tab callback triggered below then keeps it or hides it for the current
        // tab.
        newChat.show();
        // Set before the current tab's callback runs, so that the button keeps that tab's action
        // on the Chats and Calls tabs and is hidden again on Status.
        isAdMustHide = true;
        // Uses the same RTL test as setUpViewPager, so it picks the row that is actually visible.
        TabLayout tabs = Util.isRTL() ? rtlTabLayout : ltrTabLayout;
        // Selecting the tab that is already selected makes TabLayout call onTabReselected, which
        // applies the per-tab button state now that the flag is true. For example, in LTR on
        // Status (position 1) the button is hidden again; on Calls (position 2) it gets the phone
        // icon and opens CreateCallActivity.
        tabs.getTabAt(tabs.getSelectedTabPosition()).select();
        // A window started again replaces the one still running.
        adFreeHandler.removeCallbacksAndMessages(null);
        // The Handler was created with the activity on the main thread, so this task runs there
        // and may touch views.
        adFreeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hiding the button and clearing the flag together means later tab changes keep
                // the button hidden until the next window starts.
                newChat.hide();
                isAdMustHide = false;
                // The same banner view, paused above, resumes and loads again.
                mAdView = findViewById(R.id.adView);
                mAdView.resume();
                mAdView.setVisibility(View.VISIBLE);
                loadAd();

                // Shows the interstitial only if the reload started after its previous close has
                // finished; otherwise showAD just logs.
                showAD();
            }
        }, 180000);
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above, so it is not null here.
        getSupportActionBar().setTitle(getString(R.string.whats_app));
    }

    /**
     * Fills the pager adapter with three pages in an order that depends on layout direction,
     * attaches the visible tab row, chooses the starting page and installs the shared tab
     * listener.
     */
    private void setUpViewPager() {
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        // In LTR the page positions are Chats 0, Status 1, Calls 2; the tab callbacks rely on this
        // mapping.
        if (!Util.isRTL()) {
            ltrContainer.setVisibility(View.VISIBLE);
            rtlContainer.setVisibility(View.GONE);
            ltrTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            ltrTabLayout.setupWithViewPager(viewPager);
            ltrTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            adapter.addFragment(new ChatsTabFragment(), getString(R.string.chats));
            adapter.addFragment(new StatusTabFragment(), getString(R.string.status));
            adapter.addFragment(new CallsFragment(), getString(R.string.calls));
        } else {
            rtlContainer.setVisibility(View.VISIBLE);
            ltrContainer.setVisibility(View.GONE);
            rtlTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            rtlTabLayout.setupWithViewPager(viewPager);
            rtlTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            // In RTL the order is reversed, so Chats sits at position 2 and Calls at 0, while
            // Status stays at 1.
            adapter.addFragment(new CallsFragment(), getString(R.string.calls));
            adapter.addFragment(new StatusTabFragment(), getString(R.string.status));
            adapter.addFragment(new ChatsTabFragment(), getString(R.string.chats));
            // Rotating the pager 180 degrees about its vertical axis mirrors it, so the reversed
            // page order reads from right to left.
            viewPager.setRotationY(180);
        }
        //Attaching the adapter to the pager
        viewPager.setAdapter(adapter);
        if (!Util.isRTL()) {
            // Both branches start on Chats: page 0 in LTR, page 2 in RTL.
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(2);
        }
        // On a fresh creation the flag is false, so the button starts hidden.
        if (!isAdMustHide) {
            newChat.hide();
        }

        // A single listener serves both tab rows. Each of its three callbacks applies the same
        // rule to the tab it receives: outside the ad-free window the button is hidden; inside it,
        // the Chats page gets the chat icon and opens CreateChatActivity, the Calls page gets the
        // phone icon and opens CreateCallActivity, and Status hides the button.
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (isAdMustHide) {

                    // LTR mapping: position 0 is Chats and position 2 is Calls.
                    if (!Util.isRTL()) {
                        if (tab.getPosition() == 0) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateChatActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_chat_white_24dp);
                            newChat.show();
                        } else if (tab.getPosition() == 2) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateCallActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_add_phone_call);
                            newChat.show();

                        } else {
                            // Position 1 is Status in both orders, and the button is hidden there.
                            newChat.hide();
                        }
                    } else {
                        // RTL mapping is mirrored: position 2 is Chats and position 0 is Calls.
                        if (tab.getPosition() == 2) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateChatActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_chat_white_24dp);
                            newChat.show();
                        } else if (tab.getPosition() == 0) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateCallActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_add_phone_call);
                            newChat.show();

                        } else {
                            newChat.hide();
                        }
                    }
                } else {
                    // Outside the ad-free window every tab hides the button.
                    newChat.hide();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (isAdMustHide) {
                    if (!Util.isRTL()) {
                        if (tab.getPosition() == 0) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateChatActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_chat_white_24dp);
                            newChat.show();
                        } else if (tab.getPosition() == 2) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateCallActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_add_phone_call);
                            newChat.show();
                        } else {
                            newChat.hide();
                        }
                    } else {
                        if (tab.getPosition() == 2) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateChatActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_chat_white_24dp);
                            newChat.show();
                        } else if (tab.getPosition() == 0) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateCallActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_add_phone_call);
                            newChat.show();
                        } else {
                            newChat.hide();
                        }
                    }
                } else {
                    newChat.hide();
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (isAdMustHide) {
                    if (!Util.isRTL()) {
                        if (tab.getPosition() == 0) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateChatActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_chat_white_24dp);
                            newChat.show();
                        } else if (tab.getPosition() == 2) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateCallActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_add_phone_call);
                            newChat.show();
                        } else {
                            newChat.hide();
                        }
                    } else {
                        if (tab.getPosition() == 2) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateChatActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_chat_white_24dp);
                            newChat.show();
                        } else if (tab.getPosition() == 0) {
                            newChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, CreateCallActivity.class));
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            });
                            newChat.setImageResource(R.drawable.ic_add_phone_call);
                            newChat.show();
                        } else {
                            newChat.hide();
                        }
                    }
                } else {
                    newChat.hide();
                }
            }
        };
        // Listening on both rows is harmless, since the other row's container is gone and the user
        // cannot tap it.
        ltrTabLayout.addOnTabSelectedListener(tabSelectedListener);
        rtlTabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Builds a fresh request for every load; it is called from onCreate and again when the ad-free
     * window ends.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /// show ad
    private void showAD() {
        // Returns false until a load started in initInterstitialAd or onAdClosed has finished; in
        // that case nothing is shown and only a debug line is logged.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Gives code outside this activity access to the floating button.
     */
    public FloatingActionButton getNewChat() {
        return newChat;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.whats_fake_main_menu, menu);
        // Opens the overflow menu by itself about 1000 ms after each call that creates the menu.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openOptionsMenu();
            }
        }, 1000);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any id other than these three falls through to the base class with no action here.
        if (item.getItemId() == R.id.hideAd) {
            hideAd();
        } else if (item.getItemId() == R.id.createChat) {
            createChat();
        } else if (item.getItemId() == R.id.createCall) {
            createCall();
        }
        // The base class result is returned even when one of the three items was handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Uses the same slide transition as the floating button's call action.
     */
    private void createCall() {
        startActivity(new Intent(this, CreateCallActivity.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Uses the same slide transition as the floating button's chat action.
     */
    private void createChat() {
        startActivity(new Intent(this, CreateChatActivity.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // The window's end would touch this screen's views and show an ad after it is gone.
        adFreeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /// hide Ad for 3 minutes
    private void hideAd() {
        // The interstitial, if loaded, is shown before the window starts, so with the task at the
        // window's end it can appear both when the window opens and when it closes.
        showAD();
        Toast.makeText(this, getString(R.string.all_ads_hide), Toast.LENGTH_SHORT).show();
        closeAllAds();
    }


}
