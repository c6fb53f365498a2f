/*
 * Joins a Map's entries as key:value pairs separated by commas, in the map's iteration order;
 * anything that isn't a Map, null included, gives an empty string.
 */
package net.vallara.ads.base;

import java.util.Map;

/** Targeting values as ad request keywords: {"age": 20, "gender": "f"} gives "age:20,gender:f". */
public class KeywordBuilder {

    public static String build(Object targeting) {
        StringBuilder keywords = new StringBuilder();
        if (targeting instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) targeting).entrySet()) {
                if (keywords.length() > 0) {
                    keywords.append(',');
                }
                keywords.append(entry.getKey()).append(':').append(entry.getValue());
            }
        }
        return keywords.toString();
    }
}
