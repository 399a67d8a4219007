/*
 * The sequence number is fixed by the constructor and never changes, while every other part is
 * filled in later through setters. Only the player, the action type and the action description can
 * be read back. The numeric setters take primitives into boxed fields, so an amount, once set,
 * cannot return to null. Pot odds nest as a value plus a text explanation.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One action of a round, numbered by its place in the whole hand. The amounts stay null until a
 * mapper sets them.
 */
public class PlayerAction {
    /**
     * Final, so giving an action another place in the hand means building a new PlayerAction.
     */
    @JsonProperty("Sequence")
    private final int sequence;
    @JsonProperty("Player")
    private String player;
    @JsonProperty("Action")
    private ActionType action;
    @JsonProperty("ActionDescription")
    private String actionDescription;
    @JsonProperty("PreActionPotSize")
    private Double preActionPotSize;
    @JsonProperty("PostActionPotSize")
    private Double postActionPotSize;
    @JsonProperty("Amount")
    private Double amount;
    /**
     * The part of Amount an opponent can match: a 200 bet against a 42 stack that already holds a
     * 2 big blind is expected to have 40 here.
     */
    @JsonProperty("EffectiveAmount")
    private Double effectiveAmount;
    /**
     * What no one can call, 200 − 40 = 160 in that case; the tests expect the same amount to
     * appear again as its own returned-bet action.
     */
    @JsonProperty("UncalledAmount")
    private Double uncalledAmount;
    /**
     * Primitive, so IsAllIn is always written, false by default.
     */
    @JsonProperty("IsAllIn")
    private boolean allIn;
    @JsonProperty("AmountDescription")
    private String amountDescription;
    @JsonProperty("RemainingStackDescription")
    private String remainingStackDescription;
    @JsonProperty("PositionDescription")
    private String positionDescription;
    @JsonProperty("PotOdds")
    private PotOdds potOdds;

    public PlayerAction(int sequence) {
        this.sequence = sequence;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public ActionType getAction() {
        return action;
    }

    public void setAction(ActionType action) {
        this.action = action;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public void setPreActionPotSize(double preActionPotSize) {
        this.preActionPotSize = preActionPotSize;
    }

    public void setPostActionPotSize(double postActionPotSize) {
        this.postActionPotSize = postActionPotSize;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setEffectiveAmount(double effectiveAmount) {
        this.effectiveAmount = effectiveAmount;
    }

    public void setUncalledAmount(double uncalledAmount) {
        this.uncalledAmount = uncalledAmount;
    }

    public void setAllIn(boolean allIn) {
        this.allIn = allIn;
    }

    public void setAmountDescription(String amountDescription) {
        this.amountDescription = amountDescription;
    }

    public void setRemainingStackDescription(String remainingStackDescription) {
        this.remainingStackDescription = remainingStackDescription;
    }

    public void setPositionDescription(String positionDescription) {
        this.positionDescription = positionDescription;
    }

    public void setPotOdds(PotOdds potOdds) {
        this.potOdds = potOdds;
    }

    /**
     * Static, so it is built on its own and attached with setPotOdds; a call of 25 into a pot of
     * 50 is expected to give 25 / 75 ≈ 0.33 as Value.
     */
    public static class PotOdds {
        @JsonProperty("Value")
        private double value;
        @JsonProperty("Explanation")
        private String explanation;

        public void setValue(double value) {
            this.value = value;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }
    }
}
