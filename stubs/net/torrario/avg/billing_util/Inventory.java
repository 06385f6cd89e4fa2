/*
 * Stand-in for the in-app billing helper's inventory of owned items (see IabHelper).
 */
package net.torrario.avg.billing_util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
