/*
 * Shows three mail lists on one screen. Each list sits behind a tab button and has its own
 * pull-to-refresh view, backing list, item layout and loader task. Tapping a tab runs
 * setChoosedView, which styles the buttons, shows one scroll area and loads the first page the
 * first time that tab opens. A header pull resets a list and reloads it, and a footer pull asks
 * for the next page while fewer items are shown than the total held in SmartyaApp's personal info.
 * Each loader task stops the dialog or pull indicator picked by the shared loadtype, then appends
 * new items through addMailView.
 */
package com.selrivia.smartya.mainscreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.MayorMailbox;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.MailItem;
import com.selrivia.smartya.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class MayorMailBoxHomeActivity extends HomePageActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * One pull-to-refresh view per tab; its number matches listId and the list, layout and task
	 * with the same number.
	 */
	private PullToRefreshView mPullToRefreshView1;
	private PullToRefreshView mPullToRefreshView2;
	private PullToRefreshView mPullToRefreshView3;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int MAIL_NEW_ACTIVITY = 3011;

	private ImageView writeNewMailView;
	private Button shujiMailView;
	private Button mayorMailView;
	private Button myMailView;
	/**
	 * Selected tab: 0, 1 or 2, turned by setChoosedView into listId 1, 2 or 3.
	 */
	private int choosedNum = 0;

	private View shujiScrollLayout;
	private View mayorScrollLayout;
	private View myScrollLayout;

	private LinearLayout shujiMailLayout;
	private LinearLayout mayorMailLayout;
	private LinearLayout myMailLayout;

	/**
	 * Backing lists handed to NetWorking from each task's doInBackground and read in addMailView,
	 * which is why they are wrapped as synchronized lists.
	 */
	private List<MayorMailbox> mailList1;
	private List<MayorMailbox> mailList2;
	private List<MayorMailbox> mailList3;
	/**
	 * Progress dialog, shown only for a loadtype 0 load and dismissed by the task that finishes
	 * it.
	 */
	private Dialog pd;
	private View backtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mayor_mail_box_home);
		// Page counters start at 0, so setChoosedView treats every tab as never loaded; shown-item
		// counts start at 0 as the layouts are empty.
		curindex1 = 0;
		curnum1 = 0;
		curindex2 = 0;
		curnum2 = 0;
		curindex3 = 0;
		curnum3 = 0;
		loadtype = 0;
		mailList1=Collections.synchronizedList(new ArrayList<MayorMailbox>());
		mailList2=Collections.synchronizedList(new ArrayList<MayorMailbox>());
		mailList3=Collections.synchronizedList(new ArrayList<MayorMailbox>());

		writeNewMailView = (ImageView) findViewById(R.id.mayor_mail_box_home_write_new_mail);
		shujiMailView = (Button) findViewById(R.id.mayor_mail_box_home_mail_shuji_view);
		mayorMailView = (Button) findViewById(R.id.mayor_mail_box_home_mail_mayor_view);
		myMailView = (Button) findViewById(R.id.mayor_mail_box_home_mail_mine_view);

		shujiScrollLayout = findViewById(R.id.mayor_mail_box_home_shuji_scrollview);
		mayorScrollLayout = findViewById(R.id.mayor_mail_box_home_mayor_scrollview);
		myScrollLayout = findViewById(R.id.mayor_mail_box_home_my_scrollview);

		shujiMailLayout = (LinearLayout) findViewById(R.id.mayor_mail_box_home_mail_shuji_scroll_layout);
		mayorMailLayout = (LinearLayout) findViewById(R.id.mayor_mail_box_home_mail_mayor_scroll_layout);
		myMailLayout = (LinearLayout) findViewById(R.id.mayor_mail_box_home_mail_my_mail_layout);

		shujiMailView.setOnClickListener(mOnClickListener);
		mayorMailView.setOnClickListener(mOnClickListener);
		myMailView.setOnClickListener(mOnClickListener);
		writeNewMailView.setOnClickListener(mOnClickListener);
		backtext=findViewById(R.id.mayor_mail_box_home_text);
		backtext.setOnClickListener(mOnClickListener);

		mPullToRefreshView1 = (PullToRefreshView) findViewById(R.id.mayor_mail_pull_refresh_view1);
		mPullToRefreshView1.setOnHeaderRefreshListener(this);
		mPullToRefreshView1.setOnFooterRefreshListener(this);

		mPullToRefreshView2 = (PullToRefreshView) findViewById(R.id.mayor_mail_pull_refresh_view2);
		mPullToRefreshView2.setOnHeaderRefreshListener(this);
		mPullToRefreshView2.setOnFooterRefreshListener(this);

		mPullToRefreshView3 = (PullToRefreshView) findViewById(R.id.mayor_mail_pull_refresh_view3);
		mPullToRefreshView3.setOnHeaderRefreshListener(this);
		mPullToRefreshView3.setOnFooterRefreshListener(this);

		// choosedNum starts at 0, so the first tab is shown and its first page is fetched.
		setChoosedView();
	}

	/**
	 * curnumN counts list entries already added as views to tab N's layout; addMailView resumes
	 * from this index, so it must match the number of entries shown.
	 */
	private int curnum1;
	private int curnum2;
	private int curnum3;
	/**
	 * curindexN is the page last requested for tab N, with 0 meaning never loaded. Example: the
	 * first visit makes it 1, each footer load adds 1, and a failed load takes 1 back.
	 */
	private int curindex1;
	private int curindex2;
	private int curindex3;
	/**
	 * One field serves all three tabs and is read by a task only when it finishes, so it holds the
	 * mode of the most recent load started on any tab.
	 */
	private int loadtype;// 1表示下拉刷新，2表示上拉加载，0表示正常加载

	/**
	 * Active tab, 1 to 3, read by the pull callbacks to pick which list to reload or extend.
	 */
	int listId=0;
	
	/**
	 * Each case colours the chosen button, shows only its scroll area, and completes any pending
	 * header or footer on the other two pull views so hidden views are not left refreshing.
	 */
	private void setChoosedView() {
		switch (choosedNum) {
		case 0:
			listId=1;
			shujiMailView
					.setBackgroundResource(R.drawable.left_radius_choosed_bg);
			shujiMailView.setTextColor(0xffffffff);
			mayorMailView.setBackgroundResource(R.drawable.middle_bg);
			mayorMailView.setTextColor(getResources().getColor(
					R.color.mail_text_color));
			myMailView.setBackgroundResource(R.drawable.right_radius_bg);
			myMailView.setTextColor(getResources().getColor(
					R.color.mail_text_color));
			shujiScrollLayout.setVisibility(View.VISIBLE);
			mayorScrollLayout.setVisibility(View.INVISIBLE);
			myScrollLayout.setVisibility(View.INVISIBLE);
			mPullToRefreshView2.onHeaderRefreshComplete();
			mPullToRefreshView2.onFooterRefreshComplete();
			mPullToRefreshView3.onHeaderRefreshComplete();
			mPullToRefreshView3.onFooterRefreshComplete();
			// Loads only on the first visit; later tab switches keep the views already built.
			if (curindex1 == 0) {
				curindex1++;
				loadtype = 0;
				initMails(1);
			}
			break;
		case 1:
			listId=2;
			shujiMailView.setBackgroundResource(R.drawable.left_radius_bg);
			shujiMailView.setTextColor(getResources().getColor(
					R.color.mail_text_color));
			mayorMailView
					.setBackgroundResource(R.drawable.middle_choosed_bg);
			mayorMailView.setTextColor(0xffffffff);
			myMailView.setBackgroundResource(R.drawable.right_radius_bg);
			myMailView.setTextColor(getResources().getColor(
					R.color.mail_text_color));
			shujiScrollLayout.setVisibility(View.INVISIBLE);
			mayorScrollLayout.setVisibility(View.VISIBLE);
			myScrollLayout.setVisibility(View.INVISIBLE);
			mPullToRefreshView1.onHeaderRefreshComplete();
			mPullToRefreshView1.onFooterRefreshComplete();
			mPullToRefreshView3.onHeaderRefreshComplete();
			mPullToRefreshView3.onFooterRefreshComplete();
			if (curindex2 == 0) {
				curindex2++;
				loadtype = 0;
				initMails(2);
			}
			break;
		case 2:
			listId=3;
			shujiMailView.setBackgroundResource(R.drawable.left_radius_bg);
			shujiMailView.setTextColor(getResources().getColor(
					R.color.mail_text_color));
			mayorMailView.setBackgroundResource(R.drawable.middle_bg);
			mayorMailView.setTextColor(getResources().getColor(
					R.color.mail_text_color));
			myMailView.setBackgroundResource(R.drawable.right_radius_choosed_bg);
			myMailView.setTextColor(0xffffffff);
			shujiScrollLayout.setVisibility(View.INVISIBLE);
			mayorScrollLayout.setVisibility(View.INVISIBLE);
			myScrollLayout.setVisibility(View.VISIBLE);
			mPullToRefreshView1.onHeaderRefreshComplete();
			mPullToRefreshView1.onFooterRefreshComplete();
			mPullToRefreshView2.onHeaderRefreshComplete();
			mPullToRefreshView2.onFooterRefreshComplete();
			if (curindex3 == 0) {
				curindex3++;
				loadtype = 0;
				initMails(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a dialog only for a plain load, as pull loads use the pull view's own indicator; any
	 * id other than 1 to 3 starts no task.
	 */
	private void initMails(int id) {
		if (loadtype == 0) {
			pd = MyProgressDialog.show(this, true, false);
		}
		if (id == 1) {
			new GetMailTask1().execute();
		} else if (id == 2) {
			new GetMailTask2().execute();
		} else if (id == 3) {
			new GetMailTask3().execute();
		}
	}

	/**
	 * Appends views for list entries from curnumN to the end, advancing curnumN per item so the
	 * next call adds only newer entries. Example: 20 shown, list now 40 long, so entries 20 to 39
	 * are added and curnumN becomes 40.
	 */
	private void addMailView(int id) {
		if (id == 1) {
			// The last-update time is refreshed for plain and header loads but left as it was for
			// footer loads.
			if (loadtype != 2) {
				mPullToRefreshView1.setLastUpdateTime();
			}
			// 添加视图
			int end = mailList1.size();
			List<MayorMailbox> subList = mailList1.subList(curnum1, end);
			if (subList != null) {
				for (MayorMailbox m : subList) {
					shujiMailLayout.addView(new MailItem(MayorMailBoxHomeActivity.this).getMailView(m));
					curnum1++;
				}
			}
		} else if (id == 2) {
			if (loadtype != 2) {
				mPullToRefreshView2.setLastUpdateTime();
			}
			// 添加视图
			int end = mailList2.size();
			List<MayorMailbox> subList = mailList2.subList(curnum2, end);
			if (subList != null) {
				for (MayorMailbox m : subList) {
					mayorMailLayout.addView(new MailItem(MayorMailBoxHomeActivity.this).getMailView(m));
					curnum2++;
				}
			}
		} else if (id == 3) {
			if (loadtype != 2) {
				mPullToRefreshView3.setLastUpdateTime();
			}
			// 添加视图
			int end = mailList3.size();
			List<MayorMailbox> subList = mailList3.subList(curnum3, end);
			if (subList != null) {
				for (MayorMailbox m : subList) {
					myMailLayout.addView(new MailItem(MayorMailBoxHomeActivity.this).getMailView(m));
					curnum3++;
				}
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MAIL_NEW_ACTIVITY:
			// Rebuilds the third list only when the app-wide send flag is set, then clears the
			// flag so a later return without a send does not reload.
			if (SmartyaApp.getInstance().isSendMail) {
				// 发成功了，在发件箱显示
				mailList3.clear();
				// Set straight to 1 because this reload requests the first page itself, bypassing
				// setChoosedView's check for 0.
				curindex3 = 1;
				curnum3 = 0;
				myMailLayout.removeAllViews();
				loadtype = 0;
				initMails(3);
				SmartyaApp.getInstance().isSendMail=false;
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			}else if (v == shujiMailView) {
				choosedNum = 0;
				setChoosedView();
			} else if (v == mayorMailView) {
				choosedNum = 1;
				setChoosedView();
			} else if (v == myMailView) {
				choosedNum = 2;
				setChoosedView();
			} else if (v == writeNewMailView) {
				// 写新信
				Intent intent = new Intent(MayorMailBoxHomeActivity.this,
						MayorMailBoxNewMailActivity.class);
				// The request code lets onActivityResult know to check the send flag.
				MayorMailBoxHomeActivity.this.startActivityForResult(intent,
						MAIL_NEW_ACTIVITY);
			}
		}
	};

	/**
	 * Requests page curindexN + 1 only while fewer items are shown than the stored total;
	 * otherwise it just closes the footer indicator. Example: curnum1 20, mail1Total 45, so
	 * curindex1 goes from 1 to 2 and a load starts; at curnum1 45 nothing is fetched.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadtype = 2;
		if (listId == 1) {
			if (curnum1 < SmartyaApp.getInstance().getPersonalinfo().mail1Total){
				curindex1++;
				initMails(1);
			} else {
				mPullToRefreshView1.onFooterRefreshComplete();
			}

		} else if (listId == 2) {
			if (curnum2 < SmartyaApp.getInstance().getPersonalinfo().mail2Total){
				curindex2++;
				initMails(2);
			} else {
				mPullToRefreshView2.onFooterRefreshComplete();
			}
		} else if (listId == 3) {
			if (curnum3 <SmartyaApp.getInstance().getPersonalinfo().mail3Total){
				curindex3++;
				initMails(3);
			} else {
				mPullToRefreshView3.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * Resets the active tab to page 1, clearing its counter, list and views before loading so
	 * addMailView starts again from index 0.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadtype = 1;
		if (listId == 1) {
			// 获取数据，根据loadType来判断加载的类型，此处清空
			curindex1 = 1;
			curnum1 = 0;
			mailList1.clear();
			shujiMailLayout.removeAllViews();
			initMails(1);
		} else if (listId == 2) {
			// 获取数据，根据loadType来判断加载的类型，此处清空
			curindex2 = 1;
			curnum2 = 0;
			mailList2.clear();
			mayorMailLayout.removeAllViews();
			initMails(2);
		} else if (listId == 3) {
			// 获取数据，根据loadType来判断加载的类型，此处清空
			curindex3 = 1;
			curnum3 = 0;
			mailList3.clear();
			myMailLayout.removeAllViews();
			initMails(3);
		}

	}

	/**
	 * Loader for the first tab; GetMailTask2 and GetMailTask3 differ in list, pull view, layout,
	 * page counter and string argument.
	 */
	private class GetMailTask1 extends MAsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Passes the list to fill, the personal info, a string argument, page size 20 and page
			// number curindex1; the returned code is handled in onPostExecute.
			return NetWorking.getCityMailbox(mailList1, SmartyaApp.getInstance().getPersonalinfo(),"-1", 20, curindex1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog or indicator is stopped before the cancel check, so it closes even for a
			// cancelled task.
			if(loadtype==0){
				 pd.dismiss();
			}else if(loadtype==1){
				mPullToRefreshView1.onHeaderRefreshComplete();
			}else if(loadtype==2){
				mPullToRefreshView1.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
			if (postExecuteFinished || isCancelled()) {
				return;
			}

			// Code 200 adds the new entries as views and 0 changes nothing. Any other code undoes
			// the page increment and shows a short toast, so the next footer pull asks for the
			// same page. Example: a failed page 2 leaves curindex1 at 1.
			switch (result) {
			case 0:
				break;
			case 200:
				addMailView(1);
				break;
			default:
				curindex1--;
				Toast.makeText(MayorMailBoxHomeActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
	private class GetMailTask2 extends MAsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getCityMailbox(mailList2, SmartyaApp.getInstance().getPersonalinfo(),"-2", 20, curindex2);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// As in GetMailTask1, the dialog or indicator is stopped whatever the result.
			super.onPostExecute(result);
			// Here a cancelled task returns before the dialog or pull indicator is touched, unlike
			// in the other two tasks.
			if (isCancelled()) {
				return;

			}else{
				if(loadtype==0){
					 pd.dismiss();
				}else if(loadtype==1){
					mPullToRefreshView2.onHeaderRefreshComplete();
				}else if(loadtype==2){
					mPullToRefreshView2.onFooterRefreshComplete();
				}
			}
			if (postExecuteFinished) {
				return;
			}

			switch (result) {
			case 0:
				break;
			case 200:
				// addMailView(2) reads curnum2 and mailList2, which a header pull may have reset
				// while this task ran.
				addMailView(2);
				break;
			default:
				// Undoes the page increment, so the next footer pull retries the same page.
				curindex2--;
				Toast.makeText(MayorMailBoxHomeActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
	
	
	private class GetMailTask3 extends MAsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Uses the string argument "0"; this is the list reloaded after a mail is sent.
			return NetWorking.getCityMailbox(mailList3, SmartyaApp.getInstance().getPersonalinfo(),"0", 20, curindex3);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Stopped before the cancel check, as in GetMailTask1.
			if(loadtype==0){
				 pd.dismiss();
			}else if(loadtype==1){
				mPullToRefreshView3.onHeaderRefreshComplete();
			}else if(loadtype==2){
				mPullToRefreshView3.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
			if (postExecuteFinished || isCancelled()) {
				return;
			}

			switch (result) {
			case 0:
				break;
			case 200:
				addMailView(3);
				break;
			default:
				// Undoes the page increment on failure, so a retry requests the same page.
				curindex3--;
				Toast.makeText(MayorMailBoxHomeActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
}
