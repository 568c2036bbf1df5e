// A small in-memory stand-in for the app's API server, written for this app, for local runs and tests.
// It answers every endpoint by the part of the path after "v1/" (any host, any prefix), keeps its data in
// memory, seeded from seed.json, and prints the SMS codes it "sends" on stdout.
package apiserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class ApiServer implements HttpHandler {
    private static final long CODE_LIFE = 5 * 60000L, PAY_WINDOW = 307000L, DAY = 86400000L;
    // endpoints whose data is a list; the rest reply an object
    private static final List<String> LISTS = Arrays.asList("user/address/list", "search", "coupon/available", "order/list",
            "message/list");
    // endpoints called without a token
    private static final List<String> OPEN = Arrays.asList("version/list", "user/code", "user/login/password",
            "user/login/code", "user/register", "user/password/modify", "group/detail", "search");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Random random = new Random();
    private final HttpServer http;
    private final long start = System.currentTimeMillis();
    private long offset;
    private int ids;
    private String msg;
    private final String serviceTel;
    private final JsonArray couponTemplates;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> ended = new HashSet<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> versions = new ArrayList<>();
    private final Map<String, JsonArray> traces = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    static class User {
        String tel, password, nick_name, gender = "3", birthday = "", avatar = "", registration_id = "";
        String license = "", company, mark = "";
        int certStatus;
        List<JsonObject> addresses = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
    }

    static class Code { String code; long time; boolean used; }

    static class Goods { JsonObject g; long start, end, update; }

    static class Coupon { int id; JsonObject t; long begin, end; boolean used; }

    static class Message { int type; long time; JsonObject m; }

    static class Order { User user; Goods goods; Coupon coupon; JsonObject o; long time; int num; }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort());
    }

    /** port 0 = a free port */
    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        JsonObject seed;
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        serviceTel = seed.get("customer_service_tel").getAsString();
        couponTemplates = seed.getAsJsonArray("coupons");
        for (JsonElement e : seed.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            String path = "/files/cmarket-" + versions.size() + ".apk";
            files.put(path, v.remove("apk").getAsString().getBytes(StandardCharsets.UTF_8));
            v.addProperty("path", path);
            versions.add(v);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            Goods g = new Goods();
            g.g = e.getAsJsonObject();
            g.start = start + 1000 * g.g.remove("start").getAsLong();
            g.end = start + 1000 * g.g.remove("end").getAsLong();
            g.update = start + 1000 * g.g.remove("update").getAsLong();
            goods.add(g);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("traces").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.add("AcceptStation", t.getAsJsonArray().get(0));
                o.addProperty("AcceptTime", time(start + 1000 * t.getAsJsonArray().get(1).getAsLong()));
                list.add(o);
            }
            traces.put(e.getKey(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(str(s, "tel"), str(s, "password"));
            u.nick_name = str(s, "nick_name");
            for (JsonElement a : s.getAsJsonArray("addresses"))
                saveAddress(u, a.getAsJsonObject(), null);
            for (JsonElement o : s.getAsJsonArray("orders"))
                seedOrder(u, o.getAsJsonObject());
            for (JsonElement m : s.getAsJsonArray("messages")) {
                JsonObject o = m.getAsJsonObject();
                message(u, num(o, "type", 1), now() - o.get("ago").getAsLong() * DAY, str(o, "title"), str(o, "content"));
            }
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** the last SMS code issued for (tel, opr), or null */
    public synchronized String lastCode(String tel, String opr) {
        Code c = codes.get(tel + "/" + opr);
        return c == null ? null : c.code;
    }

    /** the registration_id the user's last login or register sent */
    public synchronized String registrationId(String tel) {
        return find(tel).registration_id;
    }

    /** the review outcome no app call decides: status 2 with companyName, or 3 with mark */
    public synchronized void setCertification(String tel, int status, String companyName, String mark) {
        User u = find(tel);
        u.certStatus = status;
        u.company = companyName;
        u.mark = mark;
    }

    public synchronized void setVersion(String versionNumber, int type) {
        JsonObject v = versions.get(versions.size() - 1);
        v.addProperty("version_number", versionNumber);
        v.addProperty("type", type);
    }

    /** the goods' first attribute value as the seller wrote it (e.g. one without a weight) */
    public synchronized void setAttr(int groupId, String value) {
        goods(groupId).g.getAsJsonArray("attr_value").get(0).getAsJsonObject().addProperty("attr_value", value);
    }

    /** moves the server's clock on (order expiry, goods times) */
    public synchronized void advance(long millis) {
        offset += millis;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] body = read(ex.getRequestBody());
        int i = path.indexOf("v1/");
        if (i < 0) {
            byte[] file = files.get(path);
            send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        String ep = path.substring(i + 3);
        JsonObject reply = new JsonObject();
        JsonElement data;
        msg = "成功";
        try {
            tick();
            JsonObject p = params(ex, body);
            data = call(ep, p, OPEN.contains(ep) ? null : user(ex.getRequestHeaders().getFirst("token")), ex, body);
            reply.addProperty("code", 0);
        } catch (RuntimeException e) {
            reply.addProperty("code", e instanceof Fail ? ((Fail) e).code : 1);
            msg = e instanceof Fail ? e.getMessage() : "请求参数错误";
            data = LISTS.contains(ep) ? new JsonArray() : new JsonObject();
        }
        reply.addProperty("msg", msg);
        reply.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement call(String ep, JsonObject p, User u, HttpExchange ex, byte[] body) {
        JsonObject d = new JsonObject();
        switch (ep) {
            case "version/list": {
                JsonObject v = null;
                for (JsonObject r : versions)
                    if (r.get("platform").getAsInt() == num(p, "platform", 0)) v = r;
                if (v == null) throw new Fail(1, "暂无版本信息");
                return put(d, "type", v.get("type"), "version_number", v.get("version_number"),
                        "update_url", "http://" + ex.getRequestHeaders().getFirst("Host") + str(v, "path"), "desc", v.get("desc"));
            }
            case "user/code": {
                String tel = str(p, "tel"), opr = str(p, "opr");
                boolean known = find(tel) != null;
                if (known && (opr.equals("register") || opr.equals("change_tel"))) throw new Fail(1001, "该手机号已注册");
                if (!known && (opr.equals("login") || opr.equals("password"))) throw new Fail(1002, "该手机号未注册");
                Code c = new Code();
                c.code = String.format("%06d", random.nextInt(1000000));
                c.time = now();
                codes.put(tel + "/" + opr, c);
                System.out.println("SMS to " + tel + " (" + opr + "): code " + c.code);
                msg = "验证码已发送";
                return d;
            }
            case "user/login/password": {
                User user = find(str(p, "username"));
                if (user == null || !user.password.equals(str(p, "password"))) throw new Fail(1003, "账号或密码错误");
                return login(user, p);
            }
            case "user/login/code": {
                User user = find(str(p, "username"));
                if (user == null) throw new Fail(1002, "该手机号未注册");
                check(user.tel, "login", p);
                return login(user, p);
            }
            case "user/register": {
                String tel = str(p, "username");
                if (find(tel) != null) throw new Fail(1001, "该手机号已注册");
                check(tel, "register", p);
                msg = "注册成功";
                User user = newUser(tel, str(p, "password"));
                message(user, 1, now(), "欢迎注册", "欢迎加入，新用户优惠券已发放到您的账户");
                return login(user, p);
            }
            case "user/password/modify": {
                User user = find(str(p, "username"));
                if (user == null) throw new Fail(1002, "该手机号未注册");
                check(user.tel, "password", p);
                user.password = str(p, "password");
                endTokens(user);
                msg = "密码修改成功";
                return d;
            }
            case "user/logout": {
                String token = ex.getRequestHeaders().getFirst("token");
                tokens.remove(token);
                ended.add(token);
                msg = "已退出登录";
                return d;
            }
            case "user/list": {
                int[] n = new int[9];
                for (Order o : orders)
                    if (o.user == u) n[status(o)]++;
                return put(d, "nick_name", u.nick_name, "tel", u.tel, "avatar", u.avatar, "gender", u.gender,
                        "birthday", u.birthday, "customer_service_tel", serviceTel, "order_num", put(new JsonObject(),
                                "no_pay", n[1], "has_pay", n[2], "no_delivery", n[3] + n[4] + n[5], "over", n[6] + n[8]));
            }
            case "user/info/modify":
                if (p.has("avatar")) u.avatar = str(p, "avatar");
                if (p.has("gender")) u.gender = str(p, "gender");
                if (p.has("birthday")) u.birthday = str(p, "birthday");
                if (p.has("nick_name")) u.nick_name = str(p, "nick_name");
                msg = "修改成功";
                return d;
            case "upload": {
                JsonArray a = new JsonArray();
                a.add(upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
                d.add("file_url", a);
                return d;
            }
            case "user/tel/modify": {
                String tel = str(p, "new_tel");
                if (find(tel) != null) throw new Fail(1001, "该手机号已注册");
                check(tel, "change_tel", p);
                u.tel = tel;
                endTokens(u);
                msg = "手机号修改成功，请重新登录";
                return d;
            }
            case "user/address/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : u.addresses)
                    if (!p.has("default") || a.get("default").getAsInt() == num(p, "default", 0)) list.add(a);
                return page(list, p, 10);
            }
            case "user/address/add":
                saveAddress(u, p, null);
                msg = "添加成功";
                return d;
            case "user/address/modify": {
                JsonObject a = address(u, num(p, "id", -1));
                if (a == null) throw new Fail(2003, "收货地址不存在");
                saveAddress(u, p, a);
                msg = "修改成功";
                return d;
            }
            case "user/certify":
                u.license = str(p, "business_license");
                u.certStatus = 1;
                u.mark = "";
                msg = "提交成功";
                return d;
            case "user/certify/status":
                return put(d, "status", u.certStatus, "mark", u.mark);
            case "user/certify/list":
                return put(d, "status", u.certStatus, "company_name", u.certStatus == 2 ? u.company : null,
                        "business_license", u.license);
            case "group/detail": {
                Goods g = goods(num(p, "group_id", -1));
                if (g == null) throw new Fail(2001, "商品不存在");
                return item(g);
            }
            case "search":
                return search(p);
            case "coupon/available": {
                JsonArray a = new JsonArray();
                for (Coupon c : u.coupons)
                    if (usable(c, num(p, "category_id", c.t.get("category").getAsInt()), num(p, "order_total", Integer.MAX_VALUE)))
                        a.add(coupon(c)); // no query (my coupons): all unused valid ones
                return a;
            }
            case "order/add": {
                Goods g = goods(num(p, "group_id", -1));
                if (g == null || status(g) != 4) throw new Fail(2001, "该商品不在拼单中");
                int n = num(p, "num", 0), price = g.g.get("discount_price").getAsInt();
                if (n < 1 || n > g.g.get("total_inventory").getAsInt() - freeze(g)) throw new Fail(2002, "库存不足");
                JsonObject a = address(u, num(p, "address_id", -1));
                if (a == null) throw new Fail(2003, "收货地址不存在");
                Coupon c = null;
                if (p.has("coupon_code_id")) {
                    for (Coupon k : u.coupons)
                        if (k.id == num(p, "coupon_code_id", -1)) c = k;
                    if (c == null || !usable(c, g.g.get("category_id").getAsInt(), price * n))
                        throw new Fail(2004, "优惠券不可用");
                }
                return pay(addOrder(u, g, n, a, c, num(p, "pay_type", 2), now()));
            }
            case "order/pay": {
                Order o = order(u, p);
                if (status(o) != 1) throw new Fail(2006, "订单已关闭或已支付");
                return pay(o);
            }
            case "pay/success": {
                Order o = order(u, p);
                if (status(o) != 1) throw new Fail(2006, "订单已关闭或已支付");
                o.o.addProperty("consumer_status", 2);
                o.o.addProperty("pay_time", time(now()));
                message(u, 2, now(), "支付成功", "您的订单" + str(o.o, "order_no") + "已支付成功");
                return d;
            }
            case "order/list": {
                int tab = num(p, "consumer_status", 0);
                List<Order> mine = new ArrayList<>();
                for (Order o : orders)
                    if (o.user == u && inTab(status(o), tab)) mine.add(0, o);
                mine.sort((a, b) -> Long.compare(b.time, a.time));
                List<JsonObject> list = new ArrayList<>();
                for (Order o : mine)
                    list.add(o.o);
                return page(list, p, 8);
            }
            case "message/list": {
                List<Message> mine = new ArrayList<>();
                for (Message m : u.messages)
                    if (m.type == num(p, "type", 1)) mine.add(0, m);
                mine.sort((a, b) -> Long.compare(b.time, a.time));
                JsonArray a = new JsonArray();
                for (Message m : mine)
                    a.add(m.m);
                return a;
            }
            case "order/detail":
                return order(u, p).o;
            case "logistics/list": {
                JsonArray t = traces.get(str(p, "order_logistics_code") + "/" + str(p, "order_logistics_num"));
                d.add("traces", t == null ? new JsonArray() : t);
                return d;
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private JsonArray search(JsonObject p) {
        JsonObject cond = p.has("cond") ? p.getAsJsonObject("cond") : new JsonObject();
        JsonObject sort = p.has("sort") ? p.getAsJsonObject("sort") : new JsonObject();
        int status = num(cond, "status", 4);
        String words = str(cond, "keywords");
        List<Goods> found = new ArrayList<>();
        for (Goods g : goods)
            if (status(g) == status && (str(g.g, "title").contains(words) || str(g.g, "subtitle").contains(words)))
                found.add(g);
        if (!sort.entrySet().isEmpty()) {
            final String key = sort.keySet().iterator().next();
            final int sign = "asc".equals(str(sort, key)) ? 1 : -1;
            found.sort((a, b) -> sign * Long.compare(sortKey(a, key), sortKey(b, key)));
        }
        List<JsonObject> list = new ArrayList<>();
        for (Goods g : found) {
            JsonObject item = item(g), o = new JsonObject();
            for (String k : new String[]{"group_id", "title", "subtitle", "discount_price", "attr_value", "status",
                    "start_time", "end_time", "freeze_inventory", "total_inventory"})
                o.add(k, item.get(k));
            o.add("spic", item.get("small_pic"));
            list.add(o);
        }
        return page(list, p, 10);
    }

    private long sortKey(Goods g, String key) {
        if (key.equals("update_time")) return g.update;
        if (key.equals("group_product_price")) return g.g.get("discount_price").getAsLong();
        if (key.equals("freeze_inventory")) return freeze(g);
        return g.g.get("group_id").getAsLong();
    }

    // ---- data

    private long now() {
        return System.currentTimeMillis() + offset;
    }

    private String time(long t) {
        return format.format(new Date(t));
    }

    /** unpaid orders close after the pay window; paid ones wait for delivery once the item's sale ends */
    private void tick() {
        for (Order o : orders) {
            if (status(o) == 1 && now() - o.time > PAY_WINDOW) {
                o.o.addProperty("consumer_status", 0);
                if (o.coupon != null) o.coupon.used = false;
            } else if (status(o) == 2 && now() >= o.goods.end) {
                o.o.addProperty("consumer_status", 3);
            }
        }
    }

    private User find(String tel) {
        for (User u : users)
            if (u.tel.equals(tel)) return u;
        return null;
    }

    private User user(String token) {
        if (token != null && ended.contains(token)) throw new Fail(10010, "登录已失效，请重新登录");
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(10009, "请先登录");
        return u;
    }

    private User newUser(String tel, String password) {
        User u = new User();
        u.tel = tel;
        u.password = password;
        u.nick_name = "用户" + tel.substring(Math.max(0, tel.length() - 4));
        for (JsonElement e : couponTemplates) {
            Coupon c = new Coupon();
            c.id = ++ids;
            c.t = e.getAsJsonObject();
            c.begin = now();
            c.end = c.begin + c.t.get("days").getAsLong() * DAY;
            u.coupons.add(c);
        }
        users.add(u);
        return u;
    }

    private JsonObject login(User u, JsonObject p) {
        u.registration_id = str(p, "registration_id");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        if (msg.equals("成功")) msg = "登录成功";
        return d;
    }

    private void endTokens(User u) {
        for (Iterator<Map.Entry<String, User>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, User> e = it.next();
            if (e.getValue() == u) {
                ended.add(e.getKey());
                it.remove();
            }
        }
    }

    private void message(User u, int type, long t, String title, String content) {
        Message m = new Message();
        m.type = type;
        m.time = t;
        m.m = put(new JsonObject(), "title", title, "content", content, "create_time", time(t));
        u.messages.add(m);
    }

    /** a code issued for (tel, opr), unused and not expired, is used up */
    private void check(String tel, String opr, JsonObject p) {
        Code c = codes.get(tel + "/" + opr);
        if (c == null || c.used || now() - c.time > CODE_LIFE || !c.code.equals(str(p, "code")))
            throw new Fail(1004, "验证码错误或已失效");
        c.used = true;
    }

    private JsonObject address(User u, int id) {
        for (JsonObject a : u.addresses)
            if (a.get("id").getAsInt() == id) return a;
        return null;
    }

    /** adds (a == null) or updates an address; the user keeps exactly one default (0) */
    private void saveAddress(User u, JsonObject p, JsonObject a) {
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", ++ids);
            u.addresses.add(a);
        }
        for (String k : new String[]{"tag", "province", "city", "area", "detail", "tel", "addressee"})
            if (p.has(k) || !a.has(k)) a.addProperty(k, str(p, k));
        a.addProperty("default", u.addresses.size() == 1 ? 0 : num(p, "default", 1));
        boolean any = false;
        for (JsonObject o : u.addresses) {
            if (o != a && a.get("default").getAsInt() == 0) o.addProperty("default", 1);
            any |= o.get("default").getAsInt() == 0;
        }
        if (!any) u.addresses.get(0).addProperty("default", 0);
    }

    private Goods goods(int id) {
        for (Goods g : goods)
            if (g.g.get("group_id").getAsInt() == id) return g;
        return null;
    }

    private int status(Goods g) {
        return now() < g.start ? 2 : now() < g.end ? 4 : 5;
    }

    private int freeze(Goods g) {
        int f = g.g.get("freeze_inventory").getAsInt();
        for (Order o : orders)
            if (o.goods == g && status(o) != 0) f += o.num;
        return f;
    }

    private JsonObject item(Goods g) {
        JsonObject o = g.g.deepCopy();
        o.remove("price");
        return put(o, "status", status(g), "start_time", time(g.start), "end_time", time(g.end), "freeze_inventory", freeze(g));
    }

    private boolean usable(Coupon c, int category, int total) {
        int cat = c.t.get("category").getAsInt();
        return !c.used && c.begin <= now() && now() <= c.end && (cat == 0 || cat == category)
                && c.t.get("min").getAsInt() <= total;
    }

    private JsonObject coupon(Coupon c) {
        return put(new JsonObject(), "coupon_code_id", c.id, "name", c.t.get("name"), "begin_time", time(c.begin),
                "end_time", time(c.end), "coupon_type", c.t.get("coupon_type"), "face_value", c.t.get("face_value"),
                "discount", c.t.get("discount"));
    }

    private int status(Order o) {
        return o.o.get("consumer_status").getAsInt();
    }

    private static boolean inTab(int s, int tab) {
        return tab == 0 || s == tab && tab < 3 || tab == 3 && s >= 3 && s <= 5 || tab == 4 && (s == 6 || s == 8);
    }

    private Order order(User u, JsonObject p) {
        for (Order o : orders)
            if (o.user == u && str(o.o, "order_no").equals(str(p, "order_no"))) return o;
        throw new Fail(2005, "订单不存在");
    }

    private Order addOrder(User u, Goods g, int num, JsonObject a, Coupon c, int payType, long t) {
        JsonObject d = g.g, o = new JsonObject();
        int price = d.get("discount_price").getAsInt(), list = d.has("price") ? d.get("price").getAsInt() : price;
        int fee = d.get("actual_logistics_fee").getAsInt();
        int cut = c == null ? 0 : c.t.get("coupon_type").getAsInt() == 1 ? c.t.get("face_value").getAsInt()
                : price * num * (100 - c.t.get("discount").getAsInt()) / 100;
        String no = new SimpleDateFormat("'CM'yyyyMMddHHmmss").format(new Date(t)) + String.format("%04d", ++ids);
        put(o, "order_no", no, "consumer_status", 1, "group_id", d.get("group_id"), "group_title", d.get("title"),
                "small_pic", d.get("small_pic"), "shop_name", d.get("vendor"), "shop_avatar", d.get("vendor_avatar"),
                "product_price", list, "product_discount", list - price, "num", num, "product_amount_total", list * num,
                "order_amount_total", price * num - cut + fee, "logistics_fee", d.get("logistics_fee"),
                "actual_logistics_fee", fee, "pay_type", payType == 0 ? "" : String.valueOf(payType), "create_time", time(t),
                "pay_time", "", "delivery_time", "", "expect_reach_time", "");
        put(o, "refundment", put(new JsonObject(), "id", -1, "status", 0, "update_time", "", "refund_no", "",
                "actual_refund_amount", 0));
        put(o, "address", put(new JsonObject(), "consignee_name", a.get("addressee"), "consignee_tel", a.get("tel"),
                "consignee_address", str(a, "province") + str(a, "city") + str(a, "area") + str(a, "detail"),
                "logistics_code", "", "express_no", "", "logistics_name", ""));
        Order order = new Order();
        order.user = u;
        order.goods = g;
        order.coupon = c;
        order.o = o;
        order.time = t;
        order.num = num;
        if (c != null) c.used = true;
        orders.add(order);
        return order;
    }

    /** seed orders in statuses no app call reaches */
    private void seedOrder(User u, JsonObject s) {
        long t = now() - s.get("ago").getAsLong() * DAY;
        Order order = addOrder(u, goods(num(s, "group_id", 0)), num(s, "num", 1), u.addresses.get(0), null, num(s, "pay_type", 2), t);
        JsonObject o = order.o;
        int status = num(s, "status", 3);
        o.addProperty("consumer_status", status);
        o.addProperty("pay_time", time(t + 60000));
        if (status >= 4) o.addProperty("delivery_time", time(t + DAY));
        if (status >= 3 && status <= 5) o.addProperty("expect_reach_time", time(now() + 2 * DAY));
        for (String k : new String[]{"logistics_code", "express_no", "logistics_name"})
            if (s.has(k)) o.getAsJsonObject("address").add(k, s.get(k));
        if (s.has("refund_no")) {
            put(o.getAsJsonObject("refundment"), "id", ++ids, "status", 5, "update_time", time(t + DAY),
                    "refund_no", s.get("refund_no"), "actual_refund_amount", o.get("order_amount_total"));
        }
    }

    /** order/add and order/pay data; hash_result in the shapes the pay SDKs take (no real payment) */
    private JsonObject pay(Order order) {
        JsonObject d = new JsonObject();
        String no = str(order.o, "order_no"), nonce = UUID.randomUUID().toString().replace("-", "");
        int type = num(order.o, "pay_type", 0); // pay_type 0: none chosen, kept empty on the order
        put(d, "pay_type", type, "order_no", no);
        // For pay_type 1 the appid, partnerid and package are fixed values, and the sign is only
        // the random nonce in upper case. It is not a signature computed over the other fields
        // with a merchant key, which a real payment request needs, so the pay SDK cannot complete
        // a payment with it. In this stub an order becomes paid (consumer_status 2) only through
        // the pay/success endpoint.
        if (type == 1)
            return put(d, "hash_result", put(new JsonObject(), "appid", "wx0000000000000000", "partnerid", "1900000000",
                    "prepayid", "wx" + no, "package", "Sign=WXPay", "noncestr", nonce,
                    "timestamp", String.valueOf(now() / 1000), "sign", nonce.toUpperCase()));
        // Every other pay_type, including 0, gets an order string with a fixed app_id and the
        // random nonce as its sign, not a computed signature, so no real payment can be settled
        // with it. total_amount is order_amount_total divided by 100.0; for example, 1990 gives
        // 19.9.
        return put(d, "hash_result", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + no
                + "&total_amount=" + order.o.get("order_amount_total").getAsInt() / 100.0 + "&sign=" + nonce);
    }

    // ---- requests

    /** adds key, value pairs to o */
    private JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String str(JsonObject p, String k) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject p, String k, int def) {
        try {
            return p.get(k).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JsonArray page(List<JsonObject> list, JsonObject p, int limit) {
        int size = Math.max(1, num(p, "limit", limit)), from = (Math.max(1, num(p, "page", 1)) - 1) * size;
        JsonArray a = new JsonArray();
        for (JsonObject o : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())))
            a.add(o);
        return a;
    }

    /** the query string (raw, decoded leniently) over the JSON body */
    private static JsonObject params(HttpExchange ex, byte[] body) {
        JsonObject p = new JsonObject();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart")) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) p = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.addProperty(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** keeps the single file part of a multipart body; returns the path it is served at */
    private String upload(String type, byte[] body) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int h = s.indexOf("filename=\"");
        if (type == null || !type.contains("boundary=") || h < 0) throw new Fail(3001, "请选择图片");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String name = s.substring(h + 10, s.indexOf('"', h + 10));
        int from = s.indexOf("\r\n\r\n", h) + 4, to = s.indexOf(boundary, from);
        String path = "/upload/" + (++ids) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        files.put(path, s.substring(from, to < 0 ? s.length() : to).getBytes(StandardCharsets.ISO_8859_1));
        msg = "上传成功";
        return path;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
