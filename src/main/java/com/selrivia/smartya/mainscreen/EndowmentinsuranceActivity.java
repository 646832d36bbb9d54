/*
 * Looks up an endowment insurance record by ID code and shows it. onCreate wires the back and
 * search-again views and adds a search panel from createSearchView into main_layout. A valid code
 * opens a progress dialog and starts searchTask, whose background step fills the shared info
 * object through NetWorking.endowmentinsurance, using the user and session IDs from SmartyaApp. On
 * a 200 result the panel is removed, the search-again view appears and updateview copies info into
 * the four text views. Clicking search-again builds and adds a fresh panel rather than reusing the
 * old one.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Endowmentinsurance;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EndowmentinsuranceActivity extends HomePageActivity {
	
	private FrameLayout main_layout = null;
	private TextView accountview = null;
	private TextView balanceview = null;
	private TextView premonthview = null;
	private TextView duedateview = null;
	private View backtext = null;
	private View searchAgainView = null;
	
	private EditText idcodeEditText = null;
	private View searchStart = null;
	private View searchView = null;
	
	private Endowmentinsurance info = null;
	private Dialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endowmentinsurance);
		
		backtext = this.findViewById(R.id.endowmentinsurance_text);
		backtext.setOnClickListener(mOnClickListener);
		
		searchAgainView = this.findViewById(R.id.endowmentinsurance_find);
		searchAgainView.setOnClickListener(mOnClickListener);
		// Hidden until a search succeeds; onPostExecute shows it and the click handler hides it
		// again.
		searchAgainView.setVisibility(View.INVISIBLE);
		
		accountview = (TextView)this.findViewById(R.id.endowmentinsurance_account);
		balanceview = (TextView)this.findViewById(R.id.endowmentinsurance_balance);
		premonthview = (TextView)this.findViewById(R.id.endowmentinsurance_pre_month_check);
		duedateview = (TextView)this.findViewById(R.id.endowmentinsurance_due_date);
		
		main_layout = (FrameLayout)this.findViewById(R.id.endowmentinsurance_layout);
		// The panel sits on top of the result views inside the FrameLayout until a 200 result
		// removes it.
		searchView = createSearchView();
		main_layout.addView(searchView);
	}
	
	/**
	 * Inflates a new panel on each call, starting its own Timer and attaching new listeners; the
	 * caller must add the returned view to the layout.
	 */
	private View createSearchView(){
		View v = LayoutInflater.from(this).inflate(R.layout.social_search, null, false);

		searchStart = v.findViewById(R.id.search_btn);
		searchStart.setOnClickListener(mOnClickListener);

		idcodeEditText = (EditText) v.findViewById(R.id.search_edit);
		idcodeEditText.requestFocus();
			
		// show the soft keyboard once the view is laid out
		final Timer timer = new Timer();  
        // The task runs once, 500 ms after scheduling, on the Timer's own thread rather than the
        // UI thread, and then ends that thread.
        timer.schedule(new TimerTask() {
            @Override  
            public void run() {  
                    InputMethodManager inputManager =   
                    		(InputMethodManager) idcodeEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                    inputManager.showSoftInput(idcodeEditText, 0);  
                    timer.cancel();
            }  
        }, 500);
        
		// Replaces the shared mOnClickListener set on this button just above, so a search click
		// runs this handler instead.
		searchStart.setOnClickListener(new View.OnClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				String code = idcodeEditText.getText().toString();
				if(XUtils.checkIdcode(EndowmentinsuranceActivity.this, code)){
					// pd must be set before the task starts because onPostExecute dismisses it.
					pd =  MyProgressDialog.show(EndowmentinsuranceActivity.this, true, false);
					(new searchTask()).execute(code);
				}				
			}			
		});
		
		idcodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is rechecked. On a rejected character, the first rejected character
				// is removed, and that deletion runs this check again on the shorter text.
				if(!XUtils.checkEachChar(s.toString())){
					Toast.makeText(EndowmentinsuranceActivity.this, "身份证格式错误", Toast.LENGTH_SHORT).show();
					// i walks forward while single characters pass; if the first two pass and the
					// third fails, i stops at 2 and delete(2, 3) removes the third.
					int i = 0;
					while (XUtils.checkEachChar(String.valueOf(s.charAt(i)))) i++;
					s.delete(i, i + 1);
				}
			}
		});
				
		return v;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Views are compared by identity with the stored fields; clicks from any other view
			// are ignored.
			if(v==backtext){
				finish();
			}else if(v==searchAgainView){
				searchAgainView.setVisibility(View.INVISIBLE);
				// The old panel was removed on success, so a fresh one takes its place and
				// searchView now points at it.
				searchView = createSearchView();
				main_layout.addView(searchView);
			}
		}		
	};
	
	/**
	 * Reads the fields that the last successful search filled in the background; it is called only
	 * after a 200 result.
	 */
	private void updateview(){
		accountview.setText(info.identification);
		balanceview.setText(info.balance);
		premonthview.setText(info.pre_month_check);
		duedateview.setText(info.due_date);
	}
	
	private class searchTask extends MAsyncTask<String,Void,Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// info is created once and reused, so each search writes into the same object that
			// updateview reads.
			if(info == null) info = new Endowmentinsurance();			
			return NetWorking.endowmentinsurance(params[0],info,SmartyaApp.
					getInstance().getPersonalinfo().getUId(), SmartyaApp.
					getInstance().getPersonalinfo().getSId());
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// The dialog is dismissed before the early return, so it closes even when the result
			// is ignored.
			pd.dismiss();
			super.onPostExecute(result);
			// Skips UI updates when the task was cancelled or when MAsyncTask's
			// postExecuteFinished flag is set.
			if (isCancelled()||postExecuteFinished) return ;
			switch(result){
			case 200:
				main_layout.removeView(searchView);
				searchAgainView.setVisibility(View.VISIBLE);
				updateview();
				break;
			// Any status other than 200 leaves the search panel in place and shows a failure
			// toast.
			default:
				Toast.makeText(EndowmentinsuranceActivity.this, "查询信息失败", Toast.LENGTH_SHORT).show();
				;
			}
		}
		
	}

}
