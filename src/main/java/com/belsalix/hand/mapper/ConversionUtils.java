package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Player;
import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.PlayerActionType;
import com.pokercopilot.parser.model.SeatPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for monetary conversions from PokerCopilot format to BelsaLix format.
 * 
 * PokerCopilot monetary values are long integers in hundredths (e.g., 1.00 = 100).
 * BelsaLix format stores values in normalized form (e.g., 1.00 = 1.0).
 * 
 * This conversion divides by 100.
 */
public class ConversionUtils {

    /**
     * Divisor constant for converting PokerCopilot values to BelsaLix format.
     */
    public static final double VAL_DIVISOR = 100.0;

    /**
     * Convert monetary value from PokerCopilot format to BelsaLix format.
     * 
     * Example: 100 → 1.0
     *          50 → 0.5
     *          
     * Note: This divides by VAL_DIVISOR (100).
     * 
     * @param pcpValue Value in PokerCopilot format
     * @return Value in BelsaLix format (normalized)
     */
    public static double convertMonetaryValue(long pcpValue) {
        // Parser units are hundredths, e.g. 250 becomes 2.5.
        return pcpValue / VAL_DIVISOR;
    }

    /**
     * Normalize monetary value to be expressed in Big Blinds (BB).
     * 
     * Normalization formula: value / bigBlind
     * Example: 1.0 with bigBlind 1.0 → 1.0 BB
     *          2.0 with bigBlind 1.0 → 2.0 BB
     * 
     * @param value Value to normalize
     * @param bigBlind Big blind value for normalization
     * @return Value normalized to Big Blinds
     * @throws IllegalArgumentException if bigBlind is zero or negative
     */
    public static double normalizeToBigBlind(double value, double bigBlind) {
        // Zero is rejected as well, which prevents infinite or NaN values when normalising.
        if (bigBlind <= 0) {
            throw new IllegalArgumentException("Big blind value must be positive for normalization.");
        }
        return value / bigBlind;
    }

    /**
     * Calculate pot size after blinds and antes have been posted.
     * 
     * This is the initial pot value in normalized format before any betting.
     * 
     * @param hand The hand object containing blind/ante actions
     * @return Pot value after blinds/antes in normalized format
     */
    public static double calculatePotAfterBlindsAndAntes(Hand hand) {
        // Every blind and ante entry is summed, including straddles and any other type in that
        // list.
        long potAfterBlinds = 0;
        List<PlayerAction> blinds = hand.getBlindsAndAntes();
        for (PlayerAction blind : blinds) {
            potAfterBlinds += blind.getAmount();
        }
        return convertMonetaryValue(potAfterBlinds);
    }

    /**
     * Calculate pot size after antes only (without blinds).
     * 
     * @param hand The hand object containing ante actions
     * @return Pot value after antes in normalized format
     */
    public static double calculatePotAfterAntes(Hand hand) {
        return convertMonetaryValue(sumOfAntes(hand));
    }

    /**
     * Sum of all ante amounts in PokerCopilot units.
     * 
     * @param hand The hand object containing ante actions
     * @return Total ante amount in PokerCopilot units
     */
    private static long sumOfAntes(Hand hand) {
        long potAfterAntes = 0;
        List<PlayerAction> blinds = hand.getBlindsAndAntes();
        for (PlayerAction blind : blinds) {
            if (blind.getActionType() == PlayerActionType.POSTS_ANTE) {
                potAfterAntes += blind.getAmount();
            }
        }
        return potAfterAntes;
    }

