/*
 * Builds the HandHistory player list from a hand's seats, optionally reordered so the big blind
 * sits last. For each seat it sets the anonymized name from PlayerMetadataService, a position
 * label, a stack in money units or big blinds, an optional stack description and bounty, and a
 * sitting-out flag. The hero's seat becomes a Hero carrying hole cards and is also stored on the
 * HandHistory. Positions and table size come from TablePositions when it resolves the seating,
 * otherwise from each seat's own data.
 */
package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Position;
import com.pokercopilot.parser.model.SeatPlayer;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.mapper.converters.CardConverter;
import com.belsalix.hand.schema.entities.HandHistory;
import com.belsalix.hand.schema.entities.Hero;
import com.belsalix.hand.schema.entities.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerDetailsMapper {

    private final ConversionOptions options;

    public PlayerDetailsMapper(ConversionOptions options) {
        this.options = options;
    }

    /**
     * Rotates the big blind player to the end of the seat order, while maintaining relative player positions.
     *
     * @param hand The PCP hand
     * @return A new SeatPlayer[] with the big blind player last
     */
    public static SeatPlayer[] rotateBigBlindToEnd(Hand hand) {
        return rotateBigBlindToEnd(hand, TablePositions.of(hand));
    }

    /**
     * Finds the big blind's index, then moves every seat by length - bigBlindPosition - 1, modulo
     * length. For example, with 6 seats and the big blind at index 2 the shift is 3, so index 2
     * moves to 5 (last) and index 3 moves to 0, keeping the cyclic order. If no seat matches, the
     * index stays 0 and the first seat ends up last. If several seats match, the last one wins. An
     * empty array gives an empty copy.
     */
    private static SeatPlayer[] rotateBigBlindToEnd(Hand hand, TablePositions tablePositions) {
        SeatPlayer[] playersAtSeat = hand.getSeatPlayer();
        int bigBlindPosition = 0;
        int length = playersAtSeat.length;
        for (int i = 0; i < length; i++) {
            SeatPlayer seatPlayer = playersAtSeat[i];
            boolean isBigBlind;
            // A resolved TablePositions is matched by player name; otherwise the seat's own
            // BIG_BLIND position decides.
            if (tablePositions.isResolved()) {
                isBigBlind = seatPlayer.getPlayer().getName().equals(tablePositions.bigBlind());
            } else {
                isBigBlind = seatPlayer.getPosition() == Position.BIG_BLIND;
            }
            if (isBigBlind) {
                bigBlindPosition = i;
            }
        }

        SeatPlayer[] copy = new SeatPlayer[length];
        for (int pos = 0; pos < length; pos++) {
            int newpos = (pos + (length - bigBlindPosition - 1)) % length;
            copy[newpos] = playersAtSeat[pos];
        }
        return copy;
    }

    public void mapPlayerDetails(Hand pcpHand, HandHistory belsaLixHandHistory, PlayerMetadataService playerMetadata) {
        long bigBlind = pcpHand.getTableDeclaration().getBigBlind();
        double bigBlindBase = ConversionUtils.convertMonetaryValue(bigBlind);
        // Resolve per-hand seating
        TablePositions tablePositions = TablePositions.of(pcpHand);
        // Without reordering, the hand's own seat array is iterated directly, so output order
        // follows the parser's seat order.
        SeatPlayer[] rotatedSeats = options.isEnablePlayerReordering() ?  rotateBigBlindToEnd(pcpHand, tablePositions) : pcpHand.getSeatPlayer();
        List<Player> playerList = new ArrayList<>();
        // Map of player name -> bounty
        Map<String, Double> seatBounties = new HeaderExtrasParser(pcpHand.getHandHistoryText()).seatBounties();

        for (SeatPlayer seatPlayer : rotatedSeats) {
            Player player;
            // The hero is found by comparing each seat with findHeroSeat(). Only that seat becomes
            // a Hero, and it is set on the HandHistory as well as added to the list.
            if (seatPlayer.equals(pcpHand.findHeroSeat())) {
                Hero hero = new Hero();
                hero.setHoleCards(CardConverter.convertPcpCardsToBelsaLixCards(pcpHand.getHeroHoleCards()));
                if (options.isEnableHandDescriptions()) {
                    String holeCardDescription = HandDescriptionService.getHoleCardDescription(hero.getHoleCards());
                    hero.setHoleCardDescription(holeCardDescription);
                }
                belsaLixHandHistory.setHero(hero);
                player = hero;
                long stack = seatPlayer.getStackSize();
                double stackBase = ConversionUtils.convertMonetaryValue(stack);
                if (options.isEnableChipNormalizationToBb()) {
                    player.setStack(ConversionUtils.normalizeToBigBlind(stackBase, bigBlindBase));
                } else {
                    player.setStack(stackBase);
                }
            } else {
                player = new Player();
            }

            // The name comes from the metadata service, so it must have been initialized with this
            // same hand. The dealt-in, position and bounty lookups below use the real name
            // instead.
            player.setName(playerMetadata.getAnonymizedName(seatPlayer.getPlayer()));

            // Use resolved table positions when available, otherwise the seat's own position
            String playerName = seatPlayer.getPlayer().getName();
            boolean dealtIn = tablePositions.isDealtIn(playerName);
            Position position = tablePositions.isResolved() ? tablePositions.positionOf(playerName) : seatPlayer.getPosition();
            // The table size given to the labeller comes from the same source as the position, so
            // labels stay consistent when resolved seating differs from the seat count.
            int tableSize = tablePositions.isResolved() ? tablePositions.tableSizeForNaming() : rotatedSeats.length;

            // With no position the field is left unset rather than labelled.
            if (position != null) {
                if (options.isEnablePlayerPositionRenaming()) {
                    player.setPosition(PositionLabeller.getStandardNameFromPcpPosition(position, tableSize));
                } else {
                    player.setPosition(position.toString());
                }
            }

            if (options.isEnableChipNormalizationToBb()) {
                long stack = seatPlayer.getStackSize();
                double stackBase = ConversionUtils.convertMonetaryValue(stack);
                player.setStack(ConversionUtils.normalizeToBigBlind(stackBase, bigBlindBase));
            } else {
                player.setStack(ConversionUtils.convertMonetaryValue(seatPlayer.getStackSize()));
            }

            if (options.isEnableStackDescriptions()) {
                // Converts back to big blinds for the description. A normalized stack is already
                // in big blinds, so it is divided by 1; otherwise a stack of 50 with a big blind
                // of 2 gives 25.
                double stackInBb = player.getStack() / (options.isEnableChipNormalizationToBb() ? 1.0 : bigBlindBase);
                String stackDescription = StackDescriptionService.getStackDescription(stackInBb, pcpHand.isTournament());
                player.setStackDescription(stackDescription);
            }

            // Set bounty if present
            Double bounty = seatBounties.get(seatPlayer.getPlayer().getName());
            // Bounties are keyed by real player name, parsed from the raw hand history text.
            // Players without one keep bounty unset.
            if (bounty != null) {
                player.setBounty(bounty);
            }

            // Players sitting out or not dealt in are marked as sitting out.
            if (seatPlayer.isSittingOut() || !dealtIn) {
                // The flag is only ever set to true here; a player who is dealt in and not sitting
                // out is left untouched.
                player.setSittingOut(true);
            }

            playerList.add(player);
        }

        belsaLixHandHistory.setPlayers(playerList);
    }
}
