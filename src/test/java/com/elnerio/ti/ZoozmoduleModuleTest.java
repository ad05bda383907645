/*
 * Drives the payment module through its JavaScript API in the app's own runtime. A script calls
 * doPayment, the test checks the extras of the checkout activity started for a result, and then
 * the result is played back so the script's success, error or cancel callback fires. The setup
 * script defines got, which records each callback's JSON-stringified argument under the callback's
 * name, and pay, which wires all three callbacks. Results are read back by running small scripts,
 * and Start supplies the launch, next-activity and hand-back steps.
 */
package com.elnerio.ti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elnerio.android.lib.CheckoutActivity;
import com.galrozo.mbs.Start;

import org.appcelerator.kroll.KrollRuntime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ZoozmoduleModuleTest
{
	/**
	 * The launched launcher activity: it starts the checkout, so its shadow holds the intents
	 * started for a result.
	 */
	private Activity root;

	@Before
	public void launch() throws Exception
	{
		root = Start.launch();
		// Runs after each launch, so every test starts with an empty got and its own pay function.
		run("var zooz = require('com.elnerio.ti'); var got = {}; function keep(name) { return function (e) { got[name] = JSON.stringify(e); }; }"
			+ "function pay(data) { zooz.doPayment({data: data, success: keep('success'), error: keep('error'), cancel: keep('cancel')}); }");
	}

	private Object run(String script)
	{
		// Evaluates the script in the Kroll runtime and returns its last value, which is how the
		// assertions read got.
		return KrollRuntime.getInstance().runModule(script, "test.js");
	}

	private Bundle checkoutExtras(String data)
	{
		// Runs pay with the given object literal, then peeks at the next started intent without
		// removing it, so startNext can still create that activity.
		run("pay(" + data + ")");
		return shadowOf(root).peekNextStartedActivityForResult().intent.getExtras();
	}

	@Test
	public void scriptPaymentReachesTheCheckoutAndItsCancelCallback() throws Exception
	{
		Bundle extras = checkoutExtras("{amount: 12, currencyCode: 'USD', appKey: 'k', isSandbox: true, userDetails: {email: 'a@b.c', phone: {countryCode: '1', phoneNumber: '555'}},"
			+ " billingAddress: {country: 'US', zipCode: '10001'}, invoice: {number: 'INV-1', items: [{name: 'Bible', quantity: 2, price: 4.99, id: 'b1'}]},"
			+ " subscription: {periodNumber: 1, periodUnit: 'Month', recurrence: 12, id: 's1'}}");
		assertEquals(12.0, extras.getDouble("com.elnerio.android.lib.ZOOZ_AMOUNT"), 0);
		assertEquals("USD", extras.getString("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE"));
		assertTrue(extras.getBoolean("com.elnerio.android.lib.ZOOZ_IS_SANDBOX"));
		assertEquals("555", extras.getString("com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER"));
		assertEquals("10001", extras.getString("com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE"));
		// The invoice and subscription extras are checked through toString: quantity 2 shows as
		// 2.0 and the missing tax as 0.0, so item numbers become doubles with zero as the default.
		assertEquals("invoice INV-1 (null) items [Bible x2.0 at 4.99 tax 0.0 id b1 (null)]", extras.get("com.elnerio.android.lib.ZOOZ_INVOICE").toString());
		assertEquals("subscription s1 every 1 Month x12", extras.get("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION").toString());

		// The checkout is created and handed back without paying, so its result reaches only
		// cancel, with an empty object, and success is never set.
		Start.handBack(root, Start.startNext(root));
		assertEquals("{}", run("got.cancel"));
		assertEquals(false, run("'success' in got"));
	}

	@Test
	public void paidCheckoutCallsSuccessWithTheTransactionOrTheSubscription() throws Exception
	{
		run("pay({amount: 5, isSandbox: false})");
		CheckoutActivity checkout = (CheckoutActivity) Start.startNext(root);
		// Paying with T-1 gives an approved result, and success receives T-1 as both the display
		// id and the transaction id.
		checkout.pay("T-1");
		Start.handBack(root, checkout);
		assertEquals("{\"transactionDisplayId\":\"T-1\",\"last4digits\":null,\"fundSourceType\":null,\"transactionId\":\"T-1\",\"paymentStatus\":\"APPROVED\"}",
			run("got.success"));

		// With a subscription in the data, the success argument takes another shape: the paid id
		// as the display id, the requested subscription id, and status ACTIVE.
		run("pay({amount: 5, isSandbox: false, subscription: {id: 's1'}})");
		checkout = (CheckoutActivity) Start.startNext(root);
		checkout.pay("S-1");
		Start.handBack(root, checkout);
		assertEquals("{\"subscriptionDisplayId\":\"S-1\",\"subscriptionStatus\":\"ACTIVE\",\"subscriptionId\":\"s1\"}", run("got.success"));
	}

	@Test
	public void otherResultsCallOnlyWhatTheyMatch() throws Exception
	{
		run("pay({isSandbox: false})");
		// get, unlike peek, removes the intent; its request code is then used to send results that
		// must be ignored.
		ShadowActivity.IntentForResult launched = shadowOf(root).getNextStartedActivityForResult();
		Intent cancelled = new Intent().putExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_CODE", 7)
			.putExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_MESSAGE", "declined");
		// The module object is reached through the Rhino proxy, so onResult can be called directly
		// with chosen codes.
		ZoozmoduleModule module = (ZoozmoduleModule) ((org.appcelerator.kroll.runtime.rhino.Proxy) run("zooz")).getProxy();
		// Neither a wrong request code nor the right code with RESULT_FIRST_USER calls cancel,
		// even after the looper runs.
		module.onResult(root, launched.requestCode + 1, Activity.RESULT_CANCELED, cancelled);
		module.onResult(root, launched.requestCode, Activity.RESULT_FIRST_USER, cancelled);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, run("'cancel' in got"));

		// The matching request code with RESULT_CANCELED passes the error code and message extras
		// to cancel under their response names.
		shadowOf(root).receiveResult(launched.intent, Activity.RESULT_CANCELED, cancelled);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"responseErrorMessage\":\"declined\",\"responseErrorCode\":7}", run("got.cancel"));
	}

	@Test
	public void failedLaunchCallsErrorWithCode100()
	{
		// Making activity checks strict and removing the checkout activity makes the launch fail;
		// error then receives code 100 and a message ending in the exception's message, here null.
		shadowOf(root.getApplication()).checkActivities(true);
		shadowOf(root.getPackageManager()).removeActivity(new ComponentName(root, CheckoutActivity.class));
		run("pay({isSandbox: true})");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"errorMessage\":\"Cannot handle transaction. null\",\"errorCode\":100}", run("got.error"));
	}

	@Test
	public void paymentDataRules()
	{
		run("pay({amount: 1})");
		// With isSandbox absent the extra is still set to false, because the default of true given
		// here is not what comes back.
		assertEquals(false, shadowOf(root).getNextStartedActivityForResult().intent.getBooleanExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", true));
		// doPayment with no argument throws into the script, and the catch returns the Java
		// exception's message so the arity check can be matched.
		assertTrue(run("try { zooz.doPayment(); 'no error' } catch (e) { String(e.javaException.getMessage()) }").toString()
			.contains("doPayment: Invalid number of arguments. Expected 1 but got 0"));

		// Flat and nested fields are both given: the nested first name wins over userFirstName,
		// while flat fields with no nested counterpart (userLastName, billingAddressCity) are
		// still used.
		Bundle extras = checkoutExtras("{isSandbox: true, amount: 4.5, invoiceNumber: 'flat', userFirstName: 'flat', userLastName: 'Flat',"
			+ " userDetails: {firstName: 'Nested'}, billingAddressCity: 'Flat City', invoice: {items: [{name: 'a', quantity: 1.5, price: 2, taxAmount: 0.25}]}}");
		assertEquals(4.5, extras.getDouble("com.elnerio.android.lib.ZOOZ_AMOUNT"), 0);
		assertEquals("Nested", extras.getString("com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME"));
		assertEquals("Flat", extras.getString("com.elnerio.android.lib.ZOOZ_USER_LAST_NAME"));
		assertEquals("Flat City", extras.getString("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY"));
		assertEquals("invoice null (null) items [a x1.5 at 2.0 tax 0.25 id null (null)]", extras.get("com.elnerio.android.lib.ZOOZ_INVOICE").toString());
	}
}
