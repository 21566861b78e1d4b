/*
 * Checks each dialog fragment under Robolectric: the text it shows, which button reaches the
 * Example.Host listener and with what arguments, and that attaching to an activity without the
 * listener throws. The show and click helpers do the fragment and looper steps each test needs.
 * The host's calls list is the record every listener assertion reads.
 */
package com.pelvavan.showme.man.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.pelvavan.showme.man.Example;
import com.pelvavan.showme.man.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest{
	
	/**
	 * Rebuilt in setUp before every test, so calls always starts empty.
	 */
	private Example.Host host;
	
	@Before
	public void setUp(){
		host = Robolectric.buildActivity(Example.Host.class).setup().get();
	}
	
	/**
	 * Null args are passed through unchanged. The latest shown dialog is taken to be this
	 * fragment's, which holds because each call shows exactly one.
	 */
	private static AlertDialog show(Activity act, DialogFragment dlg, Bundle args){
		dlg.setArguments(args);
		dlg.show(act.getFragmentManager(), "dlg");
		act.getFragmentManager().executePendingTransactions();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
	
	private static void click(AlertDialog dlg, int button){
		dlg.getButton(button).performClick();
		// Idling the looper lets the listener call and the dismissal finish before the caller
		// asserts on them.
		ShadowLooper.idleMainLooper();
	}
	
	@Test
	public void rateItShowsMessageAndOnlyRateReachesHost(){
		AlertDialog dlg = show(host, new ConfirmRateItDialog(), null);
		assertEquals("Show Me Man", shadowOf(dlg).getTitle().toString());
		assertEquals("If you enjoy the game, please rate it on Google Play.\n\nThank you!", shadowOf(dlg).getMessage().toString());
		// The negative button dismisses without calling the host, so calls stays empty.
		click(dlg, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dlg.isShowing());
		assertEquals(Collections.emptyList(), host.calls);
		
		// A new fragment is shown because the first one was dismissed; only the positive button
		// records "rate it".
		click(show(host, new ConfirmRateItDialog(), null), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("rate it"), host.calls);
	}
	
	@Test
	public void awardCoinsFormatsCountAndCloses(){
		final Bundle args = new Bundle();
		args.putInt("award_coins", 25);
		final AlertDialog dlg = show(host, new AwardCoinsDialog(), args);
		assertEquals("You have been awarded 25 coins!", shadowOf(dlg).getMessage().toString());
		click(dlg, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dlg.isShowing());
	}
	
	@Test
	public void confirmPassesIndexOnYesOnly(){
		final Bundle args = new Bundle();
		// The title is passed as a string resource id, the message as literal text, and index is
		// echoed back unchanged through onAcceptClick.
		args.putInt("resource_title", R.string.purchase_coins_dialog_title);
		args.putString("string_msg", "Spend 10 coins?");
		args.putInt("index", 7);
		AlertDialog dlg = show(host, new ConfirmDialog(), args);
		assertEquals("Buy coins", shadowOf(dlg).getTitle().toString());
		assertEquals("Spend 10 coins?", shadowOf(dlg).getMessage().toString());
		click(dlg, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Collections.emptyList(), host.calls);
		
		click(show(host, new ConfirmDialog(), args), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("accept 7"), host.calls);
	}
	
	@Test
	public void coinsFrameSendsTagAndActionThenDismisses(){
		final Bundle args = new Bundle();
		args.putInt("action", 3);
		AlertDialog dlg = show(host, new CoinsDialog(), args);
		assertTrue(dlg.findViewById(R.id.frame1).getBackground() instanceof ColorDrawable);
		// Per the final list, frame2 sends coins_300 along with the action argument, 3 here, and
		// the click dismisses the picker.
		dlg.findViewById(R.id.frame2).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dlg.isShowing());
		
		// No "action" argument reads as 0.
		dlg = show(host, new CoinsDialog(), new Bundle());
		// With an empty Bundle the action reads as 0, and frame4 sends coins_3000.
		dlg.findViewById(R.id.frame4).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("purchase coins_300 action 3", "purchase coins_3000 action 0"), host.calls);
		
		// The positive button of the coin picker reaches no listener, so the count stays at the
		// two frame clicks.
		click(show(host, new CoinsDialog(), null), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, host.calls.size());
	}
	
	@Test
	public void hostWithoutListenerFailsOnAttach(){
		final Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		
		for(DialogFragment dlg : new DialogFragment[]{new ConfirmRateItDialog(), new ConfirmDialog(), new CoinsDialog()}){
			try{
				// The ClassCastException is expected from show itself, while the fragment attaches
				// to a host that lacks the listener.
				show(plain, dlg, new Bundle());
				fail(dlg.getClass().getSimpleName() + " attached to a host without its listener");
			}catch(ClassCastException e){
				assertTrue(e.getMessage(), e.getMessage().endsWith("must implement NoticeDialogListener"));
			}
		}
	}
}
