/*
 * Player extended with the hero's hole cards and their description; the hero's JSON therefore also
 * holds every Player key, such as the Bounty a tournament test reads.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Hero extends Player {
    @JsonProperty("HoleCards")
    private List<Card> holeCards;
    @JsonProperty("HoleCardDescription")
    private String holeCardDescription;

    public List<Card> getHoleCards() {
        return holeCards;
    }

    public void setHoleCards(List<Card> holeCards) {
        this.holeCards = holeCards;
    }

    public void setHoleCardDescription(String holeCardDescription) {
        this.holeCardDescription = holeCardDescription;
    }
}
