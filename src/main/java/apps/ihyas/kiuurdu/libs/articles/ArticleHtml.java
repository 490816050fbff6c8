package apps.ihyas.kiuurdu.libs.articles;

import android.app.Activity;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import apps.ihyas.kiuurdu.R;

/**
 * Turns an {@link ArticleContent} into the HTML fragment the reader puts inside its body: a
 * heading with the title, the source line, then the article's own HTML. The font families are the
 * ones the reader declares with @font-face (Al_Qalam, BahijNassim, Mehr_Nastaliq).
 */
public class ArticleHtml {
    private final Activity activity;
    private ArticleContent articleContent;

    public ArticleHtml(Activity activity) {
        this.activity = activity;
    }

    public void setBuilder(ArticleContent articleContent) {
        this.articleContent = articleContent;
    }

    /**
     * Title and source are plain text and are escaped; the content is already HTML and goes in as
     * it is. Null parts count as empty, and an empty source line is left out.
     */
    public String getHtml() {
        String title = articleContent.getTitle() == null ? "" : articleContent.getTitle();
        String source = articleContent.getSource() == null ? "" : articleContent.getSource();
        String content = articleContent.getContent() == null ? "" : articleContent.getContent();

        StringBuilder html = new StringBuilder();
        html.append("<h2 style=\"font-family: Al_Qalam; color: ").append(color(R.color.primary)).append(";\">")
                .append(TextUtils.htmlEncode(title)).append("</h2>");
        if (!source.isEmpty()) {
            html.append("<p style=\"font-family: BahijNassim; font-size: 0.9em; color: ")
                    .append(color(R.color.material_blue_grey_500)).append(";\">")
                    .append(TextUtils.htmlEncode(source)).append("</p>");
        }
        html.append("<div style=\"font-family: Mehr_Nastaliq; font-size: 1.1em; line-height: 2;\">")
                .append(content).append("</div>");
        return html.toString();
    }

    private String color(int resId) {
        return String.format("#%06X", ContextCompat.getColor(activity, resId) & 0xFFFFFF);
    }
}
