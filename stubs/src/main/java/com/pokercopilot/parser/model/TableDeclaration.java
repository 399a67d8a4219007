// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

/**
 * The header's game and stakes. No-limit and pot-limit stakes are the blinds; limit stakes are the
 * small and big bet, and the blinds are half the small bet and the small bet.
 */
public class TableDeclaration {
    private final GameType gameType;
    private final long lowStake;
    private final long highStake;
    long ante;

    TableDeclaration(GameType gameType, long lowStake, long highStake) {
        this.gameType = gameType;
        this.lowStake = lowStake;
        this.highStake = highStake;
    }

    private boolean isLimit() {
        return gameType.name().replace("HI_LO_", "").startsWith("LIMIT");
    }

    public GameType getGameType() {
        return gameType;
    }

    public long getSmallBlind() {
        return isLimit() ? lowStake / 2 : lowStake;
    }

    public long getBigBlind() {
        return isLimit() ? lowStake : highStake;
    }

    public long getSmallBet() {
        return lowStake;
    }

    public long getBigBet() {
        return highStake;
    }

    /** The ante posted; 0 without antes. */
    public long getAnte() {
        return ante;
    }
}
