// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

/** One "collected ... from pot" line. */
public class Result {
    private final Player player;
    private final long amount;

    Result(Player player, long amount) {
        this.player = player;
        this.amount = amount;
    }

    public Player getPlayer() {
        return player;
    }

    public long getAmount() {
        return amount;
    }
}
