// Stand-in for the payment provider's invoice (outside code, billing is not rebuilt): what the
// checkout receives.
package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZooZInvoice implements Serializable
{
	private final List<String> items = new ArrayList<String>();
	private String invoiceNumber;
	private String invoiceAdditionalDetails;

	public void addItem(String name, double quantity, double price, double taxAmount, String id, String additionalDetails)
	{
		items.add(name + " x" + quantity + " at " + price + " tax " + taxAmount + " id " + id + " (" + additionalDetails + ")");
	}

	public void setInvoiceNumber(String invoiceNumber)
	{
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceAdditionalDetails(String invoiceAdditionalDetails)
	{
		this.invoiceAdditionalDetails = invoiceAdditionalDetails;
	}

	@Override
	public String toString()
	{
		return "invoice " + invoiceNumber + " (" + invoiceAdditionalDetails + ") items " + items;
	}
}
