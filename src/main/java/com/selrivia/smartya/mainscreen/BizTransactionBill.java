/*
 * Shows a paged list of bills for the card number and type passed in the launching intent, with
 * year headers. Each load goes through initView, which starts getBillsTask to fetch page curindex
 * into the shared myList; onPostExecute then appends only the rows not yet drawn. Pulling the
 * header resets all paging state and reloads from page 1. Pulling the footer asks for the next
 * page until curnum reaches the total bill count held in the app's personal info. A failed load
 * steps curindex back so the same page is requested again next time.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Bill;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.TransactionItem;
import com.selrivia.smartya.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

//商户卡明细
public class BizTransactionBill extends HomePageActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private View backtext;
	private LinearLayout scrollLinearLayout;
	private Toast mToast;
	/**
	 * Page number passed to the network call; starts at 1 and goes up once per footer load.
	 */
	int curindex;
	private Dialog pd;
	int curnum;//当前已经加载的个数
	/**
	 * Which control started the load: 0 for the first load with a progress dialog, 1 for a header
	 * pull, 2 for a footer pull; onPostExecute uses it to close the matching indicator.
	 */
	private int loadtype;
	/**
	 * Year of the last header drawn; it is kept across pages, so a page that continues the same
	 * year adds no new header.
	 */
	private String curyear = "";
	/**
	 * Holds every bill loaded so far across pages; it is cleared only by a header refresh.
	 */
	private List<Bill> myList;
	PullToRefreshView mPullToRefreshView;
	
	private String userNum;// 卡号
	private int type;	// 类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.transaction_record);
		 scrollLinearLayout = (LinearLayout)findViewById(R.id.transaction_record_layout);
		 backtext = findViewById(R.id.transaction_record_text);
		 backtext.setOnClickListener(mOnClickListener);
		 curindex = 1;
		 curnum =0;
		 loadtype = 0;
		 myList = new ArrayList<Bill>();
		 mPullToRefreshView = (PullToRefreshView) findViewById(R.id.transaction_record_pull_refresh_view);
		 mPullToRefreshView.setOnHeaderRefreshListener(this);
		 mPullToRefreshView.setOnFooterRefreshListener(this);
		 Bundle data = getIntent().getExtras();
		 // Both the "type" and "num" extras are needed to build the request.
		 if(!data.containsKey("type")||!data.containsKey("num")){
			 showToast("数据处理异常");
			 back();
		 }
		 type = data.getInt("type");
		 userNum=data.getString("num");
		((TextView) this.findViewById(R.id.transaction_record_text))
				.setText("交易记录");
		initView();

	}
	
	private void initView(){
		// Only the first load shows a blocking dialog; pulls rely on the pull view's own
		// indicator.
		if(loadtype == 0){
			pd = MyProgressDialog.show(this, true, false);
		}
		new getBillsTask().execute();
	}
	
	/*显示账单记录*/
	private void addBillsView(List<Bill> mybillsList){
		int billsnum = mybillsList.size();
		//传入当前已经加载的数量curnum和集合的总个数,获得sublist
		List<Bill> sublist = mybillsList.subList(curnum, billsnum);
		if(sublist==null){
			return;
		}
		//循环sublist，年份变化时添加年份标题，再添加交易条目
		for(Bill bill : sublist){
			// A header is inserted whenever the year changes from the previous row, so bills are
			// expected in year order.
			if(!bill.year.equals(curyear)){
				curyear = bill.year;//获得年
				scrollLinearLayout.addView(createTitle(curyear));
			}
			TransactionItem titem = new TransactionItem(BizTransactionBill.this);
			/*传入当前的item信息*/
			View getview = titem.getTransactionView(bill);
			//添加到当前的linelayout中
			scrollLinearLayout.addView(getview);
			curnum++;
		}
		
	}
	
	/* 显示title*/
	private View createTitle(String year){
		TextView titletext = new TextView(this);
		String title = year +"年";
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titletext.setBackgroundColor(Color.GRAY);
		titletext.setText(title);
		titletext.setLayoutParams(lp);
		return titletext;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == backtext) {
				back();
			} 
		}
	};
	
	@Override
	public void onFooterRefresh(PullToRefreshView view){
		loadtype = 2;
		// More pages are fetched only while fewer rows are drawn than the total; otherwise the
		// footer indicator is just closed.
		if (curnum < SmartyaApp.getInstance().getPersonalinfo().billTotal){
			curindex++;
			initView();
		}else{
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view){
		// Resets paging, the drawn row count, the loaded list, the views and the year so the
		// reload starts as a fresh first page.
		curindex = 1;
		curnum = 0;
		loadtype = 1;
		myList.clear();//clear集合以免重复加载
		scrollLinearLayout.removeAllViews();//删除所有的控件，重新加载
		curyear = "";//重置 curyear
		initView();
	}
	
	
	
	
	/* 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return false;
	}
	
	protected void back() {
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
		
	protected void showToast(CharSequence message)
	{
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		else {
			mToast.setText(message);
		}
		mToast.show();
	}
	
	private class getBillsTask extends MAsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getMyBizBillList(myList,SmartyaApp.getInstance().getPersonalinfo(),curindex,userNum,type);
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			
			// The indicator is closed before the base class check, so it never stays spinning when
			// the result is then ignored.
			if(loadtype == 0){
				pd.dismiss();
			}
			else if(loadtype == 1){
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			else if(loadtype == 2){
				mPullToRefreshView.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
			if (postExecuteFinished || isCancelled()) {
		        return;
		    }
		
			switch(result){
			case 200:
				// Footer loads add older rows, so they leave the last update time unchanged.
				if(loadtype!=2)
				mPullToRefreshView.setLastUpdateTime();
				// An empty list after a successful load shows a placeholder image instead of rows.
				if(myList.isEmpty()){
					LinearLayout llayout = new LinearLayout(BizTransactionBill.this);
					// Height is the display height minus the top bar's height and 50 more pixels,
					// so the image is centred in the space below the bar.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight()-findViewById(R.id.transaction_record_layout_top).getLayoutParams().height
							-50);
					llayout.setGravity(Gravity.CENTER);
					llayout.setLayoutParams(lp);
					llayout.setOrientation(LinearLayout.VERTICAL);
					ImageView imagewait = new ImageView(BizTransactionBill.this);
				    //设置drawable
					imagewait.setBackgroundResource(R.drawable.no_item);
				    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				    imagewait.setLayoutParams(lp2);
				    llayout.addView(imagewait);
				    scrollLinearLayout.addView(llayout);
				}
				else{
					addBillsView(myList);
				}
				break;
			default:
				// Undoes the page increment made before the request, so the failed page is asked
				// for again.
				curindex--;
				Toast.makeText(BizTransactionBill.this, "获取账单失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
}
