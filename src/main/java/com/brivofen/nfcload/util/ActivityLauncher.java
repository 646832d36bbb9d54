/*
 * Static helpers that build an Intent for a target activity class, attach an optional Bundle and
 * flags, and either start that activity or finish the current one with a result.
 */
package com.brivofen.nfcload.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

	public static void startActivityWithResult(Activity context, Class<?> desType,
			Bundle bundle, int REQID) {
		startActivityWithFlags(context, desType, bundle, REQID, -1);
	}

	public static void startActivityWithFlags(Activity context,
			Class<?> desType, Bundle bundle, int REQID, int flags) {
		Intent intent = new Intent(context, desType);
		if (bundle != null)
			intent.putExtras(bundle);
		// -1 means no flags; startActivityWithResult always passes it.
		if (flags != -1) {
			intent.setFlags(flags);
		}
		// A negative REQID starts the activity without expecting a result; zero or more is used as
		// the request code.
		if (REQID < 0) {
			context.startActivity(intent);
		} else {
			context.startActivityForResult(intent, REQID);
		}
	}

	public static void finishWithResult(Activity context, int REQID, Bundle bundle) {
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Here REQID is passed to setResult as the result code, not a request code.
		context.setResult(REQID, intent);
		context.finish();
	}

}
