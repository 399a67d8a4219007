// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

/** Game and betting limit, named limit first; hi/lo games carry the HI_LO_ prefix. */
public enum GameType {
    NO_LIMIT_TEXAS_HOLDEM, POT_LIMIT_TEXAS_HOLDEM, LIMIT_TEXAS_HOLDEM,
    NO_LIMIT_OMAHA, POT_LIMIT_OMAHA, LIMIT_OMAHA,
    HI_LO_NO_LIMIT_OMAHA, HI_LO_POT_LIMIT_OMAHA, HI_LO_LIMIT_OMAHA
}
