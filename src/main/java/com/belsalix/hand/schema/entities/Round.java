/*
 * One street of a hand: name, pot, players left, stacks keyed by player name, actions in order,
 * board cards, and optional text for the board, the hero's hand and the hero's best draw. Every
 * field has a getter, so a round can be read back after it is built. Pot and PlayersRemaining are
 * primitives and always appear, 0 by default. The list and map setters keep the given objects
 * rather than copies, so later changes made through those references show in the round.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class Round {
    @JsonProperty("Name")
    private String name;
    /**
     * In the heads-up test the turn round's Pot is 84: 2 + 2 preflop plus 40 + 40 on the flop,
     * once the uncalled 160 is returned.
     */
    @JsonProperty("Pot")
    private double pot;
    @JsonProperty("PlayersRemaining")
    private int playersRemaining;
    @JsonProperty("Stacks")
    private Map<String, Double> stacks;
    /**
     * The tests expect blind posts and returned bets here too, so indexes into this list count
     * them.
     */
    @JsonProperty("Actions")
    private List<PlayerAction> actions;
    @JsonProperty("Board")
    private List<Card> board;
    @JsonProperty("BoardDescription")
    private String boardDescription;
    @JsonProperty("HeroHandDescription")
    private String heroHandDescription;
    /**
     * Expected to hold text such as "Open-ended Straight Draw with a 9 High Flush Draw" on the
     * flop.
     */
    @JsonProperty("HeroBestDraw")
    private String heroBestDraw;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPot() {
        return pot;
    }

    public void setPot(double pot) {
        this.pot = pot;
    }

    public int getPlayersRemaining() {
        return playersRemaining;
    }

    public void setPlayersRemaining(int playersRemaining) {
        this.playersRemaining = playersRemaining;
    }

    public Map<String, Double> getStacks() {
        return stacks;
    }

    public void setStacks(Map<String, Double> stacks) {
        this.stacks = stacks;
    }

    public List<PlayerAction> getActions() {
        return actions;
    }

    public void setActions(List<PlayerAction> actions) {
        this.actions = actions;
    }

    public List<Card> getBoard() {
        return board;
    }

    public void setBoard(List<Card> board) {
        this.board = board;
    }

    public String getBoardDescription() {
        return boardDescription;
    }

    public void setBoardDescription(String boardDescription) {
        this.boardDescription = boardDescription;
    }

    public String getHeroHandDescription() {
        return heroHandDescription;
    }

    public void setHeroHandDescription(String heroHandDescription) {
        this.heroHandDescription = heroHandDescription;
    }

    public String getHeroBestDraw() {
        return heroBestDraw;
    }

    public void setHeroBestDraw(String heroBestDraw) {
        this.heroBestDraw = heroBestDraw;
    }
}
