// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

public class Tournament {
    private final String description;

    Tournament(String description) {
        this.description = description;
    }

    /** The header's tournament part, e.g. "Tournament #3300000001, $10+$1 USD". */
    public String getDescription() {
        return description;
    }
}
