package net.vallara.ads.base.analytics;

/** An ad chance that started: its ad type, its name and when it began. */
class AdChanceEntry {
    String adType;
    String adChance;
    long startTime;
}