    /**
     * Calculate pot size after preflop betting round completes.
     * 
     * Accumulates the current bet for each player from antes, blinds, and
     * preflop actions.
     * 
     * @param hand The hand object
     * @return Pot value after preflop in normalized format
     */
    public static double calculatePotAfterPreflop(Hand hand) {
        // Antes are added separately because getBlindsAndPreflopActions keeps only blind and
        // straddle posts. Without this, antes would be dropped or, if included there, counted
        // twice.
        long pot = sumOfAntes(hand);
        List<PlayerAction> blindsAndPreFlopActions = getBlindsAndPreflopActions(hand);

        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player player = seatPlayer.getPlayer();
            // Each street's contribution is taken per seated player. A player whose actions are
            // all under a name that is not seated adds nothing.
            pot = pot + betOnStreet(player, blindsAndPreFlopActions, hand);
        }
        return convertMonetaryValue(pot);
    }

    /**
     * Calculate pot size after flop betting round completes.
     * 
     * Accumulates the current bet for each player from antes, blinds, and
     * preflop and flop actions.
     * 
     * @param hand The hand object
     * @return Pot value after flop in normalized format
     */
    public static double calculatePotAfterFlop(Hand hand) {
        long pot = sumOfAntes(hand);
        List<PlayerAction> blindsAndPreFlopActions = getBlindsAndPreflopActions(hand);

        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player player = seatPlayer.getPlayer();
            pot = pot + betOnStreet(player, blindsAndPreFlopActions, hand)
                    + betOnStreet(player, hand.getFlopActions(), hand);
        }
        return convertMonetaryValue(pot);
    }

    /**
     * Calculate pot size after turn betting round completes.
     * Accumulates the current bet for each player from antes, blinds, and
     * preflop, flop, and turn actions.
     * 
     * @param hand The hand object
     * @return Pot value after turn in normalized format
     */
    public static double calculatePotAfterTurn(Hand hand) {
        long pot = sumOfAntes(hand);
        List<PlayerAction> blindsAndPreFlopActions = getBlindsAndPreflopActions(hand);

        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player player = seatPlayer.getPlayer();
            pot = pot + betOnStreet(player, blindsAndPreFlopActions, hand)
                    + betOnStreet(player, hand.getFlopActions(), hand)
                    + betOnStreet(player, hand.getTurnActions(), hand);
        }
        return convertMonetaryValue(pot);
    }

    /**
     * Calculate pot size after river betting round completes (showdown).
     * 
     * All bets from all streets are included.
     * 
     * @param hand The hand object
     * @return Final pot value in normalized format
     */
    public static double calculatePotAfterRiver(Hand hand) {
        long pot = sumOfAntes(hand);
        List<PlayerAction> blindsAndPreFlopActions = getBlindsAndPreflopActions(hand);

        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player player = seatPlayer.getPlayer();
            pot = pot + betOnStreet(player, blindsAndPreFlopActions, hand)
                    + betOnStreet(player, hand.getFlopActions(), hand)
                    + betOnStreet(player, hand.getTurnActions(), hand)
                    + betOnStreet(player, hand.getRiverActions(), hand);
        }
        return convertMonetaryValue(pot);
    }

    /**
     * Get list of all blinds, straddles, and preflop actions combined.
     * 
     * @param hand The hand object
     * @return List of blinds and preflop actions
     */
    public static List<PlayerAction> getBlindsAndPreflopActions(Hand hand) {
        List<PlayerAction> blinds = new ArrayList<>();
        for (PlayerAction action : hand.getBlindsAndAntes()) {
            PlayerActionType actionType = action.getActionType();
            // Antes are left out here so that betOnStreet does not fold them into a player's
            // street total.
            if (actionType == PlayerActionType.POSTS_SMALL_BLIND ||
                    actionType == PlayerActionType.POSTS_BIG_BLIND ||
                    actionType == PlayerActionType.POSTS_GIANT_BLIND ||
                    actionType == PlayerActionType.STRADDLES) {
                blinds.add(action);
            }
        }
        // Blinds come before preflop actions so a later raise-to replaces the posted blind rather
        // than adding to it.
        List<PlayerAction> blindsAndPreFlopActions = new ArrayList<>(blinds);
        blindsAndPreFlopActions.addAll(hand.getPreflopActions());
        return blindsAndPreFlopActions;
    }

    /**
     * Calculate total bet amount for a player on a specific betting street.
     * 
     * Accumulates bets/calls/raises by the player. When a raise is encountered,
     * resets the bet to the raise amount.
     * 
     * @param player The player to calculate bet for
     * @param actions The actions for that betting street
     * @param hand The hand context
     * @return Total bet amount in PokerCopilot units for that player on that street
     */
    public static long betOnStreet(Player player, List<PlayerAction> actions, Hand hand) {
        long bet = 0;
        for (PlayerAction action : actions) {
            if (player.getName().equals(action.getPlayer().getName())) {
                // RAISES_TO is a street total, so it replaces the running sum. Example: post 50,
                // then raise to 300, gives 300, not 350.
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    bet = action.getAmount();
                } else {
                    // Every other action type adds its amount, including folds and checks, which
                    // are assumed to carry an amount of 0.
                    bet += action.getAmount();
                }
            }
        }
        return bet;
    }
}
