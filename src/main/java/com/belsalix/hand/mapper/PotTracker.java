package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.PlayerActionType;
import com.pokercopilot.parser.model.SeatPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Walks a hand in action order and tracks stacks, street commitments and the
 * pot at every step.
 *
 * <p>A commitment counts towards the pot only up to what the other players in
 * the hand could match; the rest is "committed" but not "countable".
 */
class PotTracker {

    /**
     * Insertion order follows the seat order, so every loop over the players visits seats in the
     * same order on each call.
     */
    private final Map<String, Long> stack = new LinkedHashMap<>();
    private final Map<String, Long> commitStreet = new HashMap<>();
    private final Set<String> folded = new HashSet<>();
    private final Set<String> inHand = new HashSet<>();

    /** Small blind posters whose post is dead money. */
    private final Set<String> deadSmallBlindPosters = new HashSet<>();

    /** Everyone who posted a live small blind, a big blind, a giant blind or a straddle. */
    private final Set<String> blindPosters = new HashSet<>();

    /**
     * Seats whose stack cannot be trusted: a starting stack of zero or less,
     * or a stated amount larger than the stack. Their cap is unbounded.
     */
    private final Set<String> unreliableStacks = new HashSet<>();

    private final long tableBigBlind;
    private boolean bigBlindPosted = false;

    /** Forced money outside the betting: antes, dead small blinds and big blind posts above the table's big blind. */
    private long deadMoney = 0;

    /** Money swept into the pot by earlier streets (which already counted its caps). */
    private long priorStreetsPot = 0;

    private long streetHighest = 0;
    private long lastRaiseIncrement = 0;

    /**
     * Seats with a starting stack of zero or less are marked unreliable from the start, so they
     * never cap anyone else's commitment.
     */
    PotTracker(Hand hand) {
        this.tableBigBlind = hand.getTableDeclaration() == null ? 0 : hand.getTableDeclaration().getBigBlind();
        for (SeatPlayer sp : hand.getSeatPlayer()) {
            stack.put(sp.getPlayer().getName(), sp.getStackSize());
            if (sp.getStackSize() <= 0) {
                unreliableStacks.add(sp.getPlayer().getName());
            }
        }
        // Seated players count as in the hand when they appear in any action.
        markPlayersInHand(hand.getBlindsAndAntes());
        markPlayersInHand(hand.getPreflopActions());
        markPlayersInHand(hand.getFlopActions());
        markPlayersInHand(hand.getTurnActions());
        markPlayersInHand(hand.getRiverActions());

        // Dead small blinds are derived from the table positions.
        deadSmallBlindPosters.addAll(TablePositions.of(hand).deadSmallBlindPosters());
    }

    private void markPlayersInHand(List<PlayerAction> actions) {
        if (actions == null) {
            return;
        }
        for (PlayerAction a : actions) {
            String name = a.getPlayer().getName();
            if (stack.containsKey(name)) {
                inHand.add(name);
            }
        }
    }

    /** The countable pot after the blinds and antes have been posted. */
    static long potAfterForcedPosts(Hand hand) {
        // Only the forced posts are applied, so the result is the pot before any voluntary preflop
        // action.
        PotTracker t = new PotTracker(hand);
        for (PlayerAction a : hand.getBlindsAndAntes()) {
            t.apply(a);
        }
        return t.contestablePot();
    }

    /** Antes, blinds and straddles. */
    static boolean isForcedPost(PlayerActionType type) {
        return type == PlayerActionType.POSTS_ANTE
                || type == PlayerActionType.POSTS_SMALL_BLIND
                || type == PlayerActionType.POSTS_BIG_BLIND
                || type == PlayerActionType.POSTS_GIANT_BLIND
                || type == PlayerActionType.STRADDLES;
    }

    /** A BETS row with a negative amount is the return of an uncalled bet. */
    static boolean isUncalledReturn(PlayerAction a) {
        return a.getActionType() == PlayerActionType.BETS && a.getAmount() < 0;
    }

