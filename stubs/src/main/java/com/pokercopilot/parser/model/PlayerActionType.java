// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

public enum PlayerActionType {
    POSTS_SMALL_BLIND, POSTS_BIG_BLIND, POSTS_GIANT_BLIND, POSTS_ANTE, STRADDLES, CALLS, CHECKS, FOLDS, BETS, RAISES_TO, MUCKS, SHOWS
}
