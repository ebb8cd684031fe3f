/*
 * Holds the goal list from the server and can reorder it into parent-then-children order.
 * orderGoals sorts the list in place by end date, picks out root goals (no father id), and after
 * each root appends its descendants depth first through addAllChildrens, so each level stays in
 * end-date order. getGoals returns the reordered list only after orderGoals has run.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetSelfGoalResponse implements Serializable {
    @JsonProperty
    private OperationResult result;
    @JsonProperty
    private List<Goal> goals;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    public List<Goal> getGoals()
    {
        return goals;
    }

    /**
     * Example: A(end 30, root), B(end 10, father A), C(end 20, root) and D(end 5, father C) sort
     * to D,B,C,A and come out as C,D,A,B. A null or empty list becomes a new empty list, and a
     * goal whose father id leads to no root is left out.
     */
    public void orderGoals()
    {
        List<Goal> timeOrderedGoals = goals;
        List<Goal> hierarchicalGoals = new ArrayList<Goal>();

        if((timeOrderedGoals != null) && (timeOrderedGoals.size() > 0))
        {
            // Collections.sort is stable, so goals with equal end dates keep the order they
            // arrived in.
            Collections.sort(timeOrderedGoals, new Comparator<Goal>() {
                @Override
                public int compare(Goal object1, Goal object2) {
                    return object1.getGoalEndDate()>object2.getGoalEndDate() ? 1 : (object1.getGoalEndDate()==object2.getGoalEndDate() ? 0 : -1);
                }
            });

            for (int i=0; i<timeOrderedGoals.size(); i++)
            {
                Goal tempGoal = timeOrderedGoals.get(i);
                if (hasNoFatherGoalId(tempGoal))
                {
                    hierarchicalGoals.add(tempGoal);
                    hierarchicalGoals = addAllChildrens(hierarchicalGoals, timeOrderedGoals, tempGoal.getGoalId());
                }
            }
        }

        goals = hierarchicalGoals;
    }

    private boolean hasNoFatherGoalId(Goal goal)
    {
        if((goal.getFatherGoalId() == null) || (TextUtils.isEmpty(goal.getFatherGoalId())))
            return true;
        else
            return false;
    }

    private boolean hasFatherGoalId(Goal goal)
    {
        if((goal.getFatherGoalId() == null) || (TextUtils.isEmpty(goal.getFatherGoalId())))
            return false;
        else
            return true;
    }

    /**
     * Adds every goal naming fatherGoalId and recurses into its own children, appending to and
     * returning the list it was given.
     */
    private List<Goal> addAllChildrens(List<Goal> hierarchicalGoals, List<Goal> timeOrderedGoals, String fatherGoalId)
    {
        for (int i=0; i<timeOrderedGoals.size(); i++)
        {
            Goal tempGoal = timeOrderedGoals.get(i);
            if(hasFatherGoalId(tempGoal) && (tempGoal.getFatherGoalId().equals(fatherGoalId)))
            {
                hierarchicalGoals.add(tempGoal);
                hierarchicalGoals = addAllChildrens(hierarchicalGoals, timeOrderedGoals, tempGoal.getGoalId());
            }
        }

        return hierarchicalGoals;
    }

    public void setGoals(List<Goal> goals) {
        this.goals = goals;
    }

    @Override
    public String toString() {
        return "GetSelfGoalResponse{" +
                "result=" + result +
                ", goals=" + goals +
                '}';
    }
}
