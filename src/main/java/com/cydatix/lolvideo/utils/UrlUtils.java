/*
 * Builds the HTTP request URLs the app sends to its backend, and resolves image paths against the
 * image server. Each endpoint template is a format string built once at class load from the host,
 * port and version. Each getter fills its template with String.format, passing
 * AndroidUtils.getMacAddress() as the mac parameter, then logs and returns the result. The
 * buildQueryString overloads all feed one five-argument method, which adds only the positive or
 * non-empty parameters to the search template.
 */
package com.cydatix.lolvideo.utils;

import android.net.Uri;

import com.cydatix.lolvideo.model.RecordFilter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Utils for generating the urls
 */
public final class UrlUtils {
    private static final String VERSION_NAME = "1.1.2";

    /**
     * Read once when the class initializes, so the lolvideo.host system property must be set
     * before any UrlUtils method is first called; later changes have no effect.
     */
    private static final String HOST_IP = System.getProperty("lolvideo.host", "203.0.113.46");
    private static final String HOST_PORT = ":8087";

    /**
     * Placeholder order differs between templates: the catalog, hero and announcer detail
     * templates take the numeric id before the mac string, so the format arguments must follow
     * each template's own order.
     */
    private static final String URL_CHECK_VERSION = "http://" + HOST_IP+ HOST_PORT + "/version?mac=%s&p=android&v=" + VERSION_NAME;
    private static final String URL_MAIN_VIDEOS = "http://" + HOST_IP + HOST_PORT + "/videos?mac=%s&v=" + VERSION_NAME +"&clo=%d&hlo=%d";
    private static final String URL_CATALOG_VIDEOS = "http://" + HOST_IP + HOST_PORT + "/videos/c/%d?mac=%s&v=" + VERSION_NAME;
    private static final String URL_HEROS = "http://" + HOST_IP + HOST_PORT + "/heros?mac=%s&v="+ VERSION_NAME +"&i=%d&lo=%d&t=%s";
    private static final String URL_HEROS_PREFIX = "http://" + HOST_IP + HOST_PORT + "/heros/%d?mac=%s&v="+ VERSION_NAME +"&i=%d&lo=%d";
    private static final String URL_ANNOUNCERS = "http://" + HOST_IP + HOST_PORT + "/announcers?mac=%s&v="+ VERSION_NAME +"&i=%d&lo=%d";
    private static final String URL_ANNOUNCERS_PREFIX = "http://" + HOST_IP + HOST_PORT + "/announcers/%d?mac=%s&v="+ VERSION_NAME +"&i=%d&lo=%d";
    /**
     * The trailing %s takes the whole parameter string that buildQueryString builds, and each
     * piece of it already starts with '&'.
     */
    private static final String URL_SEARCH_VIDEOS_PATTERN = "http://" + HOST_IP + HOST_PORT+ "/videos/q?mac=%s&v=" + VERSION_NAME + "%s";
    private static final String URL_VIEW_VIDEO_PREFIX = "http://" + HOST_IP + HOST_PORT + "/videos/%d?mac=%s&v=" + VERSION_NAME;
    /**
     * Images come from a separate port on the same host; getImageUrl puts this in front of
     * relative paths.
     */
    private static final String IMAGE_URL_PREFIX = "http://" + HOST_IP + ":3888";

    private static final String FILE_PROTOCOL = "file://";
    private static final String TAG = UrlUtils.class.getName();

    public static String getMainVideosUrl(int catalogLoad, int faceLoad) {
        String url = String.format(URL_MAIN_VIDEOS, AndroidUtils.getMacAddress(), catalogLoad, faceLoad);
        Logger.debug(TAG, "getMainVideosUrl -> %s", url);
        return url;
    }

    public static String getHeroUrl(long id, long index, int loadCount) {
        String url = String.format(URL_HEROS_PREFIX, id, AndroidUtils.getMacAddress(), index, loadCount);
        Logger.debug(TAG, "getHeroUrl -> %s", url);
        return url;
    }

    public static String getAnnouncerUrl(long id, long index, int loadCount) {
        String url = String.format(URL_ANNOUNCERS_PREFIX, id, AndroidUtils.getMacAddress(), index, loadCount);
        Logger.debug(TAG, "getAnnouncerUrl -> %s", url);
        return url;
    }

    /**
     * The leading slash is kept: "a/b/c.png" gives "/c.png". A uri with no '/' makes lastIndexOf
     * return -1, and substring then throws.
     */
    public static String getFileNameFromUri(String imageUri) {
        return imageUri.substring(imageUri.lastIndexOf('/'));
    }

