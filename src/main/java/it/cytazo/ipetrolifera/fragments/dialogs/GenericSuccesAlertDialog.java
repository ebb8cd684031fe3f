/*
 * Shows a cancelable success message with an optional image, and tells an optional listener when
 * it goes away. A factory stores the image URL and up to three message parts in the arguments.
 * onViewCreated reads them back, joins the texts into one line, and hides the text or image view
 * when there is nothing to show. Touching outside, the outer area or the close icon all end in
 * onDismiss, which forwards to the listener set through setOnDismissedListener.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.utils.StringUtils;
import it.cytazo.ipetrolifera.utils.Utils;

public class GenericSuccesAlertDialog extends BaseDialogFragment {

    public static final String TAG = GenericSuccesAlertDialog.class.getName();

    private static final String KEY_IMG_URL = ".key_img_url";
    private static final String KEY_TITLE_MESSAGE = ".key_title_message";
    private static final String KEY_TEXT_MESSAGE = ".key_text_message";
    private static final String KEY_SECOND_MESSAGE = ".key_second_message";

    /**
     * Lives only in this instance and is not put in the arguments, so it must be set on each
     * instance that should report dismissal.
     */
    private OnDismissedListener mOnDismissedListener;

    /**
     * Leaves image URL and second message out of the arguments, so both read back as null: the
     * image view is then hidden.
     */
    public static GenericSuccesAlertDialog newInstance(String title, String message) {
        GenericSuccesAlertDialog f = new GenericSuccesAlertDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_MESSAGE, title);
        args.putString(KEY_TEXT_MESSAGE, message);
        f.setArguments(args);
        return f;
    }

    public static GenericSuccesAlertDialog newInstance(String imageUrl, String title, String message, String secondMessage) {
        GenericSuccesAlertDialog f = new GenericSuccesAlertDialog();
        Bundle args = new Bundle();
        args.putString(KEY_IMG_URL, imageUrl);
        args.putString(KEY_TITLE_MESSAGE, title);
        args.putString(KEY_TEXT_MESSAGE, message);
        args.putString(KEY_SECOND_MESSAGE, secondMessage);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView mainMessageTextView = (TextView) view.findViewById(R.id.success_operation_text_message);
        final ImageView img = (ImageView) view.findViewById(R.id.success_operation_img);

        Bundle args = getArguments();
        // Arguments are null only if neither factory was used; both views then keep their layout
        // defaults.
        if (args != null) {
            String imgUrl = args.getString(KEY_IMG_URL);
            // The three parts are combined with a space separator into one string shown in a
            // single TextView.
            String message = StringUtils.join(" ", args.getString(KEY_TITLE_MESSAGE), args.getString(KEY_TEXT_MESSAGE), args.getString(KEY_SECOND_MESSAGE));
            if (StringUtils.isEmpty(message)) {
                mainMessageTextView.setVisibility(View.GONE);
            } else {
                mainMessageTextView.setText(message);
            }
            // Only null hides the image; any non-null URL, even an empty one, is passed to
            // Utils.setImage.
            if (imgUrl != null) {
                Utils.setImage(getActivity(), imgUrl, img);
            } else {
                img.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Setting even a null listener makes the inner area clickable, so taps on the content are
        // consumed there instead of reaching the outer area and dismissing the dialog.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.generic_succes_alert_dialog;
    }

    @Override
    protected void onDialogInflated(View view) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for explicit dismiss() calls and also for cancels by touch outside or back, since
        // the dialog is cancelable.
        super.onDismiss(dialog);
        if (mOnDismissedListener != null) {
            mOnDismissedListener.onDismissed();
        }
    }

    public void setOnDismissedListener(OnDismissedListener onDismissedListener) {
        mOnDismissedListener = onDismissedListener;
    }

    public interface OnDismissedListener {
        void onDismissed();
    }
}
