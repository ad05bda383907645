/*
 * Gives Titanium scripts a doPayment method that reads a nested options dictionary, turns each
 * recognized field into an intent extra and starts the checkout activity for a result. The
 * success, error and cancel callbacks are kept in fields, along with a request code from the
 * current activity. onResult and onError read these fields later to decide which callback receives
 * an event dictionary. Every call replaces the request code, and a callback is replaced only when
 * its key is given, so a reply is matched only against the latest launch. Nested objects such as
 * userDetails or billingAddress take precedence over the flat keys read afterwards, which fill
 * only fields still null.
 */
package com.elnerio.ti;

import android.app.Activity;
import android.content.Intent;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.model.ZooZSubscription;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiActivityResultHandler;
import org.appcelerator.titanium.util.TiActivitySupport;
import org.appcelerator.titanium.util.TiConfig;

/**
 * Registered as a script module, and also passed to launchActivityForResult as the result handler,
 * so this same instance receives the checkout activity's outcome.
 */
@Kroll.module
public class ZoozmoduleModule extends KrollModule implements TiActivityResultHandler {

	// Standard Debugging variables
	private static final String LCAT = "ZooZModule";
	private static final boolean DBG = TiConfig.LOGD;

	/**
	 * A callback is assigned only when its key is present in options, so a call without that key
	 * keeps the function stored by an earlier call. Each callback stays null if it was never
	 * given, and the handlers check for null before calling.
	 */
	private KrollFunction successCallback;
	private KrollFunction errorCallback;
	private KrollFunction cancelCallback;
	/**
	 * Request code handed out by the current activity for the latest launch; onResult and onError
	 * ignore replies whose code differs.
	 */
	private int zoozRequestCode;

