package apps.ihyas.kiuurdu.utils;

import apps.ihyas.kiuurdu.pojo.Bookmarks;
import apps.ihyas.kiuurdu.pojo.Downloaded;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Slider;
import apps.ihyas.kiuurdu.pojo.TrendingMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies media between Media and the tables that store media rows of their own (slider, trending,
 * bookmarks, downloads). Each mapping copies the fields both classes have; the others keep their
 * defaults. A null list maps to an empty one.
 */
public class ObjectMapper {

    public static List<Media> mapMediaFromSliderList(List<Slider> sliderList) {
        List<Media> list = new ArrayList<>();
        if (sliderList == null) return list;
        for (Slider slider : sliderList) {
            Media media = new Media();
            media.setId(slider.getId());
            media.setCategory(slider.getCategory());
            media.setTitle(slider.getTitle());
            media.setCover_photo(slider.getCover_photo());
            media.setDescription(slider.getDescription());
            media.setStream_url(slider.getStream_url());
            media.setDownload_url(slider.getDownload_url());
            media.setDuration(slider.getDuration());
            media.setCan_preview(slider.isCan_preview());
            media.setCan_download(slider.isCan_download());
            media.setIs_free(slider.isIs_free());
            media.setPreview_duration(slider.getPreview_duration());
            media.setMedia_type(slider.getMedia_type());
            media.setVideo_type(slider.getVideo_type());
            media.setComments_count(slider.getComments_count());
            media.setLikes_count(slider.getLikes_count());
            media.setViews_count(slider.getViews_count());
            media.setUserLiked(slider.isUserLiked());
            media.setHttp(slider.isHttp());
            list.add(media);
        }
        return list;
    }

    /**
     * The slider table's text columns are NOT NULL, so a missing text is stored as "".
     */
    public static List<Slider> mapSliderFromMediaList(List<Media> mediaList) {
        List<Slider> list = new ArrayList<>();
        if (mediaList == null) return list;
        for (Media media : mediaList) {
            Slider slider = new Slider();
            slider.setId(media.getId());
            slider.setCategory(text(media.getCategory()));
            slider.setTitle(text(media.getTitle()));
            slider.setCover_photo(text(media.getCover_photo()));
            slider.setDescription(text(media.getDescription()));
            slider.setStream_url(text(media.getStream_url()));
            slider.setDownload_url(text(media.getDownload_url()));
            slider.setDuration(media.getDuration());
            slider.setCan_preview(media.isCan_preview());
            slider.setCan_download(media.isCan_download());
            slider.setIs_free(media.isIs_free());
            slider.setPreview_duration(media.getPreview_duration());
            slider.setMedia_type(text(media.getMedia_type()));
            slider.setVideo_type(text(media.getVideo_type()));
            slider.setComments_count(media.getComments_count());
            slider.setLikes_count(media.getLikes_count());
            slider.setViews_count(media.getViews_count());
            slider.setUserLiked(media.isUserLiked());
            slider.setHttp(media.isHttp());
            list.add(slider);
        }
        return list;
    }

    public static List<Media> mapMediaFromTrendingList(List<TrendingMedia> trendingList) {
        List<Media> list = new ArrayList<>();
        if (trendingList == null) return list;
        for (TrendingMedia trending : trendingList) {
            Media media = new Media();
            media.setId(trending.getId());
            media.setCategory(trending.getCategory());
            media.setTitle(trending.getTitle());
            media.setCover_photo(trending.getCover_photo());
            media.setDescription(trending.getDescription());
            media.setStream_url(trending.getStream_url());
            media.setDownload_url(trending.getDownload_url());
            media.setDuration(trending.getDuration());
            media.setCan_preview(trending.isCan_preview());
            media.setCan_download(trending.isCan_download());
            media.setIs_free(trending.isIs_free());
            media.setPreview_duration(trending.getPreview_duration());
            media.setMedia_type(trending.getMedia_type());
            media.setVideo_type(trending.getVideo_type());
            media.setComments_count(trending.getComments_count());
            media.setLikes_count(trending.getLikes_count());
            media.setViews_count(trending.getViews_count());
            media.setUserLiked(trending.isUserLiked());
            media.setMp3_link(trending.getMp3_link());
            media.setSd_link(trending.getSd_link());
            media.setHd_link(trending.getHd_link());
            media.setCategory_id(trending.getCategory_id());
            media.setSubcategory_id(trending.getSubcategory_id());
            media.setSubcategory(trending.getSubcategory());
            media.setSearch_title(trending.getSearch_title());
            media.setSearch_description(trending.getSearch_description());
            media.setHttp(trending.isHttp());
            list.add(media);
        }
        return list;
    }

