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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the school's HTTP server, the app's only outside party; not the real server. It serves
 * the paths of the app's API interfaces on a free loopback port, keeps its state in memory (seeded
 * from stubs/seed.json) and does the work itself: passwords, SMS codes, captchas, tokens (401 for an
 * unknown one), follows, course progress, live tickets that fill in after a few polls, uploads.
 */
public class SchoolServer {
    public final String url;
    /** Requests served, by path. */
    public final Map<String, Integer> hits = new HashMap<>();
    /** The last SMS code sent to each mobile, and each drag captcha's answer, as the user sees them. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Integer> captchas = new HashMap<>();
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, String> payPasswords = new HashMap<>();
    private final Map<Integer, String> destroys = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> polls = new HashMap<>();
    private final Map<Integer, JsonArray> notices = new HashMap<>();
    private final Map<Integer, JsonObject> courses = new HashMap<>();
    private final Map<Integer, List<JsonObject>> courseTasks = new HashMap<>();
    private final Map<Integer, JsonObject> tasks = new HashMap<>();
    private final Map<String, JsonObject> faces = new HashMap<>();
    private final Set<String> done = new HashSet<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final Random random = new Random();

    public SchoolServer() throws IOException {
        seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            passwords.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().remove("password").getAsString());
        }
        seed.getAsJsonArray("members").forEach(m -> done.add("member:" + m.getAsString()));
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            courses.put(id, e.getAsJsonObject());
            courseTasks.put(id, new ArrayList<>());
            collectTasks(id, e.getAsJsonObject().getAsJsonArray("items"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        routes();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void collectTasks(int courseId, JsonArray items) {
        for (JsonElement e : items) {
            for (JsonElement t : e.getAsJsonObject().has("tasks") ? e.getAsJsonObject().getAsJsonArray("tasks") : new JsonArray()) {
                t.getAsJsonObject().addProperty("courseId", courseId);
                tasks.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject());
                courseTasks.get(courseId).add(t.getAsJsonObject());
            }
            if (e.getAsJsonObject().has("children")) {
                collectTasks(courseId, e.getAsJsonObject().getAsJsonArray("children"));
            }
        }
    }

    private interface Handler {
        Object handle(Request r) throws Fail;
    }

    private static class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(path), handler});
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        hits.merge(path, 1, Integer::sum);
        int status = 404;
        Object body = obj("error", obj("message", "no such path"));
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(ex.getRequestMethod()) && m.matches()) {
                try {
                    body = ((Handler) route[2]).handle(new Request(ex, m));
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
        final Map<String, Integer> fileSizes = new HashMap<>();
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
            for (String part : type.startsWith("multipart/") ? body.split("--" + type.replaceAll(".*boundary=", "")) : new String[0]) {
                Matcher name = Pattern.compile("name=\"([^\"]+)\"(; filename)?").matcher(part);
                int start = part.indexOf("\r\n\r\n") + 4;
                if (name.find() && start > 4) {
                    params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(part.substring(start, part.length() - 2));
                    fileSizes.put(name.group(1), part.length() - 2 - start);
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

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject user() throws Fail {
            if (!tokens.containsKey(header("X-Auth-Token"))) {
                throw new Fail(401, "请重新登录");
            }
            return users.get(tokens.get(header("X-Auth-Token")));
        }

        int uid() throws Fail {
            return user().get("id").getAsInt();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        return obj("token", token, "user", user);
    }

    private JsonObject find(String field, String value) throws Fail {
        for (JsonObject user : users.values()) {
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        throw new Fail(404, "用户不存在");
    }

    /** The user of a nickname, mobile or email, if the password is theirs. */
    private JsonObject checkPassword(String login, String password) throws Fail {
        for (String field : new String[]{"nickname", "mobile", "email"}) {
            try {
                JsonObject user = find(field, login);
                if (passwords.get(user.get("id").getAsInt()).equals(password)) {
                    return user;
                }
            } catch (Fail notThisField) {
                // try the next field
            }
        }
        throw new Fail(403, "用户名或密码错误");
    }

