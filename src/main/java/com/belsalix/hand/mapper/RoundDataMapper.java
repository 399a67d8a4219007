package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Card;
import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Player;
import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.PlayerActionType;
import com.pokercopilot.parser.model.SeatPlayer;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.mapper.converters.ActionTypeConverter;
import com.belsalix.hand.mapper.converters.CardConverter;
import com.belsalix.hand.mapper.converters.LimitConverter;
import com.belsalix.hand.schema.entities.ActionType;
import com.belsalix.hand.schema.entities.HandHistory;
import com.belsalix.hand.schema.entities.Limit;
import com.belsalix.hand.schema.entities.Round;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the streets of a parsed hand to BelsaLix rounds.
 */
public class RoundDataMapper {

    private final ConversionOptions options;
    
    public RoundDataMapper(ConversionOptions options) {
        this.options = options;
    }

    /**
     * Action sequence counter for precise mapping
     */
    private int actionSequenceCounter = 1;

    /** Tracks pot, effective stacks and betting lineage across the whole hand. */
    private PotTracker potTracker;

    /** Labels actions using the tracker's lineage-derived before-state. */
    private ActionLabeller labeller;

    /**
     * Contestable total pot after the last action, captured during mapping.
     */
    private Long finalPot;

    /** The street a betting round ends on, used for stack-in-round comparison. */
    public enum Street { PREFLOP, FLOP, TURN }

    /**
     * Live player stacks at the end of a given betting round, captured during
     * mapping in the parser's raw chip units.
     */
    private final Map<Street, Map<Player, Long>> stacksAfterStreet = new EnumMap<>(Street.class);

    /** The contestable total pot after the last action, in the parser's chip units. */
    public Long getFinalPot() {
        return finalPot;
    }

    /**
     * Player stacks at the end of the given betting round, keyed by parser player
     * object. Populated during the full conversion pass (including when
     * fold-truncation later trims the output rounds). Returns an empty map if
     * nothing was recorded for that street.
     */
    public Map<Player, Long> stacksAfter(Hand hand, Street street) {
        // Runs a full mapping pass so the per-street stacks reflect this hand.
        PlayerMetadataService playerMetadata = new PlayerMetadataService(options);
        playerMetadata.initialize(hand);
        mapRounds(hand, new HandHistory(), playerMetadata);
        return Collections.unmodifiableMap(
                stacksAfterStreet.getOrDefault(street, Collections.emptyMap()));
    }

    /**
     * Maps all rounds from a PCP Hand to BelsaLix rounds
     */
    public void mapRounds(Hand pcpHand, HandHistory belsaLixHandHistory, PlayerMetadataService playerMetadata) {
        // Reset counter for each new hand
        this.actionSequenceCounter = 1;
        this.stacksAfterStreet.clear();

        // Fresh tracker / labeller for this hand (pot, effective stacks, lineage).
        this.potTracker = new PotTracker(pcpHand);
        Limit limit = LimitConverter.fromPcpToBelsaLix(pcpHand.getTableDeclaration().getGameType());
        // Exactly one of the two flags is true for no-limit or fixed-limit games; any other limit
        // passes false for both.
        this.labeller = new ActionLabeller(limit == Limit.NO_LIMIT, limit == Limit.FIXED_LIMIT);

        List<Round> rounds = new ArrayList<>();
        
        // Pre-flop
        Round preflopRound = buildPreflop(pcpHand, playerMetadata);
        rounds.add(preflopRound);
        
        // Flop (always added; the board is set only if the hand went to the flop)
        Round flopRound = buildFlop(pcpHand, playerMetadata);
        rounds.add(flopRound);
        
        // Turn (always added; the board is set only if the hand went to the turn)
        Round turnRound = buildTurn(pcpHand, playerMetadata);
        rounds.add(turnRound);
        
        // River (always added; the board is set only if the hand went to the river)
        Round riverRound = buildRiver(pcpHand, playerMetadata);
        rounds.add(riverRound);

        // Capture the final total pot (potTracker is settled after the last street)
        // net of any un-called bet returned during the hand.
        this.finalPot = potTracker.contestablePot();

        // If stopAfterHeroFoldOrAllIn is enabled and the hero folded or went all-in, determine the
        // last voluntary hero action in the CONVERTED BelsaLix rounds, then truncate.
        if (options.isStopAfterHeroFoldOrAllIn() && heroFoldedOrAllIn(pcpHand)) {
            HeroLastActionInfo heroActionInfo = findHeroLastActionInConvertedRounds(rounds, pcpHand.getHero(), playerMetadata);
            if (heroActionInfo != null) {
                rounds = truncateRoundsAfterHeroAction(rounds, heroActionInfo);
            }
        }

        belsaLixHandHistory.setRounds(rounds);
    }
    
    /**
     * Builds the pre-flop round.
     */
    private Round buildPreflop(Hand pcpHand, PlayerMetadataService playerMetadata) {
        long bb = pcpHand.getTableDeclaration().getBigBlind();
        double bbBase = ConversionUtils.convertMonetaryValue(bb);

        Round round = new Round();
        round.setName("Preflop");

        // Starting pot after the forced posts, in display units. Later streets
        // carry the tracker's contestable pot.
        round.setPot(toDisplayUnits(PotTracker.potAfterForcedPosts(pcpHand), bbBase));

        // Players remaining = those dealt in; full seating when the tracker
        // reports none.
        int dealt = potTracker.playersDealtIn();
        round.setPlayersRemaining(dealt > 0 ? dealt : pcpHand.getSeatPlayer().length);

        // Starting stacks of the players dealt in
        Map<String, Double> stacks = computePreFlopStackMap(pcpHand, playerMetadata);
        round.setStacks(stacks);
        
        // Build actions (including blinds/antes in the list)
        List<PlayerAction> allPreflopActions = new ArrayList<>();
        for (PlayerAction a : pcpHand.getBlindsAndAntes()) allPreflopActions.add(a);
        allPreflopActions.addAll(pcpHand.getPreflopActions());
        List<com.belsalix.hand.schema.entities.PlayerAction> actions =
            buildActions(round, allPreflopActions, playerMetadata, bbBase, pcpHand.isTournament());
        
        round.setActions(actions);

        closeStreet();
        return round;
    }
    
