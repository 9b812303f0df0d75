/*
 * The contract HttpClient reads: headers through getBuilder, and ordered parameters through
 * getRequestParameter.
 */
package app.net;

import app.http.header.RequestHeaders;

import java.util.LinkedHashMap;

public abstract class BaseRequest {

    public abstract void addParam(String key, Object value);

    public abstract void setAddHeader(String key, String value);

    public abstract RequestHeaders getBuilder();

    public abstract LinkedHashMap<String, Object> getRequestParameter();
}
