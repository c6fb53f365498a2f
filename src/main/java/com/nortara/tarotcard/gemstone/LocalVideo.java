/*
 * Record of one downloaded video, its daily counts and its file path.
 */
package com.nortara.tarotcard.gemstone;

public class LocalVideo {
    public String url;
    public String bundleId;
    public String linkUrl;
    public String filePath;
    public int clickNum;
    public int showNum;
}
