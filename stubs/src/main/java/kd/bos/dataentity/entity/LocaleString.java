/*
 * Stand-in for the platform's multi-language text: language code to text, zh_CN being current.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {

    public static final String CURRENT = "zh_CN";

    public String getLocaleValue() {
        return get(CURRENT);
    }

    @Override
    public String toString() {
        return getOrDefault(CURRENT, "");
    }
}
