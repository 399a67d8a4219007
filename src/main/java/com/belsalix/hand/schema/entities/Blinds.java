/*
 * Holds a hand's small and big blind amounts; with no getters, Jackson writes the annotated
 * private fields as Small and Big.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Blinds {
    @JsonProperty("Small")
    private double small;
    @JsonProperty("Big")
    private double big;

    public void setSmall(double small) {
        this.small = small;
    }

    public void setBig(double big) {
        this.big = big;
    }
}
