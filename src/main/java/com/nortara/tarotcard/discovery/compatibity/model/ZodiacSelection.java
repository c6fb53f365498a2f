package com.nortara.tarotcard.discovery.compatibity.model;

/**
 * One slot of the compatibility picker: zodiac 0 (Aries) to 11 (Pisces), gender 0 male or 1
 * female, and whether the slot has been chosen.
 */
public class ZodiacSelection {
    public boolean selected;
    public int zodiac;
    public int gender;
}