    /**
     * Builds the flop round. The board holds the three flop cards when present.
     */
    private Round buildFlop(Hand pcpHand, PlayerMetadataService playerMetadata) {
        Round round = new Round();
        round.setName("Flop");
        
        // Flop board with the three first community cards
        if (pcpHand.getFlop() != null) {
            List<Card> flopCards = Arrays.asList(pcpHand.getFlop());
            describeBoard(round, pcpHand, flopCards, true);
        }

        return finishPostflopRound(round, pcpHand, pcpHand.getFlopActions(), playerMetadata, Street.PREFLOP);
    }
    
    /**
     * Builds the turn round. Board with the first four cards; excludes the river.
     */
    private Round buildTurn(Hand pcpHand, PlayerMetadataService playerMetadata) {
        Round round = new Round();
        round.setName("Turn");
        
        // Turn board with the first four cards (excludes the river)
        if (pcpHand.getTurn() != null && pcpHand.getFlop() != null) {
            List<Card> turnCards = new ArrayList<>(Arrays.asList(pcpHand.getFlop()));
            turnCards.add(pcpHand.getTurn());
            describeBoard(round, pcpHand, turnCards, true);
        }

        return finishPostflopRound(round, pcpHand, pcpHand.getTurnActions(), playerMetadata, Street.FLOP);
    }
    
    /**
     * Builds the river round. Board with all 5 cards (flop + turn + river).
     */
    private Round buildRiver(Hand pcpHand, PlayerMetadataService playerMetadata) {
        Round round = new Round();
        round.setName("River");
        
        // River board with all 5 cards (flop + turn + river)
        if (pcpHand.getRiver() != null && pcpHand.getTurn() != null && pcpHand.getFlop() != null) {
            List<Card> riverCards = new ArrayList<>(Arrays.asList(pcpHand.getFlop()));
            riverCards.add(pcpHand.getTurn());
            riverCards.add(pcpHand.getRiver());
            describeBoard(round, pcpHand, riverCards, false);
        }

        return finishPostflopRound(round, pcpHand, pcpHand.getRiverActions(), playerMetadata, Street.TURN);
    }

    /**
     * Attaches the converted board cards and, when enabled, the board description
     * and the hero's hand description (plus the best draw for streets before the
     * river).
     */
    private void describeBoard(Round round, Hand pcpHand, List<Card> parserBoard, boolean includeBestDraw) {
        round.setBoard(CardConverter.convertPcpCardsToBelsaLixCards(parserBoard));
        if (!options.isEnableHandDescriptions()) {
            return;
        }
        round.setBoardDescription(HandDescriptionService.getBoardDescription(round.getBoard()));
        if (pcpHand.getHeroHoleCards() != null) {
            List<com.belsalix.hand.schema.entities.Card> heroCards =
                CardConverter.convertPcpCardsToBelsaLixCards(Arrays.asList(pcpHand.getHeroHoleCards()));
            round.setHeroHandDescription(HandDescriptionService.getHeroHandDescription(heroCards, round.getBoard()));
            if (includeBestDraw) {
                round.setHeroBestDraw(HandDescriptionService.getHeroBestDraw(heroCards, round.getBoard(), round.getName()));
            }
        }
    }

    /**
     * Completes a single post-flop round shared by flop, turn and river:
     * records the previous street's stacks, sets the pot / players / stacks,
     * builds and attaches the actions, then closes the street.
     */
    private Round finishPostflopRound(Round round, Hand pcpHand, List<PlayerAction> streetActions,
            PlayerMetadataService playerMetadata, Street endedStreet) {
        // Record stacks at the end of the previous street.
        stacksAfterStreet.put(endedStreet, livePlayerStacks(pcpHand));

        long bb = pcpHand.getTableDeclaration().getBigBlind();
        double bbBase = ConversionUtils.convertMonetaryValue(bb);
        // Entering pot: the contestable pot accrued before this street.
        round.setPot(toDisplayUnits(potTracker.contestablePot(), bbBase));
        // Counts only players who reached this street (folds excluded).
        round.setPlayersRemaining(potTracker.playersRemaining());
        round.setStacks(computeLiveStackMap(pcpHand, playerMetadata, bbBase));
        List<com.belsalix.hand.schema.entities.PlayerAction> actions =
            buildActions(round, streetActions, playerMetadata, bbBase, pcpHand.isTournament());
        round.setActions(actions);
        closeStreet();
        return round;
    }

    /** Closes the current street in both the tracker and the labeller. */
    private void closeStreet() {
        potTracker.endStreet();
        labeller.endStreet();
    }

    /**
     * Converts a parser-unit amount to display units, normalizing to big blinds
     * when that option is enabled.
     */
    private double toDisplayUnits(long parserAmount, double bbBase) {
        double base = ConversionUtils.convertMonetaryValue(parserAmount);
        return options.isEnableChipNormalizationToBb()
            ? ConversionUtils.normalizeToBigBlind(base, bbBase) : base;
    }

    /** Still-in players and their live stacks, keyed by parser player object. */
    private Map<Player, Long> livePlayerStacks(Hand pcpHand) {
        // Only players with a live stack in the tracker are included; folded players are missing
        // from the map, not present with zero. Seat order is preserved.
        Map<String, Long> live = potTracker.liveStacks();
        Map<Player, Long> stacks = new LinkedHashMap<>();
        for (SeatPlayer sp : pcpHand.getSeatPlayer()) {
            Player p = sp.getPlayer();
            Long s = live.get(p.getName());
            if (s != null) {
                stacks.put(p, s);
            }
        }
        return stacks;
    }

    /** Still-in players' live stacks keyed by the anonymized name used in actions. */
    private Map<String, Double> computeLiveStackMap(Hand pcpHand, PlayerMetadataService playerMetadata,
            double bbBase) {
        Map<String, Long> live = potTracker.liveStacks();
        // The map is keyed by anonymized name, so it matches the player field of the converted
        // actions.
        Map<String, Double> stackMap = new HashMap<>();
        for (SeatPlayer sp : pcpHand.getSeatPlayer()) {
            Player p = sp.getPlayer();
            Long s = live.get(p.getName());
            if (s != null) {
                stackMap.put(playerMetadata.getAnonymizedName(p), toDisplayUnits(s, bbBase));
            }
        }
        return stackMap;
    }

