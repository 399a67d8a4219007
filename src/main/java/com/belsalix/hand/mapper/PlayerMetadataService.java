/*
 * Keeps a per-hand mapping from each seated player to a display name and uses it to translate
 * names in both directions. initialize must run for each hand before any lookup. It clears the
 * map, labels the hero Hero and other players Villain1, Villain2 and so on in seat order, or maps
 * each player to their real name when anonymization is off. Lookups by Player, real name or
 * display name, and whole-string replacement, all read that one map.
 */
package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Player;
import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.SeatPlayer;
import com.belsalix.hand.mapper.config.ConversionOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PlayerMetadataService {
    public static final String HERO_NAME = "Hero";
    /**
     * Keys are parser Player objects, so lookups rely on Player equality; values are display
     * names.
     */
    private final Map<Player, String> anonymousPlayerNameMap = new HashMap<>();
    private Player hero;
    private final ConversionOptions options;

    public PlayerMetadataService(ConversionOptions options) {
        this.options = options;
    }

    public void initialize(Hand hand) {
        this.hero = hand.getHero();

        anonymousPlayerNameMap.clear();
        int villainCounter = 1;
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player currentPlayer = seatPlayer.getPlayer();
            if (!options.isEnablePlayerNameAnonymization()) {
                anonymousPlayerNameMap.put(currentPlayer, currentPlayer.getName());
            } else {
                if (currentPlayer.equals(hero)) {
                    anonymousPlayerNameMap.put(currentPlayer, HERO_NAME);
                } else if (!anonymousPlayerNameMap.containsKey(currentPlayer)) {
                    // Numbers are given in seat order and only to players not yet in the map, so a
                    // repeated player keeps its first label and the hero never uses up a number.
                    anonymousPlayerNameMap.put(currentPlayer, "Villain" + (villainCounter++));
                }
            }
        }
    }

    public String getAnonymizedName(Player player) {
        if (!options.isEnablePlayerNameAnonymization()) {
            return player.getName();
        }
        // The hero gets Hero even if absent from the map. Any other player missing from the map
        // yields null.
        if (player.equals(hero)) {
            return HERO_NAME;
        }
        return anonymousPlayerNameMap.get(player);
    }

    /**
     * Searches linearly by real name and returns null when no mapped player has that name.
     */
    public String getAnonymizedName(String playerName) {
        for (Player player : anonymousPlayerNameMap.keySet()) {
            if (player.getName().equals(playerName)) {
                return anonymousPlayerNameMap.get(player);
            }
        }
        return null;
    }

    public String getAnonymizedName(PlayerAction playerAction) {
        return getAnonymizedName(playerAction.getPlayer());
    }

    /**
     * Reverse lookup by display name; with anonymization off this matches real names.
     */
    public Player getPlayer(String anonymizedName) {
        for (Player player : anonymousPlayerNameMap.keySet()) {
            if (anonymousPlayerNameMap.get(player).equals(anonymizedName)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Replacement goes from the longest name down, so a name like Villain1 is never replaced
     * inside Villain10.
     */
    public String deAnonymiseString(String input) {
        String deAnonStr = input;
        for (Player player : longestNameFirst(anonymousPlayerNameMap::get)) {
            deAnonStr = deAnonStr.replace(anonymousPlayerNameMap.get(player), player.getName());
        }
        return deAnonStr;
    }

    /**
     * Real names are replaced longest first so that a name contained in a longer one, such as Ann
     * inside Anna, does not break the longer match.
     */
    public String anonymiseString(String input) {
        String anonStr = input;
        for (Player player : longestNameFirst(Player::getName)) {
            anonStr = anonStr.replace(player.getName(), anonymousPlayerNameMap.get(player));
        }
        return anonStr;
    }

    /**
     * Sorts in descending order by the length of the chosen string. Players of equal length keep
     * the HashMap's iteration order, which is unspecified.
     */
    private List<Player> longestNameFirst(Function<Player, String> name) {
        List<Player> players = new ArrayList<>(anonymousPlayerNameMap.keySet());
        players.sort(Comparator.comparingInt((Player player) -> name.apply(player).length()).reversed());
        return players;
    }
}
