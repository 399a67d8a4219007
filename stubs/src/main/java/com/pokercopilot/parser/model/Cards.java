// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

public class Cards {
    private final Card[] cards;

    Cards(Card[] cards) {
        this.cards = cards;
    }

    public Card[] getCards() {
        return cards;
    }
}
