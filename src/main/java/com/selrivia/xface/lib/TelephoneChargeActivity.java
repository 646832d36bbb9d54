/*
 * Runs XFaceLibMainActivity under its own activity name; onCreate adds nothing to the parent's
 * setup.
 */
package com.selrivia.xface.lib;

import android.os.Bundle;

public class TelephoneChargeActivity extends XFaceLibMainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
