/*
 * Lets the user rate a store with a star bar and an optional comment, and sends the result through
 * NetworkService. The store comes from the arguments; its name becomes the title, and the bar
 * starts from the rating saved in Preferences. Submit shows the progress wheel and posts rating
 * and comment. Every outcome, success or failure, saves the rating locally, notifies the activity
 * callback, closes the dialog and hides the wheel. Only success also opens
 * RatingDialogDoneFragment.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.Serializable;

public class RatingDialogFragment extends BaseDialogFragment {

    private static final String KEY_STORE = "KEY_STORE";

    public static RatingDialogFragment newInstance(Store store){
        RatingDialogFragment fragment = new RatingDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STORE, store);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_rating;
    }

    @Override
    protected void onDialogInflated(View view) {
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialog_rating_bar);
        final View cancelButton = view.findViewById(R.id.dialog_rating_cancel_button);
        final View submitButton = view.findViewById(R.id.dialog_rating_submit_button);
        final EditText commentEditText = (EditText) view.findViewById(R.id.dialog_rating_comment);
        // Requires a Store in the arguments, so the fragment must be built through newInstance.
        final Store store = (Store) getArguments().getSerializable(KEY_STORE);
        final String storeId = store.getId();
        final String name = store.getName();

        getDialog().setTitle(name);

        final Preferences preferences = Preferences.getInstance();
        // Preferences holds an int per store id, which becomes the bar's starting value.
        final int rating = preferences.getRating(storeId);
        ratingBar.setRating(rating);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityCallback.showProgressWheel();
                // The float rating is truncated, so 3.5 stars is sent and stored as 3.
                final int rating = (int) ratingBar.getRating();
                final String comment = commentEditText.getText().toString();
                NetworkService.getInstance().postRating(new NetworkServiceListener() {
                    @Override
                    public void postRatingPerformed() {
                        Utils.hardLong("postRatingPerformed");
                        // Saves and dismisses before showing the confirmation, so the rating is
                        // kept even if opening the next dialog fails.
                        saveRatingInLocal();
                        // Any exception while opening the confirmation is only logged, because
                        // saveRatingInLocal has already finished the flow.
                        try {
                            RatingDialogDoneFragment fragment = RatingDialogDoneFragment.newInstance(name);
                            fragment.show(getActivity().getSupportFragmentManager(), null);
                        } catch (Exception e) {
                            Utils.printStackTrace(e);
                        }
                    }

                    @Override
                    public void postRatingFailed(int statusCode) {
                        Utils.hardLong("postRatingFailed " + statusCode);
                        saveRatingInLocal();
                    }

                    @Override
                    public void postRatingFailed(Throwable reason) {
                        Utils.hardLong("postRatingFailed " + reason);
                        saveRatingInLocal();
                    }

                    @Override
                    public void postRatingFailedNetworkNotAvailable() {
                        Utils.hardLong("postRatingFailedNetworkNotAvailable");
                        saveRatingInLocal();
                    }

                    // Uses the rating captured at click time, not the preference value read when
                    // the dialog opened, so even failed posts keep the user's new choice locally.
                    // The wheel is hidden last, after the dismiss.
                    private void saveRatingInLocal() {
                        preferences.setRating(storeId, rating);
                        mActivityCallback.onRatingChanged(storeId, rating);
                        dismissAllowingStateLoss();
                        mActivityCallback.hideProgressWheel();
                    }
                }, storeId, String.valueOf(rating), comment);
            }
        });

    }

    public interface RatingListener extends Serializable {
        void onRatingChanged(String id, int rating);
    }
}
