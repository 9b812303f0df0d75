/*
 * Answers each request by looking its path up in a handler table that the constructor fills after
 * seeding anchors, fee plans, gifts, countries, tags and the served files. The handler's result is
 * wrapped in a Gson code/message/data envelope, and a thrown Fail becomes its code and message
 * with null data. Handlers read parameters through Req, which falls back to the user-id header
 * when a user key is empty. State lives in in-memory maps, sets and lists: relations are "from>to"
 * strings, and intimacy is keyed by the two ids in sorted order. Many list replies are cut into
 * pages of 20.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stands in for the app's back end (the API server behind every HttpClient call), with ServerStandIn, which serves
 * it over HTTP: the back end's state and its one handler table (path -> work). Field names follow the
 * app's model classes (getter name minus "get", first letter lowercased). Purchases stay in force: new users
 * hold no VIP, 0 diamonds and 0 coins, orders stay unpaid until a test calls ServerStandIn.markPaid. Posted
 * moments stay under review until a test calls ServerStandIn.approveMoments. Money goes out rounded to cents.
 */
final class Backend {

    /** A refused request: answered with a non-zero code and a message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        String user_id, password, android_id, agora_rtm_token, nickname, avatar, country = "India",
                region = "", introduction = "", dating_purpose = "", expectation = "", occupation = "",
                phone_number = "", video_price = "0";
        int sex = 2, age = 24, height, weight, is_zhubo, is_vip, diamond, y_coin, is_pay_user, share_ratio, user_status,
                online_status, disturb, apply_status;
        long register_time, vip_end_time;
        double income, spend;
        final Set<String> tags = new LinkedHashSet<>();
        final List<String> photos = new ArrayList<>();
        final List<Map<String, Object>> payNotices = new ArrayList<>();
    }

    static final class Call {
        String call_id, from_user, to_user, channel;
        long start_time, on_time, end_time;
        int charged, status;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE = 20, ADD_FRIEND_FEE = 20, CHAT_UP_GOT_INR = 1, CHECK_IN_DIAMONDS = 100;
    final String base;
    private final Map<String, Function<Req, Object>> table = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> follows = new HashSet<>(), likes = new HashSet<>(), blacklist = new HashSet<>(),
            friends = new HashSet<>(), chatUps = new HashSet<>(), firstMessages = new HashSet<>(),
            momentLikes = new HashSet<>(), reviewLikes = new HashSet<>(), underReview = new HashSet<>();
    private final Map<String, String> remarks = new HashMap<>(), checkIns = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Double> intimacy = new HashMap<>();
    private final Map<String, List<String>> visitors = new HashMap<>();
    private final List<Map<String, Object>> moments = new ArrayList<>(), reviews = new ArrayList<>(),
            videoComments = new ArrayList<>(), chats = new ArrayList<>(), greetings = new ArrayList<>(),
            callRecords = new ArrayList<>(), income = new ArrayList<>(), feedback = new ArrayList<>(),
            reports = new ArrayList<>(), events = new ArrayList<>(), purchases = new ArrayList<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Random random = new Random();
    private int nextUser = 100001, nextId = 1;
    String release = "1.0";
    boolean forceRelease;

    // Seed lists: what the app needs to show something.
    private final List<Map<String, Object>> fees = new ArrayList<>(), gifts = new ArrayList<>(),
            chatGifts = new ArrayList<>(), countries = new ArrayList<>(), tags = new ArrayList<>(),
            videoTags = new ArrayList<>();

    Backend(String base) {
        this.base = base;
        ServerStandIn.FILES.put("avatar.png", ServerStandIn.png(64, 0xC8A2F0));
        ServerStandIn.FILES.put("card.png", ServerStandIn.png(64, 0xF0C8A2));
        ServerStandIn.FILES.put("gift.zip", ServerStandIn.zip(0xF06090));
        ServerStandIn.FILES.put("update.apk", ServerStandIn.zip(0x000000));
        ServerStandIn.FILES.put("video.mp4", new byte[16]);
        String[] names = {"Asha", "Meera", "Priya", "Riya", "Sana", "Tara"};
        for (int i = 0; i < names.length; i++) {
            User anchor = newUser(String.valueOf(11325 + i), "seed-" + i);
            anchor.nickname = names[i];
            anchor.sex = 1;
            anchor.is_zhubo = 2;
            anchor.age = 21 + i;
            anchor.video_price = "60";
            anchor.share_ratio = 50;
            anchor.online_status = i % 3 == 2 ? 0 : 1;
            anchor.introduction = "Hi, I am " + names[i];
            anchor.photos.add("files/avatar.png");
            ServerStandIn.FILES.put("anchor" + i + ".png", ServerStandIn.png(64, 0x404040 + 0x203010 * i));
            anchor.avatar = "files/anchor" + i + ".png";
        }
        String[][] feeSeed = {
                // fee_type_id, types (1 VIP, 2 diamonds, 3 coins), amount (days / diamonds / coins), money, template
                {"1", "1", "30", "299", "fee"}, {"2", "1", "90", "699", "fee"},
                {"11", "3", "100", "99", "fee"}, {"12", "3", "550", "499", "fee"}, {"13", "3", "1200", "999", "fee"},
                {"21", "2", "100", "99", "fee"}, {"22", "2", "500", "449", "fee"}, {"23", "2", "1200", "999", "fee"},
                {"24", "2", "2600", "1999", "fee"}, {"31", "1", "30", "299", "2"}, {"32", "1", "90", "699", "2"},
                {"81", "2", "500", "449", "15"}, {"41", "1", "7", "99", "4"}, {"42", "1", "30", "299", "4"}, {"51", "1", "30", "299", "5"},
                {"52", "1", "90", "699", "5"}, {"61", "1", "7", "300", "6"}, {"71", "1", "30", "1000", "7"}};
        for (String[] f : feeSeed) {
            int types = Integer.parseInt(f[1]);
            String unit = types == 1 ? " days VIP" : types == 2 ? " diamonds" : " coins";
            fees.add(m("fee_type_id", f[0], "types", types, "amount", Integer.parseInt(f[2]),
                    "money", f[3], "money_curr", "₹" + f[3], "money_curr2", "₹" + f[3], "money_reference", "",
                    "symbol", "₹", "symbol_money", "₹" + f[3], "currency", "INR", "fee_title", f[2] + unit,
                    "title1", f[2] + unit, "title2", "", "title3", "", "title4", "", "fee_desc", f[2] + unit,
                    "gp_product_id", "product_" + f[0], "gift_amount", 0, "gift_desc", "", "gift_type", 0,
                    "pay_desc", "", "period_money", "", "recommend", f[0].endsWith("2") ? 1 : 0, "sell_type", 0,
                    "subtitle", f[2] + unit, "subtitle_type", 0, "discount", "", "template", f[4]));
        }
        String[] giftNames = {"Rose", "Heart", "Kiss", "Ring", "Car"};
        int[] prices = {10, 30, 60, 200, 500};
        for (int i = 0; i < giftNames.length; i++) {
            gifts.add(m("gift_id", i + 1, "name", giftNames[i], "price", prices[i], "url", base + "/files/gift.zip",
                    "types", 1, "desc", giftNames[i], "total", 0));
            chatGifts.add(m("image", base + "/files/card.png", "zip", base + "/files/gift.zip",
                    "chat_up", "Hi! I sent you a " + giftNames[i]));
        }
        for (String c : new String[]{"India", "Philippines", "Indonesia", "Brazil"}) {
            countries.add(m("country", c, "icon", base + "/files/card.png"));
        }
        String[] tagNames = {"Music", "Travel", "Movies", "Cooking", "Dance", "Sports"};
        for (int i = 0; i < tagNames.length; i++) {
            tags.add(m("id", String.valueOf(i + 1), "title", tagNames[i]));
            videoTags.add(m("video_tag_id", i + 1, "title", tagNames[i]));
        }
        table();
    }

    /** One request: its parameters and the user-id header. */
    final class Req {
        final Map<String, Object> params;
        final String userHeader;

