/*
 * Checks the rules around an e-cash top-up: the amount limits on CashBalanceActivity, the card's
 * remaining room when it is tapped again, the PIN rules on the card screen and the prompt when NFC
 * is off. Cards are in-memory EcashCard objects delivered through ShadowIsoDep. NfcSteps drives
 * the screens in the order they need: open, then query, then order. Amounts are in cents, so
 * card(3000, 100000) holds 30.00 and allows up to 1,000.00.
 */
package com.selrivia.smartya.nfc;

import static com.selrivia.smartya.nfc.NfcSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.EditText;

import com.brivofen.card.EcashCard;
import com.brivofen.card.ShadowIsoDep;
import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIsoDep.class)
public class NfcLoadRulesTest {
	@Rule
	public Servers servers = new Servers();

	@Before
	public void nfc() {
		// Every test starts with the NFC adapter reported as enabled. The NFC-off test turns it
		// off afterwards.
		ShadowIsoDep.nfcOn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theAmountMustFitTheMinimumAndTheCardsLimits() throws Exception {
		NfcSteps s = new NfcSteps().open();
		s.query(card(3000, 100000));
		EditText amount = (EditText) s.cash.findViewById(R.id.amount);
		amount.setText("012.345");
		// The field drops the leading zero and cuts the input to two decimals.
		assertEquals("12.34", amount.getText().toString());
		// The allowed range runs from 1.00 up to the limit minus the balance: 100000 - 3000 =
		// 97000 cents, or 970.00. So 970.01 is one cent too many and 0.99 is one cent too few.
		String[][] refused = { { "", "请输入充值金额！" }, { "970.01", "抱歉，不能进行充值，充值后将大于银行限额1,000.00元" },
				{ "0.99", "抱歉，不能进行充值，充值金额不得小于银行限额1.00元" } };
		for (String[] r : refused) {
			amount.setText(r[0]);
			s.cash.findViewById(R.id.sure).performClick();
			Screens.settle(300);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// Each refused amount stops before an order is made, so no screen was started.
		assertNull(shadowOf(s.cash).getNextStartedActivity());

		// the card tapped for the load has less room than the one queried: the card screen refuses and ends
		amount.setText("20");
		s.order();
		// The card tapped now holds 990.00 of its 1,000.00, leaving 10.00, which is less than the
		// 20 ordered.
		tap(s.swiper, card(99000, 100000), 1500);
		assertEquals("最大可充值金额：10.00元，充值金额大于可充值金额，请重新操作", answer(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("error", shadowOf(s.swiper).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void thePinNeedsSixDigitsAndTheCardsOwn() throws Exception {
		NfcSteps s = new NfcSteps().open();
		EcashCard card = card(3000, 100000);
		s.query(card);
		s.cash.findViewById(R.id.charge_item1).performClick();
		s.order();
		tap(s.swiper, card, 1500);
		keys(s.swiper, "确定");
		assertEquals("请输入银行卡密码", ShadowToast.getTextOfLatestToast());
		// The five digits typed stay on the pad after the refusal, so the next "1" makes six
		// digits that are not the card's PIN.
		keys(s.swiper, "6", "5", "4", "3", "2", "确定");
		assertEquals("请输入6位银行卡密码", ShadowToast.getTextOfLatestToast());
		keys(s.swiper, "1", "确定");
		Screens.settle(1500);
		assertEquals("密码错误【55】", answer(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("fail", shadowOf(s.swiper).getResultIntent().getStringExtra("result"));
		// A wrong PIN leaves the card's balance untouched.
		assertEquals(3000, card.balance());
	}

	@Test
	public void withNfcOffTheQueryOffersTheSettings() throws Exception {
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
		NfcSteps s = new NfcSteps().open();
		assertEquals("手机NFC功能未开启，请先开启", answer(AlertDialog.BUTTON_POSITIVE));   // 开启
		// The positive button starts the NFC settings screen from the query activity.
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(s.query).getNextStartedActivity().getAction());
	}
}
