/*
 * Turns reply text into models in three layers. data() pulls the "data" member out of the
 * envelope; parse() and plain() run Gson over an element or over raw text; and object, list and
 * the *Value helpers shape the result into one model, a list, or one field of the data object.
 * Every helper catches RuntimeException, so malformed JSON ends as null, 0 or an empty list rather
 * than an exception, and callers can tell failure only by those results. getResult reads the
 * envelope itself for its code and message.
 */
package app.chat.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.core.chat.api.model.ApplyInfo;
import app.chat.api.model.AnchorInfo;
import app.chat.api.model.AnchorStat;
import app.chat.api.model.AppConfig;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.CallRecord;
import app.chat.api.model.CallStatus;
import app.chat.api.model.CardGameResult;
import app.chat.api.model.ChatConversation;
import app.chat.api.model.ChatGift;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.Country;
import app.chat.api.model.FileSource;
import app.chat.api.model.GameConfig;
import app.chat.api.model.GiftItem;
import app.chat.api.model.GiftSendResult;
import app.chat.api.model.IconItem;
import app.chat.api.model.IncomeRecord;
import app.chat.api.model.IntimacyInfo;
import app.chat.api.model.Moment;
import app.chat.api.model.OnlineList;
import app.chat.api.model.OrderItem;
import app.chat.api.model.PaidPlan;
import app.chat.api.model.PayOrder;
import app.chat.api.model.PostDetail;
import app.chat.api.model.RechargeInfo;
import app.chat.api.model.RechargeOption;
import app.chat.api.model.ReviewPage;
import app.chat.api.model.TagItem;
import app.chat.api.model.TopicPayload;
import app.chat.api.model.UpdateInfo;
import app.chat.api.model.UserInfo;
import app.chat.api.model.UserProfile;
import app.chat.api.model.VersionInfo;
import app.chat.api.model.VideoInfo;
import app.chat.api.model.VideoTag;
import app.chat.api.model.WhatsappInfo;
import app.chat.core.api.http.model.SignInfo;
import app.chat.core.data.api.model.CallHeartbeatResult;
import app.chat.core.data.api.model.FriendTab;
import app.chat.core.data.api.model.RtcTokenResult;

/**
 * Reads the server's replies. Each reply is the envelope {"code":0,"message":"...","data":...};
 * the models come from "data", whose JSON keys are the models' field names. An object method
 * returns null and a list method an empty list when the reply or its data does not fit. The
 * methods named "plain" below read JSON the app stored itself, with no envelope.
 */
public class ResponseParser {
    /**
     * One Gson instance serves every call; Gson instances are thread-safe, so concurrent parsing
     * needs no lock.
     */
    private static final Gson GSON = new Gson();

