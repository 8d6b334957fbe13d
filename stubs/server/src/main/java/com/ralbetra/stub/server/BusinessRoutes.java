// The merchant/guide side's endpoints (BusinessApi, paths under api/business/) of the stand-in server.
package com.ralbetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralbetra.stub.server.StubServer.ApiError;
import com.ralbetra.stub.server.StubServer.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the merchant and guide endpoints under the api/business/ prefix and builds their JSON
 * replies from the Store shared with the server. register() binds each path to a lambda through
 * get and post, which add the prefix and pass the route to StubServer.on. Most handlers read
 * parameters from the Req and check the caller with guide, mine, myShop or myShops. They then read
 * or change the Store's JSON records in place, so a change is visible to every later request.
 * Failures are thrown as ApiError with an HTTP-style status and a message. Lists are cut into
 * pages by r.page, mostly with PAGE_SIZE, and takeLook and guideAccept are static so they can be
 * called with a Store and no instance.
 */
final class BusinessRoutes {
    /** The merchant side's default page size (foundation CommonData.DEFAULT_PAGE_SIZE). */
    static final int PAGE_SIZE = 10;
    /**
     * The most goods one shop may flag as hot at the same time. hot/set refuses a change that
     * would exceed it, and hot/status reports it as hotGoodsMaxNum.
     */
    static final int HOT_MAX = 3;
    /**
     * Prefix that get and post put in front of every path, so register names only the tail:
     * "user/info" is served as api/business/user/info.
     */
    private static final String P = "api/business/";
    /**
     * Zero-padded, largest-unit-first pattern, so two formatted times compare in time order as
     * plain strings. tracks, myGoods and sortBy rely on this when they sort by text.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;
    /**
     * The one Store every handler here reads and mutates. Records are changed in place
     * (addProperty on the stored objects), so the Store's lists and maps are the only state kept
     * between requests.
     */
    private final Store st;

    BusinessRoutes(StubServer server) {
        this.server = server;
        this.st = server.store;
    }

    private void get(String path, StubServer.Route r) {
        server.on("GET", P + path, r);
    }

    private void post(String path, StubServer.Route r) {
        server.on("POST", P + path, r);
    }

