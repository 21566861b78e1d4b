package com.pelvavan.showme.man.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvavan.showme.man.R;

/**
 * Yes/no confirmation. The arguments "resource_title" (a string resource id), "string_msg" and
 * "index" are expected.
 */
public class ConfirmDialog extends DialogFragment {
	/*
     * The activity that creates an instance of this dialog fragment must implement this interface in order to receive event callbacks. 
     */
    public interface NoticeDialogListener {
        public void onAcceptClick(int index);
    }
 
  //Use this instance of the interface to deliver action events.
    private NoticeDialogListener mDlgListener;
 
    /**
     * The host activity must implement NoticeDialogListener, or attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mDlgListener = (NoticeDialogListener)act;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(act.toString() + " must implement NoticeDialogListener");
        }
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		// resource_title is passed to setTitle as a resource id, not as text.
		final int titleResourceID = getArguments().getInt("resource_title");
		final String msg = getArguments().getString("string_msg");
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
	    dlg.setTitle(titleResourceID)
	       .setMessage(msg)
	       .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // "index" is read from the arguments at click time, so the value survives the
	        	   // fragment being recreated. It tells the host which item was confirmed.
	        	   mDlgListener.onAcceptClick(getArguments().getInt("index"));
	           }
	       })
	       .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
	           // The dialog closes on its own, so nothing else is needed here.
	           public void onClick(DialogInterface dialog, int id) {
	                 //Nothing
	           }
	       });
	    
	    return dlg.create();
	}
}
