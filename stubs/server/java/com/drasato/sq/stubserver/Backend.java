/*
 * Answers the app's API paths locally rather than from a live service. Each path maps to one
 * Route, and answer runs that route under the object lock, so the routes share the item, user,
 * order and SMS collections without locking of their own. Replies are built from the data files
 * and from whatever earlier requests changed. Links, passwords, scores and ids that a live service
 * would issue are made here from item fields and hashes instead. "{base}" is replaced in the whole
 * serialized reply, so the data files never hold the server's address.
 */
package com.drasato.sq.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The stand-in backend's answers (part of the stand-in for the app's own backend, see
 * BackendServer): each one is computed from the data files (loaded once; changes such as a bind
 * or a withdrawal stay in memory) and the request. "{base}" in the data stands for the server's
 * own address. Request signs are not checked: the signing key is the app's own.
 */
public class Backend {

    /** Query parameters and cookie of one request; Set-Cookie values of its answer. */
    public static class Request {
        final Map<String, String> query;
        final String cookie;
        final List<String> setCookies = new ArrayList<>();

        public Request(Map<String, String> query, String cookie) {
            this.query = query;
            this.cookie = cookie;
        }

        String s(String key) {
            String value = query.get(key);
            return value == null ? "" : value.trim();
        }

        int i(String key, int fallback) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String cookie(String name) {
            if (cookie == null) {
                return "";
            }
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
            return "";
        }
    }

    public static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Route {
        JsonObject answer(Request r);
    }

    /** Page sizes: search pages hold 41 items, as the search screens expect; other lists 20. */
    static final int SEARCH_PAGE = 41;
    static final int PAGE = 20;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String baseUrl;
    private final byte[] image;
    private final JsonObject init;
    private final List<JsonObject> items;
    private final List<JsonObject> categories;
    private final List<JsonObject> hongbaos;
    private final List<JsonObject> users;
    private final List<JsonObject> orders;
    private final List<JsonObject> moneyLogs;
    private final List<JsonObject> withdrawals;
    private final List<JsonObject> userCenter;
    private final JsonObject waimai;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** SMS sessions by the sid cookie: mobile, code and token of the last code sent. */
    private final Map<String, JsonObject> smsSessions = new HashMap<>();
    /** Last code "sent" to each mobile, as the SMS would carry it. */
    private final Map<String, String> smsLog = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Backend(File dataDir, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        image = Files.readAllBytes(new File(dataDir, "placeholder.png").toPath());
        init = read(dataDir, "init.json").getAsJsonObject();
        items = list(dataDir, "items.json");
        // the click url that the lists hand on (as the detail screens' high info gives it): the
        // coupon link of an item with a coupon, else its page
        for (JsonObject item : items) {
            if (!item.has("pc_click_url")) {
                // This click url is built here from the item's own coupon_id or item_url, not
                // fetched from an affiliate service, so it carries no pid.
                item.addProperty("pc_click_url", num(item, "coupon_price") > 0
                        ? "https://uland.taobao.com/coupon/edetail?itemId=" + str(item, "tid") + "&activityId=" + str(item, "coupon_id")
                        : str(item, "item_url"));
            }
        }
        categories = list(dataDir, "categories.json");
        hongbaos = list(dataDir, "hongbaos.json");
        users = list(dataDir, "users.json");
        orders = list(dataDir, "orders.json");
        moneyLogs = list(dataDir, "moneylogs.json");
        withdrawals = list(dataDir, "withdrawals.json");
        userCenter = list(dataDir, "usercenter.json");
        waimai = read(dataDir, "waimai.json").getAsJsonObject();

        routes.put("api/init", r -> init.deepCopy());
        routes.put("api/classify", r -> classify());
        routes.put("api/items/category", this::categoryPage);
        routes.put("api/lanmu", this::lanMu);
        routes.put("api/items/search", this::search);
        routes.put("api/items/search/more", this::searchMore);
        routes.put("api/items/search/platform", this::searchPlatform);
        routes.put("api/search/hot", r -> hotSearches());
        routes.put("api/search/suggest", this::suggest);
        routes.put("api/items/relevant", this::relevant);
        routes.put("api/items/similar", this::similar);
        routes.put("api/items/same", this::same);
        routes.put("api/item/high", this::high);
        routes.put("api/item/info", this::itemInfo);
        routes.put("api/item/kouling", this::kouling);
        routes.put("api/item/detail", this::itemDetail);
        routes.put("api/item/desc", this::itemDesc);
        routes.put("api/hongbao/list", r -> hongbaoList());
        routes.put("api/hongbao/share", this::hongbaoByTag);
        routes.put("api/user/login", this::login);
        routes.put("api/user/relation", this::relation);
        routes.put("api/user/menu", r -> userMenu());
        routes.put("api/user/center", this::userCenter);
        routes.put("api/user/tabs", this::userTabs);
        routes.put("api/user/channel", this::channel);
        routes.put("api/user/apps", this::apps);
        routes.put("api/user/orders", r -> orders(r, false));
        routes.put("api/user/fansorders", r -> orders(r, true));
        routes.put("api/user/fans", this::fans);
        routes.put("api/user/withdrawals", this::withdrawals);
        routes.put("api/user/moneylogs", this::moneyLogs);
        routes.put("api/user/withdraw", this::withdraw);
        routes.put("api/user/inviter", this::inviter);
        routes.put("api/user/bindinvite", this::bindInvite);
        routes.put("api/meituan/link", this::meituanLink);
        routes.put("api/meituan/qrcode", this::meituanQrcode);
        routes.put("api/elm/hongbao", this::elmHongbao);
        routes.put("cregister/sendmobile", this::sendMobile);
        routes.put("cregister/bindmobile", this::bindMobile);
        routes.put("cregister/bindalipayno", this::bindAlipayno);
    }

