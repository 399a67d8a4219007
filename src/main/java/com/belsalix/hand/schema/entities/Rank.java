package com.belsalix.hand.schema.entities;

/**
 * Card ranks, Ace high: the code as written on a card, the value used for ordering and the full
 * name used in hand descriptions.
 */
public enum Rank {
    /**
     * Ace is only 14, with no low value of 1.
     */
    TWO("2", 2, "Two"),
    THREE("3", 3, "Three"),
    FOUR("4", 4, "Four"),
    FIVE("5", 5, "Five"),
    SIX("6", 6, "Six"),
    SEVEN("7", 7, "Seven"),
    EIGHT("8", 8, "Eight"),
    NINE("9", 9, "Nine"),
    /**
     * Written as "T"; Card also reads "10" as this rank.
     */
    TEN("T", 10, "Ten"),
    JACK("J", 11, "Jack"),
    QUEEN("Q", 12, "Queen"),
    KING("K", 13, "King"),
    ACE("A", 14, "Ace");

    public final String code;
    public final int value;
    public final String fullName;

    Rank(String code, int value, String fullName) {
        this.code = code;
        this.value = value;
        this.fullName = fullName;
    }

    /**
     * Accepts only 2 through 14; any other value throws.
     */
    public static Rank fromValue(int value) {
        for (Rank rank : values()) {
            if (rank.value == value) {
                return rank;
            }
        }
        throw new IllegalArgumentException("No rank with value " + value);
    }
}
