/*
 * One player's shown cards and their description; Jackson writes each Card as its text through the
 * card's JsonValue method, and reads these private fields through their annotations.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The cards a player showed, with their description.
 */
public class Hand {
    @JsonProperty("Cards")
    private List<Card> cards;
    @JsonProperty("Description")
    private String description;

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
