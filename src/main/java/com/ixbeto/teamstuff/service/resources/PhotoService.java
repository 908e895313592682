package com.ixbeto.teamstuff.service.resources;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.PhotoJobRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PhotoDownloadUrlResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PhotoJobResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PhotosResponse;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * API calls related with the Photo Management
 */
public class PhotoService {

    /**
     * Query parameter names shared by every getPhotos overload.
     */
    private static final String PARAM_PHOTO_PAGE_SIZE = "page_size";
    private static final String PARAM_PHOTO_PAGE = "page_num";
    private static final String PARAM_PHOTO_QUERY = "query_term";
    private static final String PARAM_PHOTO_START_DATE = "start_date";
    private static final String PARAM_PHOTO_END_DATE = "end_date";
    private static final String PARAM_PHOTO_BATCH_ID = "batch_id";

    private static final String PHOTOS_ENDPOINT = "https://api.example/data/photos";
    private static final String PHOTO_ENDPOINT = "https://api.example/data/photos/%s";
    private static final String PHOTO_DOWNLOAD_URL_ENDPOINT = "https://api.example/data/photos/%s/download-url";

    /**
     * @param context  the current {@link Context}
     * @param page     the page to request
     * @param pageSize the page size
     * @param useCache true if use local cache
     * @return the {@link ServiceResponse} containing the {@link PhotosResponse}
     */
    public static ServiceResponse<PhotosResponse> getPhotos(Context context, int page, int pageSize, boolean useCache) {
        // page and pageSize are sent exactly as given; zero or negative values are not checked
        // here.
        Uri.Builder builder = Uri.parse(PHOTOS_ENDPOINT).buildUpon()
                .appendQueryParameter(PARAM_PHOTO_PAGE, String.valueOf(page))
                .appendQueryParameter(PARAM_PHOTO_PAGE_SIZE, String.valueOf(pageSize));

        return HttpService.cachedGet(PhotosResponse.class, context, builder.build().toString(), "photos", useCache);
    }

    /**
     * @param context      the current {@link Context}
     * @param page         the page to request
     * @param pageSize     the page size
     * @param query        the query String to filter the request
     * @param useCache     true if use local cache
     * @param onCompletion the completion listener with {@link PhotosResponse}
     */
    public static void getPhotos(Context context, int page, int pageSize, String query, boolean useCache, final TeamstuffCallback<PhotosResponse> onCompletion) {
        Uri.Builder builder = Uri.parse(PHOTOS_ENDPOINT).buildUpon()
                .appendQueryParameter(PARAM_PHOTO_PAGE, String.valueOf(page))
                .appendQueryParameter(PARAM_PHOTO_PAGE_SIZE, String.valueOf(pageSize));

        // TextUtils.isEmpty is true for both null and "", so either one leaves query_term out
        // instead of sending an empty filter.
        if (TextUtils.isEmpty(query) == false) {
            builder.appendQueryParameter(PARAM_PHOTO_QUERY, query);
        }

        HttpService.cachedGet(PhotosResponse.class, context, builder.build().toString(), "photos", useCache, onCompletion);
    }

    /**
     * @param context      the current {@link Context}
     * @param start        the start date epoch time value
     * @param end          the end date epoch time value
     * @param page         the page to request
     * @param pageSize     the page size
     * @param query        the query String to filter the request
     * @param useCache     true if use local cache
     * @param onCompletion the completion listener with {@link PhotosResponse}
     */
    public static void getPhotos(Context context, long start, long end, int page, int pageSize, String query, boolean useCache, final TeamstuffCallback<PhotosResponse> onCompletion) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe. The
        // quoted 'Z' is only a literal, so the zone must be set to UTC for that suffix to be true.
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // format(long) treats the values as epoch milliseconds. Start 0 becomes
        // "1970-01-01T00:00:00Z" and 86400000 becomes "1970-01-02T00:00:00Z". Values in seconds
        // would land within days of 1970.
        Uri.Builder builder = Uri.parse(PHOTOS_ENDPOINT).buildUpon()
                .appendQueryParameter(PARAM_PHOTO_PAGE, String.valueOf(page))
                .appendQueryParameter(PARAM_PHOTO_PAGE_SIZE, String.valueOf(pageSize))
                .appendQueryParameter(PARAM_PHOTO_START_DATE, utcDateFormat.format(start))
                .appendQueryParameter(PARAM_PHOTO_END_DATE, utcDateFormat.format(end));

