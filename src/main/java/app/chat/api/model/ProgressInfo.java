package app.chat.api.model;

/**
 * Wraps a single integer progress value given at construction.
 */
public class ProgressInfo {

    public int progress = 0;
    public ProgressInfo(int progress){
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

}
