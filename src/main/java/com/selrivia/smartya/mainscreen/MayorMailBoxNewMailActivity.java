/*
 * Lets the user write a mail with a title and body, pick one of two recipients and one of five
 * types from two full-screen popups, and send it. onCreate finds the views, wires one shared click
 * listener to them and builds both popups. The option rows in the popups write mailTarget and
 * mailType and update the summary labels and check marks. On send, the listener requires a
 * non-empty title and content, maps the two choices to request strings, shows a progress dialog
 * and runs SendMailTask. That task posts the mail off the UI thread and, on a 200 result, sets the
 * app-wide isSendMail flag and closes the screen.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.network.NetWorking;


/**
 * Screen for writing a mail: recipient and type are picked from full-screen popups, and the send
 * button posts the mail through SendMailTask.
 */
public class MayorMailBoxNewMailActivity extends HomePageActivity{
	private PopupWindow mailTargetPopupWindow;
	private PopupWindow mailTypePopupWindow;
	private EditText mailThemeEdit;
	private EditText mailContentEdit;
	private TextView targetText;
	private TextView typeText;
	/**
	 * Index of the chosen type, 0 to 4 in popup order; it is sent as mailType + 1, so the value
	 * that leaves the screen is 1 to 5.
	 */
	private int mailType=0;
	/**
	 * Either 0 or 1. The default 0 matches the option marked in initMailTarget; 0 is sent as "-1"
	 * and 1 as "-2".
	 */
	private int mailTarget=0;
	private View targetLayout;
	private View typeLayout;
	private View backtext;
	private View mailTypePopView;
	private View mailTargetPopView;
	private View sendView;
	/**
	 * Progress dialog for the send in flight; a new one is assigned on each send, and it is
	 * dismissed in SendMailTask.onPostExecute.
	 */
	private Dialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mayor_mail_box_new_mail);
		
		sendView = findViewById(R.id.mayor_mail_box_new_mail_send);
		mailThemeEdit = (EditText)findViewById(R.id.mayor_mail_box_new_mail_theme_edit);
		mailContentEdit = (EditText)findViewById(R.id.mayor_mail_box_new_mail_content_edit);
		targetText = (TextView)findViewById(R.id.mayor_mail_box_new_mail_target_Text);
		typeText = (TextView)findViewById(R.id.mayor_mail_box_new_mail_type_text);
		targetLayout = findViewById(R.id.mayor_mail_box_new_mail_target_layout);
		typeLayout = findViewById(R.id.mayor_mail_box_new_mail_type_layout);
		sendView.setOnClickListener(mOnClickListener);
		backtext = findViewById(R.id.mayor_mail_box_new_mail_text);
		backtext.setOnClickListener(mOnClickListener);
		targetLayout.setOnClickListener(mOnClickListener);
		typeLayout.setOnClickListener(mOnClickListener);
		// Runs after targetText and typeText are found, because both init methods write their
		// default labels into them. Both popups must exist before the first click on the target or
		// type row.
		initMailTarget();
		initMailType();
	}
	private OnClickListener mOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==backtext){
				Intent intent = new Intent(MayorMailBoxNewMailActivity.this, MayorMailBoxHomeActivity.class);
 	  		// CLEAR_TOP with SINGLE_TOP returns to an existing MayorMailBoxHomeActivity in the
 	  		// task and removes the activities above it, rather than stacking a new copy. This
 	  		// screen then finishes itself.
 	  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
 	  		MayorMailBoxNewMailActivity.this.startActivity(intent);
 	  		MayorMailBoxNewMailActivity.this.finish();
			}
			else if(v==targetLayout){
				mailTargetPopupWindow.showAtLocation(mailTargetPopView, Gravity.CENTER, 0, 0);
			}
			else if(v==typeLayout){
				mailTypePopupWindow.showAtLocation(mailTypePopView, Gravity.CENTER, 0, 0);
			}else if(v==sendView){
				try{
					String title=mailThemeEdit.getText().toString();
					String content=mailContentEdit.getText().toString();
					// The title is checked before the content, so when both are empty only the
					// title toast appears. Text made only of spaces passes, since only the exact
					// empty string is rejected.
					if(title.equals("")){
						Toast.makeText(MayorMailBoxNewMailActivity.this, "请输入信件标题", Toast.LENGTH_SHORT).show();
					}else if(content.equals("")){
						Toast.makeText(MayorMailBoxNewMailActivity.this, "请输入信件内容", Toast.LENGTH_SHORT).show();
					}else{
						final String mtype;
						// Maps the recipient index to the request code: mailTarget 0 gives "-1",
						// and any other value gives "-2".
						if(mailTarget==0){
							mtype = "-1"; //-1 书记信箱
						}else{
							mtype = "-2"; //-2 市长信箱
						}
						// Shown before the task starts; only SendMailTask.onPostExecute dismisses
						// it.
						pd = MyProgressDialog.show(MayorMailBoxNewMailActivity.this,true,false);
						// The arguments are positional and must match doInBackground: target code,
						// 1-based type string, title, content. Example: with target 1 and the
						// third type option (mailType 2), the task gets ("-2", "3", title,
						// content).
						new SendMailTask().execute(mtype,String.valueOf(mailType+1),title,content);
					}
				}catch(Exception e){
					
				}
			}
		}
	};
	private void initMailTarget(){
		mailTargetPopView = LayoutInflater.from(this).inflate(R.layout.email_target_choose, null);
		// The popup fills the screen and is made focusable so it takes input over the form. The
		// fully transparent ColorDrawable gives the window a background without drawing any color
		// over it.
		mailTargetPopupWindow = new PopupWindow(mailTargetPopView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		mailTargetPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mailTargetPopupWindow.setBackgroundDrawable(dw);
		View targetView = mailTargetPopView.findViewById(R.id.email_target_choose_layout);
		View shujiView =mailTargetPopView.findViewById(R.id.email_target_choose_shuji);
		View shizhangView =mailTargetPopView.findViewById(R.id.email_target_choose_shizhang);
		final View shujiChoosedView = mailTargetPopView.findViewById(R.id.email_target_choose_shuji_img);
		final View shizhangChoosedView = mailTargetPopView.findViewById(R.id.email_target_choose_shizhang_img);
		// Default label and check mark shown before any choice, consistent with mailTarget
		// starting at 0.
		targetText.setText("书记信箱");
		shujiChoosedView.setVisibility(View.VISIBLE);
		shizhangChoosedView.setVisibility(View.INVISIBLE);
		// Tapping this view closes the popup and leaves mailTarget and the label unchanged.
		targetView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailTargetPopupWindow.dismiss();
			}
		});
		shujiView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailTarget = 0;
				targetText.setText("书记信箱");
				mailTargetPopupWindow.dismiss();
				shujiChoosedView.setVisibility(View.VISIBLE);
				shizhangChoosedView.setVisibility(View.INVISIBLE);
			}
		});
		shizhangView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailTarget=1;
				targetText.setText("市长信箱");
				mailTargetPopupWindow.dismiss();
				shujiChoosedView.setVisibility(View.INVISIBLE);
				shizhangChoosedView.setVisibility(View.VISIBLE);
			}
		});
	}
	private void initMailType(){
		mailTypePopView = LayoutInflater.from(this).inflate(R.layout.email_type_choose, null);
		mailTypePopupWindow = new PopupWindow(mailTypePopView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		mailTypePopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mailTypePopupWindow.setBackgroundDrawable(dw);
		View typeView = mailTypePopView.findViewById(R.id.email_type_choose_layout);
		View suggestView =mailTypePopView.findViewById(R.id.email_type_choose_suggest);
		View searchHelpView =mailTypePopView.findViewById(R.id.email_type_choose_search_help);
		View complaintsView =mailTypePopView.findViewById(R.id.email_type_choose_complaints);
		View consultView =mailTypePopView.findViewById(R.id.email_type_choose_consult);
		View elseView =mailTypePopView.findViewById(R.id.email_type_choose_else);
		final View suggestChoosedView =mailTypePopView.findViewById(R.id.email_type_choose_suggest_img);
		final View searchHelpChoosedView =mailTypePopView.findViewById(R.id.email_type_choose_search_help_img);
		final View complaintsChoosedView =mailTypePopView.findViewById(R.id.email_type_choose_complaints_img);
		final View consultChoosedView =mailTypePopView.findViewById(R.id.email_type_choose_consult_img);
		final View elseChoosedView =mailTypePopView.findViewById(R.id.email_type_choose_else_img);
		// Default label and mark for the type, consistent with mailType starting at 0.
		typeText.setText("建议");
		suggestChoosedView.setVisibility(View.VISIBLE);
		searchHelpChoosedView.setVisibility(View.INVISIBLE);
		complaintsChoosedView.setVisibility(View.INVISIBLE);
		consultChoosedView.setVisibility(View.INVISIBLE);
		elseChoosedView.setVisibility(View.INVISIBLE);
		typeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailTypePopupWindow.dismiss();
			}
		});
		// Each option handler sets mailType to its own position, writes its label, shows only its
		// own check mark and closes the popup. The handlers call dismiss at different points,
		// which does not change the end state.
		suggestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailType = 0;
				typeText.setText("建议");
				suggestChoosedView.setVisibility(View.VISIBLE);
				searchHelpChoosedView.setVisibility(View.INVISIBLE);
				complaintsChoosedView.setVisibility(View.INVISIBLE);
				consultChoosedView.setVisibility(View.INVISIBLE);
				elseChoosedView.setVisibility(View.INVISIBLE);
				mailTypePopupWindow.dismiss();
			}
		});
		searchHelpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailType = 1;
				typeText.setText("求助");
				suggestChoosedView.setVisibility(View.INVISIBLE);
				searchHelpChoosedView.setVisibility(View.VISIBLE);
				complaintsChoosedView.setVisibility(View.INVISIBLE);
				consultChoosedView.setVisibility(View.INVISIBLE);
				elseChoosedView.setVisibility(View.INVISIBLE);
				mailTypePopupWindow.dismiss();
			}
		});
		complaintsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailType = 2;
				typeText.setText("投诉");
				mailTypePopupWindow.dismiss();
				suggestChoosedView.setVisibility(View.INVISIBLE);
				searchHelpChoosedView.setVisibility(View.INVISIBLE);
				complaintsChoosedView.setVisibility(View.VISIBLE);
				consultChoosedView.setVisibility(View.INVISIBLE);
				elseChoosedView.setVisibility(View.INVISIBLE);
			}
		});
		consultView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailType = 3;
				typeText.setText("咨询");
				suggestChoosedView.setVisibility(View.INVISIBLE);
				searchHelpChoosedView.setVisibility(View.INVISIBLE);
				complaintsChoosedView.setVisibility(View.INVISIBLE);
				consultChoosedView.setVisibility(View.VISIBLE);
				elseChoosedView.setVisibility(View.INVISIBLE);
				mailTypePopupWindow.dismiss();
			}
		});
		elseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailType = 4;
				typeText.setText("其他");
				suggestChoosedView.setVisibility(View.INVISIBLE);
				searchHelpChoosedView.setVisibility(View.INVISIBLE);
				complaintsChoosedView.setVisibility(View.INVISIBLE);
				consultChoosedView.setVisibility(View.INVISIBLE);
				elseChoosedView.setVisibility(View.VISIBLE);
				mailTypePopupWindow.dismiss();
			}
		});
	}
	private class SendMailTask extends MAsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread. The user id and session id are read from the app singleton
			// at send time and passed after the four task arguments. The returned Integer is read
			// as a status code in onPostExecute.
			return NetWorking.addQuiz(params[0], params[1],params[2],params[3],
					SmartyaApp.getInstance().getPersonalinfo().getUId(), 
					SmartyaApp.getInstance().getPersonalinfo().getSId());
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed before the early-return check, so the dialog closes even when the result
			// is then ignored.
			pd.dismiss();
			super.onPostExecute(result);
			// Returns without acting on the result when the inherited postExecuteFinished flag is
			// set or the task was cancelled.
			if(postExecuteFinished||isCancelled()){
				return ;
			}
			switch (result) {
			case 200:
				// Set only on a 200 result and before finish, so the flag stays on the app
				// instance after this screen closes.
				SmartyaApp.getInstance().isSendMail=true;
				Toast.makeText(MayorMailBoxNewMailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(MayorMailBoxNewMailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
