/*
 * Stand-in for the outside HTTP client's request headers.
 */
package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeader {

    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
