/*
 * Mutable holder for a base URL, an integer file type and an origin string, with public fields and
 * pass-through accessors; no value is checked or normalized.
 */
package app.chat.api.model;

public class FileSource {
    public String base_url;
    public int file_type;
    public String origin;

    public String getBase_url() {
        return base_url;
    }

    public int getFile_type() {
        return file_type;
    }

    public String getOrigin() {
        return origin;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
