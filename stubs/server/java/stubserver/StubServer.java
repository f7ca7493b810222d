// Stand-in for the app's content server (port 8087, images on 3888) and for the parts of Youku's API
// it calls (api.3g.youku.com on port 80); every reply is computed from stubserver/data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

    private static final int DEFAULT_PAGE = 10;
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static boolean started;
    private static JSONObject data;
    private static List<JSONObject> videos;
    private static byte[] image;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on 127.0.0.1: content 8087, images 3888, api.3g.youku.com 80");
        Thread.currentThread().join();
    }

    /**
     * Binds the three ports once. A port already bound is taken to be served by this class's
     * copy in another class loader of the same JVM, which answers from the same data.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = new JSONObject(new String(resource("/stubserver/data.json"), "UTF-8"));
            image = resource("/stubserver/snapshot.png");
            videos = sortedVideos();
            Executor pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            bind(8087, new Handler(0), pool);
            bind(3888, new Handler(1), pool);
            bind(80, new Handler(2), pool);
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
        started = true;
    }

    private static void bind(int port, HttpHandler handler, Executor pool) throws IOException {
        try {
            // The loopback address that the app is pointed at (lolvideo.host)
            InetAddress local = InetAddress.getByName(System.getProperty("lolvideo.host", "127.0.0.1"));
            HttpServer server = HttpServer.create(new InetSocketAddress(local, port), 0);
            server.createContext("/", handler);
            server.setExecutor(pool);
            server.start();
        } catch (BindException e) {
            System.err.println("stub server: port " + port + " already bound, using that one");
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Videos newest first, each given its "updated_at" in milliseconds from its "date". */
    private static List<JSONObject> sortedVideos() throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        List<JSONObject> list = records("videos");
        for (JSONObject v : list) {
            v.put("updated_at", format.parse(v.getString("date")).getTime());
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.valueOf(b.optLong("updated_at")).compareTo(a.optLong("updated_at"));
            }
        });
        return list;
    }

    private static List<JSONObject> records(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) {
            if (String.valueOf(o.optLong("id")).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (String.valueOf(ids.optLong(i)).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> tags(JSONObject video) {
        return Arrays.asList(video.optString("tags").split("[ ,|]"));
    }

    /** The Youku record of a video id, or null when Youku does not know it. */
    private static JSONObject youku(String videoId) {
        return data.optJSONObject("youku").optJSONObject(videoId);
    }

    private static JSONObject videoItem(JSONObject v) throws JSONException {
        JSONObject youku = youku(v.getString("youku"));
        JSONObject o = new JSONObject();
        o.put("id", v.getLong("id"));
        o.put("video_catalog_id", v.getInt("catalog"));
        o.put("title", v.getString("title"));
        o.put("snapshot", "snapshot/v" + v.getLong("id") + ".png");
        o.put("snapshot1", "");
        o.put("snapshot2", "");
        o.put("updated_at", v.getLong("updated_at"));
        o.put("hits", v.getInt("hits"));
        o.put("comments", youku == null ? 0 : youku.getJSONArray("comments").length());
        o.put("source", v.optString("source", "youku"));
        return o;
    }

    /** Items i .. i+lo-1 of the list (offset and limit from the query), videos in their list form. */
    private static JSONArray page(List<JSONObject> list, Map<String, List<String>> q, boolean video)
            throws JSONException {
        return page(list, number(q, "i", 0), number(q, "lo", DEFAULT_PAGE), video);
    }

    private static JSONArray page(List<JSONObject> list, int offset, int limit, boolean video) throws JSONException {
        int from = Math.max(0, Math.min(list.size(), offset));
        int to = Math.max(from, Math.min(list.size(), from + limit));
        JSONArray array = new JSONArray();
        for (JSONObject o : list.subList(from, to)) {
            array.put(video ? videoItem(o) : face(o));
        }
        return array;
    }

    /** A hero, announcer or comment as the app reads it, without the server-side filter ids. */
    private static JSONObject face(JSONObject o) throws JSONException {
        JSONObject copy = new JSONObject(o.toString());
        copy.remove("filters");
        return copy;
    }

    private static int number(Map<String, List<String>> q, String name, int otherwise) {
        String value = first(q, name);
        return value == null || value.length() == 0 ? otherwise : Integer.parseInt(value);
    }

    private static String first(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> query(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = new HashMap<String, List<String>>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!q.containsKey(name)) {
                    q.put(name, new ArrayList<String>());
                }
                q.get(name).add(value);
            }
        }
        return q;
    }

    private static class Handler implements HttpHandler {
        private final int port;

        Handler(int port) {
            this.port = port;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
                if (port == 1) {
                    // Every path on the image port gets the same snapshot.png, whatever image a
                    // video's snapshot field names.
                    send(ex, 200, "image/png", image);
                } else if (port == 0) {
                    content(ex, path, query(ex));
                } else {
                    youkuApi(ex, path, query(ex));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, JSON_TYPE, ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8"));
            } finally {
                ex.close();
            }
        }

        private void content(HttpExchange ex, String[] path, Map<String, List<String>> q) throws Exception {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            JSONObject reply = new JSONObject();
            if (path.length == 1 && path[0].equals("videos")) {
                reply.put("bulletins", bulletins());
                reply.put("catalogs", data.getJSONArray("catalogs"));
                // the first clo videos of each catalog, the first hlo heroes and announcers
                JSONArray list = new JSONArray();
                for (JSONObject cat : records("catalogs")) {
                    Map<String, List<String>> inCatalog = new HashMap<String, List<String>>();
                    inCatalog.put("c", Arrays.asList(cat.getString("id")));
                    JSONArray first = page(search(inCatalog), 0, number(q, "clo", DEFAULT_PAGE), true);
                    for (int i = 0; i < first.length(); i++) {
                        list.put(first.get(i));
                    }
                }
                reply.put("videos", list);
                int faces = number(q, "hlo", DEFAULT_PAGE);
                reply.put("heros", page(records("heros"), 0, faces, false));
                reply.put("announcers", page(records("announcers"), 0, faces, false));
                reply.put("filters", data.getJSONArray("filters"));
            } else if (path.length == 2 && path[0].equals("videos") && path[1].equals("q")) {
                List<JSONObject> found = search(q);
                reply.put("count", found.size()).put("videos", page(found, q, true));
            } else if (path.length == 2 && path[0].equals("videos") && find(videos, path[1]) != null) {
                reply.put("video", detail(find(videos, path[1]), base));
            } else if (path.length == 1 && (path[0].equals("heros") || path[0].equals("announcers"))) {
                String filter = first(q, "t");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject o : records(path[0])) {
                    if (filter == null || filter.length() == 0 || contains(o.optJSONArray("filters"), filter)) {
                        found.add(o);
                    }
                }
                reply.put("count", found.size()).put("records", page(found, q, false));
                if (path[0].equals("heros")) {
                    reply.put("filters", filters("heros"));
                }
            } else if (path.length == 2 && (path[0].equals("heros") || path[0].equals("announcers"))
                    && find(records(path[0]), path[1]) != null) {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject v : videos) {
                    if (path[0].equals("heros") ? contains(v.optJSONArray("heros"), path[1])
                            : path[1].equals(v.optString("announcer"))) {
                        found.add(v);
                    }
                }
                reply.put("count", found.size()).put("videos", page(found, q, true));
            } else if (path.length == 1 && path[0].equals("version")) {
                JSONObject version = data.getJSONObject("version");
                reply.put("vc", version.getInt("vc")).put("url", base + version.getString("url"));
            } else if (path.length == 2 && path[0].equals("play") && find(videos, path[1]) != null) {
                // the target_url of a video redirects to its file
                ex.getResponseHeaders().set("Location", base + "/media/" + path[1]);
                ex.sendResponseHeaders(302, -1);
                return;
            } else if (path.length == 2 && path[0].equals("media") && find(videos, path[1]) != null
                    && youku(find(videos, path[1]).getString("youku")) != null) {
                JSONArray segments = youku(find(videos, path[1]).getString("youku")).getJSONArray("segments");
                long size = 0;
                for (int i = 0; i < segments.length(); i++) {
                    size += segments.getJSONArray(i).getLong(1);
                }
                sendBytes(ex, size, Integer.parseInt(path[1]));
                return;
            } else {
                sendJson(ex, 404, reply.put("error", "not found"));
                return;
            }
            sendJson(ex, 200, reply);
        }

        private void youkuApi(HttpExchange ex, String[] path, Map<String, List<String>> q) throws Exception {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String videoId = path.length > 2 && path[0].equals("v3") ? first(q, "id")
                    : path.length > 2 && path[0].equals("openapi-wireless") ? path[2]
                    : path.length > 1 ? path[1].replace(".m3u8", "") : "";
            JSONObject youku = videoId == null ? null : youku(videoId);
            JSONObject reply = new JSONObject();
            if (youku == null) {
                sendJson(ex, 404, reply.put("status", "failed").put("error", "video not found: " + videoId));
                return;
            }
            JSONArray segments = youku.getJSONArray("segments");
            if (path.length == 4 && path[0].equals("openapi-wireless") && path[3].equals("download")) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < segments.length(); i++) {
                    list.put(new JSONObject().put("id", String.valueOf(i + 1))
                            .put("size", segments.getJSONArray(i).getLong(1))
                            .put("seconds", segments.getJSONArray(i).getInt(0))
                            .put("url", base + "/seg/" + videoId + "/" + (i + 1)));
                }
                reply.put("status", "success").put("results", new JSONObject().put("3gphd", list));
            } else if (path.length == 3 && path[0].equals("v3") && path[2].equals("address")) {
                JSONArray list = new JSONArray().put(new JSONObject().put("url", base + "/playlist/" + videoId + ".m3u8"));
                reply.put("status", "success").put("results", new JSONObject().put("m3u8_flv", list));
            } else if (path.length == 3 && path[0].equals("videos") && path[2].equals("comments")) {
                List<JSONObject> comments = new ArrayList<JSONObject>();
                for (int i = 0; i < youku.getJSONArray("comments").length(); i++) {
                    comments.add(youku.getJSONArray("comments").getJSONObject(i));
                }
                int size = number(q, "pz", DEFAULT_PAGE);
                reply.put("total", String.valueOf(comments.size()))
                        .put("results", page(comments, (number(q, "pg", 1) - 1) * size, size, false));
            } else if (path.length == 2 && path[0].equals("playlist")) {
                StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:420\n");
                for (int i = 0; i < segments.length(); i++) {
                    m3u8.append("#EXTINF:").append(segments.getJSONArray(i).getInt(0)).append(",\n")
                            .append(base).append("/seg/").append(videoId).append('/').append(i + 1).append('\n');
                }
                send(ex, 200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes("UTF-8"));
                return;
            } else if (path.length == 3 && path[0].equals("seg") && path[2].matches("\\d+")
                    && Integer.parseInt(path[2]) >= 1 && Integer.parseInt(path[2]) <= segments.length()) {
                int n = Integer.parseInt(path[2]);
                sendBytes(ex, segments.getJSONArray(n - 1).getLong(1), videoId.hashCode() + n);
                return;
            } else {
                sendJson(ex, 404, reply.put("status", "failed").put("error", "not found"));
                return;
            }
            sendJson(ex, 200, reply);
        }
    }

    private static JSONArray bulletins() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject b : records("bulletins")) {
            list.put(new JSONObject().put("title", b.getString("title")).put("snapshot", b.getString("snapshot"))
                    .put("video_unit_id", b.getLong("video")));
        }
        return list;
    }

    private static JSONArray filters(String type) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : records("filters")) {
            if (type.equals(f.getString("type"))) {
                list.put(f);
            }
        }
        return list;
    }

    /** Keywords k (any, in title or tags), catalog c, filter t and related r, newest first. */
    private static List<JSONObject> search(Map<String, List<String>> q) {
        List<String> keywords = q.containsKey("k") ? q.get("k") : new ArrayList<String>();
        String catalog = first(q, "c");
        String filter = first(q, "t");
        JSONObject related = find(videos, String.valueOf(first(q, "r")));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject v : videos) {
            boolean matches = keywords.isEmpty();
            for (String k : keywords) {
                String word = k.trim().toLowerCase();
                matches |= word.length() > 0 && (v.optString("title").toLowerCase().contains(word)
                        || v.optString("tags").toLowerCase().contains(word));
            }
            if (catalog != null && catalog.length() > 0) {
                matches &= catalog.equals(v.optString("catalog"));
            }
            if (filter != null && filter.length() > 0) {
                matches &= contains(v.optJSONArray("filters"), filter);
            }
            if (q.containsKey("r")) {
                matches &= related != null && v != related
                        && !Collections.disjoint(tags(v), tags(related));
            }
            if (matches) {
                found.add(v);
            }
        }
        return found;
    }

    private static JSONObject detail(JSONObject v, String base) throws JSONException {
        JSONObject video = videoItem(v);
        video.put("desc", v.getString("desc"));
        video.put("tags", v.getString("tags"));
        video.put("target_url", base + "/play/" + v.getLong("id"));
        video.put("convert_params", new JSONObject().put("video_id", v.getString("youku")).toString());
        for (JSONObject episode : records("episodes")) {
            if (contains(episode.getJSONArray("videos"), String.valueOf(v.getLong("id")))) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < episode.getJSONArray("videos").length(); i++) {
                    list.put(videoItem(find(videos, episode.getJSONArray("videos").getString(i))));
                }
                video.put("episodes", new JSONObject().put("id", episode.getInt("id"))
                        .put("title", episode.getString("title")).put("records", list));
            }
        }
        return video;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject reply) throws IOException {
        send(ex, status, JSON_TYPE, reply.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** size generated bytes; "Range: bytes=N-" gives the rest from N with 206. */
    private static void sendBytes(HttpExchange ex, long size, int seed) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open form "bytes=N-" counts as a range here. A request such as bytes=0-99, or a
        // suffix range, does not match and gets the whole body with 200, not the part it asked
        // for.
        boolean partial = range != null && range.matches("bytes=\\d+-");
        long from = partial ? Math.min(size, Long.parseLong(range.substring(6, range.length() - 1))) : 0;
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // a length of 0 would mean "chunked" to HttpServer, -1 means no body
        ex.sendResponseHeaders(partial ? 206 : 200, size > from ? size - from : -1);
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long pos = from; pos < size;) {
            int n = (int) Math.min(buf.length, size - pos);
            for (int i = 0; i < n; i++) {
                // The body is a byte pattern built from the position and the seed, not a playable
                // video, even though it is sent as video/mp4. For example, with seed 5, byte 2 is
                // (2 * 31 + 5) = 67, and the same seed always gives the same bytes.
                buf[i] = (byte) ((pos + i) * 31 + seed);
            }
            out.write(buf, 0, n);
            pos += n;
        }
        out.close();
    }
}
