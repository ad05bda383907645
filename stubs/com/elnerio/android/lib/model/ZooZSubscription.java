// Stand-in for the payment provider's subscription (outside code, billing is not rebuilt): sent to
// the checkout, and given back by it when paid.
package com.elnerio.android.lib.model;

import java.io.Serializable;

public class ZooZSubscription implements Serializable
{
	public enum SubscriptionStatus
	{
		ACTIVE
	}

	private final String periodUnit;
	private final int periodNumber;
	private final int recurrence;
	private final boolean displayEndDate;
	private String subscriptionId;
	private String subscriptionDisplayId;
	private SubscriptionStatus subscriptionStatus;

	public ZooZSubscription(String periodUnit, int periodNumber, int recurrence, boolean displayEndDate)
	{
		this.periodUnit = periodUnit;
		this.periodNumber = periodNumber;
		this.recurrence = recurrence;
		this.displayEndDate = displayEndDate;
	}

	public void setSubscriptionId(String subscriptionId)
	{
		this.subscriptionId = subscriptionId;
	}

	/**
	 * Set by the checkout once the subscription is paid.
	 */
	public void activate(String displayId)
	{
		subscriptionDisplayId = displayId;
		subscriptionStatus = SubscriptionStatus.ACTIVE;
	}

	public String getSubscriptionId()
	{
		return subscriptionId;
	}

	public String getSubscriptionDisplayId()
	{
		return subscriptionDisplayId;
	}

	public SubscriptionStatus getSubscriptionStatus()
	{
		return subscriptionStatus;
	}

	@Override
	public String toString()
	{
		return "subscription " + subscriptionId + " every " + periodNumber + " " + periodUnit + " x" + recurrence
			+ (displayEndDate ? " with end date" : "");
	}
}
