// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

public class SeatPlayer {
    private final Player player;
    private final long stackSize;
    private final int seatNumber;
    private final boolean sittingOut;
    Position position;

    SeatPlayer(Player player, long stackSize, int seatNumber, boolean sittingOut) {
        this.player = player;
        this.stackSize = stackSize;
        this.seatNumber = seatNumber;
        this.sittingOut = sittingOut;
    }

    public Player getPlayer() {
        return player;
    }

    public long getStackSize() {
        return stackSize;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    /** Null for a seat sitting out. */
    public Position getPosition() {
        return position;
    }

    public boolean isSittingOut() {
        return sittingOut;
    }
}
