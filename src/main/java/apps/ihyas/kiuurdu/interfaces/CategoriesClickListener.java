package apps.ihyas.kiuurdu.interfaces;

import apps.ihyas.kiuurdu.pojo.Categories;

/**
 * Taps on a category row, and the request to download every article of a category.
 */
public interface CategoriesClickListener {
    void OnItemClick(Categories categories);

    void downloadAllArticles();
}
