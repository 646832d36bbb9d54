/*
 * Shows the about screen: the app version, a link to the user protocol and two service phone
 * numbers. All four clickable views share one listener, which tells them apart by identity. The
 * back text finishes the activity, the protocol view opens ProtocolActivity, and either phone view
 * opens the dialer.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.loginscreen.ProtocolActivity;

/**
 * 关于：版本号、用户协议和客服电话（点击号码进入拨号）。
 */
public class AboutActivity extends HomePageActivity {
	private View backtext;
	private View protocol;
	private TextView tel1, tel2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		backtext = findViewById(R.id.about_text);
		protocol = findViewById(R.id.about_protocol);
		tel1 = (TextView) findViewById(R.id.about_tel1);
		tel2 = (TextView) findViewById(R.id.about_tel2);
		backtext.setOnClickListener(mOnClickListener);
		protocol.setOnClickListener(mOnClickListener);
		tel1.setOnClickListener(mOnClickListener);
		tel2.setOnClickListener(mOnClickListener);

		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			// versionName comes from the installed package's info. If NameNotFoundException is
			// thrown, it is only logged and the layout's text stays.
			version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field initializer, so it exists before onCreate attaches it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			} else if (v == protocol) {
				startActivity(new Intent(AboutActivity.this, ProtocolActivity.class));
			} else if (v == tel1 || v == tel2) {
				// The number dialed is whatever the TextView currently shows, so editing the
				// layout text changes it. ACTION_DIAL only fills in the dialer and needs no call
				// permission.
				String phoneno = ((TextView) v).getText().toString();
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneno)));
			}
		}
	};
}
