// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

/** Seat positions; the cut-off seats count back from the button in this order. */
public enum Position {
    BUTTON, SMALL_BLIND, BIG_BLIND, CUT_OFF, CUT_OFF_MINUS_1, CUT_OFF_MINUS_2, CUT_OFF_MINUS_3,
    CUT_OFF_MINUS_4, CUT_OFF_MINUS_5, CUT_OFF_MINUS_6, CUT_OFF_MINUS_7
}
