/*
 * Shows one article in a RecyclerView row and turns taps on it into calls on an
 * ArticlesClickListener. The constructor looks up the row's views and sends their clicks to this
 * holder. bind stores the article and fills the views, and onClick passes that stored article to
 * the listener. bind must run before any click, since onClick reads the field that bind sets.
 */
package apps.ihyas.kiuurdu.ui.viewholders;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.utils.LetterTileProvider;
import apps.ihyas.kiuurdu.utils.TimUtil;
import apps.ihyas.kiuurdu.utils.Utility;

public class ArticlesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean isSearch = false;

    private String search_query = "";
    private TextView title, content, time;
    private ImageView avatar;

    private ImageView share;
    private LetterTileProvider letterTileProvider;

    private ArticlesClickListener articlesClickListener;
    private Articles articles;

    /**
     * The share view may be absent from the row layout, so its click is registered only when it is
     * found; title, content and avatar are used without a check and must exist.
     */
    public ArticlesViewHolder(final View itemView, ArticlesClickListener articlesClickListener, boolean isSearch, String searchQuery) {
        super(itemView);

        this.isSearch = isSearch;
        this.search_query = searchQuery;
        letterTileProvider = new LetterTileProvider(App.getContext());

        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        avatar = itemView.findViewById(R.id.avatar);
        time = itemView.findViewById(R.id.time);
        share = itemView.findViewById(R.id.share);

        this.articlesClickListener = articlesClickListener;

        title.setOnClickListener(this);
        content.setOnClickListener(this);
        avatar.setOnClickListener(this);

        if(share != null){
            share.setOnClickListener(this);
        }
    }

    public void bind(final Articles item) {
        articles = item;
        // The avatar is a tile that LetterTileProvider draws from the title, so no image is
        // fetched for articles.
        avatar.setImageBitmap(letterTileProvider.getLetterTile(item.getTitle()));

        title.setText(item.getTitle());
        // The content is HTML, and Html.fromHtml turns it into styled text instead of showing the
        // raw tags.
        content.setText(Html.fromHtml(item.getContent()));

        // In search mode the highlight runs after setText, so it marks the text just set; the
        // query comes from PreferenceSettings, not from the constructor argument.
        if(isSearch){
            Utility.setHighLightedText(title, PreferenceSettings.get_search_query());
            Utility.setHighLightedText(content, PreferenceSettings.get_search_query());
        }

        // The relative time is still computed and set, but the view is then hidden, so it takes no
        // space in the row.
        time.setText(TimUtil.timeAgo(item.getDate_published()));
        time.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {

        // Share calls shareArticle, while title, avatar and content all open the article; clicks
        // from any other id do nothing.
        switch (v.getId()) {
            case R.id.share:
                articlesClickListener.shareArticle(articles);
                break;
            case R.id.title:
            case R.id.avatar:
            case R.id.content:
                articlesClickListener.OnItemClick(articles);
                break;
        }

    }
}
