/*
 * Inflates the discovery screen once and routes taps on its seven entry layouts. Five of them open
 * an activity directly. Game charge builds a JSON parameter with getParameter and launches
 * GameChargeActivity through XFaceLibLauncher. The entertainment entry only shows a toast.
 */
package com.selrivia.smartya.subscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.selrivia.smartya.R;
import com.selrivia.smartya.mainscreen.AccumulationfundActivity;
import com.selrivia.smartya.mainscreen.EndowmentinsuranceActivity;
import com.selrivia.smartya.mainscreen.InfoAnnouncementActivity;
import com.selrivia.smartya.mainscreen.MedicalinsuranceActivity;
import com.selrivia.smartya.mainscreen.NewsActivity;
import com.selrivia.xface.lib.GameChargeActivity;
import com.polyvi.xface.lib.XFaceLibLauncher;

public class MainDiscoveryView extends MView {
	
	/**
	 * These fields are kept so onClick can tell the entries apart by reference.
	 */
	private View localNewsView;
	private View infoNotificationView;
	private View gameChargeLayout;
	private View entertainmentLayout;

	private View accumulationfundView;
	private View medicalinsuranceView;
	private View endowmentinsuranceView;

	private View v;

	public MainDiscoveryView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// Inflation and wiring happen only on the first call, so listeners are attached once and
		// later calls return the same View.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.main_discovery,
					null);
			initView();
		}
		return v;
	}

	@Override
	public void updateView() {
	}

	/**
	 * Requires v to be inflated first. It finds the seven layouts by id and gives all of them the
	 * shared listener; an id absent from main_discovery would make the setOnClickListener calls
	 * throw.
	 */
	private void initView() {
		localNewsView = v.findViewById(R.id.discovery_layout1);
		infoNotificationView = v.findViewById(R.id.discovery_layout2);
		gameChargeLayout = v.findViewById(R.id.discovery_layout5);
		entertainmentLayout = v.findViewById(R.id.discovery_layout6);		
		accumulationfundView = v.findViewById(R.id.discovery_layout8);
		medicalinsuranceView = v.findViewById(R.id.discovery_layout9);
		endowmentinsuranceView = v.findViewById(R.id.discovery_layout10);
		
		localNewsView.setOnClickListener(mOnClickListener);
		infoNotificationView.setOnClickListener(mOnClickListener);
		gameChargeLayout.setOnClickListener(mOnClickListener);
		entertainmentLayout.setOnClickListener(mOnClickListener);
		accumulationfundView.setOnClickListener(mOnClickListener);
		medicalinsuranceView.setOnClickListener(mOnClickListener);
		endowmentinsuranceView.setOnClickListener(mOnClickListener);
	}

	/**
	 * The initializer runs at construction, but it reads the view fields only when a click
	 * happens, after initView has set them.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			
			// The branches are exclusive, and a view that matches none is ignored.
			if(v == localNewsView)
			{
				context.startActivity(new Intent(context,
						NewsActivity.class));
			}else if(v == infoNotificationView)
			{
				context.startActivity(new Intent(context,
						InfoAnnouncementActivity.class));
			}else if(v == gameChargeLayout)
			{
				// The parameter is built even when the context check below fails.
				String parameter = getParameter("gameCharge");
				/* Start GameChargeActivity */
				Context vcontext = v.getContext();
				// startXface needs an Activity, so the tap does nothing when the view's context is
				// not one. The other branches start activities through the stored context instead.
				if (vcontext instanceof Activity) {
					Activity activity = (Activity) vcontext;
					XFaceLibLauncher.startXface(activity,
							GameChargeActivity.class, parameter,true);
				}				
			}else if(v == entertainmentLayout)
			{
				// This entry only shows a long toast and starts nothing.
				Toast.makeText(context, "吃喝玩乐，尽在雅安，敬请期待！", Toast.LENGTH_LONG).show();
			}else if(v == accumulationfundView)
			{
				context.startActivity(new Intent(context,
						AccumulationfundActivity.class));
			}else if(v == medicalinsuranceView)
			{
				context.startActivity(new Intent(context,
						MedicalinsuranceActivity.class));
			}else if(v == endowmentinsuranceView)
			{
				context.startActivity(new Intent(context,
						EndowmentinsuranceActivity.class));
			}
		}

	};

	
}
