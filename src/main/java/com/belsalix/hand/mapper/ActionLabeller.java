package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.PlayerActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies non-numeric action labels to a stream of {@link PlayerAction}s.
 *
 * <p>Rules applied:
 * <ol>
 *   <li>Uncalled-bet returns carry no labels.</li>
 *   <li>Preflop pot development: 3-Bet / 4-Bet / 5-Bet, Cold 3-Bet, Cold-Call, Squeeze,
 *       Iso-Raise, Overlimp, Back-Raise.</li>
 *   <li>Postflop aggression: C-Bet, Delayed C-Bet, Donk Bet, Probe Bet, Double/Triple Barrel, Check-Raise,
 *       Overbet / Underbet / Pot-Sized Bet / Half-Pot / Third-Pot, Overcall, Check-Back.</li>
 * </ol>
 *
 * <p>Size labels are per-street and pot-relative; they are only emitted when size labels apply.
 */
class ActionLabeller {

    /** Above this pot fraction a bet/raise is an Overbet. */
    static final double OVERBET_ABOVE = 1.2;
    /** Below this pot fraction a bet/raise is an Underbet. */
    static final double UNDERBET_BELOW = 0.25;

    private final boolean sizeLabelsApply; // whether pot-relative size labels are emitted
    private final boolean fixedLimit; // Min-Raise not modelled for fixed-limit games

    // hand-level state (persists across streets)
    private String preflopAggressor = null;
    private String initiative = null;
    private boolean previousStreetHadAggression = false; // before the current postflop street
    private boolean previousStreetCheckedThrough = false;
    private String flopAggressor = null;
    private String turnAggressor = null;
    private boolean flopCheckedThrough = false;

    // street-level state (reset by startStreet)
    private String street = "Preflop";
    private List<PlayerAction> streetActions = new ArrayList<>();
    private int raisesThisStreet = 0; // full raises made so far on the current street

    private int lastBetIndex = -1;
    /**
     * Action-index of each player's most recent CHECK on the current street.
     */
    private final Map<String, Integer> lastCheckIndex = new HashMap<>();
    private boolean aggressionThisStreet = false;
    private String lastAggressorThisStreet = null;
    private int callsSinceLastAggression = 0;
    private boolean anyCheckThisStreet = false;
    private final Set<String> limpers = new HashSet<>();
    private int limpersWithoutABlind = 0;
    private final Set<String> acted = new HashSet<>(); // players who have acted on the current street
    private boolean callAfterOpen = false; // a CALL followed preflop aggression

    ActionLabeller(boolean sizeLabelsApply, boolean fixedLimit) {
        this.sizeLabelsApply = sizeLabelsApply;
        this.fixedLimit = fixedLimit;
    }

    /**
     * Reset per-street state before labelling a new street's actions.
     */
    void startStreet(String streetName, List<PlayerAction> actions) {
        // A null action list becomes empty, so the later-action scans find nothing to scan.
        this.street = streetName;
        this.streetActions = actions == null ? new ArrayList<>() : actions;
        this.raisesThisStreet = 0;
        this.lastBetIndex = -1;
        this.lastCheckIndex.clear();
        this.aggressionThisStreet = false;
        this.lastAggressorThisStreet = null;
        this.callsSinceLastAggression = 0;
        this.anyCheckThisStreet = false;
        this.limpers.clear();
        this.limpersWithoutABlind = 0;
        this.acted.clear();
        this.callAfterOpen = false;
    }

