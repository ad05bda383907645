// Stand-in for the payment provider's checkout screen: billing is not rebuilt. It logs what it was
// given and answers unpaid (cancelled); only a test's own call to pay() gives a paid result.
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnerio.android.lib.model.ZooZSubscription;

import java.util.TreeSet;

public class CheckoutActivity extends Activity
{
	private static final String TAG = "CheckoutActivity";
	private static final String EXTRA_SUBSCRIPTION = "com.elnerio.android.lib.ZOOZ_SUBSCRIPTION";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		for (String key : new TreeSet<String>(extras.keySet())) {
			Log.i(TAG, key + " = " + extras.get(key));
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Gives a paid result: the subscription it was sent, now active, or else a transaction.
	 */
	public void pay(String transactionId)
	{
		Intent result = new Intent();
		ZooZSubscription subscription = (ZooZSubscription) getIntent().getSerializableExtra(EXTRA_SUBSCRIPTION);
		if (subscription != null) {
			subscription.activate(transactionId);
			result.putExtra(EXTRA_SUBSCRIPTION, subscription);
		} else {
			result.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID", transactionId);
			result.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID", transactionId);
			result.putExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS", "APPROVED");
		}
		setResult(RESULT_OK, result);
	}
}