    /** Everything the audit methods below need to know about one action. */
    static final class Step {
        /** Countable pot before the action. */
        long prePot;
        /** Countable pot after it. */
        long postPot;
        /** Chips taken for the action. */
        long rawPut;
        /** Increase in the mover's countable commitment, plus any dead part of the post. */
        long effectivePut;
        /** Mover's committed street total, uncapped, before and after. */
        long commitBefore, commitAfter;
        /** Mover's countable commitment after the action. Equals commitAfter unless capped. */
        long cappedCommitAfter;
        /** Highest commitment on the street before the action. */
        long highestBefore;
        /** The raise baseline before the action; at least the table's big blind once it is posted. */
        long raiseBaselineBefore;
        long stackBefore, stackAfter;
        /** For a call, the pot the caller can win — see {@link #winnablePot}. */
        long winnablePotAfter;
        /** The call left the caller all-in for less than the street's highest commitment. */
        boolean callerAllInForLess;

        /** Part of the chips put in is not countable. */
        boolean capped() {
            return rawPut > effectivePut;
        }
    }

    Step apply(PlayerAction a) {
        String p = a.getPlayer().getName();
        PlayerActionType type = a.getActionType();
        long x = a.getAmount();
        Step r = new Step();
        // The pot is read before the unknown-player check, so an action by a player who is not
        // seated returns a Step with equal pre and post pots and all other fields zero.
        r.prePot = contestablePot();
        r.postPot = r.prePot;
        if (!stack.containsKey(p)) {
            return r;
        }

        r.commitBefore = commit(p);
        r.highestBefore = streetHighest;
        // Once the big blind is posted, a street whose highest commitment is still below the
        // table's big blind measures raises from the big blind; before that, from the highest
        // commitment alone.
        r.raiseBaselineBefore = bigBlindPosted ? Math.max(streetHighest, tableBigBlind) : streetHighest;
        r.stackBefore = stackOf(p);
        long countableBefore = countable(p);
        boolean deadFunds = false;
        long deadAmount = 0;

        if (isUncalledReturn(a)) {
            // Give back at most the part of the commitment that nobody can match.
            long back = Math.min(-x, Math.max(0, commit(p) - countable(p)));
            commitStreet.put(p, commit(p) - back);
            stack.put(p, stackOf(p) + back);
        } else if (type == PlayerActionType.POSTS_ANTE
                || (type == PlayerActionType.POSTS_SMALL_BLIND && deadSmallBlindPosters.contains(p))) {
            // Antes and dead small blinds go to dead money, not to the street commitment.
            long put = chipsAvailable(p, x, a.isAllIn());
            deadMoney += put;
            stack.put(p, stackOf(p) - put);
            r.rawPut = put;
            deadFunds = true;
        } else if (type == PlayerActionType.POSTS_SMALL_BLIND
                || type == PlayerActionType.POSTS_BIG_BLIND
                || type == PlayerActionType.POSTS_GIANT_BLIND
                || type == PlayerActionType.STRADDLES) {
            blindPosters.add(p);
            long put = chipsAvailable(p, x, a.isAllIn());
            // A big blind post is live only up to the table's big blind; the
            // rest is dead money.
            long live = put;
            if (type == PlayerActionType.POSTS_BIG_BLIND) {
                bigBlindPosted = true;
                // With a table big blind of 100, a post of 150 keeps 100 live and sends 50 to dead
                // money; a table big blind of 0 keeps the whole post live.
                if (tableBigBlind > 0 && put > tableBigBlind) {
                    live = tableBigBlind;
                }
            }
            long dead = put - live;
            if (dead > 0) {
                deadMoney += dead;
                stack.put(p, stackOf(p) - dead);
                deadAmount = dead;
            }
            putIn(p, live);
            r.rawPut = put;
            // A short big blind post still sets the raise increment to the full table big blind,
            // so a min-raise is measured from it.
            long matchable = type == PlayerActionType.POSTS_BIG_BLIND
                    ? Math.max(commit(p), tableBigBlind) : commit(p);
            lastRaiseIncrement = Math.max(lastRaiseIncrement, matchable);
        } else if (type == PlayerActionType.BETS || type == PlayerActionType.CALLS) {
            long highestBefore = streetHighest;
            long put = chipsAvailable(p, x, a.isAllIn());
            putIn(p, put);
            r.rawPut = put;
            // A bet that lifts the street's highest commitment sets the raise
            // increment; a call does not.
            if (type == PlayerActionType.BETS && commit(p) > highestBefore) {
                lastRaiseIncrement = commit(p) - highestBefore;
            }
        } else if (type == PlayerActionType.RAISES_TO) {
            long highestBefore = streetHighest;
            // The amount is a total for the street, so only the part above the mover's own
            // commitment is drawn; a total at or below it draws nothing.
            long put = chipsAvailable(p, Math.max(0, x - commit(p)), a.isAllIn());
            putIn(p, put);
            r.rawPut = put;
            // The increment is measured against the street's highest
            // commitment before the raise, not the raiser's own prior bet.
            if (commit(p) - highestBefore >= lastRaiseIncrement) {
                lastRaiseIncrement = commit(p) - highestBefore;
            }
        } else if (type == PlayerActionType.FOLDS) {
            folded.add(p);
        }

        r.commitAfter = commit(p);
        r.stackAfter = stackOf(p);
        r.postPot = contestablePot();
        // Dead posts count in full; otherwise only the rise in the countable commitment counts,
        // plus the dead part of a big blind post.
        r.effectivePut = deadFunds ? r.rawPut : Math.max(0, countable(p) - countableBefore) + deadAmount;
        r.cappedCommitAfter = countable(p);
        if (type == PlayerActionType.CALLS) {
            // A caller all-in for less than the highest commitment can only
            // win the part of the pot its own commitment matches.
            boolean allIn = r.commitAfter < streetHighest && (a.isAllIn() || r.stackAfter <= 0)
                    && !unreliableStacks.contains(p);
            r.winnablePotAfter = allIn ? winnablePot(p) : r.postPot;
            r.callerAllInForLess = allIn;
        }
        return r;
    }

