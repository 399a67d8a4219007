/*
 * Betting structures; a limit game is expected to write FIXED_LIMIT.
 */
package com.belsalix.hand.schema.entities;

public enum Limit {
    NO_LIMIT, POT_LIMIT, FIXED_LIMIT
}
