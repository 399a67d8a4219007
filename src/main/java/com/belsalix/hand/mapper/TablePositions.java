package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.PlayerActionType;
import com.pokercopilot.parser.model.Position;
import com.pokercopilot.parser.model.SeatPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Derives the clockwise order of the dealt-in players, the real big and small
 * blinds, the dead small blind posters and the position names of a hand.
 */
final class TablePositions {

    private final boolean resolved;
    private final List<String> dealtInClockwise;
    private final Map<String, Position> positions = new HashMap<>();
    private final Set<String> deadSmallBlindPosters = new HashSet<>();

    private final String bigBlind;
    private final String smallBlind;
    private final int tableSizeForNaming;

    private TablePositions(boolean resolved, List<String> dealtInClockwise,
                           String bigBlind, String smallBlind, int tableSizeForNaming) {
        this.resolved = resolved;
        this.dealtInClockwise = dealtInClockwise;
        this.bigBlind = bigBlind;
        this.smallBlind = smallBlind;
        this.tableSizeForNaming = tableSizeForNaming;
    }

    boolean isResolved() {
        return resolved;
    }

    boolean isDealtIn(String player) {
        return dealtInClockwise.contains(player);
    }

    Position positionOf(String player) {
        return positions.get(player);
    }

    /** Table size used to name positions: two heads-up, otherwise the non-blind players plus two. */
    int tableSizeForNaming() {
        return tableSizeForNaming;
    }

    String bigBlind() {
        return bigBlind;
    }

    /** Null when no live small blind poster sits just before the big blind. */
    String smallBlind() {
        return smallBlind;
    }

    /** Small blind posters whose post is dead money. */
    Set<String> deadSmallBlindPosters() {
        return Collections.unmodifiableSet(deadSmallBlindPosters);
    }

