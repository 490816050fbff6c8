package apps.ihyas.kiuurdu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.ui.activities.SearchActivity;
import apps.ihyas.kiuurdu.ui.fragments.ArticlesFragment;
import apps.ihyas.kiuurdu.ui.fragments.EbooksFragment;
import apps.ihyas.kiuurdu.ui.fragments.HomeFragment;
import apps.ihyas.kiuurdu.ui.fragments.LiveStreamsFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The start screen. The bottom navigation switches between Home, Articles, Ebooks and Live
 * streams; each tab's fragment is created the first time it is chosen and then only hidden and
 * shown, so it keeps its list. The options menu opens the search and picks the app section.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Menu items of the sections menu and the section values stored for them, index for index.
     * The values are the ones HomeFragment's switch reads.
     */
    private static final int[] SECTION_ITEMS = {R.id.section_all, R.id.section_videos, R.id.section_audios,
            R.id.section_ebooks, R.id.section_articles};
    private static final String[] SECTIONS = {"all", "videos", "audios", "ebooks", "articles"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            show_fragment(item.getItemId());
            return true;
        });
        // After a recreate the fragment manager restores the tabs and the navigation its selection.
        if (savedInstanceState == null) show_fragment(R.id.nav_home);
    }

    /**
     * Shows the tab's fragment, adding it under its tag the first time, and hides the others.
     */
    private void show_fragment(int itemId) {
        String tag = String.valueOf(itemId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int[] tabs = {R.id.nav_home, R.id.nav_articles, R.id.nav_ebooks, R.id.nav_live};
        for (int tab : tabs) {
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(tab));
            if (fragment != null && tab != itemId) transaction.hide(fragment);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) transaction.add(R.id.main_container, create_fragment(itemId), tag);
        else transaction.show(fragment);
        transaction.commit();
    }

    private Fragment create_fragment(int itemId) {
        if (itemId == R.id.nav_articles) return ArticlesFragment.newInstance();
        if (itemId == R.id.nav_ebooks) return EbooksFragment.newInstance();
        if (itemId == R.id.nav_live) return LiveStreamsFragment.newInstance();
        return HomeFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Marks the stored section; a value outside the list marks none.
        String section = PreferenceSettings.getAppCurrentSection();
        for (int i = 0; i < SECTIONS.length; i++) {
            if (SECTIONS[i].equals(section)) menu.findItem(SECTION_ITEMS[i]).setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        for (int i = 0; i < SECTION_ITEMS.length; i++) {
            if (id == SECTION_ITEMS[i]) {
                // Home reads the section when its view is built, so the activity is recreated.
                PreferenceSettings.setAppCurrentSection(SECTIONS[i]);
                recreate();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