    /**
     * Renders epoch milliseconds in the JVM's default zone, so the same record shows different
     * clock times on hosts in other zones. The first ten characters are the date alone, which
     * tracks cuts out for operateDate.
     */
    static String time(long mill) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(mill), ZoneId.systemDefault()).format(TIME);
    }

    /**
     * Each lambda gets the parsed request and returns a JsonElement or throws ApiError. Lambdas
     * that only change state return ShopRoutes.yes().
     */
    void register() {
        // ------------------------------------------------------------------------------ user, share
        get("user/info", r -> st.userJson(r.needUser()));
        // The id parameter is optional, but when it is sent it must equal the signed-in user's id,
        // so the edit can only rename the caller. Only userName is changed.
        post("user/edit", r -> {
            JsonObject u = r.needUser();
            String id = r.str("id");
            if (id != null && !id.equals(u.get("id").getAsString())) throw new ApiError(400, "id is not the signed-in user");
            u.addProperty("userName", r.need("userName"));
            return ShopRoutes.yes();
        });
        post("logout", r -> ShopRoutes.logout(st, r));
        get("version", r -> ShopRoutes.version(st, r, "business"));
        get("share/shop", r -> shareShop(r));
        get("share/goods", r -> shareGoods(r));
        // Both share paths store the same record. The guest path passes a null user, so its record
        // carries no userId.
        post("share/record", r -> share(r, r.needUser()));
        post("share/record-guest", r -> share(r, null));

        // --------------------------------------------------------------------------------------- IM
        post("customer/list", r -> customerList(r));
        // The guide is chosen by the imAccount parameter, not by the signed-in user, and starUsers
        // collects the starred customers of that guide's shops.
        post("im/star-users", r -> starUsers(r));
        get("im/assistants", r -> st.seed.getAsJsonArray("assistants").deepCopy());
        get("assistant/list", r -> st.seed.getAsJsonArray("assistants").deepCopy());
        get("im/token", r -> rongUser(r.needUser(), true));
        get("im/user", r -> imUser(r.need("imAccount")));
        // The groupId parameter is resolved through groupByIdOrRoom, and the reply is the small
        // avatar/account/name object built by groupInfo.
        post("im/group/info", r -> groupInfo(st.groupByIdOrRoom(r.need("groupId"))));
        // Members are converted with rongUser with tokens off, so each token field is an empty
        // string.
        post("im/group/members", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : st.groupMembers(st.groupByIdOrRoom(r.need("groupId")))) out.add(rongUser(m, false));
            return out;
        });
        // ask-shop and group/check build the same reply from the caller's group for the shop given
        // by shopUniqueId.
        post("im/ask-shop", r -> groupBean(st.groupFor(r.needUser(), st.shop(r.str("shopUniqueId")))));
        post("im/group/check", r -> groupBean(st.groupFor(r.needUser(), st.shop(r.str("shopUniqueId")))));
        // Binding stores the room on the caller's group for the shop. initialView, tagId and type
        // are copied as strings, and only the ones present in the request are copied.
        post("im/group/bind", r -> {
            JsonObject u = r.needUser();
            JsonObject g = st.groupFor(u, st.shop(r.str("shopUniqueId")));
            g.addProperty("roomId", r.need("roomId"));
            for (String k : new String[]{"initialView", "tagId", "type"}) if (r.str(k) != null) g.addProperty(k, r.str(k));
            return ShopRoutes.yes();
        });
        // Each guide of the shop is mapped to its phone, IM account, avatar and the shop's name,
        // then paged by PAGE_SIZE.
        post("im/guides", r -> {
            JsonObject s = st.shop(r.str("shopUniqueId"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : st.guidesOf(s.get("uniqueId").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("contactNumber", g.get("mobile").getAsString());
                o.addProperty("imIdentifier", g.get("imAccount").getAsString());
                o.addProperty("shopName", s.get("shopName").getAsString());
                o.addProperty("headImgUrl", g.get("userImgUrl").getAsString());
                list.add(o);
            }
            return r.page(list, PAGE_SIZE);
        });
        get("im/goods", r -> imGoods(st.goodsByTag(r.needLong("tagId"))));
        post("im/shop", r -> imShop(st.shop(r.str("shopUniqueId"))));
        // The shop is found through the room's group. userIsGuide tells whether the caller manages
        // it, and the first guide's IM account is given as groupCreatorAccount, or "" when the
        // shop has no guides.
        post("im/room/shop", r -> {
            JsonObject u = r.needUser();
            JsonObject g = st.groupByIdOrRoom(r.need("roomId"));
            String shop = g.get("shopUniqueId").getAsString();
            List<JsonObject> guides = st.guidesOf(shop);
            JsonObject o = new JsonObject();
            o.addProperty("shopUniqueId", shop);
            o.addProperty("userIsGuide", Store.manages(u, shop));
            o.addProperty("groupCreatorAccount", guides.isEmpty() ? "" : guides.get(0).get("imAccount").getAsString());
            return o;
        });
        post("im/shop-card", r -> {
            JsonObject u = r.needUser();
            JsonObject s = st.shop(r.str("shopUniqueId"));
            // The card goes into the group as the app's own message (IM:ShopMsg / IM:GoodsMsg, their JSON bodies).
            JsonObject v = st.shopJson(s, null);
            JsonObject card = new JsonObject();
            card.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
            card.addProperty("shopName", s.get("shopName").getAsString());
            card.add("address", v.get("address"));
            card.add("labelList", v.get("labelVOList"));
            card.add("previewImgUrl", v.get("actImgUrl"));
            String type = "IM:ShopMsg";
            // With a tagId, the card also gets the goods' name, price and discount. Its labelList
            // and previewImgUrl are replaced by the goods' own, and the message type becomes the
            // goods type.
            if (r.str("tagId") != null) {
                JsonObject g = ((JsonElement) imGoods(st.goodsByTag(r.needLong("tagId")))).getAsJsonObject();
                JsonObject info = g.getAsJsonObject("goodsInfo");
                card.add("goodsName", info.get("goodsName"));
                card.add("goodsPrice", info.get("goodsPrice"));
                card.add("discountRate", info.get("discountRate"));
                card.add("labelList", info.get("labelList"));
                card.add("previewImgUrl", g.get("tagImgUrl"));
                card.addProperty("tagId", r.needLong("tagId"));
                type = "IM:GoodsMsg";
            }
            // The card is serialised to a string inside a JsonPrimitive, so the stored message
            // content is text holding JSON, not a nested object. It goes from the caller's IM
            // account into the caller's group for the shop.
            message(u.get("imAccount").getAsString(), st.groupFor(u, s).get("groupId").getAsString(), type, new JsonPrimitive(card.toString()));
            return ShopRoutes.yes();
        });
        // Stores two group messages in order: the question from the caller, then an automatic
        // answer. The reply is the answer text.
        post("im/fast-answer", r -> {
            JsonObject u = r.needUser();
            JsonObject s = st.shop(r.str("shopUniqueId"));
            String q = r.need("question");
            String group = st.groupFor(u, s).get("groupId").getAsString();
            message(u.get("imAccount").getAsString(), group, "RC:TxtMsg", new JsonPrimitive(q));
            List<JsonObject> guides = st.guidesOf(s.get("uniqueId").getAsString());
            // The answer names the first guide of the shop. When the shop has no guides it gives
            // the shop's phone instead, and the fixed account on the next line sends it.
            String answer = s.get("shopName").getAsString() + "已收到「" + q + "」，" + (guides.isEmpty() ? "门店电话 " + s.get("mobile").getAsString()
                    : "导购" + guides.get(0).get("userName").getAsString() + "稍后回复");
            message(guides.isEmpty() ? "a9001" : guides.get(0).get("imAccount").getAsString(), group, "RC:TxtMsg", new JsonPrimitive(answer));
            return new JsonPrimitive(answer);
        });

        // ------------------------------------------------------------------------------ take-look
        post("take-look/list", r -> takeLookList(r));
        // True only while the session's status is "waiting". Once guideAccept moves it to
        // "accepted", the same id answers false.
        post("take-look/valid", r -> {
            r.needUser();
            return new JsonPrimitive(takeLook(st, r.needLong("realTimeId")).get("status").getAsString().equals("waiting"));
        });
        post("guide/accept", r -> guideAccept(st, r));
        // The enable flag has no default. A missing value is a 400 and is never read as false.
        post("guide/enable", r -> {
            JsonObject u = guide(r);
            Boolean on = r.bool("enable");
            if (on == null) throw new ApiError(400, "missing parameter: enable");
            u.addProperty("guideRealtimeFlag", on);
            return ShopRoutes.yes();
        });
        get("guide/stats", r -> guideStats(guide(r)));

        // ------------------------------------------------------------------------------- my shops
        get("shop/switch-list", r -> {
            // Every shop in the caller's shops list, each as a vrShop view, unpaged.
            JsonArray out = new JsonArray();
            for (JsonObject s : myShops(r, null)) out.add(vrShop(s, r));
            return out;
        });
        post("vr/shops", r -> {
            List<JsonObject> list = new ArrayList<>();
            // An optional shopUniqueId narrows the list to that shop (403 if it is not the
            // caller's). An optional name keeps shops whose name contains it, and the rest is
            // paged.
            for (JsonObject s : myShops(r, r.str("shopUniqueId"))) {
                String name = r.str("name");
                if (name == null || s.get("shopName").getAsString().contains(name)) list.add(vrShop(s, r));
            }
            return r.page(list, PAGE_SIZE);
        });
        post("vr/shop/detail", r -> st.shopJson(st.shop(r.str("shopUniqueId")), r.position()));
        // vr/goods and vr/goods/list return the same filtered and sorted list from myGoods.
        post("vr/goods", r -> r.page(myGoods(r), PAGE_SIZE));
        post("vr/goods/list", r -> r.page(myGoods(r), PAGE_SIZE));
        post("shop/categories", r -> shopCategories(st.shop(r.str("shopUniqueId"))));
        post("shop/overview", r -> shopOverview(r));
        get("shop/data-auth", r -> {
            JsonObject o = new JsonObject();
            // The shop is found by its numeric shopId. dataPurview is true only when the caller
            // manages that shop's uniqueId.
            o.addProperty("dataPurview", Store.manages(r.needUser(), shopById(r.need("shopId")).get("uniqueId").getAsString()));
            return o;
        });
        get("shop/guide-type", r -> {
            JsonObject s = shopById(r.need("shopId"));
            JsonObject o = new JsonObject();
            o.addProperty("guideType", s.get("guideType").getAsInt());
            o.addProperty("id", s.get("shopId").getAsInt());
            return o;
        });
        get("shop/info", r -> shopInfo(myShop(r)));
        post("shop/edit", r -> editShop(r));
        post("shop/files", r -> {
            JsonObject s = myShop(r);
            // A type of 0, which is also the value when the parameter is absent, lists all media.
            // Any other value lists only entries of that type.
            int type = r.intOr("type", 0);
            JsonArray out = new JsonArray();
            for (JsonElement m : s.getAsJsonArray("media")) {
                if (type == 0 || m.getAsJsonObject().get("type").getAsInt() == type) out.add(fileBean(m.getAsJsonObject()));
            }
            return out;
        });
        post("label/list", r -> {
            int type = r.intOr("labelType", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : st.labels.values()) {
                if (type == 0 || l.get("labelType").getAsInt() == type) list.add(st.labelJson(l.get("id").getAsInt()));
            }
            // Labels use a page size of 100 instead of PAGE_SIZE. labelType 0 or absent lists
            // every label.
            return r.page(list, 100);
        });
        // Only the first uploaded file's key is returned, even when the request held several
        // files.
        post("file/upload", r -> new JsonPrimitive(ShopRoutes.upload(st, r).get(0).get("key").getAsString()));
        post("file/shop-media", r -> {
            JsonObject f = ShopRoutes.upload(st, r).get(0);
            String name = f.get("fileName").getAsString().toLowerCase();
            // && binds tighter than ||, so the type is 2 when the lower-cased name ends in .mp4 or
            // .mov, or when imgType is "2" and the name contains "video". Otherwise it is 1.
            // "Tour.MOV" gives 2; "video.jpg" gives 2 with imgType 2 and 1 without.
            f.addProperty("type", name.endsWith(".mp4") || name.endsWith(".mov") || "2".equals(r.form.get("imgType")) && name.contains("video") ? 2 : 1);
            return fileBean(f);
        });
        get("oss/token", r -> {
            r.needUser();
            JsonObject o = new JsonObject();
            // The security token is a fresh random UUID and is remembered in st.ossTokens. The
            // secret is another UUID with its dashes removed (32 hex digits), and the key id is
            // built from the caller's numeric id.
            o.addProperty("securityToken", UUID.randomUUID().toString());
            st.ossTokens.add(o.get("securityToken").getAsString());
            o.addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("accessKeyId", "stub-" + r.needUser().get("id").getAsInt());
            o.addProperty("bucket", "files");
            // The endpoint is the origin of the request itself, so clients upload back to this
            // server.
            o.addProperty("endpoint", r.origin());
            return o;
        });

        // ---------------------------------------------------------------------------------- goods
        get("goods/categories", r -> {
            JsonArray tops = new JsonArray();
            for (JsonObject c : st.categories.values()) {
                // A category with a parentId is a second-level one and is reached only through its
                // parent's children array. The top level lists only parentless categories.
                if (c.has("parentId")) continue;
                JsonArray subs = new JsonArray();
                for (JsonElement ch : c.getAsJsonArray("children")) {
                    subs.add(classify(ch.getAsJsonObject().get("name").getAsString(), ch.getAsJsonObject().get("id").getAsInt(), null));
                }
                // Children are passed a null list, which classify turns into JSON null.
                // Second-level entries therefore have no nested list.
                tops.add(classify(c.get("categoryName").getAsString(), c.get("id").getAsInt(), subs));
            }
            JsonObject o = new JsonObject();
            o.add("firstClassCategoryList", tops);
            return o;
        });
        get("goods/info", r -> editGoods(r, st.goodsByTag(r.needLong("tagId"))));
        post("goods/add", r -> addGoods(r));
        post("goods/update", r -> {
            // The goods is looked up by tag id, and the caller must manage its shop before
            // anything is read from the body.
            JsonObject g = st.goodsByTag(r.needLong("tagId"));
            mine(r, g.get("shopUniqueId").getAsString());
            JsonElement d = r.body.get("goodsDetail");
            if (d == null || !d.isJsonObject()) throw new ApiError(400, "missing parameter: goodsDetail");
            applyGoods(g, d.getAsJsonObject());
            applyMedia(r, g, d.getAsJsonObject());
            // operate is applied after the fields and media: true puts the goods on sale
            // (tagStatus 1), false takes it off (0). Without operate the status stays as it was.
            if (d.getAsJsonObject().has("operate")) g.addProperty("tagStatus", d.getAsJsonObject().get("operate").getAsBoolean() ? 1 : 0);
            return ShopRoutes.yes();
        });
        post("goods/shelf", r -> {
            JsonObject s = myShop(r);
            Boolean up = r.bool("operate");
            if (up == null) throw new ApiError(400, "missing parameter: operate");
            // Every tag is checked before any is changed. A list holding one goods of another shop
            // is rejected whole and leaves all statuses as they were.
            List<Long> tags = r.longs("tagIdList");
            if (tags.isEmpty()) throw new ApiError(400, "missing parameter: tagIdList");
            for (long t : tags) {
                if (!st.goodsByTag(t).get("shopUniqueId").getAsString().equals(s.get("uniqueId").getAsString())) {
                    throw new ApiError(400, "goods " + t + " is not of this shop");
                }
            }
            for (long t : tags) st.goods.get(t).addProperty("tagStatus", up ? 1 : 0);
            return ShopRoutes.yes();
        });

        // -------------------------------------------------------------------------------- coupons
        get("coupon/detail", r -> st.couponJson(st.coupon(r.needInt("couponId")), r.user()));
        // coupon/detail calls r.user() rather than needUser, so this path does not itself require
        // sign-in.
        post("coupon/save", r -> couponSave(r));
        post("coupon/list", r -> couponTakes(r, null));
        // Coupons of the shop in ascending sortNo, the same order couponMove changes. The views
        // are built with no user.
        post("coupon/manage/list", r -> {
            JsonObject s = myShop(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.coupons.values()) {
                if (c.get("shopUniqueId").getAsString().equals(s.get("uniqueId").getAsString())) list.add(c);
            }
            list.sort(Comparator.comparingInt(c -> c.get("sortNo").getAsInt()));
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject c : list) views.add(st.couponJson(c, null));
            return r.page(views, PAGE_SIZE);
        });
        post("coupon/operate", r -> {
            JsonObject c = myCoupon(r);
            int to = r.needInt("operationType");
            int from = c.get("couponStatus").getAsInt();
            // Allowed moves are 10 to 20, 20 to 30 or 40, and 30 to 20 or 40. Any other pair, the
            // same status included, is a 400. For example 30 back to 20 is allowed, while nothing
            // leaves 40.
            boolean ok = (from == 10 && to == 20) || (from == 20 && (to == 30 || to == 40)) || (from == 30 && (to == 20 || to == 40));
            if (!ok) throw new ApiError(400, "a coupon in status " + from + " can not go to " + to);
            c.addProperty("couponStatus", to);
            return ShopRoutes.yes();
        });
        post("coupon/remove", r -> {
            JsonObject c = myCoupon(r);
            // Removal is allowed only in status 10, which the message calls a draft. Coupons that
            // have moved past it stay in the map.
            if (c.get("couponStatus").getAsInt() != 10) throw new ApiError(400, "only a draft can be removed");
            st.coupons.remove(c.get("couponId").getAsInt());
            return ShopRoutes.yes();
        });
        post("coupon/move", r -> couponMove(r));
        post("coupon/records", r -> couponTakes(r, myShop(r)));
        post("coupon/write-off", r -> {
            JsonObject u = guide(r);
            String code = r.need("couponCode");
            // The first take whose code matches is used. The checks run in order: shop of the
            // caller, not yet used (status 2), and not past validEndTimeMill.
            for (JsonObject t : st.takes) {
                if (!t.get("couponCode").getAsString().equals(code)) continue;
                JsonObject c = st.coupons.get(t.get("couponId").getAsInt());
                if (c == null || !Store.manages(u, c.get("shopUniqueId").getAsString())) throw new ApiError(400, "the coupon is not of your shop");
                if (t.get("writeOffStatus").getAsInt() == 2) throw new ApiError(400, "the coupon was already used");
                // Expiry uses the validity end, not the sale end in endTimeMill. A write-off at
                // exactly validEndTimeMill still passes.
                if (System.currentTimeMillis() > c.get("validEndTimeMill").getAsLong()) throw new ApiError(400, "the coupon has expired");
                // Status 2 is the value couponTakes reports as used, and the stored guideId lets
                // it show the operator's phone.
                t.addProperty("writeOffStatus", 2);
                t.addProperty("writeOffTimeMill", System.currentTimeMillis());
                t.addProperty("guideId", u.get("id").getAsInt());
                return ShopRoutes.yes();
            }
            throw new ApiError(400, "unknown coupon code: " + code);
        });

        // ------------------------------------------------------------------------------ hot goods
        get("hot/status", r -> {
            JsonObject s = myShop(r);
            int n = 0;
            // Counts the shop's goods whose hotGoodsFlag is true, whether they are on sale or not.
            for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) if (g.get("hotGoodsFlag").getAsBoolean()) n++;
            JsonObject o = new JsonObject();
            o.addProperty("hotGoodsNum", n);
            o.addProperty("hotGoodsMaxNum", HOT_MAX);
            o.addProperty("hotGoodsPermFlag", s.get("hotPerm").getAsBoolean());
            return o;
        });
        post("hot/list", r -> {
            JsonObject s = myShop(r);
            // A missing hotGoodsFlag lists all of the shop's goods. true or false keeps only goods
            // with that flag.
            Boolean hot = r.bool("hotGoodsFlag");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
                if (hot == null || g.get("hotGoodsFlag").getAsBoolean() == hot) list.add(st.goodsJson(g, r.position()));
            }
            return r.page(list, PAGE_SIZE);
        });
        post("hot/set", r -> {
            JsonObject s = myShop(r);
            Boolean hot = r.bool("hotGoodsFlag");
            if (hot == null) throw new ApiError(400, "missing parameter: hotGoodsFlag");
            // The permission is needed only to set goods hot. Clearing the flag works without it.
            if (hot && !s.get("hotPerm").getAsBoolean()) throw new ApiError(400, "the shop has no hot goods permission");
            List<Long> ids = r.longs("goodsId");
            if (ids.isEmpty()) throw new ApiError(400, "missing parameter: goodsId");
            List<JsonObject> picked = new ArrayList<>();
            int already = 0;
            for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
                // A requested id matches a goods by goodsId or by tagId. Hot goods that were not
                // requested are counted in already, so flagging goods that are already hot does
                // not count them twice.
                if (ids.contains(g.get("goodsId").getAsLong()) || ids.contains(g.get("tagId").getAsLong())) picked.add(g);
                else if (g.get("hotGoodsFlag").getAsBoolean()) already++;
            }
            // Each requested id must pick out exactly one goods of this shop. A foreign id or a
            // repeated id, such as [5, 5] matching a single goods, leaves fewer picked than
            // requested and gives a 400.
            if (picked.size() != ids.size()) throw new ApiError(400, "some goods are not of this shop");
            // Example: with 2 other hot goods, picking 2 more gives 4 > 3 and is refused. With 1
            // other, picking 2 gives 3 and is allowed.
            if (hot && already + picked.size() > HOT_MAX) throw new ApiError(400, "at most " + HOT_MAX + " hot goods");
            for (JsonObject g : picked) g.addProperty("hotGoodsFlag", hot);
            return ShopRoutes.yes();
        });
        post("hot/apply", r -> {
            JsonObject s = myShop(r);
            // The permission is granted at once on request, and hot/set checks it from then on.
            s.addProperty("hotPerm", true);
            return ShopRoutes.yes();
        });
    }

    // ========================================================================== shared with ShopRoutes

    static JsonObject takeLook(Store st, long realTimeId) {
        // Linear search in st.takeLooks order, returning the first session with the id. An unknown
        // id is a 400.
        for (JsonObject t : st.takeLooks) if (t.get("realTimeId").getAsLong() == realTimeId) return t;
        throw new ApiError(400, "unknown session: " + realTimeId);
    }

    /** A guide takes a waiting video viewing session: GuideAcceptBean. */
    static JsonElement guideAccept(Store st, Req r) {
        JsonObject u = r.needUser();
        // The caller must be a guide, and guideFlag is checked before the session is looked up.
        if (!u.get("guideFlag").getAsBoolean()) throw new ApiError(403, "only a guide can accept");
        JsonObject t = takeLook(st, r.needLong("realTimeId"));
        String shop = t.get("shopUniqueId").getAsString();
        // A session with an empty shopUniqueId is open to any guide. Otherwise the guide must
        // manage the session's shop.
        if (!shop.isEmpty() && !Store.manages(u, shop)) throw new ApiError(403, "the session is not of your shop");
        // Only a waiting session can be taken, so a second accept of the same session gets a 400
        // naming its current status.
        if (!t.get("status").getAsString().equals("waiting")) throw new ApiError(400, "the session is " + t.get("status").getAsString());
        t.addProperty("status", "accepted");
        t.addProperty("guideId", u.get("id").getAsInt());
        // connectStatus 1 is the value takeLookList shows with its connected label, and guideId
        // ties the session to this guide for takeLookList's own filter and for guideStats.
        t.addProperty("connectStatus", 1);
        JsonObject o = new JsonObject();
        o.addProperty("guideId", u.get("id").getAsInt());
        o.add("realTimeId", t.get("realTimeId"));
        o.add("userId", t.get("userId"));
        o.add("roomId", t.get("roomId"));
        return o;
    }

    // ================================================================================== handlers

    private JsonObject guide(Req r) {
        // Every guide-only endpoint goes through here. It needs a signed-in user whose guideFlag
        // is true and returns that user, or throws 403.
        JsonObject u = r.needUser();
        if (!u.get("guideFlag").getAsBoolean()) throw new ApiError(403, "only a guide can do this");
        return u;
    }

    private JsonObject mine(Req r, String shopUniqueId) {
        // The shop is looked up before the guide and ownership checks. The caller must be a guide
        // whose shops include shopUniqueId, and the shop record is returned.
        JsonObject s = st.shop(shopUniqueId);
        if (!Store.manages(guide(r), shopUniqueId)) throw new ApiError(403, "not your shop: " + shopUniqueId);
        return s;
    }

    /** The shop with the numeric shopId (the permission queries send it). */
    private JsonObject shopById(String id) {
        // shopId is compared as a string, so the request's "12" matches a stored number 12. The
        // first match in st.shops order wins.
        for (JsonObject s : st.shops.values()) if (s.get("shopId").getAsString().equals(id)) return s;
        throw new ApiError(400, "unknown shop: " + id);
    }

    /** The shop of the shopUniqueId parameter, which must be one of the caller's. */
    private JsonObject myShop(Req r) {
        // shopUniqueId is required here. Ownership is then checked by mine.
        return mine(r, r.need("shopUniqueId"));
    }

    /** The caller's shops, or only the one given. */
    private List<JsonObject> myShops(Req r, String only) {
        // Only guides have shop lists. The result follows the order of the user's shops array of
        // uniqueIds.
        JsonObject u = guide(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("shops")) {
            if (only == null || only.equals(e.getAsString())) out.add(st.shops.get(e.getAsString()));
        }
        // Naming a shop that is not in the caller's list is a 403, never an empty list.
        if (only != null && out.isEmpty()) throw new ApiError(403, "not your shop: " + only);
        return out;
    }

    private JsonObject myCoupon(Req r) {
        // The coupon is looked up by couponId, and the caller must manage the shop the coupon
        // belongs to.
        JsonObject c = st.coupon(r.needInt("couponId"));
        mine(r, c.get("shopUniqueId").getAsString());
        return c;
    }

    private JsonElement share(Req r, JsonObject u) {
        JsonObject s = st.shop(r.str("shopUniqueId"));
        // A given tagId must name known goods. The lookup result is unused, so it serves only as a
        // check before recording.
        if (r.str("tagId") != null) st.goodsByTag(r.needLong("tagId"));
        // The record is a deep copy of the request body plus kind, shop and user, so later changes
        // to the body object do not alter what st.received holds.
        JsonObject o = r.body.deepCopy();
        o.addProperty("kind", "share");
        o.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        if (u != null) o.addProperty("userId", u.get("id").getAsInt());
        st.received.add(o);
        return ShopRoutes.yes();
    }

    private JsonObject guideFields(JsonObject o, String shopUniqueId) {
        // Takes the avatar, phone and name of the shop's first guide, or "" for each when there is
        // none. The mini program code is always "".
        List<JsonObject> guides = st.guidesOf(shopUniqueId);
        JsonObject g = guides.isEmpty() ? null : guides.get(0);
        o.addProperty("avatarUrl", g == null ? "" : g.get("userImgUrl").getAsString());
        o.addProperty("guideMobile", g == null ? "" : g.get("mobile").getAsString());
        o.addProperty("guideName", g == null ? "" : g.get("userName").getAsString());
        o.addProperty("shopMiniProgramCode", "");
        return o;
    }

    private JsonObject modelInfo(JsonObject s) {
        JsonObject v = st.shopJson(s, null);
        JsonObject m = st.mallOf(s);
        JsonObject o = new JsonObject();
        // Copies these fields from the shop view. Any key the view lacks is added with a null
        // value, which Gson stores as JSON null.
        for (String k : new String[]{"actImgUrl", "address", "cityName", "description", "detailDesc", "logo", "logoKey", "mallName",
                "mobile", "shopName", "shopUniqueId", "shortDesc", "latitude", "longitude"}) o.add(k, v.get(k));
        o.addProperty("floorName", s.get("floorName").getAsString());
        o.addProperty("floorNo", s.get("floorName").getAsString());
        o.addProperty("floorUrl", "");
        // The category id array is written as text with its brackets removed: [3,7] becomes "3,7".
        o.addProperty("categoryIds", s.get("categoryIds").toString().replaceAll("[\\[\\]]", ""));
        o.addProperty("cityId", m.get("cityId").getAsInt());
        o.addProperty("mallId", m.get("id").getAsInt());
        o.addProperty("guideCount", st.guidesOf(s.get("uniqueId").getAsString()).size());
        o.addProperty("tagCount", st.goodsOf(s.get("uniqueId").getAsString()).size());
        o.addProperty("orientationCount", 0);
        o.addProperty("display", true);
        boolean rt = false;
        // enableRealTime is true when at least one guide of the shop has guideRealtimeFlag set.
        // showRealTime carries the same value.
        for (JsonObject g : st.guidesOf(s.get("uniqueId").getAsString())) rt |= g.get("guideRealtimeFlag").getAsBoolean();
        o.addProperty("enableRealTime", rt);
        o.addProperty("showRealTime", rt);
        o.add("labelVOList", v.get("labelVOList"));
        o.addProperty("shopCategory", shopCategory(s));
        return o;
    }

    /** The names of the shop's categories, as the posters show them ("沙发、柜类"). */
    private String shopCategory(JsonObject s) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : s.getAsJsonArray("categoryIds")) {
            JsonObject c = st.categories.get(id.getAsInt());
            // Top-level categories keep their name in categoryName and children in name. Ids that
            // are not in st.categories are left out of the joined text.
            if (c != null) names.add(c.get(c.has("categoryName") ? "categoryName" : "name").getAsString());
        }
        return String.join("、", names);
    }

    private JsonElement shareShop(Req r) {
        JsonObject s = st.shop(r.str("shopUniqueId"));
        // The reply starts with the guide fields, then adds the shop's modelInfo and an empty
        // orientation list.
        JsonObject o = guideFields(new JsonObject(), s.get("uniqueId").getAsString());
        o.add("modelInfo", modelInfo(s));
        o.add("orientationList", new JsonArray());
        return o;
    }

    private JsonObject goodsDetails(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"goodsColor", "goodsDesc", "goodsMaterial", "goodsName", "goodsOrigin", "goodsSpec", "canDeposit",
                "hotGoodsFlag", "depositAmount", "goodsId", "goodsPrice", "goodsDiscountPrice", "discountRate", "orderType", "shortDesc"}) o.add(k, g.get(k));
        o.addProperty("detailDesc", g.get("goodsDesc").getAsString());
        // The second and third class are both set to subCategoryId. Only the first class comes
        // from categoryId, and each name is looked up in st.categories.
        int top = g.get("categoryId").getAsInt(), sub = g.get("subCategoryId").getAsInt();
        o.addProperty("firstClassCategoryId", top);
        o.addProperty("firstClassCategoryName", st.categories.get(top).get("categoryName").getAsString());
        o.addProperty("secondClassCategoryId", sub);
        o.addProperty("secondClassCategoryName", st.categories.get(sub).get("name").getAsString());
        o.addProperty("thirdClassCategoryId", sub);
        o.addProperty("thirdClassCategoryName", st.categories.get(sub).get("name").getAsString());
        o.addProperty("customizeScore", 0);
        o.add("fixedAmount", g.get("depositAmount"));
        // The same stored image urls fill both the goods and the detail lists. goodsImgKeyList is
        // always empty, and the detail key list uses imgKeys when the goods has them.
        o.add("goodsImgUrlList", g.getAsJsonArray("imgUrls").deepCopy());
        o.add("goodsImgKeyList", new JsonArray());
        o.add("goodsDetailImgUrlList", g.getAsJsonArray("imgUrls").deepCopy());
        o.add("goodsDetailImgKeyList", g.has("imgKeys") ? g.getAsJsonArray("imgKeys").deepCopy() : new JsonArray());
        o.add("goodsVideoUrlList", g.getAsJsonArray("videoUrls").deepCopy());
        o.add("goodsVideoKeyList", g.has("videoKeys") ? g.getAsJsonArray("videoKeys").deepCopy() : new JsonArray());
        o.add("labelVOList", st.labelsJson(g.getAsJsonArray("labels")));
        JsonArray ids = new JsonArray();
        for (JsonElement l : g.getAsJsonArray("labels")) ids.add(l.getAsString());
        o.add("productLabelIds", ids);
        return o;
    }

    private JsonElement shareGoods(Req r) {
        // The goods' shop is taken straight from st.shops by its shopUniqueId. The reply has the
        // guide fields and a tagInfo holding shop data, coupon data and goodsDetails.
        JsonObject g = st.goodsByTag(r.needLong("tagId"));
        JsonObject s = st.shops.get(g.get("shopUniqueId").getAsString());
        JsonObject o = guideFields(new JsonObject(), s.get("uniqueId").getAsString());
        JsonObject v = st.shopJson(s, null);
        JsonObject tag = new JsonObject();
        tag.add("address", v.get("address"));
        tag.add("mallName", v.get("mallName"));
        tag.addProperty("mallCode", v.get("mallCode").getAsString());
        tag.add("shopName", v.get("shopName"));
        tag.add("shopUniqueId", v.get("shopUniqueId"));
        tag.addProperty("tagImgUrl", "");
        tag.addProperty("shopCategory", shopCategory(s));
        tag.addProperty("id", g.get("tagId").getAsInt());
        tag.addProperty("iconId", 0);
        tag.addProperty("panoramaId", 0);
        tag.addProperty("tagType", 1);
        JsonObject u = r.user();
        // collect is true only for a signed-in caller holding a "fav" relation of product type 2
        // on this tag id. Guests always get false.
        tag.addProperty("collect", u != null && st.findRel("fav", u.get("id").getAsInt(), 2, g.get("tagId").getAsString()) != null);
        JsonObject coupon = null;
        // No break: the coupon shown is the last takeable coupon of the shop in st.coupons
        // iteration order.
        for (JsonObject c : st.coupons.values()) {
            if (c.get("shopUniqueId").getAsString().equals(s.get("uniqueId").getAsString()) && ShopRoutes.takeable(c)) coupon = c;
        }
        tag.addProperty("coupon", coupon != null);
        tag.addProperty("couponId", coupon == null ? "" : coupon.get("couponId").getAsString());
        tag.addProperty("couponRemark", coupon == null ? "" : coupon.get("couponName").getAsString());
        tag.addProperty("goodsRemark", g.get("shortDesc").getAsString());
        tag.addProperty("groupId", "");
        tag.add("goodsInfo", goodsDetails(g));
        o.add("tagInfo", tag);
        return o;
    }

    private JsonElement imGoods(JsonObject g) {
        // The goods view is built with no position. Price and labels come from that view, but
        // goodsDesc comes from the raw record.
        JsonObject v = st.goodsJson(g, null);
        JsonObject info = new JsonObject();
        info.add("labelList", v.get("labelVOList"));
        info.add("goodsName", v.get("goodsName"));
        info.add("goodsDiscountPrice", v.get("goodsDiscountPrice"));
        info.add("goodsPrice", v.get("goodsPrice"));
        info.addProperty("goodsDesc", g.get("goodsDesc").getAsString());
        info.add("discountRate", v.get("discountRate"));
        JsonObject o = new JsonObject();
        o.add("goodsInfo", info);
        o.add("shopName", v.get("shopName"));
        o.add("shopUniqueId", v.get("shopUniqueId"));
        o.addProperty("tagImgUrl", v.get("imgUrl").getAsString());
        o.add("mallName", v.get("mallName"));
        return o;
    }

    private JsonElement imShop(JsonObject s) {
        // Copies seven fields of the shop view built with no position.
        JsonObject v = st.shopJson(s, null);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"shopName", "labelVOList", "mallName", "actImgUrl", "address", "description", "detailDesc"}) o.add(k, v.get(k));
        return o;
    }

    private JsonObject rongUser(JsonObject u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("avatarUrl", u.get("userImgUrl").getAsString());
        o.addProperty("imAccount", u.get("imAccount").getAsString());
        o.addProperty("uid", u.get("uid").getAsInt());
        o.addProperty("username", u.get("userName").getAsString());
        // Only im/token asks for a token. Every other use returns "" so no token leaves through
        // member or user lookups.
        o.addProperty("token", withToken ? Store.imToken(u) : "");
        return o;
    }

    private JsonElement imUser(String account) {
        // The account is searched in order: users, the seeded assistants, the seeded group chat,
        // then group ids. Non-user matches get uid 0 and an empty token, and anything else is a
        // 400.
        JsonObject u = st.userByIm(account);
        if (u != null) return rongUser(u, false);
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("assistants")) others.add(e.getAsJsonObject());
        others.add(st.seed.getAsJsonObject("groupChat"));
        for (JsonObject a : others) {
            if (!a.get("imAccount").getAsString().equals(account)) continue;
            // The seed entry is deep-copied so that adding uid and token does not change st.seed.
            JsonObject o = a.deepCopy();
            o.addProperty("uid", 0);
            o.addProperty("token", "");
            return o;
        }
        if (st.groups.containsKey(account)) {
            JsonObject o = groupInfo(st.groups.get(account));
            o.addProperty("uid", 0);
            o.addProperty("token", "");
            return o;
        }
        throw new ApiError(400, "unknown IM account: " + account);
    }

    private static JsonObject groupInfo(JsonObject g) {
        // The group id is used as imAccount and the group name as username. No avatar is set.
        JsonObject o = new JsonObject();
        o.addProperty("avatarUrl", "");
        o.addProperty("imAccount", g.get("groupId").getAsString());
        o.addProperty("username", g.get("name").getAsString());
        return o;
    }

    private static JsonElement groupBean(JsonObject g) {
        JsonObject o = new JsonObject();
        // The room and name come straight from the group record. A room never bound stays absent
        // from the reply.
        o.add("roomId", g.get("roomId"));
        o.add("roomName", g.get("name"));
        o.add("groupInfo", groupInfo(g));
        return o;
    }

    private void message(String from, String to, String type, JsonElement content) {
        JsonObject m = new JsonObject();
        // Each message gets a new Store id and the current time. customerList and shopOverview
        // count or read st.im, so messages added here appear there at once.
        m.addProperty("id", st.nextId());
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("type", type);
        m.add("content", content);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("conversationType", "group");
        st.im.add(m);
    }

    /** Customers of a shop: marked customers and everyone who saw or favoured the shop or its goods. */
    private Map<Integer, JsonObject> customersOf(String shopUniqueId) {
        // LinkedHashMap keeps one entry per userId in insertion order. Explicitly stored customer
        // rows are added first, then users found only through relations.
        Map<Integer, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject c : st.customers) {
            if (c.get("shopUniqueId").getAsString().equals(shopUniqueId)) out.put(c.get("userId").getAsInt(), c);
        }
        for (JsonObject rel : st.rels) {
            String ref = rel.get("ref").getAsString();
            // productType 1 means ref is a shop uniqueId. Any other type treats ref as the numeric
            // key of a goods and counts it when that goods belongs to the shop.
            boolean hit = rel.get("productType").getAsInt() == 1 ? ref.equals(shopUniqueId)
                    : st.goods.containsKey(Long.parseLong(ref)) && st.goods.get(Long.parseLong(ref)).get("shopUniqueId").getAsString().equals(shopUniqueId);
            int uid = rel.get("userId").getAsInt();
            // Stored rows win over relations. A user seen only through relations gets starFlag "0"
            // and intentionScore "30" as strings, matching the text comparisons of the star filter
            // and the numeric parse in sortBy.
            if (hit && !out.containsKey(uid)) {
                JsonObject c = new JsonObject();
                c.addProperty("userId", uid);
                c.addProperty("shopUniqueId", shopUniqueId);
                c.addProperty("starFlag", "0");
                c.addProperty("intentionScore", "30");
                out.put(uid, c);
            }
        }
        return out;
    }

    private List<JsonObject> tracks(int userId, String shopUniqueId) {
        // Collects one entry per relation of this user that points at the shop or at one of its
        // goods. Goods that are no longer in st.goods are skipped.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rel : st.rels) {
            if (rel.get("userId").getAsInt() != userId) continue;
            String ref = rel.get("ref").getAsString();
            String name;
            if (rel.get("productType").getAsInt() == 1) {
                if (!ref.equals(shopUniqueId)) continue;
                name = st.shops.get(ref).get("shopName").getAsString();
            } else {
                JsonObject g = st.goods.get(Long.parseLong(ref));
                if (g == null || !g.get("shopUniqueId").getAsString().equals(shopUniqueId)) continue;
                name = g.get("goodsName").getAsString();
            }
            // Only kind "fav" counts as favouring (operateType 2). Every other kind, visits
            // included, is browsing (1).
            boolean fav = rel.get("kind").getAsString().equals("fav");
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("operateDate", time(rel.get("timeMill").getAsLong()).substring(0, 10));
            o.addProperty("operateName", fav ? "收藏" : "浏览");
            o.addProperty("operateType", fav ? 2 : 1);
            o.addProperty("updateTime", time(rel.get("timeMill").getAsLong()));
            out.add(o);
        }
        // Newest first, by comparing the formatted times as text.
        out.sort((a, b) -> b.get("updateTime").getAsString().compareTo(a.get("updateTime").getAsString()));
        return out;
    }

    private JsonElement customerList(Req r) {
        // shopId wins when both are sent. The value is first tried as a uniqueId key of st.shops,
        // then matched against numeric shopIds.
        String shopParam = r.str("shopId") != null ? r.need("shopId") : r.need("shopUniqueId");
        JsonObject s = st.shops.get(shopParam);
        if (s == null) {
            // No break, so when several shops share the shopId the last one in iteration order is
            // used.
            for (JsonObject x : st.shops.values()) if (x.get("shopId").getAsString().equals(shopParam)) s = x;
        }
        if (s == null) throw new ApiError(400, "unknown shop: " + shopParam);
        // Ownership is checked before any customer is read. uid holds the shop's uniqueId, not a
        // user id.
        String uid = mine(r, s.get("uniqueId").getAsString()).get("uniqueId").getAsString();
        String star = r.str("starFlag");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : customersOf(uid).values()) {
            // starFlag filters by exact text, so "1" keeps starred customers and "0" keeps the
            // rest. Customers whose user record is gone are skipped.
            if (star != null && !star.equals(c.get("starFlag").getAsString())) continue;
            JsonObject u = st.users.get(c.get("userId").getAsInt());
            if (u == null) continue;
            List<JsonObject> tr = tracks(u.get("id").getAsInt(), uid);
            JsonArray trArr = new JsonArray();
            tr.forEach(trArr::add);
            // The tracks are newest first, so element 0 gives the latest browse or favour time. A
            // customer with no tracks gets "".
            String last = tr.isEmpty() ? "" : tr.get(0).get("updateTime").getAsString();
            String lastIm = "";
            // No break: interactDate is the time of the last message in st.im order sent by this
            // customer into any group of this shop.
            for (JsonObject m : st.im) {
                if (m.get("from").getAsString().equals(u.get("imAccount").getAsString()) && st.groups.containsKey(m.get("to").getAsString())
                        && st.groups.get(m.get("to").getAsString()).get("shopUniqueId").getAsString().equals(uid)) lastIm = time(m.get("time").getAsLong());
            }
            boolean favoured = false;
            // One favour of the shop or any of its goods makes the customer an intention customer
            // (type 2). Otherwise the type is 1.
            for (JsonObject t : tr) favoured |= t.get("operateType").getAsInt() == 2;
            JsonObject o = new JsonObject();
            o.addProperty("avatarUrl", u.get("userImgUrl").getAsString());
            o.addProperty("browseDate", last);
            o.addProperty("customerType", favoured ? 2 : 1);
            o.addProperty("customerTypeName", favoured ? "意向客户" : "浏览客户");
            o.addProperty("imAccount", u.get("imAccount").getAsString());
            o.add("intentionScore", c.get("intentionScore"));
            o.addProperty("interactDate", lastIm);
            o.add("mobile", st.userJson(u).get("mobile"));
            o.add("starFlag", c.get("starFlag"));
            o.addProperty("username", u.get("userName").getAsString());
            o.add("browseTrackDetailList", trArr);
            list.add(o);
        }
        // The three sorts run in this order, and List.sort is stable, so the last one requested
        // decides the order and earlier ones only break ties. With browseDateOrder=desc and
        // intentionOrder=asc, customers go by score, and equal scores come newest browse first.
        sortBy(list, r.str("browseDateOrder"), "browseDate");
        sortBy(list, r.str("interactDateOrder"), "interactDate");
        sortBy(list, r.str("intentionOrder"), "intentionScore");
        // The page object gets the shop's name added beside the paged list.
        JsonObject page = r.page(list, PAGE_SIZE);
        page.addProperty("shopName", s.get("shopName").getAsString());
        return page;
    }

    /** order "1"/"asc" ascending, "2"/"desc" descending, else unchanged. */
    private static void sortBy(List<JsonObject> list, String order, String key) {
        if (order == null) return;
        // intentionScore is parsed as a number, so "100" sorts after "30". Other keys compare as
        // text, which suits the time format; an empty date sorts before any date in ascending
        // order.
        Comparator<JsonObject> c = key.equals("intentionScore")
                ? Comparator.comparingDouble(o -> Double.parseDouble(o.get(key).getAsString()))
                : Comparator.comparing(o -> o.get(key).getAsString());
        // An order value other than 1, asc, 2 or desc (case ignored for the words) leaves the list
        // as it is.
        if (order.equals("1") || order.equalsIgnoreCase("asc")) list.sort(c);
        else if (order.equals("2") || order.equalsIgnoreCase("desc")) list.sort(c.reversed());
    }

    private JsonElement starUsers(Req r) {
        String account = r.need("imAccount");
        JsonObject guide = st.userByIm(account);
        if (guide == null) throw new ApiError(400, "unknown IM account: " + account);
        JsonArray out = new JsonArray();
        // seen keeps a user who is starred in several of the guide's shops to one entry, the one
        // from the first shop in the guide's list.
        List<Integer> seen = new ArrayList<>();
        for (JsonElement shop : guide.getAsJsonArray("shops")) {
            for (JsonObject c : customersOf(shop.getAsString()).values()) {
                int uid = c.get("userId").getAsInt();
                // Only starFlag "1" counts. Users without a record in st.users are skipped.
                if (!"1".equals(c.get("starFlag").getAsString()) || seen.contains(uid) || !st.users.containsKey(uid)) continue;
                seen.add(uid);
                JsonObject u = st.users.get(uid);
                JsonObject o = new JsonObject();
                o.addProperty("username", u.get("userName").getAsString());
                o.addProperty("avatarUrl", u.get("userImgUrl").getAsString());
                o.addProperty("imAccount", u.get("imAccount").getAsString());
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement takeLookList(Req r) {
        JsonObject u = guide(r);
        // own counts only when it is exactly true, so absent or false gives the shop view.
        boolean own = Boolean.TRUE.equals(r.bool("own"));
        List<JsonObject> list = new ArrayList<>();
        // A copy is sorted newest first, so st.takeLooks keeps its own order.
        List<JsonObject> sessions = new ArrayList<>(st.takeLooks);
        sessions.sort((a, b) -> Long.compare(b.get("startTimeMill").getAsLong(), a.get("startTimeMill").getAsLong()));
        int seq = 0;
        for (JsonObject t : sessions) {
            String shop = t.get("shopUniqueId").getAsString();
            JsonElement gid = t.get("guideId");
            boolean mineSession = gid != null && !gid.isJsonNull() && gid.getAsInt() == u.get("id").getAsInt();
            // With own, only sessions this guide accepted are listed. Without it, the list holds
            // sessions with no shop plus those of shops the caller manages, whoever the guide is.
            if (own ? !mineSession : !(shop.isEmpty() || Store.manages(u, shop))) continue;
            JsonObject customer = st.users.get(t.get("userId").getAsInt());
            // The guide is the caller for its own sessions, otherwise looked up by guideId. It is
            // null while the session has no guide, which gives an empty guideName.
            JsonObject g = mineSession ? u : gid == null || gid.isJsonNull() ? null : st.users.get(gid.getAsInt());
            long start = t.get("startTimeMill").getAsLong();
            int dur = t.get("duration").getAsInt();
            int status = t.get("connectStatus").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("realTimeId").getAsLong());
            // seqNo is numbered over the whole filtered list before r.page cuts it, so numbering
            // continues across pages.
            o.addProperty("seqNo", ++seq);
            o.addProperty("connectStatus", status);
            o.addProperty("connectStatusStr", status == 1 ? "已接通" : "未接通");
            o.addProperty("duration", dur);
            // Minutes are not capped at 59: 125 seconds gives "02:05" and 3725 gives "62:05".
            o.addProperty("durationStr", String.format("%02d:%02d", dur / 60, dur % 60));
            o.addProperty("startTime", time(start));
            // The end is derived from the start plus the duration in seconds. The multiply uses a
            // long, so large durations do not overflow int.
            o.addProperty("endTime", time(start + dur * 1000L));
            o.addProperty("guideName", g == null ? "" : g.get("userName").getAsString());
            o.addProperty("mobile", customer == null ? "" : st.userJson(customer).get("mobile").getAsString());
            o.addProperty("imIdentifier", customer == null ? "" : customer.get("imAccount").getAsString());
            o.addProperty("username", customer == null ? "" : customer.get("userName").getAsString());
            o.addProperty("avatarUrl", customer == null ? "" : customer.get("userImgUrl").getAsString());
            o.addProperty("shopName", shop.isEmpty() ? "" : st.shops.get(shop).get("shopName").getAsString());
            o.addProperty("videoKey", "");
            o.addProperty("videoUr", "");
            list.add(o);
        }
        return r.page(list, PAGE_SIZE);
    }

    private JsonElement guideStats(JsonObject u) {
        LocalDate today = LocalDate.now();
        long dayStart = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // getValue runs 1 for Monday to 7 for Sunday, so this steps back to Monday. On a Thursday
        // (4) it goes back 3 days.
        long weekStart = today.minusDays(today.getDayOfWeek().getValue() - 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long monthStart = today.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The counts overlap: a session today also counts in week, month and total. Early in a
        // month the week can start in the previous month, so a week count may exceed the month
        // count.
        int d = 0, w = 0, m = 0, all = 0;
        for (JsonObject t : st.takeLooks) {
            JsonElement gid = t.get("guideId");
            if (gid == null || gid.isJsonNull() || gid.getAsInt() != u.get("id").getAsInt()) continue;
            long s = t.get("startTimeMill").getAsLong();
            all++;
            if (s >= dayStart) d++;
            if (s >= weekStart) w++;
            if (s >= monthStart) m++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("todayNum", d);
        o.addProperty("weekNum", w);
        o.addProperty("monthNum", m);
        o.addProperty("totalNum", all);
        return o;
    }

    private JsonObject vrShop(JsonObject s, Req r) {
        // The shop view for the request's position, with the three scores fixed at 0.0.
        JsonObject o = st.shopJson(s, r.position());
        o.addProperty("analysisScore", 0.0);
        o.addProperty("customizeScore", 0.0);
        o.addProperty("distanceScore", 0.0);
        return o;
    }

    /** Goods of the caller's shops (or shopUniqueId), by name, tagStatus or detailsId (40/35), showCategoryId; goodsSort 2/3 price up/down. */
    private List<JsonObject> myGoods(Req r) {
        String name = r.str("name");
        // tagStatus is used when sent, else detailsId. Either is compared as text with
        // Store.tagStatusCode of each goods, as in the 40 and 35 codes that shopCategories offers.
        String status = r.str("tagStatus") != null ? r.str("tagStatus") : r.str("detailsId");
        int cat = r.intOr("showCategoryId", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : myShops(r, r.str("shopUniqueId"))) {
            for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
                if (name != null && !g.get("goodsName").getAsString().contains(name)) continue;
                if (status != null && !status.equals(String.valueOf(Store.tagStatusCode(g)))) continue;
                // A showCategoryId matches goods whose sub category or top category equals it. 0
                // or absent keeps all.
                if (cat != 0 && g.get("subCategoryId").getAsInt() != cat && g.get("categoryId").getAsInt() != cat) continue;
                out.add(st.goodsJson(g, r.position()));
            }
        }
        // 2 sorts by discount price from low to high and 3 from high to low. 1, absent or any
        // other value puts the newest createTime first.
        int sort = r.intOr("goodsSort", 1);
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(o -> o.get("goodsDiscountPrice").getAsDouble());
        if (sort == 2) out.sort(byPrice);
        else if (sort == 3) out.sort(byPrice.reversed());
        else out.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return out;
    }

    private JsonElement shopCategories(JsonObject s) {
        JsonArray cats = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
            int sub = g.get("subCategoryId").getAsInt();
            // One entry per distinct sub category, carrying the id and createTime of the first
            // goods in goodsOf order that has it.
            if (seen.contains(sub)) continue;
            seen.add(sub);
            JsonObject o = new JsonObject();
            o.addProperty("goodsId", g.get("goodsId").getAsInt());
            o.addProperty("id", sub);
            o.addProperty("categoryName", st.categories.get(sub).get("name").getAsString());
            o.addProperty("updateTime", g.get("createTime").getAsString());
            cats.add(o);
        }
        JsonArray sorts = new JsonArray(), details = new JsonArray();
        String[][] sortNames = {{"1", "最新上架"}, {"2", "价格从低到高"}, {"3", "价格从高到低"}};
        for (String[] x : sortNames) sorts.add(codeName(Integer.parseInt(x[0]), x[1]));
        // On sale means tagStatus 1, and every other value counts as off. The counts go into the
        // labels of codes 40 and 35, the values myGoods accepts as detailsId.
        int on = 0, off = 0;
        for (JsonObject g : st.goodsOf(s.get("uniqueId").getAsString())) {
            if (g.get("tagStatus").getAsInt() == 1) on++;
            else off++;
        }
        details.add(codeName(40, "已上架(" + on + ")"));
        details.add(codeName(35, "已下架(" + off + ")"));
        JsonObject o = new JsonObject();
        o.addProperty("shopName", s.get("shopName").getAsString());
        o.add("goodsDetailList", details);
        o.add("goodsSortList", sorts);
        o.add("showCategoryVOList", cats);
        return o;
    }

    private static JsonObject codeName(int code, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        return o;
    }

    private JsonElement shopOverview(Req r) {
        String name = r.str("shopName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : myShops(r, null)) {
            if (name != null && !s.get("shopName").getAsString().contains(name)) continue;
            String uid = s.get("uniqueId").getAsString();
            int browse = 0;
            List<Integer> people = new ArrayList<>();
            for (JsonObject rel : st.rels) {
                // Only "visit" relations count, favours do not. browseCount counts every visit and
                // browseUserCount counts distinct users: one user visiting the shop twice and a
                // goods once gives 3 and 1.
                if (!rel.get("kind").getAsString().equals("visit")) continue;
                String ref = rel.get("ref").getAsString();
                boolean hit = rel.get("productType").getAsInt() == 1 ? ref.equals(uid)
                        : st.goods.containsKey(Long.parseLong(ref)) && st.goods.get(Long.parseLong(ref)).get("shopUniqueId").getAsString().equals(uid);
                if (!hit) continue;
                browse++;
                if (!people.contains(rel.get("userId").getAsInt())) people.add(rel.get("userId").getAsInt());
            }
            int ims = 0;
            // Counts every message sent into any group of the shop, whoever sent it, including
            // fast-answer replies and cards.
            for (JsonObject m : st.im) {
                JsonObject g = st.groups.get(m.get("to").getAsString());
                if (g != null && g.get("shopUniqueId").getAsString().equals(uid)) ims++;
            }
            JsonObject v = st.shopJson(s, null);
            JsonObject o = new JsonObject();
            o.addProperty("browseCount", browse);
            o.addProperty("browseUserCount", people.size());
            o.addProperty("imCount", ims);
            for (String k : new String[]{"cityName", "logo", "logoKey", "provinceName", "shopName", "shopUniqueId", "mallName", "shopId"}) o.add(k, v.get(k));
            list.add(o);
        }
        return r.page(list, PAGE_SIZE);
    }

    private JsonObject fileBean(JsonObject f) {
        JsonObject o = new JsonObject();
        o.add("fileUrl", f.get("fileUrl"));
        o.add("fileName", f.get("fileName"));
        o.add("id", f.get("id"));
        return o;
    }

    private JsonElement shopInfo(JsonObject s) {
        JsonObject v = st.shopJson(s, null);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"address", "logo", "logoKey", "mobile", "shopName", "shortDesc", "labelVOList"}) o.add(k, v.get(k));
        JsonArray imgs = new JsonArray(), videos = new JsonArray();
        // Type 1 entries go into the image list, and every other type goes into the video list.
        for (JsonElement m : s.getAsJsonArray("media")) {
            (m.getAsJsonObject().get("type").getAsInt() == 1 ? imgs : videos).add(fileBean(m.getAsJsonObject()));
        }
        o.add("shopImgList", imgs);
        o.add("shopVideoList", videos);
        return o;
    }

    private JsonElement editShop(Req r) {
        JsonObject s = myShop(r);
        // Each of these fields changes only when sent. Values are stored as strings as given.
        for (String k : new String[]{"shopName", "mobile", "shortDesc", "detailDesc", "floorName"}) {
            if (r.str(k) != null) s.addProperty(k, r.str(k));
        }
        // The logo key must be a known stored file. logoUrl is built from the request origin and
        // the key.
        if (r.str("logoKey") != null) {
            if (!st.files.containsKey(r.str("logoKey"))) throw new ApiError(400, "unknown image key: " + r.str("logoKey"));
            s.addProperty("logoUrl", st.fileUrl(r.origin(), r.str("logoKey")));
        }
        // Labels are replaced whole, and only when the parameter is present. Each id must be a
        // known label.
        if (r.raw("productLabelIds") != null) {
            JsonArray ids = new JsonArray();
            for (long id : r.longs("productLabelIds")) {
                if (!st.labels.containsKey((int) id)) throw new ApiError(400, "unknown label: " + id);
                ids.add(id);
            }
            s.add("labels", ids);
        }
        // Category ids are stored as sent, without a lookup in st.categories.
        if (r.raw("categoryIdList") != null) {
            JsonArray ids = new JsonArray();
            for (long id : r.longs("categoryIdList")) ids.add(id);
            s.add("categoryIds", ids);
        }
        // When either list is sent, all media is rebuilt from upload records: images first, then
        // videos. Each entry is a copy tagged with type 1 or 2, so the upload records themselves
        // stay unchanged.
        if (r.raw("shopImgIds") != null || r.raw("shopVideoIds") != null) {
            JsonArray media = new JsonArray();
            for (String key : new String[]{"shopImgIds", "shopVideoIds"}) {
                for (long id : r.longs(key)) {
                    JsonObject f = st.uploads.get((int) id);
                    if (f == null) throw new ApiError(400, "unknown file: " + id);
                    JsonObject m = f.deepCopy();
                    m.addProperty("type", key.equals("shopImgIds") ? 1 : 2);
                    media.add(m);
                }
            }
            s.add("media", media);
        }
        return ShopRoutes.yes();
    }

    private static JsonObject classify(String name, int id, JsonArray subs) {
        JsonObject o = new JsonObject();
        o.addProperty("goodsCategoryName", name);
        o.addProperty("goodsCategoryId", id);
        // A null list becomes JSON null, not an empty array.
        o.add("subCategoryList", subs == null ? JsonNull.INSTANCE : subs);
        return o;
    }

    private JsonElement editGoods(Req r, JsonObject g) {
        mine(r, g.get("shopUniqueId").getAsString());
        JsonObject d = goodsDetails(g);
        // The ownership check has already run, so the shop can be taken directly from st.shops for
        // its hot permission.
        d.addProperty("enableShopHotPermit", st.shops.get(g.get("shopUniqueId").getAsString()).get("hotPerm").getAsBoolean());
        d.addProperty("topFlag", false);
        JsonArray names = new JsonArray();
        for (JsonElement l : g.getAsJsonArray("labels")) {
            JsonObject n = new JsonObject();
            JsonObject lj = st.labelJson(l.getAsInt());
            for (String k : new String[]{"labelName", "id", "labelType"}) n.add(k, lj.get(k));
            names.add(n);
        }
        d.add("labelVOList", names);
        JsonObject coupon = null;
        for (JsonObject c : st.coupons.values()) {
            JsonElement cg = c.get("goodsId");
            // No break: when several coupons point at this goods' tag id, the last one in
            // st.coupons iteration order is shown.
            if (cg != null && !cg.isJsonNull() && cg.getAsLong() == g.get("tagId").getAsLong()) coupon = c;
        }
        JsonObject o = new JsonObject();
        // commit is true only for goods on sale (tagStatus 1). tagStatus is reported as the
        // Store's code rather than the raw 0 or 1.
        o.addProperty("commit", g.get("tagStatus").getAsInt() == 1);
        o.addProperty("coupon", coupon != null);
        o.addProperty("couponId", coupon == null ? "" : coupon.get("couponId").getAsString());
        o.addProperty("couponRemark", coupon == null ? "" : coupon.get("couponName").getAsString());
        o.add("goodsInfo", d);
        o.addProperty("iconId", 0);
        o.addProperty("tagId", g.get("tagId").getAsInt());
        o.addProperty("userId", r.needUser().get("id").getAsInt());
        o.addProperty("tagStatus", Store.tagStatusCode(g));
        return o;
    }

    /** Copies the goods form fields (UpdateGoodsDetailBean names) onto the goods record. */
    private void applyGoods(JsonObject g, JsonObject d) {
        // Text fields are copied only when present and not null. An empty string is still copied.
        for (String k : new String[]{"goodsName", "goodsDesc", "goodsSpec", "goodsOrigin", "goodsColor", "goodsMaterial"}) {
            if (d.has(k) && !d.get(k).isJsonNull()) g.addProperty(k, d.get(k).getAsString());
        }
        if (d.has("shortDesc") && !d.get("shortDesc").isJsonNull()) g.addProperty("shortDesc", d.get("shortDesc").getAsString());
        // getAsString accepts a JSON number or a numeric string, and the value is trimmed. " 12.50
        // " is stored as 12.5, blank values are skipped, and "abc" is a 400 naming the field.
        for (String k : new String[]{"goodsPrice", "goodsDiscountPrice", "depositAmount", "discountRate"}) {
            if (!d.has(k) || d.get(k).isJsonNull() || d.get(k).getAsString().trim().isEmpty()) continue;
            try {
                g.addProperty(k, Double.parseDouble(d.get(k).getAsString().trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(400, k + " must be a number");
            }
        }
        if (d.has("canDeposit")) g.addProperty("canDeposit", d.get("canDeposit").getAsBoolean());
        if (d.has("hotGoodsFlag")) g.addProperty("hotGoodsFlag", d.get("hotGoodsFlag").getAsBoolean());
        if (d.has("orderType")) g.addProperty("orderType", d.get("orderType").getAsInt());
        // The third class wins over the second. If thirdClassCategoryId is present, even as 0, the
        // second is not read, and 0 leaves the category unchanged.
        int sub = d.has("thirdClassCategoryId") ? d.get("thirdClassCategoryId").getAsInt()
                : d.has("secondClassCategoryId") ? d.get("secondClassCategoryId").getAsInt() : 0;
        if (sub != 0) {
            JsonObject c = st.categories.get(sub);
            // Only a category with a parentId can be chosen, and the top category is always set
            // from that parent. A sub category whose parentId is 2 stores categoryId 2.
            if (c == null || !c.has("parentId")) throw new ApiError(400, "unknown category: " + sub);
            g.addProperty("subCategoryId", sub);
            g.addProperty("categoryId", c.get("parentId").getAsInt());
        }
        // Labels are replaced whole when productLabelIds is an array. Every id must exist in
        // st.labels.
        if (d.has("productLabelIds") && d.get("productLabelIds").isJsonArray()) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("productLabelIds")) {
                if (!st.labels.containsKey(e.getAsInt())) throw new ApiError(400, "unknown label: " + e.getAsInt());
                ids.add(e.getAsInt());
            }
            g.add("labels", ids);
        }
    }

    /** The photo and video keys of the goods form (objects stored through OSS) become the goods' keys and urls, in their order. */
    private void applyMedia(Req r, JsonObject g, JsonObject d) {
        String[][] lists = {{"goodsDetailImgKeyList", "imgKeys", "imgUrls"}, {"goodsVideoKeyList", "videoKeys", "videoUrls"}};
        for (String[] l : lists) {
            // A list missing from the form leaves the goods' existing keys and urls. A list that
            // is present, even empty, replaces them.
            if (!d.has(l[0]) || !d.get(l[0]).isJsonArray()) continue;
            JsonArray keys = new JsonArray(), urls = new JsonArray();
            for (JsonElement k : d.getAsJsonArray(l[0])) {
                String key = k.getAsString();
                // Each key is looked up as sent, then with "uat/" in front. The key is kept as
                // sent, but the url points at the stored name: "a.jpg" found only as "uat/a.jpg"
                // keeps key "a.jpg".
                String stored = st.files.containsKey(key) ? key : "uat/" + key;
                if (!st.files.containsKey(stored)) throw new ApiError(400, "no such file: " + key);
                keys.add(key);
                urls.add(st.fileUrl(r.origin(), stored));
            }
            g.add(l[1], keys);
            g.add(l[2], urls);
        }
    }

    private JsonElement addGoods(Req r) {
        JsonObject s = myShop(r);
        JsonElement d = r.body.get("goodsDetail");
        if (d == null || !d.isJsonObject()) throw new ApiError(400, "missing parameter: goodsDetail");
        JsonObject form = d.getAsJsonObject();
        // Only goodsName and goodsPrice are required, and a blank value counts as missing.
        for (String k : new String[]{"goodsName", "goodsPrice"}) {
            if (!form.has(k) || form.get(k).isJsonNull() || form.get(k).getAsString().trim().isEmpty()) throw new ApiError(400, "missing parameter: goodsDetail." + k);
        }
        // One new id serves as goodsId, tagId and the key in st.goods, so the two ids of a new
        // goods are always equal.
        long id = st.nextId();
        // The defaults use the shop's first category and that category's first child. applyGoods
        // replaces them when the form names a category.
        int firstCat = s.getAsJsonArray("categoryIds").get(0).getAsInt();
        JsonObject g = new JsonObject();
        g.addProperty("goodsId", id);
        g.addProperty("tagId", id);
        g.addProperty("goodsName", "");
        g.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        g.addProperty("categoryId", firstCat);
        g.addProperty("subCategoryId", st.categories.get(firstCat).getAsJsonArray("children").get(0).getAsJsonObject().get("id").getAsInt());
        g.addProperty("brandId", s.get("brandId").getAsInt());
        g.addProperty("goodsPrice", 0.0);
        g.addProperty("goodsDiscountPrice", 0.0);
        g.addProperty("discountRate", 10.0);
        for (String k : new String[]{"goodsDesc", "shortDesc", "goodsSpec", "goodsOrigin", "goodsColor", "goodsMaterial"}) g.addProperty(k, "");
        g.add("labels", new JsonArray());
        g.addProperty("canDeposit", false);
        g.addProperty("depositAmount", 0.0);
        g.addProperty("orderType", 1);
        g.addProperty("hotGoodsFlag", false);
        g.add("imgUrls", new JsonArray());
        g.add("videoUrls", new JsonArray());
        g.addProperty("createTime", time(System.currentTimeMillis()));
        applyGoods(g, form);
        applyMedia(r, g, form);
        // The discount price falls back to the list price when the form omits it or sends it
        // blank.
        if (!form.has("goodsDiscountPrice") || form.get("goodsDiscountPrice").getAsString().trim().isEmpty()) g.add("goodsDiscountPrice", g.get("goodsPrice"));
        // A new goods goes on sale only when the request's commit and the form's operate are both
        // true. Otherwise it is stored with tagStatus 0.
        g.addProperty("tagStatus", Boolean.TRUE.equals(r.bool("commit")) && form.has("operate") && form.get("operate").getAsBoolean() ? 1 : 0);
        st.goods.put(id, g);
        return new JsonPrimitive(id);
    }

    private JsonElement couponSave(Req r) {
        // a goods coupon names its goods, not its shop
        JsonObject s = r.str("shopUniqueId") == null && r.str("goodsId") != null
                ? mine(r, st.goodsByTag(r.needLong("goodsId")).get("shopUniqueId").getAsString()) : myShop(r);
        JsonObject c;
        // With a couponId the existing coupon is edited, and only in status 10. Its id, status,
        // sortNo and shop stay; everything below is overwritten.
        if (r.str("couponId") != null) {
            c = myCoupon(r);
            if (c.get("couponStatus").getAsInt() != 10) throw new ApiError(400, "only a draft can be edited");
        } else {
            c = new JsonObject();
            int id = (int) st.nextId();
            c.addProperty("couponId", id);
            c.addProperty("couponStatus", 10);
            // A new coupon gets the count of coupons plus one, which puts it last when the
            // existing numbers run 1 to n.
            c.addProperty("sortNo", st.coupons.size() + 1);
            c.addProperty("shopUniqueId", s.get("uniqueId").getAsString());
        }
        c.addProperty("couponName", r.need("couponName"));
        c.addProperty("couponType", r.needInt("couponType"));
        c.addProperty("discountType", r.intOr("discountType", 0));
        c.addProperty("discount", r.dblOr("discount", 0));
        c.addProperty("thresholdAmount", r.dblOr("thresholdAmount", 0));
        // usedAmount defaults to the discount when it is not sent.
        c.addProperty("usedAmount", r.dblOr("usedAmount", r.dblOr("discount", 0)));
        c.addProperty("customDiscount", r.strOr("customDiscount", ""));
        c.addProperty("customThreshold", r.strOr("customThreshold", ""));
        c.addProperty("useDetail", r.strOr("useDetail", ""));
        // quantity is required and must be at least 1.
        int quantity = r.needInt("quantity");
        if (quantity < 1) throw new ApiError(400, "quantity must be 1 or more");
        c.addProperty("quantity", quantity);
        // A goods coupon stores the goods' tagId, and the goods must belong to the shop resolved
        // above. Without goodsId the field is JSON null, which editGoods skips.
        if (r.str("goodsId") != null) {
            JsonObject g = st.goodsByTag(r.needLong("goodsId"));
            if (!g.get("shopUniqueId").getAsString().equals(s.get("uniqueId").getAsString())) throw new ApiError(400, "the goods is not of this shop");
            c.addProperty("goodsId", g.get("tagId").getAsLong());
        } else {
            c.add("goodsId", JsonNull.INSTANCE);
        }
        long now = System.currentTimeMillis();
        // Sale times default to now and thirty days of Store.HOUR units after now. The validity
        // window defaults to the sale window.
        long start = r.longOr("startTime", now), end = r.longOr("endTime", now + 30 * 24 * Store.HOUR);
        long vStart = r.longOr("validStartTime", start), vEnd = r.longOr("validEndTime", end);
        // Equal start and end are allowed. Only an end before its start, in either window, is
        // rejected.
        if (end < start || vEnd < vStart) throw new ApiError(400, "the end time is before the start time");
        c.addProperty("startTimeMill", start);
        c.addProperty("endTimeMill", end);
        c.addProperty("validStartTimeMill", vStart);
        c.addProperty("validEndTimeMill", vEnd);
        // put adds a new coupon or replaces the edited one under its id.
        st.coupons.put(c.get("couponId").getAsInt(), c);
        return new JsonPrimitive(c.get("couponId").getAsInt());
    }

    /** Coupon moves inside its shop's list: operation 2 up, 3 down. */
    private JsonElement couponMove(Req r) {
        JsonObject c = myCoupon(r);
        int op = r.needInt("operation");
        // Only 2 (up) and 3 (down) are accepted.
        if (op != 2 && op != 3) throw new ApiError(400, "operation must be 2 (up) or 3 (down)");
        List<JsonObject> list = new ArrayList<>();
        // JsonElement.equals compares values, so coupons with the same shop string match even
        // though they are different objects.
        for (JsonObject x : st.coupons.values()) if (x.get("shopUniqueId").equals(c.get("shopUniqueId"))) list.add(x);
        list.sort(Comparator.comparingInt(x -> x.get("sortNo").getAsInt()));
        // The coupon swaps sortNo with its neighbour in sorted order. With sortNos 1, 2, 3, moving
        // the second up gives it 1 and the first 2, and moving the first up is a 400.
        int i = list.indexOf(c), j = op == 2 ? i - 1 : i + 1;
        if (j < 0 || j >= list.size()) throw new ApiError(400, op == 2 ? "already the first" : "already the last");
        JsonElement a = c.get("sortNo");
        c.add("sortNo", list.get(j).get("sortNo"));
        list.get(j).add("sortNo", a);
        return ShopRoutes.yes();
    }

    /**
     * Coupons taken by the caller (or in one of the guide's shops): coupon/list filters by writeOffStatus
     * (1 unused, 2 used, 4 expired), coupon/records by the last four digits of the customer's mobile.
     */
    private JsonElement couponTakes(Req r, JsonObject shop) {
        // coupon/list (shop null) shows the signed-in user's own takes. coupon/records shows every
        // take in the shop, and the caller must be a guide.
        JsonObject u = shop == null ? r.needUser() : guide(r);
        String status = r.str("writeOffStatus");
        String four = r.str("mobileAfterFour");
        List<JsonObject> list = new ArrayList<>();
        // Takes are copied and sorted newest first, so st.takes keeps its order.
        List<JsonObject> takes = new ArrayList<>(st.takes);
        takes.sort((a, b) -> Long.compare(b.get("takeTimeMill").getAsLong(), a.get("takeTimeMill").getAsLong()));
        for (JsonObject t : takes) {
            JsonObject c = st.coupons.get(t.get("couponId").getAsInt());
            if (c == null) continue;
            String sid = c.get("shopUniqueId").getAsString();
            if (shop != null ? !sid.equals(shop.get("uniqueId").getAsString()) : t.get("userId").getAsInt() != u.get("id").getAsInt()) continue;
            int ws = t.get("writeOffStatus").getAsInt();
            // A take still unused (1) is reported as 4 once the coupon's validity has ended. The
            // writeOffStatus filter compares against this derived value, so asking for 4 finds
            // expired takes.
            if (ws == 1 && System.currentTimeMillis() > c.get("validEndTimeMill").getAsLong()) ws = 4;
            if (status != null && !status.equals(String.valueOf(ws))) continue;
            JsonObject customer = st.users.get(t.get("userId").getAsInt());
            String mobile = customer == null ? "" : customer.get("mobile").getAsString();
            // The last-four filter uses the mobile stored on the user record. The reply's
            // userMobile comes from the Store's user view instead.
            if (four != null && !mobile.endsWith(four)) continue;
            JsonObject o = st.couponJson(c, customer);
            o.add("couponCode", t.get("couponCode"));
            o.addProperty("couponCodeQrCodeByteArray", "");
            o.addProperty("takeTime", time(t.get("takeTimeMill").getAsLong()));
            o.add("takeTimeMill", t.get("takeTimeMill"));
            o.add("createTimeMill", t.get("takeTimeMill"));
            o.addProperty("createTime", time(t.get("takeTimeMill").getAsLong()));
            o.addProperty("writeOffStatus", ws);
            boolean used = ws == 2;
            o.addProperty("writeOffTime", used ? time(t.get("writeOffTimeMill").getAsLong()) : "");
            // A null value added to a Gson JsonObject is stored as JSON null, so unused takes
            // carry writeOffTimeMill: null.
            o.add("writeOffTimeMill", used ? t.get("writeOffTimeMill") : null);
            // The operator is shown only for used takes that recorded a guide. Otherwise guideId
            // is 0 and both phones are empty.
            JsonObject g = used && t.has("guideId") ? st.users.get(t.get("guideId").getAsInt()) : null;
            o.addProperty("guideId", g == null ? 0 : g.get("id").getAsInt());
            o.addProperty("guideMobile", g == null ? "" : g.get("mobile").getAsString());
            o.addProperty("operatorMobile", g == null ? "" : g.get("mobile").getAsString());
            o.addProperty("userMobile", customer == null ? "" : st.userJson(customer).get("mobile").getAsString());
            o.addProperty("userImg", customer == null ? "" : customer.get("userImgUrl").getAsString());
            o.addProperty("username", customer == null ? "" : customer.get("userName").getAsString());
            o.addProperty("userId", t.get("userId").getAsInt());
            o.addProperty("discountStr", c.get("customDiscount").getAsString());
            o.addProperty("thresholdAmountStr", c.get("customThreshold").getAsString());
            // usedAmountStr is read from the coupon view's usedAmount, not from the stored custom
            // texts used for the two fields above.
            o.addProperty("usedAmountStr", o.get("usedAmount").getAsString());
            list.add(o);
        }
        return r.page(list, PAGE_SIZE);
    }
}