    /**
     * Whether the list holds at least one fold, bet, call, check or raise.
     */
    public static boolean somethingToShow(List<PlayerAction> actions) {
        for (PlayerAction action : actions) {
            PlayerActionType type = action.getActionType();
            if (type != PlayerActionType.FOLDS && type != PlayerActionType.BETS && type != PlayerActionType.CALLS
                    && type != PlayerActionType.CHECKS && type != PlayerActionType.RAISES_TO) {
                continue;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Gets starting stacks for all players
     * @param pcpHand PCP Hand
     * @return Map with player -> starting stack
     */
    static Map<Player, Long> getStartingStacks(Hand pcpHand) {
        Map<Player, Long> startingStacks = new HashMap<>();
        for (SeatPlayer seatPlayer : pcpHand.getSeatPlayer()) {
            startingStacks.put(seatPlayer.getPlayer(), seatPlayer.getStackSize());
        }
        return startingStacks;
    }
    
    /**
     * Counts the number of players who folded during a round
     * @param actions List of round actions
     * @return Number of players who folded
     */
    static int countFoldedPlayers(List<PlayerAction> actions) {
        int foldedCount = 0;
        for (PlayerAction action : actions) {
            if (action.getActionType() == PlayerActionType.FOLDS) {
                foldedCount++;
            }
        }
        return foldedCount;
    }
    
    /**
     * Gets the list of players who did not fold pre-flop
     * @param pcpHand PCP Hand
     * @return List of players who didn't fold in any PreFlop action
     */
    public static List<Player> getNonFoldedFlopPlayers(Hand pcpHand) {
        return getNonFoldedPlayers(pcpHand, pcpHand.getPreflopActions());
    }
    
    /**
     * Calculates number of players that will see the flop
     * @param pcpHand PCP Hand
     * @return Number of players remaining after preflop
     */
    public static int calculateFlopPlayers(Hand pcpHand) {
        // Counts fold actions rather than distinct players, subtracted from the full seating,
        // including any seat that was not dealt in.
        List<PlayerAction> preflopActions = pcpHand.getPreflopActions();
        int foldedCount = countFoldedPlayers(preflopActions);
        return pcpHand.getSeatPlayer().length - foldedCount;
    }
    
    /**
     * Gets the list of players who did not fold pre-flop or on the flop
     * @param pcpHand PCP Hand
     * @return List of players who didn't fold in PreFlop or Flop
     */
    public static List<Player> getNonFoldedTurnPlayers(Hand pcpHand) {
        List<PlayerAction> combinedActions = new ArrayList<>(pcpHand.getPreflopActions());
        combinedActions.addAll(pcpHand.getFlopActions());
        return getNonFoldedPlayers(pcpHand, combinedActions);
    }
    
    /**
     * Calculates number of players that will see the turn
     * @param pcpHand PCP Hand
     * @return Number of players remaining after flop
     */
    public static int calculateTurnPlayers(Hand pcpHand) {
        List<PlayerAction> combinedActions = new ArrayList<>(pcpHand.getPreflopActions());
        combinedActions.addAll(pcpHand.getFlopActions());
        int foldedCount = countFoldedPlayers(combinedActions);
        return pcpHand.getSeatPlayer().length - foldedCount;
    }
    
    /**
     * Gets the list of players who did not fold pre-flop, on the flop or on the turn
     * @param pcpHand PCP Hand
     * @return List of players who didn't fold in PreFlop, Flop or Turn
     */
    public static List<Player> getNonFoldedRiverPlayers(Hand pcpHand) {
        List<PlayerAction> combinedActions = new ArrayList<>(pcpHand.getPreflopActions());
        combinedActions.addAll(pcpHand.getFlopActions());
        combinedActions.addAll(pcpHand.getTurnActions());
        return getNonFoldedPlayers(pcpHand, combinedActions);
    }
    
    /**
     * Calculates number of players that will see the river
     * @param pcpHand PCP Hand
     * @return Number of players remaining after turn
     */
    public static int calculateRiverPlayers(Hand pcpHand) {
        List<PlayerAction> combinedActions = new ArrayList<>(pcpHand.getPreflopActions());
        combinedActions.addAll(pcpHand.getFlopActions());
        combinedActions.addAll(pcpHand.getTurnActions());
        int foldedCount = countFoldedPlayers(combinedActions);
        return pcpHand.getSeatPlayer().length - foldedCount;
    }
    
    /**
     * Calculates number of all-in players after PreFlop
     * Includes players who went all-in during blinds/antes OR in PreFlop actions
     * @param pcpHand PCP Hand
     * @return Number of all-in players after PreFlop
     */
    public static int calculateAllInPlayersAfterPreFlop(Hand pcpHand) {
        int allInCount = 0;
        // Counts players with an all-in flag in any listed action, so a player all-in on several
        // streets is counted once.
        for (Player player : pcpHand.getPlayers()) {
            if (isAllIn(player, pcpHand.getBlindsAndAntes()) || isAllIn(player, pcpHand.getPreflopActions())) {
                allInCount++;
            }
        }
        return allInCount;
    }
    
    /**
     * Calculates number of all-in players after Flop
     * Includes players who went all-in during blinds/antes OR in PreFlop OR Flop actions
     * @param pcpHand PCP Hand
     * @return Number of all-in players after Flop
     */
    public static int calculateAllInPlayersAfterFlop(Hand pcpHand) {
        int allInCount = 0;
        for (Player player : pcpHand.getPlayers()) {
            if (isAllIn(player, pcpHand.getBlindsAndAntes()) || 
                isAllIn(player, pcpHand.getPreflopActions()) || 
                isAllIn(player, pcpHand.getFlopActions())) {
                allInCount++;
            }
        }
        return allInCount;
    }
    
    /**
     * Calculates number of all-in players after Turn
     * Includes players who went all-in during blinds/antes OR in PreFlop, Flop OR Turn actions
     * @param pcpHand PCP Hand
     * @return Number of all-in players after Turn
     */
    public static int calculateAllInPlayersAfterTurn(Hand pcpHand) {
        int allInCount = 0;
        for (Player player : pcpHand.getPlayers()) {
            if (isAllIn(player, pcpHand.getBlindsAndAntes()) || 
                isAllIn(player, pcpHand.getPreflopActions()) || 
                isAllIn(player, pcpHand.getFlopActions()) || 
                isAllIn(player, pcpHand.getTurnActions())) {
                allInCount++;
            }
        }
        return allInCount;
    }
    
    /**
     * Gets the list of non folded players from a list of actions
     * @param pcpHand PCP Hand
     * @param combinedActions List of combined actions
     * @return List of non folded players
     */
    private static List<Player> getNonFoldedPlayers(Hand pcpHand, List<PlayerAction> combinedActions) {
        List<Player> nonFoldedPlayers = new ArrayList<>();
        Map<Player, Boolean> foldedPlayers = new HashMap<>();
        
        for (SeatPlayer seatPlayer : pcpHand.getSeatPlayer()) {
            foldedPlayers.put(seatPlayer.getPlayer(), false);
        }
        
        for (PlayerAction action : combinedActions) {
            if (action.getActionType() == PlayerActionType.FOLDS) {
                foldedPlayers.put(action.getPlayer(), true);
            }
        }
        
        for (Map.Entry<Player, Boolean> entry : foldedPlayers.entrySet()) {
            if (!entry.getValue()) {
                nonFoldedPlayers.add(entry.getKey());
            }
        }
        
        return nonFoldedPlayers;
    }

    /**
     * Checks if a player went all-in
     * @param player Player
     * @param actions List of actions
     * @return true if the player went all-in
     */
    static boolean isAllIn(Player player, List<PlayerAction> actions) {
        for (PlayerAction action : actions) {
            if (action.getPlayer().equals(player) && action.isAllIn()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks if the hero folded or went all-in, the decisions after which output may stop
     * @param pcpHand PCP Hand
     * @return true if the hero folded or went all-in
     */
    static boolean heroFoldedOrAllIn(Hand pcpHand) {
        Player hero = pcpHand.getHero();
        return hero != null && (isAllIn(hero, pcpHand.getAllActions())
                || !getNonFoldedPlayers(pcpHand, pcpHand.getAllActions()).contains(hero));
    }
    
    /**
     * Computes the pre-flop stack map from the starting stacks
     * @param pcpHand PCP Hand
     * @param playerMetadata Player metadata service
     * @return Map with player name -> stack size
     */
    private Map<String, Double> computePreFlopStackMap(Hand pcpHand, PlayerMetadataService playerMetadata) {
        Map<String, Double> stackMap = new HashMap<>();
        
        // Get the Big Blind as base for normalization (when active)
        long bigBlind = pcpHand.getTableDeclaration().getBigBlind();
        double bigBlindInPlayerCurrency = ConversionUtils.convertMonetaryValue(bigBlind);
        
        for (SeatPlayer seatPlayer : pcpHand.getSeatPlayer()) {
            Player player = seatPlayer.getPlayer();

            // Only players dealt in appear pre-flop (all seated players when the
            // tracker reports none dealt in).
            if (potTracker != null && potTracker.playersDealtIn() > 0
                    && !potTracker.isInHand(player.getName())) {
                continue;
            }

            // Use anonymized name for export
            String playerName = playerMetadata.getAnonymizedName(player);
            
            // Starting stack
            double startingStack = ConversionUtils.convertMonetaryValue(seatPlayer.getStackSize());
            
            // Normalize to Big Blind (when active)
            if (options.isEnableChipNormalizationToBb()) {
                startingStack = ConversionUtils.normalizeToBigBlind(startingStack, bigBlindInPlayerCurrency);
            }
            
            stackMap.put(playerName, startingStack);
        }

        return stackMap;
    }
    
    /**
     * Builds the actions of a round
     * @param round The round being built
     * @param actionList The action list
     * @param playerMetadata Player metadata service
     * @return List of converted BelsaLix actions
     */
    private List<com.belsalix.hand.schema.entities.PlayerAction> buildActions(Round round, List<PlayerAction> actionList, 
            PlayerMetadataService playerMetadata, double bigBlindBase, boolean isTournament) {
        List<com.belsalix.hand.schema.entities.PlayerAction> actions = new ArrayList<>();
        boolean isPreflop = "Preflop".equals(round.getName());

        // Start the street in the labeller. The pot accounting (commitments, stacks,
        // capped amounts and the pot sizes) all derive from PotTracker.
        labeller.startStreet(round.getName(), actionList);

        // Context counters feeding the descriptions (forced posts, preflop open).
        boolean stillInForcedPosts = true;
        int nonFoldActionsAfterPosts = 0;
        // Preflop-only tallies: raises seen strictly BEFORE the current action
        // and limpers seen so far.
        int raisesSoFar = 0;
        int limpersSoFar = 0;
        int actionIndexForRound = 0;

        for (PlayerAction pcpAction : actionList) {
            com.belsalix.hand.schema.entities.PlayerAction belsaLixAction =
                new com.belsalix.hand.schema.entities.PlayerAction(actionSequenceCounter++);

            String parserPlayerName = pcpAction.getPlayer().getName();
            String playerName = playerMetadata.getAnonymizedName(pcpAction.getPlayer());
            belsaLixAction.setPlayer(playerName);

            PlayerActionType actionType = pcpAction.getActionType();
            boolean uncalledReturn = PotTracker.isUncalledReturn(pcpAction);

            if (uncalledReturn) {
                belsaLixAction.setAction(ActionType.UNCALLED_BET_RETURNED);
            } else {
                belsaLixAction.setAction(ActionTypeConverter.toBelsaLixType(actionType));
            }

            // Stop tracking the forced-post context once a real action follows
            // the forced posts.
            if (stillInForcedPosts && !PotTracker.isForcedPost(actionType)) {
                stillInForcedPosts = false;
            }
            // Count non-fold actions after the forced posts (open detection).
            if (!stillInForcedPosts && actionType != PlayerActionType.FOLDS) {
                nonFoldActionsAfterPosts++;
            }

            // lastRaiseIncrement is captured before apply() because the labeller prices
            // a re-raise from the increment that preceded the current action.
            long lastRaiseIncrementBefore = potTracker.lastRaiseIncrement();
            // Must run after lastRaiseIncrementBefore is read and before any pot field is read:
            // apply() moves the tracker to the after-action state, and step holds both the before
            // and after figures.
            PotTracker.Step step = potTracker.apply(pcpAction);

            // Before-action total pot.
            belsaLixAction.setPreActionPotSize(toDisplayUnits(step.prePot, bigBlindBase));

            belsaLixAction.setAllIn(pcpAction.isAllIn());

            // Amount: an uncalled return shows as the positive returned amount.
            if (uncalledReturn) {
                belsaLixAction.setAmount(toDisplayUnits(Math.abs(pcpAction.getAmount()), bigBlindBase));
            } else if (PotTracker.isForcedPost(actionType) || actionType == PlayerActionType.BETS
                    || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.RAISES_TO) {
                // Forced posts, bets, calls and raises always carry the recorded amount.
                belsaLixAction.setAmount(toDisplayUnits(pcpAction.getAmount(), bigBlindBase));
            } else if (pcpAction.getAmount() > 0) {
                // Other actions keep their amount only when it is positive.
                belsaLixAction.setAmount(toDisplayUnits(pcpAction.getAmount(), bigBlindBase));
            }

            if (!uncalledReturn) {
                // Capped effective amount + uncalled excess, set only when the
                // bet/raise cannot be fully called.
                boolean betOrRaise = actionType == PlayerActionType.BETS
                        || actionType == PlayerActionType.RAISES_TO;
                // capped() means no opponent can call the whole put. The uncalled amount is rawPut
                // - effectivePut; for example, a 300 bet into an opponent with 120 behind gives an
                // effective 120 and an uncalled 180.
                if (betOrRaise && step.capped()) {
                    // effectiveAmount is the capped commitment (the whole TO for a
                    // raise-to, the effective put for a bet).
                    long commitAfter = actionType == PlayerActionType.RAISES_TO
                            ? step.cappedCommitAfter : step.effectivePut;
                    belsaLixAction.setEffectiveAmount(toDisplayUnits(commitAfter, bigBlindBase));
                    // The un-callable excess beyond the effective amount.
                    belsaLixAction.setUncalledAmount(
                            toDisplayUnits(step.rawPut - step.effectivePut, bigBlindBase));
                }

                // Post-action total pot when chips enter the pot (effectivePut > 0).
                if (options.isAddPostActionPotSize() && step.effectivePut > 0) {
                    belsaLixAction.setPostActionPotSize(toDisplayUnits(step.postPot, bigBlindBase));
                }

                // Pot fraction description, sized by the effective put.
                if (options.isAddPotFractionDescriptions() && isBettingActionForPotFraction(actionType)
                        && step.effectivePut > 0) {
                    String description;
                    if (isPreflop && actionType == PlayerActionType.RAISES_TO) {
                        description = describePreflopRaise(step, bigBlindBase,
                                raisesSoFar, limpersSoFar, pcpAction.isAllIn());
                    } else if (actionType == PlayerActionType.CALLS
                            && step.winnablePotAfter < step.postPot
                            && step.winnablePotAfter > step.effectivePut) {
                        // Call ratio against the winnable (main) pot.
                        description = describeRatio((double) step.effectivePut
                                / (step.winnablePotAfter - step.effectivePut));
                    } else {
                        description = describePotFraction(step, actionType == PlayerActionType.RAISES_TO);
                    }
                    if (description != null && !description.isEmpty()) {
                        belsaLixAction.setAmountDescription(description);
                    }
                }

                // Remaining stack description (size-behind) read from the tracker.
                if (options.isAddRemainingStackDescriptionToActions()
                        && isBettingActionForStackDescription(actionType) && step.rawPut > 0) {
                    belsaLixAction.setRemainingStackDescription(
                        calculateRemainingStackDescription(
                            potTracker.stackAfterReturn(parserPlayerName), bigBlindBase, isTournament));
                }

                // Pot odds on contested actions. The commitment is the effective put,
                // priced against the winnable pot. Pre-flop, the opening action after
                // the forced posts gets no pot odds.
                boolean isOpeningBet = isPreflop && nonFoldActionsAfterPosts <= 1;
                if (options.isAddPotOddsToAction() && isBettingActionForPotOdds(actionType)
                        && !stillInForcedPosts && !isOpeningBet && step.effectivePut > 0) {
                    belsaLixAction.setPotOdds(
                        calculatePotOdds(step, actionType, potTracker.excessOverCommitment(parserPlayerName),
                            bigBlindBase, isTournament, isPreflop));
                }

                // Action labels from the labeller.
                List<String> labels = labeller.labelsFor(actionIndexForRound, pcpAction, step,
                    potTracker, lastRaiseIncrementBefore);
                if (options.isAddActionDescriptions()) {
                    for (String label : labels) {
                        addActionDescription(belsaLixAction, label);
                    }
                }

                // Preflop tallies reflect only the preceding context, so they
                // advance after this action was described.
                if (isPreflop) {
                    if (actionType == PlayerActionType.RAISES_TO) {
                        raisesSoFar++;
                    } else if (actionType == PlayerActionType.CALLS && raisesSoFar == 0) {
                        limpersSoFar++;
                    }
                }
            }

            actions.add(belsaLixAction);
            actionIndexForRound++;
        }

        // Position descriptions for post-flop if enabled
        if (options.isEnablePostFlopPositionDescriptions() && !round.getName().equals("Preflop")) {
            addPostFlopPositionDescriptions(actions);
        }

        return actions;
    }

    /**
     * Appends a description to an action, skipping one that is already present.
     */
    private void addActionDescription(com.belsalix.hand.schema.entities.PlayerAction action, String description) {
        String current = action.getActionDescription();
        if (current == null || current.isEmpty()) {
            action.setActionDescription(description);
            return;
        }
        boolean alreadyPresent = Arrays.asList(current.split(", ")).contains(description);
        if (!alreadyPresent) {
            action.setActionDescription(current + ", " + description);
        }
    }

    /**
     * Pre-flop raise wording: "all-in for X BB" (jams; notes a call cap), "X BB open",
     * "X BB raise over N limpers", "Yx the previous bet (to X BB)" or "to X BB".
     */
    private String describePreflopRaise(PotTracker.Step step, double bigBlindBase,
            int raisesSoFar, int limpersSoFar, boolean isAllIn) {
        if (bigBlindBase <= 0 || step.cappedCommitAfter <= 0) {
            return null;
        }
        double sizeBb = ConversionUtils.convertMonetaryValue(step.cappedCommitAfter) / bigBlindBase;

        if (isAllIn) {
            String cap = step.capped() ? " (the most any opponent can call)" : "";
            return "all-in for " + formatShort(sizeBb) + " BB" + cap;
        }

        String capSuffix = "";
        long displayCommit = step.cappedCommitAfter;
        // When capped, the label shows the full raise-to and appends the callable size. Example: a
        // raise to 30 BB against at most 12 BB callable reads "30 BB open (only 12 BB can be
        // called)".
        if (step.capped()) {
            // Show the full raise-to and note the callable (capped) size.
            displayCommit = step.commitAfter;
            capSuffix = " (only " + formatShort(sizeBb) + " BB can be called)";
            sizeBb = ConversionUtils.convertMonetaryValue(displayCommit) / bigBlindBase;
        }

        if (raisesSoFar == 0) {
            if (limpersSoFar == 0) {
                return formatShort(sizeBb) + " BB open" + capSuffix;
            }
            return formatShort(sizeBb) + " BB raise over " + limpersSoFar
                    + (limpersSoFar == 1 ? " limper" : " limpers") + capSuffix;
        }

        // Multiplier over the previous highest bet.
        if (step.highestBefore > 0) {
            double ratio = (double) displayCommit / step.highestBefore;
            return formatShort(ratio) + "x the previous bet (to " + formatShort(sizeBb) + " BB)" + capSuffix;
        }
        return "to " + formatShort(sizeBb) + " BB" + capSuffix;
    }

    /**
     * Pot-fraction label for the labeller's size ratio of the action.
     */
    private String describePotFraction(PotTracker.Step step, boolean isRaise) {
        double ratio = ActionLabeller.sizeRatio(step, isRaise);
        return describeRatio(ratio);
    }

    /** Renders a size ratio as "Pot Size" / "Nx Pot" / "N/D of pot". */
    private String describeRatio(double ratio) {
        if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
            return null;
        }
        if (ratio > 4.0) {
            return Math.round(ratio) + "x Pot";
        }
        String fraction = calculatePotFraction(ratio, 1.0);
        if (fraction == null || fraction.isEmpty()) {
            return null;
        }
        if ("1".equals(fraction)) {
            return "Pot Size";
        }
        try {
            int whole = Integer.parseInt(fraction);
            if (whole > 1) {
                return whole + "x Pot";
            }
        } catch (NumberFormatException ignored) {
            // Fraction-like string such as "2/3": append " of pot".
        }
        return fraction + " of pot";
    }

    /** Formats a number compactly: rounds to 2 decimals, drops trailing zeros. */
    private static String formatShort(double value) {
        // Whole numbers print without decimals, e.g. 4 BB as "4" rather than "4.0".
        double rounded = Math.round(value * 100.0) / 100.0;
        if (Math.abs(rounded - Math.round(rounded)) < 1e-09) {
            return String.valueOf(Math.round(rounded));
        }
        // Locale.US keeps the decimal point a dot, so stripping the trailing zeros and the final
        // dot works whatever the default locale is.
        String formatted = String.format(Locale.US, rounded < 10.0 ? "%.2f" : "%.1f", rounded);
        return formatted.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Checks if the action is a betting action for pot fraction description.
     * @param actionType Type of the action
     * @return true if it's a betting action for pot fraction description
     */
    private boolean isBettingActionForPotFraction(PlayerActionType actionType) {
        return actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.RAISES_TO;
    }
    
    /**
     * Checks if the action is a betting action for stack-in-round description.
     * @param actionType Type of the action
     * @return true if it's a betting action for stack-in-round description
     */
    private boolean isBettingActionForStackDescription(PlayerActionType actionType) {
        return actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.RAISES_TO;
    }
    
    /**
     * Checks if the action is a betting action for pot odds.
     * Includes the same actions as pot fraction for consistency.
     * @param actionType Type of the action
     * @return true if it's a betting action for pot odds
     */
    private boolean isBettingActionForPotOdds(PlayerActionType actionType) {
        return actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.RAISES_TO;
    }
    
    /**
     * Calculates pot odds from PotTracker amounts in parser units, with an
     * explanation in display units.
     */
    private com.belsalix.hand.schema.entities.PlayerAction.PotOdds calculatePotOdds(
            PotTracker.Step step, PlayerActionType actionType, long opponentExcess,
            double bigBlindBase, boolean isTournament, boolean isPreflop) {

        boolean isCall = (actionType == PlayerActionType.CALLS);

        // Risked chips and pot figures in display units. A call is priced against
        // the pot it can win; a bet or raise against the total pot after it.
        double amountToCallOrBet = toDisplayUnits(step.effectivePut, bigBlindBase);
        // A call is priced against the pot it can actually win; a bet or raise against the whole
        // pot after it. Example: a put of 50 with a pot after of 200 gives 0.25.
        long potForDisplay = isCall ? step.winnablePotAfter : step.postPot;
        double actualPotAfterAction = toDisplayUnits(potForDisplay, bigBlindBase);
        double potBeforeAction = toDisplayUnits(potForDisplay - step.effectivePut, bigBlindBase);

        // This guard comes after the display values are computed but before any division by
        // potForDisplay.
        if (potForDisplay <= 0) {
            return null;
        }

        // Decimal pot odds (risked / pot after the action).
        double decimalPotOdds = (double) step.effectivePut / potForDisplay;

        // Format decimal odds with appropriate precision
        BigDecimal odds = new BigDecimal(decimalPotOdds);
        // Odds below 0.01 keep 4 decimals so that very small prices do not round to 0.00. Example:
        // 0.0042 stays 0.0042 rather than becoming 0.00.
        int precision = decimalPotOdds < 0.01 ? 4 : 2;
        odds = odds.setScale(precision, RoundingMode.HALF_UP);
        double roundedDecimalOdds = odds.doubleValue();

        String potOddsExplanation = String.format(Locale.US,
            "%s %.2f into pot of %.2f (total pot after: %.2f) = %." + precision + "f",
            getActionDescription(actionType), amountToCallOrBet, potBeforeAction, actualPotAfterAction, roundedDecimalOdds);

        // Main-pot note: the caller is all-in for less and cannot reach the side pot.
        if (isCall && step.winnablePotAfter < step.postPot) {
            potOddsExplanation += " | Main pot only: the caller is all-in for less than the bet and cannot win the side pot";
        } else if (isCall && opponentExcess > 0 && step.callerAllInForLess) {
            // The un-callable remainder is noted, not priced.
            potOddsExplanation += String.format(Locale.US,
                " | The bet is counted only up to the caller's stack: %.2f of it cannot be called and is not in the pot",
                toDisplayUnits(opponentExcess, bigBlindBase));
        }

        // Cap notice for a bet/raise no opponent can fully call.
        if (!isCall && step.capped()) {
            potOddsExplanation += String.format(Locale.US,
                " | Only %.2f can be called by any opponent; the other %.2f is not in the pot",
                amountToCallOrBet, toDisplayUnits(step.rawPut - step.effectivePut, bigBlindBase));
        }

        // For calls, add intelligent call note
        if (isCall) {
            // Stack depth is measured from the stack before the call. Both ratios divide by
            // bigBlindBase and potForDisplay, the latter known to be positive here.
            double stackToCallInBB = ConversionUtils.convertMonetaryValue(step.stackBefore) / bigBlindBase;
            double stackBetRatio = (double) step.stackBefore / potForDisplay;

            String intelligentCallNote = getIntelligentCallNote(roundedDecimalOdds, stackToCallInBB, stackBetRatio, isPreflop, isTournament);
            if (intelligentCallNote != null) {
                potOddsExplanation += " | Assessment: " + intelligentCallNote;
            }
        }

        // Create the PotOdds object (value and explanation only)
        com.belsalix.hand.schema.entities.PlayerAction.PotOdds potOdds = 
            new com.belsalix.hand.schema.entities.PlayerAction.PotOdds();
        potOdds.setValue(roundedDecimalOdds);
        potOdds.setExplanation(potOddsExplanation);
        
        return potOdds;
    }
    
    /**
     * Returns an intelligent note for a call based on pot odds, stack depth and context.
     * @param decimalPotOdds Decimal pot odds (amount to call / total pot)
     * @param stackToCallInBB Stack in big blinds (display units)
     * @param stackBetRatio Stack to pot ratio
     * @param isPreflop Whether it is pre-flop
     * @param isTournament Tournament vs cash game
     * @return null (no note), or an assessment based on pot odds
     */
    private String getIntelligentCallNote(double decimalPotOdds, double stackToCallInBB, double stackBetRatio, boolean isPreflop, boolean isTournament) {
        // Base thresholds by game type.
        double veryAutomaticCallThreshold, clearCallThreshold, easyCallThreshold;
        
        if (isTournament) {
            // Tournaments: stricter thresholds than cash games.
            veryAutomaticCallThreshold = 0.005; // 200:1 - automatic call
            clearCallThreshold = 0.01;          // 100:1 - very clear call
            easyCallThreshold = 0.02;           // 50:1 - easy call

            // Short stacks tighten the thresholds further.
            if (stackToCallInBB < 15) {
                veryAutomaticCallThreshold *= 0.5;
                clearCallThreshold *= 0.7;
            }
        } else {
            // Cash games
            veryAutomaticCallThreshold = 0.01;  // 100:1 - automatic call
            clearCallThreshold = 0.02;          // 50:1 - very clear call
            easyCallThreshold = 0.04;           // 25:1 - easy call
        }
        
        // Adjust thresholds based on stack-to-pot ratio
        if (stackBetRatio < 1.5) {
            veryAutomaticCallThreshold *= 0.6;
            clearCallThreshold *= 0.7;
            easyCallThreshold *= 0.8;
        }
        
        // Pre-flop tournament adjustment
        if (isPreflop && isTournament) {
            veryAutomaticCallThreshold *= 0.8;
            clearCallThreshold *= 0.9;
        }
        
        // Returns a note based on pot odds and the adjusted thresholds
        if (decimalPotOdds <= veryAutomaticCallThreshold) {
            return String.format(Locale.US, "Automatic call (%.0f:1 pot odds)", 1.0 / decimalPotOdds);
        } else if (decimalPotOdds <= clearCallThreshold) {
            return String.format(Locale.US, "Clear call (%.0f:1 pot odds)", 1.0 / decimalPotOdds);
        } else if (decimalPotOdds <= easyCallThreshold) {
            return String.format(Locale.US, "Easy call (%.0f:1 pot odds)", 1.0 / decimalPotOdds);
        }
        
        return null;
    }
    
    /**
     * Gets descriptive action for pot odds.
     * @param actionType Type of the action
     * @return Description of the action
     */
    private String getActionDescription(PlayerActionType actionType) {
        switch (actionType) {
            case BETS: return "Betting";
            case CALLS: return "Calling";
            case RAISES_TO: return "Raising";
            default: return "Betting";
        }
    }

    /**
     * Calculates remaining stack description (size-behind) for betting actions.
     * @param stackBehind Remaining stack in parser units
     * @param bigBlindInCurrency Big blind in currency units
     * @param isTournament true for tournaments, false for cash games
     * @return "All-In" when nothing is left, otherwise the stack description
     */
    private String calculateRemainingStackDescription(long stackBehind, double bigBlindInCurrency,
            boolean isTournament) {
        if (stackBehind <= 0L) {
            // All-in, checked in parser units.
            return "All-In";
        }

        double remainingStackInBB =
                ConversionUtils.convertMonetaryValue(stackBehind) / bigBlindInCurrency;

        // Use the centralized service for the logic
        return StackDescriptionService.getStackDescription(remainingStackInBB, isTournament);
    }

    /**
     * Calculates the pot fraction by picking the nearest entry of a table of
     * common betting ratios.
     * 
     * @param amount Action amount
     * @param potSize Pot size
     * @return Pot fraction as string (for example "2", "1/3", "3/2") or ratio (for example "5:1") for strong bets
     */
    private String calculatePotFraction(double amount, double potSize) {
        if (potSize == 0) {
            return String.valueOf(Math.round(amount));
        }
        
        double ratio = amount / potSize;
        
        // Ratios > 4 use numerator:1 format (5:1, 6:1, etc.)
        if (ratio > 4.0) {
            return Math.round(ratio) + ":1";
        }
        
        // Common poker betting ratios
        // Each entry contains: [decimal_value, numerator, denominator]
        double[][] commonFractions = {
            // Ratios below pot size
            {0.0078125, 1, 128},  // 1/128
            {0.015625, 1, 64},    // 1/64
            {0.03125, 1, 32},     // 1/32
            {0.0625, 1, 16},      // 1/16
            {0.125, 1, 8},        // 1/8
            {0.25, 1, 4},         // 1/4
            {0.33, 1, 3},         // 1/3 - third pot bets
            {0.5, 1, 2},          // 1/2 - half pot bets
            {0.67, 2, 3},         // 2/3 - two thirds pot bets
            {0.75, 3, 4},         // 3/4 - three quarters pot bets
            
            // Pot size
            {1.0, 1, 1},          // pot size bets
            
            // Over-pot bets
            {1.5, 3, 2},          // 1.5x pot bets
            {2.0, 2, 1},          // 2x pot bets
            {2.5, 5, 2},          // 2.5x pot bets
            {3.0, 3, 1},          // 3x pot bets
            {3.5, 7, 2},          // 3.5x pot bets
            {4.0, 4, 1}           // 4x pot bets
        };
        
        // Find the nearest fraction
        double minError = Double.MAX_VALUE;
        int bestIndex = -1;
        
        for (int i = 0; i < commonFractions.length; i++) {
            double decimal = commonFractions[i][0];
            double error = Math.abs(ratio - decimal);
            
            if (error < minError) {
                minError = error;
                bestIndex = i;
            }
        }
        
        if (bestIndex != -1) {
            int numerator = (int) commonFractions[bestIndex][1];
            int denominator = (int) commonFractions[bestIndex][2];
            
            if (denominator == 1) {
                return String.valueOf(numerator);
            } else {
                return numerator + "/" + denominator;
            }
        }
        
        // Fallback: if no fraction is found, use the rounded decimal value
        return String.valueOf(Math.round(ratio));
    }

    
    /**
     * Adds position descriptions for post-flop actions.
     * Players are ordered by their first action in the round; the first is out of
     * position and the last is in position.
     * 
     * @param actions List of round actions
     */
    private void addPostFlopPositionDescriptions(List<com.belsalix.hand.schema.entities.PlayerAction> actions) {
        if (actions == null || actions.isEmpty()) {
            return;
        }

        // Get active players (excluding SHOWS/MUCKS)
        LinkedHashSet<String> activePlayers = new LinkedHashSet<>();
        for (com.belsalix.hand.schema.entities.PlayerAction action : actions) {
            if (action.getAction() != ActionType.SHOWS && action.getAction() != ActionType.MUCKS) {
                activePlayers.add(action.getPlayer());
            }
        }

        // With fewer than two acting players, position has no meaning, so no labels are set.
        if (activePlayers.size() < 2) {
            return;
        }

        // Find Out of Position player (first) and In Position player (last)
        Iterator<String> iterator = activePlayers.iterator();
        String firstPlayer = iterator.next();
        String lastPlayer = firstPlayer;
        while (iterator.hasNext()) {
            lastPlayer = iterator.next();
        }

        // Apply position descriptions
        for (com.belsalix.hand.schema.entities.PlayerAction action : actions) {
            // Skip SHOWS and MUCKS actions
            if (action.getAction() == ActionType.SHOWS || action.getAction() == ActionType.MUCKS) {
                continue;
            }

            // Skip UNCALLED_BET_RETURNED and null player entries
            if (action.getAction() == ActionType.UNCALLED_BET_RETURNED || action.getPlayer() == null) {
                continue;
            }

            String currentPlayer = action.getPlayer();
            if (currentPlayer.equals(firstPlayer)) {
                action.setPositionDescription("Out of Position");
            } else if (currentPlayer.equals(lastPlayer) && activePlayers.size() > 1) {
                action.setPositionDescription("In Position");
            } else if (activePlayers.size() > 2) {
                action.setPositionDescription("Middle Position");
            }
        }
    }
    
    /**
     * Checks whether an action is considered "voluntary".
     * @param actionType Converted action
     * @return true if it's a voluntary action
     */
    private boolean isVoluntaryConvertedAction(ActionType actionType) {
        return actionType == ActionType.CALLS ||
               actionType == ActionType.BETS ||
               actionType == ActionType.RAISES_TO ||
               actionType == ActionType.FOLDS ||
               actionType == ActionType.CHECKS;
    }
    
    /**
     * Finds the hero's last voluntary action in the converted rounds.
     * NOTE: we enumerate all hero voluntary actions (all streets) and keep the last encountered.
     * @param rounds Converted BelsaLix rounds
     * @param hero Hero from the parser
     * @param playerMetadata Player metadata service for anonymization
     * @return Position of the last hero voluntary action, or null if none
     */
    private HeroLastActionInfo findHeroLastActionInConvertedRounds(List<Round> rounds, Player hero, PlayerMetadataService playerMetadata) {
        if (hero == null) {
            return null;
        }
        String heroName = playerMetadata.getAnonymizedName(hero);
        HeroLastActionInfo lastHeroAction = null;
        for (int roundIndex = 0; roundIndex < rounds.size(); roundIndex++) {
            Round round = rounds.get(roundIndex);
            if (round.getActions() == null) continue;
            for (int actionIndex = 0; actionIndex < round.getActions().size(); actionIndex++) {
                com.belsalix.hand.schema.entities.PlayerAction action = round.getActions().get(actionIndex);
                // Names are compared in anonymized form, because the converted actions carry only
                // anonymized names.
                if (action.getPlayer().equals(heroName) && isVoluntaryConvertedAction(action.getAction())) {
                    // Overwrite with the last encountered (end of hand)
                    lastHeroAction = new HeroLastActionInfo(roundIndex, actionIndex);
                }
            }
        }
        return lastHeroAction;
    }
    
    /**
     * Truncates rounds after hero action by removing all players' actions after the hero action.
     * @param rounds Original BelsaLix rounds
     * @param heroActionInfo Position of the hero's last action
     * @return List of rounds truncated to the hero action
     */
    private List<Round> truncateRoundsAfterHeroAction(List<Round> rounds, HeroLastActionInfo heroActionInfo) {
        if (heroActionInfo == null || rounds.isEmpty()) {
            return rounds;
        }
        
        List<Round> truncatedRounds = new ArrayList<>();
        
        // Process rounds up to the hero action round
        for (int i = 0; i <= heroActionInfo.roundIndex && i < rounds.size(); i++) {
            Round originalRound = rounds.get(i);
            
            if (i == heroActionInfo.roundIndex) {
                // This is the hero action round: truncate actions after the hero action
                Round truncatedRound = new Round();
                
                // Copy all complete fields (including descriptions)
                truncatedRound.setName(originalRound.getName());
                truncatedRound.setBoard(originalRound.getBoard());
                truncatedRound.setPot(originalRound.getPot());
                truncatedRound.setPlayersRemaining(originalRound.getPlayersRemaining());
                truncatedRound.setStacks(originalRound.getStacks());
                truncatedRound.setBoardDescription(originalRound.getBoardDescription());
                truncatedRound.setHeroHandDescription(originalRound.getHeroHandDescription());
                truncatedRound.setHeroBestDraw(originalRound.getHeroBestDraw());
                
                // Copy actions only up to the hero action (inclusive)
                List<com.belsalix.hand.schema.entities.PlayerAction> originalActions = originalRound.getActions();
                List<com.belsalix.hand.schema.entities.PlayerAction> truncatedActions = new ArrayList<>();
                
                // If the index is past the end of the list, the round is kept with an empty action
                // list instead of failing.
                if (originalActions != null && heroActionInfo.actionIndex < originalActions.size()) {
                    for (int j = 0; j <= heroActionInfo.actionIndex; j++) {
                        truncatedActions.add(originalActions.get(j));
                    }
                }
                
                truncatedRound.setActions(truncatedActions);
                truncatedRounds.add(truncatedRound);
            } else {
                // Previous round: keep as-is
                truncatedRounds.add(originalRound);
            }
        }
        
        return truncatedRounds;
    }
    
    /**
     * Support class to track hero last action position.
     */
    private static class HeroLastActionInfo {
        public final int roundIndex;
        public final int actionIndex;
        
        public HeroLastActionInfo(int roundIndex, int actionIndex) {
            this.roundIndex = roundIndex;
            this.actionIndex = actionIndex;
        }
    }
}
