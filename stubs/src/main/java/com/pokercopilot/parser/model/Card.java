// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

public class Card {
    private final String text;

    Card(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
