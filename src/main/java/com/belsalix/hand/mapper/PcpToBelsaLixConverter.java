/*
 * Converts one parsed PCP Hand into a HandHistory by running a fixed pipeline of mappers that all
 * share one ConversionOptions instance. PlayerMetadataService is initialized from the hand first.
 * Header, player details, rounds and results are then written in that order into the same
 * HandHistory. The results step reads the final pot that the round step leaves in RoundDataMapper,
 * so rounds must be mapped before results. The metadata service and mappers persist between calls,
 * so the utility getters report on the most recently converted hand.
 */
package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Player;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.schema.entities.HandHistory;

public class PcpToBelsaLixConverter {
    private final ConversionOptions options;
    private final PlayerMetadataService playerMetadataService;
    private final GameHeaderMapper gameHeaderMapper;
    private final PlayerDetailsMapper playerDetailsMapper;
    private final RoundDataMapper roundDataMapper;
    private final GameResultsMapper gameResultsMapper;

    public PcpToBelsaLixConverter(ConversionOptions options) {
        this.options = options;
        this.playerMetadataService = new PlayerMetadataService(options);
        this.gameHeaderMapper = new GameHeaderMapper(options);
        this.playerDetailsMapper = new PlayerDetailsMapper(options);
        this.roundDataMapper = new RoundDataMapper(options);
        this.gameResultsMapper = new GameResultsMapper(options);
    }

    public static PcpToBelsaLixConverter withDefaultOptions() {
        return new PcpToBelsaLixConverter(ConversionOptions.builder().build());
    }

    public HandHistory convert(Hand pcpHand) {
        HandHistory handHistory = new HandHistory();

        // Initialize player metadata service
        playerMetadataService.initialize(pcpHand);
        
        // Runs after initialize so the player, round and result mappers see this hand's name
        // mapping rather than one left from an earlier hand.
        gameHeaderMapper.mapHeader(pcpHand, handHistory);
        playerDetailsMapper.mapPlayerDetails(pcpHand, handHistory, playerMetadataService);
        roundDataMapper.mapRounds(pcpHand, handHistory, playerMetadataService);
        // getFinalPot is read only after mapRounds has run for this hand.
        gameResultsMapper.mapResults(pcpHand, handHistory, playerMetadataService, roundDataMapper.getFinalPot());

        return handHistory;
    }

    // Utility methods
    public Player getPlayerByAnonymizedName(String anonymizedName) {
        return playerMetadataService.getPlayer(anonymizedName);
    }

    public String deanonymizeTextAnalysis(String anonymizedTextAnalysis) {
        return playerMetadataService.deAnonymiseString(anonymizedTextAnalysis);
    }

    /**
     * The pot comes from roundDataMapper, so it only means something after convert has run.
     */
    public Long getFinalContestedPot() {
        return roundDataMapper.getFinalPot();
    }

    public ConversionOptions getOptions() {
        return options;
    }
}