    /**
     * The chips drawn for a stated amount. An all-in larger than a positive
     * stack draws the stack; any other amount larger than a trusted stack is
     * taken in full and marks the stack as unreliable.
     */
    private long chipsAvailable(String p, long stated, boolean allIn) {
        long onStack = stackOf(p);
        // Once a stack is marked unreliable, every stated amount is taken as given, even if it
        // exceeds the stack.
        if (stated > onStack && !unreliableStacks.contains(p)) {
            // An all-in from a stack of zero or less is not clipped; it marks the stack unreliable
            // instead.
            if (allIn && onStack > 0) {
                return onStack;
            }
            // The stated amount exceeds the stack, so the stack is not trusted.
            unreliableStacks.add(p);
        }
        return stated;
    }

    private void putIn(String p, long chips) {
        commitStreet.put(p, commit(p) + chips);
        stack.put(p, stackOf(p) - chips);
        // The street's highest commitment only ever rises within a street; endStreet resets it.
        streetHighest = Math.max(streetHighest, commit(p));
    }

    /** Call when a street closes. Resets commitments; the pot keeps its value. */
    void endStreet() {
        for (String p : stack.keySet()) {
            // This must run before commitments are cleared, because countable depends on every
            // player's commitment on this street.
            long counted = countable(p);
            long uncalledTail = commit(p) - counted;
            priorStreetsPot += counted;
            // The commitment nobody could match returns to the stack instead
            // of being carried forward.
            if (uncalledTail > 0) {
                stack.put(p, stackOf(p) + uncalledTail);
            }
        }
        commitStreet.clear();
        streetHighest = 0;
        lastRaiseIncrement = 0;
    }

