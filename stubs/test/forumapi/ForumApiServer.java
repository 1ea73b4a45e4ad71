// Stand-in for the forum site's API server, which can't be reached here: a small working server on
// loopback (through MockWebServer) for c/s/login, c/f/forum/like and c/c/forum/sign. It holds the
// accounts, followed forums, deleted forums and today's signs that its caller gives it, answers
// from that state, and checks each request's sign field the way the app computes it.
package forumapi;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumApiServer extends Dispatcher {

    public static class Forum {
        final int id;
        final String name;
        final int levelId;
        final int curScore;
        final int levelupScore;
        final String avatar;

        public Forum(int id, String name, int levelId, int curScore, int levelupScore, String avatar) {
            this.id = id;
            this.name = name;
            this.levelId = levelId;
            this.curScore = curScore;
            this.levelupScore = levelupScore;
            this.avatar = avatar;
        }
    }

    private static class Account {
        final String id;
        final String name;
        final List<Forum> follows = new ArrayList<>();
        final Set<Integer> signedToday = new HashSet<>();
        String tbs;

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Account> accountsByBduss = new HashMap<>();
    private final Set<Integer> deletedForums = new HashSet<>();
    /** The path of each request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ForumApiServer() throws IOException {
        server.setDispatcher(this);
        server.start();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public synchronized ForumApiServer addAccount(String bduss, String id, String name) {
        accountsByBduss.put(bduss, new Account(id, name));
        return this;
    }

    public synchronized ForumApiServer follow(String bduss, Forum forum) {
        accountsByBduss.get(bduss).follows.add(forum);
        return this;
    }

    /** The forum no longer exists; accounts that follow it still list it. */
    public synchronized void deleteForum(int forumId) {
        deletedForums.add(forumId);
    }

    /** The ids of the forums this account has signed today; callers may add to it. */
    public synchronized Set<Integer> signedToday(String bduss) {
        return accountsByBduss.get(bduss).signedToday;
    }

    /** A client whose requests go to this server instead of the site, with the given cookies. */
    public OkHttpClient client(CookieJar cookieJar) {
        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(server.url(chain.request().url().encodedPath())).build()))
                .build();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request.getPath());
        try {
            Map<String, String> form = parseForm(request.getBody().readUtf8());
            if (!sign(form).equals(form.get("sign"))) {
                return error(1, "sign error");
            }
            switch (request.getPath()) {
                case "/c/s/login":
                    return login(accountsByBduss.get(form.get("bdusstoken")));
                case "/c/f/forum/like":
                    return likeForums(accountsByBduss.get(cookie(request, "BDUSS")));
                case "/c/c/forum/sign":
                    return signForum(accountsByBduss.get(cookie(request, "BDUSS")), form);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private MockResponse login(Account account) throws JSONException {
        if (account == null) {
            return error(1, "user not login");
        }
        account.tbs = UUID.randomUUID().toString().replace("-", "");
        // Returns only the user's id and name and the tbs token; the site's login reply holds many
        // more fields.
        return ok(new JSONObject()
                .put("user", new JSONObject().put("id", account.id).put("name", account.name))
                .put("anti", new JSONObject().put("tbs", account.tbs)));
    }

    private MockResponse likeForums(Account account) throws JSONException {
        if (account == null) {
            return error(1, "user not login");
        }
        JSONArray forums = new JSONArray();
        for (Forum forum : account.follows) {
            forums.put(new JSONObject().put("id", forum.id).put("name", forum.name)
                    .put("level_id", forum.levelId).put("cur_score", forum.curScore)
                    .put("levelup_score", forum.levelupScore).put("avatar", forum.avatar));
        }
        // Puts every followed forum in one reply and ignores any paging fields, whereas the site
        // splits this list into pages and reports whether more remain.
        return ok(new JSONObject().put("error_code", 0)
                .put("forum_list", new JSONObject().put("non-gconforum", forums)));
    }

    private MockResponse signForum(Account account, Map<String, String> form) throws JSONException {
        if (account == null || account.tbs == null || !account.tbs.equals(form.get("tbs"))) {
            return error(1, "need login");
        }
        int forumId = Integer.parseInt(form.get("fid"));
        if (deletedForums.contains(forumId)) {
            return error(340006, "forum does not exist");
        }
        for (Forum forum : account.follows) {
            if (forum.id == forumId && forum.name.equals(form.get("kw"))) {
                if (!account.signedToday.add(forumId)) {
                    return error(160002, "already signed");
                }
                // A successful sign reports only levelup_score in user_info here; the site's reply
                // also carries fields such as the points the sign earned.
                return ok(new JSONObject().put("error_code", 0)
                        .put("user_info", new JSONObject().put("levelup_score", forum.levelupScore)));
            }
        }
        return error(3, "not followed");
    }

    private static MockResponse ok(JSONObject body) {
        return new MockResponse().setBody(body.toString());
    }

    private static MockResponse error(int code, String message) throws JSONException {
        return ok(new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static String cookie(RecordedRequest request, String name) {
        String header = request.getHeader("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return parts[1];
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                try {
                    form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return form;
    }

    /** MD5, in upper case, of every field but sign, sorted by key as key=value, and the salt. */
    private static String sign(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        text.append("tiebaclient!!!");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
