/*
 * Loads a customer's self goals and the balances of their first card from the network service, and
 * hands the results to listener callbacks, either one request at a time or chained. Each request
 * first checks that the supplied ActivityCallback is non-null and running, can show its progress
 * wheel, and builds its request from the session's customer id and token. Failures go both to
 * RemoteCallbackHelper and to the caller's failure callback. When the token has expired and
 * auto-login is enabled, the code logs in again and reruns the whole request. Successful results
 * are posted through the caller's Handler before they reach the listener, and getGoals starts the
 * balance request only after the goals have arrived.
 */
package it.cytazo.ipetrolifera.utils;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetCardBalancesRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetSelfGoalRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

import java.util.List;

/**
 * Eager singleton reached through getInstance; each request keeps its context in method parameters
 * and captured final variables, not in fields it writes.
 */
public class GoalRetriever {

    /**
     * Created at class initialisation, so getInstance never returns null and needs no locking.
     */
    private static GoalRetriever ourInstance = new GoalRetriever();

    public static GoalRetriever getInstance() {
        return ourInstance;
    }

    private GoalRetriever() {
    }

    private String jsonFakeString = "{\n" +
            "    \"goals\": [{\n" +
            "        \"goalCompletionPercentage\": 1,\n" +
            "        \"goalCompletionState\": \"NXT\",\n" +
            "        \"goalCompletionValue\": \"50\",\n" +
            "        \"goalCurrentValue\": \"50\",\n" +
            "        \"goalEndDate\": \"1456743599\",\n" +
            "        \"goalId\": \"SGB1512\",\n" +
            "        \"goalPrizes\": [{\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7022\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7023\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7024\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7025\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7026\"\n" +
            "        }],\n" +
            "        \"goalStartDate\": \"1448924400\",\n" +
            "        \"goalState\": \"Y\",\n" +
            "        \"goalValueMeasurementUnit\": \"Euro\"\n" +
            "    },{\n" +
            "        \"goalCompletionPercentage\": 0.5,\n" +
            "        \"goalCompletionState\": \"BEG\",\n" +
            "        \"goalCompletionValue\": \"50\",\n" +
            "        \"goalCurrentValue\": \"25\",\n" +
            "        \"goalEndDate\": \"1456743599\",\n" +
            "        \"goalId\": \"SGB1513\",\n" +
            "        \"fatherGoalId\": \"SGB1512\",\n" +
            "        \"goalPrizes\": [{\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7022\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7023\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7024\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7025\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7026\"\n" +
            "        }],\n" +
            "        \"goalStartDate\": \"1448924400\",\n" +
            "        \"goalState\": \"Y\",\n" +
            "        \"goalValueMeasurementUnit\": \"Euro\"\n" +
            "    },{\n" +
            "        \"goalCompletionPercentage\": 0,\n" +
            "        \"goalCompletionState\": \"BEG\",\n" +
            "        \"goalCompletionValue\": \"50\",\n" +
            "        \"goalCurrentValue\": \"0\",\n" +
            "        \"goalEndDate\": \"1459429199\",\n" +
            "        \"goalId\": \"SGB1515\",\n" +
            "        \"goalPrizes\": [{\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7022\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7023\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7024\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7025\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7026\"\n" +
            "        }],\n" +
            "        \"goalStartDate\": \"1451559600\",\n" +
            "        \"goalState\": \"Y\",\n" +
            "        \"goalValueMeasurementUnit\": \"Euro\"\n" +
            "    },{\n" +
            "        \"goalCompletionPercentage\": 0,\n" +
            "        \"goalCompletionState\": \"BEG\",\n" +
            "        \"goalCompletionValue\": \"50\",\n" +
            "        \"goalCurrentValue\": \"0\",\n" +
            "        \"goalEndDate\": \"1459429199\",\n" +
            "        \"goalId\": \"SGB1516\",\n" +
            "        \"fatherGoalId\": \"SGB1515\",\n" +
            "        \"goalPrizes\": [{\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7022\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7023\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7024\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7025\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7026\"\n" +
            "        }],\n" +
            "        \"goalStartDate\": \"1451559600\",\n" +
            "        \"goalState\": \"Y\",\n" +
            "        \"goalValueMeasurementUnit\": \"Euro\"\n" +
            "    },{\n" +
            "        \"goalCompletionPercentage\": 1,\n" +
            "        \"goalCompletionState\": \"END\",\n" +
            "        \"goalCompletionValue\": \"50\",\n" +
            "        \"goalCurrentValue\": \"50\",\n" +
            "        \"goalEndDate\": \"1451559540\",\n" +
            "        \"goalId\": \"SGB1511\",\n" +
            "        \"goalPrizes\": [{\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7022\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7023\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7024\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7025\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7026\"\n" +
            "        }],\n" +
            "        \"goalStartDate\": \"1446289200\",\n" +
            "        \"goalState\": \"Y\",\n" +
            "        \"goalValueMeasurementUnit\": \"Euro\"\n" +
            "    },{\n" +
            "        \"goalCompletionPercentage\": 0,\n" +
            "        \"goalCompletionState\": \"BEG\",\n" +
            "        \"goalCompletionValue\": \"50\",\n" +
            "        \"goalCurrentValue\": \"0\",\n" +
            "        \"goalEndDate\": \"1456743599\",\n" +
            "        \"goalId\": \"SGB1514\",\n" +
            "        \"fatherGoalId\": \"SGB1513\",\n" +
            "        \"goalPrizes\": [{\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7022\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7023\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7024\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7025\"\n" +
            "        }, {\n" +
            "            \"catalogCode\": \"SELF15\",\n" +
            "            \"prizeCode\": \"7026\"\n" +
            "        }],\n" +
            "        \"goalStartDate\": \"1448924400\",\n" +
            "        \"goalState\": \"Y\",\n" +
            "        \"goalValueMeasurementUnit\": \"Euro\"\n" +
            "    }],\n" +
            "    \"result\": {\n" +
            "        \"requestId\": \"request1451308695074\",\n" +
            "        \"resultCode\": \"000\"\n" +
            "    }\n" +
            "}";

