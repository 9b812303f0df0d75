package app.chat.core.data.api.model;

/**
 * The RTC token of /tool/get_agora_rtc_token.
 */
public class RtcTokenResult {
    public String token;

    public String getToken() {
        return token;
    }
}
