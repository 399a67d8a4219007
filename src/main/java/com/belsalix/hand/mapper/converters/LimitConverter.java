package com.belsalix.hand.mapper.converters;

import com.belsalix.hand.schema.entities.Limit;

/**
 * Converter dedicated to Limit mapping between PokerCopilot parser values
 * and BelsaLix schema values.
 */
public class LimitConverter {
    public static Limit fromPcpToBelsaLix(Object pcpLimit) {
        if (pcpLimit == null) return null;
        // Enums use their constant name, other objects their toString, upper-cased before prefix
        // matching.
        String s = pcpLimit instanceof Enum<?> ? ((Enum<?>) pcpLimit).name() : pcpLimit.toString();
        s = s.toUpperCase();
        // Map by name prefix, including the CAP_ and HI_LO_ variants
        if (s.startsWith("CAP_NO_LIMIT") || s.startsWith("NO_LIMIT") || s.startsWith("HI_LO_NO_LIMIT")) return Limit.NO_LIMIT;
        if (s.startsWith("CAP_POT_LIMIT") || s.startsWith("POT_LIMIT") || s.startsWith("HI_LO_POT_LIMIT")) return Limit.POT_LIMIT;
        // Tested last, since a bare LIMIT prefix is distinct from NO_LIMIT and POT_LIMIT only by
        // leading text; anything unmatched returns null.
        if (s.startsWith("LIMIT") || s.startsWith("HI_LO_LIMIT")) return Limit.FIXED_LIMIT;
        return null; // Unknown
    }
}
