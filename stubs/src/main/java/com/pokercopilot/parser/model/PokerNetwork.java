// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

public enum PokerNetwork {
    POKERSTARS("PokerStars");

    private final String text;

    PokerNetwork(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
