/*
 * Manages the app's files in two places: article text kept in app-private internal storage as
 * "<id>.txt", and downloaded ebooks, audio and video kept in a folder named after the app inside
 * the public Downloads directory, with one subfolder per media type plus a temp subfolder. The
 * folder helpers build those paths and create missing folders on demand. The existence checks,
 * path lookups and listings resolve files through those helpers. The listings turn files on disk
 * into Pdf or Media objects using the private extension filters. The set_file_duration overloads
 * format a length in milliseconds as hours:minutes:seconds text in a TextView.
 */
package apps.ihyas.kiuurdu.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.pojo.Download;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Pdf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

public class FileManager {


    /**
     * Holds no state; the static helpers need no instance, but load_pdf_files and getDownloads do
     * because they create the inner filter classes.
     */
    public FileManager() {


    }

    /**
     * Saves text as "<id>.txt" in app-private internal storage; MODE_PRIVATE replaces any earlier
     * file with that id, and try-with-resources closes the writer, which flushes the text. A
     * failed write is only logged, so callers get no signal.
     */
    public static void writeArticleToFile(long id, String stream) {

        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(App.getContext().openFileOutput(id + ".txt", Context.MODE_PRIVATE))) {
            outputStreamWriter.write(stream);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads back what writeArticleToFile stored for the same id. Lines are joined with no
     * separator because readLine drops line breaks, so "a\nb" comes back as "ab". A missing or
     * unreadable file yields "", the same result as an empty article.
     */
    public static String readArticleFromFile(long id) {

        String ret = "";

        try {
            InputStream inputStream = App.getContext().openFileInput(id + ".txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
            ret = "";

        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
            ret = "";
        }

        return ret;
    }

    /**
     * No extension is added, so fileName must include it; resolving the folder also creates it if
     * absent, even though this is only a check.
     */
    public static boolean checkPdfFileExists(String fileName) {

        Log.e("file_name", fileName);
        // The file is looked up by its name inside the "ebooks" folder.
        File file = new File(getDestinationFolder("ebooks"), fileName);
        Log.e("file_name", String.valueOf(file));
        return file.exists();
    }

    /**
     * Audio is looked for only as "<title>.mp3". Other types try the title plus the extension of
     * the HD, SD and then MP3 link, skipping empty links, and stop at the first file found. The
     * extension is everything from the last dot of the link, dot included: for title "Talk" and an
     * HD link ending "/clip.mp4" it looks for "Talk.mp4" in the type's folder.
     */
    public static boolean checkIfMediaAlreayDownloaded(Media media){
        String extension = "";

        if(media.getMedia_type().equalsIgnoreCase("audio")){
            String file_name = media.getTitle() + ".mp3";
            Log.e("file name mp3", file_name);
            File file = new File(getDestinationFolder(media.getMedia_type()), file_name);
            if(file.exists()){
                return true;
            }else{
                Log.e("file1", String.valueOf(file));
            }

        }else{

            if(!media.getHd_link().equalsIgnoreCase("")){
                extension = media.getHd_link().substring(media.getHd_link().lastIndexOf("."));
                File file = new File(getDestinationFolder(media.getMedia_type()), media.getTitle() + extension);

                if(file.exists()){
                    return true;
                }else{
                    Log.e("file1", String.valueOf(file));
                }
            }

            if(!media.getSd_link().equalsIgnoreCase("")){
                extension = media.getSd_link().substring(media.getSd_link().lastIndexOf("."));
                File file = new File(getDestinationFolder(media.getMedia_type()), media.getTitle() + extension);

                if(file.exists()){
                    return true;
                }else{
                    Log.e("file1", String.valueOf(file));
                }
            }

            if(!media.getMp3_link().equalsIgnoreCase("")){
                extension = media.getMp3_link().substring(media.getMp3_link().lastIndexOf("."));
                File file = new File(getDestinationFolder(media.getMedia_type()), media.getTitle() + extension);

                if(file.exists()){
                    return true;
                }else{
                    Log.e("file1", String.valueOf(file));
                }
            }

        }

        return false;
    }

    /**
     * Finds the local copy by the file name taken from each remote URL (the text after the last
     * path separator), trying the stream URL, HD, SD and MP3 links in that order and returning the
     * first existing path. The title plays no part here. Returns "" when nothing is found, so
     * callers must test for the empty string.
     */
    public static String getDownloadedMediaStreamPath(Media media){

        String stream_file_name = FilenameUtils.getName(media.getStream_url());
        String hd_file_name = FilenameUtils.getName(media.getHd_link());
        String sd_file_name = FilenameUtils.getName(media.getSd_link());
        String mp3_file_name = FilenameUtils.getName(media.getMp3_link());

        if(!stream_file_name.equalsIgnoreCase("")){
            File file = new File(getDestinationFolder(media.getMedia_type()), stream_file_name);

            if(file.exists()){
                return file.getPath();
            }
        }

        if(!hd_file_name.equalsIgnoreCase("")){
            File file = new File(getDestinationFolder(media.getMedia_type()), hd_file_name);

            if(file.exists()){
                return file.getPath();
            }
        }

        if(!sd_file_name.equalsIgnoreCase("")){
            File file = new File(getDestinationFolder(media.getMedia_type()), sd_file_name);

            if(file.exists()){
                return file.getPath();
            }
        }

        if(!mp3_file_name.equalsIgnoreCase("")){
            File file = new File(getDestinationFolder(media.getMedia_type()), mp3_file_name);

            if(file.exists()){
                return file.getPath();
            }
        }

        return "";
    }

    /**
     * The title is taken as the whole file name, with no extension added.
     */
    public static boolean checkMediaFileExists(Download media) {

        File file = new File(getDestinationFolder(media.getMedia_type()), media.getTitle());
        Log.e("file_name", String.valueOf(file));
        return file.exists();
    }

    public static File getDestinationFile(String fileName) {
        return new File(getDestinationFolder("ebooks"), fileName);
    }

    /**
     * Returns <Downloads>/<app_name>, creating it with mkdirs when absent; the same path string is
     * returned whether or not creation worked.
     */
    public static String getDestinationFolder() {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(root + "/" + App.getContext().getString(R.string.app_name));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return (root + "/" + App.getContext().getString(R.string.app_name));
    }

    /**
     * Like the no-argument version with media_type appended verbatim as a subfolder, e.g. "ebooks"
     * gives <Downloads>/<app_name>/ebooks.
     */
    public static String getDestinationFolder(String media_type) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(root + "/" + App.getContext().getString(R.string.app_name) + "/" + media_type);
        if (!myDir.exists()) {

            myDir.mkdirs();
        }
        return (root + "/" + App.getContext().getString(R.string.app_name) + "/" + media_type);
    }

    /**
     * Subfolder of the app folder named by the temp_file_storage_dir string resource, also created
     * on demand.
     */
    public static String getTempDestinationFolder() {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(root + "/" + App.getContext().getString(R.string.app_name) + "/" +  App.getContext().getString(R.string.temp_file_storage_dir));
        if (!myDir.exists()) {

            myDir.mkdirs();
        }
        return (root + "/" + App.getContext().getString(R.string.app_name) + "/" +  App.getContext().getString(R.string.temp_file_storage_dir));
    }

    /**
     * This and getTempFileStorage both name the file by the title alone, so the temp file and the
     * final file share a name and differ only in folder.
     */
    public static File getDestinationFile(Download media) {
        return new File(getDestinationFolder(media.getMedia_type()), media.getTitle());
    }

    public static File getTempFileStorage(Download media) {
        return new File(getTempDestinationFolder(), media.getTitle());
    }

    /**
     * Builds one Pdf per matching file in the ebooks folder. listFiles returns null when the
     * folder cannot be listed, hence the null check; each of the three calls rescans the folder.
     * Ids are fresh random tokens, so the same file gets a different id on each load, and the
     * title is the name after the last "/", extension kept.
     */
    public ArrayList<Pdf> load_pdf_files() {

        ArrayList<Pdf> pdf_files = new ArrayList<>();
        File directory = new File(getDestinationFolder("ebooks"));

        if (directory.listFiles(new PDFFileExtensionFilter()) != null) {
            if (directory.listFiles(new PDFFileExtensionFilter()).length > 0) {
                for (File file : directory.listFiles(new PDFFileExtensionFilter())) {
                    String file_path = file.getPath();
                    int length = Integer.parseInt(String.valueOf(file.length()));

                    Log.e("file_path", file_path);

                    Pdf pdf = new Pdf();
                    pdf.setId(Utility.generateRandomHexToken(20));
                    pdf.setTitle(file_path.substring(file_path.lastIndexOf("/") + 1));
                    pdf.setFile_path(file_path);
                    pdf.setFile_size(length);
                    pdf.setLast_modified(file.lastModified());

                    pdf_files.add(pdf);
                }
            }
        }

        return pdf_files;
    }

    /**
     * Lists downloaded media of one type as Media marked local (http false), free and previewable,
     * with duration 0 since it is not read here. Any type that does not match the audio string
     * resource, ignoring case, is treated as video.
     */
    public ArrayList<Media> getDownloads(String media_type) {
        long random_id;
        Random rand = new Random();
        File directory = new File(getDestinationFolder(media_type));
        ArrayList<Media> mediaArrayList = new ArrayList<>();

        if (media_type.equalsIgnoreCase(App.getContext().getString(R.string.audio))){

            if (directory.listFiles(new MP3FileExtensionFilter()) != null) {
                if (directory.listFiles(new MP3FileExtensionFilter()).length > 0) {
                    for (File file : directory.listFiles(new MP3FileExtensionFilter())) {
                        // Ids are the current time plus 0 to 899: at 1000000 ms an id falls in
                        // 1000000..1000899.
                        random_id = rand.nextInt(900) + System.currentTimeMillis();

                        Media media = new Media();
                        media.setId(random_id);
                        // Only ".mp3" text is removed, so files accepted with other extensions
                        // keep them in the title; the first character is then upper-cased,
                        // "talk.ogg" becoming "Talk.ogg".
                        String title = file.getName().replace(".mp3", "");
                        title = title.substring(0, 1).toUpperCase() + title.substring(1);
                        media.setTitle(title);
                        media.setStream_url(file.getPath());
                        media.setDuration(0);
                        media.setHttp(false);
                        media.setMedia_type(App.getContext().getString(R.string.audio));
                        media.setIs_free(true);
                        media.setCan_preview(true);

                        mediaArrayList.add(media);
                    }
                }
            }


        }
        else{

            if (directory.listFiles(new MP4FileExtensionFilter()) != null) {
                if (directory.listFiles(new MP4FileExtensionFilter()).length > 0) {
                    for (File file : directory.listFiles(new MP4FileExtensionFilter())) {
                        random_id = rand.nextInt(900) + System.currentTimeMillis();

                        Media media = new Media();
                        media.setId(random_id);
                        String title = file.getName().replace(".mp4", "");
                        title = title.substring(0, 1).toUpperCase() + title.substring(1);
                        media.setTitle(title);
                        media.setStream_url(file.getPath());
                        media.setDuration(0);
                        media.setMedia_type(App.getContext().getString(R.string.video));
                        media.setHttp(false);
                        media.setIs_free(true);
                        media.setCan_preview(true);

                        mediaArrayList.add(media);
                    }
                }
            }

        }

        // String.compareTo compares character codes, so upper-case letters sort before lower-case
        // ones.
        Collections.sort(mediaArrayList, (media1, media2) -> media1.getTitle().compareTo(media2.getTitle()));
        return mediaArrayList;
    }

    /**
     * Reads the duration metadata of the file at path and writes it to the TextView. Any failure,
     * such as an unreadable file, is logged and leaves the text as it was; the retriever is
     * released in every case.
     */
    public static void set_file_duration(String path, TextView episode_length) {

        long episode_length_in_seconds = 0;
        long hours=0;
        long minute;
        long seconds;
        long episode_length_in_milliseconds = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // No duration available: leave the text untouched
            if (time == null) {
                return;
            }
            episode_length_in_milliseconds = Long.parseLong(time);
            // Example: 3725000 ms is 3725 s, giving 1 hour, (3725 - 3600) / 60 = 2 minutes and 5
            // seconds, shown "1:02:05". Hours are "00" only when zero and otherwise unpadded;
            // minutes and seconds get a leading zero below 10.
            episode_length_in_seconds =episode_length_in_milliseconds/1000;
            hours=episode_length_in_seconds/3600;
            minute=(episode_length_in_seconds-(hours*3600))/60;
            seconds=episode_length_in_seconds-((hours*3600)+(minute*60));
            String hour_string;
            if (hours==0){
                hour_string="00";
            }else{
                hour_string=String.valueOf(hours);
            }
            String minute_string;
            if (minute>9){
                minute_string=":"+String.valueOf(minute);
            }else{
                minute_string=":0"+String.valueOf(minute);
            }
            String second_string;
            if (seconds>9){
                second_string=":"+String.valueOf(seconds);
            }else {
                second_string=":0"+String.valueOf(seconds);
            }
            episode_length.setText(hour_string+minute_string+second_string);
        } catch (Exception ex) {
            Log.e("MediaMetadataRetriever", "MediaMetadataRetriever failed to get duration for " + path, ex);
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /**
     * Same formatting for a length already known in milliseconds; 65000 gives "00:01:05". Integer
     * division drops sub-second remainders, so 999 ms shows "00:00:00".
     */
    public static void set_file_duration(long file_duration, TextView episode_length) {

        long episode_length_in_seconds = 0;
        long hours=0;
        long minute;
        long seconds;
        long episode_length_in_milliseconds = 0;

        episode_length_in_milliseconds = file_duration;

        episode_length_in_seconds =episode_length_in_milliseconds/1000;
        hours=episode_length_in_seconds/3600;
        minute=(episode_length_in_seconds-(hours*3600))/60;
        seconds=episode_length_in_seconds-((hours*3600)+(minute*60));
        String hour_string;
        if (hours==0){
            hour_string="00";
        }else{
            hour_string=String.valueOf(hours);
        }
        String minute_string;
        if (minute>9){
            minute_string=":"+String.valueOf(minute);
        }else{
            minute_string=":0"+String.valueOf(minute);
        }
        String second_string;
        if (seconds>9){
            second_string=":"+String.valueOf(seconds);
        }else {
            second_string=":0"+String.valueOf(seconds);
        }
        episode_length.setText(hour_string+minute_string+second_string);
    }

    /**
     * The filters are inner non-static classes, so they can only be created inside instance
     * methods. This one matches only the exact suffixes ".pdf" and ".PDF".
     */
    private class PDFFileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".pdf") || name.endsWith(".PDF"));
        }
    }

    private class MP3FileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Suffixes are case-sensitive; ".3gp" is accepted by both this and the video filter,
            // so such a file appears in either listing.
            return (name.endsWith(".mp3") || name.endsWith(".3gp") || name.endsWith(".aac") || name.endsWith(".ogg") || name.endsWith(".wav") || name.endsWith(".mid") || name.endsWith(".flac") || name.endsWith(".m4a"));
        }
    }

    private class MP4FileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mkv") || name.endsWith(".3gp"));
        }
    }

}