    /** Money in the pot that anyone could win — excess commitments excluded. */
    long contestablePot() {
        long sum = deadMoney + priorStreetsPot;
        for (String p : stack.keySet()) {
            sum += countable(p);
        }
        return sum;
    }

    /** This player's street commitment, capped at what the other players can match. */
    private long countable(String p) {
        long committed = commit(p);
        // This early return skips the scan of the other players for anyone who has not committed
        // chips.
        if (committed == 0) {
            return 0;
        }
        return Math.min(committed, maxMatchable(p));
    }

    /**
     * The most anyone else in the hand could match on this street: a folded
     * player's commitment, or a live player's commitment plus the stack still
     * held. A live player with an unreliable stack makes it unbounded.
     */
    long maxMatchable(String p) {
        long max = 0;
        for (String other : stack.keySet()) {
            if (other.equals(p)) {
                continue;
            }
            // Players who never appear in the actions match nothing.
            if (!inHand.contains(other)) {
                continue;
            }
            // An unreliable stack may cover anything.
            if (!folded.contains(other) && unreliableStacks.contains(other)) {
                // A quarter of the maximum keeps later sums of pot amounts from overflowing a
                // long.
                return Long.MAX_VALUE / 4;
            }
            long potential = folded.contains(other)
                    ? commit(other) : commit(other) + Math.max(0, stackOf(other));
            max = Math.max(max, potential);
        }
        return max;
    }

    /**
     * The pot {@code p} can win: dead money, earlier streets, and every
     * commitment on this street capped at {@code p}'s own.
     */
    private long winnablePot(String p) {
        long m = commit(p);
        long w = deadMoney + priorStreetsPot;
        for (String other : stack.keySet()) {
            // The caller's own commitment is counted as well, since it is capped at itself.
            w += Math.min(commit(other), m);
        }
        return w;
    }

    /** How far the highest commitment of a live opponent exceeds {@code p}'s own. */
    long excessOverCommitment(String p) {
        long best = 0;
        for (String other : stack.keySet()) {
            if (other.equals(p) || !inHand.contains(other) || folded.contains(other)) {
                continue;
            }
            best = Math.max(best, commit(other));
        }
        return Math.max(0, best - commit(p));
    }

    long commit(String p) {
        return commitStreet.getOrDefault(p, 0L);
    }

    long stackOf(String p) {
        return stack.getOrDefault(p, 0L);
    }

    /** This player's stack if the uncalled part of the commitment is returned. */
    long stackAfterReturn(String p) {
        // A negative stack counts as zero.
        return Math.max(0, stackOf(p)) + (commit(p) - countable(p));
    }

    long streetHighest() {
        return streetHighest;
    }

    long lastRaiseIncrement() {
        return lastRaiseIncrement;
    }

    boolean hasFolded(String p) {
        return folded.contains(p);
    }

    /** True if {@code p} is seated and appears in the hand's actions. */
    boolean isInHand(String p) {
        return inHand.contains(p);
    }

    /** Whether {@code p} posted a live small blind, a big blind, a giant blind or a straddle. */
    boolean postedBlind(String p) {
        return blindPosters.contains(p);
    }

    int playersRemaining() {
        int n = 0;
        for (String p : stack.keySet()) {
            if (inHand.contains(p) && !folded.contains(p)) {
                n++;
            }
        }
        return n;
    }

    /** Number of seated players who appear in the hand's actions, folders included. */
    int playersDealtIn() {
        return inHand.size();
    }

    /** Live stacks excluding folded players. Basis for effective-stack audits. */
    Map<String, Long> liveStacks() {
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : stack.entrySet()) {
            if (inHand.contains(e.getKey()) && !folded.contains(e.getKey())) {
                out.put(e.getKey(), Math.max(0, e.getValue()));
            }
        }
        return out;
    }
}