        Req(Map<String, Object> params, String userHeader) {
            this.params = params;
            this.userHeader = userHeader;
        }

        String s(String key) {
            Object v = params.get(key);
            return v == null ? "" : v.toString();
        }

        int i(String key, int otherwise) {
            try {
                return (int) Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        User u(String key) {
            String id = s(key);
            return user(id.isEmpty() ? userHeader : id);
        }

        User self() {
            return u(params.containsKey("user_id") ? "user_id" : "from_user");
        }

        Map<String, Object> json(String key) {
            Map<String, Object> map = GSON.fromJson(s(key), new TypeToken<Map<String, Object>>() { }.getType());
            return map == null ? new HashMap<>() : map;
        }
    }

    String call(String path, Map<String, Object> params, String userHeader) {
        Function<Req, Object> handler = table.get(path);
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            if (handler == null) {
                throw new Fail(404, "No such path: " + path);
            }
            Object data = handler.apply(new Req(params, userHeader));
            envelope.put("code", 0);
            envelope.put("message", "success");
            envelope.put("data", data);
        } catch (Fail fail) {
            envelope.put("code", fail.code);
            envelope.put("message", fail.getMessage());
            envelope.put("data", null);
        }
        return GSON.toJson(envelope);
    }

    User user(String id) {
        User user = users.get(id);
        if (user == null) {
            throw new Fail(1, "User not found");
        }
        return user;
    }

    private User newUser(String id, String androidId) {
        User user = new User();
        user.user_id = id;
        user.android_id = androidId;
        user.password = UUID.randomUUID().toString().substring(0, 8);
        user.agora_rtm_token = "rtm-" + UUID.randomUUID();
        user.nickname = "User" + id;
        user.avatar = "files/avatar.png";
        user.register_time = System.currentTimeMillis();
        users.put(id, user);
        return user;
    }

