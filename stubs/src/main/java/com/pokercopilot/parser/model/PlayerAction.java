// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

/**
 * One action line. Amounts are in hundredths: chips added for a post, call or bet, the street
 * total for a raise, and minus the returned chips for an uncalled bet (a BETS row).
 */
public class PlayerAction {
    private final Player player;
    private final PlayerActionType actionType;
    private final long amount;
    private final boolean allIn;
    private final String description;

    PlayerAction(Player player, PlayerActionType actionType, long amount, boolean allIn, String description) {
        this.player = player;
        this.actionType = actionType;
        this.amount = amount;
        this.allIn = allIn;
        this.description = description;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerActionType getActionType() {
        return actionType;
    }

    public long getAmount() {
        return amount;
    }

    public boolean isAllIn() {
        return allIn;
    }

    /** The text in brackets after a shown hand, e.g. "a pair of Kings"; null otherwise. */
    public String getDescription() {
        return description;
    }
}
