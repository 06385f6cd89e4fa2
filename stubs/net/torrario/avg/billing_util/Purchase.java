/*
 * Stand-in for the in-app billing helper's purchase record (see IabHelper).
 */
package net.torrario.avg.billing_util;

public class Purchase {
	private String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String toString() {
		return "Purchase: " + sku;
	}
}
