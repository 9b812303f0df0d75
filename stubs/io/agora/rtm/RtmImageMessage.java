// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service).
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {

    private final String mediaId;
    private final int width;
    private final int height;
    private byte[] thumbnail;
    private int thumbnailWidth;
    private int thumbnailHeight;

    /**
     * Width and height are fixed here at creation; the SDK's image message also lets them be set
     * afterwards.
     */
    RtmImageMessage(String mediaId, int width, int height) {
        this.mediaId = mediaId;
        this.width = width;
        this.height = height;
        messageType = 4;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    @Override
    RtmMessage blank() {
        RtmImageMessage copy = new RtmImageMessage(mediaId, width, height);
        copy.thumbnail = thumbnail;
        copy.thumbnailWidth = thumbnailWidth;
        copy.thumbnailHeight = thumbnailHeight;
        return copy;
    }
}
