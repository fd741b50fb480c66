/*
 * One mutable string with a getter and a setter; no parsing happens here.
 */
package app.ads;

/**
 * Holds one server response body until it is parsed.
 */
public class ResponseParser {
    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
