package com.belsalix.hand.schema.entities;

/**
 * Card suits with the one-letter code written on a card.
 */
public enum Suit {
    /**
     * Codes are lower case and are matched exactly by Card.
     */
    HEARTS('h'),
    DIAMONDS('d'),
    CLUBS('c'),
    SPADES('s');

    public final char code;

    Suit(char code) {
        this.code = code;
    }
}
