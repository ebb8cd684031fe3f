/*
 * Asks the user to confirm, showing a title, an HTML message and two buttons. Undo just closes the
 * dialog, while confirm closes it and then calls the YesNoListener taken from the arguments. The
 * listener is Parcelable, so it travels in the argument bundle with the title and message and is
 * read back in onCreate. A tap outside the content area also closes the dialog.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

public class YesNoDialog extends BaseDialogFragment {

    public static final String TAG = YesNoDialog.class.getName();

    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_MSG = "BUNDLE_MSG";
    private static final String BUNDLE_LISTENER = "BUNDLE_LISTENER";

    private Button mUndoBtn;
    private Button mConfirmBtn;

    private YesNoListener mListener;

    public static YesNoDialog newInstance(Fragment target, String title, String msg, YesNoListener listener) {
        YesNoDialog dialog = new YesNoDialog();
        // The caller fragment is recorded as the target, with request code 0.
        dialog.setTargetFragment(target, 0);

        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_MSG, msg);
        args.putParcelable(BUNDLE_LISTENER, listener);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is read in onCreate, before onViewCreated wires the buttons, so the confirm
        // handler can see it; it is null if newInstance was given null.
        mListener = getArguments().getParcelable(BUNDLE_LISTENER);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A null listener still makes the inner area clickable, so taps on the content are
        // consumed and do not reach the outer area's dismiss handler.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(getArguments().getString(BUNDLE_TITLE));
        ((TextView)view.findViewById(R.id.dialog_msg)).setText(Html.fromHtml(getArguments().getString(BUNDLE_MSG)));

        mUndoBtn = (Button) view.findViewById(R.id.dialog_undo_btn);
        mConfirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);

        setupListeners();
    }

    private void setupListeners(){
        mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the confirm button does nothing and the dialog stays open.
                // Otherwise the dialog is dismissed before onConfirmed runs.
                if(mListener != null) {
                    dismiss();
                    mListener.onConfirmed();
                }
            }
        });
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_yes_no;
    }

    @Override
    protected void onDialogInflated(View view) {

    }

    /**
     * Implementations must also be Parcelable, because the listener is stored in the argument
     * Bundle.
     */
    public interface YesNoListener extends Parcelable {
        void onConfirmed();
    }

}
