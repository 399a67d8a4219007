/*
 * Final pot, each shown hand keyed by player name, a per-player winners list and one overall
 * Winner; when nobody collected, the tests expect Winners to stay null and Winner to have a null
 * Player.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class Showdown {
    @JsonProperty("Pot")
    private double pot;
    @JsonProperty("Hands")
    private Map<String, Hand> hands;
    @JsonProperty("Winners")
    private List<Winner> winners;
    @JsonProperty("Winner")
    private Winner winner;

    public void setPot(double pot) {
        this.pot = pot;
    }

    public void setHands(Map<String, Hand> hands) {
        this.hands = hands;
    }

    public void setWinners(List<Winner> winners) {
        this.winners = winners;
    }

    public void setWinner(Winner winner) {
        this.winner = winner;
    }
}
