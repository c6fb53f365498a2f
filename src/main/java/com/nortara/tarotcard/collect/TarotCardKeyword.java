/*
 * Data holder for a tarot card's id, name and keyword strings; @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.nortara.tarotcard.collect;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class TarotCardKeyword {
    public String id;
    public String name;
    public List<String> keywords;
}
