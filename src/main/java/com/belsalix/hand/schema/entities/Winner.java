/*
 * One player's winnings; split-pot shares are summed, so 30 from each of two pots gives 60.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Winner {
    @JsonProperty("Player")
    private String player;
    @JsonProperty("Amount")
    private double amount;

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
