/*
 * XFaceLibMainActivity subclass whose onCreate only forwards to the superclass implementation.
 */
package com.selrivia.xface.lib;

import android.os.Bundle;

public class LotteryTicketActivity extends XFaceLibMainActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
