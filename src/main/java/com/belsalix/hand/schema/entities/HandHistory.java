/*
 * Root of one converted hand as written to JSON, with each private field under the key its
 * annotation names. It is filled only through setters and has no getters, so Jackson reads the
 * annotated fields directly. Header facts sit on it directly, while the blinds, the hero, the
 * other players, the ordered rounds and an optional showdown hang from it as nested objects.
 * Fields of wrapper type write as null until set, which is what the tests check when a knockout or
 * finish position stays unknown or the showdown is cut off.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One converted hand. Fields that the mappers may leave unset are wrapper types, so they stay
 * null until set.
 */
public class HandHistory {
    @JsonProperty("Game")
    private Game game;
    @JsonProperty("Limit")
    private Limit limit;
    /**
     * A primitive, so IsTournament is always written and reads false unless set.
     */
    @JsonProperty("IsTournament")
    private boolean tournament;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("Blinds")
    private Blinds blinds;
    /**
     * Boxed so that Ante writes null when no ante is given; the setter takes a primitive double,
     * so once set it cannot go back to null.
     */
    @JsonProperty("Ante")
    private Double ante;
    @JsonProperty("Network")
    private String network;
    @JsonProperty("TableSize")
    private Integer tableSize;
    @JsonProperty("Currency")
    private String currency;
    @JsonProperty("BlindLevel")
    private String blindLevel;
    /**
     * Boxed for the same reason: IsKnockout stays null until setKnockout is called, after which it
     * is true or false.
     */
    @JsonProperty("IsKnockout")
    private Boolean knockout;
    @JsonProperty("HeroFinishPosition")
    private Integer heroFinishPosition;
    @JsonProperty("HeroPrize")
    private Double heroPrize;
    @JsonProperty("Hero")
    private Hero hero;
    @JsonProperty("Players")
    private List<Player> players;
    @JsonProperty("Rounds")
    private List<Round> rounds;
    /**
     * Left null, and so written as null, when no showdown is built, as the tests expect for a hand
     * cut off after the hero's decision.
     */
    @JsonProperty("Showdown")
    private Showdown showdown;

    public void setGame(Game game) {
        this.game = game;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public void setTournament(boolean tournament) {
        this.tournament = tournament;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBlinds(Blinds blinds) {
        this.blinds = blinds;
    }

    public void setAnte(double ante) {
        this.ante = ante;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setTableSize(Integer tableSize) {
        this.tableSize = tableSize;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBlindLevel(String blindLevel) {
        this.blindLevel = blindLevel;
    }

    public void setKnockout(boolean knockout) {
        this.knockout = knockout;
    }

    public void setHeroFinishPosition(Integer heroFinishPosition) {
        this.heroFinishPosition = heroFinishPosition;
    }

    public void setHeroPrize(Double heroPrize) {
        this.heroPrize = heroPrize;
    }

    public void setHero(Hero hero) {
        this.hero = hero;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public void setRounds(List<Round> rounds) {
        this.rounds = rounds;
    }

    public void setShowdown(Showdown showdown) {
        this.showdown = showdown;
    }
}
