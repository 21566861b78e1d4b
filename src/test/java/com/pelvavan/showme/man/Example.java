/*
 * Runs the dialogs and the database together in one Robolectric test. It builds a Host activity
 * and shows the coin picker with action 2. It clicks one coin frame and prints what the host
 * recorded. Then it loads two packages from inline JSON and prints the level counts, an unlock
 * result and the next unsolved level.
 */
package com.pelvavan.showme.man;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.pelvavan.showme.man.dialog.CoinsDialog;
import com.pelvavan.showme.man.dialog.ConfirmDialog;
import com.pelvavan.showme.man.dialog.ConfirmRateItDialog;
import com.pelvavan.showme.man.sqlite.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The one example: a host activity, as a game screen would be, shows the coin picker and uses
 * the game-progress database. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example{
	
	/**
	 * A game screen's part: it implements each dialog's NoticeDialogListener and keeps the calls.
	 */
	public static class Host extends Activity implements ConfirmRateItDialog.NoticeDialogListener,
			ConfirmDialog.NoticeDialogListener, CoinsDialog.NoticeDialogListener{
		
		/**
		 * Each callback appends one string, so the list keeps the order in which the dialogs
		 * called back, and tests compare it whole.
		 */
		public final List<String> calls = new ArrayList<>();
		
		@Override
		public void onRateItClick(){
			calls.add("rate it");
		}
		
		@Override
		public void onAcceptClick(int index){
			calls.add("accept " + index);
		}
		
		@Override
		public void onPurchaseCoinsClick(String iapItemId, int action){
			calls.add("purchase " + iapItemId + " action " + action);
		}
	}
	
	@Test
	public void run() throws Exception{
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		
		final Bundle args = new Bundle();
		args.putInt("action", 2);
		final CoinsDialog coins = new CoinsDialog();
		coins.setArguments(args);
		coins.show(host.getFragmentManager(), "coins");
		// Runs the show transaction now, so the dialog exists before ShadowDialog is asked for the
		// latest one.
		host.getFragmentManager().executePendingTransactions();
		
		final AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.frame2).performClick();
		// Drains the main looper so that work the click posted runs before calls and isShowing are
		// read.
		ShadowLooper.idleMainLooper();
		System.out.println("host received: " + host.calls + ", picker showing: " + dlg.isShowing());
		
		final SQLite db = new SQLite(host);
		db.open();
		// Each object becomes a package, numbered from 1 in array order, with l as its level
		// count; SQLiteTest shows that with p 50, one of three levels solved leaves the next
		// package locked and two of three unlock it.
		db.fillDatabaseFromJsonFile(new ByteArrayInputStream(
			"[{\"l\":2,\"p\":50},{\"l\":3,\"p\":0}]".getBytes(StandardCharsets.UTF_8)));
		System.out.println("package 1 levels: " + db.getPackageLevels(1) + ", package 2 levels: " + db.getPackageLevels(2));
		// Package 1 has 2 levels, so solving 1 of them is 50 percent, which meets its p of 50 and
		// should print true.
		System.out.println("solving level 1 of package 1 unlocks package 2: " + db.unlockLevel(1, 1, 2));
		System.out.println("next unsolved level in package 1: " + db.getFirstUnsolvedLevelAvailableInsidePkg(1));
		db.close();
	}
}