    public byte[] image() {
        return image;
    }

    /** img/qrcode.png: a QR code (PNG) of the link that its query names (meituan type and sid, or ele.me key and pid). */
    public synchronized byte[] qrcode(Request r) throws IOException {
        JsonObject page = waimai.getAsJsonObject("elm").getAsJsonObject(r.s("key"));
        JsonObject type = waimai.getAsJsonObject("meituan").getAsJsonObject(String.valueOf(r.i("type", 0)));
        if (page == null && type == null) {
            return image;
        }
        try {
            BitMatrix m = new QRCodeWriter().encode(page != null ? elmClick(page, r.s("pid"))
                    : str(type, "url") + "?sid=" + r.s("sid"), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** The code last "sent" by SMS to this mobile (the server also prints it). */
    public synchronized String lastSms(String mobile) {
        return smsLog.get(mobile);
    }

    public synchronized Answer answer(String path, Request request) {
        Route route = routes.get(path);
        if (route == null) {
            return new Answer(404, "{\"code\":0,\"msg\":\"no such path: " + path.replace("\"", "") + "\"}");
        }
        return new Answer(200, gson.toJson(route.answer(request)).replace("{base}", baseUrl));
    }

    // ---- items ----

    private JsonObject classify() {
        JsonArray result = new JsonArray();
        for (JsonObject c : categories) {
            String key = str(c, "key");
            JsonObject group = new JsonObject();
            group.addProperty("title", str(c, "title"));
            group.add("banner", bean("cate_word=" + key, str(c, "title") + "专区", str(c, "title")));
            JsonArray children = new JsonArray();
            for (JsonElement w : c.getAsJsonArray("words")) {
                children.add(bean("cate_word=" + key, w.getAsString(), w.getAsString()));
            }
            group.add("children", children);
            result.add(group);
        }
        return ok("result", result);
    }

    /** CateBean: a category's items (sorted, paged) and, on the first page, its header parts. */
    private JsonObject categoryPage(Request r) {
        String cate = r.s("cate");
        int page = Math.max(1, r.i("page", 1));
        List<JsonObject> found = sorted(filter(inCategory(cate)), r.s("sort"));
        JsonObject answer = new JsonObject();
        if (page == 1) {
            JsonArray banner = new JsonArray();
            banner.add(bean("hongbao", "天天领红包", null));
            banner.add(bean("cha", "查券省钱", null));
            answer.add("cate_header_banner", header(banner));
            JsonArray circle = new JsonArray();
            JsonObject own = category(cate);
            if (own != null) {
                for (JsonElement w : own.getAsJsonArray("words")) {
                    circle.add(bean("cate_word=" + cate, w.getAsString(), w.getAsString()));
                }
            } else {
                for (JsonObject c : categories) {
                    circle.add(bean("cate_word=" + str(c, "key"), str(c, "title"), str(c, "title")));
                }
            }
            answer.add("cate_header_circle", header(circle));
        }
        answer.add("items", itemPage(found, page, PAGE));
        return answer;
    }

    private JsonObject lanMu(Request r) {
        String cate = r.s("cate");
        JsonObject own = category(cate);
        JsonObject answer = new JsonObject();
        if (own == null && !isAll(cate)) {
            answer.addProperty("code", 0);
            answer.addProperty("isOpen", false);
            return answer;
        }
        List<JsonObject> top = filter(inCategory(cate));
        top.sort(Comparator.comparingDouble((JsonObject i) -> num(i, "rate")).reversed());
        JsonArray lanmuItems = new JsonArray();
        for (JsonObject item : top.subList(0, Math.min(4, top.size()))) {
            JsonObject copy = item.deepCopy();
            copy.addProperty("kouling", kouling(str(item, "title"), str(item, "item_url")));
            lanmuItems.add(copy);
        }
        JsonObject lanmu = own == null ? null : own.getAsJsonObject("lanmu");
        answer.addProperty("code", 1);
        answer.addProperty("title", lanmu == null ? "今日精选" : str(lanmu, "title"));
        answer.addProperty("subTitle", lanmu == null ? "高佣好物" : str(lanmu, "subTitle"));
        answer.addProperty("bgUrl", "{base}img/placeholder.png");
        answer.addProperty("isOpen", lanmu == null || lanmu.get("isOpen").getAsBoolean());
        answer.addProperty("clickShowTip", false);
        answer.add("items", lanmuItems);
        return answer;
    }

    /** Items whose title or keywords hold every word of the keyword, in a category, sorted. */
    private JsonObject search(Request r) {
        String[] words = words(r.s("keyword"));
        List<JsonObject> found = filter(inCategory(r.s("cate")).and(i -> matches(i, words, true)));
        return itemPage(sorted(found, r.s("sort")), r.i("page", 1), SEARCH_PAGE);
    }

    /**
     * Supplement: the other items of the categories that the keyword's own search matched (none
     * that it returns), so none when it matched every item of its categories.
     */
    private JsonObject searchMore(Request r) {
        String[] words = words(r.s("keyword"));
        Set<String> cates = new HashSet<>();
        for (JsonObject item : filter(i -> matches(i, words, true))) {
            cates.add(str(item, "cate"));
        }
        List<JsonObject> found = filter(onPlatform(r.s("platform"))
                .and(i -> cates.contains(str(i, "cate")) && !matches(i, words, true)));
        return itemPage(sorted(found, "hot"), r.i("page", 1), PAGE);
    }

    private JsonObject searchPlatform(Request r) {
        String[] words = words(r.s("keyword"));
        List<JsonObject> found = filter(onPlatform(r.s("platform")).and(i -> matches(i, words, true)));
        found.sort(Comparator.comparingDouble((JsonObject i) -> num(i, "rate")).reversed());
        return itemPage(found, r.i("page", 1), PAGE);
    }

    /** DaJiaSou: the category words, by the sales of the items that carry them. */
    private JsonObject hotSearches() {
        Map<String, Double> sales = new HashMap<>();
        for (JsonObject c : categories) {
            for (JsonElement w : c.getAsJsonArray("words")) {
                String word = w.getAsString();
                double sum = 0;
                for (JsonObject item : items) {
                    if (str(item, "seo_keys").contains(word)) {
                        sum += num(item, "volume");
                    }
                }
                sales.put(word, sum);
            }
        }
        List<String> ranked = new ArrayList<>(sales.keySet());
        ranked.sort(Comparator.comparingDouble((String w) -> sales.get(w)).reversed().thenComparing(w -> w));
        JsonArray datas = new JsonArray();
        for (int i = 0; i < Math.min(10, ranked.size()); i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", i + 1);
            tag.addProperty("name", ranked.get(i));
            datas.add(tag);
        }
        return ok("datas", datas);
    }

    /** Suggestion: category words and item titles that match the input (a pattern: the app escapes the typed text). */
    private JsonObject suggest(Request r) {
        Pattern input = Pattern.compile(r.s("keyword"), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Set<String> found = new LinkedHashSet<>();
        if (!r.s("keyword").isEmpty()) {
            for (JsonObject c : categories) {
                for (JsonElement w : c.getAsJsonArray("words")) {
                    if (input.matcher(w.getAsString()).find()) {
                        found.add(w.getAsString());
                    }
                }
            }
            for (JsonObject item : items) {
                if (input.matcher(str(item, "title")).find()) {
                    found.add(str(item, "title"));
                }
            }
        }
        JsonArray result = new JsonArray();
        for (String s : found) {
            if (result.size() < 10) {
                result.add(s);
            }
        }
        return ok("result", result);
    }

    /**
     * Relevant items for the detail page: by sales; with personal=1 the categories that the
     * taobao user (userid) has ordered from come first.
     */
    private JsonObject relevant(Request r) {
        Set<String> liked = new LinkedHashSet<>();
        JsonObject user = r.i("personal", 2) == 1 ? userBy("tb_userid", r.s("userid")) : null;
        if (user != null) {
            for (JsonObject order : orders) {
                JsonObject item = itemBy(str(order, "tid"));
                if (num(order, "uid") == num(user, "id") && item != null) {
                    liked.add(str(item, "cate"));
                }
            }
        }
        List<JsonObject> ranked = new ArrayList<>(items);
        ranked.sort(Comparator.comparing((JsonObject i) -> !liked.contains(str(i, "cate")))
                .thenComparing(Comparator.comparingDouble((JsonObject i) -> num(i, "volume")).reversed()));
        return itemPage(ranked, 1, Math.max(1, r.i("size", PAGE)));
    }

    /** Samiler: other items of the same category id, then those sharing a keyword. */
    private JsonObject similar(Request r) {
        String tid = r.s("tid");
        JsonObject self = itemBy(tid);
        int cid = self != null ? (int) num(self, "cid") : r.i("cid", 0);
        String[] words = words(self != null ? str(self, "seo_keys") : r.s("seo_keys") + " " + r.s("title"));
        List<JsonObject> found = filter(i -> !str(i, "tid").equals(tid)
                && (num(i, "cid") == cid || matches(i, words, false)));
        found.sort(Comparator.comparing((JsonObject i) -> num(i, "cid") != cid)
                .thenComparing(Comparator.comparingDouble((JsonObject i) -> num(i, "volume")).reversed()));
        JsonObject page = itemPage(found, r.i("page", 1), Math.max(1, r.i("size", PAGE)));
        return ok("samiler", page.get("datas"));
    }

    /** Item: the other items of the tid's category, sorted. */
    private JsonObject same(Request r) {
        JsonObject self = itemBy(r.s("tid"));
        if (self == null) {
            return fail("商品不存在");
        }
        List<JsonObject> found = filter(i -> str(i, "cate").equals(str(self, "cate")) && i != self);
        return itemPage(sorted(found, r.s("sort")), 1, PAGE);
    }

    /** High: the coupon and commission of an item; with pid the coupon link carries it. */
    private JsonObject high(Request r) {
        JsonObject item = itemBy(r.s("tid"));
        if (item == null) {
            return fail("商品不存在");
        }
        String activity = r.s("couponid").isEmpty() ? str(item, "coupon_id") : r.s("couponid");
        double coupon = num(item, "coupon_price");
        JsonObject info = new JsonObject();
        info.addProperty("isbijia", false);
        info.addProperty("coupon_type", coupon > 0 ? 1 : 0);
        // an item without a coupon has no coupon link and no coupon dates
        info.addProperty("coupon_click_url", coupon <= 0 ? "" : "https://uland.taobao.com/coupon/edetail?itemId=" + str(item, "tid")
                + "&activityId=" + activity + (r.s("pid").isEmpty() ? "" : "&pid=" + r.s("pid")));
        // The commission range is not looked up but fixed to the item's rate, with the minimum at
        // 0.6 of it: a rate of 20 gives "20.00" and "12.00".
        info.addProperty("max_commission_rate", money(num(item, "rate")));
        info.addProperty("min_commission_rate", money(num(item, "rate") * 0.6));
        info.addProperty("coupon_start_time", coupon <= 0 ? "" : day((long) num(item, "start_time")));
        info.addProperty("coupon_end_time", coupon <= 0 ? "" : day((long) num(item, "end_time")));
        info.addProperty("coupon_total_count", (int) num(item, "coupon_total"));
        info.addProperty("coupon_remain_count", (int) num(item, "coupon_remain"));
        info.addProperty("coupon_info", coupon > 0
                ? "满" + (int) Math.floor(num(item, "yprice")) + "元减" + (int) coupon + "元" : "");
        info.addProperty("item_id", str(item, "tid"));
        info.addProperty("item_url", str(item, "item_url"));
        info.addProperty("category_id", String.valueOf((int) num(item, "cid")));
        return ok("datas", info);
    }

    private JsonObject itemInfo(Request r) {
        JsonObject item = itemBy(r.s("tid"));
        JsonObject answer = item == null ? fail("商品不存在") : ok("datas", item.deepCopy());
        answer.addProperty("error", item == null);
        return answer;
    }

    /** KouLing: a taobao password made from the link (the same link gives the same password). */
    private JsonObject kouling(Request r) {
        if (r.s("url").isEmpty()) {
            return fail("缺少链接");
        }
        JsonObject kl = new JsonObject();
        // The password is computed here from title and url by kouling(title, url), so it is not
        // one issued by Taobao.
        kl.addProperty("model", kouling(r.s("title"), r.s("url")));
        return ok("datas", kl);
    }

    /** tbDetail (the detail url of the init config): gallery, shop and rates of an item. */
    private JsonObject itemDetail(Request r) {
        JsonObject item = itemBy(r.s("tid"));
        if (item == null) {
            return fail("商品不存在");
        }
        JsonObject category = category(str(item, "cate"));
        JsonObject detail = new JsonObject();
        JsonObject gallery = new JsonObject();
        JsonArray images = new JsonArray();
        for (int i = 0; i < 3; i++) {
            images.add(str(item, "img_url"));
        }
        gallery.add("images", images);
        detail.add("item", gallery);
        JsonObject seller = new JsonObject();
        // The seller ids and shop name come from the item's cid and category title rather than a
        // real shop, so every item of one cid shows the same shop.
        seller.addProperty("userId", "s" + str(item, "cid"));
        seller.addProperty("shopId", "shop" + str(item, "cid"));
        seller.addProperty("shopName", (category == null ? "" : str(category, "title"))
                + ("tmall".equals(str(item, "type")) ? "旗舰店" : "小店"));
        seller.addProperty("shopIcon", "{base}img/placeholder.png");
        seller.addProperty("tagIcon", "");
        seller.addProperty("creditLevelIcon", "");
        JsonArray evaluates = new JsonArray();
        String[] titles = {"宝贝描述", "卖家服务", "物流服务"};
        for (int i = 0; i < titles.length; i++) {
            // Shop scores come from the item's sales, not from ratings: volume 123 gives 4.8
            // ("高"), 4.5 ("低") and 4.7 ("平") for the three titles.
            double score = 4.5 + ((num(item, "volume") + i * 7) % 5) / 10.0;
            JsonObject e = new JsonObject();
            e.addProperty("title", titles[i]);
            e.addProperty("score", money(score));
            e.addProperty("levelText", score >= 4.8 ? "高" : score >= 4.6 ? "平" : "低");
            evaluates.add(e);
        }
        seller.add("evaluates", evaluates);
        detail.add("seller", seller);
        JsonObject rate = new JsonObject();
        // Rating counts are derived from sales, and rateList is always empty: volume 400 gives
        // totalCount 40 and a count of 11 for each keyword.
        rate.addProperty("totalCount", (int) num(item, "volume") / 10);
        JsonArray keywords = new JsonArray();
        for (String w : words(str(item, "seo_keys"))) {
            JsonObject k = new JsonObject();
            k.addProperty("word", w + "不错");
            k.addProperty("count", (int) num(item, "volume") / 40 + 1);
            keywords.add(k);
        }
        rate.add("keywords", keywords);
        rate.add("rateList", new JsonArray());
        detail.add("rate", rate);
        JsonObject answer = new JsonObject();
        answer.add("data", detail);
        return answer;
    }

    /** descBody (the pics url of the init config): description pages that its patterns read. */
    private JsonObject itemDesc(Request r) {
        JsonObject item = itemBy(r.s("tid"));
        if (item == null) {
            return fail("商品不存在");
        }
        JsonArray pages = new JsonArray();
        // The description pages are the item's main image twice, once with a size attribute and
        // once without, rather than real description content.
        pages.add("<img size=750x1000>" + str(item, "img_url") + "</img>");
        pages.add("<img>" + str(item, "img_url") + "</img>");
        JsonObject wdesc = new JsonObject();
        wdesc.add("pages", pages);
        JsonObject data = new JsonObject();
        data.addProperty("pcDescContent", "");
        data.add("wdescContent", wdesc);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    // ---- red packets ----

    private JsonObject hongbaoList() {
        String today = day(System.currentTimeMillis() / 1000);
        JsonArray list = new JsonArray();
        for (JsonObject hb : hongbaos) {
            if (str(hb, "endtime").compareTo(today) >= 0) {
                list.add(hb.deepCopy());
            }
        }
        return ok("hongbaos", list);
    }

    /** hongbao.html, the red-packet page that the start popup links to: today's packets. */
    public synchronized String hongbaoPage() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>天天领红包</title></head><body><h1>天天领红包</h1>");
        for (JsonElement hb : hongbaoList().getAsJsonArray("hongbaos")) {
            html.append("<p>").append(str(hb.getAsJsonObject(), "title")).append(": ").append(str(hb.getAsJsonObject(), "desc")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** The packets of a tag; a packet that is handed on after sharing answers with that one ("share"). */
    private JsonObject hongbaoByTag(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject hb : hongbaos) {
            if (str(hb, "url").equals(r.s("tag"))) {
                list.add((hb.has("share") ? hb.getAsJsonObject("share") : hb).deepCopy());
            }
        }
        JsonObject answer = list.size() > 0 ? ok("hongbaos", list) : fail("红包不存在");
        answer.add("hongbaos", list);
        return answer;
    }

    // ---- user ----

    /** ResultData: the user of a taobao user id; an unknown id registers a new user. */
    private JsonObject login(Request r) {
        String tuid = r.s("tuid");
        if (tuid.isEmpty()) {
            return fail("缺少淘宝用户ID");
        }
        JsonObject user = userBy("tb_userid", tuid);
        String msg = "登录成功";
        if (user == null) {
            // Any taobao user id is accepted without a check against Taobao. A new user gets one
            // more than the largest id so far, and at least 1001: with users 1001 and 1004 stored,
            // the next is 1005.
            int id = 1001;
            for (JsonObject u : users) {
                id = Math.max(id, (int) num(u, "id") + 1);
            }
            user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("tb_userid", tuid);
            user.addProperty("token", "tk-" + id);
            user.addProperty("code", "SQ" + id);
            user.addProperty("nick", "用户" + id);
            user.addProperty("mobile", "");
            user.addProperty("tb_qd_pid", "");
            user.addProperty("alipayno", "");
            user.addProperty("rank", 0);
            user.addProperty("yq_id", 0);
            user.addProperty("money", 0);
            user.addProperty("reg_time", now());
            users.add(user);
            msg = "注册成功";
        }
        JsonObject answer = ok("result", user.deepCopy());
        answer.addProperty("msg", msg);
        answer.addProperty("token", str(user, "token"));
        return answer;
    }

    /** OauthQdHyBean: the relation id for a taobao authorisation token. */
    private JsonObject relation(Request r) {
        String token = r.s("access_token");
        JsonObject datas = new JsonObject();
        datas.addProperty("request_id", Integer.toHexString(token.hashCode()));
        if (token.isEmpty()) {
            datas.addProperty("code", 15);
            datas.addProperty("sub_code", "invalid-sessionkey");
            datas.addProperty("sub_msg", "授权已失效，请重新授权");
        } else {
            JsonObject data = new JsonObject();
            // No authorisation is checked: any non-empty token succeeds, and its relation id,
            // account name and request id all come from the token's hashCode, so the same token
            // always gives the same relation id, between 2000000000 and 2099999999.
            data.addProperty("relation_id", String.valueOf(2000000000L + (token.hashCode() & 0x3fffffff) % 100000000L));
            data.addProperty("account_name", "taobao_" + Integer.toHexString(token.hashCode()));
            data.addProperty("desc", "绑定成功");
            datas.addProperty("code", 0);
            datas.add("data", data);
        }
        return ok("datas", datas);
    }

    /** Cuser: the banner and the grid entries of the user centre sections. */
    private JsonObject userMenu() {
        JsonArray hengfu = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject section : userCenter) {
            if ((int) num(section, "rank") > 0 || "gonggao".equals(str(section, "type"))) {
                continue;
            }
            (("hengfu".equals(str(section, "type"))) ? hengfu : list).addAll(section.getAsJsonArray("datas"));
        }
        JsonObject header = new JsonObject();
        header.add("cate_header_hengfu", header(hengfu));
        header.add("cate_header_list", header(list));
        return ok("result", header);
    }

    /** CuserEx: the user centre sections open to the user's rank. */
    private JsonObject userCenter(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        int rank = user != null ? (int) num(user, "rank") : r.i("rank", 0);
        JsonArray sections = new JsonArray();
        for (JsonObject section : userCenter) {
            if ((int) num(section, "rank") <= rank) {
                sections.add(section.deepCopy());
            }
        }
        return ok("result", sections);
    }

    /** UserTabsBean: withdrawable balance, unsettled and settled rebates of the user. */
    private JsonObject userTabs(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先登录");
        }
        double unsettled = 0, settled = 0;
        for (JsonObject order : orders) {
            if (num(order, "uid") == num(user, "id")) {
                int status = (int) num(order, "status");
                if (status == 0 || status == 2) {
                    unsettled += num(order, "money");
                } else if (status == 1) {
                    settled += num(order, "money");
                }
            }
        }
        JsonArray tabs = new JsonArray();
        tabs.add(tab("可提现", "可提现到支付宝", num(user, "money")));
        tabs.add(tab("未结算", "确认收货后次月结算", unsettled));
        tabs.add(tab("已结算", "已计入可提现", settled));
        JsonObject result = new JsonObject();
        result.addProperty("explain", "返利在确认收货后次月25日结算");
        result.add("tabs", tabs);
        JsonObject answer = ok("result", result);
        answer.addProperty("channel", str(user, "channel"));
        answer.addProperty("alipayno", str(user, "alipayno"));
        answer.addProperty("mycode", str(user, "code"));
        answer.addProperty("rank", (int) num(user, "rank"));
        return answer;
    }

    private JsonObject channel(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先登录");
        }
        if (str(user, "channel").isEmpty()) {
            user.addProperty("channel", r.s("channel"));
        }
        return done("渠道:" + str(user, "channel"));
    }

    private JsonObject apps(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先登录");
        }
        user.addProperty("apps", r.s("apps"));
        user.addProperty("rank", Math.max((int) num(user, "rank"), r.i("rank", 0)));
        return done("ok");
    }

    /**
     * OrderList: the user's own orders, or (fans) those of the users he invited, newest first;
     * type (the order screens' tabs) 1 all, 5 paid, 2 settling, 3 settled, 4 invalid or violating. The first page says
     * "first" and carries today's and all counts.
     */
    private JsonObject orders(Request r, boolean fans) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先开启返利");
        }
        int type = r.i("type", 1);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : orders) {
            JsonObject owner = userBy("id", str(order, "uid"));
            boolean own = fans ? owner != null && num(owner, "yq_id") == num(user, "id")
                    : num(order, "uid") == num(user, "id");
            int status = (int) num(order, "status");
            boolean typed = type == 5 ? status == 0 : type == 2 ? status == 2 : type == 3 ? status == 1
                    : type == 4 ? status == -1 || status == 3 : true;
            if (own && typed) {
                JsonObject o = order.deepCopy();
                JsonObject item = itemBy(str(order, "tid"));
                o.addProperty("item_title", item == null ? "" : str(item, "title"));
                o.addProperty("item_pic", item == null ? "" : str(item, "img_url"));
                o.addProperty("num_iid", str(order, "tid"));
                o.addProperty("tb_or_id", owner == null ? "" : str(owner, "tb_or_id"));
                // The agent share is not real order data: an invited user's order pays 20% of its
                // money (5 gives "1.00"), and the user's own orders show "0.00".
                o.addProperty("dlmoney", money(num(order, "money") * (fans ? 0.2 : 0)));
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")).reversed());
        return userPage(r, mine, "create_time");
    }

    /** Myfans: the users whom this user invited, newest first. */
    private JsonObject fans(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先开启返利");
        }
        List<JsonObject> fans = new ArrayList<>();
        for (JsonObject u : users) {
            if (num(u, "yq_id") == num(user, "id")) {
                fans.add(publicUser(u));
            }
        }
        fans.sort(Comparator.comparing((JsonObject o) -> str(o, "reg_time")).reversed());
        return userPage(r, fans, "reg_time");
    }

