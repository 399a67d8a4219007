/*
 * Poker variants a hand can be; Jackson writes each constant by its name.
 */
package com.belsalix.hand.schema.entities;

public enum Game {
    TEXAS_HOLDEM, OMAHA, OMAHA_5, OMAHA_6, OMAHA_COURCHEVEL, HI_LO_OMAHA, HI_LO_OMAHA_5, HI_LO_OMAHA_6, HI_LO_OMAHA_COURCHEVEL
}
