/*
 * Stand-in for the app's backend. The app calls placeholder hosts https://api.<name>.example
 * (cinema, cinema-tickets, filmapp, filmhall, movies, service: six names, one backend); this
 * server ignores the host and routes on the path. It runs on 127.0.0.1 (JDK httpserver + Gson),
 * loads seed.json from the class path and answers every endpoint the app calls by computing from
 * the request and its state: login codes and tokens, orders that take and free seats, card
 * payments, stored nickname / avatar / feedback / want-to-see / praise / scores, paged lists.
 * 2xx bodies are the JSON of the bean the caller expects (plain text where it expects a String);
 * errors are a 4xx status with {"message": "..."}. Images are placeholder PNGs it makes itself.
 */
package com.zendara.cinema.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendara.cinema.backend.Req.Fail;
import com.zendara.cinema.backend.Req.Res;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int UNPAID = 0, CLOSED = 1, PAID = 2;

    private final Seed seed;
    private final Seed.Cinema cinema;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final long started = System.currentTimeMillis() / 1000;
    private final Random random = new Random();
    private long offset;
    private int nextId = 1;
    private String upgradeVersion;
    private final Map<Integer, Seed.Film> films = new LinkedHashMap<>();
    private final Map<Integer, Seed.Trailer> trailers = new LinkedHashMap<>();
    private final Map<Integer, Seed.Film> trailerFilm = new HashMap<>();
    private final Map<Integer, Integer> plays = new HashMap<>();
    private final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> codesIssued = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Card> cards = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final List<Msg> notices = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<String> crashes = new ArrayList<>();

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer() throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream(
                "/com/zendara/cinema/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        }
        cinema = seed.cinema;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        load();
        http.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        upgradeVersion = seed.upgrade.android;
        Card card = new Card();
        card.number = seed.card.number;
        card.password = seed.card.password;
        card.balance = seed.card.balance;
        cards.add(card);
        for (Seed.Msg m : seed.messages) notices.add(new Msg(started - m.hours_ago * 3600L, m.message));
        for (Seed.Film f : seed.films) {
            films.put(f.id, f);
            for (Seed.Trailer t : f.trailers) {
                trailers.put(t.id, t);
                trailerFilm.put(t.id, f);
                plays.put(t.id, t.plays);
            }
            if (f.shows == null) continue;
            for (int m : f.shows.today_in_minutes) addSchedule(f, (started + m * 60L) / 300 * 300);
            for (int d = 1; d < seed.show_days; d++)
                for (String t : f.shows.times) addSchedule(f, dayAt(d, t));
        }
        for (Seed.SeedAccount sa : seed.accounts) {
            Account a = account(sa.phone);
            a.nickname = sa.nickname;
            for (Seed.Past p : sa.history) {
                Order o = newOrder(a, addSchedule(films.get(p.film), dayAt(-p.days_ago, p.time)));
                for (int i = 0; i < p.seats; i++) o.seats.add(new int[]{6, 5 + i});
                price(o);
                o.created = o.sch.start - 86400;
                issue(o, "微信支付", o.money, o.created);
                o.score = p.score;
            }
        }
    }

    private long dayAt(int days, String time) {
        return at(started).toLocalDate().plusDays(days).atTime(LocalTime.parse(time))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private Schedule addSchedule(Seed.Film f, long start) {
        Schedule s = new Schedule();
        s.id = schedules.size() + 1;
        s.film = f;
        s.hall = cinema.halls.get(f.shows == null ? 0 : f.shows.hall);
        s.start = start;
        s.price = f.shows == null ? 35 : f.shows.price;
        s.vip = f.shows == null ? 30 : f.shows.vip_price;
        s.type = f.shows == null ? "国语2D" : f.shows.play_type;
        schedules.put(s.id, s);
        return s;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req q = new Req(ex);
            synchronized (this) {
                res = route(q);
            }
        } catch (Fail f) {
            res = Res.text(f.code, "application/json", GSON.toJson(obj("message", f.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.text(500, "application/json", GSON.toJson(obj("message", String.valueOf(e))));
        }
        res.send(ex);
    }

    private Res route(Req q) throws IOException {
        String path = q.path;
        if (q.method.equals("GET") && path.startsWith("/img/") && path.endsWith(".png"))
            return new Res(200, "image/png", Req.png(path.substring(5, path.length() - 4)));
        if (path.startsWith("/files/")) {
            byte[] b = files.get(path.substring(7));
            if (b == null) throw new Fail(404, "文件不存在");
            return new Res(200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
        }
        if (path.startsWith("/video/") || path.startsWith("/download/"))
            return new Res(200, path.startsWith("/video/") ? "video/mp4" : "application/vnd.android.package-archive",
                    (path + " stand-in bytes\n").repeat(64).getBytes(StandardCharsets.UTF_8));
        expireOrders();
        Account me = tokens.get(q.token);
        String key = q.method + " " + path;
        switch (key) {
            case "GET /api/notice/pull": return json(notice(me));
            case "GET /api/notice/switch": need(me).notify = q.need("status"); return text("ok");
            case "GET /api/advert": return json(obj("time", seed.advert.seconds,
                    "end_time", now() + seed.advert.days * 86400L, "src", img("advert-1")));
            case "POST /api/collapse/record": return crash(q);
            case "GET /api/ticket-score": case "POST /api/ticket-score": return score(need(me), q);
            case "GET /api/index": return index(me, q);
            case "POST /api/index-want-see": return want(need(me), q);
            case "GET /api/film-detail": return json(filmDetail(me, film(q.num("film_id", 0))));
            case "POST /api/film-praise-step": return praise(need(me), q);
            case "GET /api/film-photos": return json(photos(film(q.num("film_id", 0)), q));
            case "GET /api/film-comments": return json(page(comments(film(q.num("film_id", 0))), q));
            case "GET /api/video-detail": return json(videoDetail(me, q.num("obj_id", 0)));
            case "GET /api/choose-screen": return json(chooseScreen());
            case "GET /api/plan-site": return json(planSite(schedule(q.num("schedule_id", 0))));
            case "POST /api/order-ticket": return json(confirm(createOrder(need(me), q)));
            case "POST /api/ticket/pay-info": return json(payInfo(order(need(me), q.p("order_id"))));
            case "POST /api/ticket/balance-pay": return balancePay(order(need(me), q.p("order_id")));
            case "POST /api/ticket/weixin-pay": case "POST /api/ticket/alipay-pay":
            case "POST /api/recharge/weixin-pay": case "POST /api/recharge/alipay-pay": return thirdPay(need(me), q);
            case "GET /api/ticket/pay-status": return json(obj("status", payStatus(order(need(me), q.p("order_id")))));
            case "GET /api/order": return json(page(myOrders(need(me)), q));
            case "GET /api/identity-code/create": return identityCode(q);
            case "POST /api/auth": return login(q);
            case "GET /api/auth": need(me); tokens.remove(q.token); return text("已退出登录");
            case "POST /api/change-nickname": return nickname(need(me), q);
            case "POST /api/change-avatar": return avatar(need(me), q);
            case "POST /api/suggestions": return suggestion(me, q);
            case "GET /api/cinema-card": case "POST /api/cinema-card": case "POST /api/cinema-card/bind":
            case "DELETE /api/cinema-card/unbind": return card(need(me), q);
            case "GET /api/transaction-record": return json(page(records(need(me)), q));
            case "GET /api/achievement-line": return json(achievements(need(me), q));
            case "GET /api/messages-center": return json(messages(need(me), q));
            case "GET /api/service/agreement": return Res.text(200, "text/html", agreement());
            case "GET /api/cinema": return json(q.num("ctl_account_id", 0) == cinema.ctl_account_id
                    ? List.of(cinemaJson(q)) : List.of());
            case "POST /api/cinema": return switchCinema(q);
        }
        if (path.startsWith("/api/order-ticket/")) {
            Order o = order(need(me), path.substring("/api/order-ticket/".length()));
            if (q.method.equals("GET")) return json(q.num("type", 0) == 1 ? paySuccess(o) : confirm(o));
            if (q.method.equals("DELETE")) return cancel(o);
        }
        throw new Fail(404, "没有这个接口: " + key);
    }

    // ---------------------------------------------------------------- notice, advert, crash, score

    private JsonObject notice(Account me) {
        int card = me != null && me.card == null ? 1 : 0;
        int orderList = me == null ? 0 : (int) orders.values().stream()
                .filter(o -> o.acc == me && o.state == PAID && !watched(o)).count();
        int unread = me == null ? 0 : messagesOf(me).size() - me.read;
        JsonObject red = obj("cinema_card", card, "order_list", orderList, "message_center", unread,
                "prevue", seed.daily.size(), "has_red", card + orderList + unread > 0 ? 1 : 0);
        return obj("cinema_name", cinema.name, "cinema_addrs", cinema.addrs, "weixin_account", cinema.weixin_account,
                "bind_card_tips", cinema.bind_card_tips, "cinema_contact", cinema.contact, "red_dot", red,
                "upgrade", obj("android", upgradeVersion, "message", seed.upgrade.message,
                        "url", base + "/download/cinema_" + upgradeVersion + ".apk"),
                "film_scoring", me != null && toScore(me) != null);
    }

    private Res crash(Req q) {
        String data = q.need("data");
        if (!md5(data + "YOUR_SIGN_SECRET").equalsIgnoreCase(q.need("sign"))) throw new Fail(403, "签名错误");
        crashes.add(data);
        return text("ok");
    }

    /** The latest watched order of the account that has no score yet. */
    private Order toScore(Account a) {
        return orders.values().stream().filter(o -> o.acc == a && watched(o) && o.score == 0)
                .max(Comparator.comparingLong(o -> o.sch.start)).orElse(null);
    }

    private Res score(Account me, Req q) {
        if (q.method.equals("GET")) {
            Order o = toScore(me);
            if (o == null) throw new Fail(404, "没有待评分的影片");
            return json(obj("order_id", o.id, "time_info", day(o.sch.start) + " " + fmt(o.sch.start, "HH:mm"),
                    "seat_info", seatText(o), "film_cover", cover(o.sch.film), "film_name", o.sch.film.name));
        }
        Order o = order(me, q.p("order_id"));
        int score = q.num("score", 0);
        if (score < 1 || score > 10) throw new Fail(422, "请输入评分");
        if (!watched(o)) throw new Fail(403, "观影后才能评分");
        if (o.score != 0) throw new Fail(409, "您已经评过分了");
        o.score = score;
        return text("评分成功");
    }

    // ---------------------------------------------------------------- films

    private Res index(Account me, Req q) {
        switch (q.num("type", -1)) {
            case 0:
                List<JsonObject> banner = new ArrayList<>();
                for (int id : seed.banner) banner.add(obj("img", img("banner-" + id), "skip", String.valueOf(id)));
                List<JsonObject> hots = films.values().stream().filter(f -> f.hot).map(this::hotJson).collect(Collectors.toList());
                return json(obj("banner", banner, "film_hots", page(hots, q)));
            case 1:
                List<Seed.Film> coming = films.values().stream().filter(f -> f.release_days > 0)
                        .sorted(Comparator.comparingInt((Seed.Film f) -> f.release_days)).collect(Collectors.toList());
                Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
                for (Seed.Film f : page(coming, q)) {
                    String date = fmt(seedDay(f.release_days), "M月d日") + " " + WEEK[at(seedDay(f.release_days)).getDayOfWeek().getValue() - 1];
                    groups.computeIfAbsent(date, k -> new ArrayList<>()).add(obj("ID", f.id, "name", f.name, "cover", cover(f),
                            "actors", actors(f), "interested", me != null && me.wants.contains(f.id) ? 1 : 0,
                            "play_title", playTitle(f), "play_key", playKey(f), "play_obj_id", playId(f),
                            "english_name", f.english_name, "category", f.category, "region_duration", regionDuration(f),
                            "release_date_location", releaseText(f), "release_date", date, "interested_count", wantText(f)));
                }
                List<JsonObject> list = new ArrayList<>();
                groups.forEach((date, fl) -> list.add(obj("release_date", date, "film_info", fl)));
                return json(list);
            case 2:
                List<Seed.Daily> daily = new ArrayList<>(seed.daily);
                daily.sort(Comparator.comparingInt(d -> d.days_ago));
                List<JsonObject> rows = new ArrayList<>();
                int last = -1;
                for (Seed.Daily d : daily) {
                    if (d.days_ago != last) rows.add(obj("time", d.days_ago == 0 ? "今天" : d.days_ago == 1 ? "昨天"
                            : fmt(seedDay(-d.days_ago), "M月d日"), "type", 1));
                    last = d.days_ago;
                    Seed.Trailer t = trailers.get(d.trailer);
                    Seed.Film f = trailerFilm.get(d.trailer);
                    rows.add(obj("ID", t.id, "title", f.name + "：" + t.desc, "category", f.category, "duration", duration(t),
                            "film_name", f.name, "english_name", f.english_name,
                            "name_count_release", f.name + "  " + wantText(f) + "  " + releaseText(f),
                            "release_date_location", releaseText(f), "film_actors", actors(f), "region_duration", regionDuration(f),
                            "cover", cover(f), "film_desc", f.profile, "score", f.score, "play_key", playKey(t),
                            "film_id", f.id, "video_cover", img("trailer-" + t.id), "type", 0, "is_score", isScore(f)));
                }
                return json(page(rows, q));
        }
        throw new Fail(422, "type 只能是 0、1 或 2");
    }

    private JsonObject hotJson(Seed.Film f) {
        List<Schedule> open = openSchedules(f);
        String price = open.isEmpty() ? "暂无排片" : String.format(Locale.US, "%.0f元",
                open.stream().map(s -> s.price).min(Float::compare).get());
        Seed.Trailer t = f.trailers.isEmpty() ? null : f.trailers.get(0);
        return obj("ID", f.id, "name", f.name, "cover", cover(f), "score", f.score, "actors", actors(f), "price", price,
                "play_cover", t == null ? null : img("trailer-" + t.id), "play_key", playKey(f), "play_title", playTitle(f),
                "play_obj_id", playId(f), "english_name", f.english_name, "region_duration", regionDuration(f),
                "category", f.category, "release_date_location", releaseText(f), "status", f.status, "type", f.type,
                "interested_count", wantText(f), "ticket_status", f.release_days > 0 ? 0 : 1, "is_score", isScore(f));
    }

    private Res want(Account me, Req q) {
        Seed.Film f = film(q.num("film_id", 0));
        if (q.num("interested", 1) == 1) me.wants.add(f.id);
        else me.wants.remove(f.id);
        return text(wantText(f));
    }

    private Res praise(Account me, Req q) {
        Seed.Film f = film(q.num("film_id", 0));
        int status = q.num("praise_status", -1);
        if (status != 0 && status != 1) throw new Fail(422, "praise_status 只能是 0 或 1");
        if (me.praise.containsKey(f.id)) throw new Fail(409, "您已经评价过这部影片了");
        me.praise.put(f.id, status);
        return text(status == 1 ? "已点赞" : "已踩");
    }

    private JsonObject filmDetail(Account me, Seed.Film f) {
        List<JsonObject> actors = new ArrayList<>();
        for (int i = 0; i < f.actors.size(); i++)
            actors.add(obj("actor_id", f.id * 100 + i, "actor_name", f.actors.get(i).get(0),
                    "cover", img("actor-" + f.id + "-" + i), "role", f.actors.get(i).get(1)));
        List<Seed.Film> ranked = films.values().stream().filter(x -> x.box_office > 0)
                .sorted(Comparator.comparingDouble((Seed.Film x) -> -x.box_office)).collect(Collectors.toList());
        boolean boxed = f.box_office > 0;
        JsonObject total = obj("ranking", boxed ? String.valueOf(ranked.indexOf(f) + 1) : "",
                "total_tic_pri", boxed ? String.format(Locale.US, "%.2f", f.box_office) : "",
                "week_tic_pri", boxed ? String.format(Locale.US, "%.2f", f.week_box_office) : "",
                "rank_info", "实时票房排名", "wtp_info", "本周票房(万)", "ttp_info", "累计票房(万)");
        List<JsonObject> stills = new ArrayList<>();
        for (int i = 1; i <= Math.min(f.stills, 10); i++)
            stills.add(obj("photos_id", f.id * 1000 + i, "width", 640, "height", 360, "photo", img("still-" + f.id + "-" + i)));
        JsonObject info = obj("ID", f.id, "cover", cover(f), "name", f.name, "english_name", f.english_name,
                "category", f.category, "region_duration", regionDuration(f), "release_date_location", releaseText(f),
                "score", f.score, "praise_status", me == null ? 2 : me.praise.getOrDefault(f.id, 2), "profile", f.profile,
                "play_key", playKey(f), "play_title", playTitle(f), "play_obj_id", playId(f), "share_info", share(f),
                "is_ticket", !openSchedules(f).isEmpty(), "is_score", isScore(f));
        List<JsonObject> comments = comments(f);
        return obj("info", info, "team", obj("director", f.director, "scenarist", f.scenarist, "actors", actors),
                "total_price", total, "stage_photo_count", f.stills,
                "trailer", f.trailers.stream().map(t -> trailerJson(f, t)).collect(Collectors.toList()),
                "stage_photo", stills, "comments", comments.subList(0, Math.min(3, comments.size())));
    }

    private List<JsonObject> photos(Seed.Film f, Req q) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = 1; i <= f.stills; i++)
            all.add(obj("ID", f.id * 1000 + i, "width", 640, "height", 360, "img_small_url", img("thumb-" + f.id + "-" + i),
                    "img_big_url", img("still-" + f.id + "-" + i), "img_raw_url", img("still-" + f.id + "-" + i)));
        // A page of stills fills the 3-column grid past one screen, so scrolling can ask for the next.
        int size = seed.page_size * 3, from = (Math.max(q.num("page", 1), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private List<JsonObject> comments(Seed.Film f) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = 0; i < f.comments.size(); i++) {
            Seed.Comment c = f.comments.get(i);
            all.add(obj("avatar", img("avatar-c" + f.id + "-" + i), "nickname", c.nickname, "content", c.content,
                    "created_at", c.hours_ago < 24 ? c.hours_ago + "小时前" : c.hours_ago / 24 + "天前",
                    "praise_count", c.praise, "praise_bool", 0));
        }
        return all;
    }

    /** Each fetch of a video's detail counts as one play of it. */
    private JsonObject videoDetail(Account me, int objId) {
        Seed.Trailer t = trailers.get(objId);
        if (t == null) throw new Fail(404, "视频不存在");
        plays.merge(objId, 1, Integer::sum);
        Seed.Film f = trailerFilm.get(objId);
        List<JsonObject> related = new ArrayList<>();
        for (Seed.Trailer r : f.trailers) related.add(trailerJson(f, r));
        for (Seed.Daily d : seed.daily)
            if (trailerFilm.get(d.trailer) != f && related.size() < 6)
                related.add(trailerJson(trailerFilm.get(d.trailer), trailers.get(d.trailer)));
        return obj("share_info", share(f), "obj_id", objId,
                "detail_info", obj("film_desc", f.profile, "play_count", plays.get(objId) + "次播放",
                        "profile", f.name + "：" + t.desc + "。" + f.profile),
                "film_info", obj("film_id", f.id, "name", f.name, "img", cover(f), "english_name", f.english_name,
                        "release_date_location", releaseText(f), "category", f.category, "region_duration", regionDuration(f),
                        "play_cover", img("trailer-" + t.id), "score", f.score,
                        "interested", me != null && me.wants.contains(f.id) ? 1 : 0,
                        "is_ticket", !openSchedules(f).isEmpty(), "is_score", isScore(f)),
                "relation_video", related);
    }

    private JsonObject trailerJson(Seed.Film f, Seed.Trailer t) {
        return obj("trailer_id", t.id, "cover", img("trailer-" + t.id), "duration", duration(t), "desc", t.desc,
                "play_count", plays.get(t.id) + "次播放", "play_key", playKey(t), "play_title", f.name + " " + t.desc);
    }

    private JsonObject share(Seed.Film f) {
        return obj("title", f.name, "desc", f.profile, "img", cover(f), "url", base + "/share/film/" + f.id);
    }

    // ---------------------------------------------------------------- showings and seats

    private JsonObject chooseScreen() {
        List<JsonObject> data = new ArrayList<>();
        for (Seed.Film f : films.values()) {
            if (f.shows == null) continue;
            List<JsonObject> shows = new ArrayList<>();
            for (int d = 0; d < seed.show_days; d++) {
                int day = d;
                List<JsonObject> plist = schedules.values().stream()
                        .filter(s -> s.film == f && dayIndex(s.start) == day && s.start > now())
                        .sorted(Comparator.comparingLong(s -> s.start)).map(this::plistJson).collect(Collectors.toList());
                shows.add(obj("showDate", day(midnight(d)), "plist", plist));
            }
            data.add(obj("film_id", f.id, "film_name", f.name, "cover", cover(f), "english_name", f.english_name,
                    "category", f.category, "region_duration", regionDuration(f), "release_date_location", releaseText(f),
                    "is_score", isScore(f), "score", f.score, "introduction", f.profile, "shows", shows));
        }
        return obj("data", data, "tips", seed.tips, "warm_tips", seed.warm_tips);
    }

    private JsonObject plistJson(Schedule s) {
        return obj("schedule_id", s.id, "start_time", fmt(s.start, "HH:mm"),
                "finish_time", fmt(s.start + s.film.minutes * 60L, "HH:mm") + "散场", "play_type", s.type,
                "hall", s.hall.name, "price", "￥" + money(s.price), "vip_price", "会员￥" + money(s.vip),
                "show_able", open(s), "total_start_time", s.start, "distance_time", seed.sale_cutoff_minutes * 60);
    }

    private JsonObject planSite(Schedule s) {
        Set<String> taken = taken(s);
        Seed.Hall h = s.hall;
        List<List<JsonObject>> rows = new ArrayList<>();
        for (int r = 1; r <= h.rows; r++) {
            List<JsonObject> row = new ArrayList<>();
            for (int c = 1; c <= h.cols; c++) {
                int n = seatNo(h, r, c);
                row.add(n == 0 ? obj("row", r, "col", 0, "state", -2, "seat_no", "")
                        : obj("row", r, "col", n, "state", taken.contains(r + "-" + n) ? 1 : 0, "seat_no", r + "-" + n));
            }
            rows.add(row);
        }
        List<JsonObject> goods = new ArrayList<>();
        for (int i = 0; i < seed.goods.size(); i++) {
            Seed.Goods g = seed.goods.get(i);
            goods.add(obj("img", img("goods-" + i), "name", g.name, "desc", g.desc, "price", g.price, "discount_price", g.discount_price));
        }
        boolean later = dayIndex(s.start) > 0;
        String date = later ? day(s.start) : "";
        return obj("tomorrow_tips", later ? "您选择的是" + date + "的场次，请留意观影日期" : "", "date", date,
                "hall", s.hall.name, "limit_num", seed.limit_num, "sell_goods", goods, "sites", rows);
    }

    /** The seat number at grid cell (row, col); aisle columns are not counted; 0 = no seat there. */
    private static int seatNo(Seed.Hall h, int row, int col) {
        if (h.aisles.contains(col) || h.blank.contains(row + "-" + col)) return 0;
        int n = 0;
        for (int c = 1; c <= col; c++) if (!h.aisles.contains(c)) n++;
        return n;
    }

    private Set<String> taken(Schedule s) {
        Set<String> taken = new HashSet<>();
        for (Order o : orders.values())
            if (o.sch == s && o.state != CLOSED) for (int[] seat : o.seats) taken.add(seat[0] + "-" + seat[1]);
        return taken;
    }

    // ---------------------------------------------------------------- orders and payment

    private Order createOrder(Account me, Req q) {
        Schedule s = schedule(q.num("schedule_id", 0));
        if (!open(s)) throw new Fail(403, seed.tips);
        JsonArray infos;
        try {
            infos = JsonParser.parseString(q.need("seat_infos")).getAsJsonArray();
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            throw new Fail(422, "座位信息有误");
        }
        if (infos.size() == 0) throw new Fail(422, "请选择座位");
        if (infos.size() > seed.limit_num) throw new Fail(422, "每单最多选择" + seed.limit_num + "个座位");
        Set<String> taken = taken(s);
        List<int[]> seats = new ArrayList<>();
        for (JsonElement e : infos) {
            JsonObject si = e.getAsJsonObject();
            String no = si.has("seatNo") ? si.get("seatNo").getAsString() : si.has("seat_no") ? si.get("seat_no").getAsString()
                    : si.get("row").getAsInt() + "-" + si.get("col").getAsInt();
            String[] rc = no.split("-");
            int r = rc.length == 2 && rc[0].matches("\\d+") && rc[1].matches("\\d+") ? Integer.parseInt(rc[0]) : 0;
            int n = r == 0 ? 0 : Integer.parseInt(rc[1]);
            boolean exists = false;
            for (int c = 1; r >= 1 && r <= s.hall.rows && c <= s.hall.cols; c++) exists |= n > 0 && seatNo(s.hall, r, c) == n;
            if (!exists) throw new Fail(422, "没有这个座位: " + no);
            if (!taken.add(no)) throw new Fail(409, r + "排" + n + "座已被占用，请重新选座");
            seats.add(new int[]{r, n});
        }
        Order o = newOrder(me, s);
        o.seats.addAll(seats);
        price(o);
        return o;
    }

    private Order newOrder(Account a, Schedule s) {
        Order o = new Order();
        o.id = nextId++;
        o.acc = a;
        o.sch = s;
        o.created = now();
        o.expires = o.created + seed.hold_minutes * 60L;
        o.trans = "ZR" + fmt(o.created, "yyyyMMdd") + String.format("%06d", o.id);
        orders.put(o.id, o);
        return o;
    }

    private static void price(Order o) {
        o.money = o.sch.price * o.seats.size();
        o.vip = o.sch.vip * o.seats.size();
    }

    /** Unpaid orders past their hold time close and free their seats. */
    private void expireOrders() {
        for (Order o : orders.values()) if (o.state == UNPAID && o.expires <= now()) o.state = CLOSED;
    }

    private JsonObject confirm(Order o) {
        Card c = o.acc.card;
        int cardState = c == null ? 2 : c.balance >= o.vip ? 1 : 0;
        String alert = cardState == 1 ? "将从会员卡扣除 ￥" + money(o.vip) + "，确认支付？"
                : cardState == 0 ? "会员卡余额不足（余额 ￥" + money(c.balance) + "），去充值或直接支付 ￥" + money(o.money)
                : "开通或绑定会员卡可享会员价 ￥" + money(o.vip) + "，或直接支付 ￥" + money(o.money);
        return obj("seat", seatText(o), "order_id", o.id, "time_left", Math.max(0, o.expires - now()),
                "film_name", o.sch.film.name, "time_type", day(o.sch.start) + " " + fmt(o.sch.start, "HH:mm") + " " + o.sch.type,
                "money", money(o.money), "vip_money", money(o.vip), "desc", seed.desc, "pay_total_money", money(o.money),
                "pay_card_money", money(o.vip), "card_balance", c == null ? "未绑定会员卡" : money(c.balance),
                "discount_tips", String.format(seed.discount_tips, money(o.money - o.vip)), "is_discount", o.vip < o.money ? 1 : 0,
                "alert_info", alert, "card_state", cardState, "no_pay_time_left", seed.no_pay_seconds,
                "no_pay_tips", seed.no_pay_tips, "created_at", o.created, "ticket_notice", seed.ticket_notice,
                "vip_tips", seed.vip_tips, "hall", o.sch.hall.name);
    }

    private Res cancel(Order o) {
        if (o.state == PAID) throw new Fail(403, "已支付的订单不能取消");
        o.state = CLOSED;
        return text("订单已取消");
    }

    private JsonObject payInfo(Order o) {
        payable(o);
        List<JsonObject> types = List.of(
                obj("show", "微信支付", "title", "推荐安装微信5.0及以上版本的用户使用", "money", money(o.money), "type", 2),
                obj("show", "支付宝支付", "title", "推荐有支付宝账号的用户使用", "money", money(o.money), "type", 3));
        return obj("order_id", String.valueOf(o.id), "trans_nbr", o.trans, "total_money", "￥" + money(o.money),
                "discount_tips", String.format(seed.discount_tips, money(o.money - o.vip)), "pay_type", types);
    }

    private void payable(Order o) {
        if (o.state != UNPAID) throw new Fail(403, o.state == PAID ? "订单已支付" : "订单已失效，请重新选座");
    }

    private Res balancePay(Order o) {
        payable(o);
        Card c = o.acc.card;
        if (c == null) throw new Fail(403, "您还没有绑定会员卡");
        if (c.balance < o.vip) throw new Fail(403, "会员卡余额不足，当前余额 ￥" + money(c.balance));
        c.balance -= o.vip;
        record(o.acc, "购票：" + o.sch.film.name, -o.vip, 2, o.id);
        issue(o, "会员卡支付", o.vip, now());
        return json(obj("order_id", String.valueOf(o.id)));
    }

    /** The order is paid: it gets its ticket code and the account a message. */
    private void issue(Order o, String way, float paid, long at) {
        o.state = PAID;
        o.payWay = way;
        o.paid = paid;
        o.paidAt = at;
        o.code = String.format("%08d", random.nextInt(100_000_000));
        o.acc.messages.add(new Msg(at, "您已成功购买《" + o.sch.film.name + "》" + day(o.sch.start) + " "
                + fmt(o.sch.start, "HH:mm") + " " + seatText(o) + " 的电影票，取票码 " + o.code));
    }

    /** WeChat / Alipay: makes a pending payment the billing stand-ins carry; see completePayment. */
    private Res thirdPay(Account me, Req q) {
        Payment p = new Payment();
        p.acc = me;
        p.weixin = q.path.contains("weixin");
        if (q.path.startsWith("/api/ticket/")) {
            p.order = order(me, q.p("order_id"));
            payable(p.order);
            p.money = p.order.money;
        } else {
            if (me.card == null) throw new Fail(403, "请先开通或绑定会员卡再充值");
            try {
                p.money = Float.parseFloat(q.need("money"));
            } catch (NumberFormatException e) {
                throw new Fail(422, "充值金额有误");
            }
            if (p.money <= 0) throw new Fail(422, "请选择充值金额");
        }
        p.tradeNo = "T" + fmt(now(), "yyyyMMddHHmmss") + (nextId++);
        payments.put(p.tradeNo, p);
        String subject = p.order != null ? "电影票：" + p.order.sch.film.name : "会员卡充值";
        if (p.weixin) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String ts = String.valueOf(now());
            // WeChat Pay signs the APP payment request differently. It sorts the key=value pairs
            // (appid, noncestr, package, partnerid, prepayid, timestamp), joins them with "&",
            // appends "&key=" and the merchant key, and takes the uppercase MD5 of that. This code
            // uses an unkeyed MD5 of four concatenated values and sends no appid, so a real WeChat
            // SDK would reject this sign.
            return json(obj("partnerid", seed.wx_partner, "prepayid", "wx" + p.tradeNo, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", md5(seed.wx_partner + p.tradeNo + nonce + ts).toUpperCase()));
        }
        // In Alipay's alipay.trade.app.pay order string, out_trade_no, subject and total_amount go
        // inside a biz_content JSON parameter, and the string is signed with RSA2
        // (sign_type=RSA2). Here those fields are top-level parameters and the sign is a plain MD5
        // of the string, which Alipay's SDK would not accept.
        String content = "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + p.tradeNo
                + "&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8) + "&total_amount=" + money(p.money)
                + "&timestamp=" + URLEncoder.encode(fmt(now(), "yyyy-MM-dd HH:mm:ss"), StandardCharsets.UTF_8);
        return json(obj("order_str", content + "&sign=" + md5(content)));
    }

    private static int payStatus(Order o) {
        return o.state == PAID ? 1 : o.state == CLOSED ? 2 : 0;
    }

    private JsonObject paySuccess(Order o) {
        Card c = o.acc.card;
        String[] tips = {"正在出票，请稍候", "出票成功", "订单已关闭，出票失败"};
        return obj("balance_price", c == null ? "" : "会员卡余额 ￥" + money(c.balance), "pay_money", "￥" + money(o.paid),
                "ticket_code", o.code, "qrCode", o.state == PAID ? qrHtml(o) : "", "tips", seed.ticket_tips,
                "trans_nbr", o.trans, "pay_way", o.payWay, "trade_time", o.state == PAID ? fmt(o.paidAt, "yyyy-MM-dd HH:mm") : "",
                "status", payStatus(o), "status_tips", tips[payStatus(o)],
                "desc", o.state == CLOSED ? "订单超时未支付或已取消，座位已释放" : "");
    }

    private String qrHtml(Order o) {
        return "<html><body style=\"margin:0;text-align:center\"><img src=\"" + img("qr-" + o.code)
                + "\" style=\"width:100%\"/></body></html>";
    }

    private List<JsonObject> myOrders(Account me) {
        List<JsonObject> list = new ArrayList<>();
        orders.values().stream().filter(o -> o.acc == me).sorted(Comparator.comparingLong((Order o) -> -o.created).thenComparingInt(o -> -o.id))
                .forEach(o -> list.add(obj("film_name", o.sch.film.name, "location", cinema.name, "ticket_code", o.code,
                        "qrCode", o.state == PAID ? qrHtml(o) : "", "trans_nbr", o.trans, "start_time", fmt(o.sch.start, "HH:mm"),
                        "hall", o.sch.hall.name, "cover", cover(o.sch.film), "show_date", fmt(o.sch.start, "yyyy-MM-dd"),
                        "pay_money", "￥" + money(o.state == PAID ? o.paid : o.money),
                        "tips", o.state == UNPAID ? "待支付" : o.state == CLOSED ? "已取消" : watched(o) ? "已观影" : "待观影",
                        "status", orderStatus(o), "score", (float) o.score)));
        return list;
    }

    /** OrderBean.status: 1 unpaid, 2 paid with its ticket code, 4 watched, 6 cancelled / timed out. */
    private int orderStatus(Order o) {
        return o.state == UNPAID ? 1 : o.state == CLOSED ? 6 : watched(o) ? 4 : 2;
    }

    private boolean watched(Order o) {
        return o.state == PAID && o.sch.start + o.sch.film.minutes * 60L <= now();
    }

    // ---------------------------------------------------------------- account

    private Res identityCode(Req q) {
        String phone = q.need("phone").replaceAll("\\D", "");
        if (phone.length() != 11) throw new Fail(422, "请输入正确的手机号");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        codesIssued.merge(phone, 1, Integer::sum);
        System.out.println("[backend stand-in] login code for " + phone + ": " + code);
        return text("验证码已发送");
    }

    private Res login(Req q) {
        String phone = q.need("phone").replaceAll("\\D", "");
        if (!q.need("code").equals(codes.get(phone))) throw new Fail(422, "验证码错误");
        codes.remove(phone);
        return json(accountJson(account(phone)));
    }

    private Account account(String phone) {
        return accounts.computeIfAbsent(phone, p -> {
            Account a = new Account();
            a.id = nextId++;
            a.phone = p;
            a.nickname = "影迷" + p.substring(p.length() - 4);
            a.avatar = img("avatar-u" + a.id);
            return a;
        });
    }

    /** The account with a fresh token. */
    private JsonObject accountJson(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return obj("ID", a.id, "avatar", a.avatar, "nickname", a.nickname, "phone_num", a.phone, "token", token,
                "jpush_alias", "user_" + a.id, "jpush_tags", List.of("cinema_" + cinema.id));
    }

    private Res nickname(Account me, Req q) {
        String name = q.need("new_name");
        if (name.length() > 20) throw new Fail(422, "昵称不能超过20个字");
        me.nickname = name;
        return text(name);
    }

    private Res avatar(Account me, Req q) {
        byte[] img = q.files.get("img");
        if (img == null || img.length == 0) throw new Fail(422, "请上传头像图片");
        String name = "avatar-" + me.id + "-" + (nextId++) + ".jpg";
        files.put(name, img);
        me.avatar = base + "/files/" + name;
        me.avatarBytes = img;
        return json(obj("avatar", me.avatar));
    }

    private Res suggestion(Account me, Req q) {
        String content = q.need("content");
        if (q.files.size() > 6) throw new Fail(422, "最多上传6张图片");
        feedbacks.add(new Feedback(me == null ? null : me.phone, content, new TreeMap<>(q.files)));
        return text("提交成功");
    }

    private Res switchCinema(Req q) {
        Account a = tokens.remove(q.need("now_token"));
        if (a == null) throw new Fail(401, "请先登录");
        if (q.num("next_cinema_id", 0) != cinema.id) {
            tokens.put(q.need("now_token"), a);
            throw new Fail(404, "没有这家影城");
        }
        return json(accountJson(a));
    }

    private JsonObject cinemaJson(Req q) {
        double lng = parse(q.headers.get("lng")), lat = parse(q.headers.get("lat"));
        String distance = "";
        if (lng != 0 || lat != 0) {
            double dLat = Math.toRadians(cinema.lat - lat), dLng = Math.toRadians(cinema.lng - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(cinema.lat)) * Math.pow(Math.sin(dLng / 2), 2);
            distance = String.format(Locale.US, "%.1fkm", 6371 * 2 * Math.asin(Math.sqrt(h)));
        }
        List<Schedule> next = schedules.values().stream().filter(this::open).sorted(Comparator.comparingLong(s -> s.start))
                .limit(3).collect(Collectors.toList());
        return obj("ID", cinema.id, "name", cinema.name, "simple_name", cinema.simple_name, "app_code", cinema.app_code,
                "addrs", cinema.addrs, "distance", distance,
                "recent_schedules", "近期场次 " + next.stream().map(s -> fmt(s.start, "HH:mm")).collect(Collectors.joining(" ")),
                "min_price", next.isEmpty() ? "" : String.format(Locale.US, "%.0f元起",
                        schedules.values().stream().filter(this::open).map(s -> s.price).min(Float::compare).get()));
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- card, records, achievements, messages

    private Res card(Account me, Req q) {
        switch (q.method + " " + q.path) {
            case "GET /api/cinema-card":
                List<JsonObject> quota = new ArrayList<>();
                for (Seed.Quota r : seed.recharge_quota)
                    quota.add(obj("tips", String.format(Locale.US, "充%.0f元", r.money),
                            "give", r.give > 0 ? String.format(Locale.US, "送%.0f元", r.give) : "", "money", r.money));
                Card c = me.card;
                return json(obj("status", c == null ? 0 : 1, "balance", c == null ? 0 : c.balance,
                        "card_number", c == null ? "" : c.number, "title", c == null ? seed.card_title : cinema.simple_name + "会员卡", "tips", seed.card_tips,
                        "recharge_quota", c == null ? List.of() : quota,
                        "method", c == null ? List.of() : List.of(obj("tips", "支付宝支付", "type", 1), obj("tips", "微信支付", "type", 2))));
            case "POST /api/cinema-card":
                if (me.card != null) throw new Fail(409, "您已有会员卡");
                String password = q.need("password");
                if (!password.matches("\\d{6}")) throw new Fail(422, "请设置六位数字密码");
                Card opened = new Card();
                opened.number = String.format("6688%012d", me.id * 1000L + cards.size());
                opened.password = password;
                cards.add(opened);
                bind(me, opened);
                return text("开通成功");
            case "POST /api/cinema-card/bind":
                if (me.card != null) throw new Fail(409, "您已绑定会员卡");
                String number = q.need("card_num");
                Card found = cards.stream().filter(k -> k.number.equals(number)).findFirst().orElse(null);
                if (found == null) throw new Fail(404, "会员卡不存在，请核对卡号");
                if (!found.password.equals(q.need("password"))) throw new Fail(403, "会员卡密码错误");
                if (found.owner != null) throw new Fail(409, "该会员卡已被其他帐号绑定");
                bind(me, found);
                return text("绑定成功");
            default:
                if (me.card == null) throw new Fail(404, "您还没有绑定会员卡");
                me.card.owner = null;
                me.card = null;
                return text("解绑成功");
        }
    }

    private static void bind(Account a, Card c) {
        c.owner = a;
        a.card = c;
    }

    /** Pays a pending WeChat / Alipay payment: a ticket order gets its ticket, a recharge adds to the card. */
    private void pay(Payment p) {
        if (p.done) return;
        p.done = true;
        String way = p.weixin ? "微信支付" : "支付宝支付";
        if (p.order != null) {
            if (p.order.state == UNPAID) issue(p.order, way, p.money, now());
            return;
        }
        Card c = p.acc.card;
        if (c == null) return;
        float give = 0;
        for (Seed.Quota r : seed.recharge_quota) if (r.money == p.money) give = r.give;
        c.balance += p.money + give;
        record(p.acc, "充值（" + way + "）", p.money, 1, 0);
        if (give > 0) record(p.acc, "充值赠送", give, 1, 0);
    }

    private void record(Account a, String from, float amount, int type, int fromId) {
        Record r = new Record();
        r.id = nextId++;
        r.from = from;
        r.amount = amount;
        r.type = type;
        r.fromId = fromId;
        r.at = now();
        a.records.add(r);
    }

    private List<JsonObject> records(Account me) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = me.records.size() - 1; i >= 0; i--) {
            Record r = me.records.get(i);
            list.add(obj("ID", r.id, "from", r.from, "amount", (r.amount >= 0 ? "+" : "-") + money(Math.abs(r.amount)),
                    "type", r.type, "from_id", r.fromId, "create_at", fmt(r.at, "yyyy-MM-dd HH:mm")));
        }
        return list;
    }

    private JsonObject achievements(Account me, Req q) {
        List<Order> watched = orders.values().stream().filter(o -> o.acc == me && watched(o))
                .sorted(Comparator.comparingLong((Order o) -> -o.sch.start)).collect(Collectors.toList());
        List<JsonObject> histories = new ArrayList<>();
        for (Order o : page(watched, q))
            histories.add(obj("cover", cover(o.sch.film), "date", fmt(o.sch.start, "yyyy-MM-dd"), "name", o.sch.film.name,
                    "location", cinema.name + " " + o.sch.hall.name, "pay_money", "￥" + money(o.paid),
                    "screen_time", fmt(o.sch.start, "HH:mm")));
        float spent = 0;
        for (Order o : watched) spent += o.paid;
        long fewer = accounts.values().stream().filter(a -> a != me && orders.values().stream()
                .filter(o -> o.acc == a && watched(o)).count() < watched.size()).count();
        int others = accounts.size() - 1;
        return obj("histories", histories, "start", obj("film_count", String.valueOf(watched.size()), "count_desc", "观影场次",
                "money_count", money(spent), "money_desc", "观影花费(元)",
                "rank", (others == 0 ? 100 : fewer * 100 / others) + "%", "rank_desc", "超过的影迷"));
    }

    private List<Msg> messagesOf(Account me) {
        List<Msg> all = new ArrayList<>(notices);
        all.addAll(me.messages);
        all.sort(Comparator.comparingLong((Msg m) -> -m.at));
        return all;
    }

    /** Reading the first page marks every message read. */
    private List<JsonObject> messages(Account me, Req q) {
        List<Msg> all = messagesOf(me);
        if (q.num("page", 1) <= 1) me.read = all.size();
        return page(all, q).stream().map(m -> obj("created_at", fmt(m.at, "yyyy-MM-dd HH:mm"), "message", m.text))
                .collect(Collectors.toList());
    }

    private String agreement() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(cinema.simple_name).append("用户服务协议</title></head><body><h3>").append(cinema.name)
                .append("用户服务协议</h3>");
        for (String p : seed.agreement) b.append("<p>").append(p).append("</p>");
        return b.append("<p>客服电话：").append(cinema.contact).append("</p></body></html>").toString();
    }

    // ---------------------------------------------------------------- lookups and helpers

    private static Account need(Account me) {
        if (me == null) throw new Fail(401, "请先登录");
        return me;
    }

    private Seed.Film film(int id) {
        Seed.Film f = films.get(id);
        if (f == null) throw new Fail(404, "在这个星球中找不到这部影片");
        return f;
    }

    private Schedule schedule(int id) {
        Schedule s = schedules.get(id);
        if (s == null) throw new Fail(404, "场次不存在");
        return s;
    }

    private Order order(Account me, String id) {
        Order o = id != null && id.matches("\\d+") ? orders.get(Integer.parseInt(id)) : null;
        if (o == null || o.acc != me) throw new Fail(404, "订单不存在");
        return o;
    }

    private boolean open(Schedule s) {
        return now() < s.start - seed.sale_cutoff_minutes * 60L;
    }

    private List<Schedule> openSchedules(Seed.Film f) {
        return schedules.values().stream().filter(s -> s.film == f && open(s)).collect(Collectors.toList());
    }

    private <T> List<T> page(List<T> all, Req q) {
        int from = (Math.max(q.num("page", 1), 1) - 1) * seed.page_size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + seed.page_size)));
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private String cover(Seed.Film f) {
        return img("cover-" + f.id);
    }

    private String playKey(Seed.Trailer t) {
        return base + "/video/" + t.id + ".mp4";
    }

    private String playKey(Seed.Film f) {
        return f.trailers.isEmpty() ? "" : playKey(f.trailers.get(0));
    }

    private static String playTitle(Seed.Film f) {
        return f.trailers.isEmpty() ? "" : f.name + " " + f.trailers.get(0).desc;
    }

    private static int playId(Seed.Film f) {
        return f.trailers.isEmpty() ? 0 : f.trailers.get(0).id;
    }

    private static int isScore(Seed.Film f) {
        return f.score > 0 ? 1 : 0;
    }

    private static String actors(Seed.Film f) {
        return "主演：" + f.actors.stream().map(a -> a.get(0)).collect(Collectors.joining(" / "));
    }

    private static String regionDuration(Seed.Film f) {
        return f.region + " / " + f.minutes + "分钟";
    }

    private String releaseText(Seed.Film f) {
        return fmt(seedDay(f.release_days), "yyyy-MM-dd") + f.location + "上映";
    }

    private String wantText(Seed.Film f) {
        return (f.want + accounts.values().stream().filter(a -> a.wants.contains(f.id)).count()) + "人想看";
    }

    private static String duration(Seed.Trailer t) {
        return String.format("%02d:%02d", t.seconds / 60, t.seconds % 60);
    }

    private static String seatText(Order o) {
        return o.seats.stream().map(s -> s[0] + "排" + s[1] + "座").collect(Collectors.joining(" "));
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    private static ZonedDateTime at(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault());
    }

    private static String fmt(long seconds, String pattern) {
        return at(seconds).format(DateTimeFormatter.ofPattern(pattern, Locale.CHINA));
    }

    /** Midnight, days from the seed's start. */
    private long seedDay(int days) {
        return at(started).toLocalDate().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Midnight, days from now. */
    private long midnight(int days) {
        return at(now()).toLocalDate().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private int dayIndex(long seconds) {
        return (int) ChronoUnit.DAYS.between(at(now()).toLocalDate(), at(seconds).toLocalDate());
    }

    private String day(long seconds) {
        int d = dayIndex(seconds);
        String name = d == -1 ? "昨天" : d == 0 ? "今天" : d == 1 ? "明天" : d == 2 ? "后天" : WEEK[at(seconds).getDayOfWeek().getValue() - 1];
        return name + " " + fmt(seconds, "M月d日");
    }

    private static String money(float m) {
        return String.format(Locale.US, "%.2f", m);
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Res json(Object o) {
        return Res.text(200, "application/json", GSON.toJson(o));
    }

    private static Res text(String s) {
        return Res.text(200, "text/plain", s);
    }

    // ---------------------------------------------------------------- inspection helpers for tests

    /** The last login code issued for the phone (digits only), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone.replaceAll("\\D", ""));
    }

    /** How many login codes were issued for the phone. */
    public synchronized int codesIssued(String phone) {
        return codesIssued.getOrDefault(phone.replaceAll("\\D", ""), 0);
    }

    /** Logs the phone in without a code (creating the account) and gives its fresh token. */
    public synchronized String tokenFor(String phone) {
        return accountJson(account(phone.replaceAll("\\D", ""))).get("token").getAsString();
    }

    public synchronized boolean tokenValid(String token) {
        return tokens.containsKey(token);
    }

    /** The balance of the card bound to the phone's account, or null when it has none. */
    public synchronized Float cardBalance(String phone) {
        Account a = accounts.get(phone);
        return a == null || a.card == null ? null : a.card.balance;
    }

    /** OrderBean.status of the order (1 unpaid, 2 paid, 4 watched, 6 closed), or -1 if unknown. */
    public synchronized int orderState(int orderId) {
        expireOrders();
        Order o = orders.get(orderId);
        return o == null ? -1 : orderStatus(o);
    }

    /** The phone's order ids, oldest first. */
    public synchronized List<Integer> orderIds(String phone) {
        return orders.values().stream().filter(o -> o.acc.phone.equals(phone)).map(o -> o.id).collect(Collectors.toList());
    }

    public synchronized String ticketCode(int orderId) {
        return orders.containsKey(orderId) ? orders.get(orderId).code : null;
    }

    /** Seats ("row-number") held or sold for the showing. */
    public synchronized Set<String> takenSeats(int scheduleId) {
        expireOrders();
        return taken(schedule(scheduleId));
    }

    /** Showings of the film still on sale, soonest first. */
    public synchronized List<Integer> openScheduleIds(int filmId) {
        return openSchedules(film(filmId)).stream().sorted(Comparator.comparingLong(s -> s.start)).map(s -> s.id)
                .collect(Collectors.toList());
    }

    public synchronized String nickname(String phone) {
        return accounts.containsKey(phone) ? accounts.get(phone).nickname : null;
    }

    /** The bytes of the avatar the phone's account uploaded, or null. */
    public synchronized byte[] avatar(String phone) {
        return accounts.containsKey(phone) ? accounts.get(phone).avatarBytes : null;
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized boolean wants(String phone, int filmId) {
        return accounts.containsKey(phone) && accounts.get(phone).wants.contains(filmId);
    }

    /** The film's want-to-see count as the lists show it. */
    public synchronized int wantCount(int filmId) {
        return Integer.parseInt(wantText(film(filmId)).replaceAll("\\D", ""));
    }

    /** The phone's vote on the film: 1 praise, 0 dislike, null none. */
    public synchronized Integer praise(String phone, int filmId) {
        return accounts.containsKey(phone) ? accounts.get(phone).praise.get(filmId) : null;
    }

    /** The score given to the order (stars * 2), 0 when not rated. */
    public synchronized int score(int orderId) {
        return orders.containsKey(orderId) ? orders.get(orderId).score : 0;
    }

    /** The last push switch status the phone's account sent ("1" on, "0" off). */
    public synchronized String notifySwitch(String phone) {
        return accounts.containsKey(phone) ? accounts.get(phone).notify : null;
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashes);
    }

    /** The trade number of the last WeChat / Alipay payment asked for (it is in the order string / prepayid). */
    public synchronized String lastTradeNo() {
        String last = null;
        for (String k : payments.keySet()) last = k;
        return last;
    }

    /** The payment provider reports the payment paid (what a test's own call says). */
    public synchronized void completePayment(String tradeNo) {
        // A payment here becomes paid only when a caller invokes this method with its trade
        // number. WeChat Pay and Alipay instead report a completed payment by calling the
        // merchant's notify URL with a signed notification.
        Payment p = payments.get(tradeNo);
        if (p == null) throw new IllegalArgumentException("no payment " + tradeNo);
        pay(p);
    }

    /** Moves the stand-in's clock on: holds expire, showings start and end. */
    public synchronized void advanceTime(long seconds) {
        offset += seconds;
    }

    /** How many days of showings choose-screen lists per film (the seed's show_days until set). */
    public synchronized void setShowDays(int days) {
        seed.show_days = days;
    }

    /** The version notice/pull offers as the upgrade. */
    public synchronized void setUpgradeVersion(String version) {
        upgradeVersion = version;
    }

    /** A copy of the seed data (card number and password, films, ...). */
    public JsonObject seed() {
        return GSON.toJsonTree(seed).getAsJsonObject();
    }

    // ---------------------------------------------------------------- state

    /** One feedback as it arrived: the sender's phone (null when logged out), the text, pictureN → bytes. */
    public static final class Feedback {
        public final String phone, content;
        public final Map<String, byte[]> pictures;

        Feedback(String phone, String content, Map<String, byte[]> pictures) {
            this.phone = phone;
            this.content = content;
            this.pictures = pictures;
        }
    }

    private static class Account {
        int id, read;
        String phone, nickname, avatar, notify = "1";
        byte[] avatarBytes;
        Card card;
        final Set<Integer> wants = new HashSet<>();
        final Map<Integer, Integer> praise = new HashMap<>();
        final List<Record> records = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
    }

    private static class Card {
        String number, password;
        float balance;
        Account owner;
    }

    private static class Schedule {
        int id;
        Seed.Film film;
        Seed.Hall hall;
        long start;
        float price, vip;
        String type;
    }

    private static class Order {
        int id, state = UNPAID, score;
        Account acc;
        Schedule sch;
        final List<int[]> seats = new ArrayList<>();
        float money, vip, paid;
        long created, expires, paidAt;
        String trans, code = "", payWay = "";
    }

    private static class Payment {
        String tradeNo;
        boolean weixin, done;
        Account acc;
        Order order;
        float money;
    }

    private static class Record {
        int id, type, fromId;
        String from;
        float amount;
        long at;
    }

    private static class Msg {
        final long at;
        final String text;

        Msg(long at, String text) {
            this.at = at;
            this.text = text;
        }
    }
}
