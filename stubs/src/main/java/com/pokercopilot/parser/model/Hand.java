// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One hand read from PokerStars text, cash game or tournament. Amounts are longs in hundredths of
 * the stake unit: $0.50 is 50 and 4,000 tournament chips are 400000. Text that is not a hand of a
 * game read here leaves the hand without seats.
 */
public class Hand {
    private static final Pattern HEADER = Pattern.compile("^PokerStars (?:Zoom )?Hand #\\d+: +"
            + "(?:(Tournament #\\d+, .*?) )?(Hold'em|Omaha Hi/Lo|Omaha) (No Limit|Pot Limit|Limit) .*?\\((\\S+?)/([^\\s)]+)");
    private static final Pattern BUTTON = Pattern.compile("Seat #(\\d+) is the button");
    private static final Pattern SEAT = Pattern.compile("^Seat (\\d+): (.+?) \\([^\\d\\s()]*([\\d,.]+) in chips[^)]*\\)(.*)$");
    private static final Pattern STREET = Pattern.compile("^\\*\\*\\* (HOLE CARDS|FLOP|TURN|RIVER|SUMMARY) \\*\\*\\*");
    private static final List<String> STREETS = List.of("HOLE CARDS", "FLOP", "TURN", "RIVER", "SUMMARY");
    private static final Pattern LAST_CARDS = Pattern.compile("\\[([^\\]]+)\\]\\s*$");
    private static final Pattern DEALT = Pattern.compile("^Dealt to (.+?) \\[(.+)\\]");
    private static final Pattern UNCALLED = Pattern.compile("^Uncalled bet \\((.+)\\) returned to (.+)$");
    private static final Pattern COLLECTED = Pattern.compile("^(.+) collected (\\S+) from (?:main |side )?pot");
    private static final Pattern TOTAL_POT = Pattern.compile("^Total pot (\\S+)");
    private static final Pattern SHOWN = Pattern.compile("^shows \\[(.+?)\\](?: \\((.+)\\))?");
    private static final Pattern AMOUNT = Pattern.compile("[\\d,.]*\\d");
    private static final Map<String, PlayerActionType> VERBS = Map.ofEntries(
            Map.entry("posts small blind ", PlayerActionType.POSTS_SMALL_BLIND),
            Map.entry("posts big blind ", PlayerActionType.POSTS_BIG_BLIND),
            // The part of a small & big blinds post above the big blind is dead money.
            Map.entry("posts small & big blinds ", PlayerActionType.POSTS_BIG_BLIND),
            Map.entry("posts the ante ", PlayerActionType.POSTS_ANTE),
            Map.entry("calls ", PlayerActionType.CALLS),
            Map.entry("bets ", PlayerActionType.BETS),
            Map.entry("raises ", PlayerActionType.RAISES_TO),
            Map.entry("checks", PlayerActionType.CHECKS),
            Map.entry("folds", PlayerActionType.FOLDS),
            Map.entry("shows ", PlayerActionType.SHOWS),
            Map.entry("mucks", PlayerActionType.MUCKS));

