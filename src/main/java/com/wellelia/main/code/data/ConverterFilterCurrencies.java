/*
 * Supplies the fixed list of currency codes offered by the converter's currency filter.
 */
package com.wellelia.main.code.data;

/**
 * Currency filter options of the converter.
 */
public class ConverterFilterCurrencies {

    /**
     * Upper-case ISO 4217 codes, as the rates response names them; they are both the stored
     * values and the labels. A new array is built on every call.
     */
    public static String[] getItems() {
        // Thirty-four codes with no duplicates, so a code alone picks one option.
        return new String[]{
                "USD", "EUR", "GBP", "JPY", "CHF", "AUD", "CAD", "NZD", "CNY", "HKD",
                "SGD", "SEK", "NOK", "DKK", "PLN", "CZK", "HUF", "RON", "BGN", "RUB",
                "UAH", "KZT", "TRY", "ILS", "AED", "SAR", "INR", "IDR", "MYR", "THB",
                "KRW", "ZAR", "MXN", "BRL"};
    }
}