    /**
     * Finalise street-level facts that feed the NEXT street's labels (called after labelling a street).
     */
    void endStreet() {
        // Initiative carries forward unchanged across streets with no aggression. Only a street
        // with a bet or raise replaces it.
        if (aggressionThisStreet) {
            initiative = lastAggressorThisStreet;
        }
        previousStreetHadAggression = aggressionThisStreet;
        // "checked through": this street had no bet/raise and someone checked
        previousStreetCheckedThrough = !aggressionThisStreet && anyCheckThisStreet;

        // Street names are compared as exact strings ("Preflop", "Flop", "Turn", "River"). Any
        // other name updates none of the per-street aggressor fields.
        if ("Preflop".equals(street)) {
            preflopAggressor = lastAggressorThisStreet; // null if the street never opened
        } else if ("Flop".equals(street)) {
            flopAggressor = lastAggressorThisStreet;
            // This value was just computed for the current street, so it records whether the flop
            // itself checked through.
            flopCheckedThrough = previousStreetCheckedThrough;
        } else if ("Turn".equals(street)) {
            turnAggressor = lastAggressorThisStreet;
        }
    }

    /**
     * Compute the labels for the action at {@code index}.
     */
    List<String> labelsFor(int index, PlayerAction action, PotTracker.Step step, PotTracker tracker, long lastRaiseIncrementBefore) {
        Set<String> labels = new LinkedHashSet<>();
        if (PotTracker.isUncalledReturn(action)) {
            return new ArrayList<>(labels); // uncalled-bet return: no labels
        }
        String player = action.getPlayer().getName();
        PlayerActionType type = action.getActionType();
        boolean preflop = "Preflop".equals(street);
        boolean aggressionBefore = aggressionThisStreet;
        int raisesBefore = raisesThisStreet;

        if (type == PlayerActionType.CHECKS) {
            // A check counts as a Check-Back only postflop, when nobody has bet, when someone
            // checked earlier, and when no other player makes a voluntary action afterwards.
            if (!preflop && !aggressionBefore && anyCheckThisStreet && closesTheAction(index, player)) {
                labels.add("Check-Back");
            }
            lastCheckIndex.put(player, index);
            anyCheckThisStreet = true;
        } else if (type == PlayerActionType.BETS) {
            if (!preflop && !aggressionBefore) { // first aggression of a postflop street
                addFirstBetLabels(labels, index, player);
            }
            addSizeLabels(labels, step, /*isRaise*/false);
            lastBetIndex = index;
            markAggression(player);
        } else if (type == PlayerActionType.RAISES_TO) {
            // The increment is measured against the baseline before this action, so it is the
            // raise size beyond the amount being called.
            long increment = action.getAmount() - step.raiseBaselineBefore;
            // An all-in whose increment is below the last full raise is treated as incomplete. It
            // gets no re-raise labels and does not advance raisesThisStreet, so a later raise is
            // still counted as the next bet level.
            boolean lessThanAFullRaise = action.isAllIn() && lastRaiseIncrementBefore > 0
                    && increment < lastRaiseIncrementBefore;

            if (raisesBefore == 1 && !lessThanAFullRaise) {
                labels.add("3-Bet");
            }
            Integer lastCheck = lastCheckIndex.get(player);
            // A raise is a Check-Raise only if a bet came after this player's last check on the
            // same street.
            if (lastCheck != null && lastBetIndex > lastCheck) {
                labels.add("Check-Raise");
            }
            // The tolerance is 5% of the last increment, with a floor of 1 unit. For example, a
            // last increment of 200 accepts increments from 180 to 220.
            if (!fixedLimit && lastRaiseIncrementBefore > 0 && increment > 0
                    && Math.abs(increment - lastRaiseIncrementBefore) <= Math.max(1, lastRaiseIncrementBefore / 20)) {
                labels.add("Min-Raise");
            }

            if (preflop) {
                // Preflop raise labels fire ONLY on a full raise — a capped all-in
                // (raise increment < last full raise) is not a re-raise.
                if (!lessThanAFullRaise) {
                    addPreflopRaiseLabels(labels, player, step, tracker, raisesBefore);
                }
            } else {
                if (!lessThanAFullRaise) {
                    if (raisesBefore == 2) {
                        labels.add("4-Bet");
                    } else if (raisesBefore == 3) {
                        labels.add("5-Bet");
                    }
                }
                addSizeLabels(labels, step, /*isRaise*/true);
            }
            if (!lessThanAFullRaise) {
                // raisesThisStreet counts full raises only. A single full raise makes the next
                // full raise a 3-Bet.
                raisesThisStreet++; // a capped all-in does not count as a raise
            }
            markAggression(player);
        } else if (type == PlayerActionType.CALLS) {
            if (aggressionBefore) {
                if (callsSinceLastAggression >= 1) {
                    labels.add("Overcall");
                }
                // A Cold-Call requires that the caller has no chips in this street and posted no
                // blind, so blind defends are excluded.
                if (preflop && step.commitBefore == 0 && !tracker.postedBlind(player)) {
                    labels.add("Cold-Call");
                }
                callsSinceLastAggression++;
                if (preflop) {
                    callAfterOpen = true;
                }
            } else if (preflop) {
                if (!limpers.isEmpty()) {
                    labels.add("Overlimp");
                }
                limpers.add(player);
                // Only limpers who posted no blind enable Iso-Raise, so a big blind checking
                // option does not count as a limp.
                if (!tracker.postedBlind(player)) {
                    limpersWithoutABlind++;
                }
            }
        }

        if (type == PlayerActionType.FOLDS || type == PlayerActionType.CHECKS || type == PlayerActionType.CALLS
                || type == PlayerActionType.BETS || type == PlayerActionType.RAISES_TO) {
            acted.add(player);
        }
        return new ArrayList<>(labels);
    }

