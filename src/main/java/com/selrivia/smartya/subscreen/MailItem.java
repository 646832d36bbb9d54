/*
 * Turns a MayorMailbox entry into a list row showing its title, summary and formatted time. A tap
 * opens MayorMailBoxDetailActivity with the entry's JSON.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.MayorMailbox;
import com.selrivia.smartya.mainscreen.MayorMailBoxDetailActivity;
import com.selrivia.smartya.util.XUtils;

import org.json.JSONObject;

public class MailItem {
	private Context context;
	/**
	 * JSON of the entry last given to createMailView. The listener reads it at click time, so each
	 * MailItem serves a single row.
	 */
	private JSONObject jobj;

	public MailItem(Context context) {
		this.context = context;
	}

	public View getMailView(MayorMailbox m) {
		View v = createMailView(m);
		v.setOnClickListener(new MOnClickListener());
		return v;
	}

	private View createMailView(MayorMailbox m) {
		View v = LayoutInflater.from(context).inflate(R.layout.mail_item, null);
		TextView title = (TextView) v.findViewById(R.id.mail_item_title);
		TextView time = (TextView) v.findViewById(R.id.mail_item_time);
		TextView content = (TextView) v.findViewById(R.id.mail_item_text);
		title.setText(m.title);
		content.setText(m.summary);
		time.setText(XUtils.getDateString(m.time));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		jobj = m.jobj;

		return v;
	}

	private class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					MayorMailBoxDetailActivity.class);
			// The full entry travels as a string extra named "context".
			intent.putExtra("context", jobj.toString());
			context.startActivity(intent);

		}
	}
}
