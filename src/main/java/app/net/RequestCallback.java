/*
 * HttpClient calls these on the main thread, with onFinshed last.
 */
package app.net;

public interface RequestCallback {

    void onStart();

    void onSuccess(String body);

    void onError(int code, String message);

    void onFinshed();
}