    private void markAggression(String player) {
        aggressionThisStreet = true;
        lastAggressorThisStreet = player;
        callsSinceLastAggression = 0;
    }

    private void addPreflopRaiseLabels(Set<String> labels, String player, PotTracker.Step step, PotTracker tracker,
            int raisesBefore) {
        boolean noLiveMoneyIn = step.commitBefore == 0 && !tracker.postedBlind(player);
        if (raisesBefore == 0) {
            if (limpersWithoutABlind > 0 && !limpers.contains(player)) {
                labels.add("Iso-Raise");
            }
        } else if (raisesBefore == 1) {
            if (noLiveMoneyIn) {
                labels.add("Cold 3-Bet");
            }
            if (callAfterOpen) {
                labels.add("Squeeze");
            }
        }
        // A Back-Raise is a limper who raises after the pot has already been raised.
        if (raisesBefore >= 1 && limpers.contains(player)) {
            labels.add("Back-Raise");
        }
        if (raisesBefore == 2) {
            labels.add("4-Bet");
        } else if (raisesBefore == 3) {
            labels.add("5-Bet");
        }
    }

    private void addFirstBetLabels(Set<String> labels, int index, String player) {
        boolean flop = "Flop".equals(street), turn = "Turn".equals(street), river = "River".equals(street);
        // The branches are tried in order and stop at the first match, so a C-Bet, Delayed C-Bet
        // or barrel takes precedence over Donk and Probe.
        if (flop && player.equals(preflopAggressor)) {
            labels.add("C-Bet");
        } else if (turn && player.equals(preflopAggressor) && flopCheckedThrough) {
            labels.add("Delayed C-Bet");
        } else if (turn && previousStreetHadAggression && player.equals(flopAggressor)) {
            labels.add("Double Barrel");
        } else if (river && previousStreetHadAggression && player.equals(flopAggressor) && player.equals(turnAggressor)) {
            labels.add("Triple Barrel");
        } else if (initiative != null && !player.equals(initiative)) {
            // A first bet is a Donk or Probe only while the initiative holder has not yet acted on
            // this street and still has a voluntary action later on.
            boolean initiativeStillToAct = !acted.contains(initiative) && actsLater(index, initiative);
            if (!initiativeStillToAct) {
                // The player with the initiative has already acted or does not act again: no Probe/Donk.
            } else if (previousStreetHadAggression) {
                labels.add("Donk Bet");
            } else if (previousStreetCheckedThrough) {
                labels.add("Probe Bet");
            }
        }
    }