    public static List<TrendingMedia> mapTrendingMediaList(List<Media> mediaList) {
        List<TrendingMedia> list = new ArrayList<>();
        if (mediaList == null) return list;
        for (Media media : mediaList) {
            TrendingMedia trending = new TrendingMedia();
            trending.setId(media.getId());
            trending.setCategory(media.getCategory());
            trending.setTitle(media.getTitle());
            trending.setCover_photo(media.getCover_photo());
            trending.setDescription(media.getDescription());
            trending.setStream_url(media.getStream_url());
            trending.setDownload_url(media.getDownload_url());
            trending.setDuration(media.getDuration());
            trending.setCan_preview(media.isCan_preview());
            trending.setCan_download(media.isCan_download());
            trending.setIs_free(media.isIs_free());
            trending.setPreview_duration(media.getPreview_duration());
            trending.setMedia_type(media.getMedia_type());
            trending.setVideo_type(media.getVideo_type());
            trending.setComments_count(media.getComments_count());
            trending.setLikes_count(media.getLikes_count());
            trending.setViews_count(media.getViews_count());
            trending.setUserLiked(media.isUserLiked());
            trending.setMp3_link(media.getMp3_link());
            trending.setSd_link(media.getSd_link());
            trending.setHd_link(media.getHd_link());
            trending.setCategory_id(media.getCategory_id());
            trending.setSubcategory_id(media.getSubcategory_id());
            trending.setSubcategory(media.getSubcategory());
            trending.setSearch_title(media.getSearch_title());
            trending.setSearch_description(media.getSearch_description());
            trending.setHttp(media.isHttp());
            list.add(trending);
        }
        return list;
    }

    /**
     * The media's id from a bookmark is its media_id.
     */
    public static List<Media> mapBoomarkedMedia(List<Bookmarks> bookmarksList) {
        List<Media> list = new ArrayList<>();
        if (bookmarksList == null) return list;
        for (Bookmarks bookmarks : bookmarksList) {
            Media media = new Media();
            media.setId(bookmarks.getMedia_id());
            media.setCategory(bookmarks.getCategory());
            media.setTitle(bookmarks.getTitle());
            media.setCover_photo(bookmarks.getCover_photo());
            media.setDescription(bookmarks.getDescription());
            media.setStream_url(bookmarks.getStream_url());
            media.setDownload_url(bookmarks.getDownload_url());
            media.setDuration(bookmarks.getDuration());
            media.setCan_preview(bookmarks.isCan_preview());
            media.setCan_download(bookmarks.isCan_download());
            media.setIs_free(bookmarks.isIs_free());
            media.setPreview_duration(bookmarks.getPreview_duration());
            media.setMedia_type(bookmarks.getMedia_type());
            media.setVideo_type(bookmarks.getVideo_type());
            media.setComments_count(bookmarks.getComments_count());
            media.setLikes_count(bookmarks.getLikes_count());
            media.setViews_count(bookmarks.getViews_count());
            media.setUserLiked(bookmarks.isUserLiked());
            media.setMp3_link(bookmarks.getMp3_link());
            media.setSd_link(bookmarks.getSd_link());
            media.setHd_link(bookmarks.getHd_link());
            media.setCategory_id(bookmarks.getCategory_id());
            media.setSubcategory_id(bookmarks.getSubcategory_id());
            media.setSubcategory(bookmarks.getSubcategory());
            media.setSearch_title(bookmarks.getSearch_title());
            media.setSearch_description(bookmarks.getSearch_description());
            media.setHttp(bookmarks.isHttp());
            list.add(media);
        }
        return list;
    }

