/*
 * Holds one day's horoscope for a zodiac sign: ratings per area, a matching sign for career,
 * friendship and love, and a tip. As an ApiResponse it can be cached and delivered by
 * ConnectionManager.
 */
package net.vallara.api;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HoroscopeData implements ApiResponse {
    /**
     * Pattern for a four-digit year followed by a two-digit month and day, with no separators.
     * toString uses it.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private ZodiacSign sign;
    private Date date;

    /**
     * Ratings are plain ints, and no range is checked here.
     */
    private int careerRatings;
    private int healthRatings;
    private int loveRatings;
    private int moneyRatings;
    private int overallRatings;

    private ZodiacSign careerMatches;
    private ZodiacSign friendshipMatches;
    private ZodiacSign loveMatches;

    private String tip;

    public Date getDate() {
        return date;
    }

    public int getCareerRatings() {
        return careerRatings;
    }

    public int getHealthRatings() {
        return healthRatings;
    }

    public int getLoveRatings() {
        return loveRatings;
    }

    public int getMoneyRatings() {
        return moneyRatings;
    }

    @Override
    public String toString() {
        // A missing date prints as null rather than going through the formatter.
        return "AcbHoroscopeData: {" +
                "type=" + sign +
                ", date=" + (date == null ? null : dateFormat.format(date)) +
                ", careerRatings=" + careerRatings +
                ", healthRatings=" + healthRatings +
                ", loveRatings=" + loveRatings +
                ", moneyRatings=" + moneyRatings +
                ", overallRatings=" + overallRatings +
                ", careerMatches=" + careerMatches +
                ", friendshipMatches=" + friendshipMatches +
                ", loveMatches=" + loveMatches +
                ", tip=" + tip +
                '}';
    }

    /**
     * The index values run from 0 to 11 in declaration order, the same as each constant's
     * ordinal().
     */
    public enum ZodiacSign {
        ARIES(0),
        TAURUS(1),
        GEMINI(2),
        CANCER(3),
        LEO(4),
        VIRGO(5),
        LIBRA(6),
        SCORPIO(7),
        SAGITTARIUS(8),
        CAPRICORN(9),
        AQUARIUS(10),
        PISCES(11);

        private int index;

        ZodiacSign(int i) {
            this.index = i;
        }
    }
}