    private JsonObject withdrawals(Request r) {
        return ownList(r, withdrawals, "add_time");
    }

    private JsonObject moneyLogs(Request r) {
        return ownList(r, moneyLogs, "addtime");
    }

    /** Withdraws money to the user's Alipay account: lowers the balance, adds the records. */
    private JsonObject withdraw(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先登录");
        }
        if (r.s("alipayno").isEmpty() || !r.s("alipayno").equals(str(user, "alipayno"))) {
            return fail("请先绑定支付宝");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.s("money"));
        } catch (NumberFormatException e) {
            return fail("提现金额不正确");
        }
        BigDecimal balance = new BigDecimal(money(num(user, "money")));
        if (amount.signum() <= 0) {
            return fail("提现金额不正确");
        }
        if (amount.compareTo(balance) > 0) {
            return fail("余额不足，可提现 " + balance.toPlainString() + " 元");
        }
        // No money is paid out: the application stays at status 0 with an empty pay_time, and
        // nothing here changes it.
        user.addProperty("money", balance.subtract(amount));
        long at = System.currentTimeMillis() / 1000;
        String now = format("yyyy-MM-dd HH:mm:ss", new Date(at * 1000));
        JsonObject apply = new JsonObject();
        apply.addProperty("id", withdrawals.size() + 1);
        apply.addProperty("uid", (int) num(user, "id"));
        apply.addProperty("money", amount);
        apply.addProperty("status", 0);
        apply.addProperty("pay_time", "");
        apply.addProperty("add_time", now);
        apply.addProperty("refuse", "");
        withdrawals.add(apply);
        JsonObject log = new JsonObject();
        log.addProperty("id", moneyLogs.size() + 1);
        log.addProperty("uid", (int) num(user, "id"));
        log.addProperty("money", amount);
        log.addProperty("addtime", String.valueOf(at));
        log.addProperty("action", "mapply");
        moneyLogs.add(log);
        return done("提现申请已提交，1-3个工作日到账");
    }

    /** ResultData: the user behind an invite code or a mobile number. */
    private JsonObject inviter(Request r) {
        JsonObject inviter = inviterOf(r.s("code"));
        if (inviter == null) {
            return fail("邀请码不存在");
        }
        JsonObject answer = ok("result", publicUser(inviter));
        answer.addProperty("msg", "邀请人: " + str(inviter, "nick"));
        return answer;
    }

    private JsonObject bindInvite(Request r) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null || num(user, "id") != r.i("uid", -1)) {
            return fail("请先登录");
        }
        JsonObject inviter = inviterOf(r.s("code"));
        if (inviter == null) {
            return fail("邀请码不存在");
        }
        if (inviter == user || num(inviter, "yq_id") == num(user, "id")) {
            return fail("不能绑定自己或自己的粉丝");
        }
        if (num(user, "yq_id") != 0) {
            return fail("已绑定过邀请人");
        }
        user.addProperty("yq_id", (int) num(inviter, "id"));
        JsonObject answer = ok("result", publicUser(user));
        answer.addProperty("msg", "绑定成功");
        return answer;
    }

    // ---- meituan / ele.me ----

    /** MeituanBean: the activity link of a type with the sid; app=2 gives the app's deep link. */
    private JsonObject meituanLink(Request r) {
        JsonObject type = waimai.getAsJsonObject("meituan").getAsJsonObject(String.valueOf(r.i("type", 0)));
        if (type == null) {
            return fail("活动不存在");
        }
        String link = str(type, "url") + "?sid=" + r.s("sid");
        if (r.i("app", 1) == 2) {
            link = str(type, "app") + encode(link);
        }
        return ok("data", new JsonPrimitive(link));
    }

    private JsonObject meituanQrcode(Request r) {
        if (waimai.getAsJsonObject("meituan").get(String.valueOf(r.i("type", 0))) == null) {
            return fail("活动不存在");
        }
        return ok("data", new JsonPrimitive("{base}img/qrcode.png?type=" + r.i("type", 0)
                + "&sid=" + encode(r.s("sid"))));
    }

    /** ElmBean: the page of an ele.me activity key, its links carrying the pid. */
    private JsonObject elmHongbao(Request r) {
        JsonObject page = waimai.getAsJsonObject("elm").getAsJsonObject(r.s("key"));
        if (page == null) {
            return fail("活动不存在");
        }
        JsonObject data = page.deepCopy();
        String click = elmClick(page, r.s("pid"));
        data.addProperty("click_url", click);
        data.addProperty("short_click_url", click);
        data.addProperty("material_oss_url", "{base}img/placeholder.png");
        data.addProperty("wx_qrcode_url", "{base}img/qrcode.png?key=" + r.s("key") + "&pid=" + encode(r.s("pid")));
        return ok("data", data);
    }

    private static String elmClick(JsonObject page, String pid) {
        return str(page, "click_url") + "&pid=" + encode(pid);
    }

    // ---- cregister pages: SMS code, bind mobile, bind Alipay ----

    /**
     * Sends a code to a mobile: kept server-side with a new session (cookie sid, sent first; a
     * second cookie marks the resend wait) and printed to the log as the SMS would carry it.
     */
    private JsonObject sendMobile(Request r) {
        String mobile = r.s("mb");
        if (!mobile.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        JsonObject session = new JsonObject();
        session.addProperty("mobile", mobile);
        session.addProperty("code", code);
        session.addProperty("token", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        session.addProperty("tuid", r.s("tuid"));
        smsSessions.put(sid, session);
        smsLog.put(mobile, code);
        System.out.println("[sms] " + mobile + ": 【省钱】验证码 " + code + "，5分钟内有效");
        r.setCookies.add("sid=" + sid + "; Path=/; HttpOnly");
        r.setCookies.add("smsgap=60; Max-Age=60; Path=/");
        JsonObject answer = done("验证码已发送至 " + mobile);
        answer.addProperty("token", str(session, "token"));
        return answer;
    }

    /** The session of the request's sid cookie when its mobile and code match, else null. */
    private JsonObject checkCode(Request r) {
        JsonObject session = smsSessions.get(r.cookie("sid"));
        if (session == null || !str(session, "mobile").equals(r.s("mb"))
                || !str(session, "code").equals(r.s("verify"))) {
            return null;
        }
        smsSessions.remove(r.cookie("sid"));
        return session;
    }

    private JsonObject bindMobile(Request r) {
        if (smsSessions.get(r.cookie("sid")) == null) {
            return fail("请先获取验证码");
        }
        JsonObject user = userBy("tb_userid", r.s("tuid"));
        if (user == null) {
            return fail("请先登录淘宝");
        }
        JsonObject other = userBy("mobile", r.s("mb"));
        if (other != null && other != user) {
            return fail("该手机号已绑定其他账号");
        }
        if (checkCode(r) == null) {
            return fail("验证码错误");
        }
        user.addProperty("mobile", r.s("mb"));
        if (!r.s("tord").isEmpty()) {
            user.addProperty("tb_or_id", r.s("tord"));
        }
        if (!r.s("tavurl").isEmpty()) {
            user.addProperty("tb_avatar_url", r.s("tavurl"));
        }
        JsonObject answer = ok("result", user.deepCopy());
        answer.addProperty("msg", "手机号绑定成功");
        answer.addProperty("token", str(user, "token"));
        return answer;
    }

    private JsonObject bindAlipayno(Request r) {
        if (smsSessions.get(r.cookie("sid")) == null) {
            return fail("请先获取验证码");
        }
        JsonObject user = userBy("id", r.s("id"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (r.s("realname").isEmpty() || r.s("alipayno").isEmpty()) {
            return fail("请填写姓名和支付宝账号");
        }
        if (checkCode(r) == null) {
            return fail("验证码错误");
        }
        user.addProperty("realname", r.s("realname"));
        user.addProperty("alipayno", r.s("alipayno"));
        JsonObject answer = ok("result", user.deepCopy());
        answer.addProperty("msg", "支付宝绑定成功");
        return answer;
    }

    // ---- helpers ----

    private List<JsonObject> filter(Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (test.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    private static boolean isAll(String cate) {
        return cate.isEmpty() || cate.startsWith("all");
    }

    /** all*: every item; jiu/shijiu/erjiu: up to 9.9/19.9/29.9 after coupon; else the category. */
    private static Predicate<JsonObject> inCategory(String cate) {
        if (isAll(cate)) {
            return i -> true;
        }
        final double cap = "jiu".equals(cate) ? 9.9 : "shijiu".equals(cate) ? 19.9 : "erjiu".equals(cate) ? 29.9 : 0;
        return cap > 0 ? i -> num(i, "nowprice") <= cap : i -> cate.equals(str(i, "cate"));
    }

    /** tmall/taobao: items of that platform; any other platform name: all items. */
    private static Predicate<JsonObject> onPlatform(String platform) {
        return "tmall".equals(platform) || "taobao".equals(platform) ? i -> platform.equals(str(i, "type")) : i -> true;
    }

    private boolean matches(JsonObject item, String[] words, boolean all) {
        JsonObject category = category(str(item, "cate"));
        String text = (str(item, "title") + " " + str(item, "seo_keys") + " "
                + (category == null ? "" : str(category, "title"))).toLowerCase(Locale.ROOT);
        for (String w : words) {
            boolean hit = text.contains(w.toLowerCase(Locale.ROOT));
            if (hit != all) {
                return hit;
            }
        }
        return all;
    }

    private static String[] words(String text) {
        String t = text.trim();
        return t.isEmpty() ? new String[0] : t.split("\\s+");
    }

    /** price: cheapest first; hot: most sold (销量); sale: biggest coupon (折扣); new: newest; else as stored. */
    private static List<JsonObject> sorted(List<JsonObject> list, String sort) {
        List<JsonObject> out = new ArrayList<>(list);
        if ("price".equals(sort)) {
            out.sort(Comparator.comparingDouble(i -> num(i, "nowprice")));
        } else if ("hot".equals(sort)) {
            out.sort(Comparator.comparingDouble((JsonObject i) -> num(i, "volume")).reversed());
        } else if ("sale".equals(sort)) {
            out.sort(Comparator.comparingDouble((JsonObject i) -> num(i, "coupon_price")).reversed());
        } else if ("new".equals(sort)) {
            out.sort(Comparator.comparingDouble((JsonObject i) -> num(i, "start_time")).reversed());
        }
        return out;
    }

    /** Item: page (from 1) of a list. */
    private static JsonObject itemPage(List<JsonObject> list, int page, int size) {
        JsonArray datas = new JsonArray();
        int from = (Math.max(1, page) - 1) * size;
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            datas.add(list.get(i).deepCopy());
        }
        JsonObject answer = ok("datas", datas);
        answer.addProperty("pageid", String.valueOf(page));
        return answer;
    }

    /** A page of a user list; the first page says "first" and counts today's and all rows. */
    private static JsonObject userPage(Request r, List<JsonObject> list, String timeField) {
        int page = Math.max(1, r.i("page", 1));
        int size = Math.max(1, r.i("size", PAGE));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            result.add(list.get(i));
        }
        String today = now().substring(0, 10);
        int todayCount = 0;
        for (JsonObject o : list) {
            if (str(o, timeField).startsWith(today)) {
                todayCount++;
            }
        }
        JsonObject answer = ok("result", result);
        answer.addProperty("msg", page == 1 ? "first" : "");
        answer.addProperty("t_count", todayCount);
        answer.addProperty("all_count", list.size());
        return answer;
    }

    private JsonObject ownList(Request r, List<JsonObject> rows, String timeField) {
        JsonObject user = userBy("token", r.s("utoken"));
        if (user == null) {
            return fail("请先开启返利");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject row : rows) {
            if (num(row, "uid") == num(user, "id")) {
                mine.add(row.deepCopy());
            }
        }
        mine.sort(Comparator.comparing((JsonObject o) -> str(o, timeField)).reversed());
        return userPage(r, mine, timeField);
    }

    private JsonObject itemBy(String tid) {
        for (JsonObject item : items) {
            if (str(item, "tid").equals(tid)) {
                return item;
            }
        }
        return null;
    }

    private JsonObject category(String key) {
        for (JsonObject c : categories) {
            if (str(c, "key").equals(key)) {
                return c;
            }
        }
        return null;
    }

    /** The user whose field equals value (an empty value finds nobody). */
    private JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject u : users) {
            if (u.has(field) && value.equals(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject inviterOf(String code) {
        JsonObject inviter = null;
        for (JsonObject u : users) {
            if (!code.isEmpty() && code.equalsIgnoreCase(str(u, "code"))) {
                inviter = u;
            }
        }
        return inviter != null ? inviter : userBy("mobile", code);
    }

    /** A user as others may see him: no token, balance, Alipay account or real name. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String hidden : new String[]{"token", "money", "alipayno", "realname", "apps"}) {
            copy.remove(hidden);
        }
        return copy;
    }

    private static String kouling(String title, String url) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        // The password depends only on this hash of title and url, so equal inputs always give the
        // same 13-character password, framed by ￥ on both ends.
        long h = (title + "|" + url).hashCode() & 0xffffffffL;
        h = h * 2654435761L + url.length();
        StringBuilder code = new StringBuilder("￥");
        for (int i = 0; i < 11; i++) {
            code.append(chars.charAt((int) (Math.abs(h) % chars.length())));
            h = h / chars.length() + (long) i * 7919;
        }
        return code.append("￥").toString();
    }

    private static JsonObject tab(String name, String tips, double value) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.addProperty("tips", tips);
        tab.addProperty("data", money(value));
        return tab;
    }

    private static JsonObject bean(String url, String title, String word) {
        JsonObject bean = new JsonObject();
        bean.addProperty("url", url);
        bean.addProperty("title", title);
        bean.addProperty("picurl", "{base}img/placeholder.png");
        if (word != null) {
            bean.addProperty("word", word);
        }
        return bean;
    }

    private static JsonObject header(JsonArray datas) {
        JsonObject header = new JsonObject();
        header.addProperty("isopen", datas.size() > 0);
        header.add("datas", datas);
        return header;
    }

    private static JsonObject ok(String field, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add(field, value);
        return answer;
    }

    private static JsonObject done(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String field) {
        try {
            return Double.parseDouble(str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String day(long seconds) {
        return format("yyyy-MM-dd", new Date(seconds * 1000));
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Time strings are written in GMT+8, the zone in which the app reads them (CommonUtils). */
    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(date);
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static JsonElement read(File dir, String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static List<JsonObject> list(File dir, String name) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : read(dir, name).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }
}
