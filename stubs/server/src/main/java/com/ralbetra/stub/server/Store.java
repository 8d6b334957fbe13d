// State of the stand-in server (in memory, seeded from seed.json) and the JSON views of its records
// in the field names the app's beans read.
package com.ralbetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final long HOUR = 3600_000L;

    final JsonObject seed;
    final List<JsonObject> cities = new ArrayList<>();
    /** Top categories (with "children") and their children, by id; children carry parentId. */
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> labels = new LinkedHashMap<>();
    final Map<Integer, JsonObject> brands = new LinkedHashMap<>();
    final Map<Integer, JsonObject> malls = new LinkedHashMap<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    final Map<Long, JsonObject> goods = new LinkedHashMap<>();
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> coupons = new LinkedHashMap<>();
    /** Coupons taken: couponCode, couponId, userId, takeTimeMill, writeOffStatus (1 unused, 2 used), writeOffTimeMill, guideId. */
    final List<JsonObject> takes = new ArrayList<>();
    /** Favourites and browse history: relId, kind (fav|visit), userId, productType (1 shop, 2 goods), ref, timeMill. */
    final List<JsonObject> rels = new ArrayList<>();
    /** Video viewing sessions: realTimeId, roomId, userId, guideId, shopUniqueId, status, startTimeMill, duration. */
    final List<JsonObject> takeLooks = new ArrayList<>();
    /** Chat groups between a user and a shop: groupId, roomId, name, shopUniqueId, userId. */
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** Customer marks of a shop: userId, shopUniqueId, starFlag, intentionScore. */
    final List<JsonObject> customers = new ArrayList<>();
    /** Uploaded files: id, fileName, fileUrl, key. */
    final Map<Integer, JsonObject> uploads = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** The OSS security tokens that oss/token handed out (an upload must carry one). */
    final java.util.Set<String> ossTokens = new java.util.HashSet<>();
    final List<JsonObject> bury = new ArrayList<>();
    final List<JsonObject> im = new ArrayList<>();
    final Map<String, Long> imSeen = new HashMap<>();
    /** The IM connection that each account made last: an older one is kicked out at its next poll. */
    final Map<String, Long> imSessions = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** The last code sent to each mobile, for the phone that receives it (GET /stub/sms?mobile=). */
    final Map<String, String> smsSent = new HashMap<>();
    /**
     * Orders per user, newest first: orderCode, userId, tagId, orderStatus, orderType, amount, createTime,
     * paymentTime, refundTime (null when not set), username, mobile, userRemark, cityCode, orderAddress.
     */
    final Map<Integer, List<JsonObject>> orders = new LinkedHashMap<>();
    /** One-time order tokens (api/shop/order/token) and the user each was given to. */
    final Map<String, Integer> orderTokens = new HashMap<>();
    /** Feedback, shop applications, crash reports, share records, ad callbacks: kept, not read back. */
    final List<JsonObject> received = new ArrayList<>();
    private long nextId = 10_000;

    private Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("cities")) cities.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject top = e.getAsJsonObject();
            categories.put(top.get("id").getAsInt(), top);
            for (JsonElement c : top.getAsJsonArray("children")) {
                c.getAsJsonObject().addProperty("parentId", top.get("id").getAsInt());
                categories.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
            }
        }
        index(seed, "labels", "id", labels);
        // The activity popups' art that the server holds (placeholders in resources/files).
        for (JsonElement e : seed.getAsJsonArray("activity")) {
            String name = e.getAsJsonObject().get("fileName").getAsString();
            try (InputStream in = Store.class.getResourceAsStream("/files/" + name)) {
                if (in != null) files.put(name, in.readAllBytes());
            } catch (IOException ex) {
                throw new java.io.UncheckedIOException(ex);
            }
        }
        index(seed, "brands", "id", brands);
        index(seed, "malls", "id", malls);
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("guideType", s.get("shopId").getAsInt() % 2 == 1 ? 3 : 1);
            s.addProperty("hotPerm", s.get("shopId").getAsInt() % 2 == 1);
            s.add("media", new JsonArray());
            shops.put(s.get("uniqueId").getAsString(), s);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) goods.put(e.getAsJsonObject().get("tagId").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("userImgUrl", "");
            u.addProperty("mobileAuthFlag", false);
            users.put(u.get("id").getAsInt(), u);
        }
        int order = 0;
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("sortNo", ++order);
            coupons.put(c.get("couponId").getAsInt(), c);
        }
        for (JsonElement e : seed.getAsJsonArray("couponTakes")) {
            JsonObject t = e.getAsJsonObject();
            addTake(t.get("couponId").getAsInt(), t.get("userId").getAsInt(), t.get("takeTimeMill").getAsLong());
        }
        long now = System.currentTimeMillis();
        int n = 0;
        for (String kind : new String[]{"favourites", "visits"}) {
            for (JsonElement e : seed.getAsJsonArray(kind)) {
                JsonObject r = e.getAsJsonObject();
                addRel(kind.equals("favourites") ? "fav" : "visit", r.get("userId").getAsInt(),
                        r.get("productType").getAsInt(), r.get("ref").getAsString(), now - (++n) * HOUR);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("takeLooks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("realTimeId", nextId());
            t.addProperty("roomId", nextId());
            t.addProperty("status", "ended");
            takeLooks.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("customers")) customers.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject g = goodsByTag(o.get("tagId").getAsLong());
            o.addProperty("orderType", g.get("orderType").getAsInt());
            o.addProperty("amount", orderAmount(g));
            ordersOf(o.get("userId").getAsInt()).add(o);
        }
        for (List<JsonObject> list : orders.values()) {
            list.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        }
    }

    private static void index(JsonObject seed, String key, String id, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(e.getAsJsonObject().get(id).getAsInt(), e.getAsJsonObject());
    }

    static Store fromSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    long nextId() {
        return ++nextId;
    }

    // --------------------------------------------------------------------------------------- records

    JsonObject addRel(String kind, int userId, int productType, String ref, long time) {
        JsonObject r = new JsonObject();
        r.addProperty("relId", nextId());
        r.addProperty("kind", kind);
        r.addProperty("userId", userId);
        r.addProperty("productType", productType);
        r.addProperty("ref", ref);
        r.addProperty("timeMill", time);
        rels.add(r);
        return r;
    }

    /** The user's favourites or visits of one product type, newest first. */
    List<JsonObject> relsOf(String kind, int userId, int productType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rels) {
            if (r.get("kind").getAsString().equals(kind) && r.get("userId").getAsInt() == userId
                    && r.get("productType").getAsInt() == productType) out.add(r);
        }
        out.sort((a, b) -> Long.compare(b.get("timeMill").getAsLong(), a.get("timeMill").getAsLong()));
        return out;
    }

    JsonObject findRel(String kind, int userId, int productType, String ref) {
        for (JsonObject r : relsOf(kind, userId, productType)) {
            if (r.get("ref").getAsString().equals(ref)) return r;
        }
        return null;
    }

    int countRels(String kind, int productType, String ref) {
        int n = 0;
        for (JsonObject r : rels) {
            if (r.get("kind").getAsString().equals(kind) && r.get("productType").getAsInt() == productType
                    && r.get("ref").getAsString().equals(ref)) n++;
        }
        return n;
    }

    JsonObject addTake(int couponId, int userId, long time) {
        JsonObject t = new JsonObject();
        long id = nextId();
        t.addProperty("recordId", id);
        t.addProperty("couponCode", "C" + couponId + "X" + id);
        t.addProperty("couponId", couponId);
        t.addProperty("userId", userId);
        t.addProperty("takeTimeMill", time);
        t.addProperty("writeOffStatus", 1);
        takes.add(t);
        return t;
    }

    JsonObject takeOf(int couponId, int userId) {
        for (JsonObject t : takes) {
            if (t.get("couponId").getAsInt() == couponId && t.get("userId").getAsInt() == userId) return t;
        }
        return null;
    }

    int takeCount(int couponId) {
        int n = 0;
        for (JsonObject t : takes) if (t.get("couponId").getAsInt() == couponId) n++;
        return n;
    }

    /** The user's orders, newest first (a live list). */
    List<JsonObject> ordersOf(int userId) {
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /**
     * The order type a goods can be ordered with: its orderType (1/3 deposit, 2 fixed amount), or 0 when it
     * can not be ordered (off the shelf, or a deposit type without a deposit).
     */
    static int orderTypeOf(JsonObject g) {
        int type = g.get("orderType").getAsInt();
        if (g.get("tagStatus").getAsInt() != 1) return 0;
        if ((type == 1 || type == 3) && !g.get("canDeposit").getAsBoolean()) return 0;
        return type;
    }

    /** The fixed amount of a goods (order type 2): its discount price. */
    static double fixedAmountOf(JsonObject g) {
        return g.get("orderType").getAsInt() == 2 ? g.get("goodsDiscountPrice").getAsDouble() : 0;
    }

    /** What an order of the goods costs: the deposit where it takes one, else the fixed amount. */
    static double orderAmount(JsonObject g) {
        return g.get("canDeposit").getAsBoolean() ? g.get("depositAmount").getAsDouble() : fixedAmountOf(g);
    }

    JsonObject shop(String uniqueId) {
        if (uniqueId == null) throw new StubServer.ApiError(400, "missing parameter: shopUniqueId");
        JsonObject s = shops.get(uniqueId);
        if (s == null) throw new StubServer.ApiError(400, "unknown shop: " + uniqueId);
        return s;
    }

    JsonObject goodsByTag(long tagId) {
        JsonObject g = goods.get(tagId);
        if (g == null) throw new StubServer.ApiError(400, "unknown goods: " + tagId);
        return g;
    }

    JsonObject coupon(int id) {
        JsonObject c = coupons.get(id);
        if (c == null) throw new StubServer.ApiError(400, "unknown coupon: " + id);
        return c;
    }

    JsonObject city(int id) {
        for (JsonObject c : cities) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    JsonObject mallOf(JsonObject shop) {
        return malls.get(shop.get("mallId").getAsInt());
    }

    int cityOf(JsonObject shop) {
        return mallOf(shop).get("cityId").getAsInt();
    }

    /** True when the user is a guide of the shop. */
    static boolean manages(JsonObject user, String shopUniqueId) {
        for (JsonElement e : user.getAsJsonArray("shops")) if (e.getAsString().equals(shopUniqueId)) return true;
        return false;
    }

    List<JsonObject> guidesOf(String shopUniqueId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) if (manages(u, shopUniqueId)) out.add(u);
        return out;
    }

    JsonObject userByIm(String imAccount) {
        for (JsonObject u : users.values()) if (u.get("imAccount").getAsString().equals(imAccount)) return u;
        return null;
    }

    List<JsonObject> goodsOf(String shopUniqueId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods.values()) if (g.get("shopUniqueId").getAsString().equals(shopUniqueId)) out.add(g);
        return out;
    }

    /** A message is visible to the sender, the receiver and the members of a receiving group. */
    boolean imVisibleTo(JsonObject m, String account) {
        String to = m.get("to").getAsString();
        if (m.get("from").getAsString().equals(account) || to.equals(account)) return true;
        JsonObject g = groups.get(to);
        if (g == null) return false;
        for (JsonObject member : groupMembers(g)) if (member.get("imAccount").getAsString().equals(account)) return true;
        return false;
    }

    List<JsonObject> groupMembers(JsonObject group) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject u = users.get(group.get("userId").getAsInt());
        if (u != null) out.add(u);
        for (JsonObject g : guidesOf(group.get("shopUniqueId").getAsString())) if (g != u) out.add(g);
        return out;
    }

    /** The chat group of a user and a shop, made on first use. */
    JsonObject groupFor(JsonObject user, JsonObject shop) {
        String id = "grp-" + shop.get("uniqueId").getAsString() + "-" + user.get("id").getAsInt();
        JsonObject g = groups.get(id);
        if (g == null) {
            g = new JsonObject();
            g.addProperty("groupId", id);
            g.addProperty("roomId", String.valueOf(nextId()));
            g.addProperty("name", shop.get("shopName").getAsString() + "·" + user.get("userName").getAsString());
            g.addProperty("shopUniqueId", shop.get("uniqueId").getAsString());
            g.addProperty("userId", user.get("id").getAsInt());
            groups.put(id, g);
        }
        return g;
    }

    JsonObject groupByIdOrRoom(String id) {
        if (groups.containsKey(id)) return groups.get(id);
        for (JsonObject g : groups.values()) if (g.get("roomId").getAsString().equals(id)) return g;
        throw new StubServer.ApiError(400, "unknown group: " + id);
    }

    static String imToken(JsonObject user) {
        return "stub-im:" + user.get("imAccount").getAsString();
    }

    // ------------------------------------------------------------------------------------------ views

    static double distanceKm(double[] pos, double lat, double lon) {
        if (pos == null) return 0;
        double r = 6371.0, dLat = Math.toRadians(lat - pos[0]), dLon = Math.toRadians(lon - pos[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(pos[0])) * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    /** One label in the fields of Label, VRLabel, ShopInfoLabel and LabelName. */
    JsonObject labelJson(int id) {
        JsonObject l = labels.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("labelType", l == null ? 0 : l.get("labelType").getAsInt());
        o.addProperty("labelName", l == null ? "" : l.get("labelName").getAsString());
        o.addProperty("labelColor", l == null ? 0 : l.get("labelColor").getAsInt());
        o.addProperty("iconUrl", "");
        o.addProperty("iconKey", "");
        o.addProperty("enableFlag", true);
        o.addProperty("orderNum", id);
        return o;
    }

    JsonArray labelsJson(JsonArray ids) {
        JsonArray a = new JsonArray();
        for (JsonElement e : ids) a.add(labelJson(e.getAsInt()));
        return a;
    }

    /** A city in the fields of CityVO. */
    static JsonObject cityJson(JsonObject c) {
        JsonObject o = new JsonObject();
        String py = c.get("py").getAsString();
        o.addProperty("id", c.get("id").getAsLong());
        o.addProperty("cityName", c.get("cityName").getAsString());
        o.addProperty("cityNameOfPYFL", Character.toUpperCase(py.charAt(0)) + py.substring(1));
        o.addProperty("cityNameOfPY", c.get("fl").getAsString());
        o.addProperty("lat", c.get("lat").getAsDouble());
        o.addProperty("lon", c.get("lon").getAsDouble());
        return o;
    }

    String fileUrl(String origin, String key) {
        return key == null || key.isEmpty() ? "" : origin + "/files/" + key;
    }

    /**
     * A shop in the fields of the shop lists (ShopDetailBean, VRShopItem, MoreSubShopBean, the business
     * ShopDetailBean); pos is the caller's position for the distance.
     */
    JsonObject shopJson(JsonObject s, double[] pos) {
        JsonObject mall = mallOf(s);
        JsonObject city = city(mall.get("cityId").getAsInt());
        String uid = s.get("uniqueId").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("shopId").getAsInt());
        o.addProperty("shopId", s.get("shopId").getAsInt());
        o.addProperty("relId", s.get("shopId").getAsInt());
        o.addProperty("uniqueId", uid);
        o.addProperty("shopUniqueId", uid);
        o.addProperty("createTime", s.get("createTime").getAsString());
        for (String k : new String[]{"shopUrl", "logo", "logoUrl", "logoKey", "coverUrl", "brandLogoUrl", "actImgUrl", "shopEntranceImgUrl"}) {
            o.addProperty(k, s.has("logoUrl") ? s.get("logoUrl").getAsString() : "");
        }
        o.addProperty("shopName", s.get("shopName").getAsString());
        o.addProperty("shopDesc", s.get("shortDesc").getAsString());
        o.addProperty("shortDesc", s.get("shortDesc").getAsString());
        o.addProperty("description", s.get("shortDesc").getAsString());
        o.addProperty("detailDesc", s.get("detailDesc").getAsString());
        o.addProperty("mallName", mall.get("mallName").getAsString());
        o.addProperty("mallCode", mall.get("mallCode").getAsInt());
        o.addProperty("address", mall.get("address").getAsString() + " " + s.get("floorName").getAsString());
        o.addProperty("cityName", city == null ? "" : city.get("cityName").getAsString());
        o.addProperty("provinceName", city == null ? "" : city.get("provinceName").getAsString());
        o.addProperty("mobile", s.get("mobile").getAsString());
        o.addProperty("shopMobile", s.get("mobile").getAsString());
        o.addProperty("latitude", s.get("lat").getAsDouble());
        o.addProperty("longitude", s.get("lon").getAsDouble());
        o.addProperty("distance", distanceKm(pos, s.get("lat").getAsDouble(), s.get("lon").getAsDouble()));
        JsonArray labelList = labelsJson(s.getAsJsonArray("labels"));
        o.add("labelVOList", labelList);
        o.add("labelList", labelList);
        o.addProperty("labelText", labelList.size() > 0 ? labelList.get(0).getAsJsonObject().get("labelName").getAsString() : "");
        o.addProperty("labelNum", countRels("fav", 1, uid));
        JsonArray imgs = new JsonArray();
        for (JsonElement m : s.getAsJsonArray("media")) {
            if (m.getAsJsonObject().get("type").getAsInt() == 1) imgs.add(m.getAsJsonObject().get("fileUrl").getAsString());
        }
        o.add("imgUrlList", imgs);
        o.add("shopImgList", imgs);
        o.add("orientationList", new JsonArray());
        return o;
    }

    /**
     * A goods item in the fields of the goods lists (GoodsDetailBean, ShopGoodsDetailBean, VRGoodsItem,
     * VRGoodsListItem, HotMoneyItem).
     */
    JsonObject goodsJson(JsonObject g, double[] pos) {
        JsonObject s = shops.get(g.get("shopUniqueId").getAsString());
        JsonObject shop = shopJson(s, pos);
        long tagId = g.get("tagId").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", tagId);
        o.addProperty("tagId", tagId);
        o.addProperty("relId", tagId);
        o.addProperty("goodsId", g.get("goodsId").getAsLong());
        o.addProperty("goodsName", g.get("goodsName").getAsString());
        o.addProperty("uniqueId", s.get("uniqueId").getAsString());
        o.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        JsonArray imgs = g.getAsJsonArray("imgUrls");
        o.addProperty("imgUrl", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
        o.add("imgUrlList", imgs.deepCopy());
        o.addProperty("tagUrl", "");
        o.addProperty("logo", shop.get("logo").getAsString());
        o.addProperty("shopUrl", shop.get("shopUrl").getAsString());
        o.addProperty("shopCustomizeImgUrl", "");
        o.addProperty("goodsCustomizeImgUrl", "");
        o.addProperty("shopName", s.get("shopName").getAsString());
        o.addProperty("shopDesc", s.get("shortDesc").getAsString());
        o.addProperty("shopId", s.get("shopId").getAsInt());
        o.addProperty("shopInfoUnique", s.get("shopId").getAsInt());
        o.addProperty("mallName", shop.get("mallName").getAsString());
        o.addProperty("mallCode", shop.get("mallCode").getAsInt());
        o.addProperty("cityName", shop.get("cityName").getAsString());
        o.add("distance", shop.get("distance"));
        o.addProperty("createTime", g.get("createTime").getAsString());
        o.addProperty("canDeposit", g.get("canDeposit").getAsBoolean());
        JsonArray labelList = labelsJson(g.getAsJsonArray("labels"));
        o.add("labelVOList", labelList);
        o.addProperty("labelText", labelList.size() > 0 ? labelList.get(0).getAsJsonObject().get("labelName").getAsString() : "");
        o.addProperty("labelNum", countRels("fav", 2, String.valueOf(tagId)));
        o.addProperty("tagStatus", tagStatusCode(g));
        o.addProperty("goodsPrice", g.get("goodsPrice").getAsDouble());
        o.addProperty("goodsDiscountPrice", g.get("goodsDiscountPrice").getAsDouble());
        o.addProperty("discountRate", g.get("discountRate").getAsDouble());
        o.addProperty("fixedAmount", g.get("depositAmount").getAsDouble());
        o.addProperty("orderType", g.get("orderType").getAsInt());
        o.addProperty("goodsShortDesc", g.get("shortDesc").getAsString());
        o.addProperty("detail", g.get("goodsDesc").getAsString());
        o.addProperty("hotGoodsFlag", g.get("hotGoodsFlag").getAsBoolean());
        o.addProperty("integrityProportion", "100%");
        return o;
    }

    /** A user in the fields of both UserInfo beans. */
    JsonObject userJson(JsonObject u) {
        int id = u.get("id").getAsInt();
        String mobile = u.get("mobile").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("uid", u.get("uid").getAsInt());
        o.addProperty("mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
        o.addProperty("completeMobile", mobile);
        o.addProperty("userImgUrl", u.get("userImgUrl").getAsString());
        o.addProperty("userName", u.get("userName").getAsString());
        o.addProperty("imAccount", u.get("imAccount").getAsString());
        o.addProperty("guideFlag", u.get("guideFlag").getAsBoolean());
        o.addProperty("guideRealtimeFlag", u.get("guideRealtimeFlag").getAsBoolean());
        o.addProperty("mobileAuthFlag", u.get("mobileAuthFlag").getAsBoolean());
        o.addProperty("browseShopCount", relsOf("visit", id, 1).size());
        o.addProperty("browseTagCount", relsOf("visit", id, 2).size());
        o.addProperty("collectGoodsCount", relsOf("fav", id, 2).size());
        o.addProperty("collectShopCount", relsOf("fav", id, 1).size());
        return o;
    }

    /** A coupon in the fields of the coupon beans; taken and couponCode for the given user (may be null). */
    JsonObject couponJson(JsonObject c, JsonObject user) {
        int id = c.get("couponId").getAsInt();
        JsonObject s = shops.get(c.get("shopUniqueId").getAsString());
        JsonObject o = new JsonObject();
        JsonObject take = user == null ? null : takeOf(id, user.get("id").getAsInt());
        o.addProperty("couponId", id);
        o.addProperty("couponCode", take == null ? "" : take.get("couponCode").getAsString());
        for (String k : new String[]{"couponName", "customDiscount", "customThreshold", "useDetail", "shopUniqueId"}) {
            o.addProperty(k, c.has(k) && !c.get(k).isJsonNull() ? c.get(k).getAsString() : "");
        }
        o.addProperty("shopName", s == null ? "" : s.get("shopName").getAsString());
        o.addProperty("mallName", s == null ? "" : mallOf(s).get("mallName").getAsString());
        JsonElement gid = c.get("goodsId");
        boolean forGoods = gid != null && !gid.isJsonNull();
        JsonObject g = forGoods ? goods.get(gid.getAsLong()) : null;
        o.addProperty("goodsName", g == null ? "" : g.get("goodsName").getAsString());
        o.add("goodsId", forGoods ? gid : null);
        o.add("tagId", forGoods ? gid : null);
        for (String k : new String[]{"discount", "thresholdAmount"}) o.addProperty(k, c.get(k).getAsDouble());
        o.addProperty("usedAmount", c.has("usedAmount") ? c.get("usedAmount").getAsDouble() : c.get("discount").getAsDouble());
        for (String k : new String[]{"quantity", "couponStatus", "couponType", "discountType"}) o.addProperty(k, c.get(k).getAsInt());
        o.addProperty("takeCount", takeCount(id));
        for (String k : new String[]{"startTimeMill", "endTimeMill", "validStartTimeMill", "validEndTimeMill"}) {
            o.addProperty(k, c.get(k).getAsLong());
        }
        o.addProperty("taken", take != null);
        return o;
    }

    /** The app's shelf codes: 40 on sale, 35 off the shelf (kept as tagStatus 1 / 0 here). */
    static int tagStatusCode(JsonObject g) {
        return g.get("tagStatus").getAsInt() == 1 ? 40 : 35;
    }
}
