/*
 * A seated player as written to JSON: name, position text, stack and its description, bounty and
 * sitting-out flag. Bounty is boxed and writes null until set, while Stack and IsSittingOut are
 * primitives that always appear, 0.0 and false by default. Stack is the only value with a getter.
 */
package com.belsalix.hand.schema.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Player {
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Position")
    private String position;
    @JsonProperty("Stack")
    private double stack;
    @JsonProperty("StackDescription")
    private String stackDescription;
    @JsonProperty("Bounty")
    private Double bounty;
    @JsonProperty("IsSittingOut")
    private boolean sittingOut;

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public double getStack() {
        return stack;
    }

    public void setStack(double stack) {
        this.stack = stack;
    }

    public void setStackDescription(String stackDescription) {
        this.stackDescription = stackDescription;
    }

    public void setBounty(Double bounty) {
        this.bounty = bounty;
    }

    public void setSittingOut(boolean sittingOut) {
        this.sittingOut = sittingOut;
    }
}
