/*
 * Checks the paid-bills screens, reached from the main screen's tab and from an account's edit
 * screen, and the payment history list built from a Bundle. rows filters a bill list's children
 * down to those holding an item name, so children without one are not counted as bills. The
 * history test calls no login: the screen is filled entirely from its extras.
 */
package com.selrivia.smartya.payment;

import static com.selrivia.smartya.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrivia.smartya.Servers;
import com.selrivia.smartya.content.PaymentHistory;
import com.selrivia.smartya.mainscreen.GuangdPayGas;
import com.selrivia.smartya.mainscreen.GuangdPayWater;
import com.selrivia.smartya.mainscreen.PaymentHistoryActivity;
import com.selrivia.smartya.mainscreen.TransactionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid bills (all, per account, one bill) and the payment history list. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	@Rule
	public Servers servers = new Servers();

	/** The bill rows of a bills screen (its year headers left out). */
	private static List<View> rows(Activity a) {
		// The list is read at call time, so it must be called again after the screen reloads.
		ViewGroup list = (ViewGroup) a.findViewById(transaction_record_layout);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(transaction_records_item_name) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	@Test
	public void myBillsListThePaidOrdersAndOpenOne() throws Exception {
		Activity main = Pay.login();
		// The bill entry is on the third tab, which is selected before that entry is clicked.
		main.findViewById(main_tab3).performClick();
		Activity bills = Pay.click(main, main_my_bill_layout, 1000);
		assertTrue(bills instanceof TransactionActivity);
		List<View> rows = rows(bills);
		assertEquals(3, rows.size());
		View row = rows.get(0);
		// Name, amount and pay state of the first row are joined with spaces into one string to
		// compare.
		assertEquals("缴水费 48.00元 交易成功", Pay.text(row.findViewById(transaction_records_item_name)) + " "
				+ Pay.text(row.findViewById(transaction_records_item_mony)) + " " + Pay.text(row.findViewById(transaction_records_item_pay_state)));
		Activity detail = Pay.click(row, 300);
		assertEquals("48.00元", Pay.text(detail, transaction_record_detail_amount));
		assertEquals("0549001", Pay.text(detail, transaction_record_detail_addition4));
		// That order used a coupon, so its coupon block is visible with the 2.00 deduction.
		assertEquals(View.VISIBLE, detail.findViewById(transaction_record_detail_coupon_layout).getVisibility());
		assertEquals("2.00", Pay.text(detail, transaction_record_detail_coupon4));
	}

	@Test
	public void anAccountsBillsOpenFromItsEditScreen() throws Exception {
		Pay.login();
		Activity edit = Pay.click(Pay.card(Pay.open(GuangdPayWater.class, null), "0549001"), 300);
		Activity bills = Pay.click(edit, my_bill, 1000);
		assertEquals(1, rows(bills).size());
		assertEquals("缴水费", Pay.text(rows(bills).get(0).findViewById(transaction_records_item_name)));

		edit = Pay.click(Pay.card(Pay.open(GuangdPayGas.class, null), "6601234567"), 300);
		bills = Pay.click(edit, my_bill, 1000);
		// The gas account has no bills: there are no rows, but the list still holds one child that
		// is not a bill row.
		assertEquals(0, rows(bills).size());
		assertEquals(1, ((ViewGroup) bills.findViewById(transaction_record_layout)).getChildCount());
	}

	@Test
	public void paymentHistoryListsTheGivenPayments() throws Exception {
		ArrayList<PaymentHistory> list = new ArrayList<PaymentHistory>();
		// Amounts are given in fen: 3560 in the second entry is shown as 35.60. The unit is passed
		// separately in the extras.
		for (int fen : new int[] {4800, 3560}) {
			PaymentHistory h = new PaymentHistory();
			h.setAmount(fen);
			h.setTime("2014-11-20");
			list.add(h);
		}
		Bundle b = new Bundle();
		b.putString("account", "0549001");
		b.putString("name", "张明");
		b.putString("unit", "元");
		b.putParcelableArrayList("list", list);
		Activity history = Pay.open(PaymentHistoryActivity.class, b);
		// The account and name extras are combined into one header, with the name in full-width
		// brackets after the number.
		assertEquals("0549001（张明）", Pay.text(history, payment_account));
		ListView lv = (ListView) history.findViewById(payment_history);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("35.60", Pay.text(lv.getAdapter().getView(1, null, lv).findViewById(money)));
	}
}
