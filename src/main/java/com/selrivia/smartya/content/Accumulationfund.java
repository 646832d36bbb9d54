/*
 * Plain holder of string fields with no behavior; callers set and read the fields directly.
 */
package com.selrivia.smartya.content;

public class Accumulationfund {
	
	public String name;
	public String identification;
	public String account;
	public String status;
	public String balance;
	public String unit_paid_date;
	public String person_paid_date;

}