    public static String getVideoUrl(long videoId) {
        String url = String.format(URL_VIEW_VIDEO_PREFIX, videoId, AndroidUtils.getMacAddress());
        Logger.debug(TAG, "getVideoUrl -> %s", url);
        return url;
    }

    public static String getCatalogUrl(int catalog) {
        String url = String.format(URL_CATALOG_VIDEOS, catalog, AndroidUtils.getMacAddress());
        Logger.debug(TAG, "getCatalogUrl -> %s", url);
        return url;
    }

    public static String getImageUrl(String uri) {
        final String result;
        if (ValidationUtils.isEmpty(uri)) {
            result = null;
        } else {
            result = uri;
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
            if (ImageDownloader.Scheme.UNKNOWN.equals(scheme)) {
                return IMAGE_URL_PREFIX + (uri.startsWith("/") ? "" : "/") + uri;
            }
        }
        return result;
    }

    /**
     * Zero or negative numbers count as absent and leave their parameter out; the rest are
     * appended in the fixed order k, c, i, r, lo. Each keyword becomes its own URI-encoded k
     * parameter, so {"a b", "c"} with catalog 3 and all else 0 yields "&k=a%20b&k=c&c=3" after the
     * version.
     */
    public static String buildQueryString(String[] keywords, long rel, int catalog, long index, int loadCount) {
        StringBuilder kvBuilder = new StringBuilder();
        if (keywords != null && keywords.length > 0) {
            for (String keyword : keywords) {
                kvBuilder.append("&k=").append(Uri.encode(keyword));
            }
        }

        if (catalog > 0) {
            kvBuilder.append("&c=").append(catalog);
        }

        if (index > 0) {
            kvBuilder.append("&i=").append(index);
        }

        if (rel > 0) {
            kvBuilder.append("&r=").append(rel);
        }

        if (loadCount > 0) {
            kvBuilder.append("&lo=").append(loadCount);
        }


        String url = String.format(URL_SEARCH_VIDEOS_PATTERN, AndroidUtils.getMacAddress(), kvBuilder.toString());
        Logger.debug(TAG, "buildQueryUrl -> %s", url);
        return url;
    }

    public static String buildQueryString(int catalog) {
        return buildQueryString(null, 0, catalog, 0, 0);
    }

    public static String buildQueryString(String[] keywords, long index, int loadCount) {
        return buildQueryString(keywords, 0l, 0, index, loadCount);
    }

    public static String buildQueryString(String[] keywords) {
        return buildQueryString(keywords, 0l, 0, 0, 0);
    }


    public static String buildQueryString(int catalog, long index, int loadCount) {
        return buildQueryString(null, 0l, catalog, index, loadCount);
    }

    /**
     * The t parameter is added after the inner call has already formatted and logged the URL, so
     * the debug log does not show it. A null filter adds nothing.
     */
    public static String buildQueryString(int catalog, long index, int loadCount, RecordFilter filter) {
        return buildQueryString(null, 0l, catalog, index, loadCount) //
                + (filter == null ? "" : "&t=" + filter.id);
    }

    public static String buildRelativeQueryString(String[] keywords, long rel, long index, int loadCount) {
        return buildQueryString(keywords, rel, 0, index, loadCount);
    }

    public static String buildRelativeQueryString(String[] keywords, long rel) {
        return buildQueryString(keywords, rel, 0, 0, 0);
    }

    /**
     * A null filter still emits the t key, but with an empty value ("&t=").
     */
    public static String getHerosUrl(long index, int loadCount, RecordFilter filter) {
        String url = String.format(URL_HEROS, AndroidUtils.getMacAddress(), index, loadCount,
                filter == null ? "" : filter.id);
        Logger.debug(TAG, "getHerosUrl -> %s", url);
        return url;
    }

    public static String getAnnouncersUrl(long index, int loadCount) {
        String url = String.format(URL_ANNOUNCERS, AndroidUtils.getMacAddress(), index, loadCount);
        Logger.debug(TAG, "getAnnouncersUrl -> %s", url);
        return url;
    }

    public static String getCheckVersionUrl() {
        return String.format(URL_CHECK_VERSION, AndroidUtils.getMacAddress());
    }

    /**
     * Null comes back as null, and an already prefixed string is left unchanged, so calling this
     * twice never doubles the prefix.
     */
    public static String addFilePrefix(String dataString) {
        return dataString != null && !dataString.startsWith(FILE_PROTOCOL)  ? FILE_PROTOCOL + dataString : dataString;
    }
}
