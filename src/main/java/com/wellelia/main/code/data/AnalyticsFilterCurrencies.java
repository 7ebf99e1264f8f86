/*
 * Fixed catalogue of instrument filters for analytics. getItems builds an ordered map from a
 * lowercase request key to a display label, and getRequest joins the keys into one comma-separated
 * value. Because the map is a LinkedHashMap, its insertion order fixes both the order in which
 * items are listed and the order of keys in the request string. Each call builds a new map, so a
 * caller can remove entries from it and pass the smaller map to getRequest(items) without
 * affecting later calls.
 */
package com.wellelia.main.code.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsFilterCurrencies {

    /**
     * Keys are the values that go into the request; labels are written literally rather than read
     * from string resources, so they read the same in every locale. A new entry here is also added
     * to the default request. A repeated key would replace the earlier label but keep its first
     * position.
     */
    public static LinkedHashMap<String, String> getItems() {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        result.put("eurusd", "EURUSD");
        result.put("gbpusd", "GBPUSD");
        result.put("usdjpy", "USDJPY");
        result.put("audusd", "AUDUSD");
        result.put("nzdusd", "NZDUSD");
        result.put("usdcad", "USDCAD");
        result.put("usdchf", "USDCHF");
        result.put("eurjpy", "EURJPY");
        result.put("gbpjpy", "GBPJPY");
        result.put("audjpy", "AUDJPY");
        result.put("eurgbp", "EURGBP");
        result.put("usdtry", "USDTRY");
        result.put("eurtry", "EURTRY");
        result.put("gbptry", "GBPTRY");
        result.put("silver", "Silver");
        result.put("brent", "BRENT");
        result.put("uscrude", "USCrude");
        result.put("gold", "Gold");
        result.put("stocks", "Stocks");
        result.put("ftse", "FTSE");
        result.put("fdax", "FDAX");
        result.put("sx5e", "SX5E");
        result.put("spx", "SPX");
        result.put("ym", "YM");
        result.put("cac", "CAC");
        result.put("nq", "NQ");
        result.put("audcad", "AUDCAD");
        result.put("audchf", "AUDCHF");
        result.put("audnzd", "AUDNZD");
        result.put("cadchf", "CADCHF");
        result.put("cadjpy", "CADJPY");
        result.put("chfjpy", "CHFJPY");
        result.put("euraud", "EURAUD");
        result.put("eurcad", "EURCAD");
        result.put("eurchf", "EURCHF");
        result.put("eurnzd", "EURNZD");
        result.put("eurpln", "EURPLN");
        result.put("eurrub", "EURRUB");
        result.put("gbpaud", "GBPAUD");
        result.put("gbpcad", "GBPCAD");
        result.put("gbpchf", "GBPCHF");
        result.put("gbpdkk", "GBPDKK");
        result.put("gbpnzd", "GBPNZD");
        result.put("gbpsek", "GBPSEK");
        result.put("gbpzar", "GBPZAR");
        result.put("nzdjpy", "NZDJPY");
        result.put("usdcnh", "USDCNH");
        result.put("usdczk", "USDCZK");
        result.put("usddkk", "USDDKK");
        result.put("usdhuf", "USDHUF");
        result.put("usdmxn", "USDMXN");
        result.put("usdnok", "USDNOK");
        result.put("usdpln", "USDPLN");
        result.put("usdrub", "USDRUB");
        result.put("usdsek", "USDSEK");
        result.put("usdsgd", "USDSGD");
        result.put("usdzar", "USDZAR");
        result.put("hk50", "HK50");
        result.put("ni225", "NI225");
        result.put("ibex35", "IBEX35");
        result.put("asx200", "ASX200");
        result.put("gbpnok", "GBPNOK");
        result.put("usdils", "USDILS");
        result.put("xptusd", "XPTUSD");
        result.put("xpdusd", "XPDUSD");
        result.put("ned25", "NED25");
        result.put("swiss20", "SWISS20");
        result.put("bitcoin", "Bitcoin");
        result.put("ethereum", "Ethereum");
        result.put("ethusd", "ETHUSD");
        result.put("bchbtc", "BCHBTC");
        result.put("bcheth", "BCHETH");
        result.put("bchusd", "BCHUSD");
        result.put("dshbtc", "DSHBTC");
        result.put("dshusd", "DSHUSD");
        result.put("etcbtc", "ETCBTC");
        result.put("etcusd", "ETCUSD");
        result.put("btcusd", "BTCUSD");
        result.put("ethbtc", "ETHBTC");
        result.put("ethltc", "ETHLTC");
        result.put("ltcbtc", "LTCBTC");
        result.put("ltcusd", "LTCUSD");
        result.put("xmrbtc", "XMRBTC");
        result.put("xmrusd", "XMRUSD");
        result.put("xrpusd", "XRPUSD");
        result.put("xaiusd", "XAIUSD");
        result.put("zecbtc", "ZECBTC");
        result.put("zecusd", "ZECUSD");
        return result;
    }

    /**
     * Request for every instrument, in map order: it starts "eurusd,gbpusd,usdjpy,..." and ends
     * "...,zecbtc,zecusd".
     */
    public static String getRequest() {
        return getRequest(getItems());
    }

    /**
     * Only keys are joined and labels are dropped; for example {eurusd=EURUSD, gold=Gold} gives
     * "eurusd,gold". Keys are appended without escaping, so a key that contains a comma would read
     * as two keys.
     */
    public static String getRequest(LinkedHashMap<String, String> items) {
        // A null map and an empty map both give an empty string rather than an exception.
        if (items == null || items.size() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            // A comma goes before every key except the first, which is detected by the builder
            // still being empty. If the first key were empty, the builder would stay empty and no
            // comma would follow it.
            if (result.length() != 0) {
                result.append(",");
            }
            result.append(item.getKey());
        }
        return result.toString();
    }
}
