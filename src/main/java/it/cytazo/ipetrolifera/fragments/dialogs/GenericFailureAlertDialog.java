/*
 * Shows a failure message with an optional title, text and image, closed by the close icon, the
 * outer area or a tap outside the window. The factories put the values in the arguments, and
 * onViewCreated reads them. A null title or message hides its view, and a zero image id keeps
 * whatever image the layout defines.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

public class GenericFailureAlertDialog extends BaseDialogFragment {

    public static final String TAG = GenericFailureAlertDialog.class.getName();
    /**
     * These keys begin with a dot; they only need to match between the factories and
     * onViewCreated.
     */
    private static final String KEY_TITLE_MESSAGE = ".key_title_message";
    private static final String KEY_TEXT_MESSAGE = ".key_text_message";
    private static final String KEY_ID_IMG = ".key_id_img";

    public static GenericFailureAlertDialog newInstance(String title, String textMessage, int idImg) {
        // Builds on the two-argument factory and adds the image id to the same bundle, which
        // setArguments then receives again.
        GenericFailureAlertDialog f = newInstance(title, textMessage);
        Bundle args = f.getArguments();
        args.putInt(KEY_ID_IMG, idImg);
        f.setArguments(args);

        return f;
    }
    public static GenericFailureAlertDialog newInstance(String title, String textMessage) {
        GenericFailureAlertDialog f = new GenericFailureAlertDialog();

        Bundle args = new Bundle();
        args.putString(KEY_TITLE_MESSAGE, title);
        args.putString(KEY_TEXT_MESSAGE, textMessage);

        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the custom style with no title bar; the back key or a tap outside the window
        // cancels it.
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView titleMessageTextView = (TextView) view.findViewById(R.id.failure_operation_main_message);
        TextView mainMessageTextView = (TextView) view.findViewById(R.id.failure_operation_text_message);
        ImageView imageViewImg = (ImageView) view.findViewById(R.id.failure_operation_img);

        Bundle args = getArguments();
        if(args != null) {
            String title = args.getString(KEY_TITLE_MESSAGE);
            String message = args.getString(KEY_TEXT_MESSAGE);
            // getInt returns 0 when the key is absent, as with the two-argument factory, so 0
            // means no image.
            int idImg = args.getInt(KEY_ID_IMG);

            // A null title, as in newInstance(null, "Retry"), hides the title view and shows only
            // the message.
            if(title != null) {
                titleMessageTextView.setText(title);
            } else {
                titleMessageTextView.setVisibility(View.GONE);
            }

            if(message != null) {
                mainMessageTextView.setText(message);
            } else {
                mainMessageTextView.setVisibility(View.GONE);
            }

            if(idImg != 0) {
                imageViewImg.setImageResource(idImg);
            }
        }

        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A null listener still makes the inner area clickable, so taps on the content are
        // consumed rather than dismissing through the outer area.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.generic_failure_alert_dialog;
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}