    /**
     * Returns the "data" member only when the text is a JSON object that holds it; a top-level
     * array or primitive, a missing key or a JSON null all give null, e.g. {"code":1,"data":null}
     * gives null.
     */
    private static JsonElement data(String json) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonObject()) {
                JsonElement data = root.getAsJsonObject().get("data");
                return data == null || data.isJsonNull() ? null : data;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * A null element returns null without calling Gson, and a shape Gson cannot map, such as an
     * array where an object is expected, becomes null instead of an exception.
     */
    private static <T> T parse(JsonElement element, Type type) {
        try {
            return element == null ? null : GSON.<T>fromJson(element, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads raw text that has no envelope; whatever Gson throws becomes null, and Gson itself
     * yields null for empty text.
     */
    private static <T> T plain(String json, Type type) {
        try {
            return GSON.<T>fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static <T> T object(String json, Class<T> type) {
        JsonElement data = data(json);
        // Only an object under "data" is mapped; an array or primitive there gives null, so list
        // replies must go through list instead.
        return data != null && data.isJsonObject() ? ResponseParser.<T>parse(data, type) : null;
    }

    private static <T> ArrayList<T> list(JsonElement element, Class<T> type) {
        // The parameterized ArrayList type lets Gson build elements of the given class rather than
        // generic maps; data that is not an array fails in parse and ends as null.
        ArrayList<T> list = parse(element, TypeToken.getParameterized(ArrayList.class, type).getType());
        // Null becomes a fresh empty list, so list callers never see null, e.g.
        // {"code":0,"data":null} gives [].
        return list == null ? new ArrayList<T>() : list;
    }

    private static <T> ArrayList<T> list(String json, Class<T> type) {
        return list(data(json), type);
    }

    /**
     * Reads one member of the data object; the result is null when data is absent or not an
     * object, when the member is missing, or when its value is JSON null.
     */
    private static JsonElement value(String json, String name) {
        JsonElement data = data(json);
        if (data == null || !data.isJsonObject()) {
            return null;
        }
        JsonElement value = ((JsonObject) data).get(name);
        return value == null || value.isJsonNull() ? null : value;
    }

    /**
     * A missing or unreadable member becomes 0, e.g. {"data":{"status":2}} gives 2 and {"data":{}}
     * gives 0, so a real 0 cannot be told apart from a failure.
     */
    private static int intValue(String json, String name) {
        Integer value = parse(value(json, name), Integer.class);
        return value == null ? 0 : value;
    }

    /**
     * Same rule as intValue for decimals: {"data":{"reward":1.5}} gives 1.5, and an absent member
     * gives 0.
     */
    private static double doubleValue(String json, String name) {
        Double value = parse(value(json, name), Double.class);
        return value == null ? 0 : value;
    }

    /**
     * Unlike the numeric helpers, this keeps null for a missing member, so callers must check for
     * it.
     */
    private static String stringValue(String json, String name) {
        return parse(value(json, name), String.class);
    }

    /**
     * The envelope itself; null when the reply is not a JSON object.
     */
    public static UserAdapter getResult(String json) {
        // Unlike data(), this maps the whole root, so code and message are read even when data is
        // null or absent.
        try {
            JsonElement root = JsonParser.parseString(json);
            // Envelope fields missing from the reply keep their Java defaults, so a reply without
            // "code" reads as code 0.
            return root.isJsonObject() ? GSON.fromJson(root, UserAdapter.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static UserProfile getUser(String json) {
        return object(json, UserProfile.class);
    }

    public static CachedUserInfo getPersonCenterItem(String json) {
        return object(json, CachedUserInfo.class);
    }

    /**
     * Same path as getUser, but it expects data to be an array of profiles.
     */
    public static ArrayList<UserProfile> get(String json) {
        return list(json, UserProfile.class);
    }

    public static ArrayList<UserInfo> getFollowUserList(String json) {
        return list(json, UserInfo.class);
    }

    public static ArrayList<AnchorInfo> getFriendList(String json) {
        return list(json, AnchorInfo.class);
    }

    /**
     * Reads exactly as getFriendList does; each call returns a new AnchorInfo list built from the
     * data array.
     */
    public static ArrayList<AnchorInfo> getFriendList2(String json) {
        return list(json, AnchorInfo.class);
    }

    public static ArrayList<AnchorInfo> getRandomAnchor(String json) {
        return list(json, AnchorInfo.class);
    }

    /**
     * Elements are read as strings, so data must be an array such as ["12","34"]; any other shape
     * gives an empty list.
     */
    public static ArrayList<String> getOnlineAnchor(String json) {
        return list(json, String.class);
    }

    public static OnlineList getRecommendUserList(String json) {
        return object(json, OnlineList.class);
    }

    /**
     * Returns the total_online member as text, or null when it is absent.
     */
    public static String getOnlineNumber(String json) {
        return stringValue(json, "total_online");
    }

    public static IntimacyInfo getIntimacyVos(String json) {
        return object(json, IntimacyInfo.class);
    }

    public static ArrayList<FriendTab> getFriendTabs(String json) {
        return list(json, FriendTab.class);
    }

    public static ArrayList<TagItem> getTagVosList(String json) {
        return list(json, TagItem.class);
    }

    public static ArrayList<Country> getCountries(String json) {
        return list(json, Country.class);
    }

    public static AppConfig getAppConfig(String json) {
        return object(json, AppConfig.class);
    }

    public static GameConfig getGameConfig(String json) {
        return object(json, GameConfig.class);
    }

    public static UpdateInfo getHeartbeat(String json) {
        return object(json, UpdateInfo.class);
    }

    public static VersionInfo getUploadVersionVos(String json) {
        return object(json, VersionInfo.class);
    }

    public static FileSource getUploadImageResultVos(String json) {
        return object(json, FileSource.class);
    }

    public static ArrayList<VideoInfo> getVideoes(String json) {
        return list(json, VideoInfo.class);
    }

    /**
     * Plain: the queue UserManager stored as a JSON array.
     */
    public static ArrayList<VideoInfo> getVideoes2(String json) {
        // Unlike getVideoes, the text here is the array itself with no envelope; unreadable text
        // gives an empty list.
        ArrayList<VideoInfo> list = plain(json, TypeToken.getParameterized(ArrayList.class, VideoInfo.class).getType());
        return list == null ? new ArrayList<VideoInfo>() : list;
    }

    /**
     * Plain: the user cache UserManager stored as a JSON object.
     */
    public static Map<String, CachedUserInfo> getUserCacheMap(String json) {
        // Keys of the stored object become the map keys; text that Gson cannot read, or that reads
        // as null, yields an empty HashMap.
        Map<String, CachedUserInfo> map = plain(json, TypeToken.getParameterized(HashMap.class, String.class, CachedUserInfo.class).getType());
        return map == null ? new HashMap<String, CachedUserInfo>() : map;
    }

    /**
     * Plain: an id list UserManager stored as a JSON array.
     */
    public static ArrayList<String> getUserCacheList(String json) {
        ArrayList<String> list = plain(json, TypeToken.getParameterized(ArrayList.class, String.class).getType());
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Plain: the conversations MessageCache stored as a JSON array.
     */
    public static List<ChatConversation> getMessageList(String json) {
        List<ChatConversation> list = plain(json, TypeToken.getParameterized(ArrayList.class, ChatConversation.class).getType());
        return list == null ? new ArrayList<ChatConversation>() : list;
    }

    /**
     * Plain: the text of an RTM message, as ChatMessage.toString() wrote it.
     */
    public static ChatMessage getMessage(String text) {
        // Returns null, not an empty message, when the text is not ChatMessage JSON, so callers
        // must check before using the result.
        return plain(text, ChatMessage.class);
    }

    /**
     * Plain: the description of a whatsapp chat message.
     */
    public static WhatsappInfo getWhatsapp(String text) {
        return plain(text, WhatsappInfo.class);
    }

    public static ArrayList<ChatGift> getChatGiftList(String json) {
        return list(json, ChatGift.class);
    }

    public static ArrayList<GiftItem> getGiftList(String json) {
        return list(json, GiftItem.class);
    }

    public static GiftSendResult getSendGiftRecordVos(String json) {
        return object(json, GiftSendResult.class);
    }

    public static SignInfo getSignVos(String json) {
        return object(json, SignInfo.class);
    }

    public static RechargeInfo getRechargeItem(String json) {
        return object(json, RechargeInfo.class);
    }

    public static ArrayList<RechargeOption> getRechargeList(String json) {
        return list(json, RechargeOption.class);
    }

    public static ArrayList<PaidPlan> getPromo(String json) {
        return list(json, PaidPlan.class);
    }

    public static ArrayList<IconItem> getPayway(String json) {
        return list(json, IconItem.class);
    }

    /**
     * Maps the whole PayOrder and keeps only pay_url; the result is null when the reply or its
     * data object is missing.
     */
    public static String getPayUrl(String json) {
        PayOrder order = object(json, PayOrder.class);
        return order == null ? null : order.pay_url;
    }

    /**
     * Parses the reply again instead of sharing getPayUrl's result, so reading both values costs
     * two parses.
     */
    public static String getOrderId(String json) {
        PayOrder order = object(json, PayOrder.class);
        return order == null ? null : order.order_no;
    }

    /**
     * This method and getLikeStatus both read the "status" member; an absent member gives 0.
     */
    public static int getPayResult(String json) {
        return intValue(json, "status");
    }

    public static int getIsBuy(String json) {
        return intValue(json, "is_buy");
    }

    public static int getHasChatUp(String json) {
        return intValue(json, "has_chat_up");
    }

    public static int getLikeStatus(String json) {
        return intValue(json, "status");
    }

    public static int getTotal(String json) {
        return intValue(json, "total");
    }

    public static ArrayList<Moment> getMoments(String json) {
        return list(json, Moment.class);
    }

    public static ReviewPage getMomentComment(String json) {
        return object(json, ReviewPage.class);
    }

    public static PostDetail getCommentVos(String json) {
        return object(json, PostDetail.class);
    }

    public static ArrayList<VideoTag> getVideoTagList(String json) {
        return list(json, VideoTag.class);
    }

    public static TopicPayload getTopics(String json) {
        return object(json, TopicPayload.class);
    }

    /**
     * The reply to /log/chat: type above 1 marks a gift; resource, intimacy, total_income and
     * reward as the chat screen shows them.
     */
    public static int getReplyType(String json) {
        // A reply without type gives 0, which by the rule above counts as no gift.
        return intValue(json, "type");
    }

    public static String getReplyResource(String json) {
        return stringValue(json, "resource");
    }

    /**
     * A missing intimacy, total_income or reward reads as 0.0 through doubleValue, never as null.
     */
    public static double getReplyIntimacy(String json) {
        return doubleValue(json, "intimacy");
    }

    public static double getReplyTotalIncome(String json) {
        return doubleValue(json, "total_income");
    }

    public static double getReplyReward(String json) {
        return doubleValue(json, "reward");
    }

    public static AnchorStat getAnchorStat(String json) {
        return object(json, AnchorStat.class);
    }

    public static ArrayList<IncomeRecord> getAnchorStatListVos(String json) {
        return list(json, IncomeRecord.class);
    }

    public static ArrayList<OrderItem> getIncomeList(String json) {
        return list(json, OrderItem.class);
    }

    public static ArrayList<CardGameResult> getGameHistoryList(String json) {
        return list(json, CardGameResult.class);
    }

    /**
     * A reply without data gives null, not an ApplyInfo with status 0.
     */
    public static ApplyInfo getApplyzhubo(String json) {
        return object(json, ApplyInfo.class);
    }

    public static ArrayList<CallRecord> getCallRecordList(String json) {
        return list(json, CallRecord.class);
    }

    /**
     * Unlike the int helpers, a failed read here gives null, not a CallStatus holding defaults.
     */
    public static CallStatus getCallVos(String json) {
        return object(json, CallStatus.class);
    }

    public static RtcTokenResult getRTCToken(String json) {
        return object(json, RtcTokenResult.class);
    }

    public static CallHeartbeatResult getCallHeartbeatResult(String json) {
        return object(json, CallHeartbeatResult.class);
    }
}
