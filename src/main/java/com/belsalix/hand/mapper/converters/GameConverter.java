/*
 * Turns a parser game value into the schema Game enum by matching substrings of its uppercase
 * name. The first check that matches decides the result, so longer and more specific names are
 * tested before shorter names they contain. Inputs that match nothing, and null, return null.
 */
package com.belsalix.hand.mapper.converters;

import com.belsalix.hand.schema.entities.Game;

/**
 * Converter dedicated to Game mapping between PokerCopilot parser values
 * and BelsaLix schema values.
 */
public class GameConverter {
    public static Game fromPcpToBelsaLix(Object pcpGame) {
        if (pcpGame == null) return null;
        // Enum values use name(), so an overridden toString() on the enum does not affect
        // matching; other objects fall back to toString().
        String s = pcpGame instanceof Enum<?> ? ((Enum<?>) pcpGame).name() : pcpGame.toString();
        s = s.toUpperCase();
        // Normalize by removing the CAP_ prefix used by game variants
        s = s.replaceFirst("^CAP_", "");

        // Map to supported BelsaLix Game enum
        if (s.contains("HI_LO_POT_LIMIT_OMAHA_COURCHEVEL")) return Game.HI_LO_OMAHA_COURCHEVEL;
        // The 6 and 5 variants must come before the plain form, because "HI_LO_POT_LIMIT_OMAHA_6"
        // also contains "HI_LO_POT_LIMIT_OMAHA" and would otherwise map to HI_LO_OMAHA.
        if (s.contains("HI_LO_POT_LIMIT_OMAHA_6")) return Game.HI_LO_OMAHA_6;
        if (s.contains("HI_LO_POT_LIMIT_OMAHA_5")) return Game.HI_LO_OMAHA_5;
        if (s.contains("HI_LO_POT_LIMIT_OMAHA")) return Game.HI_LO_OMAHA;
        if (s.contains("HI_LO_LIMIT_OMAHA_6") || s.contains("HI_LO_NO_LIMIT_OMAHA_6")) return Game.HI_LO_OMAHA_6;
        if (s.contains("HI_LO_LIMIT_OMAHA_5") || s.contains("HI_LO_NO_LIMIT_OMAHA_5")) return Game.HI_LO_OMAHA_5;
        if (s.contains("HI_LO_LIMIT_OMAHA")) return Game.HI_LO_OMAHA;
        if (s.contains("HI_LO_NO_LIMIT_OMAHA")) return Game.HI_LO_OMAHA;

        if (s.contains("HI_LO_OMAHA_COURCHEVEL")) return Game.HI_LO_OMAHA_COURCHEVEL;
        if (s.contains("HI_LO_OMAHA_6")) return Game.HI_LO_OMAHA_6;
        if (s.contains("HI_LO_OMAHA_5")) return Game.HI_LO_OMAHA_5;
        if (s.contains("HI_LO_OMAHA")) return Game.HI_LO_OMAHA;

        // Placed after all the HI_LO checks because every HI_LO name contains "OMAHA"; moving
        // these up would drop the hi-lo distinction.
        if (s.contains("OMAHA_COURCHEVEL")) return Game.OMAHA_COURCHEVEL;
        if (s.contains("OMAHA_6")) return Game.OMAHA_6;
        if (s.contains("OMAHA_5")) return Game.OMAHA_5;
        if (s.contains("OMAHA")) return Game.OMAHA;

        // Any name containing "HOLDEM", whatever its limit prefix, maps to TEXAS_HOLDEM.
        if (s.contains("TEXAS_HOLDEM") || s.contains("HOLDEM")) return Game.TEXAS_HOLDEM;

        // Callers get null for both a null input and an unrecognised name.
        return null; // Unknown game
    }
}
