/*
 * Holds one server entry as id, name and description strings, set once in the constructor.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one MetaTrader server
 */
public class MetaTraderServerElement {

    private final String description;
    private final String id;
    private final String name;

    public MetaTraderServerElement(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
