/*
 * The list is read once in onCreate and backs both the pager's page count and the fragment built
 * for each page. The page listener and a first explicit set_title keep the title bar on the shown
 * article.
 */
package apps.ihyas.kiuurdu.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.ui.fragments.ArticleViewerFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The article reader. It pages through the article list the caller stored with
 * PreferenceSettings.setCurrentArticleList, one ArticleViewerFragment a page, and opens at the
 * extra "position".
 */
public class ArticleActivity extends AppCompatActivity {
    private List<Articles> articlesList = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when no list was ever stored; the reader then has no pages.
        List<Articles> stored = PreferenceSettings.getCurrentArticleList();
        if (stored != null) articlesList = stored;
        // Defaults to the first page when the extra is absent.
        int position = getIntent().getIntExtra("position", 0);

        ViewPager viewPager = findViewById(R.id.article_pager);
        viewPager.setAdapter(new ArticlesPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                set_title(page);
            }
        });
        // Jumps without animation; ViewPager clamps an index past the end to the last page, and
        // with no pages it leaves the current item at 0.
        viewPager.setCurrentItem(position, false);
        // Needed because the listener fires only when the page changes: for position 0 no change
        // happens, so without this call the title would stay unset.
        set_title(viewPager.getCurrentItem());
    }

    private void set_title(int page) {
        // The size check covers an empty list, where page 0 has no article to name.
        if (page < articlesList.size()) setTitle(articlesList.get(page).getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each page gets its article as JSON; only the pages next to the current one are kept.
     */
    private class ArticlesPagerAdapter extends FragmentStatePagerAdapter {

        ArticlesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh JSON string of its article, built again whenever the adapter
            // recreates that page's fragment.
            return ArticleViewerFragment.newInstance(new Gson().toJson(articlesList.get(position)));
        }

        @Override
        public int getCount() {
            return articlesList.size();
        }
    }
}
