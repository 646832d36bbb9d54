/*
 * Screen for adding a new payment account or editing or deleting an existing one, for the WATER,
 * ELECTRO, TVUSER and GAS types. The launching Intent's extras decide the mode: an empty
 * KEY_USERNUM means add, otherwise the stored number, description and two reminder switches are
 * edited. Confirm and delete each start a background task calling NetWorking, one at a time
 * through mAsyncTask; its onPostExecute turns the numeric result into a toast, a dialog or a
 * result code and closes the screen. onResume sets up the type-specific notice row and creates the
 * User instance that the add/edit request receives, so it relies on onCreate having read the type.
 */
package com.selrivia.smartya.mainscreen;

import static com.selrivia.smartya.mainscreen.NewBasePaymentActivity.ELECTRO;
import static com.selrivia.smartya.mainscreen.NewBasePaymentActivity.GAS;
import static com.selrivia.smartya.mainscreen.NewBasePaymentActivity.TVUSER;
import static com.selrivia.smartya.mainscreen.NewBasePaymentActivity.WATER;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.BasePayUser;
import com.selrivia.smartya.content.ElecUser;
import com.selrivia.smartya.content.GasUser;
import com.selrivia.smartya.content.TVUser;
import com.selrivia.smartya.content.WaterUser;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.view.MyAlertDialog;

import org.json.JSONObject;

