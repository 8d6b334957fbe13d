// The consumer app's endpoints (MainApi, paths under api/shop/) of the stand-in server.
package com.ralbetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralbetra.stub.server.StubServer.ApiError;
import com.ralbetra.stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class ShopRoutes {
    /** The consumer app's default page size (shop Constant.DEFAULT_PAGE_SIZE). */
    static final int PAGE_SIZE = 100;
    private static final String P = "api/shop/";

    private final StubServer server;
    private final Store st;
    private final Random random = new Random();

    ShopRoutes(StubServer server) {
        this.server = server;
        this.st = server.store;
    }

    private void get(String path, StubServer.Route r) {
        server.on("GET", P + path, r);
    }

    private void post(String path, StubServer.Route r) {
        server.on("POST", P + path, r);
    }

    static JsonPrimitive yes() {
        return new JsonPrimitive(true);
    }

    void register() {
        // ------------------------------------------------------------------------- user and sign-in
        get("user/info", r -> st.userJson(r.needUser()));
        post("user/edit", r -> editUser(r));
        post("file/upload", r -> new JsonPrimitive(upload(st, r).get(0).get("key").getAsString()));
        post("feedback", r -> keep(r, "feedback", r.need("remark")));
        post("open-shop/apply", r -> {
            String mobile = r.need("mobile");
            r.need("username");
            r.need("cityCode");
            if (!mobile.matches("1\\d{10}")) throw new ApiError(400, "invalid mobile number");
            return keep(r, "open-shop", mobile);
        });
        get("city/areas", r -> cityAreas());
        post("sms/code", r -> smsCode(st, r));
        post("login/sms", r -> loginInfo(st, r, signIn(st, r, null)));
        post("login/bind", r -> loginInfo(st, r, signIn(st, r, r.need("unionid"))));
        post("login/token", r -> {
            Integer id = st.tokens.get(r.need("loginToken"));
            if (id == null) throw new ApiError(401, "the sign-in has expired");
            return loginInfo(st, r, st.users.get(id));
        });
        get("wx/token", r -> wxToken(r));
        post("logout", r -> logout(st, r));
        get("im/token", r -> new JsonPrimitive(Store.imToken(r.needUser())));
        get("im/group", r -> st.seed.getAsJsonObject("groupChat").deepCopy());

        // ------------------------------------------------------------------------------------ home
        get("city/list", r -> cityList());
        get("home/info", r -> home(r));
        post("home/list", r -> homeList(r));
        get("classify/list", r -> classifyList());
        get("activity/popup", r -> popup(r));
        get("activity/coupon", r -> {
            JsonObject u = r.user();
            for (JsonObject c : st.coupons.values()) {
                if (takeable(c) && (u == null || st.takeOf(c.get("couponId").getAsInt(), u.get("id").getAsInt()) == null)) return yes();
            }
            return new JsonPrimitive(false);
        });
        get("version", r -> version(st, r, "shop"));
        post("ad/callback", r -> keep(r, "ad-callback", null));
        post("guide/accept", r -> BusinessRoutes.guideAccept(st, r));
        post("crash/report", r -> keep(r, "crash", null));

        // ---------------------------------------------------------------------------------- search
        get("search/hot", r -> searchHot(r));
        post("search/tips", r -> searchTips(r));
        post("search/filter", r -> filter(r));
        post("search/goods", r -> r.page(goodsViews(r, filterGoods(counted(r))), PAGE_SIZE));
        post("search/shops", r -> r.page(shopViews(r, filterShops(counted(r))), PAGE_SIZE));
        post("search/shop-goods", r -> r.page(goodsViews(r, filterGoods(counted(r))), PAGE_SIZE));

        // -------------------------------------------------------------------------------- classify
        get("classify/info", r -> classifyInfo(r));
        get("style/info", r -> styleInfo(r));
        post("classify/orders", r -> classifyOrders(r));
        post("classify/filter", r -> filter(r));
        post("goods/list", r -> r.page(goodsViews(r, filterGoods(r)), PAGE_SIZE));
        post("shop/list", r -> r.page(shopViews(r, filterShops(r)), PAGE_SIZE));
        get("brand/classify", r -> brandClassify(r));
        post("brand/list", r -> brandList(r));
        post("brand/shops", r -> brandShops(r));
        post("mall/list", r -> mallList(r));

        // ------------------------------------------------------------------ favourites and history
        post("collection/shops", r -> r.page(relShops(r, "fav"), PAGE_SIZE));
        post("collection/goods", r -> r.page(relGoods(r, "fav"), PAGE_SIZE));
        post("collection/cancel", r -> removeRels(r, "fav"));
        post("goods/push", r -> pushGoods(r));
        post("visit/goods", r -> r.page(relGoods(r, "visit"), PAGE_SIZE));
        post("visit/shops", r -> r.page(relShops(r, "visit"), PAGE_SIZE));
        post("visit/cancel", r -> removeRels(r, "visit"));

        // ------------------------------------------------------------------------------ shop pages
        get("vr/config", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("latestVersion", true);
            return o;
        });
        post("vr/shop/detail", r -> vrShopDetail(r, st.shop(r.str("shopUniqueId"))));
        post("vr/categories", r -> vrCategories(r));
        post("vr/goods/list", r -> vrGoodsList(r));
        post("vr/goods/detail", r -> vrGoodsDetail(r));
        post("vr/goods/details", r -> vrGoodsDetails(r));
        post("vr/fast-answers", r -> {
            if (r.str("goodsId") == null && r.str("shopUniqueId") == null && r.str("tagId") == null) {
                throw new ApiError(400, "missing parameter: shopUniqueId or goodsId");
            }
            return st.seed.getAsJsonArray("fastAnswers").deepCopy();
        });
        post("vr/auth-mobile", r -> {
            JsonObject u = r.needUser();
            JsonObject s = st.shop(r.str("shopUniqueId"));
            u.addProperty("mobileAuthFlag", true);
            customerOf(u, s.get("uniqueId").getAsString());
            return yes();
        });
        post("browse/goods", r -> {
            JsonObject u = r.needUser();
            JsonObject g = st.goodsByTag(r.needLong("id"));
            return visit(u, 2, g.get("tagId").getAsString());
        });
        post("browse/shop", r -> {
            JsonObject u = r.needUser();
            return visit(u, 1, st.shop(r.str("shopUniqueId")).get("uniqueId").getAsString());
        });
        post("collection/shop/toggle", r -> {
            JsonObject u = r.needUser();
            String uid = st.shop(r.str("shopUniqueId")).get("uniqueId").getAsString();
            JsonObject fav = st.findRel("fav", u.get("id").getAsInt(), 1, uid);
            if (fav != null) {
                st.rels.remove(fav);
                return new JsonPrimitive(false);
            }
            st.addRel("fav", u.get("id").getAsInt(), 1, uid, System.currentTimeMillis());
            return yes();
        });
        post("collection/goods/add", r -> {
            JsonObject u = r.needUser();
            String tag = goodsParam(r).get("tagId").getAsString();
            if (st.findRel("fav", u.get("id").getAsInt(), 2, tag) == null) {
                st.addRel("fav", u.get("id").getAsInt(), 2, tag, System.currentTimeMillis());
            }
            return yes();
        });
        post("collection/goods/remove", r -> {
            JsonObject u = r.needUser();
            JsonObject fav = st.findRel("fav", u.get("id").getAsInt(), 2, goodsParam(r).get("tagId").getAsString());
            if (fav == null) throw new ApiError(400, "the goods is not in the favourites");
            st.rels.remove(fav);
            return yes();
        });
        post("take-look/status", r -> takeLookStatus(r));
        post("coupon/list", r -> couponsForShop(r));
        post("coupon/take", r -> couponTake(r));
        post("share/cms", r -> {
            String id = r.need("cmsUniqueId");
            for (JsonElement e : st.seed.getAsJsonArray("shareCms")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("cmsUniqueId").getAsString().equals(id)) return c.deepCopy();
            }
            throw new ApiError(400, "unknown page: " + id);
        });

        // ---------------------------------------------------------------------------------- orders
        post("order/list", r -> r.page(orderViews(r), 10));
        post("order/detail", r -> orderDetail(ownOrder(r)));
        post("order/delete", r -> deleteOrder(r));
        post("order/confirm", r -> confirmReceipt(r));
        get("order/token", r -> {
            JsonObject u = r.needUser();
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            st.orderTokens.put(token, u.get("id").getAsInt());
            return new JsonPrimitive(token);
        });
        post("order/create", r -> createOrder(r));
        post("order/pay", r -> payOrder(r));
        post("order/pay-result", r -> payResult(ownOrder(r)));
        post("order/goods-status", r -> goodsStatus(r));
        get("order/goods-info", r -> orderGoodsInfo(r));
    }

    // ======================================================================== shared with BusinessRoutes

    /** Stores each file part; returns the upload records (id, key, fileName, fileUrl). */
    static List<JsonObject> upload(Store st, Req r) {
        if (r.files.isEmpty()) throw new ApiError(400, "missing file part: file");
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < r.files.size(); i++) {
            String name = r.fileNames.get(i)[1];
            int id = (int) st.nextId();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String key = "upload-" + id + ext;
            st.files.put(key, r.files.get(i));
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("key", key);
            f.addProperty("fileName", name);
            f.addProperty("fileUrl", st.fileUrl(r.origin(), key));
            f.addProperty("imgType", r.form.getOrDefault("imgType", ""));
            st.uploads.put(id, f);
            out.add(f);
        }
        return out;
    }

    static JsonElement smsCode(Store st, Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(400, "invalid mobile number");
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        st.smsCodes.put(mobile, code);
        st.smsSent.put(mobile, code);
        // The six-digit code is only printed to standard output and kept in the store, and the
        // reply just says it was sent; no text message leaves this stub, whereas a real sign-in
        // service delivers the code to the phone by SMS.
        System.out.println("[SMS] verification code for " + mobile + ": " + code);
        return new JsonPrimitive("the code was sent to " + mobile);
    }

    /** Checks mobile + smsCode and returns the user of that mobile (made on first sign-in). */
    static JsonObject signIn(Store st, Req r, String unionid) {
        String mobile = r.need("mobile");
        String code = r.need("smsCode");
        String sent = st.smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) throw new ApiError(400, "wrong verification code");
        st.smsCodes.remove(mobile);
        JsonObject user = null;
        for (JsonObject u : st.users.values()) if (u.get("mobile").getAsString().equals(mobile)) user = u;
        if (user == null) {
            int id = (int) st.nextId();
            user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("uid", id);
            user.addProperty("mobile", mobile);
            user.addProperty("userName", "用户" + mobile.substring(7));
            user.addProperty("imAccount", "u" + id);
            user.addProperty("guideFlag", false);
            user.addProperty("guideRealtimeFlag", false);
            user.add("shops", new JsonArray());
            user.addProperty("unionid", "");
            user.addProperty("userImgUrl", "");
            user.addProperty("mobileAuthFlag", false);
            st.users.put(id, user);
        }
        if (unionid != null) user.addProperty("unionid", unionid);
        return user;
    }

    /** Signs the user in: a new token, answered as LoginInfo. */
    static JsonObject loginInfo(Store st, Req r, JsonObject user) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, user.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("userVO", st.userJson(user));
        o.addProperty("rcImToken", Store.imToken(user));
        return o;
    }

    static JsonElement logout(Store st, Req r) {
        r.needUser();
        st.tokens.remove(r.token);
        return yes();
    }

    static JsonElement version(Store st, Req r, String side) {
        r.need("type");
        JsonObject v = st.seed.getAsJsonObject("versions").getAsJsonObject(side);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "appType", "newestVersionNum", "minVersionNum", "appDesc", "editorName", "updateTime"}) o.add(k, v.get(k));
        o.addProperty("downloadUrl", r.origin() + "/" + v.get("downloadPath").getAsString());
        o.addProperty("isMustUp", false);
        return o;
    }

    // ================================================================================== handlers

    private JsonElement keep(Req r, String kind, String what) {
        JsonObject o = r.body.deepCopy();
        o.addProperty("kind", kind);
        JsonObject u = r.user();
        if (u != null) o.addProperty("userId", u.get("id").getAsInt());
        st.received.add(o);
        return yes();
    }

    private JsonElement editUser(Req r) {
        JsonObject u = r.needUser();
        String id = r.str("id");
        if (id != null && !id.equals(u.get("id").getAsString())) throw new ApiError(400, "id is not the signed-in user");
        String name = r.str("userName");
        String img = r.str("userImgKey");
        if (name == null && img == null) throw new ApiError(400, "missing parameter: userName or userImgKey");
        if (name != null) u.addProperty("userName", name);
        if (img != null) {
            if (!st.files.containsKey(img)) throw new ApiError(400, "unknown image key: " + img);
            u.addProperty("userImgUrl", st.fileUrl(r.origin(), img));
        }
        return yes();
    }

    private JsonElement cityAreas() {
        JsonArray provinces = new JsonArray();
        JsonObject map = new JsonObject();
        for (JsonObject c : st.cities) {
            String p = c.get("provinceCode").getAsString();
            if (!map.has(p)) {
                JsonObject a = new JsonObject();
                a.addProperty("areaName", c.get("provinceName").getAsString());
                a.addProperty("areaCode", p);
                provinces.add(a);
                map.add(p, new JsonArray());
            }
            JsonObject a = new JsonObject();
            a.addProperty("areaName", c.get("cityName").getAsString());
            a.addProperty("areaCode", c.get("id").getAsString());
            map.getAsJsonArray(p).add(a);
        }
        JsonObject o = new JsonObject();
        o.add("provinceInfoList", provinces);
        o.add("cityInfoMap", map);
        return o;
    }

    private JsonElement wxToken(Req r) {
        String unionid = "wx-union-" + r.need("code");
        JsonObject o = new JsonObject();
        o.addProperty("unionid", unionid);
        for (JsonObject u : st.users.values()) {
            if (u.get("unionid").getAsString().equals(unionid)) {
                o.addProperty("bindMobileFlag", true);
                o.add("userVO", loginInfo(st, r, u));
                return o;
            }
        }
        o.addProperty("bindMobileFlag", false);
        o.add("userVO", JsonNull.INSTANCE);
        return o;
    }

    private JsonElement cityList() {
        List<JsonObject> sorted = new ArrayList<>(st.cities);
        sorted.sort(Comparator.comparing(c -> c.get("py").getAsString()));
        JsonArray all = new JsonArray(), hot = new JsonArray();
        for (JsonObject c : sorted) {
            all.add(Store.cityJson(c));
            if (c.get("hot").getAsBoolean()) hot.add(Store.cityJson(c));
        }
        JsonObject country = new JsonObject();
        country.addProperty("id", 0);
        country.addProperty("cityName", "全国");
        country.addProperty("cityNameOfPYFL", "Quanguo");
        country.addProperty("cityNameOfPY", "Q");
        country.addProperty("lat", 0.0);
        country.addProperty("lon", 0.0);
        JsonObject o = new JsonObject();
        o.add("generalCityVOList", all);
        o.add("hotCityVOList", hot);
        o.add("allCountry", country);
        return o;
    }

    private JsonObject knownCity(Req r) {
        String code = r.need("cityCode");
        JsonObject c;
        try {
            // -1 is the app's default city before any is chosen: Shanghai (BaseManager.userCity's default)
            c = st.city("-1".equals(code) ? 310100 : Integer.parseInt(code));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) throw new ApiError(400, "unknown city: " + code);
        return c;
    }

    private List<JsonObject> shopsIn(int cityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.shops.values()) if (st.cityOf(s) == cityId) out.add(s);
        return out;
    }

    private static JsonObject item(String nameKey, String name, long id, int order, String pageUrl, String param) {
        JsonObject o = new JsonObject();
        o.addProperty(nameKey, name);
        o.addProperty(nameKey.equals("itemName") ? "itemId" : "bannerId", id);
        o.addProperty(nameKey.equals("itemName") ? "itemOrderNum" : "orderNum", order);
        o.addProperty("imgKey", "");
        o.addProperty("imgUrl", "");
        o.addProperty("landingPageType", 1);
        o.addProperty("landingPageUrl", pageUrl);
        o.addProperty("landingPageParam", param);
        o.addProperty("width", "250");
        o.addProperty("height", "250");
        return o;
    }

    private JsonElement home(Req r) {
        JsonObject city = knownCity(r);
        int cityId = city.get("id").getAsInt();
        JsonObject home = st.seed.getAsJsonObject("home");
        List<JsonObject> local = shopsIn(cityId);
        JsonArray categories = new JsonArray();
        for (JsonObject c : st.categories.values()) {
            if (c.has("parentId")) continue;
            int catId = c.get("id").getAsInt();
            JsonArray banners = new JsonArray();
            int n = 0;
            for (JsonObject s : local) {
                for (JsonElement sc : s.getAsJsonArray("categoryIds")) {
                    if (sc.getAsInt() != catId) continue;
                    JsonObject b = item("bannerDesc", s.get("shopName").getAsString(), s.get("shopId").getAsLong(), ++n, "Shop",
                            "{\"shopUniqueId\":\"" + s.get("uniqueId").getAsString() + "\"}");
                    banners.add(b);
                }
            }
            JsonObject o = new JsonObject();
            o.add("bannerVOList", banners);
            o.addProperty("categoryName", c.get("categoryName").getAsString());
            o.addProperty("cityId", cityId);
            o.addProperty("iconKey", "");
            o.addProperty("iconUrl", "");
            o.addProperty("id", catId);
            o.addProperty("orderNum", c.get("orderNum").getAsInt());
            categories.add(o);
        }
        JsonArray footer = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("footer")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("enableFlag", true);
            f.addProperty("imgKey", "");
            f.addProperty("imgUrl", "");
            f.addProperty("nameColor", "#333333");
            f.addProperty("selectFlag", f.get("orderNum").getAsInt() == 1);
            footer.add(f);
        }
        JsonArray modules = new JsonArray();
        int order = 0;
        for (JsonElement e : home.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            int n = 0;
            if (m.has("shops")) {
                for (JsonElement id : m.getAsJsonArray("shops")) {
                    JsonObject s = st.shops.get(id.getAsString());
                    if (s == null || (st.cityOf(s) != cityId && !local.isEmpty())) continue;
                    items.add(item("itemName", s.get("shopName").getAsString(), s.get("shopId").getAsLong(), ++n, "Shop",
                            "{\"shopUniqueId\":\"" + s.get("uniqueId").getAsString() + "\"}"));
                }
            } else if (m.has("links")) {
                // native landing links (landingPageType 2): a page name and its JSON parameter
                for (JsonElement link : m.getAsJsonArray("links")) {
                    JsonObject l = link.getAsJsonObject();
                    JsonObject io = item("itemName", l.get("name").getAsString(), ++n, n, l.get("url").getAsString(), l.get("param").getAsString());
                    io.addProperty("landingPageType", 2);
                    items.add(io);
                }
            } else {
                for (JsonElement id : m.getAsJsonArray("goods")) {
                    JsonObject g = st.goods.get(id.getAsLong());
                    if (g == null) continue;
                    items.add(item("itemName", g.get("goodsName").getAsString(), g.get("tagId").getAsLong(), ++n, "Goods",
                            "{\"shopUniqueId\":\"" + g.get("shopUniqueId").getAsString() + "\",\"labelId\":\"" + g.get("tagId").getAsString() + "\"}"));
                }
            }
            for (JsonElement it : items) {
                JsonObject io = it.getAsJsonObject();
                io.addProperty("itemDesc", io.get("itemName").getAsString());
                io.addProperty("itemNameColor", "#333333");
            }
            JsonObject o = new JsonObject();
            o.add("itemVOList", items);
            o.addProperty("id", m.get("id").getAsLong());
            o.addProperty("contentId", m.get("id").getAsLong());
            o.addProperty("contentOrderNum", ++order);
            o.addProperty("layoutId", m.get("layoutId").getAsInt());
            o.addProperty("moduleType", m.get("moduleType").getAsInt());
            o.addProperty("layoutName", m.get("layoutName").getAsString());
            o.addProperty("layoutNum", items.size());
            o.addProperty("moduleName", m.get("moduleName").getAsString());
            o.addProperty("moduleOrderNum", order);
            modules.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("categoryVOList", categories);
        o.add("commonVO", home.getAsJsonObject("commonVO").deepCopy());
        o.add("footerNavigationVOList", footer);
        o.add("moduleVOList", modules);
        return o;
    }

    private JsonElement homeList(Req r) {
        JsonObject city = knownCity(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            if (g.get("tagStatus").getAsInt() == 1 && st.cityOf(st.shops.get(g.get("shopUniqueId").getAsString())) == city.get("id").getAsInt()) list.add(g);
        }
        boolean similar = list.isEmpty();
        if (similar) {
            for (JsonObject g : st.goods.values()) if (g.get("tagStatus").getAsInt() == 1) list.add(g);
        }
        JsonObject page = r.page(goodsViews(r, list), 10);
        page.addProperty("similarRecommendFlag", similar ? 1 : 0);
        return page;
    }

    private JsonElement classifyList() {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.categories.values()) {
            if (c.has("parentId")) continue;
            JsonArray icons = new JsonArray();
            for (JsonElement ch : c.getAsJsonArray("children")) {
                JsonObject i = new JsonObject();
                i.addProperty("id", ch.getAsJsonObject().get("id").getAsInt());
                i.addProperty("itemName", ch.getAsJsonObject().get("name").getAsString());
                i.addProperty("iconUrl", "");
                icons.add(i);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", c.get("id").getAsInt());
            o.addProperty("categoryName", c.get("categoryName").getAsString());
            o.addProperty("categoryType", c.get("categoryType").getAsInt());
            o.add("rightVOList", icons);
            out.add(o);
        }
        return out;
    }

    private JsonElement popup(Req r) {
        String type = r.need("type");
        for (JsonElement e : st.seed.getAsJsonArray("activity")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("popupType").getAsString().equals(type)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "popupType", "eventType", "enableFlag", "gotoLink", "fileW", "fileH", "startTime", "endTime"}) o.add(k, a.get(k));
            o.addProperty("updateTime", a.get("startTime").getAsString());
            if (a.get("gotoLink").getAsString().startsWith("/")) o.addProperty("gotoLink", r.origin() + a.get("gotoLink").getAsString());
            JsonObject file = new JsonObject();
            file.addProperty("id", a.get("id").getAsInt());
            file.addProperty("fileName", a.get("fileName").getAsString());
            String name = a.get("fileName").getAsString();
            file.addProperty("fileUrl", st.files.containsKey(name) ? st.fileUrl(r.origin(), name) : "");
            o.add("fileVO", file);
            return o;
        }
        throw new ApiError(400, "type must be 0 or 1");
    }

    // ---------------------------------------------------------------------------------- search

    private String categoryName(int id) {
        JsonObject c = st.categories.get(id);
        if (c == null) return "";
        return c.has("name") ? c.get("name").getAsString() : c.get("categoryName").getAsString();
    }

    private boolean hasLabel(JsonObject g, List<Long> wanted) {
        if (wanted.isEmpty()) return true;
        for (JsonElement l : g.getAsJsonArray("labels")) if (wanted.contains(l.getAsLong())) return true;
        return false;
    }

    /** Goods on the shelf matching key, showCategoryId, cityCode, mallCode, brandIds, labels and price. */
    private List<JsonObject> filterGoods(Req r) {
        String key = r.str("key");
        int cat = r.str("showCategoryId") != null ? r.intOr("showCategoryId", 0) : r.intOr("categoryId", 0);
        String cityCode = r.str("cityCode");
        int mallCode = r.intOr("mallCode", 0);
        boolean knownMall = false;
        for (JsonObject m : st.malls.values()) knownMall |= m.get("mallCode").getAsInt() == mallCode;
        List<Long> brandIds = r.longs("brandIds");
        List<Long> styles = r.longs("styleLabels");
        List<Long> scenes = r.longs("sceneLabels");
        double lo = 0, hi = Double.MAX_VALUE;
        String price = r.str("price");
        if (price != null) {
            String[] p = price.split("[-,]", -1);
            try {
                lo = p[0].trim().isEmpty() ? 0 : Double.parseDouble(p[0].trim());
                hi = p.length < 2 || p[1].trim().isEmpty() ? Double.MAX_VALUE : Double.parseDouble(p[1].trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "price must be min-max");
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            if (g.get("tagStatus").getAsInt() != 1) continue;
            JsonObject s = st.shops.get(g.get("shopUniqueId").getAsString());
            JsonObject mall = st.mallOf(s);
            if (key != null) {
                String text = g.get("goodsName").getAsString() + " " + s.get("shopName").getAsString() + " "
                        + categoryName(g.get("subCategoryId").getAsInt()) + " " + categoryName(g.get("categoryId").getAsInt()) + " "
                        + st.brands.get(g.get("brandId").getAsInt()).get("brandName").getAsString();
                if (!text.contains(key)) continue;
            }
            if (cat > 0 && g.get("categoryId").getAsInt() != cat && g.get("subCategoryId").getAsInt() != cat) continue;
            if (cityCode != null && !cityCode.equals(mall.get("cityId").getAsString())) continue;
            if (knownMall && mall.get("mallCode").getAsInt() != mallCode) continue;
            if (!brandIds.isEmpty() && !brandIds.contains(g.get("brandId").getAsLong())) continue;
            if (!hasLabel(g, styles) || !hasLabel(g, scenes)) continue;
            double d = g.get("goodsDiscountPrice").getAsDouble();
            if (d < lo || d > hi) continue;
            out.add(g);
        }
        return out;
    }

    /** Shops selling goods of the matching filter, or whose name matches the key. */
    private List<JsonObject> filterShops(Req r) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject g : filterGoods(r)) ids.add(g.get("shopUniqueId").getAsString());
        String key = r.str("key");
        String cityCode = r.str("cityCode");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.shops.values()) {
            boolean byName = key != null && (s.get("shopName").getAsString().contains(key) || s.get("shortDesc").getAsString().contains(key));
            if (byName && cityCode != null && !cityCode.equals(String.valueOf(st.cityOf(s)))) byName = false;
            if (ids.contains(s.get("uniqueId").getAsString()) || byName) out.add(s);
        }
        return out;
    }

    /** Views of the goods, ordered by order=2 (nearest first) or else the most favoured first. */
    private List<JsonObject> goodsViews(Req r, List<JsonObject> goods) {
        double[] pos = r.position();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods) out.add(st.goodsJson(g, pos));
        if (r.intOr("order", 1) == 2) {
            out.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        } else {
            out.sort(Comparator.comparingInt((JsonObject o) -> -o.get("labelNum").getAsInt()));
        }
        return out;
    }

    private List<JsonObject> shopViews(Req r, List<JsonObject> shops) {
        double[] pos = r.position();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : shops) out.add(st.shopJson(s, pos));
        if (r.intOr("order", 1) == 2) out.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        return out;
    }

    /** How often each keyword was searched for (a search's first page counts once). */
    private final Map<String, Integer> searched = new LinkedHashMap<>();

    private Req counted(Req r) {
        String key = r.str("key");
        if (key != null && !key.trim().isEmpty() && r.intOr(r.str("pageNo") != null ? "pageNo" : "pageNum", 1) == 1) {
            synchronized (searched) {
                searched.merge(key.trim(), 1, Integer::sum);
            }
        }
        return r;
    }

    private JsonElement searchHot(Req r) {
        JsonObject city = knownCity(r);
        int cityId = city.get("id").getAsInt();
        JsonArray words = new JsonArray(), shops = new JsonArray();
        // the seed's hot words, then the searched ones, the most searched first (at most 10)
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement w : st.seed.getAsJsonArray("hotWords")) counts.put(w.getAsString(), 0);
        synchronized (searched) {
            searched.forEach((k, c) -> counts.merge(k, c, Integer::sum));
        }
        List<String> hot = new ArrayList<>(counts.keySet());
        hot.sort(Comparator.comparingInt((String k) -> -counts.get(k)));
        int n = 0;
        for (String w : hot.subList(0, Math.min(10, hot.size()))) {
            words.add(searchWord(cityId, ++n, 1, w, 10));
        }
        for (JsonObject s : shopsIn(cityId)) {
            shops.add(searchWord(cityId, s.get("shopId").getAsInt(), 1, s.get("shopName").getAsString(), 20));
        }
        JsonObject o = new JsonObject();
        o.addProperty("searchWord", st.seed.getAsJsonObject("home").getAsJsonObject("commonVO").get("searchWord").getAsString());
        o.add("goodsVOList", words);
        o.add("shopVOList", shops);
        return o;
    }

    private static JsonObject searchWord(int cityId, int id, int productType, String word, int wordType) {
        JsonObject o = new JsonObject();
        o.addProperty("cityId", cityId);
        o.addProperty("id", id);
        o.addProperty("orderNum", id);
        o.addProperty("productType", productType);
        o.addProperty("searchWord", word);
        o.addProperty("wordType", wordType);
        return o;
    }

    private JsonElement searchTips(Req r) {
        String key = r.need("key");
        Set<String> tips = new LinkedHashSet<>();
        for (JsonObject g : st.goods.values()) if (g.get("goodsName").getAsString().contains(key)) tips.add(g.get("goodsName").getAsString());
        for (JsonObject s : st.shops.values()) if (s.get("shopName").getAsString().contains(key)) tips.add(s.get("shopName").getAsString());
        for (JsonObject c : st.categories.values()) {
            String name = c.has("name") ? c.get("name").getAsString() : c.get("categoryName").getAsString();
            if (name.contains(key)) tips.add(name);
        }
        JsonArray out = new JsonArray();
        for (String t : tips) if (out.size() < 10) out.add(t);
        return out;
    }

    /** FilterBean: the categories, labels, malls and brands of the goods that match the request. */
    private JsonElement filter(Req r) {
        List<JsonObject> goods = filterGoods(r);
        Map<Integer, JsonObject> cats = new LinkedHashMap<>();
        Set<Integer> labelIds = new LinkedHashSet<>(), mallIds = new LinkedHashSet<>(), brandIds = new LinkedHashSet<>();
        for (JsonObject g : goods) {
            int sub = g.get("subCategoryId").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", sub);
            o.addProperty("isSelect", false);
            o.addProperty("categoryName", categoryName(sub));
            o.addProperty("categoryCode", String.valueOf(sub));
            o.addProperty("parentId", g.get("categoryId").getAsInt());
            cats.put(sub, o);
            for (JsonElement l : g.getAsJsonArray("labels")) labelIds.add(l.getAsInt());
            mallIds.add(st.shops.get(g.get("shopUniqueId").getAsString()).get("mallId").getAsInt());
            brandIds.add(g.get("brandId").getAsInt());
        }
        JsonArray styles = new JsonArray(), scenes = new JsonArray(), malls = new JsonArray(), brands = new JsonArray();
        for (int id : labelIds) {
            JsonObject l = st.labelJson(id);
            l.addProperty("isSelect", false);
            int type = l.get("labelType").getAsInt();
            if (type == 1) styles.add(l);
            if (type == 2) scenes.add(l);
        }
        double[] pos = r.position();
        for (int id : mallIds) {
            JsonObject m = st.malls.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("mallCode", m.get("mallCode").getAsInt());
            o.addProperty("mallName", m.get("mallName").getAsString());
            o.addProperty("address", m.get("address").getAsString());
            o.addProperty("distance", String.valueOf(Store.distanceKm(pos, m.get("lat").getAsDouble(), m.get("lon").getAsDouble())));
            o.addProperty("mallType", m.get("mallType").getAsInt());
            o.addProperty("isSelect", false);
            malls.add(o);
        }
        for (int id : brandIds) brands.add(brandJson(st.brands.get(id), pos));
        JsonObject o = new JsonObject();
        o.add("categoryShowList", new JsonArray());
        for (JsonObject c : cats.values()) o.getAsJsonArray("categoryShowList").add(c);
        o.add("styleLabelList", styles);
        o.add("sceneLabelList", scenes);
        o.add("mallVOList", malls);
        o.add("brandList", brands);
        return o;
    }

    private JsonObject brandJson(JsonObject b, double[] pos) {
        int id = b.get("id").getAsInt();
        JsonArray shops = new JsonArray();
        String uid = "";
        for (JsonObject s : st.shops.values()) {
            if (s.get("brandId").getAsInt() != id) continue;
            shops.add(vrShopDetail(null, s));
            uid = s.get("uniqueId").getAsString();
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("brandId", id);
        o.addProperty("brandName", b.get("brandName").getAsString());
        o.addProperty("brandImgKey", "");
        o.addProperty("brandImgUrl", "");
        o.addProperty("brandStatus", true);
        o.addProperty("isSelect", false);
        o.add("shopInfoList", shops);
        o.addProperty("uniqueId", uid);
        return o;
    }

    // -------------------------------------------------------------------------------- classify

    private JsonElement classifyInfo(Req r) {
        int id = r.needInt("id");
        JsonObject c = st.categories.get(id);
        if (c == null) throw new ApiError(400, "unknown category: " + id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("iconUrl", "");
        o.addProperty("labelName", "");
        o.addProperty("goodsCategoryName", categoryName(id));
        return o;
    }

    private JsonElement styleInfo(Req r) {
        int id = r.needInt("id");
        if (!st.labels.containsKey(id)) throw new ApiError(400, "unknown style: " + id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("iconUrl", "");
        o.addProperty("labelName", st.labels.get(id).get("labelName").getAsString());
        o.addProperty("goodsCategoryName", "");
        return o;
    }

    private JsonElement classifyOrders(Req r) {
        int parent = r.str("parentId") != null ? r.intOr("parentId", 0) : r.intOr("showCategoryId", r.intOr("id", 0));
        if (parent != 0 && !st.categories.containsKey(parent)) throw new ApiError(400, "unknown category: " + parent);
        JsonArray out = new JsonArray();
        for (JsonObject c : st.categories.values()) {
            int p = c.has("parentId") ? c.get("parentId").getAsInt() : 0;
            if (p != parent) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.get("id").getAsInt());
            o.addProperty("isSelect", false);
            o.addProperty("categoryName", categoryName(c.get("id").getAsInt()));
            o.addProperty("categoryCode", c.get("id").getAsString());
            o.addProperty("parentId", p);
            out.add(o);
        }
        return out;
    }

    private boolean brandInCity(JsonObject b, String cityCode) {
        for (JsonObject s : st.shops.values()) {
            if (s.get("brandId").getAsInt() == b.get("id").getAsInt()
                    && (cityCode == null || cityCode.equals(String.valueOf(st.cityOf(s))))) return true;
        }
        return false;
    }

    private JsonElement brandClassify(Req r) {
        String city = String.valueOf(r.needInt("cityCode"));
        JsonArray out = new JsonArray();
        for (JsonObject c : st.categories.values()) {
            if (c.has("parentId")) continue;
            boolean any = false;
            for (JsonObject b : st.brands.values()) {
                any |= b.get("categoryId").getAsInt() == c.get("id").getAsInt() && brandInCity(b, city);
            }
            if (!any) continue;
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", c.get("id").getAsInt());
            o.addProperty("categoryName", c.get("categoryName").getAsString());
            out.add(o);
        }
        return out;
    }

    private JsonElement brandList(Req r) {
        // BrandActivity sends showCategoryId and cityId
        int cat = r.str("showCategoryId") != null ? r.intOr("showCategoryId", 0) : r.intOr("categoryId", 0);
        String city = r.str("cityId") != null ? r.str("cityId") : r.str("cityCode");
        String key = r.str("key");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : st.brands.values()) {
            if (cat != 0 && b.get("categoryId").getAsInt() != cat) continue;
            if (key != null && !b.get("brandName").getAsString().contains(key)) continue;
            if (!brandInCity(b, city)) continue;
            list.add(brandJson(b, r.position()));
        }
        return r.page(list, PAGE_SIZE);
    }

    private JsonElement brandShops(Req r) {
        int brand = r.needInt("brandId");
        if (!st.brands.containsKey(brand)) throw new ApiError(400, "unknown brand: " + brand);
        String city = r.str("cityId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : st.shops.values()) {
            if (city != null && !city.equals(String.valueOf(st.cityOf(s)))) continue;
            if (s.get("brandId").getAsInt() == brand) list.add(st.shopJson(s, r.position()));
        }
        return r.page(list, PAGE_SIZE);
    }

    private JsonElement mallList(Req r) {
        String city = r.str("cityCode");
        double[] pos = r.position();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : st.malls.values()) {
            if (city != null && !city.equals(m.get("cityId").getAsString())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsInt());
            o.addProperty("mallName", m.get("mallName").getAsString());
            o.addProperty("address", m.get("address").getAsString());
            o.addProperty("distance", Store.distanceKm(pos, m.get("lat").getAsDouble(), m.get("lon").getAsDouble()));
            o.addProperty("imgUrl", "");
            o.addProperty("mallCmsPageUrl", r.origin() + "/c/#/mall/" + m.get("mallCode").getAsInt());
            o.addProperty("mallCoverImgUrl", "");
            list.add(o);
        }
        list.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    // ------------------------------------------------------------------ favourites and history

    private List<JsonObject> relGoods(Req r, String kind) {
        JsonObject u = r.needUser();
        double[] pos = r.position();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rel : st.relsOf(kind, u.get("id").getAsInt(), 2)) {
            JsonObject g = st.goods.get(Long.parseLong(rel.get("ref").getAsString()));
            if (g == null) continue;
            JsonObject o = st.goodsJson(g, pos);
            o.addProperty("relId", rel.get("relId").getAsLong());
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> relShops(Req r, String kind) {
        JsonObject u = r.needUser();
        double[] pos = r.position();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rel : st.relsOf(kind, u.get("id").getAsInt(), 1)) {
            JsonObject s = st.shops.get(rel.get("ref").getAsString());
            if (s == null) continue;
            JsonObject o = st.shopJson(s, pos);
            o.addProperty("relId", rel.get("relId").getAsLong());
            out.add(o);
        }
        return out;
    }

    /** Removes favourites or visits by relId ("id" or the array "ids") of the caller. */
    private JsonElement removeRels(Req r, String kind) {
        JsonObject u = r.needUser();
        List<Long> ids = r.longs("ids");
        if (ids.isEmpty() && r.str("id") != null) ids.add(r.needLong("id"));
        if (ids.isEmpty()) throw new ApiError(400, "missing parameter: id");
        int removed = 0;
        for (JsonObject rel : new ArrayList<>(st.rels)) {
            if (rel.get("kind").getAsString().equals(kind) && rel.get("userId").getAsInt() == u.get("id").getAsInt()
                    && ids.contains(rel.get("relId").getAsLong())) {
                st.rels.remove(rel);
                removed++;
            }
        }
        if (removed == 0) throw new ApiError(400, "nothing to remove");
        return yes();
    }

    /** Goods the user has neither favoured nor seen, for the recommendation lists. */
    private JsonElement pushGoods(Req r) {
        JsonObject u = r.user();
        Set<String> known = new LinkedHashSet<>();
        if (u != null) {
            for (JsonObject rel : st.rels) {
                if (rel.get("userId").getAsInt() == u.get("id").getAsInt() && rel.get("productType").getAsInt() == 2) known.add(rel.get("ref").getAsString());
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            if (g.get("tagStatus").getAsInt() == 1 && !known.contains(g.get("tagId").getAsString())) list.add(g);
        }
        return r.page(goodsViews(r, list), PAGE_SIZE);
    }

    private JsonElement visit(JsonObject u, int productType, String ref) {
        JsonObject old = st.findRel("visit", u.get("id").getAsInt(), productType, ref);
        if (old != null) st.rels.remove(old);
        st.addRel("visit", u.get("id").getAsInt(), productType, ref, System.currentTimeMillis());
        return yes();
    }

    private void customerOf(JsonObject u, String shopUniqueId) {
        for (JsonObject c : st.customers) {
            if (c.get("userId").getAsInt() == u.get("id").getAsInt() && c.get("shopUniqueId").getAsString().equals(shopUniqueId)) return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", u.get("id").getAsInt());
        c.addProperty("shopUniqueId", shopUniqueId);
        c.addProperty("starFlag", "0");
        c.addProperty("intentionScore", "50");
        st.customers.add(c);
    }

    // ------------------------------------------------------------------------------ shop pages

    private JsonObject goodsParam(Req r) {
        String key = r.str("labelId") != null ? "labelId" : r.str("tagId") != null ? "tagId" : "goodsId";
        return st.goodsByTag(r.needLong(key));
    }

    /** VrShopDetailBean of a shop for the caller of r (r may be null: no user, no position). */
    private JsonObject vrShopDetail(Req r, JsonObject s) {
        JsonObject u = r == null ? null : r.user();
        String uid = s.get("uniqueId").getAsString();
        JsonObject o = st.shopJson(s, r == null ? null : r.position());
        o.addProperty("collected", u != null && st.findRel("fav", u.get("id").getAsInt(), 1, uid) != null);
        boolean hasGoods = false;
        for (JsonObject g : st.goodsOf(uid)) hasGoods |= g.get("tagStatus").getAsInt() == 1;
        o.addProperty("hasGoods", hasGoods);
        boolean hasGuide = !st.guidesOf(uid).isEmpty();
        boolean realtime = false;
        for (JsonObject g : st.guidesOf(uid)) realtime |= g.get("guideRealtimeFlag").getAsBoolean();
        o.addProperty("canIm", hasGuide);
        o.addProperty("canRealTime", realtime);
        o.addProperty("hasGuide", hasGuide);
        o.addProperty("guideFlag", u != null && Store.manages(u, uid));
        o.addProperty("initialView", "");
        JsonArray coupons = new JsonArray();
        for (JsonObject c : st.coupons.values()) {
            if (c.get("shopUniqueId").getAsString().equals(uid) && takeable(c)) coupons.add(st.couponJson(c, u));
        }
        o.add("couponList", coupons);
        JsonArray imgs = new JsonArray(), videos = new JsonArray();
        for (JsonElement m : s.getAsJsonArray("media")) {
            JsonObject f = new JsonObject();
            for (String k : new String[]{"id", "fileName", "fileUrl"}) f.add(k, m.getAsJsonObject().get(k));
            (m.getAsJsonObject().get("type").getAsInt() == 1 ? imgs : videos).add(f);
        }
        o.add("shopImgList", imgs);
        o.add("shopVideoList", videos);
        return o;
    }

    private JsonElement vrCategories(Req r) {
        JsonObject s = st.shop(r.str("shopUniqueId"));
        Map<Integer, JsonObject> cats = new LinkedHashMap<>();
        for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
            if (g.get("tagStatus").getAsInt() != 1) continue;
            int sub = g.get("subCategoryId").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("categoryCode", String.valueOf(sub));
            o.addProperty("categoryName", categoryName(sub));
            o.addProperty("id", sub);
            o.addProperty("parentId", g.get("categoryId").getAsInt());
            cats.put(sub, o);
        }
        JsonArray out = new JsonArray();
        cats.values().forEach(out::add);
        return out;
    }

    private JsonElement vrGoodsList(Req r) {
        JsonObject s = st.shop(r.str("shopUniqueId"));
        int cat = r.intOr("showCategoryId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
            if (g.get("tagStatus").getAsInt() != 1) continue;
            if (cat != 0 && g.get("subCategoryId").getAsInt() != cat && g.get("categoryId").getAsInt() != cat) continue;
            list.add(st.goodsJson(g, r.position()));
        }
        if (Boolean.TRUE.equals(r.bool("depositFirst"))) {
            list.sort(Comparator.comparing((JsonObject o) -> !o.get("canDeposit").getAsBoolean()));
        }
        return r.page(list, 10);
    }

    private JsonObject vrGoodsInfo(JsonObject g, JsonObject u) {
        long tag = g.get("tagId").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("canDeposit", g.get("canDeposit").getAsBoolean());
        o.addProperty("collected", u != null && st.findRel("fav", u.get("id").getAsInt(), 2, String.valueOf(tag)) != null);
        o.addProperty("createTime", g.get("createTime").getAsString());
        for (String k : new String[]{"goodsColor", "goodsDesc", "goodsMaterial", "goodsName", "goodsOrigin", "goodsSpec"}) o.add(k, g.get(k));
        o.addProperty("goodsDetailImgKey", "");
        o.addProperty("goodsKey", "");
        o.addProperty("goodsVideoKey", "");
        JsonArray imgs = g.getAsJsonArray("imgUrls");
        o.addProperty("previewImgUrl", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
        for (String k : new String[]{"depositAmount", "discountRate", "goodsDiscountPrice", "goodsPrice"}) o.add(k, g.get(k));
        o.add("fixedAmount", g.get("depositAmount"));
        o.addProperty("goodsId", g.get("goodsId").getAsInt());
        o.addProperty("modelId", 0);
        o.addProperty("tagId", tag);
        o.addProperty("tagStatus", Store.tagStatusCode(g));
        o.addProperty("thirdClassCategory", g.get("subCategoryId").getAsInt());
        o.add("goodsImgList", imgs.deepCopy());
        o.add("goodsVideoList", g.getAsJsonArray("videoUrls").deepCopy());
        o.add("labelList", st.labelsJson(g.getAsJsonArray("labels")));
        JsonArray coupons = new JsonArray();
        for (JsonObject c : st.coupons.values()) {
            if (!takeable(c) || !c.get("shopUniqueId").getAsString().equals(g.get("shopUniqueId").getAsString())) continue;
            JsonElement cg = c.get("goodsId");
            if (cg == null || cg.isJsonNull() || cg.getAsLong() == tag) coupons.add(st.couponJson(c, u));
        }
        o.add("couponList", coupons);
        o.addProperty("orderType", g.get("orderType").getAsInt());
        return o;
    }

    private JsonElement vrGoodsDetail(Req r) {
        JsonObject g = goodsParam(r);
        JsonObject u = r.user();
        JsonObject o = new JsonObject();
        o.add("goodsInfo", vrGoodsInfo(g, u));
        o.add("shopInfo", vrShopDetail(r, st.shops.get(g.get("shopUniqueId").getAsString())));
        o.addProperty("guideFlag", u != null && Store.manages(u, g.get("shopUniqueId").getAsString()));
        return o;
    }

    /** The goods of the same shop, the asked one first. */
    private JsonElement vrGoodsDetails(Req r) {
        JsonObject g = goodsParam(r);
        JsonArray out = new JsonArray();
        out.add(st.goodsJson(g, r.position()));
        for (JsonObject other : st.goodsOf(g.get("shopUniqueId").getAsString())) {
            if (other != g && other.get("tagStatus").getAsInt() == 1) out.add(st.goodsJson(other, r.position()));
        }
        return out;
    }

    /**
     * A video viewing request from the shop page: operation 10 asks for a guide (a new session),
     * 20 cancels the waiting session, 30 ends it.
     */
    private JsonElement takeLookStatus(Req r) {
        JsonObject u = r.needUser();
        int op = r.needInt("operation");
        JsonObject t;
        if (op == 10) {
            String shop = r.str("shopUniqueId");
            if (shop != null) st.shop(shop);
            t = new JsonObject();
            t.addProperty("realTimeId", st.nextId());
            t.addProperty("roomId", st.nextId());
            t.addProperty("userId", u.get("id").getAsInt());
            t.add("guideId", JsonNull.INSTANCE);
            t.addProperty("shopUniqueId", shop == null ? "" : shop);
            t.addProperty("status", "waiting");
            t.addProperty("startTimeMill", System.currentTimeMillis());
            t.addProperty("duration", 0);
            t.addProperty("connectStatus", 2);
            st.takeLooks.add(t);
            if (shop != null) requestGuides(u, st.shop(shop), t);
        } else {
            t = BusinessRoutes.takeLook(st, r.needLong("realTimeId"));
            if (op == 20) {
                t.addProperty("status", "cancelled");
            } else if (op == 30) {
                t.addProperty("status", "ended");
                t.addProperty("duration", (System.currentTimeMillis() - t.get("startTimeMill").getAsLong()) / 1000);
            } else {
                throw new ApiError(400, "operation must be 10, 20 or 30");
            }
        }
        JsonObject o = new JsonObject();
        o.add("realTimeId", t.get("realTimeId"));
        o.addProperty("waitTimeout", 60);
        o.add("roomId", t.get("roomId"));
        return o;
    }

    /** The shop's guides who take video viewing requests get it as the IM message IM:RealtimeMsg (TakeLookInfo's JSON). */
    private void requestGuides(JsonObject u, JsonObject s, JsonObject t) {
        JsonObject v = st.shopJson(s, null);
        JsonObject info = new JsonObject();
        info.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        info.addProperty("shopName", s.get("shopName").getAsString());
        info.add("address", v.get("address"));
        info.addProperty("timeout", 90);
        info.addProperty("startTime", t.get("startTimeMill").getAsLong() / 1000);
        info.add("realTimeId", t.get("realTimeId"));
        info.add("userId", u.get("id"));
        info.add("labelList", v.get("labelVOList"));
        info.add("username", u.get("userName"));
        info.add("avatarUrl", u.get("userImgUrl"));
        info.add("imAccount", u.get("imAccount"));
        info.add("previewImgUrl", v.get("actImgUrl"));
        for (JsonObject g : st.guidesOf(s.get("uniqueId").getAsString())) {
            if (!g.get("guideRealtimeFlag").getAsBoolean()) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", st.nextId());
            m.add("from", u.get("imAccount"));
            m.add("to", g.get("imAccount"));
            m.addProperty("type", "IM:RealtimeMsg");
            m.addProperty("content", info.toString());
            m.addProperty("time", System.currentTimeMillis());
            st.im.add(m);
        }
    }

    // ---------------------------------------------------------------------------------- coupons

    static boolean takeable(JsonObject c) {
        long now = System.currentTimeMillis();
        return c.get("couponStatus").getAsInt() == 20 && c.get("startTimeMill").getAsLong() <= now && now <= c.get("endTimeMill").getAsLong();
    }

    private JsonElement couponsForShop(Req r) {
        JsonObject s = st.shop(r.str("shopUniqueId"));
        JsonObject u = r.user();
        JsonArray goods = new JsonArray(), shop = new JsonArray();
        for (JsonObject c : st.coupons.values()) {
            if (!c.get("shopUniqueId").getAsString().equals(s.get("uniqueId").getAsString()) || !takeable(c)) continue;
            JsonObject o = st.couponJson(c, u);
            (o.get("goodsId").isJsonNull() ? shop : goods).add(o);
        }
        JsonObject o = new JsonObject();
        o.add("goodsCouponList", goods);
        o.add("shopCouponList", shop);
        return o;
    }

    private JsonElement couponTake(Req r) {
        JsonObject u = r.needUser();
        JsonObject c = st.coupon(r.needInt("couponId"));
        int id = c.get("couponId").getAsInt();
        if (!takeable(c)) throw new ApiError(400, "the coupon can not be taken now");
        if (st.takeOf(id, u.get("id").getAsInt()) != null) throw new ApiError(400, "the coupon was already taken");
        if (st.takeCount(id) >= c.get("quantity").getAsInt()) throw new ApiError(400, "no coupons left");
        JsonObject t = st.addTake(id, u.get("id").getAsInt(), System.currentTimeMillis());
        customerOf(u, c.get("shopUniqueId").getAsString());
        return new JsonPrimitive(t.get("couponCode").getAsString());
    }

    // ----------------------------------------------------------------------------------- orders

    private static final java.time.format.DateTimeFormatter TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String orderStatusDesc(int status) {
        switch (status) {
            case 10: return "待支付";
            case 20: return "已下单";
            case 30: return "订单完成";
            case 60: return "退款中";
            case 70: return "已退款";
            case 75: return "退款失败";
            case 80: return "已关闭";
            default: return "";
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The caller's order named by orderCode; a userId sent along must be the caller's. */
    private JsonObject ownOrder(Req r) {
        JsonObject u = callerOf(r);
        String code = r.need("orderCode");
        for (JsonObject o : st.ordersOf(u.get("id").getAsInt())) {
            if (o.get("orderCode").getAsString().equals(code)) return o;
        }
        throw new ApiError(400, "unknown order: " + code);
    }

    private static JsonObject callerOf(Req r) {
        JsonObject u = r.needUser();
        String id = r.str("userId");
        if (id != null && !id.equals(u.get("id").getAsString())) throw new ApiError(400, "userId is not the signed-in user");
        return u;
    }

    /** Takes a one-time order token (query parameter token) of the caller; a wrong or used one is an error. */
    private JsonObject useOrderToken(Req r) {
        JsonObject u = callerOf(r);
        String token = r.query.get("token");
        Integer owner = token == null ? null : st.orderTokens.get(token);
        if (owner == null || owner != u.get("id").getAsInt()) throw new ApiError(400, "the order token is invalid or was already used");
        st.orderTokens.remove(token);
        return u;
    }

    /** The goods of an order request: labelId/tagId, else goodsId; null when it no longer exists. */
    private JsonObject orderGoods(Req r) {
        String key = r.str("labelId") != null ? "labelId" : r.str("tagId") != null ? "tagId" : null;
        if (key != null) return st.goods.get(r.needLong(key));
        long goodsId = r.needLong("goodsId");
        for (JsonObject g : st.goods.values()) if (g.get("goodsId").getAsLong() == goodsId) return g;
        return null;
    }

    /** One order in the fields of MyOrderDetailBean (list) or OrderDetailBean (detail). */
    private JsonObject orderJson(JsonObject o, boolean detail) {
        JsonObject g = st.goodsByTag(o.get("tagId").getAsLong());
        JsonObject s = st.shops.get(g.get("shopUniqueId").getAsString());
        JsonObject shop = st.shopJson(s, null);
        int status = o.get("orderStatus").getAsInt();
        JsonArray imgs = g.getAsJsonArray("imgUrls");
        JsonObject v = new JsonObject();
        v.addProperty("orderCode", o.get("orderCode").getAsString());
        v.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        v.addProperty("goodsId", g.get("goodsId").getAsInt());
        v.addProperty("tagId", g.get("tagId").getAsInt());
        v.addProperty("imgUrl", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
        v.addProperty("goodsName", g.get("goodsName").getAsString());
        v.addProperty("shopName", s.get("shopName").getAsString());
        v.addProperty("mallName", shop.get("mallName").getAsString());
        v.addProperty("shopAddress", shop.get("address").getAsString());
        v.addProperty("username", text(o, "username"));
        v.addProperty("userRemark", text(o, "userRemark"));
        v.addProperty("orderCreateTime", text(o, "createTime"));
        v.addProperty("orderPaymentTime", text(o, "paymentTime"));
        v.addProperty("amount", o.get("amount").getAsDouble());
        v.addProperty("orderStatus", status);
        v.addProperty("orderStatusDesc", orderStatusDesc(status));
        v.addProperty("orderType", o.get("orderType").getAsInt());
        if (!detail) {
            v.addProperty("logo", shop.get("logo").getAsString());
            return v;
        }
        for (String k : new String[]{"goodsDesc", "goodsSpec", "goodsOrigin", "goodsColor", "goodsMaterial"}) v.add(k, g.get(k));
        v.addProperty("goodsPrice", g.get("goodsPrice").getAsDouble());
        v.addProperty("goodsDiscountPrice", g.get("goodsDiscountPrice").getAsDouble());
        v.addProperty("mobile", text(o, "mobile"));
        v.addProperty("fixedAmount", Store.fixedAmountOf(g));
        JsonObject city = null;
        try {
            city = st.city(Integer.parseInt(text(o, "cityCode")));
        } catch (NumberFormatException e) {
            // no city chosen
        }
        v.addProperty("provinceName", city == null ? "" : city.get("provinceName").getAsString());
        v.addProperty("cityName", city == null ? "" : city.get("cityName").getAsString());
        v.addProperty("orderAddress", text(o, "orderAddress"));
        v.addProperty("refundTime", text(o, "refundTime"));
        return v;
    }

    private List<JsonObject> orderViews(Req r) {
        JsonObject u = callerOf(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.ordersOf(u.get("id").getAsInt())) out.add(orderJson(o, false));
        return out;
    }

    private JsonElement orderDetail(JsonObject o) {
        return orderJson(o, true);
    }

    /** Done, refunded and closed orders can be deleted. */
    private JsonElement deleteOrder(Req r) {
        JsonObject o = ownOrder(r);
        int status = o.get("orderStatus").getAsInt();
        if (status != 30 && status != 70 && status != 80) throw new ApiError(400, "the order can not be deleted in its state");
        st.ordersOf(o.get("userId").getAsInt()).remove(o);
        return yes();
    }

    /** A paid order (20) becomes done (30). */
    private JsonElement confirmReceipt(Req r) {
        JsonObject o = ownOrder(r);
        if (o.get("orderStatus").getAsInt() != 20) throw new ApiError(400, "the order is not awaiting receipt");
        o.addProperty("orderStatus", 30);
        return yes();
    }

    /** PayParamsBean: the order string handed to the payment SDK, and the order code. */
    private JsonElement payParams(JsonObject o) {
        JsonObject g = st.goodsByTag(o.get("tagId").getAsLong());
        String code = o.get("orderCode").getAsString();
        // This order string has no sign, sign_type, timestamp or version, and it passes
        // out_trade_no, total_amount and subject as plain top-level parameters. Alipay's
        // alipay.trade.app.pay instead expects them inside a biz_content JSON and needs a valid
        // signature, so Alipay would not accept this string as a real payment. The amount is
        // written with two decimals, for example 1299.5 becomes 1299.50, and the goods name is
        // URL-encoded as UTF-8.
        String body = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + code
                + "&total_amount=" + String.format(java.util.Locale.ROOT, "%.2f", o.get("amount").getAsDouble())
                + "&subject=" + java.net.URLEncoder.encode(g.get("goodsName").getAsString(), java.nio.charset.StandardCharsets.UTF_8);
        JsonObject p = new JsonObject();
        p.addProperty("body", body);
        p.addProperty("orderCode", code);
        return p;
    }

    /**
     * Makes an unpaid order (10) of the goods; an orderCode of the caller's unpaid order of the same goods
     * takes that order again (its contact details updated). The area (cityCode) and the address are required.
     */
    private JsonElement createOrder(Req r) {
        JsonObject u = useOrderToken(r);
        JsonObject g = orderGoods(r);
        if (g == null) throw new ApiError(400, "unknown goods");
        if (Store.orderTypeOf(g) == 0) throw new ApiError(400, "the goods can not be ordered");
        String username = r.need("username");
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(400, "invalid mobile number");
        String cityCode = r.need("cityCode");
        String orderAddress = r.need("orderAddress");
        JsonObject o = null;
        String code = r.str("orderCode");
        if (code != null) {
            o = ownOrder(r);
            if (o.get("orderStatus").getAsInt() != 10 || o.get("tagId").getAsLong() != g.get("tagId").getAsLong()) {
                throw new ApiError(400, "the order is not an unpaid order of this goods");
            }
        } else {
            o = new JsonObject();
            o.addProperty("orderCode", "SO" + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + st.nextId());
            o.addProperty("userId", u.get("id").getAsInt());
            o.addProperty("tagId", g.get("tagId").getAsLong());
            o.addProperty("orderStatus", 10);
            o.addProperty("orderType", g.get("orderType").getAsInt());
            o.addProperty("amount", Store.orderAmount(g));
            o.addProperty("createTime", java.time.LocalDateTime.now().format(TIME));
            o.add("paymentTime", JsonNull.INSTANCE);
            o.add("refundTime", JsonNull.INSTANCE);
            st.ordersOf(u.get("id").getAsInt()).add(0, o);
        }
        o.addProperty("username", username);
        o.addProperty("mobile", mobile);
        o.addProperty("userRemark", r.strOr("userRemark", ""));
        o.addProperty("cityCode", cityCode);
        o.addProperty("orderAddress", orderAddress);
        o.addProperty("paymentSource", r.strOr("paymentSource", ""));
        o.addProperty("paymentType", r.strOr("paymentType", ""));
        return payParams(o);
    }

    /** Payment parameters for an unpaid order of the caller. */
    private JsonElement payOrder(Req r) {
        useOrderToken(r);
        JsonObject o = ownOrder(r);
        if (o.get("orderStatus").getAsInt() != 10) throw new ApiError(400, "the order is not awaiting payment");
        String goodsId = r.str("goodsId");
        if (goodsId != null && !goodsId.equals(st.goodsByTag(o.get("tagId").getAsLong()).get("goodsId").getAsString())) {
            throw new ApiError(400, "goodsId is not the goods of the order");
        }
        o.addProperty("paymentSource", r.strOr("paymentSource", ""));
        o.addProperty("paymentType", r.strOr("paymentType", ""));
        return payParams(o);
    }

    /** Paid once a payment time is recorded; orders never paid report unpaid. */
    private JsonElement payResult(JsonObject o) {
        boolean paid = !text(o, "paymentTime").isEmpty();
        JsonObject p = new JsonObject();
        p.addProperty("orderCode", o.get("orderCode").getAsString());
        p.addProperty("paymentStatus", paid ? 1 : 0);
        p.addProperty("paymentStatusDesc", paid ? "已支付" : "未支付");
        return p;
    }

    /** GoodsStatusBean: whether the goods is gone, takes a deposit, and how it can be ordered. */
    private JsonElement goodsStatus(Req r) {
        r.needUser();
        JsonObject g = orderGoods(r);
        boolean gone = g == null || g.get("tagStatus").getAsInt() != 1;
        JsonObject o = new JsonObject();
        o.addProperty("deleteFlag", gone);
        o.addProperty("depositFlag", !gone && g.get("canDeposit").getAsBoolean());
        o.addProperty("orderType", gone ? 0 : Store.orderTypeOf(g));
        return o;
    }

    /** GoodsInfo of the order page: the goods (labelId) and its shop. */
    private JsonElement orderGoodsInfo(Req r) {
        r.needUser();
        JsonObject g = st.goodsByTag(r.needLong("labelId"));
        JsonObject s = st.shops.get(g.get("shopUniqueId").getAsString());
        JsonObject shop = st.shopJson(s, null);
        JsonArray imgs = g.getAsJsonArray("imgUrls");
        JsonObject d = new JsonObject();
        d.addProperty("goodsId", g.get("goodsId").getAsInt());
        for (String k : new String[]{"goodsName", "goodsDesc", "goodsSpec", "goodsOrigin", "goodsColor", "goodsMaterial"}) d.add(k, g.get(k));
        d.addProperty("depositAmount", g.get("depositAmount").getAsDouble());
        d.addProperty("canDeposit", g.get("canDeposit").getAsBoolean());
        d.addProperty("goodsPrice", g.get("goodsPrice").getAsString());
        d.addProperty("goodsDiscountPrice", g.get("goodsDiscountPrice").getAsString());
        d.addProperty("orderType", Store.orderTypeOf(g));
        d.addProperty("fixedAmount", Store.fixedAmountOf(g));
        JsonObject o = new JsonObject();
        o.addProperty("id", g.get("tagId").getAsInt());
        o.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        o.addProperty("tagImgUrl", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
        o.addProperty("address", shop.get("address").getAsString());
        o.addProperty("shopName", s.get("shopName").getAsString());
        o.add("goodsInfo", d);
        return o;
    }
}