    /**
     * Requests the customer's self goals. showProgressWheel decides whether the wheel is shown
     * before the call, and hideProgressWheel decides whether it is hidden on success, so a caller
     * that chains a second request can leave it visible; getGoals passes false for this. The
     * handler runs the success callback and is also forwarded to RemoteCallbackHelper on failure,
     * while fm is used only for that forwarding. If activityCallback is null or not running,
     * nothing happens and the listener is never called.
     */
    public void getSelfGoal(final OnSelfGoalLoadListener onSelfGoalLoadListener, final boolean showProgressWheel, final boolean hideProgressWheel, final ActivityCallback activityCallback, final Handler handler, final FragmentManager fm) {

        // The same running check is repeated in every callback below because the response arrives
        // later, when the activity may have stopped; a result for a stopped activity is dropped
        // without notice.
        if (activityCallback != null && activityCallback.isRunning()) {

            if (showProgressWheel)
                activityCallback.showProgressWheel();

            // Customer id and token are read from the session on every call, so the retry after a
            // re-login reads them again instead of reusing this request.
            GetSelfGoalRequest getSelfGoalRequest = new GetSelfGoalRequest();
            getSelfGoalRequest.setCustomerId(SessionDataManager.getInstance().getCustomerId());
            getSelfGoalRequest.setToken(SessionDataManager.getInstance().getToken());

            NetworkService.getInstance().getSelfGoal(getSelfGoalRequest, new NetworkServiceListener() {
                @Override
                public void getSelfGoalFailed(Throwable e) {
                    if (activityCallback != null && activityCallback.isRunning()) {
                        // An exception is reported with the generic service error message, the
                        // same one used below for a failure that carries only a status.
                        RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, fm, handler, activityCallback);
                        if (onSelfGoalLoadListener != null)
                            onSelfGoalLoadListener.onSelfGoalFailed(Constants.SERVICE_ERROR_MSG);
                    }
                }

                @Override
                public void getSelfGoalFailed(String code) {
                    if (activityCallback != null && activityCallback.isRunning()) {
                        // A server result code is turned into user text by CodeMessageMapping, and
                        // that same text goes to both the failure handler and the listener.
                        RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(code), fm, handler, activityCallback);
                        if (onSelfGoalLoadListener != null)
                            onSelfGoalLoadListener.onSelfGoalFailed(CodeMessageMapping.getMessage(code));
                    }
                }

                @Override
                public void getSelfGoalTokenExpired() {
                    if (activityCallback != null && activityCallback.isRunning()) {
                        // With auto-login set, the stored password is used to log in again without
                        // asking the user, and the request is rebuilt on success. Without it, the
                        // user gets the message mapped from code "1104".
                        if (Preferences.getInstance().isAutoLoginSet()) {
                            activityCallback.login(false, SessionDataManager.getInstance().getCustomerId(), Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                                @Override
                                public void onLogged() {
                                    // Re-enters with identical arguments, including both progress
                                    // flags, so with showProgressWheel set the wheel is shown
                                    // again before the retried call.
                                    getSelfGoal(onSelfGoalLoadListener, showProgressWheel, hideProgressWheel, activityCallback, handler, fm);
                                }

                                // If the login ends here instead of in onLogged, nothing calls the
                                // self-goal listener, so the caller gets no result and no failure.
                                @Override
                                public void onCallTerminated() {

                                }
                            });
                        } else {
                            // The code is passed raw to the failure handler and, mapped to text,
                            // to the listener.
                            RemoteCallbackHelper.manageCallFailureByCode("1104", fm, handler, activityCallback);
                            if (onSelfGoalLoadListener != null)
                                onSelfGoalLoadListener.onSelfGoalFailed(CodeMessageMapping.getMessage("1104"));
                        }
                    }
                }

                @Override
                public void getSelfGoalFailed(int status) {
                    // A failure that carries only a status is reported with the generic service
                    // error message.
                    if (activityCallback != null && activityCallback.isRunning()) {
                        RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, fm, handler, activityCallback);
                        if (onSelfGoalLoadListener != null)
                            onSelfGoalLoadListener.onSelfGoalFailed(Constants.SERVICE_ERROR_MSG);
                    }
                }

