/*
 * Plain holder of string fields with no behavior. Every balance and monthly figure stays as text
 * for callers to parse.
 */
package com.selrivia.smartya.content;

public class Medicalinsurance {
	
	public String card_id;
	public String basic_medical;
	public String public_servant_medical;
	public String supplementary_medical;
	public String month_check;
	public String month_interest;
	public String month_recharge;
	public String month_consume;
	public String month_cutin;
	public String month_income;
	public String month_outcome;
	public String month_other;
	public String other_outcome;
	public String balance;
	public String unit_num;
	public String due_date;
	public String card_num;

}