    static TablePositions of(Hand hand) {
        List<SeatPlayer> seats = seatsClockwise(hand);
        Set<String> seated = new HashSet<>();
        for (SeatPlayer sp : seats) {
            seated.add(sp.getPlayer().getName());
        }

        // Seated players who appear in any action.
        Set<String> active = new HashSet<>();
        collectActive(active, seated, hand.getBlindsAndAntes());
        collectActive(active, seated, hand.getPreflopActions());
        collectActive(active, seated, hand.getFlopActions());
        collectActive(active, seated, hand.getTurnActions());
        collectActive(active, seated, hand.getRiverActions());

        List<String> dealtIn = new ArrayList<>();
        for (SeatPlayer sp : seats) {
            String name = sp.getPlayer().getName();
            // Only seated players who appear in an action are kept, each once, in seat order.
            if (active.contains(name) && !dealtIn.contains(name)) {
                dealtIn.add(name);
            }
        }

        List<String> posters = new ArrayList<>();
        List<String> bigPosters = new ArrayList<>();
        Set<String> straddles = new HashSet<>();
        for (PlayerAction a : hand.getBlindsAndAntes() == null ? Collections.<PlayerAction>emptyList() : hand.getBlindsAndAntes()) {
            String name = a.getPlayer().getName();
            if (!active.contains(name)) {
                continue;
            }
            if (a.getActionType() == PlayerActionType.POSTS_SMALL_BLIND && !posters.contains(name)) {
                posters.add(name);
            } else if (a.getActionType() == PlayerActionType.POSTS_BIG_BLIND && !bigPosters.contains(name)) {
                bigPosters.add(name);
            } else if (a.getActionType() == PlayerActionType.STRADDLES
                    || a.getActionType() == PlayerActionType.POSTS_GIANT_BLIND) {
                straddles.add(name);
            }
        }

        // Keep the seat order unless the preflop action contradicts it; then
        // rebuild the order from the preflop action.
        List<String> order = dealtIn;
        // With fewer than two dealt-in players the seat order is kept as it stands, and the big
        // blind then stays unresolved.
        if (dealtIn.size() >= 2 && !seatOrderIsTrustworthy(hand, dealtIn, bigPosters, straddles)) {
            order = orderFromThePreflopAction(hand, order, posters, bigPosters);
        }

        // A rebuild that fails gives a null order, and then no big blind is resolved.
        String bb = (order == null || order.size() < 2) ? null : findRealBigBlind(hand, order, bigPosters, straddles);
        boolean resolved = bb != null;

        // When the rebuild fails, the dealt-in seat order is still used for isDealtIn.
        List<String> clockwise = order == null ? dealtIn : order;

        String sb = null;
        if (resolved) {
            String before = clockwise.get(Math.floorMod(clockwise.indexOf(bb) - 1, clockwise.size()));
            // A player who posted both blinds is never taken as the live small blind.
            if (posters.contains(before) && !bigPosters.contains(before)) {
                sb = before;
            }
        }

        List<String> fromBB = new ArrayList<>();
        List<String> preflopFirst = new ArrayList<>();
        if (resolved) {
            int i0 = clockwise.indexOf(bb);
            // The loop runs once around the table and ends at the big blind itself, so the player
            // just before the big blind comes last.
            for (int i = 1; i <= clockwise.size(); i++) {
                String p = clockwise.get((i0 + i) % clockwise.size());
                fromBB.add(p);
                if (!p.equals(bb) && !p.equals(sb)) {
                    preflopFirst.add(p);
                }
            }
        }

        boolean headsUp = clockwise.size() == 2;
        // Heads-up names the table as two players even when a third player sits in the order;
        // otherwise, with six dealt in and both blinds known, four non-blind players plus two
        // gives six.
        int tableSizeForNaming = headsUp ? 2 : preflopFirst.size() + 2;
        TablePositions tablePositions = new TablePositions(resolved, clockwise, bb, sb, tableSizeForNaming);

        for (int i = 0; i < posters.size(); i++) {
            String p = posters.get(i);
            boolean alsoBig = bigPosters.contains(p);
            boolean dead;
            if (resolved) {
                // Once the big blind is resolved, every small blind poster except the one just
                // before it is dead, including repeated posts by the same player.
                dead = !p.equals(sb);
            } else {
                // Without a resolved big blind, a small blind poster who also
                // posted the big blind, or any poster after the first, is dead.
                dead = alsoBig || i > 0;
            }
            if (dead) {
                tablePositions.deadSmallBlindPosters.add(p);
            }
        }

        if (resolved) {
            tablePositions.positions.put(bb, Position.BIG_BLIND);
            if (headsUp) {
                // Heads-up, the small blind is also the button.
                tablePositions.positions.put(preflopFirst.isEmpty() ? sb : preflopFirst.get(0), Position.BUTTON);
            } else {
                if (sb != null) {
                    tablePositions.positions.put(sb, Position.SMALL_BLIND);
                }
                Position[] positionsFromButton = {
                    Position.BUTTON, Position.CUT_OFF, Position.CUT_OFF_MINUS_1,
                    Position.CUT_OFF_MINUS_2, Position.CUT_OFF_MINUS_3,
                    Position.CUT_OFF_MINUS_4, Position.CUT_OFF_MINUS_5,
                    Position.CUT_OFF_MINUS_6, Position.CUT_OFF_MINUS_7
                };
                for (int i = 0; i < preflopFirst.size(); i++) {
                    // The last to act before the blinds is the button. Example: three preflop
                    // players give positions CUT_OFF_MINUS_1, CUT_OFF and BUTTON.
                    int fromBtn = preflopFirst.size() - 1 - i;
                    // Any player more than nine seats from the button gets no position.
                    if (fromBtn < positionsFromButton.length) {
                        tablePositions.positions.put(preflopFirst.get(i), positionsFromButton[fromBtn]);
                    }
                }
            }
        }
        return tablePositions;
    }

    /**
     * The seats sorted by seat number when all seat numbers are distinct;
     * otherwise in the hand's own order.
     */
    private static List<SeatPlayer> seatsClockwise(Hand hand) {
        List<SeatPlayer> seats = new ArrayList<>(Arrays.asList(hand.getSeatPlayer()));
        Set<Integer> numbers = new HashSet<>();
        for (SeatPlayer sp : seats) {
            numbers.add(sp.getSeatNumber());
        }
        // Repeated seat numbers make sorting meaningless, so the order from the hand is kept.
        if (numbers.size() == seats.size()) {
            seats.sort(Comparator.comparingInt(SeatPlayer::getSeatNumber));
        }
        return seats;
    }

    private static void collectActive(Set<String> into, Set<String> seated, List<PlayerAction> actions) {
        if (actions == null) {
            return;
        }
        for (PlayerAction a : actions) {
            String name = a.getPlayer().getName();
            if (seated.contains(name)) {
                into.add(name);
            }
        }
    }