    /**
     * A bookmark carries the media's id both as its own id (one bookmark per media; the screens
     * compare it with the media's id) and as media_id (what removal is keyed on).
     */
    public static Bookmarks mapBoomarkFromMedia(Media media) {
        Bookmarks bookmarks = new Bookmarks();
        bookmarks.setId(media.getId());
        bookmarks.setMedia_id(media.getId());
        bookmarks.setCategory(media.getCategory());
        bookmarks.setTitle(media.getTitle());
        bookmarks.setCover_photo(media.getCover_photo());
        bookmarks.setDescription(media.getDescription());
        bookmarks.setStream_url(media.getStream_url());
        bookmarks.setDownload_url(media.getDownload_url());
        bookmarks.setDuration(media.getDuration());
        bookmarks.setCan_preview(media.isCan_preview());
        bookmarks.setCan_download(media.isCan_download());
        bookmarks.setIs_free(media.isIs_free());
        bookmarks.setPreview_duration(media.getPreview_duration());
        bookmarks.setMedia_type(media.getMedia_type());
        bookmarks.setVideo_type(media.getVideo_type());
        bookmarks.setComments_count(media.getComments_count());
        bookmarks.setLikes_count(media.getLikes_count());
        bookmarks.setViews_count(media.getViews_count());
        bookmarks.setUserLiked(media.isUserLiked());
        bookmarks.setMp3_link(media.getMp3_link());
        bookmarks.setSd_link(media.getSd_link());
        bookmarks.setHd_link(media.getHd_link());
        bookmarks.setCategory_id(media.getCategory_id());
        bookmarks.setSubcategory_id(media.getSubcategory_id());
        bookmarks.setSubcategory(media.getSubcategory());
        bookmarks.setSearch_title(media.getSearch_title());
        bookmarks.setSearch_description(media.getSearch_description());
        bookmarks.setHttp(media.isHttp());
        return bookmarks;
    }

    public static List<Media> mapDownloadedMedia(List<Downloaded> downloadedList) {
        List<Media> list = new ArrayList<>();
        if (downloadedList == null) return list;
        for (Downloaded downloaded : downloadedList) {
            Media media = new Media();
            media.setId(downloaded.getId());
            media.setCategory(downloaded.getCategory());
            media.setTitle(downloaded.getTitle());
            media.setCover_photo(downloaded.getCover_photo());
            media.setDescription(downloaded.getDescription());
            media.setStream_url(downloaded.getStream_url());
            media.setDownload_url(downloaded.getDownload_url());
            media.setDuration(downloaded.getDuration());
            media.setCan_preview(downloaded.isCan_preview());
            media.setCan_download(downloaded.isCan_download());
            media.setIs_free(downloaded.isIs_free());
            media.setPreview_duration(downloaded.getPreview_duration());
            media.setMedia_type(downloaded.getMedia_type());
            media.setVideo_type(downloaded.getVideo_type());
            media.setComments_count(downloaded.getComments_count());
            media.setLikes_count(downloaded.getLikes_count());
            media.setViews_count(downloaded.getViews_count());
            media.setUserLiked(downloaded.isUserLiked());
            media.setMp3_link(downloaded.getMp3_link());
            media.setSd_link(downloaded.getSd_link());
            media.setHd_link(downloaded.getHd_link());
            media.setCategory_id(downloaded.getCategory_id());
            media.setSubcategory_id(downloaded.getSubcategory_id());
            media.setSubcategory(downloaded.getSubcategory());
            media.setSearch_title(downloaded.getSearch_title());
            media.setSearch_description(downloaded.getSearch_description());
            media.setHttp(downloaded.isHttp());
            list.add(media);
        }
        return list;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
