// Stand-in for the Agora RTM SDK interface of this name (no native code, no cloud service).
package io.agora.rtm;

public interface ResultCallback<T> {

    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