    private final String text;
    private TableDeclaration tableDeclaration;
    private Tournament tournament;
    private final List<SeatPlayer> seats = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private Player hero;
    private Card[] heroHoleCards;
    /** Blinds and antes, then the preflop, flop, turn and river actions. */
    private final List<List<PlayerAction>> streets = List.of(new ArrayList<>(), new ArrayList<>(),
            new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private final List<PlayerAction> allActions = new ArrayList<>();
    private Card[] flop;
    private Card turn;
    private Card river;
    private final Map<Player, Cards> cardsMap = new HashMap<>();
    private final List<Result> results = new ArrayList<>();
    private long totalPot;
    private final List<String> bounties = new ArrayList<>();

    public Hand(String text) {
        this.text = text;
        String[] lines = text.split("\\R");
        Matcher header = HEADER.matcher(lines[0]);
        if (!header.find()) {
            return;
        }
        String game = header.group(2);
        tableDeclaration = new TableDeclaration(GameType.valueOf((game.endsWith("Hi/Lo") ? "HI_LO_" : "")
                + header.group(3).toUpperCase().replace(' ', '_') + (game.equals("Hold'em") ? "_TEXAS_HOLDEM" : "_OMAHA")),
                amount(header.group(4)), amount(header.group(5)));
        if (header.group(1) != null) {
            tournament = new Tournament(header.group(1));
        }
        // 0 before the hole cards, then 1 to 4 for preflop to river and 5 for the summary.
        int street = 0;
        for (String line : lines) {
            Matcher m = SEAT.matcher(line);
            if (street == 0 && m.find()) {
                seats.add(new SeatPlayer(player(m.group(2)), amount(m.group(3)), Integer.parseInt(m.group(1)),
                        m.group(4).contains("is sitting out")));
            } else if ((m = STREET.matcher(line)).find()) {
                street = STREETS.indexOf(m.group(1)) + 1;
                Matcher board = LAST_CARDS.matcher(line);
                if (street >= 2 && street <= 4 && board.find()) {
                    Card[] cards = cards(board.group(1));
                    if (street == 2) {
                        flop = cards;
                    } else if (street == 3) {
                        turn = cards[0];
                    } else {
                        river = cards[0];
                    }
                }
            } else if (street == 5) {
                // Summary lines repeat the results; only the total pot is read from them.
                if ((m = TOTAL_POT.matcher(line)).find()) {
                    totalPot = amount(m.group(1));
                }
            } else {
                readLine(line, street);
            }
        }
        Matcher button = BUTTON.matcher(text);
        setPositions(button.find() ? Integer.parseInt(button.group(1)) : -1);
    }

    private void readLine(String line, int street) {
        Matcher m;
        if ((m = DEALT.matcher(line)).find()) {
            hero = player(m.group(1));
            heroHoleCards = cards(m.group(2));
            cardsMap.put(hero, new Cards(heroHoleCards));
        } else if ((m = UNCALLED.matcher(line)).find()) {
            add(street, new PlayerAction(player(m.group(2)), PlayerActionType.BETS, -amount(m.group(1)), false, null));
        } else if ((m = COLLECTED.matcher(line)).find()) {
            results.add(new Result(player(m.group(1)), amount(m.group(2))));
        } else if (line.contains(" wins ") && line.contains(" for eliminating ")) {
            bounties.add(line);
        } else {
            readAction(line, street);
        }
    }

    /** A "Name: verb ..." line; names may hold spaces, so the longest seated name that fits wins. */
    private void readAction(String line, int street) {
        String name = null;
        for (String seated : players.keySet()) {
            if (line.startsWith(seated + ": ") && (name == null || seated.length() > name.length())) {
                name = seated;
            }
        }
        if (name == null) {
            return;
        }
        String rest = line.substring(name.length() + 2);
        for (Map.Entry<String, PlayerActionType> verb : VERBS.entrySet()) {
            if (!rest.startsWith(verb.getKey())) {
                continue;
            }
            PlayerActionType type = verb.getValue();
            long amount = 0;
            String description = null;
            Matcher shown = SHOWN.matcher(rest);
            if (type == PlayerActionType.SHOWS && shown.find()) {
                cardsMap.put(players.get(name), new Cards(cards(shown.group(1))));
                description = shown.group(2);
            } else if (type != PlayerActionType.CHECKS && type != PlayerActionType.FOLDS && type != PlayerActionType.MUCKS) {
                // The last amount on the line: the chips put in, or the street total of a raise.
                Matcher money = AMOUNT.matcher(rest);
                while (money.find()) {
                    amount = amount(money.group());
                }
            }
            add(street, new PlayerAction(players.get(name), type, amount, rest.endsWith("and is all-in"), description));
            return;
        }
    }

    private void add(int street, PlayerAction action) {
        streets.get(Math.min(street, 4)).add(action);
        allActions.add(action);
        if (action.getActionType() == PlayerActionType.POSTS_ANTE) {
            tableDeclaration.ante = Math.max(tableDeclaration.ante, action.getAmount());
        }
    }

    /**
     * The button from the header, the blinds from the first small and big blind posts, and the
     * other seats dealt in counted back from the button: cut-off, cut-off minus one, ...
     */
    private void setPositions(int buttonSeat) {
        List<SeatPlayer> dealtIn = new ArrayList<>();
        for (SeatPlayer seat : seats) {
            if (!seat.isSittingOut()) {
                dealtIn.add(seat);
            }
        }
        Player smallBlind = firstPoster(PlayerActionType.POSTS_SMALL_BLIND);
        Player bigBlind = firstPoster(PlayerActionType.POSTS_BIG_BLIND);
        int buttonIndex = -1;
        for (int i = 0; i < dealtIn.size(); i++) {
            SeatPlayer seat = dealtIn.get(i);
            if (seat.getSeatNumber() == buttonSeat) {
                buttonIndex = i;
                seat.position = Position.BUTTON;
            } else if (seat.getPlayer().equals(bigBlind)) {
                seat.position = Position.BIG_BLIND;
            } else if (seat.getPlayer().equals(smallBlind)) {
                seat.position = Position.SMALL_BLIND;
            }
        }
        for (int k = 1; buttonIndex >= 0 && k < dealtIn.size() && k + 2 < Position.values().length; k++) {
            SeatPlayer seat = dealtIn.get(Math.floorMod(buttonIndex - k, dealtIn.size()));
            if (seat.position != null) {
                break;
            }
            seat.position = Position.values()[k + 2];
        }
    }

    private Player firstPoster(PlayerActionType post) {
        for (PlayerAction action : streets.get(0)) {
            if (action.getActionType() == post) {
                return action.getPlayer();
            }
        }
        return null;
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    private static Card[] cards(String text) {
        String[] codes = text.trim().split("\\s+");
        Card[] cards = new Card[codes.length];
        for (int i = 0; i < codes.length; i++) {
            cards[i] = new Card(codes[i]);
        }
        return cards;
    }

    /** "$1,234.50" gives 123450. */
    private static long amount(String money) {
        return new BigDecimal(money.replaceAll("[^\\d.]", "")).movePointRight(2).longValue();
    }

    public TableDeclaration getTableDeclaration() {
        return tableDeclaration;
    }

    public boolean isTournament() {
        return tournament != null;
    }

    /** Null for a cash game. */
    public Tournament getTournament() {
        return tournament;
    }

    public PokerNetwork getPokerNetwork() {
        return PokerNetwork.POKERSTARS;
    }

    public String getHandHistoryText() {
        return text;
    }

    /** The seats in seat-line order. */
    public SeatPlayer[] getSeatPlayer() {
        return seats.toArray(new SeatPlayer[0]);
    }

    public List<Player> getPlayers() {
        List<Player> seated = new ArrayList<>();
        for (SeatPlayer seat : seats) {
            seated.add(seat.getPlayer());
        }
        return seated;
    }

    /** The player of the "Dealt to" line; null without one. */
    public Player getHero() {
        return hero;
    }

    public SeatPlayer findHeroSeat() {
        for (SeatPlayer seat : seats) {
            if (seat.getPlayer().equals(hero)) {
                return seat;
            }
        }
        return null;
    }

    public Card[] getHeroHoleCards() {
        return heroHoleCards;
    }

    public List<PlayerAction> getBlindsAndAntes() {
        return streets.get(0);
    }

    public List<PlayerAction> getPreflopActions() {
        return streets.get(1);
    }

    public List<PlayerAction> getFlopActions() {
        return streets.get(2);
    }

    public List<PlayerAction> getTurnActions() {
        return streets.get(3);
    }

    public List<PlayerAction> getRiverActions() {
        return streets.get(4);
    }

    public List<PlayerAction> getAllActions() {
        return allActions;
    }

    public Card[] getFlop() {
        return flop;
    }

    public Card getTurn() {
        return turn;
    }

    public Card getRiver() {
        return river;
    }

    /** The hero's dealt cards and every shown hand. */
    public Map<Player, Cards> getCardsMap() {
        return cardsMap;
    }

    public List<Result> getResultDeclarations() {
        return results;
    }

    /** The "Total pot" of the summary, rake included; 0 without one. */
    public long getTotalPotIncludingRake() {
        return totalPot;
    }

    /** One line for each bounty won. */
    public List<String> getBounties() {
        return bounties;
    }
}
