package com.pelvavan.showme.man.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvavan.showme.man.R;

/**
 * Asks the user to rate the app. Only the rate button reaches the host.
 */
public class ConfirmRateItDialog extends DialogFragment{
	
	/*
     * The activity that creates an instance of this dialog fragment must implement this interface in order to receive event callbacks. 
     */
    public interface NoticeDialogListener{
        public void onRateItClick();
    }
 
    //Use this instance of the interface to deliver action events.
    private NoticeDialogListener mDlgListener;
 
    /**
     * The host activity must implement NoticeDialogListener, or attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity act){
        super.onAttach(act);
        
        // Verify that the host activity implements the callback interface
        try{
            // Instantiate the NoticeDialogListener so we can send events to the host
            mDlgListener = (NoticeDialogListener)act;
        } catch(ClassCastException e){
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(act.toString() + " must implement NoticeDialogListener");
        }
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		// The rate text and the store name are joined with a space, and a blank line separates
		// them from the thanks line.
		final String msg = 
			getString(R.string.abt_play_store_rate_us_text) + " " + getString(R.string.abt_play_store_rate_us_play_store) + "\n\n" +
			getString(R.string.abt_play_store_rate_us_thanx);
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
	    dlg.setTitle(R.string.app_name)
	    	.setMessage(msg)
	    	.setPositiveButton(R.string.dialog_button_rate_it, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id){
	    			mDlgListener.onRateItClick();
	    		}
	    	})
	       .setNegativeButton(R.string.dialog_button_rate_later, new DialogInterface.OnClickListener() {
	           // Rating later just closes the dialog and records nothing.
	           public void onClick(DialogInterface dialog, int id) {
	                // Nothing
	           }
	       });

	    return dlg.create();
	}
}
