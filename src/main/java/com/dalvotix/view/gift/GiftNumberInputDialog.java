package com.dalvotix.view.gift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.karaoke.boomsing.R;
import com.dalvotix.ui.common.GiftManager;

/**
 * Asks for a gift quantity of the user's own choosing and sends the selected gift that many
 * times. Cancelling closes the hosting screen too, which only exists to show this dialog.
 */
public class GiftNumberInputDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.sp_custom);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.sp_ok, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Set here so a tap does not close the dialog: it stays up while the send runs or
                // the payment screen is open, and the host closes on the sent gift's event.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int quantity;
                        try {
                            quantity = Integer.parseInt(input.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (quantity > 0) {
                            GiftManager.getInstance().setQuantity(quantity);
                            GiftManager.getInstance().sendGift(getActivity(), (AppCompatActivity) getActivity());
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