                @Override
                public void getSelfGoalNetworkNotAvailable() {
                    if (activityCallback != null && activityCallback.isRunning()) {
                        // Lack of connectivity gets its own message, separate from service errors.
                        RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, fm, handler, activityCallback);
                        if (onSelfGoalLoadListener != null)
                            onSelfGoalLoadListener.onSelfGoalFailed(Constants.NO_CONNECTION_ERROR_MSG);
                    }
                }

                @Override
                public void getSelfGoalPerformed(final GetSelfGoalResponse getSelfGoalResponse) {
                    // Only success is posted to the handler, so the wheel and listener run on its
                    // thread. The failure paths call the listener directly, on the thread the
                    // network service calls back on.
                    if (activityCallback != null && activityCallback.isRunning())
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The only place in getSelfGoal that hides the wheel directly.
                                if (hideProgressWheel) {
                                    Log.d("test_", "hideProgressWheel getSelfGoalPerformed");
                                    activityCallback.hideProgressWheel();
                                }

                                if (onSelfGoalLoadListener != null)
                                    onSelfGoalLoadListener.onSelfGoalLoaded(getSelfGoalResponse);
                            }
                        });
                }
            });
        }

    }

    /**
     * Requests balances for the customer's first card only; any further cards in the login
     * response are ignored. One showProgressWheel flag controls both showing and hiding the wheel.
     * As in getSelfGoal, nothing happens when activityCallback is null or not running. The
     * callbacks below test fm.isDestroyed() instead of the running check.
     */
    public void getCardBalances(final OnCardBalancesLoadListener onCardBalancesLoadListener, final boolean showProgressWheel, final ActivityCallback activityCallback, final Handler handler, final FragmentManager fm) {

        if (activityCallback != null && activityCallback.isRunning()) {
            // Requires a login response with a customer to be stored in the session before this is
            // called.
            List<LoginResponse.Customer.Card> cards = SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards();
            // With no cards no request is sent. The listener then receives a null response through
            // its success method, so listeners must accept null as a success.
            if (cards.size() > 0) {

                if (showProgressWheel)
                    activityCallback.showProgressWheel();

                GetCardBalancesRequest getCardBalancesRequest = new GetCardBalancesRequest();
                getCardBalancesRequest.setCustomerId(SessionDataManager.getInstance().getCustomerId());
                getCardBalancesRequest.setToken(SessionDataManager.getInstance().getToken());
                // Campaign code and card number both come from the first card, so the balances
                // always describe that card.
                getCardBalancesRequest.setCampaignCode(cards.get(0).getCampaignCode());
                getCardBalancesRequest.setCardNumber(cards.get(0).getCardNumber());

                NetworkService.getInstance().getCardBalances(getCardBalancesRequest, new NetworkServiceListener() {

                    @Override
                    public void getCardBalancesFailed(Throwable e) {
                        // Logged before the destroyed check, so the reason reaches the log even
                        // when the result is discarded.
                        Log.d("test_", "reason " + e.getMessage());
                        // A result that arrives after the screen that asked for it is destroyed
                        // is dropped without notifying anyone. A screen that is only stopped still
                        // gets it: nothing asks again on its return, and the wheel cannot be
                        // cancelled by the user.
                        if (fm.isDestroyed())
                            return;
                        // Here the listener is notified before the failure handler, the reverse of
                        // the order in getSelfGoal.
                        if (onCardBalancesLoadListener != null)
                            onCardBalancesLoadListener.onCardBalancesFailed(Constants.SERVICE_ERROR_MSG);
                        RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, fm, handler, activityCallback);
                    }

                    @Override
                    public void getCardBalancesTokenExpired() {
                        if (fm.isDestroyed())
                            return;
                        // Same re-login flow as getSelfGoal. On success, getCardBalances runs
                        // again from the start and rereads the cards, customer id and token.
                        if (Preferences.getInstance().isAutoLoginSet()) {
                            activityCallback.login(false, SessionDataManager.getInstance().getCustomerId(), Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                                @Override
                                public void onLogged() {
                                    Log.d("test_", "onLogged");
                                    getCardBalances(onCardBalancesLoadListener, showProgressWheel, activityCallback, handler, fm);
                                }

                                // As in getSelfGoal, a login that ends here leaves the balance
                                // listener without any callback.
                                @Override
                                public void onCallTerminated() {

                                }
                            });
                        } else {
                            // Same failure code "1104" that getSelfGoal uses when auto-login is
                            // off.
                            if (onCardBalancesLoadListener != null)
                                onCardBalancesLoadListener.onCardBalancesFailed(CodeMessageMapping.getMessage("1104"));
                            RemoteCallbackHelper.manageCallFailureByCode("1104", fm, handler, activityCallback);
                        }
                    }

                    @Override
                    public void getCardBalancesNetworkNotAvailable() {
                        if (fm.isDestroyed())
                            return;
                        if (onCardBalancesLoadListener != null)
                            onCardBalancesLoadListener.onCardBalancesFailed(Constants.NO_CONNECTION_ERROR_MSG);
                        RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, fm, handler, activityCallback);
                    }

                    @Override
                    public void getCardBalancesFailed(int status) {
                        if (fm.isDestroyed())
                            return;
                        if (onCardBalancesLoadListener != null)
                            onCardBalancesLoadListener.onCardBalancesFailed(Constants.SERVICE_ERROR_MSG);
                        RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, fm, handler, activityCallback);
                    }

                    @Override
                    public void getCardBalancesFailed(String code) {
                        if (fm.isDestroyed())
                            return;
                        if (onCardBalancesLoadListener != null)
                            onCardBalancesLoadListener.onCardBalancesFailed(CodeMessageMapping.getMessage(code));
                        RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(code), fm, handler, activityCallback);
                    }

                    @Override
                    public void getCardBalancesPerformed(final GetCardBalancesResponse getCardBalancesResponse) {
                        // The check is made here, before posting, and is not repeated inside the
                        // runnable.
                        if (fm.isDestroyed())
                            return;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The flag that showed the wheel also decides whether it is
                                // hidden, so on success this method closes any wheel it opened.
                                if (showProgressWheel) {
                                    Log.d("test_", "hideProgressWheel getCardBalancesPerformed");
                                    activityCallback.hideProgressWheel();
                                }

                                if (onCardBalancesLoadListener != null)
                                    onCardBalancesLoadListener.onCardBalancesLoaded(getCardBalancesResponse);
                            }
                        });
                    }
                });
            } else {
                // Hides the wheel when the caller asked for one, matching the success path, even
                // though this branch never showed it. In getGoals this closes the wheel that the
                // goal request left open.
                if (showProgressWheel)
                    activityCallback.hideProgressWheel();
                if (onCardBalancesLoadListener != null)
                    onCardBalancesLoadListener.onCardBalancesLoaded(null);
                Log.d("test_", "no cards");
            }
        }
    }

    /**
     * Loads goals and then card balances, and delivers both together. The goal request runs with
     * hideProgressWheel false, so the wheel stays up until getCardBalances hides it. The balance
     * request starts only inside the goal success callback, so the two never run at the same time.
     * If either step fails, the user sees it through RemoteCallbackHelper, but onGoalsLoaded is
     * not called and this listener has no failure method.
     */
    public void getGoals(final OnGoalsLoadListener onGoalsLoadListener, final boolean showProgressWheel, final ActivityCallback activityCallback, final Handler handler, final FragmentManager fm) {
        if (activityCallback != null && activityCallback.isRunning()) {
            getSelfGoal(new OnSelfGoalLoadListener() {
                @Override
                public void onSelfGoalLoaded(final GetSelfGoalResponse getSelfGoalResponse) {
                    // The same showProgressWheel value is passed again, so with it set the wheel
                    // is shown a second time before the balance request.
                    getCardBalances(new OnCardBalancesLoadListener() {
                        @Override
                        public void onCardBalancesLoaded(GetCardBalancesResponse getCardBalancesResponse) {
                            // Balances are null when the customer has no cards; the goals are the
                            // response captured from the outer callback.
                            if (onGoalsLoadListener != null)
                                onGoalsLoadListener.onGoalsLoaded(getCardBalancesResponse, getSelfGoalResponse);
                        }

                        // Left empty: a balance failure is shown only by getCardBalances' own
                        // failure handling.
                        @Override
                        public void onCardBalancesFailed(String msg) {

                        }
                    }, showProgressWheel, activityCallback, handler, fm);
                }

                // Left empty: a goal failure stops the chain and is shown only by getSelfGoal's
                // own failure handling.
                @Override
                public void onSelfGoalFailed(String msg) {

                }
            }, showProgressWheel, false, activityCallback, handler, fm);
        }
    }

    /**
     * Callback for getSelfGoal; at most one of its methods is called for each attempt, and none
     * when the activity has stopped.
     */
    public interface OnSelfGoalLoadListener {
        /**
         * Called on the handler's thread, after the wheel has been hidden if the caller asked for
         * that.
         */
        public void onSelfGoalLoaded(GetSelfGoalResponse getSelfGoalResponse);
        /**
         * Receives text already mapped for display, not a raw code.
         */
        public void onSelfGoalFailed(String msg);
    }

    /**
     * Callback for getCardBalances; onCardBalancesLoaded receives null when the customer has no
     * cards.
     */
    public interface OnCardBalancesLoadListener {
        public void onCardBalancesLoaded(GetCardBalancesResponse getCardBalancesResponse);
        public void onCardBalancesFailed(String msg);
    }

    /**
     * Callback for getGoals, which only ever reports success.
     */
    public interface OnGoalsLoadListener {
        public void onGoalsLoaded(GetCardBalancesResponse getCardBalancesResponse,GetSelfGoalResponse getSelfGoalResponse);
    }
}
