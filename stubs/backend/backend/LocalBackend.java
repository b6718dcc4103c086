package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small local stand-in for the app's REST backend, which cannot be had. It answers the paths of
 * FamousApiClient.FamousApiService, the profile-picture upload of FamousUploadClient, the PUT URLs
 * that /api/addVideo hands out, and plain GETs of the media it serves.
 *
 * Everything is kept in memory and starts from the seed file seed.json (users, contests with
 * their rules, audio tracks and prizes, a few videos; contest dates are days from the start) and
 * the media files under media/, both read from the class path next to this class.
 *
 * Every JSON answer is HTTP 200 with {"status":{"code","msg"},"data":{...}}; an app-level error
 * sets status.code to a code other than 200 and status.msg to the text the UI shows. /api/ paths
 * need "Authorization: Bearer <session JWT>" issued here; the other JSON paths accept a session
 * JWT or a temporary JWT from /generateTemporarJwt. Media and upload URLs need no header.
 *
 * Start it with LocalBackend.start(port) (0 picks a free port), or from the command line with
 * the port as the first argument.
 */
public class LocalBackend {

    private static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String DEFAULT_PICTURE = "/media/avatar.png";
    private static final String DEFAULT_COVER = "/media/cover.png";

    private static class User {
        String id, email, salt, passwordHash, username, fullname, biography;
        String fbToken, twitterToken, twitterSecret, fcmToken;
        boolean facebook, twitter, pushEnabled = true;
        List<String> pictures = new ArrayList<>();
        Set<String> following = new LinkedHashSet<>();
        Set<String> seenContests = new LinkedHashSet<>();
    }

    private static class Contest {
        String id, name, cover, sponsorVideo, star, ruleText;
        long start, end;
        int videoLength, maxVideos;
        boolean onboarding;
        JsonArray audios, prizes;
    }

    private static class Video {
        String id, contestId, userId, description, uri, cover, uploadKey;
        long created;
        boolean uploaded;
        Set<String> likes = new LinkedHashSet<>();
    }

    private static class Comment {
        String id, videoId, userId, text;
        long created;
        Set<String> likes = new LinkedHashSet<>();
    }

    private static class Notification {
        String id, userId, fromUserId, videoId;
        int type;
        boolean seen;
        long created;
    }

    private static class Blob {
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** An app-level error: answered as HTTP 200 with this status code and message. */
    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request: its form, query and multipart fields, files and the caller. */
    private static class Request {
        String method, path, token;
        User user;
        Map<String, List<String>> params = new HashMap<>();
        List<Blob> pictures = new ArrayList<>();

        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String required(String name, String label) {
            String value = get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, label + " is required.");
            }
            return value.trim();
        }

