package com.wellelia.main.code.objects;

/**
 * Class that wraps one element for single currency
 */
public class CurrencyConverterElement {

    private final Float price;
    private final String currency;
    private final String currencyName;
    /**
     * Not set by the constructor; stays null until setCalc is called.
     */
    private String calc;

    public CurrencyConverterElement(Float price, String currency, String currencyName) {
        this.price = price;
        this.currency = currency;
        this.currencyName = currencyName;
    }

    /**
     * Copies price, currency and currencyName only; the copy's calc starts as null.
     */
    public CurrencyConverterElement cloneObject() {
        return new CurrencyConverterElement(getPrice(), getCurrency(), getCurrencyName());
    }

    public String getCalc() {
        return calc;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * Returns the boxed Float as stored, so it may be null.
     */
    public Float getPrice() {
        return price;
    }

    /**
     * Diese Methode wird benötigt um die ausgerechneten Werte für die Ausgabe zu speichert
     *
     * @param calc Ausgerechnete Währung
     */
    public void setCalc(String calc) {
        this.calc = calc;
    }

}
