/*
 * Serializable holder for two strings, first and second, read and written through plain getters
 * and setters. Both fields stay null until set.
 */
package app.ads;

import java.io.Serializable;

public class  StringPair  implements Serializable {
    String first, second;

    public  String getSecond() {
        return second;
    }

    public  void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    // Accepts a value without storing it.
    public void discard(String value) {
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
