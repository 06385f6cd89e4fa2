/*
 * Runs in-app billing for the single product LICENSE_KEY. onCreate builds the IabHelper and starts
 * setup. The setup callback queries inventory, and the inventory callback either reports the
 * state, launches the purchase flow or finishes. billingFinish hands the phase and mIsPremium back
 * to the caller in the result extras and closes the activity. The "Auth" extra read in onCreate
 * picks the branch: "check" only reports ownership.
 */
package net.torrario.avg.innocentbullet_gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import net.torrario.avg.billing_util.IabHelper;
import net.torrario.avg.billing_util.IabResult;
import net.torrario.avg.billing_util.Inventory;
import net.torrario.avg.billing_util.Purchase;

public class AppBillingActivity extends Activity {
	/**
	 * Phase codes that billingFinish stores under "key.phase".
	 */
	public static final int UPDATE = 1;
	public static final int CHECK = 2;
	public static final int NONE = 3;

	static final boolean ShowToast_flag = false;

	static final String LICENSE_KEY = "innocentbullet_license_key";

	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult gives the returned result to
	 * mHelper.handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	static final String TAG = "Billing.avg";

	String keyword;

	boolean mIsPremium = false;

	IabHelper mHelper;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogUtil.logd(TAG, "Query inventory finished.");

			if (mHelper == null) return;

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			LogUtil.logd(TAG, "Query inventory was successful.");

			Purchase premiumPurchase = inventory.getPurchase(LICENSE_KEY);
			mIsPremium = (premiumPurchase != null);

			// The starting Intent must carry the "Auth" extra, or keyword is null and equals
			// throws. With "check" the result is CHECK whether or not the product is owned;
			// otherwise an owned product gives UPDATE and a missing one starts the purchase.
			if(keyword.equals("check")){
				billingFinish(AppBillingActivity.CHECK);
			}else if (!mIsPremium){
				LogUtil.logd(TAG, "購入処理開始");
				mHelper.launchPurchaseFlow(
						AppBillingActivity.this,
						LICENSE_KEY,
						RC_REQUEST,
						AppBillingActivity.this.mPurchaseFinishedListener);
			}else{
				billingFinish(AppBillingActivity.UPDATE);
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogUtil.logd(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			showToast("購入フロー完了");

			if (mHelper == null) return;

			showToast("mhelperのnullチェック問題なし");

			// A failed purchase returns here, so mIsPremium stays as the inventory query left it
			// and billingFinish is not called from this listener.
			if (result.isFailure()) {
				return;
			}
			showToast("result.isFailure回避");

			LogUtil.logd(TAG, "Purchase successful.");


				boolean ambiguous = purchase.getSku().equals(LICENSE_KEY);
				showToast("innocentbullet_license_keyがlicense_keyです。値は" + ambiguous + "です");

				// Only a purchase of LICENSE_KEY sets the premium flag and finishes with UPDATE.
				if (purchase.getSku().equals(LICENSE_KEY)) {
					LogUtil.logd(TAG, "Purchase is premium upgrade. Congratulating user.");
					alert("ゲームが製品版にアップデートされました。ダウンロード処理を開始します。");
					mIsPremium = true;

					billingFinish(AppBillingActivity.UPDATE);
				}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		keyword = intent.getStringExtra("Auth");

		LogUtil.logv("AppBilling Activity","start");

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Both checks throw before the helper is created, so no billing setup starts when either
		// one matches.
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in AppBillingAvtivity.java. See README.");
		}

		if (getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}

		LogUtil.logd(TAG, "Creating IAB helper.(IabHelperを作成しました)");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(true);

		LogUtil.logd(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				LogUtil.logd(TAG, "Setup finished.");
				// A failed setup shows an error dialog and stops; inventory is not queried and
				// billingFinish is not called from here.
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				if (mHelper == null) return;

				LogUtil.logd(TAG, "Setup successful. Querying inventory.");
				// Asynchronous; the answer arrives in mGotInventoryListener.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		LogUtil.logv(TAG, "onResume()");
	}

	/**
	 * A request the helper does not handle finishes with UPDATE; one it handles finishes with
	 * NONE. Either way billingFinish closes the activity right after.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int resultflag = NONE;
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			resultflag = UPDATE;
		}
		else {
			LogUtil.logd(TAG, "onActivityResult handled by IABUtil.");
		}
		billingFinish(resultflag);
	}

	void complain(String message) {
		LogUtil.loge(TAG, "**** Billing Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		LogUtil.logd(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	/**
	 * The result code is always RESULT_CANCELED, so callers must read the phase and the premium
	 * flag from the extras.
	 */
	void billingFinish(int phase){
		Intent mIntent=new Intent();
		Bundle mExtra=new Bundle();
		mExtra.putString("Activity", "billing");
		mExtra.putInt("key.phase",phase);
		mExtra.putBoolean("key.BooleanData", mIsPremium);
		mIntent.putExtras(mExtra);
		setResult(RESULT_CANCELED,mIntent);
		LogUtil.logd("AppBillingActivity","billingFinish");
		finish();
	}

	protected void onDestroy() {
		LogUtil.logd("AppBillingActivity","onDestroy");
		super.onDestroy();
	}

	// Debug toasts are disabled
	private void showToast(String e){
	}
}
