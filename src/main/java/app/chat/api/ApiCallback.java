/*
 * Turns the network layer's request callback into parsed API outcomes: onSuccess parses the body,
 * passes code 0 to success, and for any other code calls cError and then onError. The other hooks
 * are empty defaults for subclasses to override.
 */
package app.chat.api;

import app.net.RequestCallback;

public abstract class ApiCallback implements RequestCallback {

    @Override
    public void onStart() {

    }

    @Override
    public void onFinshed() {

    }

    @Override
    public void onSuccess(String responseInfo) {
        try {
            UserAdapter result = ResponseParser.getResult(responseInfo);
            // An unparseable body produces no callback at all. Exceptions from parsing or from
            // subclass handlers are caught and printed.
            if(result == null){return;}
            savaToken(result);
            if(result.getCode() == 0){
                success(responseInfo);
            }else{
                cError(result,responseInfo);
                onError(result.getCode(),result.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    private void savaToken(UserAdapter result){
    }

    @Override
    public void onError(int errCode, String msg) {

    }

    public abstract void success(String responseInfo);

    public void cError(UserAdapter result, String responseInfo){

    }


}
