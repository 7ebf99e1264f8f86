/*
 * Holds one pair's signals for one timeframe: ten indicator codes as ints, plus id, the pair in
 * its server and display forms, a group name, dates, a recommendation string and a favorite flag.
 * The only writers are the constructor and, per the class comment, Gson's reflective field writes;
 * there are no setters. A change such as toggling favorite therefore needs a new element or a JSON
 * round trip.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps the signals of one pair for one timeframe. Indicator codes: 0 none, 1..3 down,
 * 4..6 up, 7 neutral. Fields are not final, as Gson writes them when the element is passed on as
 * JSON.
 */
public class SignalsElement {

    /**
     * The indicator fields each hold one code, 0 to 7. For example, 5 falls in the 4 to 6 range,
     * so it counts as up, and 7 means neutral.
     */
    private int bbands;
    private String date;
    private String dateWithTimezone;
    /**
     * Set only at construction; isFavorite reports it and nothing here updates it.
     */
    private boolean favorite;
    private String groupName;
    private int ichimoku;
    private String id;
    private int ma10;
    private int ma100;
    private int ma20;
    private int ma50;
    private int macd;
    /**
     * Pair as sent by the server, used as key and for favorites.
     */
    private String pair;
    /**
     * Display form of the pair.
     */
    private String pairTitle;
    private String recommendation;
    private int stochastic;
    private int williams;
    private int zigzag;

    /**
     * The indicators come first, in the order ma10, ma20, ma50, ma100, macd, bbands, ichimoku,
     * stochastic, williams, zigzag. All are ints, so a shifted argument compiles and moves a code
     * to the wrong indicator. Pair comes before pairTitle, and favorite is last.
     */
    public SignalsElement(int ma10, int ma20, int ma50, int ma100, int macd, int bbands, int ichimoku, int stochastic, int williams, int zigzag, String id, String pair, String pairTitle, String groupName, String date, String dateWithTimezone, String recommendation, boolean favorite) {
        this.ma10 = ma10;
        this.ma20 = ma20;
        this.ma50 = ma50;
        this.ma100 = ma100;
        this.macd = macd;
        this.bbands = bbands;
        this.ichimoku = ichimoku;
        this.stochastic = stochastic;
        this.williams = williams;
        this.zigzag = zigzag;
        this.id = id;
        this.pair = pair;
        this.pairTitle = pairTitle;
        this.groupName = groupName;
        this.date = date;
        this.dateWithTimezone = dateWithTimezone;
        this.recommendation = recommendation;
        this.favorite = favorite;
    }

    public int getBbands() {
        return bbands;
    }

    public String getDateWithTimezone() {
        return dateWithTimezone;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getIchimoku() {
        return ichimoku;
    }

    public String getId() {
        return id;
    }

    public int getMa10() {
        return ma10;
    }

    public int getMa100() {
        return ma100;
    }

    public int getMa20() {
        return ma20;
    }

    public int getMa50() {
        return ma50;
    }

    public int getMacd() {
        return macd;
    }

    /**
     * Returns the server form, which other code uses as the key; use getPairTitle for display.
     */
    public String getPair() {
        return pair;
    }

    public String getPairTitle() {
        return pairTitle;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public int getStochastic() {
        return stochastic;
    }

    public int getWilliams() {
        return williams;
    }

    public int getZigzag() {
        return zigzag;
    }

    public boolean isFavorite() {
        return favorite;
    }

}