    private void checkCode(String mobile, String code) throws Fail {
        if (code == null || !code.equals(codes.remove(mobile))) {
            throw new Fail(400, "验证码错误");
        }
    }

    private JsonObject findOrCreate(String field, String value, String nickname, String password) {
        try {
            return find(field, value);
        } catch (Fail notFound) {
            int id = users.size() + 1;
            users.put(id, obj("id", id, "nickname", nickname == null ? value : nickname, field, value));
            passwords.put(id, password == null ? UUID.randomUUID().toString() : password);
            return users.get(id);
        }
    }

    private JsonObject register(Request r) throws Fail {
        if (r.p("mobile") == null) {
            return findOrCreate("email", r.p("email"), r.p("nickname"), r.p("password"));
        }
        checkCode(r.p("mobile"), r.p("smsCode"));
        return findOrCreate("mobile", r.p("mobile"), r.p("nickname"), r.p("password"));
    }

    private JsonObject setPayPassword(Request r) throws Fail {
        if (!r.p("password").equals(r.p("surePassword"))) {
            throw new Fail(400, "两次密码不一致");
        }
        payPasswords.put(r.uid(), r.p("password"));
        return obj("success", true);
    }

    private JsonObject progress(int uid, int courseId) {
        JsonObject next = null;
        int finished = 0;
        for (JsonObject task : courseTasks.get(courseId)) {
            if (done.contains("finish:" + uid + ":" + task.get("id").getAsInt())) {
                finished++;
            } else if (next == null) {
                next = task;
            }
        }
        return obj("progress", finished * 100 / courseTasks.get(courseId).size(), "nextTask", next);
    }

