/*
 * Turns a parser seat position into a readable position name for a given table size. The public
 * method first reduces the enum to an intermediate key string through the private lookup. It
 * returns the button and blinds unchanged and maps each cut-off offset to a name chosen by table
 * size. Null comes back for a null or unlisted position, for any cut-off offset at tables of three
 * or fewer, and for an offset too far from the button for the table size.
 */
package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Position;

/**
 * Holds only static methods and no state, so callers use it without creating an instance.
 */
public class PositionLabeller {

    /**
     * Maps each listed enum constant to a fixed key that the public method later compares with
     * equals. A null input returns null before the switch, which would otherwise throw a
     * NullPointerException on a null enum.
     */
    private static String getPcpPositionKey(Position pcpPosition) {
        if (pcpPosition == null) {
            return null;
        }

        switch (pcpPosition) {
            case BUTTON:
                return "Button";
            case SMALL_BLIND:
                return "Small Blind";
            case BIG_BLIND:
                return "Big Blind";
            case CUT_OFF:
                return "Cut-off";
            case CUT_OFF_MINUS_1:
                return "Cut-off - 1";
            case CUT_OFF_MINUS_2:
                return "Cut-off - 2";
            case CUT_OFF_MINUS_3:
                return "Cut-off - 3";
            case CUT_OFF_MINUS_4:
                return "Cut-off - 4";
            case CUT_OFF_MINUS_5:
                return "Cut-off - 5";
            case CUT_OFF_MINUS_6:
                return "Cut-off - 6";
            default:
                return null; // Return null for unknown positions
        }
    }

    /**
     * The button and blinds keep their names at every table size. For cut-off offsets, the seat
     * named Under the Gun is table size minus four seats before the cut-off, capped at six from
     * ten players up. For example, a 9-player table maps Cut-off - 5 to Under the Gun, while at 6
     * players the same key matches no branch and yields null.
     */
    public static String getStandardNameFromPcpPosition(Position pcpPosition, int tableSize) {
        String pcpKey = getPcpPositionKey(pcpPosition);

        if (pcpKey == null) {
            return null; // Return null if position is not recognized
        }

        // Handle special cases where we don't have to deal with "Cut-off" positions
        if (pcpKey.equals("Button")) {
            return "Button";
        } else if (pcpKey.equals("Small Blind")) {
            return "Small Blind";
        } else if (pcpKey.equals("Big Blind")) {
            return "Big Blind";
        }

        // For the Cut-off positions, determine the standard name based on table size
        if (tableSize <= 3) {
            // For tables with fewer than 4 players, only the button and blinds exist, handled above
            return null;
        } else if (tableSize >= 10) {
            // Full-ring tables
            if (pcpKey.equals("Cut-off - 6")) return "Under the Gun";
            else if (pcpKey.equals("Cut-off - 5")) return "Under the Gun Plus 1";
            else if (pcpKey.equals("Cut-off - 4")) return "Under the Gun Plus 2";
            else if (pcpKey.equals("Cut-off - 3")) return "Under the Gun Plus 3";
            else if (pcpKey.equals("Cut-off - 2")) return "Middle Position";
            else if (pcpKey.equals("Cut-off - 1")) return "Hijack";
            else if (pcpKey.equals("Cut-off")) return "Cutoff";
        } else if (tableSize == 9) {
            // 9-player table
            if (pcpKey.equals("Cut-off - 5")) return "Under the Gun";
            else if (pcpKey.equals("Cut-off - 4")) return "Under the Gun Plus 1";
            else if (pcpKey.equals("Cut-off - 3")) return "Under the Gun Plus 2";
            else if (pcpKey.equals("Cut-off - 2")) return "Middle Position";
            else if (pcpKey.equals("Cut-off - 1")) return "Hijack";
            else if (pcpKey.equals("Cut-off")) return "Cutoff";
        } else if (tableSize == 8) {
            // 8-player table
            if (pcpKey.equals("Cut-off - 4")) return "Under the Gun";
            else if (pcpKey.equals("Cut-off - 3")) return "Under the Gun Plus 1";
            else if (pcpKey.equals("Cut-off - 2")) return "Middle Position";
            else if (pcpKey.equals("Cut-off - 1")) return "Hijack";
            else if (pcpKey.equals("Cut-off")) return "Cutoff";
        } else if (tableSize == 7) {
            // 7-player table
            if (pcpKey.equals("Cut-off - 3")) return "Under the Gun";
            else if (pcpKey.equals("Cut-off - 2")) return "Middle Position";
            else if (pcpKey.equals("Cut-off - 1")) return "Hijack";
            else if (pcpKey.equals("Cut-off")) return "Cutoff";
        } else if (tableSize == 6) {
            // 6-player table
            if (pcpKey.equals("Cut-off - 2")) return "Under the Gun";
            else if (pcpKey.equals("Cut-off - 1")) return "Middle Position";
            else if (pcpKey.equals("Cut-off")) return "Cutoff";
        } else if (tableSize == 5) {
            // 5-player table
            if (pcpKey.equals("Cut-off - 1")) return "Under the Gun";
            else if (pcpKey.equals("Cut-off")) return "Cutoff";
        } else if (tableSize == 4) {
            // 4-player table
            if (pcpKey.equals("Cut-off")) return "Under the Gun";
        }

        // Reached when a cut-off key has no entry for the table size; for example, Cut-off - 1 at
        // a 4-player table ends here.
        return null; // Return null for unknown positions
    }


}