        /** Null when the field was left out, as the app does with a null Boolean. */
        Boolean bool(String name) {
            String value = get(name);
            return value == null ? null : Boolean.valueOf(value);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(get("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final byte[] mSecret = new byte[32];
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 100;

    private final Map<String, Function<Request, JsonObject>> mRoutes = new HashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Contest> mContests = new LinkedHashMap<>();
    private final Map<String, Video> mVideos = new LinkedHashMap<>();
    private final Map<String, Comment> mComments = new LinkedHashMap<>();
    private final List<Notification> mNotifications = new ArrayList<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Set<String> mTemporaryJwts = new HashSet<>();
    private final Map<String, Blob> mFiles = new HashMap<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private final List<JsonObject> mReports = new ArrayList<>();
    private final List<JsonObject> mMessages = new ArrayList<>();
    private final List<JsonObject> mSuggestions = new ArrayList<>();

    private LocalBackend(int port) throws IOException {
        mRandom.nextBytes(mSecret);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "local-backend");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        routes();
        seed();
    }

    public static LocalBackend start(int port) throws IOException {
        LocalBackend backend = new LocalBackend(port);
        backend.mServer.start();
        return backend;
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    /** The device token last sent by the user with this id through /api/updateUserFcmToken, or null. */
    public synchronized String fcmToken(String userId) {
        User user = mUsers.get(userId);
        return user == null ? null : user.fcmToken;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        LocalBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // Seed

    private void seed() throws IOException {
        JsonObject seed;
        try (InputStream in = LocalBackend.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path");
            }
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject o = element.getAsJsonObject();
            User user = newUser(o.get("id").getAsString(), o.get("email").getAsString(), o.get("username").getAsString());
            setPassword(user, o.get("password").getAsString());
            user.fullname = text(o, "fullname");
            user.biography = text(o, "biography");
            user.pictures.set(0, "/media/" + o.get("picture").getAsString());
        }
        for (JsonElement element : seed.getAsJsonArray("contests")) {
            JsonObject o = element.getAsJsonObject();
            Contest contest = new Contest();
            contest.id = o.get("id").getAsString();
            contest.name = o.get("name").getAsString();
            contest.start = now + Math.round(o.get("start_days").getAsDouble() * DAY);
            contest.end = now + Math.round(o.get("end_days").getAsDouble() * DAY);
            contest.cover = "/media/" + o.get("cover").getAsString();
            contest.sponsorVideo = "/media/" + o.get("sponsor_video").getAsString();
            contest.videoLength = o.get("video_length").getAsInt();
            contest.star = text(o, "star");
            contest.onboarding = o.has("onboarding") && o.get("onboarding").getAsBoolean();
            contest.ruleText = o.getAsJsonObject("rule").get("description").getAsString();
            contest.maxVideos = o.getAsJsonObject("rule").get("video_count").getAsInt();
            contest.audios = o.getAsJsonArray("audios");
            contest.prizes = o.getAsJsonArray("prizes");
            mContests.put(contest.id, contest);
        }
        for (JsonElement element : seed.getAsJsonArray("videos")) {
            JsonObject o = element.getAsJsonObject();
            Video video = new Video();
            video.id = o.get("id").getAsString();
            video.contestId = o.get("contest").getAsString();
            video.userId = o.get("user").getAsString();
            video.description = o.get("description").getAsString();
            video.uri = "/media/" + o.get("file").getAsString();
            video.cover = DEFAULT_COVER;
            video.created = now - (o.has("days_ago") ? o.get("days_ago").getAsLong() * DAY : 0);
            video.uploaded = true;
            for (JsonElement like : o.getAsJsonArray("likes")) {
                video.likes.add(like.getAsString());
            }
            mVideos.put(video.id, video);
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ((method.equals("GET") || method.equals("HEAD"))
                    && (path.startsWith("/media/") || path.startsWith("/files/"))) {
                Blob blob;
                synchronized (this) {
                    blob = file(path);
                }
                send(exchange, blob == null ? 404 : 200, blob);
            } else if (method.equals("PUT") && path.startsWith("/upload/")) {
                byte[] body = readAll(exchange.getRequestBody());
                boolean stored;
                synchronized (this) {
                    stored = storeUpload(path, exchange.getRequestURI().getRawQuery(), body);
                }
                send(exchange, stored ? 200 : 403, null);
            } else {
                Request request = parse(exchange, method, path);
                JsonObject answer;
                try {
                    JsonObject data;
                    synchronized (this) {
                        data = route(request);
                    }
                    if (data == null) {
                        send(exchange, 404, null);
                        return;
                    }
                    answer = data("status", data("code", 200, "msg", "OK"), "data", data);
                } catch (ApiError e) {
                    answer = data("status", data("code", e.code, "msg", e.getMessage()), "data", new JsonObject());
                }
                send(exchange, 200, new Blob(answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, Blob blob) throws IOException {
        if (blob == null || blob.bytes.length == 0 || exchange.getRequestMethod().equals("HEAD")) {
            if (blob != null) {
                exchange.getResponseHeaders().set("Content-Type", blob.type);
            }
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", blob.type);
        exchange.sendResponseHeaders(code, blob.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(blob.bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Request parse(HttpExchange exchange, String method, String path) throws IOException {
        Request request = new Request();
        request.method = method;
        request.path = path;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) {
            request.token = auth.substring(7).trim();
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        if (method.equals("POST")) {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
                parseMultipart(body, boundary, request);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
        }
        return request;
    }

    private static void parseForm(String form, Map<String, List<String>> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /** Parts named "pictures" go to request.pictures; plain fields to the params. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher matcher = NAME.matcher(headers);
            String name = matcher.find() ? matcher.group(1) : null;
            if ("pictures".equals(name)) {
                request.pictures.add(new Blob(content, imageType(content)));
            } else if (name != null && !headers.contains("filename=\"")) {
                request.params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String imageType(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P') {
            return "image/png";
        }
        if (bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------
    // Media, uploaded files and the PUT upload URLs

    /** /media/<name> from the class path; /files/... uploaded here (a missing cover falls back). */
    private Blob file(String path) throws IOException {
        if (path.startsWith("/files/")) {
            Blob blob = mFiles.get(path);
            return blob == null && path.startsWith("/files/covers/") ? file(DEFAULT_COVER) : blob;
        }
        String name = path.substring("/media/".length());
        if (name.isEmpty() || name.contains("/") || name.contains("..")) {
            return null;
        }
        byte[] bytes = mMedia.get(name);
        if (bytes == null) {
            try (InputStream in = LocalBackend.class.getResourceAsStream("media/" + name)) {
                if (in == null) {
                    return null;
                }
                bytes = readAll(in);
            }
            mMedia.put(name, bytes);
        }
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : imageType(bytes);
        return new Blob(bytes, type);
    }

    /** PUT /upload/<videoId>/video|thumbnail?key=<upload key>, like a presigned storage URL. */
    private boolean storeUpload(String path, String query, byte[] body) {
        String[] parts = path.split("/");
        Video video = parts.length == 4 ? mVideos.get(parts[2]) : null;
        if (video == null || query == null || !query.equals("key=" + video.uploadKey)) {
            return false;
        }
        if (parts[3].equals("video")) {
            mFiles.put(video.uri, new Blob(body, "video/mp4"));
        } else if (parts[3].equals("thumbnail")) {
            mFiles.put(video.cover, new Blob(body, imageType(body)));
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    /** The JSON paths, as "METHOD /path", each with the method that answers it. */
    private void routes() {
        mRoutes.put("GET /generateTemporarJwt", r -> temporaryJwt());
        // Accounts and onboarding
        mRoutes.put("POST /register", this::register);
        mRoutes.put("POST /login", this::login);
        mRoutes.put("POST /forgot-password", this::forgotPassword);
        mRoutes.put("POST /facebookLogin", this::facebookLogin);
        mRoutes.put("POST /facebookRegister", this::facebookRegister);
        mRoutes.put("POST /twitterHandler", this::twitterHandler);
        mRoutes.put("GET /getOnboarding", r -> onboarding());
        mRoutes.put("POST /api/contactUs", this::contactUs);
        mRoutes.put("POST /api/updateUser", this::updateUser);
        mRoutes.put("POST /api/uploadProfilePictures", this::uploadProfilePictures);
        // Contests
        mRoutes.put("GET /api/getContests", this::contests);
        mRoutes.put("GET /api/getContestDetail", r -> data("contest", contestJson(contest(r), r.user)));
        mRoutes.put("GET /api/getContestRules", this::contestRules);
        mRoutes.put("GET /api/getContestPrizes", this::contestPrizes);
        mRoutes.put("GET /api/getContestAudio", this::contestAudio);
        mRoutes.put("POST /api/suggestContest", this::suggestContest);
        mRoutes.put("POST /api/updateContest", this::updateContest);
        // Videos and comments
        mRoutes.put("GET /api/getContestTodayVideos", r -> videos(r, todayVideos(contest(r).id)));
        mRoutes.put("GET /api/getContestTopVideos", r -> videos(r, rankedVideos(contest(r).id)));
        mRoutes.put("GET /api/getPopularVideos", r -> videos(r, videos(v -> true, MOST_LIKED)));
        mRoutes.put("GET /api/getUserVideos", r -> videos(r, userVideos(user(r, "userId"))));
        mRoutes.put("GET /api/getVideos", this::videosByIds);
        mRoutes.put("POST /api/addVideo", this::addVideo);
        mRoutes.put("POST /api/updateVideo", this::updateVideo);
        mRoutes.put("POST /api/deleteVideo", this::deleteVideo);
        mRoutes.put("POST /api/likeVideo", this::likeVideo);
        mRoutes.put("GET /api/getVideoComments", this::videoComments);
        mRoutes.put("POST /api/addVideoComment", this::addVideoComment);
        mRoutes.put("POST /api/likeComment", this::likeComment);
        mRoutes.put("POST /api/deleteVideoComment", this::deleteVideoComment);
        // Users, notifications and settings
        mRoutes.put("GET /api/getUserProfile", r -> data("user", userJson(user(r, "userId"), r.user)));
        mRoutes.put("POST /api/searchByUsername", this::searchByUsername);
        mRoutes.put("GET /api/getUserFans", r -> users("fans", fans(user(r, "userId")), r));
        mRoutes.put("POST /api/followUser", this::followUser);
        mRoutes.put("POST /api/report", this::report);
        mRoutes.put("GET /api/getUserNotifications", this::notifications);
        mRoutes.put("GET /api/getNotifications", this::notifications);
        mRoutes.put("GET /api/getUserNotificationsCount", this::notificationsCount);
        mRoutes.put("POST /api/updateNotificationSeenStatus", this::notificationSeen);
        mRoutes.put("POST /api/updateUserFcmToken", this::updateFcmToken);
        mRoutes.put("GET /api/getSettings", r -> settings(r.user));
        mRoutes.put("POST /api/updateSettings", this::updateSettings);
    }

    /**
     * Returns the data object, or null for a path that does not exist (HTTP 404). /api/ paths take
     * a session JWT only; the others (but /generateTemporarJwt) a session or a temporary JWT.
     */
    private JsonObject route(Request r) {
        Function<Request, JsonObject> handler = mRoutes.get(r.method + " " + r.path);
        if (handler == null) {
            return null;
        }
        if (r.path.startsWith("/api/")) {
            r.user = r.token == null ? null : mUsers.get(mSessions.get(r.token));
            if (r.user == null) {
                throw new ApiError(401, "Not authorized.");
            }
        } else if (!r.path.equals("/generateTemporarJwt")
                && (r.token == null || !(mTemporaryJwts.contains(r.token) || mSessions.containsKey(r.token)))) {
            throw new ApiError(401, "Not authorized.");
        }
        return handler.apply(r);
    }

    private JsonObject temporaryJwt() {
        String jwt = jwt(data("type", "temporary"));
        mTemporaryJwts.add(jwt);
        return data("temporarJwtKey", jwt);
    }

    /**
     * A JSON object from key, value, key, value...; a null value is left out, since the app's
     * converters test has(key) and then fail on a JSON null.
     */
    private static JsonObject data(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else if (value != null) {
                o.addProperty(key, value.toString());
            }
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Accounts

    private static final String PASSWORD_ACCOUNT = "An account with this email was created with a password. Please log in with your email and password.";

    private JsonObject register(Request r) {
        String email = email(r);
        String username = r.required("username", "Username");
        String password = r.required("password", "Password");
        if (password.length() < 6) {
            throw new ApiError(400, "Password must be at least 6 characters.");
        }
        checkNewAccount(email, username);
        User user = newUser(newId("u"), email, username);
        setPassword(user, password);
        return session(user);
    }

    private JsonObject login(Request r) {
        User user = findByEmail(email(r));
        String password = r.required("password", "Password");
        if (user == null) {
            throw new ApiError(404, "User not found.");
        }
        if (user.passwordHash == null) {
            throw new ApiError(401, "This account signs in with Facebook or Twitter.");
        }
        if (!user.passwordHash.equals(hash(user.salt, password))) {
            throw new ApiError(401, "Wrong password.");
        }
        return session(user);
    }

    private JsonObject forgotPassword(Request r) {
        User user = findByEmail(email(r));
        if (user == null) {
            throw new ApiError(404, "User not found.");
        }
        if (user.passwordHash == null) {
            throw new ApiError(400, "This account signs in with Facebook or Twitter and has no password.");
        }
        return data("message", "We have sent instructions to reset your password to " + user.email + ".");
    }

    private JsonObject facebookLogin(Request r) {
        String email = email(r);
        String fbToken = r.required("fbToken", "Facebook token");
        User user = findByEmail(email);
        if (user == null) {
            throw new ApiError(404, "User not found.");
        }
        if (!user.facebook) {
            throw new ApiError(523, PASSWORD_ACCOUNT);
        }
        user.fbToken = fbToken;
        return session(user);
    }

    private JsonObject facebookRegister(Request r) {
        String email = email(r);
        String username = r.required("username", "Username");
        String fbToken = r.required("fbToken", "Facebook token");
        User existing = findByEmail(email);
        if (existing != null && existing.passwordHash != null) {
            throw new ApiError(523, PASSWORD_ACCOUNT);
        }
        checkNewAccount(email, username);
        User user = newUser(newId("u"), email, username);
        user.facebook = true;
        user.fbToken = fbToken;
        return session(user);
    }

    /** Finds the Twitter user by token or Twitter username, or creates one with that username. */
    private JsonObject twitterHandler(Request r) {
        String token = r.required("accessToken", "Twitter token");
        String secret = r.required("accessTokenSecret", "Twitter token secret");
        String username = r.required("username", "Username");
        User user = null;
        for (User u : mUsers.values()) {
            if (u.twitter && (token.equals(u.twitterToken) || username.equalsIgnoreCase(u.username))) {
                user = u;
            }
        }
        if (user == null) {
            User taken = findByUsername(username);
            if (taken != null && taken.passwordHash != null) {
                throw new ApiError(523, "An account with this username was created with a password. Please log in with your email and password.");
            }
            if (taken != null) {
                throw new ApiError(409, "Username already taken.");
            }
            user = newUser(newId("u"), "", username);
            user.twitter = true;
        }
        user.twitterToken = token;
        user.twitterSecret = secret;
        return session(user);
    }

    private static String email(Request r) {
        String email = r.required("email", "Email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "Invalid email address.");
        }
        return email;
    }

    private void checkNewAccount(String email, String username) {
        if (findByEmail(email) != null) {
            throw new ApiError(409, "Email already registered.");
        }
        if (findByUsername(username) != null) {
            throw new ApiError(409, "Username already taken.");
        }
    }

    private User findByEmail(String email) {
        for (User user : mUsers.values()) {
            if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User findByUsername(String username) {
        for (User user : mUsers.values()) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    private User newUser(String id, String email, String username) {
        User user = new User();
        user.id = id;
        user.email = email;
        user.username = username;
        user.pictures.add(DEFAULT_PICTURE);
        mUsers.put(id, user);
        return user;
    }

    private void setPassword(User user, String password) {
        byte[] salt = new byte[8];
        mRandom.nextBytes(salt);
        user.salt = b64(salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            return b64(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a session JWT whose payload holds id, username and email (AccountConverter). */
    private JsonObject session(User user) {
        String jwt = jwt(data("id", user.id, "username", user.username, "email", user.email));
        mSessions.put(jwt, user.id);
        return data("generalJwtKey", jwt);
    }

    private String jwt(JsonObject claims) {
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("jti", newId("t") + "-" + mRandom.nextInt(Integer.MAX_VALUE));
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
            return unsigned + "." + b64(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String newId(String prefix) {
        return prefix + (mNextId++);
    }

    private JsonObject onboarding() {
        JsonArray steps = new JsonArray();
        for (Contest contest : mContests.values()) {
            if (contest.onboarding && mUsers.containsKey(contest.star)) {
                steps.add(data("id", contest.id, "title", contest.name, "image_uri", url(contest.cover),
                        "user", userJson(mUsers.get(contest.star), null)));
            }
        }
        return data("contests", steps);
    }

    private JsonObject contactUs(Request r) {
        mMessages.add(data("email", r.required("email", "Email"), "content", r.required("content", "Message"),
                "userId", r.user.id));
        return data("msg", "Thank you for your message. We will get back to you soon.");
    }

    private JsonObject updateUser(Request r) {
        String userId = r.get("userId");
        if (userId != null && !userId.equals(r.user.id)) {
            throw new ApiError(403, "You can only edit your own profile.");
        }
        String username = r.get("username");
        if (username != null && !username.trim().isEmpty()) {
            User taken = findByUsername(username.trim());
            if (taken != null && taken != r.user) {
                throw new ApiError(409, "Username already taken.");
            }
            r.user.username = username.trim();
        }
        if (r.get("fullname") != null) {
            r.user.fullname = r.get("fullname");
        }
        if (r.get("biography") != null) {
            r.user.biography = r.get("biography");
        }
        return data("user", userJson(r.user, r.user));
    }

    /** Multipart parts named "pictures" replace the user's pictures, served from /files/pictures/. */
    private JsonObject uploadProfilePictures(Request r) {
        if (r.pictures.isEmpty()) {
            throw new ApiError(400, "No pictures were sent.");
        }
        List<String> pictures = new ArrayList<>();
        String batch = newId("p");
        for (int i = 0; i < r.pictures.size(); i++) {
            Blob picture = r.pictures.get(i);
            String path = "/files/pictures/" + r.user.id + "-" + batch + "-" + i
                    + (picture.type.equals("image/jpeg") ? ".jpg" : ".png");
            mFiles.put(path, picture);
            pictures.add(path);
        }
        r.user.pictures = pictures;
        return data("user", userJson(r.user, r.user));
    }

    // ---------------------------------------------------------------------------------------
    // Contests

    private Contest contest(Request r) {
        Contest contest = mContests.get(r.required("contestId", "Contest id"));
        if (contest == null) {
            throw new ApiError(404, "Contest not found.");
        }
        return contest;
    }

    private static boolean isActive(Contest contest) {
        long now = System.currentTimeMillis();
        return contest.start <= now && now < contest.end;
    }

    private JsonObject contests(Request r) {
        JsonArray contests = new JsonArray();
        for (Contest contest : page(new ArrayList<>(mContests.values()), r.page())) {
            contests.add(contestJson(contest, r.user));
        }
        return data("contests", contests);
    }

    /** The contest as the viewer sees it: is_user_in_top10 is the rank (1-10) of their best video. */
    private JsonObject contestJson(Contest contest, User viewer) {
        List<Video> ranked = rankedVideos(contest.id);
        int best = -1;
        for (int i = ranked.size() - 1; i >= 0; i--) {
            if (ranked.get(i).userId.equals(viewer.id)) {
                best = i;
            }
        }
        return data("id", contest.id, "name", contest.name, "title", contest.name,
                "start_date", contest.start, "end_date", contest.end, "is_active", isActive(contest),
                "cover", url(contest.cover), "sponsor_video", url(contest.sponsorVideo),
                "video_length", contest.videoLength, "video_count", ranked.size(),
                "seened", viewer.seenContests.contains(contest.id),
                "can_user_add_video", canAddVideo(contest, viewer) == null ? 1 : 0,
                "is_user_participating", best >= 0, "is_user_in_top10", best >= 0 && best < 10 ? best + 1 : 0,
                "user_image", best >= 0 ? url(viewer.pictures.get(0)) : null);
    }

    /** Null when the user may add a video to the contest, else the reason why not. */
    private String canAddVideo(Contest contest, User user) {
        if (System.currentTimeMillis() < contest.start) {
            return "This contest has not started yet.";
        }
        if (!isActive(contest)) {
            return "This contest is closed.";
        }
        int count = videos(v -> v.contestId.equals(contest.id) && v.userId.equals(user.id), NEWEST_FIRST).size();
        return count >= contest.maxVideos ? "You can add at most " + contest.maxVideos + " videos to this contest." : null;
    }

    private JsonObject contestRules(Request r) {
        Contest contest = contest(r);
        JsonObject rule = data("sponsor_video_url", url(contest.sponsorVideo), "description", contest.ruleText,
                "video_length", contest.videoLength, "video_count", contest.maxVideos);
        return data("contest", data("_id", contest.id, "rule", rule));
    }

    private JsonObject contestPrizes(Request r) {
        Contest contest = contest(r);
        return data("contest", data("_id", contest.id, "prizes", prizesJson(contest)));
    }

    /** The seed's prizes (already in the app's shape) with their image names made into URLs. */
    private JsonArray prizesJson(Contest contest) {
        JsonArray prizes = contest.prizes.deepCopy();
        for (JsonElement prize : prizes) {
            prize.getAsJsonObject().addProperty("image_uri", url("/media/" + prize.getAsJsonObject().get("image_uri").getAsString()));
        }
        return prizes;
    }

    private JsonObject contestAudio(Request r) {
        Contest contest = contest(r);
        JsonArray audios = contest.audios.deepCopy();
        for (JsonElement element : audios) {
            JsonObject audio = element.getAsJsonObject();
            audio.addProperty("uri", url("/media/" + audio.get("uri").getAsString()));
            audio.addProperty("cover_uri", url(contest.cover));
        }
        return data("audios", audios);
    }

    private JsonObject suggestContest(Request r) {
        String id = newId("s");
        mSuggestions.add(data("_id", id, "title", r.get("title"), "description", r.required("description", "Description"),
                "userId", r.user.id));
        return data("contest", data("_id", id));
    }

    private JsonObject updateContest(Request r) {
        Contest contest = contest(r);
        Boolean seen = r.bool("seen");
        if (Boolean.TRUE.equals(seen)) {
            r.user.seenContests.add(contest.id);
        } else if (Boolean.FALSE.equals(seen)) {
            r.user.seenContests.remove(contest.id);
        }
        JsonArray seenContests = new JsonArray();
        for (String id : r.user.seenContests) {
            seenContests.add(id);
        }
        return data("seen_contests", seenContests);
    }

    // ---------------------------------------------------------------------------------------
    // Videos and comments

    private Video video(String id) {
        Video video = id == null ? null : mVideos.get(id);
        if (video == null || !video.uploaded) {
            throw new ApiError(404, "Video not found.");
        }
        return video;
    }

    private static final Comparator<Video> NEWEST_FIRST = (a, b) -> Long.compare(b.created, a.created);
    private static final Comparator<Video> MOST_LIKED = (a, b) -> a.likes.size() != b.likes.size()
            ? b.likes.size() - a.likes.size() : Long.compare(a.created, b.created);

    /** The uploaded (visible) videos that pass the filter, in the given order. */
    private List<Video> videos(Predicate<Video> filter, Comparator<Video> order) {
        List<Video> videos = new ArrayList<>();
        for (Video video : mVideos.values()) {
            if (video.uploaded && filter.test(video)) {
                videos.add(video);
            }
        }
        videos.sort(order);
        return videos;
    }

    /** A contest's videos by likes (ties: earlier first); a video's position is its index + 1. */
    private List<Video> rankedVideos(String contestId) {
        return videos(v -> v.contestId.equals(contestId), MOST_LIKED);
    }

    private List<Video> todayVideos(String contestId) {
        LocalDate today = LocalDate.now();
        return videos(v -> v.contestId.equals(contestId)
                && Instant.ofEpochMilli(v.created).atZone(ZoneId.systemDefault()).toLocalDate().equals(today), NEWEST_FIRST);
    }

    private List<Video> userVideos(User user) {
        return videos(v -> v.userId.equals(user.id), NEWEST_FIRST);
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private JsonObject videos(Request r, List<Video> all) {
        JsonArray videos = new JsonArray();
        for (Video video : page(all, r.page())) {
            videos.add(videoJson(video, r.user));
        }
        return data("videos", videos);
    }

    private JsonObject videosByIds(Request r) {
        List<Video> videos = new ArrayList<>();
        List<String> ids = r.params.get("ids");
        if (ids == null) {
            videos = videos(v -> true, NEWEST_FIRST);
        } else {
            for (String id : ids) {
                Video video = mVideos.get(id);
                if (video != null && video.uploaded) {
                    videos.add(video);
                }
            }
        }
        JsonArray array = new JsonArray();
        for (Video video : videos) {
            array.add(videoJson(video, r.user));
        }
        return data("videos", array);
    }

    private JsonObject videoJson(Video video, User viewer) {
        Contest contest = mContests.get(video.contestId);
        int comments = 0;
        for (Comment comment : mComments.values()) {
            if (comment.videoId.equals(video.id)) {
                comments++;
            }
        }
        return data("_id", video.id, "description", video.description == null ? "" : video.description,
                "uri", url(video.uri), "cover", url(video.cover), "like_count", video.likes.size(),
                "comment_count", comments, "videoPosition", rankedVideos(video.contestId).indexOf(video) + 1,
                "liked", video.likes.contains(viewer.id), "user", userJson(mUsers.get(video.userId), viewer),
                "contest", contestJson(contest, viewer), "prizes", prizesJson(contest));
    }

    /** Creates a hidden video and hands out the two PUT URLs for its file and cover. */
    private JsonObject addVideo(Request r) {
        Contest contest = contest(r);
        String refused = canAddVideo(contest, r.user);
        if (refused != null) {
            throw new ApiError(403, refused);
        }
        Video video = new Video();
        video.id = newId("v");
        video.contestId = contest.id;
        video.userId = r.user.id;
        video.description = r.get("description");
        video.uri = "/files/videos/" + video.id + ".mp4";
        video.cover = "/files/covers/" + video.id + ".png";
        video.uploadKey = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
        video.created = System.currentTimeMillis();
        mVideos.put(video.id, video);
        return data("_id", video.id, "signature", data(
                "video", url("/upload/" + video.id + "/video?key=" + video.uploadKey),
                "thumbnail", url("/upload/" + video.id + "/thumbnail?key=" + video.uploadKey)));
    }

    private Video ownVideo(Request r) {
        Video video = mVideos.get(r.required("videoId", "Video id"));
        if (video == null) {
            throw new ApiError(404, "Video not found.");
        }
        if (!video.userId.equals(r.user.id)) {
            throw new ApiError(403, "This is not your video.");
        }
        return video;
    }

    private JsonObject updateVideo(Request r) {
        Video video = ownVideo(r);
        Boolean uploaded = r.bool("uploaded");
        if (Boolean.TRUE.equals(uploaded) && !video.uploaded && !mFiles.containsKey(video.uri)) {
            throw new ApiError(400, "The video file has not been uploaded.");
        }
        if (uploaded != null) {
            video.uploaded = uploaded;
        }
        if (r.get("description") != null) {
            video.description = r.get("description");
        }
        return data("_id", video.id);
    }

    private JsonObject deleteVideo(Request r) {
        Video video = ownVideo(r);
        mVideos.remove(video.id);
        mFiles.remove(video.uri);
        mFiles.remove(video.cover);
        mComments.values().removeIf(comment -> comment.videoId.equals(video.id));
        mNotifications.removeIf(notification -> video.id.equals(notification.videoId));
        return data("_id", video.id);
    }

    private JsonObject likeVideo(Request r) {
        Video video = video(r.required("videoId", "Video id"));
        if (!video.likes.remove(r.user.id)) {
            video.likes.add(r.user.id);
            notify(video.userId, r.user.id, 1, video.id, true);
        }
        return data("video", videoJson(video, r.user));
    }

    private JsonObject videoComments(Request r) {
        Video video = video(r.required("videoId", "Video id"));
        List<Comment> all = new ArrayList<>();
        for (Comment comment : mComments.values()) {
            if (comment.videoId.equals(video.id)) {
                all.add(comment);
            }
        }
        all.sort((a, b) -> Long.compare(b.created, a.created));
        JsonArray comments = new JsonArray();
        for (Comment comment : page(all, r.page())) {
            comments.add(commentJson(comment, r.user));
        }
        return data("comments", comments, "comments_count", all.size());
    }

    private JsonObject commentJson(Comment comment, User viewer) {
        return data("_id", comment.id, "text", comment.text, "like_count", comment.likes.size(),
                "liked", comment.likes.contains(viewer.id), "user", userJson(mUsers.get(comment.userId), viewer));
    }

    private JsonObject addVideoComment(Request r) {
        Video video = video(r.required("videoId", "Video id"));
        Comment comment = new Comment();
        comment.id = newId("m");
        comment.videoId = video.id;
        comment.userId = r.user.id;
        comment.text = r.required("commentText", "Comment text");
        comment.created = System.currentTimeMillis();
        mComments.put(comment.id, comment);
        notify(video.userId, r.user.id, 3, video.id, false);
        return data("comment", commentJson(comment, r.user));
    }

    private Comment comment(Request r) {
        Comment comment = mComments.get(r.required("commentId", "Comment id"));
        if (comment == null) {
            throw new ApiError(404, "Comment not found.");
        }
        return comment;
    }

    private JsonObject likeComment(Request r) {
        Comment comment = comment(r);
        if (!comment.likes.remove(r.user.id)) {
            comment.likes.add(r.user.id);
        }
        return data("comment", commentJson(comment, r.user));
    }

    /** Removes the comment; the answer is the removed comment marked is_deleted. */
    private JsonObject deleteVideoComment(Request r) {
        Comment comment = comment(r);
        if (!comment.userId.equals(r.user.id)) {
            throw new ApiError(403, "You can only delete your own comments.");
        }
        mComments.remove(comment.id);
        JsonObject deleted = commentJson(comment, r.user);
        deleted.addProperty("is_deleted", true);
        return data("comment", deleted);
    }

    // ---------------------------------------------------------------------------------------
    // Users, notifications and settings

    private User user(Request r, String param) {
        String id = r.get(param);
        if (id == null || id.isEmpty()) {
            return r.user;
        }
        User user = mUsers.get(id);
        if (user == null) {
            throw new ApiError(404, "User not found.");
        }
        return user;
    }

    /** The user as UserConverter reads it; "pictures" always holds at least one URL. */
    private JsonObject userJson(User user, User viewer) {
        List<Video> videos = userVideos(user);
        int likes = 0;
        for (Video video : videos) {
            likes += video.likes.size();
        }
        JsonArray pictures = new JsonArray();
        for (String picture : user.pictures) {
            pictures.add(url(picture));
        }
        return data("_id", user.id, "username", user.username, "fullname", user.fullname == null ? "" : user.fullname,
                "biography", user.biography == null ? "" : user.biography,
                "video_count", videos.size(), "liked_count", likes, "fan_count", fans(user).size(),
                "is_following", viewer != null && viewer.following.contains(user.id), "pictures", pictures);
    }

    private List<User> fans(User user) {
        List<User> fans = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (u.following.contains(user.id)) {
                fans.add(u);
            }
        }
        return fans;
    }

    private JsonObject users(String key, List<User> all, Request r) {
        JsonArray users = new JsonArray();
        for (User user : page(all, r.page())) {
            users.add(userJson(user, r.user));
        }
        return data(key, users);
    }

    private JsonObject searchByUsername(Request r) {
        String keyword = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase();
        List<User> found = new ArrayList<>();
        for (User user : mUsers.values()) {
            if (!keyword.isEmpty() && user.username.toLowerCase().contains(keyword)) {
                found.add(user);
            }
        }
        return users("users", found, r);
    }

    private JsonObject followUser(Request r) {
        User target = user(r, "userId");
        if (target == r.user) {
            throw new ApiError(400, "You cannot follow yourself.");
        }
        Boolean following = r.bool("following");
        if (following == null) {
            throw new ApiError(400, "Following is required.");
        }
        if (following && r.user.following.add(target.id)) {
            notify(target.id, r.user.id, 4, null, true);
        } else if (!following) {
            r.user.following.remove(target.id);
        }
        return data("updatedUser", data("_id", target.id, "fan_count", fans(target).size(),
                "is_following", r.user.following.contains(target.id)));
    }

    private JsonObject report(Request r) {
        String resourceId = r.required("resourceId", "Resource id");
        boolean isVideo = Boolean.TRUE.equals(r.bool("resourceType"));
        if (isVideo) {
            video(resourceId);
        } else if (!mComments.containsKey(resourceId)) {
            throw new ApiError(404, "Comment not found.");
        }
        String reportType = r.required("reportType", "Report type");
        if (!reportType.matches("[123]")) {
            throw new ApiError(400, "Unknown report type.");
        }
        String id = newId("r");
        mReports.add(data("_id", id, "resourceId", resourceId, "resourceType", isVideo ? "video" : "comment",
                "reportType", Integer.parseInt(reportType), "description", r.get("description"), "userId", r.user.id));
        return data("report", data("_id", id));
    }

    /**
     * Adds a notification for userId about fromUserId's action, never for one's own action. With
     * once, an existing notification for the same action is not repeated (like/unlike, refollow).
     */
    private void notify(String userId, String fromUserId, int type, String videoId, boolean once) {
        if (userId.equals(fromUserId)) {
            return;
        }
        if (once) {
            for (Notification n : mNotifications) {
                if (n.type == type && n.userId.equals(userId) && n.fromUserId.equals(fromUserId)
                        && (videoId == null || videoId.equals(n.videoId))) {
                    return;
                }
            }
        }
        Notification notification = new Notification();
        notification.id = newId("n");
        notification.userId = userId;
        notification.fromUserId = fromUserId;
        notification.type = type;
        notification.videoId = videoId;
        notification.created = System.currentTimeMillis();
        mNotifications.add(notification);
    }

    /** The caller's own notifications (the userId the app sends is its own), newest first. */
    private JsonObject notifications(Request r) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : mNotifications) {
            if (n.userId.equals(r.user.id)) {
                mine.add(0, n);
            }
        }
        JsonArray notifications = new JsonArray();
        for (Notification n : page(mine, r.page())) {
            // Likes and comments (types 1, 3): users + video; follows (type 4): user
            JsonObject from = userJson(mUsers.get(n.fromUserId), r.user);
            JsonObject resource;
            if (n.videoId != null) {
                JsonArray users = new JsonArray();
                users.add(from);
                Video video = mVideos.get(n.videoId);
                resource = data("users", users, "video", videoJson(video, r.user),
                        "contest", contestJson(mContests.get(video.contestId), r.user));
            } else {
                resource = data("user", from);
            }
            notifications.add(data("_id", n.id, "type", n.type, "seen", n.seen, "resource", resource));
        }
        return data("notifications", notifications);
    }

    private JsonObject notificationsCount(Request r) {
        int count = 0;
        for (Notification n : mNotifications) {
            if (n.userId.equals(r.user.id) && !n.seen) {
                count++;
            }
        }
        return data("count", count);
    }

    private JsonObject notificationSeen(Request r) {
        String id = r.required("notificationId", "Notification id");
        for (Notification n : mNotifications) {
            if (n.id.equals(id) && n.userId.equals(r.user.id)) {
                n.seen = true;
                return data("_id", n.id, "seen", true);
            }
        }
        throw new ApiError(404, "Notification not found.");
    }

    private JsonObject updateFcmToken(Request r) {
        r.user.fcmToken = r.required("fcmToken", "Token");
        return data("user", userJson(r.user, r.user));
    }

    private JsonObject settings(User user) {
        return data("info", data("pushEnabled", user.pushEnabled));
    }

    private JsonObject updateSettings(Request r) {
        Boolean pushEnabled = r.bool("pushEnabled");
        if (pushEnabled != null) {
            r.user.pushEnabled = pushEnabled;
        }
        return settings(r.user);
    }

    private String url(String path) {
        return mBaseUrl + path;
    }
}
