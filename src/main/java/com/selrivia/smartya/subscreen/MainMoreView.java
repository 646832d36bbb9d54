/*
 * Builds the "more" tab page and routes taps on its four rows. The about and help rows open their
 * activities, the update row runs a manual Umeng update check, and the logout row asks for
 * confirmation before logging out. getView inflates the layout once, and initView binds every row
 * to one shared click listener, which tells the rows apart by reference. The processUpdateChecking
 * flag is shared between the click handler and the update callback, so taps on the update row are
 * ignored while a check is pending.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.smartya.mainscreen.AboutActivity;
import com.selrivia.smartya.mainscreen.HelpCentreActivity;
import com.selrivia.smartya.view.MyAlertDialog;
import com.polyvi.xface.lib.XFaceLibLauncher;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * ClassName: MainMoreView 类功能描述：更多
 * 
 */
public class MainMoreView extends MView {

	private View v;

	private View aboutLayout;

	private View myHelpLayout;

	private View updateLayout;

	private View myLogoutLayout;

	/**
	 * Set when a manual update check starts and cleared in the update callback. While it is true,
	 * taps on the update row return at once.
	 */
	private boolean processUpdateChecking = false;

	public MainMoreView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		// The layout is inflated only on the first call and the same view is returned afterwards,
		// so initView and its listener bindings run once.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.main_more, null);
			initView();
		}
		return v;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows are compared by reference with the views that initView found in the inflated
			// layout.
			if (v == aboutLayout) {
				Intent intent = new Intent(context, AboutActivity.class);
				context.startActivity(intent);
			} else if (v == myHelpLayout) {
				Intent intent = new Intent(context, HelpCentreActivity.class);
				context.startActivity(intent);
			} else if (v == updateLayout) {
				
				if(processUpdateChecking){
					return;
				}
				
				processUpdateChecking = true;
				
				// Resets the agent's settings and turns off its automatic popup, so the listener
				// below decides what the user sees for each status.
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.setUpdateAutoPopup(false);
				// A new listener is set on every check. A status other than the four handled ones
				// shows nothing but still clears the flag.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(
									context.getApplicationContext(), updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(context.getApplicationContext(),
									R.string.umeng_update_no_update,
									Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(context.getApplicationContext(),
									R.string.umeng_update_no_wifi,
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(context.getApplicationContext(),
									R.string.umeng_update_timeout,
									Toast.LENGTH_SHORT).show();
							break;
						}
						processUpdateChecking = false;
					}
				});

				// Starts the check. The result arrives in the listener above, which releases
				// processUpdateChecking.
				UmengUpdateAgent.forceUpdate(context.getApplicationContext());
			} else if (v == myLogoutLayout) {
				// Logout happens only through the confirm button. The cancel button just dismisses
				// the dialog.
				final MyAlertDialog dialog = new MyAlertDialog(context);
				dialog.setTitle("确定注销用户？");
				dialog.setEnableMessageView(false);
				dialog.setTitleRed(true);
				dialog.setPositiveButton("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The steps run in order: close the dialog, log the user out in
								// the app, stop the xFace runtime, then open the login screen.
								SmartyaApp.getInstance().userLogout();
								// 关闭xFace
								XFaceLibLauncher.endXface();
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
							}
						});
				dialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}

		}
	};

	@Override
	public void updateView() {
	}

	private void initView() {
		aboutLayout = v.findViewById(R.id.more_about_layout);
		myHelpLayout = v.findViewById(R.id.more_help_centre_layout);
		updateLayout = v.findViewById(R.id.more_update_layout);
		myLogoutLayout = v.findViewById(R.id.main_more_logout_layout);

		aboutLayout.setOnClickListener(mOnClickListener);
		updateLayout.setOnClickListener(mOnClickListener);
		myLogoutLayout.setOnClickListener(mOnClickListener);
		myHelpLayout.setOnClickListener(mOnClickListener);
	}
}
