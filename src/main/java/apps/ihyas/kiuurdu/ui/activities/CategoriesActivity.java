/*
 * Shows one content category passed in as JSON, with a collapsing image header, a row of
 * sub-category chips and a fragment that lists the category's media, e-books or articles.
 * Sub-category lists arrive as JSON through LocalMessageManager, are written to the DataViewModel,
 * and come back through its LiveData to build the chips once. Chip clicks go to whichever fragment
 * last attached, through OnCategoryChipListener. The download action posts the category to the
 * API, parses the reply on a single background thread, stores the items and a downloaded flag,
 * then returns to the UI thread to update the menu icon and reload the fragment.
 */
package apps.ihyas.kiuurdu.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.palette.graphics.Palette;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.api.StringApiClient;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.SubCategories;
import apps.ihyas.kiuurdu.ui.fragments.CategoriesArticleFragment;
import apps.ihyas.kiuurdu.ui.fragments.CategoriesEbooksFragment;
import apps.ihyas.kiuurdu.ui.fragments.CategoriesMediaFragment;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesActivity extends AppCompatActivity implements LocalMessageCallback {
    /**
     * Set in onAttachFragment; it stays null until a fragment attaches, and chip clicks do nothing
     * while it is null.
     */
    private OnCategoryChipListener onCategoryChipListener;
    /**
     * Parsed from the intent in onCreate; later code reads its title, type and id with no null
     * check, so the "category" extra must be present.
     */
    Categories categories = null;
    /**
     * Kept so the download callback can swap its icon after the menu has been inflated.
     */
    MenuItem download_articles;
    private ChipGroup chipGroup;
    /**
     * Becomes true after the first non-empty sub-category list has built chips, so later LiveData
     * emissions are ignored.
     */
    private boolean sub_category_loaded = false;
    private HorizontalScrollView horizontal_scroll_view;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * A single thread, so response parsing and database inserts from repeated downloads run one at
     * a time in request order.
     */
    ExecutorService executorService;
    private Utility utility;

    DataViewModel dataViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        utility = new Utility(this);
        executorService = Executors.newSingleThreadExecutor();


        // The ViewModel is scoped to this activity and survives configuration changes, unlike the
        // other fields.
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);

        categories = new Gson().fromJson(getIntent().getStringExtra("category"), Categories.class);
        Toolbar toolbar = findViewById(R.id.anim_toolbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle("");

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {

            // Show the title only once the toolbar is fully collapsed
            int diff = Math.abs(verticalOffset) - layout.getTotalScrollRange();
            // Example: with a total scroll range of 300, an offset of -300 gives diff 0 and shows
            // the title, while -120 gives -180 and clears it.
            if (diff == 0) {
                // Capitalises only the first letter; an empty title would make substring throw.
                collapsingToolbar.setTitle(categories.getTitle().substring(0, 1).toUpperCase() + categories.getTitle().substring(1));
            } else {
                collapsingToolbar.setTitle("");
            }
        });

        horizontal_scroll_view = findViewById(R.id.horizontal_scroll_view);
        setCategoryDetails(categories);


        // Gives the ViewModel this category's id before its sub-category LiveData is observed.
        dataViewModel.setSubCategoryFilterID(categories.getId());
        dataViewModel.getSubCategories().observe(this, new Observer<List<SubCategories>>() {
            @Override
            public void onChanged(List<SubCategories> sub_categories) {
                // Empty or null lists are skipped, so they do not set sub_category_loaded and a
                // later non-empty list can still build the chips.
                if (sub_categories != null && sub_categories.size() > 0)
                    add_subcategory_chips(sub_categories);
            }
        });
        // Type is matched without regard to case: videos and audios share the media fragment,
        // books get the e-book fragment, and any other type falls back to the article fragment.
        if (categories.getType().equalsIgnoreCase("videos") || categories.getType().equalsIgnoreCase("audios")) {
            setFragment(CategoriesMediaFragment.newInstance(categories));
        } else if (categories.getType().equalsIgnoreCase("books")) {
            setFragment(CategoriesEbooksFragment.newInstance(categories));
        } else {
            setFragment(CategoriesArticleFragment.newInstance(categories));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.categories, menu);
        download_articles = menu.findItem(R.id.download_article);
        categories.getType().equalsIgnoreCase("articles");
        // Shows the downloaded icon if the stored category is already marked downloaded, otherwise
        // the download icon.
        if (categories.isDownloaded()) {
            download_articles.setIcon(getDrawable(R.drawable.downloaded_icon_png));
        } else {
            download_articles.setIcon(getDrawable(R.drawable.icons_download_green));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity, but the method still goes on and returns the superclass
        // result.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.download_article) {

            // Both branches show the same kind of dialog and both start a download on OK; only the
            // message differs, telling the user whether the items are already stored offline.
            if (!categories.isDownloaded()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.download_all_articles));
                dialog.setMessage(getString(R.string.download_all_articles_hint));
                dialog.setPositiveButton("ok", (dialogInterface, which) -> {
                    try {
                        download_all_articles();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialogInterface.dismiss();
                });

                dialog.setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.dismiss());
                AlertDialog alertDialog = dialog.create();
                // Not cancelable, so the dialog can only be closed with OK or Cancel.
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.download_all_articles));
                dialog.setMessage(getString(R.string.articles_downloaded_for_offline));
                dialog.setPositiveButton("ok", (dialogInterface, which) -> {
                    try {
                        download_all_articles();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialogInterface.dismiss();
                });

                dialog.setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.dismiss());
                AlertDialog alertDialog = dialog.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    private void setCategoryDetails(Categories categories) {
        chipGroup = findViewById(R.id.chip_group);
        TextView title = findViewById(R.id.title);
        title.setText(categories.getTitle().substring(0, 1).toUpperCase() + categories.getTitle().substring(1));
        TextView media_count = findViewById(R.id.media_count);

        // The count line is hidden for a zero count, so a category with no items shows only its
        // title.
        if (categories.getMedia_count() > 0) {
            media_count.setVisibility(View.VISIBLE);
            String count = categories.getMedia_count() + " ";

            // The switch matches exact lowercase type strings, unlike the case-insensitive checks
            // elsewhere; other values leave the view visible with whatever text it already had.
            switch (categories.getType()) {
                case "videos":
                    media_count.setText(count + getString(R.string.videos));
                    break;
                case "audios":
                    media_count.setText(count + getString(R.string.audios));
                    break;
                case "books":
                    media_count.setText(count + getString(R.string.ebooks));
                    break;
                case "articles":
                    media_count.setText(count + getString(R.string.articles));
                    break;

            }

        } else {
            media_count.setVisibility(View.GONE);
        }
        ImageView header_img = findViewById(R.id.header_img);
        // Loads through the application context, and submit() starts the request without a view
        // target, so the header bitmap is set by hand in the listener.
        Glide.with(App.getContext()).asBitmap().load(categories.getThumbnail()).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // The bitmap is posted to the UI thread because the view and toolbar are changed
                // here and the listener may not run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        header_img.setImageBitmap(resource);

                        // Tint the toolbar and status bar with the header image's vibrant color
                        Palette.from(resource).generate(palette -> {
                            if (palette != null) {
                                // Falls back to the primary colour when Palette finds no vibrant
                                // swatch.
                                int color = palette.getVibrantColor(getResources().getColor(R.color.primary));
                                collapsingToolbar.setContentScrimColor(color);
                                collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.black_trans80));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // The status bar gets a darker shade of the same colour, and
                                    // only on API levels that support setting it.
                                    getWindow().setStatusBarColor(Utility.darkenColor(color));
                                }
                            }
                        });

                    }
                });
                // Returning false lets Glide go on delivering the resource as usual.
                return false;
            }
        }).submit();
    }

    private void add_subcategory_chips(List<SubCategories> sub_categories) {
        // Guard so chips are built once; the delete and insert in handleMessage trigger new
        // emissions that would otherwise add duplicate chips.
        if (sub_category_loaded)
            return;
        chipGroup.removeAllViews();
        // Reverses the list in place, so the chips appear in the opposite order from the stored
        // list.
        Collections.reverse(sub_categories);
        for (SubCategories subCategory : sub_categories) {
            Chip chip = new Chip(this);
            chip.setText(subCategory.getTitle());
            chip.setChipIconSize(40f);
            chip.setChipStartPadding(15f);
            chip.setCheckable(true);
            chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

            // Each chip captures its own sub-category and sends that id to the current fragment's
            // load_items.
            chip.setOnClickListener(v -> {
                if (onCategoryChipListener != null)
                    onCategoryChipListener.load_items(subCategory.getId());
            });
            chipGroup.addView(chip);
        }
        sub_category_loaded = true;
        // Scrolls back to the start of the row once all chips are added.
        horizontal_scroll_view.fullScroll(HorizontalScrollView.FOCUS_LEFT);
    }

    protected void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        @SuppressLint("CommitTransaction") FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace, not add, so only one listing fragment sits in the container and the newest one
        // becomes the chip listener.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    public interface OnCategoryChipListener {
        void load_items(long id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onDestroy, so messages can arrive while the
        // activity is in the background.
        LocalMessageManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalMessageManager.getInstance().removeListener(this);
    }

    @Override
    public void handleMessage(LocalMessage message) {

        // Only messages tagged with the sub_categories id are handled; the payload is expected to
        // be a JSON array string.
        if (message.getId() == R.id.sub_categories) {
            String json = (String) message.getObject();
            Type listType = new TypeToken<List<SubCategories>>() {
            }.getType();
            List<SubCategories> sub_categories = new Gson().fromJson(json, listType);
            // Gson yields null for empty input, in which case the stored sub-categories are kept.
            if (sub_categories != null) {
                // Old rows for this category are deleted before the new list is inserted, so the
                // LiveData ends up holding only the fresh set.
                dataViewModel.deleteAllSubCategories(categories.getId());
                dataViewModel.insertAllSubCategories(sub_categories);
            }
        }
    }

    private void download_all_articles() throws JSONException {
        // With no connection the method stops at a toast and sends no request.
        if (!NetworkUtil.hasConnection(this)) {
            Toast.makeText(App.getContext(), getString(R.string.cant_download_articles), Toast.LENGTH_SHORT).show();
            return;
        }
        utility.show_alert(getString(R.string.download_started), getString(R.string.articles_download_started_hint));
        NetworkService service = StringApiClient.createHttpServiceWithToken(NetworkService.class, this);

        JSONObject object = new JSONObject();
        // The body is a JSON object such as {"cat_id":12,"type":"articles"}, with "email" added
        // only when user data is stored.
        object.put("cat_id", categories.getId());
        object.put("type", categories.getType());
        if (PreferenceSettings.getUserData() != null) {

            object.put("email", PreferenceSettings.getUserData().getEmail());
        }
        String request = object.toString();
        Log.e("request", request);
        service.download_articles(request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // If response is null
                if (response.body() == null) {
                    // An empty body gets the same toast as a network failure and changes nothing.
                    Toast.makeText(App.getContext(), getString(R.string.cant_download_articles), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Parsing and inserts run on the executor, away from the main thread where
                // Retrofit delivers this callback.
                executorService.execute(() -> {
                    if (categories.getType().equalsIgnoreCase("books")) {
                        List<Ebooks> ebooks = JsonParser.getCategoryEbooks(response.body());
                        dataViewModel.insertAllEbooks(ebooks);
                    }
                    if (categories.getType().equalsIgnoreCase("audios") || categories.getType().equalsIgnoreCase("videos")) {
                        List<Media> media = JsonParser.getCategoryMedia(response.body());
                        dataViewModel.insertAllMedia(media);
                    }
                    // The type decides which parser and table are used; a type that matches no
                    // branch inserts nothing but is still marked downloaded below.
                    if (categories.getType().equalsIgnoreCase("articles")) {
                        List<Articles> articles = JsonParser.getCategoryArticles(response.body());
                        dataViewModel.insertAllArticles(articles);
                    }
                    // Saving the category with the flag set is what makes the menu show the
                    // downloaded icon on later visits.
                    categories.setDownloaded(true);
                    dataViewModel.insertCategory(categories);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left while the download ran; a dialog can't show then.
                            if (isFinishing() || isDestroyed()) return;
                            download_articles.setIcon(getDrawable(R.drawable.downloaded_icon_png));
                            recreate_activity();
                        }
                    });
                });


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                Toast.makeText(App.getContext(), getString(R.string.cant_download_articles), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called on the UI thread after a download; first clears the dialog opened by show_alert, then
     * offers to reload the listing.
     */
    final void recreate_activity() {
        utility.hide_dialog();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.success));
        dialog.setMessage(getString(R.string.download_success_hint));
        dialog.setPositiveButton("ok", (dialogInterface, which) -> {

            dialogInterface.dismiss();
            // OK rebuilds the fragment from the updated category, now marked downloaded, picking
            // the fragment type by the same rules as onCreate; Cancel keeps the current fragment.
            if (categories.getType().equalsIgnoreCase("videos") || categories.getType().equalsIgnoreCase("audios")) {
                setFragment(CategoriesMediaFragment.newInstance(categories));
            } else if (categories.getType().equalsIgnoreCase("books")) {
                setFragment(CategoriesEbooksFragment.newInstance(categories));
            } else {
                setFragment(CategoriesArticleFragment.newInstance(categories));
            }

        });

        dialog.setNegativeButton("Cancel", (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Every fragment that attaches must implement OnCategoryChipListener, or this cast throws;
        // the last one to attach gets the chip clicks.
        onCategoryChipListener = (OnCategoryChipListener) fragment;
    }

}