    /**
     * Pot-relative size tiers over the PotTracker step. A raise is sized by its raise part relative to
     * the pot after the call part.
     */
    private void addSizeLabels(Set<String> labels, PotTracker.Step step, boolean isRaise) {
        if ("Preflop".equals(street)) {
            return; // no size labels preflop
        }
        double ratio = sizeRatio(step, isRaise);
        if (Double.isNaN(ratio)) {
            return;
        }
        // The Overbet check comes before the sizeLabelsApply gate, but the label is still only
        // added when size labels apply. The early return keeps an overbet from also getting a tier
        // label.
        if (ratio > OVERBET_ABOVE) {
            if (sizeLabelsApply) {
                labels.add("Overbet");
            }
            return;
        }
        if (!sizeLabelsApply) {
            return;
        }
        // Underbet is not exclusive: it can appear together with one tier label. Ratios in the
        // gaps between bands get no tier label.
        if (ratio < UNDERBET_BELOW) {
            labels.add("Underbet");
        }
        if (ratio >= 0.90 && ratio <= 1.10) {
            labels.add("Pot-Sized Bet");
        } else if (ratio >= 0.45 && ratio <= 0.55) {
            labels.add("Half-Pot");
        } else if (ratio >= 0.30 && ratio <= 0.36) {
            labels.add("Third-Pot");
        }
        // ratios outside every band get no tier label
    }

    /**
     * Bet or raise size as a fraction of the pot before it. Uses the all-in-aware
     * {@link PotTracker.Step#effectivePut} (call-capped), so a short-stack all-in is sized by its actual
     * commitment. Returns NaN when there is nothing to size.
     */
    static double sizeRatio(PotTracker.Step step, boolean isRaise) {
        if (step.effectivePut <= 0) {
            return Double.NaN;
        }
        if (!isRaise) {
            return step.prePot > 0 ? (double) step.effectivePut / step.prePot : Double.NaN;
        }
        // The call part is capped by the player's own capped commitment, so a short all-in only
        // "calls" what it can reach. Example: highestBefore 100, commitBefore 20,
        // cappedCommitAfter 300 gives callPart 80.
        long callPart = Math.max(0, Math.min(step.highestBefore, step.cappedCommitAfter) - step.commitBefore);
        long raisePart = step.effectivePut - callPart;
        // Continuing the example with prePot 200 and effectivePut 280: raisePart 200 over
        // potAfterCall 280 gives about 0.71, which falls in no tier band.
        long potAfterCall = step.prePot + callPart;
        // raisePart <= 0 means the raiser was effectively CALLING (e.g. all-in under the price) — there is
        // no raise component to classify, so no size label.
        return (raisePart > 0 && potAfterCall > 0) ? (double) raisePart / potAfterCall : Double.NaN;
    }

    /**
     * True if {@code player} makes a VOLUNTARY action later on this street (fold / check / call / bet / raise).
     */
    private boolean actsLater(int index, String player) {
        for (int i = index + 1; i < streetActions.size(); i++) {
            PlayerAction next = streetActions.get(i);
            if (next.getPlayer().getName().equals(player) && isVoluntary(next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if no voluntary non-{@code player} action follows on the street (the checker closes the action).
     */
    private boolean closesTheAction(int index, String player) {
        for (int i = index + 1; i < streetActions.size(); i++) {
            PlayerAction next = streetActions.get(i);
            if (isVoluntary(next) && !next.getPlayer().getName().equals(player)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A BETS action with amount 0 is not voluntary, so it does not count as a later action or stop
     * a check-back.
     */
    static boolean isVoluntary(PlayerAction action) {
        PlayerActionType type = action.getActionType();
        if (type == PlayerActionType.BETS) {
            return action.getAmount() > 0;
        }
        return type == PlayerActionType.FOLDS || type == PlayerActionType.CHECKS || type == PlayerActionType.CALLS
                || type == PlayerActionType.RAISES_TO;
    }
}
