package app.chat.api.model;

/**
 * Holds version information: a download URL, a version name and two int flags, force_upgrade and
 * need_to_upgrade, each with a plain getter and setter. The flags are raw ints, and this class
 * attaches no meaning to any value.
 */
public class VersionInfo {

    public String download_url;
    public int force_upgrade;
    public int need_to_upgrade;
    public String version_name;

    public String getDownload_url() {
        return download_url;
    }

    public int getForce_upgrade() {
        return force_upgrade;
    }

    public int getNeed_to_upgrade() {
        return need_to_upgrade;
    }
    public String getVersion_name() {
        return version_name;
    }


    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setForce_upgrade(int force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public void setNeed_to_upgrade(int need_to_upgrade) {
        this.need_to_upgrade = need_to_upgrade;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