    private void table() {
        // Account and profile
        table.put("/log/user_device", r -> {
            Map<String, Object> device = r.json("param");
            String androidId = String.valueOf(device.getOrDefault("android_id", ""));
            for (User u : users.values()) {
                if (!androidId.isEmpty() && androidId.equals(u.android_id)) {
                    return self(u);
                }
            }
            User u = newUser(String.valueOf(nextUser++), androidId);
            Object language = device.get("language");
            u.region = language == null ? "" : language.toString();
            return self(u);
        });
        table.put("/user/get_user_info", r -> self(r.self()));
        table.put("/user/save_profile", r -> {
            User u = r.self();
            for (String key : new String[]{"nickname", "avatar", "birthday", "expectation", "dating_purpose", "introduction"}) {
                if (r.params.containsKey(key)) {
                    String value = r.s(key);
                    switch (key) {
                        case "nickname": u.nickname = value; break;
                        case "avatar": u.avatar = value; break;
                        case "birthday": u.age = age(value, u.age); break;
                        case "expectation": u.expectation = value; break;
                        case "dating_purpose": u.dating_purpose = value; break;
                        default: u.introduction = value;
                    }
                }
            }
            u.sex = r.i("sex", u.sex);
            u.height = r.i("height", u.height);
            u.weight = r.i("weight", u.weight);
            u.disturb = r.i("disturb", u.disturb);
            return self(u);
        });
        table.put("/tool/upload_photos", r -> {
            Object file = r.params.get("file");
            if (!(file instanceof byte[])) {
                throw new Fail(2, "No file");
            }
            String name = r.s("file.name");
            String stored = "u" + (nextId++) + name.substring(Math.max(0, name.lastIndexOf('.')));
            ServerStandIn.FILES.put(stored, (byte[]) file);
            return m("base_url", base + "/", "origin", "files/" + stored, "file_type", name.matches(".*\\.(mp4|3gp)") ? 2 : 1);
        });
        table.put("/tool/save_image", r -> {
            User u = r.self();
            List<String> images = GSON.fromJson(r.s("images"), new TypeToken<List<String>>() { }.getType());
            u.photos.addAll(images == null ? Collections.emptyList() : images);
            return photos(u);
        });
        table.put("/user/getTags", r -> tags);
        table.put("/user/saveTags", r -> {
            User u = r.self();
            u.tags.clear();
            for (String id : r.s("tag_id").split(",")) {
                if (!id.trim().isEmpty()) {
                    u.tags.add(id.trim());
                }
            }
            return tagsOf(u);
        });
        table.put("/tool/send_sms", r -> {
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(r.self().user_id + "/" + r.s("phone_country") + r.s("phone_number"), code);
            System.out.println("[server stand-in] SMS to +" + r.s("phone_country") + r.s("phone_number") + ": " + code);
            return null;
        });
        table.put("/tool/verify_sms", r -> {
            User u = r.self();
            String code = smsCodes.get(u.user_id + "/" + r.s("phone_country") + r.s("phone_number"));
            if (code == null || !code.equals(r.s("code"))) {
                throw new Fail(3, "Wrong verification code");
            }
            u.phone_number = r.s("phone_number");
            return self(u);
        });
        table.put("/tool/apply_zhubo", r -> {
            User u = r.self();
            if (r.i("type", 2) != 2) {
                u.apply_status = 1;
                events.add(m("event", "apply_zhubo", "user_id", u.user_id, "image", r.s("image"), "chat", r.s("chat")));
            }
            return m("status", u.apply_status);
        });
        table.put("/log/registrationToken", r -> {
            pushTokens.put(r.self().user_id, r.s("appsflyer_id"));
            return null;
        });
        table.put("/statistic/heartbeat", r -> {
            User u = r.self();
            u.online_status = 1;
            return m("update_type", u.payNotices.isEmpty() ? 0 : 1, "pay_notice", new ArrayList<>(u.payNotices));
        });
        table.put("/pay/ackPayNotice", r -> {
            r.self().payNotices.clear();
            return null;
        });
        table.put("/tool/config", r -> m("activity_time", 86400000L, "add_friend_fee", ADD_FRIEND_FEE, "add_friend_limit", 5,
                "af_key", "", "block_word", Arrays.asList("whatsapp", "telegram", "wechat"), "chat_pic_intimate", 5, "chat_up_fee", 10,
                "chat_up_got_inr", CHAT_UP_GOT_INR, "close_video_pop", 10, "customer_service", base + "/page/service?",
                "exchange_vip", 1, "fb_id", "", "free_video", 2, "greet_limit", 10, "payment_model", 1,
                "privacy_policy", base + "/page/privacy", "user_agreement", base + "/page/agreement",
                "rate_inr_to_usd", 0.0125, "reward_fee_type_id", "21", "reward_price", 99,
                "topic_tip", m("boy", "Pick a topic to start", "girl", "Pick a topic to reply"),
                "unlimited_watch_user", new ArrayList<>(), "video_need_intimate", 0, "vip_default_user", "11325",
                "watch_video_tips", m("run_out", "Free views used up", "info", "Become VIP to watch more",
                        "guide", "Recharge to keep watching")));
        table.put("/games.poker/config", r -> m("bets", Arrays.asList("10", "50", "100"), "default_room",
                Arrays.asList("1"), "rule", "Pick the card with the highest value.", "switch", 0));
        table.put("/games.poker/history", r -> new ArrayList<>());
        table.put("/tool/version", r -> m("version_name", release, "need_to_upgrade", newer(release, r.s("version_name")) ? 2 : 0,
                "force_upgrade", forceRelease ? 1 : 0, "download_url", base + "/files/update.apk"));
        table.put("/tool/country", r -> countries);
        table.put("/tool/getTopic", r -> m("list", Arrays.asList(
                m("title", "Daily", "list", Arrays.asList("How was your day?", "What are you doing now?")),
                m("title", "Hobbies", "list", Arrays.asList("What music do you like?", "Where would you travel?")))));
        table.put("/tool/get_agora_rtc_token", r -> m("token", "rtc-" + r.s("channel_name") + "-" + r.self().user_id,
                "status", 1));
        table.put("/log/collect", r -> {
            events.add(new LinkedHashMap<>(r.params));
            return null;
        });
        table.put("/log/feedback", r -> {
            feedback.add(m("user_id", r.self().user_id, "content", r.s("content"), "create_at", now()));
            return null;
        });
        table.put("/tool/report", r -> {
            reports.add(m("from_user", r.self().user_id, "to_user", r.u("to_user").user_id, "reason", r.s("reason"),
                    "create_at", now()));
            return null;
        });
        table.put("/tool/pay_issues", r -> {
            reports.add(m("user_id", r.self().user_id, "type_id", r.s("type_id"), "message", r.s("message"),
                    "create_at", now()));
            return null;
        });

        // People
        table.put("/user/view_home", r -> {
            User me = r.u("from_user"), other = r.u("to_user");
            List<String> seen = visitors.computeIfAbsent(other.user_id, k -> new ArrayList<>());
            seen.remove(me.user_id);
            seen.add(0, me.user_id);
            List<Object> received = new ArrayList<>();
            for (Map<String, Object> gift : gifts) {
                long total = income.stream().filter(e -> other.user_id.equals(e.get("user_id"))
                        && gift.get("gift_id").equals(e.get("gift_id"))).count();
                if (total > 0) {
                    Map<String, Object> row = new LinkedHashMap<>(gift);
                    row.put("total", total);
                    received.add(row);
                }
            }
            return m("user_info", profile(other, me), "photos", photos(other), "tags", tagsOf(other), "gifts", received);
        });
        table.put("/home/hot", r -> {
            User me = r.self();
            String country = r.s("country");
            return page(users.values().stream().filter(u -> u != me && u.sex != me.sex && visible(me, u)
                    && (country.isEmpty() || country.equals(u.country)))
                    .sorted(Comparator.comparingInt((User u) -> -u.online_status))
                    .map(u -> profile(u, me)).collect(Collectors.toList()), r);
        });
        table.put("/home/recommend", r -> {
            User me = users.get(r.userHeader);
            return users.values().stream().filter(u -> u.is_zhubo == 2 && u.online_status == 1 && (me == null
                    || visible(me, u) && greetings.stream().noneMatch(g -> me.user_id.equals(g.get("from_user"))
                    && u.user_id.equals(g.get("to_user"))))).limit(6).map(u -> profile(u, me)).collect(Collectors.toList());
        });
        table.put("/home/greet", r -> {
            User me = r.u("from_user");
            for (String to : r.s("to_user").split(",")) {
                if (users.containsKey(to.trim())) {
                    greetings.add(m("from_user", me.user_id, "to_user", to.trim(), "create_at", now()));
                    warm(me.user_id, to.trim(), 0.1);
                }
            }
            return null;
        });
        table.put("/user/like", r -> m("status", toggle(likes, r.u("from_user").user_id + ">" + r.u("to_user").user_id) ? 1 : 0));
        table.put("/user/follow", r -> {
            follows.add(r.u("from_user").user_id + ">" + r.u("to_user").user_id);
            return m("status", 1);
        });
        table.put("/user/unfollow", r -> {
            follows.remove(r.u("from_user").user_id + ">" + r.u("to_user").user_id);
            return m("status", 0);
        });
        table.put("/user/followList", r -> {
            User me = r.self();
            return page(users.values().stream().filter(u -> follows.contains(me.user_id + ">" + u.user_id))
                    .map(u -> m("user_id", u.user_id, "nickname", u.nickname, "avatar", url(u.avatar),
                            "introduction", u.introduction, "online_status", u.online_status))
                    .collect(Collectors.toList()), r);
        });
        table.put("/user/relation", r -> {
            User me = r.u("from_user"), other = r.u("to_user");
            String pair = me.user_id + ">" + other.user_id;
            if ("2".equals(r.s("is_blacklist"))) {
                blacklist.add(pair);
            } else if (!r.s("is_blacklist").isEmpty()) {
                blacklist.remove(pair);
            } else if ("1".equals(r.s("relation"))) {
                int fee = ADD_FRIEND_FEE;
                if (!friends.contains(pair)) {
                    if (me.y_coin < fee) {
                        throw new Fail(402, "Not enough coins");
                    }
                    me.y_coin -= fee;
                    friends.add(pair);
                    friends.add(other.user_id + ">" + me.user_id);
                }
            } else if (r.params.containsKey("remark_name")) {
                if (!friends.contains(pair)) {
                    throw new Fail(403, "Add this user as a friend first");
                }
                remarks.put(pair, r.s("remark_name"));
            }
            return profile(other, me);
        });
        table.put("/user/friendTab", r -> Arrays.asList(m("tab", "friend", "title", "Friends"),
                m("tab", "intimacy", "title", "Intimacy"), m("tab", "visitor", "title", "Visitors")));
        table.put("/user/get_friends", r -> {
            User me = r.self();
            List<User> list;
            switch (r.s("tab")) {
                case "intimacy":
                    list = users.values().stream().filter(u -> closeness(me.user_id, u.user_id) > 0)
                            .sorted(Comparator.comparingDouble(u -> -closeness(me.user_id, u.user_id)))
                            .collect(Collectors.toList());
                    break;
                case "visitor":
                    list = visitors.getOrDefault(me.user_id, Collections.emptyList()).stream().map(users::get)
                            .collect(Collectors.toList());
                    break;
                default:
                    list = users.values().stream().filter(u -> friends.contains(me.user_id + ">" + u.user_id))
                            .collect(Collectors.toList());
            }
            return page(list.stream().map(u -> profile(u, me)).collect(Collectors.toList()), r);
        });
        table.put("/user/getIntimacy", r -> {
            double value = closeness(r.u("from_user").user_id, r.u("to_user").user_id);
            return m("intimate", value, "title1", String.format("%.2f°C", value), "title2", "Chat to warm up",
                    "title3", "Send gifts to warm up", "title4", "Video call to warm up",
                    "privilege", value >= 5 ? Arrays.asList("Send pictures", "Video call") : Collections.emptyList());
        });
        table.put("/user/ranking", r -> {
            boolean anchors = r.i("type", 1) == 1;
            return users.values().stream().filter(u -> anchors ? u.is_zhubo == 2 : u.is_zhubo != 2)
                    .sorted(Comparator.comparingDouble(u -> anchors ? -u.income : -u.spend)).limit(50)
                    .map(u -> {
                        Map<String, Object> row = profile(u, null);
                        row.put("total", (int) (anchors ? u.income : u.spend));
                        return row;
                    }).collect(Collectors.toList());
        });
        table.put("/user/randomAnchor", r -> {
            List<Map<String, Object>> list = users.values().stream().filter(u -> u.is_zhubo == 2 && u.online_status == 1)
                    .map(u -> profile(u, null)).collect(Collectors.toList());
            Collections.shuffle(list, random);
            return list;
        });
        table.put("/user/getOnlineAnchor", r -> users.values().stream().filter(u -> u.is_zhubo == 2
                && u.online_status == 1 && !u.user_id.equals(r.s("peer")) && !busy(u.user_id))
                .map(u -> u.user_id).collect(Collectors.toList()));
        table.put("/user/promoteUser", r -> m("user", users.values().stream().filter(u -> u.is_zhubo == 2
                && u.online_status == 1 && !u.user_id.equals(r.userHeader)).map(u -> m("user_id", u.user_id,
                "nickname", u.nickname, "avatar", url(u.avatar), "icon", url(u.avatar), "distance", 0,
                "online_status", u.online_status, "room_id", "")).collect(Collectors.toList()), "game", new ArrayList<>()));
        table.put("/statistic/total_online", r -> m("total_online", String.valueOf(users.values().stream()
                .filter(u -> u.online_status == 1).count())));
        table.put("/statistic/score", r -> {
            events.add(m("event", "score", "from_user", r.s("from_user"), "to_user", r.s("to_user"),
                    "score", r.s("score")));
            return null;
        });
        table.put("/user/getVideo", r -> users.values().stream().filter(u -> u.is_zhubo == 2)
                .map(u -> m("user_id", u.user_id, "url", base + "/files/video.mp4")).collect(Collectors.toList()));

        // Messages, greetings, gifts
        table.put("/log/chat", r -> {
            User me = r.u("from_user"), other = r.u("to_user");
            // An anchor's reply to a man's waiting message earns her chat_up_got_inr.
            double reward = me.is_zhubo == 2 && other.is_zhubo != 2 && lastChat(other, me) > lastChat(me, other) ? CHAT_UP_GOT_INR : 0;
            chats.add(m("from_user", me.user_id, "to_user", other.user_id, "types", r.i("types", 1),
                    "content", r.s("content"), "create_at", now()));
            if (r.i("types", 1) == 3) {
                chatUps.add(me.user_id + ">" + other.user_id);
            }
            if (reward > 0) {
                me.income += reward;
                income.add(m("id", "c" + (nextId++), "user_id", me.user_id, "from_user", other.user_id, "kind", "chat",
                        "amount", reward, "create_at", now()));
            }
            double value = warm(me.user_id, other.user_id, 0.1);
            return m("type", r.i("types", 1), "resource", "", "intimacy", value,
                    "total_income", money(me.is_zhubo == 2 ? me.income : 0), "reward", money(reward));
        });
        table.put("/log/firstMessage", r -> {
            firstMessages.add(r.u("from_user").user_id + ">" + r.u("to_user").user_id);
            return null;
        });
        table.put("/log/hasChatUp", r -> m("has_chat_up", chatUps.contains(r.u("from_user").user_id + ">"
                + r.u("to_user").user_id) ? 1 : 0));
        table.put("/gift/getConstellation", r -> {
            User me = r.u("from_user"), other = r.u("to_user");
            String pair = me.user_id + ">" + other.user_id;
            if (!chatUps.add(pair)) {
                throw new Fail(5, "You already said hello to " + other.nickname);
            }
            warm(me.user_id, other.user_id, 0.5);
            return m("gift_id", "c" + (nextId++), "card", base + "/files/card.png");
        });
        table.put("/gift/list", r -> gifts);
        table.put("/gift/chatGift", r -> chatGifts);
        table.put("/gift/send", r -> {
            User me = r.u("from_user"), other = r.u("to_user");
            Map<String, Object> gift = gifts.stream().filter(g -> g.get("gift_id").toString().equals(r.s("gift_id")))
                    .findFirst().orElseThrow(() -> new Fail(6, "No such gift"));
            int price = (Integer) gift.get("price");
            if (me.diamond < price) {
                throw new Fail(402, "Not enough diamonds");
            }
            me.diamond -= price;
            me.spend += price;
            String id = "g" + (nextId++);
            earn(other, me, price, "gift", id).put("gift_id", gift.get("gift_id"));
            double value = warm(me.user_id, other.user_id, price / 10.0);
            return m("send_gift_id", id, "status", 1, "type", 2, "resource", gift.get("url"), "intimacy", value,
                    "total_income", money(other.income), "reward", money(0));
        });

        // Moments and comments
        table.put("/moment/post", r -> {
            User me = r.self();
            List<String> images = new ArrayList<>();
            for (String image : r.s("images").split(",")) {
                if (!image.isEmpty()) {
                    images.add(image);
                }
            }
            String id = String.valueOf(nextId++);
            moments.add(0, m("moment_id", id, "user_id", me.user_id, "content", r.s("content"),
                    "images", images, "create_at", now()));
            underReview.add(id);
            return null;
        });
        table.put("/moment/getMoment", r -> {
            User me = r.self();
            return page(moments.stream().filter(mo -> !underReview.contains(mo.get("moment_id"))
                    && visible(me, users.get((String) mo.get("user_id"))))
                    .map(mo -> moment(mo, me)).collect(Collectors.toList()), r);
        });
        table.put("/moment/getUnderReview", r -> {
            User me = r.self();
            return m("total", moments.stream().filter(mo -> underReview.contains(mo.get("moment_id"))
                    && me.user_id.equals(mo.get("user_id"))).count());
        });
        table.put("/moment/like", r -> {
            String key = r.self().user_id + ">" + r.s("moment_id");
            moment(r.s("moment_id"));
            return m("status", toggle(momentLikes, key) ? 1 : 0);
        });
        table.put("/moment/comment", r -> {
            User me = r.self();
            moment(r.s("moment_id"));
            reviews.add(m("review_id", String.valueOf(nextId++), "moment_id", r.s("moment_id"), "user_id", me.user_id,
                    "review_father_id", r.i("review_id", 0), "content", r.s("content"), "create_at", now()));
            return null;
        });
        table.put("/moment/likeComment", r -> m("status",
                toggle(reviewLikes, r.self().user_id + ">" + r.s("review_id")) ? 1 : 0));
        table.put("/moment/getComment", r -> {
            User me = r.self();
            List<Map<String, Object>> groups = reviews.stream().filter(v -> r.s("moment_id").equals(v.get("moment_id"))
                    && (Integer) v.get("review_father_id") == 0).map(v -> m("detail", review(v, me), "sub",
                    reviews.stream().filter(s -> String.valueOf(s.get("review_father_id")).equals(v.get("review_id")))
                            .map(s -> review(s, me)).collect(Collectors.toList()))).collect(Collectors.toList());
            return m("total", reviews.stream().filter(v -> r.s("moment_id").equals(v.get("moment_id"))).count(),
                    "list", page(groups, r));
        });
        table.put("/video/tag", r -> videoTags);
        table.put("/video/comment", r -> {
            User me = users.get(r.userHeader);
            // the rating after a call names the call: the comment goes to its anchor
            String video = r.s("video_id"), owner = callRecords.stream().filter(c -> video.equals(c.get("call_id")))
                    .map(c -> (String) c.get("to_user")).findFirst().orElse(video);
            user(owner);
            videoComments.add(m("video_id", owner, "user_id", me == null ? "" : me.user_id,
                    "content", r.s("content"), "video_tag_id", r.s("video_tag_id"), "create_at", now()));
            return null;
        });
        table.put("/video/getComment", r -> {
            User owner = r.self();
            List<Map<String, Object>> mine = videoComments.stream().filter(c -> owner.user_id.equals(c.get("video_id")))
                    .collect(Collectors.toList());
            List<Object> tagCounts = new ArrayList<>();
            for (Map<String, Object> tag : videoTags) {
                long total = mine.stream().filter(c -> Arrays.asList(c.get("video_tag_id").toString().split(","))
                        .stream().anyMatch(t -> t.equals(tag.get("video_tag_id").toString()) || t.equals(tag.get("title")))).count();
                if (total > 0) {
                    tagCounts.add(m("title", tag.get("title"), "total", total));
                }
            }
            return m("call", callRecords.stream().filter(c -> owner.user_id.equals(c.get("to_user"))).count(),
                    "recommend", mine.size(), "tags", tagCounts, "comment", mine.stream().map(c -> {
                        User author = users.get((String) c.get("user_id"));
                        return m("nickname", author == null ? "" : author.nickname,
                                "avatar", author == null ? "" : url(author.avatar), "content", c.get("content"),
                                "create_at", c.get("create_at"));
                    }).collect(Collectors.toList()));
        });

        // Calls
        table.put("/video/call", r -> {
            User me = r.u("from_user"), other = r.u("to_user");
            if (blacklist.contains(other.user_id + ">" + me.user_id) || busy(other.user_id) || other.online_status != 1) {
                return m("call_id", "", "status", 2);
            }
            if (me.is_zhubo != 2 && me.diamond < Integer.parseInt(other.video_price)) {
                return m("call_id", "", "status", 3);
            }
            Call call = new Call();
            call.call_id = String.valueOf(nextId++);
            call.from_user = me.user_id;
            call.to_user = other.user_id;
            call.channel = r.s("channel");
            call.start_time = now();
            call.status = 1;
            calls.put(call.call_id, call);
            return m("call_id", call.call_id, "status", 1);
        });
        table.put("/video/heartbeat", r -> {
            Map<String, Object> beat = r.json("param");
            Call call = calls.get(String.valueOf(beat.get("call_id")));
            if (call == null) {
                throw new Fail(420, "The call has ended");
            }
            User payer = user(call.from_user), anchor = user(call.to_user);
            int status = ((Number) beat.getOrDefault("status", 0)).intValue();
            int detail = ((Number) beat.getOrDefault("status_detail", 0)).intValue();
            long onTime = ((Number) beat.getOrDefault("on_time", 0)).longValue();
            if (status == 3 && call.on_time == 0) {
                call.on_time = onTime > 0 ? onTime : now();
            }
            boolean stop = false;
            if (call.on_time > 0 && payer.is_zhubo != 2) {
                long seconds = Math.max(0, (onTime > 0 ? onTime : now()) - call.on_time);
                int due = (int) (seconds / 60 + 1) * Integer.parseInt(anchor.video_price) - call.charged;
                int paid = Math.min(due, payer.diamond);
                payer.diamond -= paid;
                payer.spend += paid;
                call.charged += paid;
                if (paid > 0) {
                    earn(anchor, payer, paid, "call", call.call_id);
                }
                stop = paid < due;
            }
            // Status 1/2 are the dialing side (detail 0 = dialing, else refused, cancelled or switched), 3 the
            // running call, 4 its end.
            if (status == 4 || status <= 2 && detail != 0 || stop) {
                endCall(call, ((Number) beat.getOrDefault("end_time", 0)).longValue());
            }
            return m("status", stop ? 0 : 1, "diamond", payer.diamond);
        });
        table.put("/video/callRecord", r -> {
            User me = r.self();
            return page(callRecords.stream().filter(c -> me.user_id.equals(c.get("from_user"))
                    || me.user_id.equals(c.get("to_user"))).map(c -> {
                User other = user((String) (me.user_id.equals(c.get("from_user")) ? c.get("to_user") : c.get("from_user")));
                return m("user_id", other.user_id, "nickname", other.nickname, "avatar", url(other.avatar),
                        "start_time", c.get("start_time"), "duration", c.get("duration"));
            }).collect(Collectors.toList()), r);
        });
        table.put("/anchor/workPattern", r -> {
            User me = r.self();
            me.online_status = r.i("types", 1) == 2 ? 0 : 1;
            return m("status", me.online_status);
        });
        table.put("/anchor/stats", r -> {
            User me = r.self();
            List<Map<String, Object>> mine = callRecords.stream().filter(c -> me.user_id.equals(c.get("to_user")))
                    .collect(Collectors.toList());
            long connected = mine.stream().filter(c -> (Long) c.get("duration") > 0).count();
            return m("income", money(me.income), "income_usd", money(me.income * 0.0125),
                    "calls", mine.size(), "video_total_time", mine.stream().mapToLong(c -> (Long) c.get("duration")).sum(),
                    "call_conn_rate", mine.isEmpty() ? "0%" : (100 * connected / mine.size()) + "%",
                    "chat_up_message", chats.stream().filter(c -> me.user_id.equals(c.get("to_user"))).count(),
                    "chat_up_gift", income.stream().filter(e -> me.user_id.equals(e.get("user_id"))
                            && "gift".equals(e.get("kind"))).count());
        });
        table.put("/anchor/statsListNew", r -> {
            User me = r.self();
            Map<String, Map<String, Object>> days = new LinkedHashMap<>();
            for (Map<String, Object> e : income) {
                if (me.user_id.equals(e.get("user_id"))) {
                    String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date((Long) e.get("create_at") * 1000));
                    Map<String, Object> row = days.computeIfAbsent(day, d -> m("day", d, "income", 0.0, "earned", 0.0,
                            "gift_income", 0.0, "video_total_time", 0L, "chat_up_message", 0, "chat_up_gift", 0));
                    double amount = ((Number) e.get("amount")).doubleValue();
                    row.put("income", (Double) row.get("income") + amount);
                    row.put("earned", (Double) row.get("earned") + amount);
                    if ("gift".equals(e.get("kind"))) {
                        row.put("gift_income", (Double) row.get("gift_income") + amount);
                        row.put("chat_up_gift", (Integer) row.get("chat_up_gift") + 1);
                    }
                }
            }
            for (Map<String, Object> row : days.values()) {
                for (String key : new String[]{"income", "earned", "gift_income"}) {
                    row.put(key, money((Double) row.get(key)));
                }
            }
            return page(new ArrayList<>(days.values()), r);
        });
        table.put("/user/get_income", r -> {
            // The caller's own orders of that coin type (fee types: 1 VIP, 2 diamonds, 3 coins), newest first.
            User me = r.self();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> order : orders.values()) {
                Map<String, Object> fee = fee((String) order.get("fee_type_id"));
                if (me.user_id.equals(order.get("user_id")) && fee.get("types").equals(r.i("coin_type", 0))) {
                    mine.add(0, m("id", order.get("order_no"), "create_at", order.get("create_at"),
                            "status", order.get("status"), "types_money", "+" + fee.get("amount")));
                }
            }
            return page(mine, r);
        });

