/*
 * Plain holder of string fields with no behavior; callers set and read them directly.
 */
package com.selrivia.smartya.content;

public class Endowmentinsurance {
	
	public String balance;
	public String identification;
	public String pre_month_check;
	public String due_date;

}
