/*
 * Runs whole e-cash top-ups through the NfcSteps screens against the test load server: a load that
 * succeeds, a load whose card leaves partway through, a cancel from the PIN pad, and the result
 * screen on its own. A successful load writes the server's script to the card. Results then pass
 * back down the chain from LoadResultActivity to the card screen, the start screen and
 * CashBalanceActivity. A failed load is reversed on the server. If the reversal cannot be sent, it
 * stays in CacheStore, and the next order sends it before going on.
 */
package com.selrivia.smartya.nfc;

import static com.selrivia.smartya.nfc.NfcSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivofen.card.EcashCard;
import com.brivofen.card.ShadowIsoDep;
import com.brivofen.nfcload.cache.CacheStore;
import com.brivofen.nfcload.exception.CardCommandException;
import com.brivofen.nfcload.card.NfcManager;
import com.brivofen.nfcload.card.NfcReader;
import com.brivofen.nfcload.ui.LoadResultActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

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
public class NfcLoadTest {
	@Rule
	public Servers servers = new Servers();

	@Before
	public void nfc() {
		ShadowIsoDep.nfcOn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theNfcTileShowsTheTappedCardsBalanceAndRange() throws Exception {
		NfcSteps s = new NfcSteps().open();
		s.query(card(3000, 100000));
		// The tile shows the card number's last four digits, the balance of 3000 cents as 30.00,
		// and a range whose top is 100000 - 3000 cents.
		assertEquals("尾号0123", text(s.cash, R.id.card_no));
		assertEquals("30.00", text(s.cash, R.id.et_balance));
		assertEquals("充值限额：1.00-970.00 元", text(s.cash, R.id.charge_amount_notice));
	}

	@Test
	public void aTopUpLoadsTheCardAndShowsItsNewBalance() throws Exception {
		NfcSteps s = new NfcSteps().open();
		EcashCard card = card(3000, 100000);
		s.query(card);
		((EditText) s.cash.findViewById(R.id.amount)).setText("19.99");
		s.order();
		assertEquals("19.99元", text(s.swiper, R.id.tradeAmont));
		tap(s.swiper, card, 1500);
		assertEquals("请输入银行卡密码", text(s.swiper, R.id.swipercard_tips));
		keys(s.swiper, "1", "2", "3", "4", "5", "6", "确定");
		LoadResultActivity result = (LoadResultActivity) Screens.next(3000);
		// 3000 + 1999 cents gives 4999, shown as 49.99.
		assertEquals(4999, card.balance());
		assertEquals("19.99 元", text(result, R.id.amount));
		assertEquals("49.99 元", text(result, R.id.cashbalance));
		// The server keeps the script it sent for this order; the replay below uses it.
		String script = servers.load.order(s.outOrderId()).getString("script");
		assertEquals("loaded", servers.load.order(s.outOrderId()).getString("status"));
		assertFalse(servers.backend.markPaid(s.outOrderId()));   // the notice already marked the kkl.do order paid
		result.findViewById(R.id.sureBtn).performClick();
		// Results are handed back one screen at a time, innermost first, as the system does when
		// each screen finishes.
		done(result, s.swiper);
		done(s.swiper, s.start);
		done(s.start, s.cash);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals("49.99", text(s.cash, R.id.et_balance));

		// the card takes a load script only for the request it made: the same script again loads nothing
		ShadowIsoDep.put(card);
		// Reconnects the same card and repeats the app's steps up to a new load request for the
		// same 1999 cents, written as 12 digits. Completing that request with the earlier script
		// must throw.
		NfcManager.getInstance().connect(ShadowIsoDep.tag(card));
		NfcReader reader = NfcReader.create();
		reader.selectApplication();
		reader.resetTransaction();
		reader.readApplicationData();
		reader.generateLoadRequest("000000001999");
		try {
			reader.completeLoad(script);
			fail();
		} catch (CardCommandException refused) {
			assertEquals(4999, card.balance());
		}
	}

	@Test
	public void aFailedLoadIsReversedAndAnUnsentReversalIsResentByTheNextLoad() throws Exception {
		NfcSteps s = new NfcSteps().open();
		EcashCard card = card(3000, 100000);
		s.query(card);
		s.cash.findViewById(R.id.charge_item2).performClick();
		s.order();
		tap(s.swiper, card, 1500);
		keys(s.swiper, "1", "2", "3", "4", "5", "6", "确定");
		ShadowIsoDep.takeAway();   // the card leaves before the load script comes back
		// Waits up to 100 × 50 ms for the load server to record the order, then 300 ms more before
		// stopping it.
		for (int i = 0; i < 100 && servers.load.order(s.outOrderId()) == null; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		servers.load.stop();
		AtomicInteger tries = new AtomicInteger();
		// A server on the load server's port answers every reversal with 503 and counts the calls.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", servers.load.getPort()), 0);
		down.createContext("/load/reverse.do", ex -> {
			tries.incrementAndGet();
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		try {
			Screens.settle(1500);
		} finally {
			// Stopped in finally so that the port is free when the load server starts again.
			down.stop(0);
		}
		// The app tries the reversal three times during the settle and then keeps it in
		// CacheStore.
		assertEquals(3, tries.get());
		assertEquals(1, new CacheStore(s.swiper).getAllValues().length);
		assertEquals("充值失败，请重试", answer(AlertDialog.BUTTON_NEGATIVE));
		done(s.swiper, s.start);
		done(s.start, s.cash);
		// The failure reaches CashBalanceActivity as a toast, and the card keeps its 3000.
		assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
		assertEquals(3000, card.balance());

		servers.load.start();
		// Ordering again sends the cached reversal first, and the order still reaches the card
		// screen.
		s.order();
		assertNotNull(s.swiper);
		assertEquals(1, servers.load.reversals().size());
		// The reversal names the failed order by its outOrderId, and the server has marked that
		// order reversed; the cache is then empty.
		assertEquals("reversed", servers.load.order(servers.load.reversals().get(0).getString("outOrderId")).getString("status"));
		assertEquals(0, new CacheStore(s.swiper).getAllValues().length);
	}

	@Test
	public void backDuringThePinAsksAndThenCancels() throws Exception {
		NfcSteps s = new NfcSteps().open();
		EcashCard card = card(3000, 100000);
		s.query(card);
		s.cash.findViewById(R.id.charge_item1).performClick();
		s.order();
		tap(s.swiper, card, 1500);
		back(s.swiper);
		// The first back only hides the PIN pad; the second back asks whether to give up.
		assertEquals(View.GONE, s.swiper.findViewById(R.id.keyBoardWrap).getVisibility());
		back(s.swiper);
		assertEquals("您确定放弃本次充值操作？", answer(AlertDialog.BUTTON_NEGATIVE));   // 取消: stays
		assertFalse(s.swiper.isFinishing());
		back(s.swiper);
		answer(AlertDialog.BUTTON_POSITIVE);   // 确定
		done(s.swiper, s.start);
		done(s.start, s.cash);
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		// A cancelled order never reached the load server.
		assertNull(servers.load.order(s.outOrderId()));
	}

	@Test
	public void theServicePhoneOnTheResultDials() throws Exception {
		// Starts the result screen directly with its extras. transTime is a 14-digit
		// yyyyMMddHHmmss value and is shown with dashes and colons.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoadResultActivity.class)
				.putExtra("PAYPARAM_KEY", "{\"totalAmount\":500,\"transTime\":\"20260102030405\"}").putExtra("STATE_KEY", 0);
		LoadResultActivity result = (LoadResultActivity) Screens.start(i);
		assertEquals("2026-01-02 03:04:05", text(result, R.id.tradeTime));
		result.findViewById(R.id.service_phone).performClick();
		assertEquals("95516", answer(AlertDialog.BUTTON_POSITIVE));   // 呼叫
		// Confirming the dialog starts the dialer with a tel: URI of the number shown, rather than
		// placing a call.
		Intent dial = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95516", dial.getDataString());
	}

	@Test
	public void aResultWithBadDataShowsTheErrorAndCloses() throws Exception {
		// A payload that is not valid JSON brings up an error dialog, and confirming it finishes
		// the screen.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoadResultActivity.class).putExtra("PAYPARAM_KEY", "{totalAmount");
		LoadResultActivity result = (LoadResultActivity) Screens.start(i);
		assertEquals("数据格式不正确", answer(AlertDialog.BUTTON_NEGATIVE));   // 确定
		assertTrue(result.isFinishing());
	}
}
