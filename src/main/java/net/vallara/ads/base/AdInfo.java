package net.vallara.ads.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One vendor entry of a placement, as the ads config lists it: the vendor name (which names its
 * adapter), the vendor's placement ids and its options.
 */
public class AdInfo {

    public static class Vendor {
        private final String name;

        Vendor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class BannerSize {
        private final int width;
        private final int height;

        BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final String placementName;
    private final String adType;
    private final Map<String, Object> configMap;
    private final Vendor vendor;
    private final String[] placementIds;
    private int expireSeconds;

    public AdInfo(String placementName, String adType, Map<String, Object> configMap) {
        this.placementName = placementName;
        this.adType = adType;
        this.configMap = configMap;
        this.vendor = new Vendor(String.valueOf(configMap.get("Name")));
        Object ids = configMap.get("Ids");
        List<String> list = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                list.add(String.valueOf(id));
            }
        }
        this.placementIds = list.toArray(new String[0]);
        Object expire = configMap.get("ExpireSeconds");
        this.expireSeconds = expire instanceof Number ? ((Number) expire).intValue() : 0;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getAdType() {
        return adType;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public String getVendorName() {
        return vendor.getName();
    }

    public String[] getPlacementIds() {
        return placementIds;
    }

    public String[] getAdIds() {
        return placementIds;
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public boolean isBidding() {
        return Boolean.TRUE.equals(configMap.get("Bidding"));
    }

    public boolean isVideoEnabled() {
        return !Boolean.FALSE.equals(configMap.get("Video"));
    }

    public boolean isImageEnabled() {
        return !Boolean.FALSE.equals(configMap.get("Image"));
    }

    /** Native ad categories the vendor entry accepts: 1 app install, 2 content (both if unset). */
    public boolean supportsCategory(int category) {
        Object categories = configMap.get("Categories");
        return !(categories instanceof List) || ((List<?>) categories).contains(category)
                || ((List<?>) categories).contains((double) category);
    }

    public String getContentUrl() {
        Object url = configMap.get("ContentUrl");
        return url == null ? null : url.toString();
    }

    public Object getTargetingParams() {
        return configMap.get("Targeting");
    }

    /** The conditions a request needs (a map such as {"Network": "wifi"}), or null for none. */
    public Object getRequestConditions() {
        return configMap.get("Conditions");
    }

    public BannerSize getAdSize() {
        Object size = configMap.get("Size");
        if (size instanceof List && ((List<?>) size).size() == 2) {
            List<?> wh = (List<?>) size;
            return new BannerSize(((Number) wh.get(0)).intValue(), ((Number) wh.get(1)).intValue());
        }
        return new BannerSize(320, 50);
    }

    /**
     * The adapter's defaults: the expiry in seconds applies unless the config gives one. The other
     * limits tune the vendor's own caching, which this framework leaves to its placement pool.
     */
    public void setDefaults(int expireSeconds, int... limits) {
        if (this.expireSeconds <= 0) {
            this.expireSeconds = expireSeconds;
        }
    }

    public long getExpireMillis() {
        return expireSeconds * 1000L;
    }
}
