package com.belsalix.hand.mapper;

/**
 * Known poker tracking variants.
 */
public enum PokerVariant {
    /**
     * Variant names used to select how a hand is tracked.
     */
    TEXAS_HOLDEM,
    OMAHA,
    COMMUNITY_ONLY,
    HOLDEM_WITH_HOLE,
    HOLDEM_EXCLUSIVE
}
