/*
 * Maps the parser's action enum onto the schema's action enum: twelve constants map to the schema
 * constant of the same name, and every other parser constant becomes UNKNOWN. The class has a
 * private constructor and only static members, so it is never instantiated.
 */
package com.belsalix.hand.mapper.converters;

import com.pokercopilot.parser.model.PlayerActionType;
import com.belsalix.hand.schema.entities.ActionType;

public class ActionTypeConverter {

    private ActionTypeConverter() {
    }

    public static ActionType toBelsaLixType(PlayerActionType actionType) {
        // A null argument throws NullPointerException from the switch instead of returning
        // UNKNOWN.
        return switch (actionType) {
            case POSTS_SMALL_BLIND -> ActionType.POSTS_SMALL_BLIND;
            case POSTS_BIG_BLIND -> ActionType.POSTS_BIG_BLIND;
            case POSTS_GIANT_BLIND -> ActionType.POSTS_GIANT_BLIND;
            case POSTS_ANTE -> ActionType.POSTS_ANTE;
            case CALLS -> ActionType.CALLS;
            case CHECKS -> ActionType.CHECKS;
            case FOLDS -> ActionType.FOLDS;
            case BETS -> ActionType.BETS;
            case RAISES_TO -> ActionType.RAISES_TO;
            case STRADDLES -> ActionType.STRADDLES;
            case MUCKS -> ActionType.MUCKS;
            case SHOWS -> ActionType.SHOWS;
            // Catches any parser constant not listed above, so new parser action kinds map to
            // UNKNOWN instead of failing.
            default -> ActionType.UNKNOWN;
        };
    }
}
