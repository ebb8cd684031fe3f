package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply to inserting a bonus code without login. Any field absent from the JSON stays null.
 */
public class InsertSelfBonusCodeGhostResponse implements Serializable {
    @JsonProperty
    private OperationResult result;
    @JsonProperty
    private Refuelling refuelling;
    /**
     * Kept in received order. Only GetSelfGoalResponse offers orderGoals.
     */
    @JsonProperty
    private List<Goal> goals;
    @JsonProperty
    private Prize prize;
    @JsonProperty
    private String message;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }


    public Refuelling getRefuelling() {
        return refuelling;
    }

    public void setRefuelling(Refuelling refuelling) {
        this.refuelling = refuelling;
    }

    public List<Goal> getGoals() {
        return goals;
    }

    public void setGoals(List<Goal> goals) {
        this.goals = goals;
    }

    public Prize getPrize() {
        return prize;
    }

    public void setPrize(Prize prize) {
        this.prize = prize;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    @Override
    public String toString() {
        return "InsertSelfBonusCodeGhostResponse{" +
                "result=" + result +
                ", refuelling=" + refuelling +
                ", goals=" + goals +
                ", prize=" + prize +
                ", message='" + message + '\'' +
                '}';
    }
}
