/*
 * Stand-in for the store's in-app billing service helper (Google Play billing), which cannot run
 * here. Setup succeeds, the inventory holds only the licences that a test's own call owns, and a
 * purchase always ends unpaid.
 */
package net.torrario.avg.billing_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/** The action of the store's purchase screen that the real service opens. */
	public static final String ACTION_PURCHASE = "net.torrario.avg.billing_util.PURCHASE";

	private static final Set<String> ownedForTest = new HashSet<String>();

	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Only tests call this: the stand-in's inventory then holds sku, or no longer holds it. */
	public static void setOwnedForTest(String sku, boolean owned) {
		if (owned) {
			ownedForTest.add(sku);
		} else {
			ownedForTest.remove(sku);
		}
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : ownedForTest) {
			inventory.purchases.put(sku, new Purchase(sku));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Opens the store's purchase screen for a result, which handleActivityResult takes. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	/** Takes the purchase screen's result, which is always unpaid here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		if (debug) {
			Log.d("IabHelper", "Purchase not paid, result code " + resultCode);
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid."), null);
		return true;
	}
}
