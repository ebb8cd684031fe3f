/*
 * Describes one goal as read from JSON: an id, start and end dates held as longs, display texts,
 * completion data and the prizes tied to it. Goals can form a tree through fatherGoalId, and
 * GetSelfGoalResponse.orderGoals uses goalEndDate and fatherGoalId to sort and nest them. Every
 * field carries @JsonProperty, so Jackson writes straight into the private fields.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Goal implements Serializable {
    @JsonProperty
    private String goalId;
    /**
     * Only stored here; goals are ordered by the end date, not by this one.
     */
    @JsonProperty
    private long goalStartDate;
    /**
     * Compared numerically by orderGoals, smaller values first; equal values keep the incoming
     * order.
     */
    @JsonProperty
    private long goalEndDate;
    @JsonProperty
    private String highlightedMessage;
    @JsonProperty
    private String goalState;
    /**
     * A float kept as sent; nothing here limits it to any range.
     */
    @JsonProperty
    private float goalCompletionPercentage;
    @JsonProperty
    private String goalCompletionState;
    /**
     * Null when the JSON has no prizes key, and toString then prints null.
     */
    @JsonProperty
    private List<Prize> goalPrizes;
    /**
     * The completion value and the current value arrive as text, together with the unit they are
     * measured in, and are not converted to numbers here.
     */
    @JsonProperty
    private String goalCompletionValue;
    @JsonProperty
    private String goalCurrentValue;
    @JsonProperty
    private String goalValueMeasurementUnit;
    /**
     * Null or empty marks a root goal; otherwise it holds the goalId of the parent. It has a
     * getter but no setter, so only Jackson fills it, through the field annotation.
     */
    @JsonProperty
    private String fatherGoalId;

    public String getGoalId() {
        return goalId;
    }

    public void setGoalId(String goalId) {
        this.goalId = goalId;
    }

    public long getGoalStartDate() {
        return goalStartDate;
    }

    public void setGoalStartDate(long goalStartDate) {
        this.goalStartDate = goalStartDate;
    }

    public long getGoalEndDate() {
        return goalEndDate;
    }

    public void setGoalEndDate(long goalEndDate) {
        this.goalEndDate = goalEndDate;
    }

    public String getGoalState() {
        return goalState;
    }

    public void setGoalState(String goalState) {
        this.goalState = goalState;
    }

    public List<Prize> getGoalPrizes() {
        return goalPrizes;
    }

    public void setGoalPrizes(List<Prize> goalPrizes) {
        this.goalPrizes = goalPrizes;
    }

    public float getGoalCompletionPercentage() {
        return goalCompletionPercentage;
    }

    public void setGoalCompletionPercentage(float goalCompletionPercentage) {
        this.goalCompletionPercentage = goalCompletionPercentage;
    }

    public String getGoalCompletionState() {
        return goalCompletionState;
    }

    public void setGoalCompletionState(String goalCompletionState) {
        this.goalCompletionState = goalCompletionState;
    }

    public String getGoalValueMeasurementUnit() {
        return goalValueMeasurementUnit;
    }

    public void setGoalValueMeasurementUnit(String goalValueMeasurementUnit) {
        this.goalValueMeasurementUnit = goalValueMeasurementUnit;
    }

    public String getGoalCompletionValue() {
        return goalCompletionValue;
    }

    public void setGoalCompletionValue(String goalCompletionValue) {
        this.goalCompletionValue = goalCompletionValue;
    }

    public String getGoalCurrentValue() {
        return goalCurrentValue;
    }

    public void setGoalCurrentValue(String goalCurrentValue) {
        this.goalCurrentValue = goalCurrentValue;
    }

    public String getHighlightedMessage() {
        return highlightedMessage;
    }

    public void setHighlightedMessage(String highlightedMessage) {
        this.highlightedMessage = highlightedMessage;
    }

    public String getFatherGoalId() {
        return fatherGoalId;
    }

    /**
     * Prints every field, wrapping string fields in single quotes.
     */
    @Override
    public String toString() {
        return "Goal{" +
                "goalId='" + goalId + '\'' +
                ", goalStartDate=" + goalStartDate +
                ", goalEndDate=" + goalEndDate +
                ", goalState='" + goalState + '\'' +
                ", goalPrizes=" + goalPrizes +
                ", goalCompletionPercentage=" + goalCompletionPercentage +
                ", goalCompletionState='" + goalCompletionState + '\'' +
                ", goalValueMeasurementUnit='" + goalValueMeasurementUnit + '\'' +
                ", goalCompletionValue='" + goalCompletionValue + '\'' +
                ", goalCurrentValue='" + goalCurrentValue + '\'' +
                ", highlightedMessage='" + highlightedMessage + '\'' +
                ", fatherGoalId='" + fatherGoalId + '\'' +
                '}';
    }
}
