package apps.ihyas.kiuurdu.libs.articles;

/**
 * The parts of an article that the reader shows: its title, its source line and its HTML body.
 * Built with {@link Builder}.
 */
public class ArticleContent {
    private final String title;
    private final String source;
    private final String content;

    private ArticleContent(Builder builder) {
        this.title = builder.title;
        this.source = builder.source;
        this.content = builder.content;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    /**
     * The article body as HTML.
     */
    public String getContent() {
        return content;
    }

    public static class Builder {
        private String title = "";
        private String source = "";
        private String content = "";

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public ArticleContent build() {
            return new ArticleContent(this);
        }
    }
}