public class PaymentAccountEditActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Extras keys shared with the caller: read from the launching Intent and written back into the
	 * result Intent on success.
	 */
	public static final String KEY_USERNUM = "userNum";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_PAYREMIND = "payRemind";
	public static final String KEY_STOPREMIND = "stopRemind";
	public static final String KEY_ALL_PAYUSER = "allpayuser";
	/**
	 * Result codes passed to setResult; onPostExecute also returns the raw code 17 after the gas
	 * suspension dialog.
	 */
	public static final int RESULT_UPDATESUCCESS = 1;
	public static final int RESULT_ADDSUCCESS = 2;
	public static final int RESULT_DELETESUCCESS = 3;
	public static final int RESULT_USERCANCEL = 4;
	public static final int RESULT_FAILED = 5;
	/**
	 * Server result code that only produces a message when type is WATER.
	 */
	public static final int WATER_PRE_PAY_USER = 8;
	
	
	private Button btn_DeleteAccount,btn_bill;
	private TextView btn_Confirm;
	private EditText etUserNum,etAccountDescription;
	private Toast mToast;
	private Bundle bund;
	private Dialog pdialog;
	/**
	 * True when the screen was opened without an account number; decides whether confirm reads and
	 * validates the number field and whether success reports an add or an update.
	 */
	private boolean isAppend ;
	private String description,userNum;
	private boolean isPayAttention = true;
	private boolean isNotice= true;
	private int type; //1->water ;2->elec;3->tv;4->gas
	private ImageView iv_PaymentRemind,iv_WaterstopRemind;
	/**
	 * Replaced on every onResume by the subclass matching type; passed into the add/edit request
	 * and read back after a successful add.
	 */
	private BasePayUser User;//用户实例，在添加，修改时候使用；
	/**
	 * Set once nextActivity launches a screen and cleared in onResume, so repeated taps cannot
	 * start the bill screen twice.
	 */
	private boolean isReadyNext;
	/**
	 * The single running request, null when idle; both tasks clear it in onPostExecute and back()
	 * cancels it.
	 */
	private MAsyncTask mAsyncTask;
	
	/**
	 * Stays null unless the add/edit response object holds a couponType key; sent back as an extra
	 * on a successful add.
	 */
	private Integer couponType = null;
	
	
	private String transName = "";
	protected String netErrorNoticeMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_edit);
		netErrorNoticeMsg = getResources().getString(R.string.net_connect_fail);
		
		btn_DeleteAccount = (Button)findViewById(R.id.delete_account);
		btn_bill = (Button) findViewById(R.id.my_bill);
		TextView back = (TextView)findViewById(R.id.back_text);
		etUserNum = (EditText)findViewById(R.id.usernum_edit);
		etAccountDescription = (EditText)findViewById(R.id.description_edit);
		iv_PaymentRemind = (ImageView)findViewById(R.id.payment_remind);
		iv_WaterstopRemind = (ImageView)findViewById(R.id.water_remind);
		
		bund = null;
		// Extras are required here: type and userNum are read without a null check.
		bund = getIntent().getExtras(); 
		type = bund.getInt(KEY_TYPE);
		userNum = bund.getString(KEY_USERNUM);
		if(TextUtils.isEmpty(userNum))
		{
			// 添加缴费账号； 
			isAppend = true;
			btn_DeleteAccount.setVisibility(View.GONE);
			View p = (View)btn_bill.getParent();
			p.setVisibility(View.GONE);
			back.setText("添加缴费账号");
		}
		else
		{
			// 对现有 的缴费账号编辑；
			isAppend = false;
			description = bund.getString(KEY_DESCRIPTION);
			isPayAttention = bund.getBoolean(KEY_PAYREMIND);
			isNotice = bund.getBoolean(KEY_STOPREMIND);
			btn_DeleteAccount.setVisibility(View.VISIBLE);
			View p = (View)btn_bill.getParent();
			p.setVisibility(View.VISIBLE);
			back.setText("编辑缴费账号");

			// The existing number is only a hint in a disabled field, so its text stays empty.
			// Confirm reads the field only in add mode; edit mode keeps userNum from the extras.
			etUserNum.setHint(userNum);
			etUserNum.setEnabled(false);
			if(!TextUtils.isEmpty(description)){
				etAccountDescription.setText(description);
			}
			
		}
			
		setSwitch(iv_PaymentRemind,isPayAttention);
		setSwitch(iv_WaterstopRemind,isNotice);
		
		back.setOnClickListener(this);
		btn_Confirm = (TextView)findViewById(R.id.confirm_text);
		btn_Confirm.setOnClickListener(this);
		iv_PaymentRemind.setOnClickListener(this);
		iv_WaterstopRemind.setOnClickListener(this);
		btn_DeleteAccount.setOnClickListener(this);
		btn_bill.setOnClickListener(this);
		
		//设置账号填写限制；
		switch (type) {
		case WATER:// 水费账号上限10位
			etUserNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			
			break;
		case ELECTRO:// 电费账号上限10位
			etUserNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			
			break;
		case TVUSER:// 广电智能卡号上限18位
			etUserNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
			if(isAppend)
			{
				etUserNum.setHint("请输入广电智能卡号");
			}
			break;
		case GAS:// 天然气账号上限10位
			etUserNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			setResult(RESULT_USERCANCEL);
			back();
			break;
		case R.id.confirm_text:
			
			if(isAppend){//添加账号；
				// Only add mode reads the field; a duplicate is checked against the allpayuser
				// entries from the extras before any request is sent.
				userNum = etUserNum.getText().toString();
				if(TextUtils.isEmpty(userNum)){
					showToast("请输入缴费账号！");
					return;
				}else if (isUserExist(userNum)){
					showToast("此账号已经存在，不能重复添加！");
					return;
				}	
			}
			
			description = etAccountDescription.getText().toString();
			//用于添加或编辑缴费账号的信息
			if(mAsyncTask==null){
				// The empty JSONObject is handed to NetWorking.uPAccount and read again in
				// onPostExecute for couponType and transName.
				mAsyncTask = new uPAccountTask(new JSONObject());
				((uPAccountTask) mAsyncTask).execute();
			}else {
				showWaiting();
			}
			
			break;
		case R.id.payment_remind:
			// Toggles only local state; the new value is sent with the next confirm.
			isPayAttention = isPayAttention?false:true;
			setSwitch(iv_PaymentRemind,isPayAttention);
			break;
		case R.id.water_remind:
			isNotice = isNotice?false:true;
			setSwitch(iv_WaterstopRemind,isNotice);
			break;
		case R.id.my_bill:
			//查看历史缴费记录
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putString("num", userNum);
			nextActivity(bundle, BizTransactionBill.class, -1);
			
			break;
		case R.id.delete_account://删除缴费账号；
			// Deletion waits for confirmation; the positive button dismisses the dialog first,
			// then starts the delete task under the same one-task guard as confirm.
			final MyAlertDialog	dialog = new MyAlertDialog(this);
			dialog.setTitle("确定删除该账号?");
			dialog.setEnableMessageView(false);
			
			dialog.setPositiveButton("确定", new OnClickListener (){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					
					if(mAsyncTask==null){
						mAsyncTask = new deleteAccountTask();
						((deleteAccountTask) mAsyncTask).execute();
					}else {
						showWaiting();
					}
					
				}
				});
			
			dialog.setNegativeButton("取消", new OnClickListener (){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
				});
			
			dialog.show();
			
			break;
		
		}
		
	}
	
	private class uPAccountTask extends MAsyncTask <String, Void, Integer>{
		
		private JSONObject jobj = null;
		
		public uPAccountTask(JSONObject jobj){
			this.jobj = jobj;
		}

		

		@Override
		protected Integer doInBackground(String... params) {
			// Sends the current field values and the User instance from onResume, with uid and sid
			// from the app's personal info.
			return NetWorking.uPAccount(type,isAppend,SmartyaApp.getInstance().getPersonalinfo().getUId(), 
					 userNum, description,	 isPayAttention,	 isNotice,User,SmartyaApp.getInstance().getPersonalinfo().getSId(),jobj);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting();
		}

		@Override
		protected void onCancelled() {
			stopWaiting();
			super.onCancelled();
		}
		
		

		@Override
		protected void onPostExecute(Integer result) {
			
			// Cleared first so a new request can start even when this one ends in an error
			// message.
			mAsyncTask = null;
			// A zero result skips the superclass handler; any other result goes through it first
			// and stops here if postExecuteFinished is set or the task was cancelled.
			if(result!=0){
				super.onPostExecute(result);
				if(postExecuteFinished || isCancelled()){
					return;
				}
			}
			
			stopWaiting();
			
			// couponType keeps its previous value when the response lacks the key, while transName
			// becomes an empty string.
			if(jobj.has("couponType"))
				couponType = jobj.optInt("couponType");
			
			transName = jobj.optString("transName");
			
			String errorMessage = null;
			
			switch (result) {
			case 200:
				if(isAppend){// 添加缴费账号用户
					// Checks the number held by User against the extras list; a duplicate shows a
					// toast and leaves the screen open without setting a result.
					if(isUserExist(User.getUserNum())){
						showToast("此账号已经存在，不能重复添加！");
						return;
					}
					else
					{
						showToast("添加缴费账号成功！");
						Intent intent = new Intent();
						intent.putExtra("User", User);
						//优惠券类型
						intent.putExtra("couponType", couponType);
						intent.putExtra("transName", transName);
						setResult(RESULT_ADDSUCCESS, intent);
						back();
					}
						
				}else{// 编辑缴费账号用户
					showToast("编辑缴费账号成功！");
					Intent intent = new Intent();
					intent.putExtra(KEY_USERNUM, userNum);
					intent.putExtra(KEY_DESCRIPTION, description);
					intent.putExtra(KEY_PAYREMIND, isPayAttention);
					intent.putExtra(KEY_STOPREMIND, isNotice);
					setResult(RESULT_UPDATESUCCESS, intent);
					back();
				}
				break;

			// Codes 3, 4 and 8 only show a toast and keep the screen open for another try; code 8
			// shows nothing for non-water types.
			case 3:
				showToast("缴费账号错误，请重新输入！");
				break;
			case 4:
				showToast("此账号已经存在，不能重复添加！");
				break;
			case WATER_PRE_PAY_USER:
				if(type==WATER)
					showToast("此账号为预存费用户，请到营业厅缴费！");
				break;
			// Codes 17 and 18 set a dialog message only for gas; for other types they show
			// nothing.
			case 17:
				if(type==GAS){
					errorMessage = "天然气公司出账期，暂停缴费";
				}
				break;
			case 18:
				if(type==GAS){
					errorMessage = "天然气公司系统维护，暂停缴费";
				}
				break;
				
			default:
				showToast(netErrorNoticeMsg);
				break;
			}
			
			// Touching outside does not close this dialog; closing it returns result code 17 with
			// the account number and leaves the screen.
			if(errorMessage!=null){
				final MyAlertDialog	dialog = new MyAlertDialog(PaymentAccountEditActivity.this);
				dialog.setTitle(errorMessage);
				dialog.setEnableMessageView(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setPositiveButton("确定", new OnClickListener (){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						
					}
					});
				
				dialog.setOnDismissListener(new OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						Intent intent = new Intent();
						intent.putExtra(KEY_USERNUM, userNum);
						setResult(17, intent);
						back();
					}
				});
				
				dialog.show();
			}
			
		}
	}
	
	private class deleteAccountTask extends MAsyncTask <String, Void, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.deleteAccount(type,SmartyaApp.getInstance().getPersonalinfo().getUId(), 
					 userNum, SmartyaApp.getInstance().getPersonalinfo().getSId());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting();
		}

		@Override
		protected void onCancelled() {
			stopWaiting();
			super.onCancelled();
		}
		
		

		@Override
		protected void onPostExecute(Integer result) {
			mAsyncTask = null;
			
			// Same guard as the add/edit task: a nonzero result first passes through the
			// superclass handler.
			if(result!=0){
				super.onPostExecute(result);
				if(postExecuteFinished || isCancelled()){
					return;
				}
			}
			
			stopWaiting();
			
			switch (result) {
			// Only 200 counts as deleted: the caller gets RESULT_DELETESUCCESS and the removed
			// number, while every other code shows the network-failure text.
			case 200:
				showToast("删除缴费账号成功!");
				Intent intent = new Intent();
				intent.putExtra(KEY_USERNUM, userNum);
				setResult(RESULT_DELETESUCCESS, intent);
				back();
				break;
				
			default:
				showToast(netErrorNoticeMsg);
				break;
			}
			
		}
	}
	

	@SuppressWarnings("unchecked")
	protected void nextActivity(Bundle bundle, Class activity,
			int requestcode) {
		// Ignores calls until onResume clears isReadyNext, so a double tap on the bill button
		// launches one screen.
		if(!isReadyNext){
			Intent intent = new Intent(this, activity);
			if(bundle!=null)
				intent.putExtras(bundle);
			// Only a positive request code asks for a result.
			if(requestcode>0)
				startActivityForResult(intent, requestcode);
			else
				startActivity(intent);
			isReadyNext = true;
			
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Coming back from a launched screen re-enables nextActivity.
    	isReadyNext = false;
    	// Runs on every resume: relabels or hides the notice row by type and replaces User with a
    	// fresh instance of the matching subclass; an unrecognised type finishes the activity.
    	switch (type) {
			case WATER:
				((RelativeLayout)iv_WaterstopRemind.getParent()).setVisibility(View.VISIBLE);
				((TextView) ((RelativeLayout)iv_WaterstopRemind.getParent()).getChildAt(0)).setText("停水通知");
				
				User = new WaterUser();//用户实例，在添加使用；
				
				break;
			case ELECTRO:
					
				((TextView) ((RelativeLayout)iv_WaterstopRemind.getParent()).getChildAt(0)).setText("停电通知");
				((RelativeLayout)iv_WaterstopRemind.getParent()).setVisibility(View.VISIBLE);
				User = new ElecUser();//用户实例，在添加使用；
				
				break;
			case TVUSER:
				((RelativeLayout)iv_WaterstopRemind.getParent()).setVisibility(View.GONE);
				findViewById(R.id.water_notice_divider).setVisibility(View.GONE);
				User = new TVUser();//用户实例，在添加使用；
				
				break;
			case GAS:
				((RelativeLayout)iv_WaterstopRemind.getParent()).setVisibility(View.VISIBLE);
				((TextView) ((RelativeLayout)iv_WaterstopRemind.getParent()).getChildAt(0)).setText("停气通知");
				
				User = new GasUser();//用户实例，在添加使用；
				
				break;
			
			default:
				finish();
				break;
		}
    }
    
    protected void showWaiting() {
		// Reuses a dialog that is already showing instead of stacking a second one.
		if(pdialog!=null && pdialog.isShowing()){
			pdialog.setTitle("请稍候...");
		}else{
			pdialog = MyProgressDialog.show(this, "请稍候...",true,false);
		}
	}
	
	protected void stopWaiting() {
		if(pdialog!=null) {
			pdialog.dismiss();
			// Nulled so the next showWaiting creates a new dialog.
			pdialog = null;
		}
	}
	/**
	 * 设置开关样式；
	 * @param when
	 * @param isOn
	 */
	public void setSwitch(ImageView when,boolean isOn){

		if(isOn)
			when.setImageResource(R.drawable.switch_on);
		
		else
			when.setImageResource(R.drawable.switch_off);
	}
	
	
/**
 * One Toast is reused, so a new message replaces the visible text instead of queuing behind it.
 */
private void showToast(CharSequence text){
		
        if(mToast == null){
        	mToast = Toast.makeText(this, text,Toast.LENGTH_SHORT);
        	mToast.setGravity(Gravity.CENTER, 0, 0);
        }else{
        	mToast.setText(text);
        }
        
        mToast.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		// Hardware back behaves like the back label, reporting RESULT_USERCANCEL and closing;
		// other keys return false.
		switch ( keyCode ){
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_USERCANCEL);
				back();
				ret = true;
				break;
		}
		
		return ret;
	}
	
	private void back(){
		// Cancels and drops a running request before finishing so it is not left attached to the
		// closed screen.
		if(mAsyncTask!=null){
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		stopWaiting();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Walks the extras keys allpayuser0, allpayuser1 and onward until the first missing one.
	 * Example: with entries A and B, checking B matches at n=1 and returns true; checking C
	 * reaches the missing allpayuser2 and returns false. Entries after a gap in the numbering are
	 * never seen.
	 */
	public boolean isUserExist(String userNum){
		
		
		BasePayUser payuser = null;
		
		int n = 0;
		boolean value =false;
		while(true){
		 payuser=	(BasePayUser) bund.getSerializable("allpayuser"+n);	
		if(payuser==null){
	           value = false;
			   break;
		}
		   n++;
		  if(userNum.equals(payuser.getUserNum())){
			  value = true;
			  break;
		  }	
		}
		
		return value;
	}
}
