/*
 * Runs a JSON-over-HTTP server on a free loopback port whose handler tries routes in the order
 * they were registered, each a method plus a regular expression over the path without its leading
 * slash; the first match answers 200, a thrown Fail gives its own status and message, and no match
 * gives 404. Each request is parsed into parameters from the query, a form body or multipart
 * parts. Login state is a map from issued tokens to user ids, and one-time facts such as follows,
 * memberships, captcha passes, received coupons and finished tasks live in a shared set. The
 * constructor reads the seed, users and course tasks before registering routes and starting, so
 * handlers always see a filled store.
 */
package school;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the school's HTTP server, not the real one: serves the paths of the app's API interfaces
 * on a free loopback port from memory, seeded from stubs/seed.json, and checks passwords, codes, tokens.
 */
public class SchoolServer {
    public final String url;
    /** Requests served by path; the SMS codes sent and the captchas' answers, as the user sees them. */
    public final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Integer> captchas = new HashMap<>();
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Object> store = new HashMap<>();
    private final Set<String> done = new HashSet<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final Random random = new Random();

    public SchoolServer() throws IOException {
        seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement user : seed.getAsJsonArray("users")) {
            secrets.put("password:" + user.getAsJsonObject().get("id"), user.getAsJsonObject().remove("password").getAsString());
            users.put(user.getAsJsonObject().get("id").getAsInt(), user.getAsJsonObject());
        }
        seed.getAsJsonArray("members").forEach(m -> done.add("member:" + m.getAsString()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        for (JsonElement course : seed.getAsJsonArray("courses")) {
            store.put("course:" + course.getAsJsonObject().get("id"), course);
            store.put("tasks:" + course.getAsJsonObject().get("id"), new ArrayList<JsonObject>());
            collectTasks(course.getAsJsonObject().get("id").getAsInt(), course.getAsJsonObject().getAsJsonArray("items"));
        }
        routes();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void collectTasks(int courseId, JsonArray items) {
        for (JsonElement item : items) {
            for (JsonElement e : item.getAsJsonObject().has("tasks") ? item.getAsJsonObject().getAsJsonArray("tasks") : new JsonArray()) {
                JsonObject task = e.getAsJsonObject();
                task.addProperty("courseId", courseId);
                for (String link : new String[]{"mediaUri", "courseUrl"}) {
                    if (task.has(link)) {
                        task.addProperty(link, url + task.get(link).getAsString());
                    }
                }
                store.put("task:" + task.get("id"), task);
                ((List<JsonObject>) store.get("tasks:" + courseId)).add(task);
            }
            if (item.getAsJsonObject().has("children")) {
                collectTasks(courseId, item.getAsJsonObject().getAsJsonArray("children"));
            }
        }
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void on(String method, String path, Function<Request, Object> handler) {
        routes.add(new Object[]{method, Pattern.compile(path), handler});
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        hits.merge(path, 1, Integer::sum);
        int status = 404;
        Object body = obj("error", obj("message", "no such path"));
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(ex.getRequestMethod()) && m.matches()) {
                try {
                    body = ((Function<Request, Object>) route[2]).apply(new Request(ex, m));
                    status = 200;
                } catch (Fail f) {
                    status = f.status;
                    body = obj("error", obj("message", f.getMessage()));
                }
                break;
            }
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private class Request {
        final HttpExchange ex;
        final Matcher path;
        final Map<String, List<String>> params = new HashMap<>();
        final boolean v3;

        Request(HttpExchange ex, Matcher path) throws IOException {
            this.ex = ex;
            this.path = path;
            v3 = path.group().startsWith("api/");
            parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
            // a multipart part's value is its content; a file part's is its size
            for (String part : type.startsWith("multipart/") ? body.split("--" + type.replaceAll(".*boundary=", "")) : new String[0]) {
                Matcher name = Pattern.compile("name=\"([^\"]+)\"(; filename)?").matcher(part);
                if (name.find()) {
                    String content = part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2);
                    params.put(name.group(1), List.of(name.group(2) == null ? content : String.valueOf(content.length())));
                }
            }
        }

        private void parse(String query) {
            for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        String p(String name) {
            return params.containsKey(name) ? params.get(name).get(0) : null;
        }

        int i(String name) {
            return Integer.parseInt(p(name));
        }

        int g(int group) {
            return Integer.parseInt(path.group(group));
        }

        String token() {
            return ex.getRequestHeaders().getFirst("X-Auth-Token");
        }

        JsonObject user() {
            if (!store.containsKey("token:" + token())) {
                throw new Fail(401, "请重新登录");
            }
            return users.get((Integer) store.get("token:" + token()));
        }

        int uid() {
            return user().get("id").getAsInt();
        }

        /** The user's own password, or 403. */
        void checkPassword(String password) {
            if (!password(uid()).equals(password)) {
                throw new Fail(403, "密码错误");
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private String password(int uid) {
        return secrets.get("password:" + uid);
    }

    private JsonObject task(int id) {
        return (JsonObject) store.get("task:" + id);
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> tasks(int courseId) {
        return (List<JsonObject>) store.get("tasks:" + courseId);
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        store.put("token:" + token, user.get("id").getAsInt());
        return obj("token", token, "user", user);
    }

    private boolean logout(Request r) {
        r.user();
        return store.remove("token:" + r.token()) != null;
    }

    private JsonObject find(String field, String value) {
        for (JsonObject user : users.values()) {
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject orFail(JsonObject found) {
        if (found == null) {
            throw new Fail(404, "不存在");
        }
        return found;
    }

    /** The user of a nickname, mobile or email, if the password is theirs. */
    private JsonObject checkPassword(String login, String password) {
        for (String field : new String[]{"nickname", "mobile", "email"}) {
            JsonObject user = find(field, login);
            if (user != null && password(user.get("id").getAsInt()).equals(password)) {
                return user;
            }
        }
        throw new Fail(403, "用户名或密码错误");
    }

    private void checkCode(String mobile, String code) {
        if (code == null || !code.equals(codes.remove(mobile))) {
            throw new Fail(400, "验证码错误");
        }
    }

    private JsonObject findOrCreate(String field, String value, String nickname, String password) {
        if (find(field, value) == null) {
            int id = users.keySet().stream().reduce(0, Math::max) + 1;
            users.put(id, obj("id", id, "nickname", nickname == null ? value : nickname, field, value));
            secrets.put("password:" + id, password == null ? UUID.randomUUID().toString() : password);
        }
        return find(field, value);
    }

    private JsonObject register(Request r) {
        String field = r.p("mobile") == null ? "email" : "mobile";
        if (find(field, r.p(field)) != null) {
            throw new Fail(400, "该账号已注册");
        }
        if (r.p("mobile") != null) {
            checkCode(r.p("mobile"), r.p("smsCode"));
        }
        return findOrCreate(field, r.p(field), r.p("nickname"), r.p("password"));
    }

    private JsonObject setPayPassword(Request r) {
        if (!r.p("password").equals(r.p("surePassword"))) {
            throw new Fail(400, "两次密码不一致");
        }
        secrets.put("pay:" + r.uid(), r.p("password"));
        return obj("success", true);
    }

    private JsonObject progress(int uid, int courseId) {
        JsonObject next = null;
        int finished = 0;
        for (JsonObject task : tasks(courseId)) {
            if (done.contains("finish:" + uid + ":" + task.get("id"))) {
                finished++;
            } else if (next == null) {
                next = task;
            }
        }
        return obj("progress", finished * 100 / tasks(courseId).size(), "nextTask", next);
    }

    private JsonObject replay(JsonObject task) {
        if (!task.has("replays")) {
            return obj("error", "回放尚未生成");
        }
        JsonArray replays = task.getAsJsonArray("replays").deepCopy();
        for (int i = 0; i < replays.size(); i++) {
            replays.get(i).getAsJsonObject().addProperty("url", url + "/replay/" + task.get("id") + "/" + i);
        }
        return obj("replays", replays);
    }

    private JsonArray page(JsonArray all, Request r) {
        JsonArray page = new JsonArray();
        for (int i = r.i("offset"); i < Math.min(all.size(), r.i("offset") + r.i("limit")); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private void routes() {
        // login and the session
        on("POST", "api/tokens", r -> {
            if ("token".equals(r.p("type"))) {
                return obj("token", r.token(), "user", r.user());
            }
            String[] basic = new String(Base64.getDecoder().decode(r.ex.getRequestHeaders().getFirst("Authorization").substring(6)), StandardCharsets.UTF_8).split(":", 2);
            return login(checkPassword(basic[0], basic[1]));
        });
        on("DELETE", "api/tokens", r -> obj("success", logout(r)));
        on("POST", "mapi_v2/User/logout", this::logout);
        on("POST", "mapi_v2/User/login", r -> login(checkPassword(r.p("username"), "1".equals(r.p("encrypt"))
                ? org.xxtea.XXTEA.decryptBase64StringToString(r.p("password"), url.substring(7)) : r.p("password"))));
        on("GET", "mapi_v2/User/qrcode_login", r -> {
            if (!store.containsKey("token:" + r.p("token"))) {
                throw new Fail(401, "二维码已失效");
            }
            return login(users.get((Integer) store.get("token:" + r.p("token"))));
        });
        on("POST", "mapi_v2/User/bind_login", r -> login(findOrCreate("openid", r.p("type") + ":" + r.p("id"), r.p("name"), null)));
        on("POST", "mapi_v2/User/smsLogin", r -> {
            checkCode(r.p("mobile"), r.p("smsCode"));
            return login(findOrCreate("mobile", r.p("mobile"), null, null));
        });
        on("GET", "mapi_v2/User/loginWithToken", r -> obj("token", r.token(), "user", r.user(), "site", obj("name", seed.getAsJsonObject("site").get("name"), "url", url + "/mapi_v2", "host", url)));
        on("GET", "(api|mapi_v2)/me", Request::user);
        on("GET", "api/settings/site", r -> obj("site", obj("name", seed.getAsJsonObject("site").get("name"), "url", url), "mobile", seed.get("site")));
        // codes and registration
        on("POST", "mapi_v2/sms/send", r -> {
            if (r.p("ticket") != null && !done.remove("captcha:" + r.p("ticket"))) {
                throw new Fail(400, "请先完成滑动验证");
            }
            codes.put(r.p("mobile"), String.format("%06d", random.nextInt(1000000)));
            return obj("smsToken", UUID.randomUUID().toString());
        });
        on("GET", "mapi_v2/drag_captcha", r -> {
            String token = UUID.randomUUID().toString();
            captchas.put(token, 20 + random.nextInt(200));
            return obj("token", token);
        });
        on("GET", "mapi_v2/drag_captcha/([^:]+):(\\d+)", r -> {
            Integer x = captchas.remove(r.path.group(1));
            if (x == null || Math.abs(x - r.g(2)) > 5) {
                throw new Fail(400, "验证失败");
            }
            done.add("captcha:" + r.path.group(1));
            return obj("token", r.path.group(1), "status", "ok");
        });
        on("POST", "mapi_v2/User/register", r -> login(register(r)));
        on("POST", "mapi_v2/users", this::register);
        // passwords and the account
        on("POST", "mapi_v2/User/changePassword", r -> {
            r.checkPassword(r.p("oldPassword"));
            return secrets.put("password:" + r.uid(), r.p("newPassword")) != null;
        });
        on("POST", "mapi_v2/User/resetPassword", r -> {
            checkCode(r.p("mobile"), r.p("smsCode"));
            JsonObject user = orFail(find("mobile", r.p("mobile")));
            secrets.put("password:" + user.get("id"), r.p("password"));
            return user;
        });
        on("GET", "mapi_v2/User/resetPasswordByMail", r -> orFail(find("email", r.p("email"))));
        on("POST", "mapi_v2/me/pay_password", r -> {
            r.checkPassword(r.p("loginPassword"));
            return setPayPassword(r);
        });
        on("PUT", "mapi_v2/me/pay_password", r -> {
            if (!r.p("oldPassword").equals(secrets.get("pay:" + r.uid()))) {
                throw new Fail(403, "原支付密码错误");
            }
            return setPayPassword(r);
        });
        on("POST", "mapi_v2/me/emails", r -> {
            r.user().addProperty("email", r.p("email"));
            return obj("success", true);
        });
        on("GET", "mapi_v2/me/destroy_account", r -> obj("status", secrets.getOrDefault("destroy:" + r.uid(), "none")));
        on("POST", "mapi_v2/me/password_validate", r -> obj("success", password(r.uid()).equals(r.p("password"))));
        on("POST", "mapi_v2/me/destroy_account", r -> {
            r.checkPassword(r.p("password"));
            secrets.put("destroy:" + r.uid(), "applied");
            return obj("status", "applied");
        });
        on("DELETE", "mapi_v2/me/destroy_account", r -> obj("status", secrets.remove("destroy:" + r.uid()) == null ? "none" : "cancelled"));
        // friends
        on("POST", "(api/me/friendships|mapi_v2/User/follow)/(\\d+)", r -> {
            if (!users.containsKey(r.g(2)) || !done.add("follow:" + r.uid() + ">" + r.g(2))) {
                return obj("success", false);
            }
            ((JsonArray) store.computeIfAbsent("notices:" + r.g(2), k -> new JsonArray())).add(obj("createdTime", java.time.Instant.now().toString(),
                    r.v3 ? "data" : "content", r.user().get("nickname").getAsString() + " 关注了你"));
            return obj("success", true);
        });
        on("GET", "(api/users|mapi_v2/User/searchUsers)", r -> {
            JsonArray found = new JsonArray();
            users.values().stream().filter(user -> (user.get("nickname") + " " + user.get("mobile")).contains(r.p("q"))).forEach(found::add);
            return r.v3 ? found : obj("mobile", found);
        });
        on("GET", "(api/me|mapi_v2/User)/friendships", r -> {
            List<String> relations = new ArrayList<>();
            for (String id : String.join(",", r.params.getOrDefault("toIds", new ArrayList<>())).split(",")) {
                if (!id.isEmpty()) {
                    boolean following = done.contains("follow:" + r.uid() + ">" + id), follower = done.contains("follow:" + id + ">" + r.uid());
                    relations.add(following ? (follower ? "friend" : "following") : (follower ? "follower" : "none"));
                }
            }
            return relations;
        });
        on("GET", "(api/me|mapi_v2/User)/notifications", r -> obj("data", (r.v3 ? "friend" : "user-follow").equals(r.p("type"))
                ? page((JsonArray) store.getOrDefault("notices:" + r.uid(), new JsonArray()), r) : new JsonArray()));
        on("GET", "mapi_v2/User/getUser", r -> orFail(find(r.p("field"), r.p("value"))));
        on("GET", "(api|mapi_v2)/users/(\\d+)", r -> orFail(users.get(r.g(2))));
        // the user's courses
        on("GET", "(mapi_v2/courses|api/me/course_members)/(\\d+)(/member)?", r -> done.contains("member:" + r.uid() + ":" + r.g(2)) ? obj("user", r.user()) : obj());
        on("GET", "mapi_v2/courses/(\\d+)/progress", r -> progress(r.uid(), r.g(1)));
        on("POST", "mapi_v2/courses/(\\d+)/exit", r -> obj("success", done.remove("member:" + r.uid() + ":" + r.g(1))));
        on("GET", "api/me/favorite_course_sets", r -> {
            JsonArray favorites = new JsonArray();
            for (JsonElement id : Objects.requireNonNullElse(seed.getAsJsonObject("favorites").getAsJsonArray(String.valueOf(r.uid())), new JsonArray())) {
                favorites.add(obj("id", id, "title", ((JsonObject) store.get("course:" + id)).get("title")));
            }
            return obj("data", page(favorites, r));
        });
        on("POST", "mapi_v2/coupons/([^/]+)/receive", r -> {
            JsonElement rate = seed.getAsJsonObject("coupons").get(r.path.group(1));
            if (rate == null || !done.add("coupon:" + r.uid() + ":" + r.path.group(1))) {
                throw new Fail(400, "优惠券不可领取");
            }
            return obj("code", r.path.group(1), "rate", rate, "status", "received");
        });
        on("POST", "mapi_v2/me/footprints", r -> obj("targetType", r.p("targetType"), "targetId", r.i("targetId"), "action", r.p("action"), "userId", r.uid()));
        // uploads
        on("POST", "mapi_v2/me/avatar", r -> {
            r.user().addProperty("avatar", url + "/files/avatar-" + r.uid());
            return obj("url", r.user().get("avatar"), "size", r.i("file"));
        });
        on("POST", "mapi_v2/face_sessions", r -> {
            String id = UUID.randomUUID().toString().substring(0, 8);
            store.put("face:" + id, obj("id", id, "status", "created", "images", 0, "upload", obj("form", obj("key", id))));
            store.put("face:" + r.uid() + ":" + r.p("type"), store.get("face:" + id));
            return store.get("face:" + id);
        });
        on("GET", "mapi_v2/face_sessions", r -> orFail((JsonObject) store.get("face:" + r.uid() + ":" + r.p("type"))));
        on("POST", "mapi_v2/face_sessions/upload", r -> {
            JsonObject session = orFail((JsonObject) store.get("face:" + r.p("key")));
            session.addProperty("images", session.get("images").getAsInt() + (r.i("file") > 0 ? 1 : 0));
            return obj("key", r.p("key"), "images", session.get("images"));
        });
        on("POST", "mapi_v2/face_sessions/([^/]+)/finish", r -> {
            JsonObject session = orFail((JsonObject) store.get("face:" + r.path.group(1)));
            session.addProperty("status", session.get("images").getAsInt() == r.i("count") ? "finished" : "failed");
            return obj("status", session.get("status"), "faceId", r.p("faceId"));
        });
        // courses and tasks
        on("GET", "api/courses/(\\d+)/item_with_lessons", r -> ((JsonObject) store.get("course:" + r.g(1))).get("items"));
        on("GET", "api/(open_)?courses/(\\d+)", r -> {
            JsonObject course = (JsonObject) store.get("course:" + r.g(2));
            return course == null ? null : obj("id", course.get("id"), "title", course.get("title"), "enableFinish", course.get("enableFinish"),
                    "lesson", r.path.group(1) == null ? null : tasks(r.g(2)).get(0));
        });
        on("GET", "api/courses/(\\d+)/tasks/(\\d+)", r -> task(r.g(2)) != null && task(r.g(2)).get("courseId").getAsInt() == r.g(1) ? task(r.g(2)) : null);
        on("GET", "api/tasks/(\\d+)", r -> {
            JsonObject lesson = task(r.g(1)).deepCopy();
            if (String.valueOf(lesson.get("mediaConvertStatus")).contains("doing")) {
                lesson.add("error", obj("message", "视频正在转码"));
            }
            return lesson;
        });
        on("POST", "api/courses/(\\d+)/tasks/(\\d+)/finish", r -> obj("status", done.add("finish:" + r.uid() + ":" + r.g(2)) ? "finish" : "finished"));
        on("POST", "api/(open_)?lessons/(\\d+)/live_tickets", r -> obj("no", UUID.randomUUID().toString().substring(0, 8)));
        on("GET", "api/(open_)?lessons/(\\d+)/live_tickets/([^/]+)", r -> {
            JsonObject ticket = obj("no", r.path.group(3));
            if ((Integer) store.merge("poll:" + r.path.group(3), 1, (a, b) -> (Integer) a + 1) >= 3) {
                ticket.add("extra", obj("provider", "school"));
                ticket.add("user", store.containsKey("token:" + r.token()) ? r.user() : obj());
                ticket.addProperty("url", url + "/live/" + r.g(2) + "?ticket=" + r.path.group(3));
                ticket.add("nonsupport", task(r.g(2)).get("nonsupport"));
            }
            return ticket;
        });
        on("GET", "api/lessons/(\\d+)/replay", r -> replay(task(r.g(1))));
        on("GET", "api/open_courses/(\\d+)/lessons/(\\d+)/replay", r -> replay(task(r.g(2))));
    }
}
