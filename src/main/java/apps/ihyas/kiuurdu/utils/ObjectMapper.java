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
            // The slider table has no file links; the download lookup compares them with "".
            media.setMp3_link("");
            media.setSd_link("");
            media.setHd_link("");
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
        return mapMedia(trendingList);
    }

    public static List<TrendingMedia> mapTrendingMediaList(List<Media> mediaList) {
        List<TrendingMedia> list = new ArrayList<>();
        if (mediaList == null) return list;
        for (Media media : mediaList) list.add(copy(media, new TrendingMedia()));
        return list;
    }

    /**
     * The media's id from a bookmark is its media_id.
     */
    public static List<Media> mapBoomarkedMedia(List<Bookmarks> bookmarksList) {
        List<Media> list = mapMedia(bookmarksList);
        for (int i = 0; i < list.size(); i++) list.get(i).setId(bookmarksList.get(i).getMedia_id());
        return list;
    }

    /**
     * A bookmark carries the media's id both as its own id (one bookmark per media; the screens
     * compare it with the media's id) and as media_id (what removal is keyed on).
     */
    public static Bookmarks mapBoomarkFromMedia(Media media) {
        Bookmarks bookmarks = copy(media, new Bookmarks());
        bookmarks.setMedia_id(media.getId());
        return bookmarks;
    }

    public static List<Media> mapDownloadedMedia(List<Downloaded> downloadedList) {
        return mapMedia(downloadedList);
    }

    /**
     * Plain Media copies of rows from a table of Media's columns.
     */
    private static List<Media> mapMedia(List<? extends Media> rows) {
        List<Media> list = new ArrayList<>();
        if (rows == null) return list;
        for (Media row : rows) list.add(copy(row, new Media()));
        return list;
    }

    /**
     * Copies Media's columns into a row of another table of them; its own columns are left alone.
     */
    public static <T extends Media> T copy(Media from, T to) {
        to.setId(from.getId());
        to.setCategory(from.getCategory());
        to.setTitle(from.getTitle());
        to.setCover_photo(from.getCover_photo());
        to.setDescription(from.getDescription());
        to.setStream_url(from.getStream_url());
        to.setDownload_url(from.getDownload_url());
        to.setDuration(from.getDuration());
        to.setCan_preview(from.isCan_preview());
        to.setCan_download(from.isCan_download());
        to.setIs_free(from.isIs_free());
        to.setPreview_duration(from.getPreview_duration());
        to.setMedia_type(from.getMedia_type());
        to.setVideo_type(from.getVideo_type());
        to.setComments_count(from.getComments_count());
        to.setLikes_count(from.getLikes_count());
        to.setViews_count(from.getViews_count());
        to.setUserLiked(from.isUserLiked());
        to.setMp3_link(from.getMp3_link());
        to.setSd_link(from.getSd_link());
        to.setHd_link(from.getHd_link());
        to.setCategory_id(from.getCategory_id());
        to.setSubcategory_id(from.getSubcategory_id());
        to.setSubcategory(from.getSubcategory());
        to.setSearch_title(from.getSearch_title());
        to.setSearch_description(from.getSearch_description());
        to.setHttp(from.isHttp());
        return to;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
