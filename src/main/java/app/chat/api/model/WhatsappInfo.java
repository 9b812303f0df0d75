package app.chat.api.model;

/**
 * The contact a whatsapp chat message carries in its description.
 */
public class WhatsappInfo {
    public String whatsapp;

    public String getWhatsapp() {
        return whatsapp;
    }
}
