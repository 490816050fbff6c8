package apps.ihyas.kiuurdu.interfaces;

import apps.ihyas.kiuurdu.pojo.Articles;

/**
 * Taps on an article row: the row itself opens the article, the share icon shares it.
 */
public interface ArticlesClickListener {
    void OnItemClick(Articles articles);

    void shareArticle(Articles articles);
}
