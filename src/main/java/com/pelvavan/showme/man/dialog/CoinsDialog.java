package com.pelvavan.showme.man.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.pelvavan.showme.man.R;

/**
 * Coin purchase picker. Each of the four frames in the layout is a purchase option, and the
 * frame's tag carries the in-app item id.
 */
public class CoinsDialog extends DialogFragment {
	/*
     * The activity that creates an instance of this dialog fragment must implement this interface in order to receive event callbacks. 
     */
    public interface NoticeDialogListener{
    	public void onPurchaseCoinsClick(String iapItemId, int action);
    }
 
    //Use this instance of the interface to deliver action events.
    private NoticeDialogListener mDlgListener;
    /**
     * The "action" argument is passed through unchanged. It stays 0 when the argument or the key
     * is missing.
     */
    private int mAction = 0;
    /**
     * Kept so the frame click handler can dismiss the dialog itself, because frame views are not
     * dialog buttons.
     */
    private Dialog mDialog;
 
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
    
    /**
     * The dialog supplies the parent for the view, so inflating with a null root is intended here.
     */
    @SuppressLint("InflateParams") 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
    	
    	final Bundle b = getArguments();
    	
    	// Read again on every onCreateDialog, so a recreated dialog picks up the same action from
    	// its arguments.
    	if(b != null && b.containsKey("action"))
    		mAction = b.getInt("action");
    	else
    		mAction = 0;
    	
    	final View v = getActivity().getLayoutInflater().inflate(R.layout.coins_dialog, null);		
    	
        // Look up the frame1..frame4 view ids by name
        for(int i = 1; i <= 4; i++){
    		
    		int res = 0;
    		
    		try {			
    			// The frame ids are resolved by name at runtime, so a layout must keep the names
    			// frame1 to frame4.
    			res = R.id.class.getField("frame" + i).getInt(null);
    		} catch (NoSuchFieldException | IllegalArgumentException  | IllegalAccessException e) {
    			// nothing
    		}		
    		
    		v.findViewById(res).setOnClickListener(_goPurchaseCoinsListener);
    	}
		
         AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
         dlg.setView(v)
    		.setTitle(R.string.purchase_coins_dialog_title)
    		.setPositiveButton(R.string.purchase_coins_dialog_button_close, new DialogInterface.OnClickListener() {
        	     public void onClick(DialogInterface dialog, int id){
        	    	//Nothing
        	     }
        	 });
         
         mDialog = dlg.create();
         
         return mDialog;
    }
    
    /**
     * The host is notified before the dialog is dismissed. The same listener handles all four
     * frames.
     */
    private View.OnClickListener _goPurchaseCoinsListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			final Object tag = v.getTag();
			mDlgListener.onPurchaseCoinsClick(tag instanceof String ? (String) tag : null, mAction);
			mDialog.dismiss();
		}
    };
}