    private JsonObject replay(JsonObject task) {
        if (task.has("nonsupport")) {
            return obj("nonsupport", true);
        }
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
                return obj("token", r.header("X-Auth-Token"), "user", r.user());
            }
            String[] basic = new String(Base64.getDecoder().decode(r.header("Authorization").substring(6)), StandardCharsets.UTF_8).split(":", 2);
            return login(checkPassword(basic[0], basic[1]));
        });
        on("DELETE", "api/tokens", r -> obj("success", tokens.values().remove(r.uid())));
        on("POST", "mapi_v2/User/logout", r -> tokens.values().remove(r.uid()));
        on("POST", "mapi_v2/User/login", r -> login(checkPassword(r.p("username"), "1".equals(r.p("encrypt"))
                ? org.xxtea.XXTEA.decryptBase64StringToString(r.p("password"), url.substring(7)) : r.p("password"))));
        on("GET", "mapi_v2/User/qrcode_login", r -> {
            if (!tokens.containsKey(r.p("token"))) {
                throw new Fail(401, "二维码已失效");
            }
            return login(users.get(tokens.get(r.p("token"))));
        });
        on("POST", "mapi_v2/User/bind_login", r -> login(findOrCreate("openid", r.p("type") + ":" + r.p("id"), r.p("name"), null)));
        on("POST", "mapi_v2/User/smsLogin", r -> {
            checkCode(r.p("mobile"), r.p("smsCode"));
            return login(findOrCreate("mobile", r.p("mobile"), null, null));
        });
        on("GET", "mapi_v2/User/loginWithToken", r -> obj("token", r.header("X-Auth-Token"), "user", r.user()));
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
            checkPassword(r.user().get("nickname").getAsString(), r.p("oldPassword"));
            passwords.put(r.uid(), r.p("newPassword"));
            return true;
        });
        on("POST", "mapi_v2/User/resetPassword", r -> {
            checkCode(r.p("mobile"), r.p("smsCode"));
            passwords.put(find("mobile", r.p("mobile")).get("id").getAsInt(), r.p("password"));
            return find("mobile", r.p("mobile"));
        });
        on("GET", "mapi_v2/User/resetPasswordByMail", r -> find("email", r.p("email")));
        on("POST", "mapi_v2/me/pay_password", r -> {
            checkPassword(r.user().get("nickname").getAsString(), r.p("loginPassword"));
            return setPayPassword(r);
        });
        on("PUT", "mapi_v2/me/pay_password", r -> {
            if (!r.p("oldPassword").equals(payPasswords.get(r.uid()))) {
                throw new Fail(403, "原支付密码错误");
            }
            return setPayPassword(r);
        });
        on("POST", "mapi_v2/me/emails", r -> {
            r.user().addProperty("email", r.p("email"));
            return obj("success", true);
        });
        on("GET", "mapi_v2/me/destroy_account", r -> obj("status", destroys.getOrDefault(r.uid(), "none")));
        on("POST", "mapi_v2/me/password_validate", r -> obj("success", passwords.get(r.uid()).equals(r.p("password"))));
        on("POST", "mapi_v2/me/destroy_account", r -> {
            checkPassword(r.user().get("nickname").getAsString(), r.p("password"));
            destroys.put(r.uid(), "applied");
            return obj("status", "applied");
        });
        on("DELETE", "mapi_v2/me/destroy_account", r -> obj("status", destroys.remove(r.uid()) == null ? "none" : "cancelled"));
        // friends
        on("POST", "(api/me/friendships|mapi_v2/User/follow)/(\\d+)", r -> {
            if (!users.containsKey(r.g(2)) || !done.add("follow:" + r.uid() + ">" + r.g(2))) {
                return obj("success", false);
            }
            notices.computeIfAbsent(r.g(2), k -> new JsonArray()).add(obj("createdTime", java.time.Instant.now().toString(),
                    r.v3 ? "data" : "content", r.user().get("nickname").getAsString() + " 关注了你"));
            return obj("success", true);
        });
        on("GET", "(api/users|mapi_v2/User/searchUsers)", r -> {
            JsonArray found = new JsonArray();
            for (JsonObject user : users.values()) {
                if ((user.get("nickname").getAsString() + " " + user.get("mobile")).contains(r.p("q"))) {
                    found.add(user);
                }
            }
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
                ? page(notices.getOrDefault(r.uid(), new JsonArray()), r) : new JsonArray()));
        on("GET", "mapi_v2/User/getUser", r -> find(r.p("field"), r.p("value")));
        on("GET", "(api|mapi_v2)/users/(\\d+)", r -> find("id", r.path.group(2)));
        // the user's courses
        on("GET", "(mapi_v2/courses|api/me/course_members)/(\\d+)(/member)?", r -> done.contains("member:" + r.uid() + ":" + r.g(2)) ? obj("user", r.user()) : obj());
        on("GET", "mapi_v2/courses/(\\d+)/progress", r -> progress(r.uid(), r.g(1)));
        on("POST", "mapi_v2/courses/(\\d+)/exit", r -> obj("success", done.remove("member:" + r.uid() + ":" + r.g(1))));
        on("GET", "api/me/favorite_course_sets", r -> {
            JsonArray favorites = new JsonArray();
            for (JsonElement id : seed.getAsJsonObject("favorites").getAsJsonArray(String.valueOf(r.uid()))) {
                favorites.add(obj("id", id, "title", courses.get(id.getAsInt()).get("title")));
            }
            return obj("data", page(favorites, r));
        });
        on("POST", "mapi_v2/coupons/([^/]+)/receive", r -> {
            for (JsonElement coupon : seed.getAsJsonArray("coupons")) {
                if (coupon.getAsJsonObject().get("code").getAsString().equals(r.path.group(1))) {
                    if (!done.add("coupon:" + r.uid() + ":" + r.path.group(1))) {
                        throw new Fail(400, "优惠券已领取");
                    }
                    return obj("code", r.path.group(1), "rate", coupon.getAsJsonObject().get("rate"), "status", "received");
                }
            }
            throw new Fail(404, "优惠券不存在");
        });
        on("POST", "mapi_v2/me/footprints", r -> obj("targetType", r.p("targetType"), "targetId", r.i("targetId"), "action", r.p("action"), "userId", r.uid()));
        // uploads
        on("POST", "mapi_v2/me/avatar", r -> {
            r.user().addProperty("avatar", url + "/files/avatar-" + r.uid());
            return obj("url", r.user().get("avatar"), "size", r.fileSizes.get("file"));
        });
        on("POST", "mapi_v2/face_sessions", r -> {
            String id = UUID.randomUUID().toString().substring(0, 8);
            faces.put(id, obj("id", id, "status", "created", "images", 0, "upload", obj("form", obj("key", id))));
            faces.put(r.uid() + ":" + r.p("type"), faces.get(id));
            return faces.get(id);
        });
        on("GET", "mapi_v2/face_sessions", r -> faces.get(r.uid() + ":" + r.p("type")));
        on("POST", "mapi_v2/face_sessions/upload", r -> {
            JsonObject session = faces.get(r.p("key"));
            session.addProperty("images", session.get("images").getAsInt() + (r.fileSizes.get("file") > 0 ? 1 : 0));
            return obj("key", r.p("key"), "images", session.get("images"));
        });
        on("POST", "mapi_v2/face_sessions/([^/]+)/finish", r -> {
            JsonObject session = faces.get(r.path.group(1));
            session.addProperty("status", session.get("images").getAsInt() == r.i("count") ? "finished" : "failed");
            return obj("status", session.get("status"), "faceId", r.p("faceId"));
        });
        // courses and tasks
        on("GET", "api/courses/(\\d+)/item_with_lessons", r -> courses.get(r.g(1)).get("items"));
        on("GET", "api/(open_)?courses/(\\d+)", r -> {
            JsonObject course = courses.get(r.g(2));
            return course == null ? null : obj("id", course.get("id"), "title", course.get("title"), "enableFinish", course.get("enableFinish"),
                    "lesson", r.path.group(1) == null ? null : courseTasks.get(r.g(2)).get(0));
        });
        on("GET", "api/courses/(\\d+)/tasks/(\\d+)", r -> tasks.containsKey(r.g(2)) && tasks.get(r.g(2)).get("courseId").getAsInt() == r.g(1) ? tasks.get(r.g(2)) : null);
        on("GET", "api/tasks/(\\d+)", r -> {
            JsonObject lesson = tasks.get(r.g(1)).deepCopy();
            if (String.valueOf(lesson.get("mediaConvertStatus")).contains("doing")) {
                lesson.add("error", obj("message", "视频正在转码"));
            }
            return lesson;
        });
        on("POST", "api/courses/(\\d+)/tasks/(\\d+)/finish", r -> obj("status", done.add("finish:" + r.uid() + ":" + r.g(2)) ? "finish" : "finished"));
        on("POST", "api/(open_)?lessons/(\\d+)/live_tickets", r -> obj("no", UUID.randomUUID().toString().substring(0, 8)));
        on("GET", "api/(open_)?lessons/(\\d+)/live_tickets/([^/]+)", r -> {
            JsonObject ticket = obj("no", r.path.group(3));
            if (polls.merge(r.path.group(3), 1, Integer::sum) >= 3) {
                ticket.add("extra", obj("provider", "school"));
                ticket.add("user", tokens.containsKey(r.header("X-Auth-Token")) ? r.user() : obj());
                ticket.addProperty("url", url + "/live/" + r.g(2) + "?ticket=" + r.path.group(3));
                ticket.add("nonsupport", tasks.get(r.g(2)).get("nonsupport"));
            }
            return ticket;
        });
        on("GET", "api/lessons/(\\d+)/replay", r -> replay(tasks.get(r.g(1))));
        on("GET", "api/open_courses/(\\d+)/lessons/(\\d+)/replay", r -> replay(tasks.get(r.g(2))));
    }
}