        if (TextUtils.isEmpty(query) == false) {
            builder.appendQueryParameter(PARAM_PHOTO_QUERY, query);
        }

        HttpService.cachedGet(PhotosResponse.class, context, builder.build().toString(), "photos", useCache, onCompletion);
    }

    /**
     * @param context         the current {@link Context}
     * @param photoId         the unique identifier of the photo
     * @param photoUpdate     the update info
     * @param onCompletion    the completion listener with {@link com.ixbeto.teamstuff.service.response.teamstuff.PhotoJobResponse.PhotoResponse}
     */
    public static void updatePhoto(Context context, String photoId, PhotoJobRequest.PhotoRequest photoUpdate, TeamstuffCallback<PhotoJobResponse.PhotoResponse> onCompletion) {
        String url = String.format(PHOTO_ENDPOINT, photoId);
        HttpService.put(PhotoJobResponse.PhotoResponse.class, context, url, photoUpdate, onCompletion);
    }

    /**
     * @param context      the current {@link Context}
     * @param page         the page to request
     * @param pageSize     the page size
     * @param batchId      the id that identifies the batch to fetch
     * @param useCache     true if use local cache
     * @param onCompletion the completion listener with {@link PhotosResponse}
     */
    public static void getPhotos(Context context, String batchId, int page, int pageSize, boolean useCache, final TeamstuffCallback<PhotosResponse> onCompletion) {
        // batch_id is always appended without an empty check, unlike query_term in the other
        // overloads.
        Uri.Builder builder = Uri.parse(PHOTOS_ENDPOINT).buildUpon()
                .appendQueryParameter(PARAM_PHOTO_PAGE, String.valueOf(page))
                .appendQueryParameter(PARAM_PHOTO_PAGE_SIZE, String.valueOf(pageSize))
                .appendQueryParameter(PARAM_PHOTO_BATCH_ID, (batchId));

        HttpService.cachedGet(PhotosResponse.class, context, builder.build().toString(), "photos", useCache, onCompletion);
    }

    /**
     * @param context      the current {@link Context}
     * @param photoJob     the photo creation request
     * @param onCompletion the completon listener with {@link PhotoJobResponse}
     */
    public static void createPhotoTask(Context context, PhotoJobRequest photoJob, TeamstuffCallback<PhotoJobResponse> onCompletion) {
        HttpService.post(PhotoJobResponse.class, context, PHOTOS_ENDPOINT, photoJob, onCompletion);
    }

    /**
     * @param context      the current {@link Context}
     * @param photoId      the unique identifier of the photo to delete
     * @param onCompletion the completion listener with {@link Void}
     */
    public static void deletePhoto(Context context, String photoId, TeamstuffCallback<Void> onCompletion) {
        // DELETE on the single-photo URL, the same URL updatePhoto sends its PUT to.
        HttpService.delete(Void.class, context, String.format(PHOTO_ENDPOINT, photoId), onCompletion);
    }

    /**
     * @param context      the current {@link Context}
     * @param photoJobId   the unique identifier of the photojob
     * @param onCompletion the completion listener with {@link PhotoDownloadUrlResponse}
     */
    public static void getPhotoDownloadUrl(Context context, int photoJobId, TeamstuffCallback<PhotoDownloadUrlResponse> onCompletion) {
        // photoJobId is an int, so %s writes its decimal digits; for example, 17 gives
        // ".../photos/17/download-url".
        String photoDownloadUrl = String.format(PHOTO_DOWNLOAD_URL_ENDPOINT, photoJobId);
        // useCache is fixed to false, so callers cannot opt into the local cache for this request.
        HttpService.cachedGet(PhotoDownloadUrlResponse.class, context, photoDownloadUrl, "photos", false, onCompletion);
    }
}