	/**
	 * Works in two phases. It first parses options.data into locals that start from defaults:
	 * amount 0, card holder name required true, every other flag false and every string null. It
	 * then writes every local as an extra, nulls and defaults included, and launches the activity.
	 */
	@Kroll.method
	public void doPayment(KrollDict options) {
		Log.d(LCAT, "doPayment called");
		double amount = 0;
		String currencyCode = null;
		String appKey = null;
		boolean isSandbox = false;
		String userEmail = null;
		String userFirstName = null;
		String userLastName = null;
		String phoneCountryCode = null;
		String phoneNumber = null;
		String userAdditionalDetails = null;
		String invoiceNumber = null;
		String invoiceAdditionalDetails = null;
		String billingCountry = null;
		String billingState = null;
		String billingCity = null;
		String billingStreet = null;
		String billingZipCode = null;
		String billingFirstName = null;
		String billingLastName = null;
		String billingPhoneCountryCode = null;
		String billingPhoneNumber = null;
		String billingCountryCode = null;
		String shippingCountry = null;
		String shippingState = null;
		String shippingCity = null;
		String shippingStreet = null;
		String shippingZipCode = null;
		String shippingFirstName = null;
		String shippingLastName = null;
		String shippingPhoneCountryCode = null;
		String shippingPhoneNumber = null;
		String shippingCountryCode = null;
		String carrierBillingPriceLevel = null;
		boolean setPriceByCarrierBilling = false;
		boolean isAuthorize = false;
		boolean isIxrerex = false;
		String ixrerexApiToken = null;
		String ixrerexApiSecret = null;
		String ixrerexAppName = null;
		String headerBackgroundColor = null;
		String headerTitleColor = null;
		boolean isCardHolderNameRequired = true;
		boolean kioskMode = false;
		String errorMessageSuffix = null;
		String subscriptionAction = null;
		ZooZInvoice zoozInvoice = null;
		ZooZSubscription zoozSubscription = null;

		// Without a data key, every value keeps its default and the activity is still launched,
		// with whatever callbacks are given.
		if (options.containsKey("data")) {
			HashMap data = (HashMap) options.get("data");

			if (data.containsKey("amount")) {
				Object objAmount = data.get("amount");

				// Script numbers arrive as Integer or Double. An Integer is widened, so 25 becomes
				// 25.0; any other type goes through the Double cast, which throws
				// ClassCastException for a String, for example.
				if (objAmount instanceof Integer) {
					amount = (Integer) objAmount;
				} else {
					amount = (Double) objAmount;
				}
			}

			if (data.containsKey("currencyCode")) {
				currencyCode = (String) data.get("currencyCode");
			}

			// Without these keys appKey stays null and isSandbox false.
			appKey = (String) data.get("appKey");

			// Flags are cast straight to Boolean, so the value must be a script boolean; a key
			// that is present but holds null fails when unboxed.
			if (data.containsKey("isSandbox")) {
				isSandbox = (Boolean) data.get("isSandbox");
			}

			// This is the only flag whose default is true; it is turned off only when false is
			// given explicitly.
			if (data.containsKey("isCardHolderNameRequired")) {
				isCardHolderNameRequired = (Boolean) data.get("isCardHolderNameRequired");
			}

			// Fields are read with get, so a missing key leaves null and lets the flat
			// billingAddress* keys below fill it. Country, state, city, street and zip code have
			// flat fallbacks, but first name, last name, country code and phone do not.
			if (data.containsKey("billingAddress")) {
				HashMap billingAddress = (HashMap) data.get("billingAddress");
				billingCountry = (String) billingAddress.get("country");
				billingState = (String) billingAddress.get("state");
				billingCity = (String) billingAddress.get("city");
				billingStreet = (String) billingAddress.get("street");
				billingZipCode = (String) billingAddress.get("zipCode");
				billingFirstName = (String) billingAddress.get("firstName");
				billingLastName = (String) billingAddress.get("lastName");
				billingCountryCode = (String) billingAddress.get("countryCode");

				if (billingAddress.containsKey("phone")) {
					HashMap billingPhone = (HashMap) billingAddress.get("phone");
					billingPhoneCountryCode = (String) billingPhone.get("countryCode");
					billingPhoneNumber = (String) billingPhone.get("phoneNumber");
				}
			}

			// Values found here win over the flat userEmail, userFirstName and similar keys,
			// because those are read later and only while the field is still null.
			if (data.containsKey("userDetails")) {
				HashMap userDetails = (HashMap) data.get("userDetails");
				userEmail = (String) userDetails.get("email");
				userFirstName = (String) userDetails.get("firstName");
				userLastName = (String) userDetails.get("lastName");

				if (userDetails.containsKey("phone")) {
					HashMap phone = (HashMap) userDetails.get("phone");
					phoneCountryCode = (String) phone.get("countryCode");
					phoneNumber = (String) phone.get("phoneNumber");
				}

				userAdditionalDetails = (String) userDetails.get("userAdditionalDetails");
			}

			// Same rules as billingAddress: missing keys stay null for the flat shippingAddress*
			// fallbacks, and only country, state, city, street and zip code have such fallbacks.
			if (data.containsKey("shippingAddress")) {
				HashMap shippingAddress = (HashMap) data.get("shippingAddress");
				shippingCountry = (String) shippingAddress.get("country");
				shippingState = (String) shippingAddress.get("state");
				shippingCity = (String) shippingAddress.get("city");
				shippingStreet = (String) shippingAddress.get("street");
				shippingZipCode = (String) shippingAddress.get("zipCode");
				shippingFirstName = (String) shippingAddress.get("firstName");
				shippingLastName = (String) shippingAddress.get("lastName");
				shippingCountryCode = (String) shippingAddress.get("countryCode");

				if (shippingAddress.containsKey("phone")) {
					HashMap shippingPhone = (HashMap) shippingAddress.get("phone");
					shippingPhoneCountryCode = (String) shippingPhone.get("countryCode");
					shippingPhoneNumber = (String) shippingPhone.get("phoneNumber");
				}
			}

			if (data.containsKey("ixrerexDetails")) {
				HashMap ixrerexDetails = (HashMap) data.get("ixrerexDetails");

				// isIxrerex stays false unless given, even when token, secret and app name are
				// present.
				if (ixrerexDetails.containsKey("isIxrerex")) {
					isIxrerex = (Boolean) ixrerexDetails.get("isIxrerex");
				}

				ixrerexApiToken = (String) ixrerexDetails.get("ixrerexApiToken");
				ixrerexApiSecret = (String) ixrerexDetails.get("ixrerexApiSecret");
				ixrerexAppName = (String) ixrerexDetails.get("ixrerexAppName");
			}

			if (data.containsKey("isAuthorize")) {
				isAuthorize = (Boolean) data.get("isAuthorize");
			}

			// priceLevel is passed through as a string; setPriceByCarrierBilling stays false
			// unless it is given.
			if (data.containsKey("carrierBilling")) {
				HashMap carrierBilling = (HashMap) data.get("carrierBilling");
				carrierBillingPriceLevel = (String) carrierBilling.get("priceLevel");

				if (carrierBilling.containsKey("setPriceByCarrierBilling")) {
					setPriceByCarrierBilling = (Boolean) carrierBilling.get("setPriceByCarrierBilling");
				}
			}

			if (data.containsKey("customization")) {
				HashMap customization = (HashMap) data.get("customization");
				headerBackgroundColor = (String) customization.get("headerBackgroundColor");
				headerTitleColor = (String) customization.get("headerTitleColor");
			}

			if (data.containsKey("kioskMode")) {
				kioskMode = (Boolean) data.get("kioskMode");
			}

			// These are read without containsKey, so an absent key simply produces a null extra.
			errorMessageSuffix = (String) data.get("errorMessageSuffix");

			subscriptionAction = (String) data.get("subscriptionAction");

			// When an invoice key is present, the invoice object is built here. The flat
			// invoiceNumber and invoiceAdditionalDetails read later are then ignored, because the
			// fallback near the launch runs only while zoozInvoice is null.
			if (data.containsKey("invoice")) {
				zoozInvoice = new ZooZInvoice();

				HashMap invoice = (HashMap) data.get("invoice");
				String jsonInvoiceNumber = (String) invoice.get("number");
				String jsonInvoiceAdditionalDetails = (String) invoice.get("additionalDetails");

				if (invoice.containsKey("items")) {
					// items must arrive as an Object[] of maps. A missing quantity, price or
					// taxAmount counts as 0, and name, id and additionalDetails may be null.
					Object[] invoiceItems = (Object[]) invoice.get("items");

					for (int i = 0; i < invoiceItems.length; i++) {
						HashMap item = (HashMap) invoiceItems[i];
						double quantity = 0;
						if (item.containsKey("quantity")) {
							Object quantityObj = item.get("quantity");

							// Uses the same Integer-or-Double widening as amount. For example,
							// quantity 2 and price 9.99 with no taxAmount give addItem(name, 2.0,
							// 9.99, 0.0, id, details).
							if (quantityObj instanceof Integer) {
								quantity = (Integer) quantityObj;
							} else {
								quantity = (Double) quantityObj;
							}
						}

						double price = 0;
						if (item.containsKey("price")) {
							Object priceObj = item.get("price");

							if (priceObj instanceof Integer) {
								price = (Integer) priceObj;
							} else {
								price = (Double) priceObj;
							}
						}
						double taxAmount = 0;
						if (item.containsKey("taxAmount")) {
							Object taxAmountObj = item.get("taxAmount");

							if (taxAmountObj instanceof Integer) {
								taxAmount = (Integer) taxAmountObj;
							} else {
								taxAmount = (Double) taxAmountObj;
							}
						}
						zoozInvoice.addItem((String) item.get("name"), quantity, price, taxAmount, (String) item.get("id"), (String) item.get("additionalDetails"));
					}
				}

				// A null number or null details leaves the new invoice's own value in place
				// instead of setting null.
				if (jsonInvoiceNumber != null) {
					zoozInvoice.setInvoiceNumber(jsonInvoiceNumber);
				}
				if (jsonInvoiceAdditionalDetails != null) {
					zoozInvoice.setInvoiceAdditionalDetails(jsonInvoiceAdditionalDetails);
				}
			}

			// A subscription is created whenever the key exists, even for an empty map: {} gives
			// unit null, periodNumber 0, recurrence 0 and displayEndDate false. periodNumber and
			// recurrence are cast only to Integer, with no Double branch, so they must be whole
			// script numbers.
			if (data.containsKey("subscription")) {
				HashMap jsonSubscription = (HashMap) data.get("subscription");
				int periodNumber = 0;
				int recurrence = 0;
				String periodUnit = null;
				String subscriptionId = null;
				boolean displayEndDate = false;

				if (jsonSubscription.containsKey("periodNumber")) {
					periodNumber = (Integer) jsonSubscription.get("periodNumber");
					Log.d(LCAT, "periodNumber: " + periodNumber);
				}

				if (jsonSubscription.containsKey("recurrence")) {
					recurrence = (Integer) jsonSubscription.get("recurrence");
					Log.d(LCAT, "recurrence: " + recurrence);
				}

				if (jsonSubscription.containsKey("periodUnit")) {
					periodUnit = (String) jsonSubscription.get("periodUnit");
					Log.d(LCAT, "periodUnit: " + periodUnit);
				}

				if (jsonSubscription.containsKey("displayEndDate")) {
					displayEndDate = (Boolean) jsonSubscription.get("displayEndDate");
					Log.d(LCAT, "displayEndDate: " + displayEndDate);
				}

				if (jsonSubscription.containsKey("id")) {
					subscriptionId = (String) jsonSubscription.get("id");
				}

				zoozSubscription = new ZooZSubscription(periodUnit, periodNumber, recurrence, displayEndDate);
				// The id is set even when absent, so a subscription without an id carries null.
				zoozSubscription.setSubscriptionId(subscriptionId);
			}

			// Flat user keys act only as a fallback for fields that userDetails left null. An
			// email inside userDetails beats userEmail, while a userDetails map without email lets
			// userEmail through.
			if (userEmail == null) {
				userEmail = (String) data.get("userEmail");
			}
			if (userFirstName == null) {
				userFirstName = (String) data.get("userFirstName");
			}
			if (userLastName == null) {
				userLastName = (String) data.get("userLastName");
			}
			if (phoneCountryCode == null) {
				phoneCountryCode = (String) data.get("userPhoneCountryCode");
			}
			if (phoneNumber == null) {
				phoneNumber = (String) data.get("userPhoneNumber");
			}
			if (userAdditionalDetails == null) {
				userAdditionalDetails = (String) data.get("userAdditionalDetails");
			}

			// This parameter will be overrided if we have invoice parameter
			invoiceNumber = (String) data.get("invoiceNumber");

			// This parameter will be overrided if we have invoice parameter
			invoiceAdditionalDetails = (String) data.get("invoiceAdditionalDetails");

			// This parameter will be overrided if we have billingAddress parameter
			if (billingCountry == null) {
				billingCountry = (String) data.get("billingAddressCountry");
			}
			if (billingState == null) {
				billingState = (String) data.get("billingAddressState");
			}
			if (billingCity == null) {
				billingCity = (String) data.get("billingAddressCity");
			}
			if (billingStreet == null) {
				billingStreet = (String) data.get("billingAddressStreet");
			}
			if (billingZipCode == null) {
				billingZipCode = (String) data.get("billingAddressZipCode");
			}

			// This parameter will be overrided if we have shippingAddress parameter
			if (shippingCountry == null) {
				shippingCountry = (String) data.get("shippingAddressCountry");
			}
			if (shippingState == null) {
				shippingState = (String) data.get("shippingAddressState");
			}
			if (shippingCity == null) {
				shippingCity = (String) data.get("shippingAddressCity");
			}
			if (shippingStreet == null) {
				shippingStreet = (String) data.get("shippingAddressStreet");
			}
			if (shippingZipCode == null) {
				shippingZipCode = (String) data.get("shippingAddressZipCode");
			}
		}

		// Callbacks are stored outside the data block, so they are recorded even when no data is
		// given.
		if (options.containsKey("success")) {
			successCallback = (KrollFunction) options.get("success");
		}

		if (options.containsKey("error")) {
			errorCallback = (KrollFunction) options.get("error");
		}

		if (options.containsKey("cancel")) {
			cancelCallback = (KrollFunction) options.get("cancel");
		}

		// The cast requires the current Titanium activity to implement TiActivitySupport. The
		// request code is taken before launching so that onResult can match the reply to this
		// call.
		Activity currentActivity = TiApplication.getInstance().getCurrentActivity();
		TiActivitySupport support = (TiActivitySupport) currentActivity;

		zoozRequestCode = support.getUniqueResultCode();

		// Create new intent
		Intent intent = new Intent(currentActivity, CheckoutActivity.class);

		// Create and start the ZooZ Activity
		intent.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", appKey);
		// Every value is put, even when null or a default, so the checkout activity always finds
		// these keys. The amount goes in as a double, so 0.0 is sent when no amount was given.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", amount);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", currencyCode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", isSandbox);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_EMAIL", userEmail);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME", userFirstName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_LAST_NAME", userLastName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER", phoneNumber);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_PHONE_COUNTRY_CODE", phoneCountryCode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS", userAdditionalDetails);
		intent.putExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY", billingCountry);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE", billingState);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY", billingCity);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET", billingStreet);
		intent.putExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE", billingZipCode);
		intent.putExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY_CODE", billingCountryCode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE", billingFirstName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE", billingLastName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE", billingPhoneCountryCode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE", billingPhoneNumber);
		intent.putExtra("com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY", shippingCountry);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STATE", shippingState);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_CITY", shippingCity);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STREET", shippingStreet);
		intent.putExtra("com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE", shippingZipCode);
		intent.putExtra("com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY_CODE", shippingCountryCode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE", shippingFirstName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE", shippingLastName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE", shippingPhoneCountryCode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE", shippingPhoneNumber);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_AUTHORIZE", isAuthorize);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_CARRIER_BILLING_PRICE_LEVEL", carrierBillingPriceLevel);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_SET_PRICE_BY_CARRIER_BILLING", setPriceByCarrierBilling);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IXREREX", isIxrerex);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IXREREX_API_TOKEN", ixrerexApiToken);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IXREREX_API_SECRET", ixrerexApiSecret);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IXREREX_APP_NAME", ixrerexAppName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_HEADER_BACKGROUND_COLOR", headerBackgroundColor);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_HEADER_TITLE_COLOR", headerTitleColor);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED", isCardHolderNameRequired);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_KIOSK_MODE", kioskMode);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_ERROR_MESSAGE_SUFFIX", errorMessageSuffix);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION_ACTION", subscriptionAction);

		// Without an invoice key, an empty invoice is sent that carries only the flat
		// invoiceNumber and invoiceAdditionalDetails, either of which may be null, so the invoice
		// extra is never null.
		if (zoozInvoice == null) {
			zoozInvoice = new ZooZInvoice();
			zoozInvoice.setInvoiceNumber(invoiceNumber);
			zoozInvoice.setInvoiceAdditionalDetails(invoiceAdditionalDetails);

		}

		intent.putExtra("com.elnerio.android.lib.ZOOZ_INVOICE", zoozInvoice);
		// The subscription extra is null unless a subscription key was given, and onResult uses
		// its presence on return to choose the event fields.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION", zoozSubscription);
		// Passing this registers onResult and onError as the handlers for this request code.
		support.launchActivityForResult(intent, zoozRequestCode, this);
	}

	/**
	 * Only replies carrying the latest request code are handled. RESULT_OK goes to the success
	 * callback and RESULT_CANCELED to the cancel callback; any other result code produces no
	 * callback.
	 */
	@Override
	public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
		Log.i(LCAT, "onResult Called");
		if (requestCode == zoozRequestCode) {
			KrollDict event = new KrollDict();
			switch (resultCode) {
				case Activity.RESULT_OK:
					// A returned subscription extra selects the subscription fields, with the
					// status reported as its enum constant name. Otherwise the transaction fields
					// are read, and any missing string extra becomes null in the event.
					if (data.getSerializableExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION") != null) {
						ZooZSubscription subscription = (ZooZSubscription) data.getSerializableExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION");
						event.put("subscriptionId", subscription.getSubscriptionId());
						event.put("subscriptionDisplayId", subscription.getSubscriptionDisplayId());
						event.put("subscriptionStatus", subscription.getSubscriptionStatus().name());
					} else {
						event.put("transactionId", data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID"));
						event.put("transactionDisplayId", data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID"));
						event.put("paymentStatus", data.getStringExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS"));
						event.put("last4digits", data.getStringExtra("com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS"));
						event.put("fundSourceType", data.getStringExtra("com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE"));
					}
					if (successCallback != null) {
						// The script function is called asynchronously, with this module's Kroll
						// object as its receiver.
						successCallback.callAsync(getKrollObject(), event);
					}
					break;
				case Activity.RESULT_CANCELED:
					// A cancellation may arrive without an intent, and the cancel callback then
					// gets an empty dictionary. With an intent, a missing error code reads as 0
					// and a missing message as null.
					if (data != null) {
						event.put("responseErrorCode", data.getIntExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_CODE", 0));
						event.put("responseErrorMessage", data.getStringExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_MESSAGE"));
	                }
					if (cancelCallback != null) {
						cancelCallback.callAsync(getKrollObject(), event);
					}
					break;					
				default:
			}
		}
	}

	/**
	 * Handles launch failures. Nothing happens when no error callback is set or the code belongs
	 * to another launch. Otherwise the exception message is appended to a fixed prefix, so "boom"
	 * gives "Cannot handle transaction. boom", and errorCode is always 100.
	 */
	@Override
	public void onError(Activity activity, int requestCode, Exception e) {
		Log.d(LCAT, "onError Called");
		if (errorCallback != null) {
			if (requestCode == zoozRequestCode) {
				String msg = "Cannot handle transaction. " + e.getMessage();
				Log.e(LCAT, msg, e);
				KrollDict event = new KrollDict();
				event.put("errorCode", 100);
				event.put("errorMessage", msg);
				errorCallback.callAsync(getKrollObject(), event);
			}
		}
	}
}