    /** Distinct players of {@code order}, in the order of their first voluntary preflop action. */
    private static List<String> firstActorsPreflop(Hand hand, List<String> order) {
        Set<String> seen = new LinkedHashSet<>();
        if (hand.getPreflopActions() != null) {
            for (PlayerAction pa : hand.getPreflopActions()) {
                if (ActionLabeller.isVoluntary(pa) && order.contains(pa.getPlayer().getName())) {
                    seen.add(pa.getPlayer().getName());
                }
            }
        }
        return new ArrayList<>(seen);
    }

    /** Whether the first voluntary preflop actors follow each other clockwise in {@code order}. */
    private static boolean preflopOrderIsClockwise(Hand hand, List<String> order) {
        List<String> first = firstActorsPreflop(hand, order);
        if (first.size() < 2) {
            return true;
        }
        int i0 = order.indexOf(first.get(0));
        int last = 0;
        for (int k = 1; k < first.size(); k++) {
            int d = Math.floorMod(order.indexOf(first.get(k)) - i0, order.size());
            // A distance that does not grow means an actor wrapped past the first, so the order
            // goes counter-clockwise somewhere.
            if (d <= last) {
                return false;
            }
            last = d;
        }
        return true;
    }

    /**
     * Whether the seat order agrees with the preflop action: the actors go
     * clockwise, and the seat before the first of them posted a big blind or
     * a straddle.
     */
    private static boolean seatOrderIsTrustworthy(Hand hand, List<String> order,
                                                  List<String> bigPosters, Set<String> straddles) {
        if (!preflopOrderIsClockwise(hand, order)) {
            return false;
        }
        List<String> first = firstActorsPreflop(hand, order);
        // No voluntary preflop action leaves nothing to check the order against, so it counts as
        // not trustworthy.
        if (first.isEmpty()) {
            return false;
        }
        // The seat just before the first voluntary actor must be a big blind
        // poster or a straddler.
        String before = order.get(Math.floorMod(order.indexOf(first.get(0)) - 1, order.size()));
        return bigPosters.contains(before) || straddles.contains(before);
    }

    /**
     * Clockwise order reconstructed from who acted. Big blind posters who
     * never acted voluntarily go last; a silent small blind is placed
     * immediately before the last big blind poster. Returns null when the
     * order cannot be rebuilt.
     */
    private static List<String> orderFromThePreflopAction(Hand hand, List<String> order,
                                                          List<String> posters, List<String> bigPosters) {
        List<String> recon = firstActorsPreflop(hand, order);
        if (recon.isEmpty()) {
            return null;
        }
        List<String> silentSmall = new ArrayList<>();
        for (String p : order) {
            if (recon.contains(p)) {
                continue;
            }
            if (bigPosters.contains(p)) {
                recon.add(p);
            } else if (posters.contains(p)) {
                silentSmall.add(p);
            } else {
                // A dealt-in player who neither posted nor acted voluntarily
                // has no place in the rebuilt order.
                return null;
            }
        }
        for (String sb : silentSmall) {
            int anchor = -1;
            // The silent small blind goes in at the index of the last big blind poster, so it
            // lands just before that poster and after every voluntary actor.
            for (int i = recon.size() - 1; i >= 0; i--) {
                if (bigPosters.contains(recon.get(i))) {
                    anchor = i;
                    break;
                }
            }
            if (anchor < 0) {
                return null;
            }
            recon.add(anchor, sb);
        }
        return recon;
    }

    /**
     * The real big blind among several big blind posters: the nearest poster
     * counter-clockwise from the first voluntary preflop actor, skipping only
     * straddlers. Falls back to the first poster.
     */
    private static String findRealBigBlind(Hand hand, List<String> clockwise,
                                           List<String> posters, Set<String> straddles) {
        if (posters.isEmpty()) {
            return null;
        }
        if (posters.size() == 1) {
            return posters.get(0);
        }
        List<String> pre = firstActorsPreflop(hand, clockwise);
        if (pre.isEmpty()) {
            return posters.get(0);
        }
        int i0 = clockwise.indexOf(pre.get(0));
        for (int i = 1; i <= clockwise.size(); i++) {
            String p = clockwise.get(Math.floorMod(i0 - i, clockwise.size()));
            if (posters.contains(p)) {
                return p;
            }
            // Only straddlers may sit between the big blind and the first
            // voluntary actor.
            if (!straddles.contains(p)) {
                // A player who is neither a poster nor a straddler ends the search, and the first
                // poster is used instead.
                break;
            }
        }
        return posters.get(0);
    }
}