        // Purchases: fee lists, orders (unpaid until a test marks them paid), exchange with owned diamonds
        table.put("/fee/fee_type", r -> {
            Set<String> only = new HashSet<>(Arrays.asList(r.s("fee_type_id").split(",")));
            only.remove("");
            Map<Integer, List<Map<String, Object>>> byType = new HashMap<>();
            for (Map<String, Object> fee : fees) {
                if ("fee".equals(fee.get("template")) && (only.isEmpty() || only.contains(fee.get("fee_type_id")))) {
                    byType.computeIfAbsent((Integer) fee.get("types"), k -> new ArrayList<>()).add(fee);
                }
            }
            return m("vip", m("banner", base + "/files/card.png", "list", byType.getOrDefault(1, new ArrayList<>()),
                            "privilege", Arrays.asList("Unlimited messages", "Video calls")),
                    "diamond", m("list", byType.getOrDefault(2, new ArrayList<>())),
                    "coins", m("list", byType.getOrDefault(3, new ArrayList<>())));
        });
        table.put("/fee/fee_type2", r -> fees.stream().filter(f -> r.s("template_id").equals(f.get("template")))
                .collect(Collectors.toList()));
        table.put("/fee/promo", r -> Arrays.asList(m("fee_type_id", 41, "title", "Welcome offer",
                "subtitle", "7 days VIP", "second", 86400, "start_at", now() - 3600, "end_at", now() + 86400)));
        table.put("/promo/checkPay", r -> {
            User me = r.self();
            return m("is_buy", orders.values().stream().anyMatch(o -> me.user_id.equals(o.get("user_id"))
                    && "41".equals(o.get("fee_type_id")) && (Integer) o.get("status") == 2) ? 2 : 0);
        });
        table.put("/promo/checkin", r -> {
            User me = r.self();
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            if (today.equals(checkIns.put(me.user_id, today))) {
                throw new Fail(7, "Already checked in today");
            }
            me.diamond += CHECK_IN_DIAMONDS;
            return m("day", today);
        });
        table.put("/tool/get_pay_type", r -> Arrays.asList(
                m("id", 1, "name", "Google Play", "pay_platform", "GooglePlay", "pay_platform_id", 1,
                        "icon", base + "/files/card.png", "pay_desc", ""),
                m("id", 2, "name", "Card / UPI", "pay_platform", "Web", "pay_platform_id", 2,
                        "icon", base + "/files/card.png", "pay_desc", "")));
        table.put("/pay/create", r -> {
            User me = r.self();
            Map<String, Object> fee = fee(r.s("fee_type_id"));
            String orderNo = "O" + System.currentTimeMillis() + (nextId++);
            orders.put(orderNo, m("order_no", orderNo, "user_id", me.user_id, "fee_type_id", fee.get("fee_type_id"),
                    "pay_type", r.s("pay_type"), "pay_platform_id", r.s("pay_platform_id"), "remark", r.s("remark"),
                    "from_user", r.s("from_user"), "status", 1, "create_at", now()));
            return m("order_no", orderNo, "pay_url", base + "/page/pay?order_no=" + orderNo, "pay_param", null);
        });
        table.put("/recharge/recharge_detail", r -> {
            Map<String, Object> order = orders.get(r.s("order_no"));
            if (order == null) {
                throw new Fail(8, "No such order");
            }
            return m("order_no", order.get("order_no"), "status", order.get("status"));
        });
        table.put("/pay.GooglePlay/notice", r -> {
            purchases.add(m("user_id", r.self().user_id, "purchase", r.s("purchase"), "create_at", now()));
            throw new Fail(9, "Purchase could not be verified");
        });
        table.put("/recharge/exchange", r -> {
            User me = r.self();
            Map<String, Object> fee = fee(r.s("fee_type_id"));
            int cost = Integer.parseInt((String) fee.get("money"));
            if ((Integer) fee.get("types") != 1 || !"67".contains((String) fee.get("template"))) {
                throw new Fail(10, "This plan cannot be exchanged");
            }
            if (me.diamond < cost) {
                throw new Fail(402, "Not enough diamonds");
            }
            me.diamond -= cost;
            me.spend += cost;
            grantVip(me, (Integer) fee.get("amount"));
            return self(me);
        });
    }

    /** Marks an order paid and grants what it bought. Only tests reach this (ServerStandIn.markPaid). */
    boolean markPaid(String orderNo) {
        Map<String, Object> order = orders.get(orderNo);
        if (order == null || (Integer) order.get("status") == 2) {
            return false;
        }
        order.put("status", 2);
        User u = user((String) order.get("user_id"));
        Map<String, Object> fee = fee((String) order.get("fee_type_id"));
        int types = (Integer) fee.get("types"), amount = (Integer) fee.get("amount");
        long start = Math.max(now(), u.vip_end_time);
        if (types == 1) {
            grantVip(u, amount);
        } else if (types == 2) {
            u.diamond += amount;
        } else {
            u.y_coin += amount;
        }
        u.is_pay_user = 2;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        u.payNotices.add(m("fee_type_id", types, "amount", amount, "price", Integer.parseInt((String) fee.get("money")),
                "currency", "INR", "pay_platform", String.valueOf(order.get("pay_type")), "product_name",
                fee.get("gp_product_id"), "user_id", Integer.parseInt(u.user_id),
                "vip_start_time", types == 1 ? format.format(new java.util.Date(start * 1000)) : "",
                "vip_end_time", types == 1 ? format.format(new java.util.Date(u.vip_end_time * 1000)) : ""));
        return true;
    }

    /** The web pages it hands out: the pay page of an order (no payment can be made here) and the text pages. */
    String page(String name, Map<String, Object> params) {
        if (name.equals("pay")) {
            Map<String, Object> order = orders.get(String.valueOf(params.get("order_no")));
            return "<html><body><h3>Order " + (order == null ? "not found" : order.get("order_no") + "</h3><p>"
                    + ((Integer) order.get("status") == 2 ? "Paid" : "Waiting for payment")) + "</p></body></html>";
        }
        return "<html><body><h3>" + name + "</h3></body></html>";
    }

    /** Whether version a is above version b, compared number by number ("1.10" above "1.9"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private void grantVip(User u, int days) {
        u.vip_end_time = Math.max(now(), u.vip_end_time) + days * 86400L;
        u.is_vip = 1;
    }

    private Map<String, Object> fee(String id) {
        return fees.stream().filter(f -> f.get("fee_type_id").equals(id)).findFirst()
                .orElseThrow(() -> new Fail(11, "No such plan"));
    }

    private Map<String, Object> earn(User anchor, User from, int diamonds, String kind, String id) {
        double amount = diamonds * Math.max(anchor.share_ratio, 1) / 100.0;
        anchor.income += amount;
        Map<String, Object> row = m("id", id, "user_id", anchor.user_id, "from_user", from.user_id, "kind", kind,
                "amount", amount, "create_at", now());
        income.add(row);
        return row;
    }

    /** The index of the last message from one user to another, or -1. */
    private int lastChat(User from, User to) {
        for (int i = chats.size() - 1; i >= 0; i--) {
            if (from.user_id.equals(chats.get(i).get("from_user")) && to.user_id.equals(chats.get(i).get("to_user"))) {
                return i;
            }
        }
        return -1;
    }

    private void endCall(Call call, long endTime) {
        calls.remove(call.call_id);
        long end = endTime > 0 ? endTime : now();
        callRecords.add(0, m("call_id", call.call_id, "from_user", call.from_user, "to_user", call.to_user,
                "start_time", call.start_time, "duration", call.on_time > 0 ? Math.max(0, end - call.on_time) : 0L));
    }

    private boolean busy(String userId) {
        return calls.values().stream().anyMatch(c -> userId.equals(c.from_user) || userId.equals(c.to_user));
    }

    private boolean visible(User me, User other) {
        return other != null && !blacklist.contains(me.user_id + ">" + other.user_id)
                && !blacklist.contains(other.user_id + ">" + me.user_id) && other.user_status != 2 && other.user_status != 3;
    }

    private double closeness(String a, String b) {
        return intimacy.getOrDefault(a.compareTo(b) < 0 ? a + ">" + b : b + ">" + a, 0.0);
    }

    private double warm(String a, String b, double by) {
        return intimacy.merge(a.compareTo(b) < 0 ? a + ">" + b : b + ">" + a, by, Double::sum);
    }

    private static boolean toggle(Set<String> set, String key) {
        return set.add(key) || !set.remove(key);
    }

    private Map<String, Object> moment(String id) {
        return moments.stream().filter(mo -> id.equals(mo.get("moment_id"))).findFirst()
                .orElseThrow(() -> new Fail(12, "No such moment"));
    }

    private Map<String, Object> moment(Map<String, Object> mo, User me) {
        User author = users.get((String) mo.get("user_id"));
        Map<String, Object> row = profile(author, me);
        row.putAll(mo);
        row.put("introduction", mo.get("content"));
        row.put("images", ((List<?>) mo.get("images")).stream().map(i -> m("url", url((String) i)))
                .collect(Collectors.toList()));
        row.put("likes", momentLikes.stream().filter(k -> k.endsWith(">" + mo.get("moment_id"))).count());
        row.put("islike", momentLikes.contains(me.user_id + ">" + mo.get("moment_id")) ? 2 : 1);
        row.put("comment", reviews.stream().filter(v -> mo.get("moment_id").equals(v.get("moment_id"))).count());
        return row;
    }

    private Map<String, Object> review(Map<String, Object> v, User me) {
        User author = users.get((String) v.get("user_id"));
        Map<String, Object> row = new LinkedHashMap<>(v);
        row.put("nickname", author.nickname);
        row.put("avatar", url(author.avatar));
        row.put("likes", reviewLikes.stream().filter(k -> k.endsWith(">" + v.get("review_id"))).count());
        row.put("is_like", reviewLikes.contains(me.user_id + ">" + v.get("review_id")) ? 1 : 0);
        return row;
    }

    /** The signed-in user's own record. */
    private Map<String, Object> self(User u) {
        Map<String, Object> row = profile(u, u);
        row.putAll(m("password", u.password, "agora_rtm_token", u.agora_rtm_token, "is_zhubo", u.is_zhubo,
                "y_coin", u.y_coin, "register_time", u.register_time, "is_pay_user", u.is_pay_user,
                "phone_number", u.phone_number, "share_ratio", u.share_ratio, "disturb", u.disturb,
                "photos", photos(u)));
        return row;
    }

    /** Another user as a viewer sees them (viewer may be null). */
    private Map<String, Object> profile(User u, User viewer) {
        String pair = viewer == null ? "" : viewer.user_id + ">" + u.user_id;
        return m("user_id", u.user_id, "nickname", u.nickname, "avatar", url(u.avatar), "avatar_origin", url(u.avatar),
                "sex", u.sex, "age", u.age, "country", u.country, "region", u.region, "introduction", u.introduction,
                "height", u.height, "weight", u.weight, "dating_purpose", u.dating_purpose, "expectation", u.expectation,
                "occupation", u.occupation, "is_vip", u.is_vip, "vip_end_time", u.vip_end_time, "diamond", u.diamond,
                "online_status", u.online_status, "user_status", u.user_status, "user_type", u.is_zhubo,
                "video_price", u.video_price, "video", u.is_zhubo == 2 ? base + "/files/video.mp4" : "",
                "video_id", u.user_id, "video_user", u.is_zhubo == 2 ? base + "/files/video.mp4" : "",
                "distance", 0, "follower", follows.stream().filter(k -> k.endsWith(">" + u.user_id)).count(),
                "is_follow", follows.contains(pair) ? 2 : 1, "relation", blacklist.contains(pair) ? 2 : friends.contains(pair) ? 1 : 0,
                "remark_name", remarks.getOrDefault(pair, ""), "intimate", viewer == null ? 0 : closeness(viewer.user_id, u.user_id),
                "spend", u.spend, "icon", url(u.avatar));
    }

    private List<Map<String, Object>> photos(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < u.photos.size(); i++) {
            list.add(m("id", i + 1, "url", url(u.photos.get(i))));
        }
        return list;
    }

    private List<Map<String, Object>> tagsOf(User u) {
        return tags.stream().filter(t -> u.tags.contains(t.get("id"))).collect(Collectors.toList());
    }

    private String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + "/" + path;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int from = (Math.max(1, r.i("page", 1)) - 1) * PAGE;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    /** Age from a birthday sent as epoch seconds or as a yyyy-MM-dd style date; unreadable keeps the old age. */
    private static int age(String birthday, int otherwise) {
        try {
            java.time.LocalDate date = birthday.matches("-?\\d+") ? java.time.Instant.ofEpochSecond(Long.parseLong(birthday))
                    .atZone(java.time.ZoneOffset.UTC).toLocalDate()
                    : java.time.LocalDate.parse(birthday.substring(0, 10).replace('.', '-').replace('/', '-'));
            return java.time.Period.between(date, java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** A money amount as a payment back end sends it: rounded to cents, e.g. "0.90". */
    private static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    /** Approves a user's moments under review: /moment/getMoment lists them from now on. */
    void approveMoments(String userId) {
        moments.stream().filter(mo -> userId.equals(mo.get("user_id"))).forEach(mo -> underReview.remove(mo.get("moment_id")));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> m(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
