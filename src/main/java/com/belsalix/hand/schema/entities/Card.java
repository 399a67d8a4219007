package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A playing card such as "Ah" or "Td" ("10d" is read as well). Cards order by rank value, and
 * are written to JSON as their text.
 */
public class Card implements Comparable<Card> {
    public final Rank rank;
    public final Suit suit;

    /**
     * Everything before the last character is the rank and the last character is the suit, so
     * "10d" gives rank "10", read as "T", and suit 'd'. Ranks are matched in upper case and suits
     * in lower case, so "ah" and "AH" are both rejected.
     */
    public Card(String text) {
        if (text == null || text.length() < 2) {
            throw new IllegalArgumentException("Invalid card: " + text);
        }
        String rankCode = text.substring(0, text.length() - 1);
        char suitCode = text.charAt(text.length() - 1);
        Rank foundRank = null;
        for (Rank r : Rank.values()) {
            if (r.code.equals(rankCode.equals("10") ? "T" : rankCode)) {
                foundRank = r;
            }
        }
        Suit foundSuit = null;
        for (Suit s : Suit.values()) {
            if (s.code == suitCode) {
                foundSuit = s;
            }
        }
        // An unknown rank or suit code fails here rather than leaving a field null.
        if (foundRank == null || foundSuit == null) {
            throw new IllegalArgumentException("Invalid card: " + text);
        }
        this.rank = foundRank;
        this.suit = foundSuit;
    }

    /**
     * Only the rank is compared, so "Kh" and "Kd" compare as equal.
     */
    @Override
    public int compareTo(Card other) {
        return Integer.compare(rank.value, other.rank.value);
    }

    @JsonValue
    @Override
    public String toString() {
        return rank.code + suit.code;
    }
}
