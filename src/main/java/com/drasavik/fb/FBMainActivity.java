/*
 * Runs the main screen. onCreate wires a drawer toggle to the toolbar, puts the settings fragment
 * in the drawer on first creation only, and registers with the default EventBus, which onDestroy
 * undoes. The status text first shows the target_url extra of the launching intent. onNewIntent
 * replaces it for each later intent, and onParse replaces it when a ParseEvent arrives. A
 * DrawerCloseEvent whose getClose() is true closes the start drawer.
 */
package com.drasavik.fb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drasavik.lib_tutorial.ui.DrawerSettingFragment;
import com.drasavik.ui.BaseActivity;
import com.drasavik.ui.DownloadBottomSheet;
import com.drasavik.ui.DrawerCloseEvent;
import com.drasavik.ui.ParseEvent;
import com.video.downloades.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a toolbar, a status line for the link it was given and the result of parsing
 * it, and the settings drawer. Back with the drawer closed shows the quit sheet.
 */
public final class FBMainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        statusText = findViewById(R.id.status_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState draws the toggle's indicator to match the drawer's current open or closed
        // state, for example after re-creation with the drawer open.
        toggle.syncState();
        // On re-creation the fragment manager restores the drawer fragment itself, and replacing
        // it again would throw that instance away; commitNow adds it before onCreate goes on.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, new DrawerSettingFragment()).commitNow();
        }
        showLink(getIntent());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newer intent instead of the
        // launching one.
        setIntent(intent);
        showLink(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showLink(Intent intent) {
        // A missing or empty extra shows main_hint; any other value is formatted into main_link.
        String url = intent.getStringExtra("com.drasavik.extra.target_url");
        statusText.setText(TextUtils.isEmpty(url) ? getString(R.string.main_hint) : getString(R.string.main_link, url));
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the TextView may be updated even when the
     * event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParse(ParseEvent event) {
        statusText.setText(getString(event.isFound() ? R.string.main_media_found : R.string.main_no_media, event.getUrl()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerClose(DrawerCloseEvent event) {
        if (event.getClose()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean handleBackPress() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            new DownloadBottomSheet().show(getSupportFragmentManager(), "quit");
        }
        // Returning false stops BaseActivity.onBackPressed from calling super, so Back never
        // finishes this screen: it either closes an open drawer or shows the quit sheet tagged
        // "quit".
        return false;
    }
}
