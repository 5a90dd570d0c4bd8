/*
 * Plain holder of purchase fields; dates, amount and price are kept as strings and are not parsed
 * here.
 */
package com.lantarel.model;

public class Purchase {
	public String amount;
	public String currency;
	public String endDate;
	public String language;
	public String name;
	public String price;
	public String productId;
	public String purchaseToken;
	public String startDate;
	public long subtype;
	public String transaction;
	public int userId;
}
