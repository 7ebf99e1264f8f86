package com.wellelia.main.code.objects;

/**
 * Like StrategiesInfoResponse, success is 0 and failure is 1.
 */
public class AnalyticsDetailsResponse {

    /**
     * These are the values for condition; no code here limits condition to them, and the
     * constructors accept any int.
     */
    public static final int PARSE_SUCCESS = 0;
    public static final int PARSE_FAIL = 1;

    /**
     * Every string field is set once in the constructor and never changed, so an instance can be
     * shared without copying.
     */
    private final String altInPoints;
    private final String altKeyLevels;
    private final String altRecommendation;
    private final String altRevPoints;
    private final String altStopLoss;
    private final String altTakeProfit;
    private final int condition;
    private final String createdAt;
    private final String directionIndex;
    private final String id;
    private final String img;
    private final String inPoints;
    private final String keyLevels;
    private final String lang;
    private final String pair;
    private final String recommendation;
    private final String revPoints;
    private final String shortText;
    private final String stopLoss;
    private final String takeProfit;
    private final String text;
    private final String title;
    private final String type;
    private final String typeIndex;

    /**
     * The arguments come in a different order from the fields, and all of them but condition are
     * Strings, so two swapped arguments still compile and go into the wrong fields. Condition is
     * the 22nd argument, just before img and shortText.
     */
    public AnalyticsDetailsResponse(String id, String title, String text, String pair, String typeIndex, String type, String directionIndex, String recommendation, String inPoints, String takeProfit, String stopLoss, String keyLevels, String revPoints, String altRecommendation, String altInPoints, String altTakeProfit, String altStopLoss, String altKeyLevels, String altRevPoints, String lang, String createdAt, int condition, String img, String shortText) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.pair = pair;
        this.typeIndex = typeIndex;
        this.type = type;
        this.directionIndex = directionIndex;
        this.recommendation = recommendation;
        this.inPoints = inPoints;
        this.takeProfit = takeProfit;
        this.stopLoss = stopLoss;
        this.keyLevels = keyLevels;
        this.revPoints = revPoints;
        this.altRecommendation = altRecommendation;
        this.altInPoints = altInPoints;
        this.altTakeProfit = altTakeProfit;
        this.altStopLoss = altStopLoss;
        this.altKeyLevels = altKeyLevels;
        this.altRevPoints = altRevPoints;
        this.lang = lang;
        this.createdAt = createdAt;
        this.condition = condition;
        this.img = img;
        this.shortText = shortText;
    }

    /**
     * For a result without data: every getter except getCondition returns null.
     */
    public AnalyticsDetailsResponse(int condition) {
        // The only non-null argument sits in the condition slot, the 22nd of 24, so that
        // getCondition carries the outcome while the 23 string fields stay null.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, condition, null, null);
    }

    public String getAltInPoints() {
        return altInPoints;
    }

    public String getAltKeyLevels() {
        return altKeyLevels;
    }

    public String getAltRecommendation() {
        return altRecommendation;
    }

    public String getAltRevPoints() {
        return altRevPoints;
    }

    public String getAltStopLoss() {
        return altStopLoss;
    }

    public String getAltTakeProfit() {
        return altTakeProfit;
    }

    public int getCondition() {
        return condition;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDirectionIndex() {
        return directionIndex;
    }

    public String getId() {
        return id;
    }

    public String getInPoints() {
        return inPoints;
    }

    public String getKeyLevels() {
        return keyLevels;
    }

    public String getLang() {
        return lang;
    }

    public String getPair() {
        return pair;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getRevPoints() {
        return revPoints;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public String getTakeProfit() {
        return takeProfit;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeIndex() {
        return typeIndex;
    }

}
