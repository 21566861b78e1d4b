/*
 * Shows a one-button alert, titled with the app name, that reports how many coins were awarded;
 * its button only dismisses the dialog.
 */
package com.pelvavan.showme.man.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvavan.showme.man.R;

import java.util.Locale;

public class AwardCoinsDialog extends DialogFragment{
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){		

		// Requires arguments holding an int under "award_coins", which fills the resource's format
		// placeholder; Locale.US fixes the digit style.
		final String msg = String.format(Locale.US, getString(R.string.app_award_coins_dialog_text), getArguments().getInt("award_coins"));
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
	    dlg.setTitle(R.string.app_name)
	       .setMessage(msg)
	       .setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                 //Nothing
	           }
	       });

	    return dlg.create();
	}
}
