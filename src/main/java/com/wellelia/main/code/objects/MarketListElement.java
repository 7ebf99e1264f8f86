/*
 * Holds a currency pair's sell and buy values and splits 100 percent between the two sides at
 * construction time.
 */
package com.wellelia.main.code.objects;

import com.wellelia.main.code.managers.Helper;

/**
 * Class that wraps buy and sell values of one currency pair
 */
public class MarketListElement {

    /**
     * Boxed, but every constructor assigns them from ints, so the int getters never unbox null.
     */
    private final Integer buy;
    private final Integer buyPercent;
    private final String pairName;
    private final Integer sell;
    private final Integer sellPercent;

    /**
     * Note that the argument order is sell, then buy, while the fields are declared with buy
     * first.
     */
    public MarketListElement(String pairName, int sell, int buy) {
        this.pairName = pairName;
        this.buy = buy;
        this.sell = sell;
        this.buyPercent = Helper.getDifferenceInPercent(buy, sell);
        // The two shares always sum to 100; for example, a buyPercent of 60 gives a sellPercent of
        // 40.
        this.sellPercent = 100 - this.buyPercent;
    }

    public int getBuy() {
        return buy;
    }

    public int getBuyPercent() {
        return buyPercent;
    }

    public String getPairName() {
        return pairName;
    }

    public int getSell() {
        return sell;
    }

    public int getSellPercent() {
        return sellPercent;
    }
}
