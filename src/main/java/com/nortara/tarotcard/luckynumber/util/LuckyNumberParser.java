/*
 * Turns a JSON array into a list of ints.
 */
package com.nortara.tarotcard.luckynumber.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LuckyNumberParser {

    /**
     * Stops at the first element that getInt cannot read and keeps what came before it. For
     * example, [3, "x", 7] gives [3], while a numeric string such as "7" is read as 7.
     */
    public static List<Integer> parseNumbers(JSONArray jsonArray) {
        List<Integer> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
        }
        return list;
    }
}
