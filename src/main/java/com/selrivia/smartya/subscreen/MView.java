/*
 * Abstract base for screen sections that supply a View and refresh it. It also builds a JSON
 * launch parameter from the user ids held by SmartyaApp's personal info.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.view.View;

import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Account;

public abstract class MView {
	protected Context context;

	public MView(Context context) {
		this.context = context;
	}

	public abstract View getView();

	public abstract void updateView();
	
	/**
	 * Builds the JSON by concatenation: each id goes between quotes as is, and a null id becomes
	 * the text null. phone stays empty when there is no account. busTicket adds fixed station,
	 * city and actionName values, and gameCharge adds only an actionName. Any other action gets
	 * just the user fields, and isLogin is always true.
	 */
	protected String getParameter(String action) {
		String e_id = SmartyaApp.getInstance().getPersonalinfo()
				.getEId();
		String m_id = SmartyaApp.getInstance().getPersonalinfo().getMId();
		String u_id = SmartyaApp.getInstance().getPersonalinfo().getUId();
		String u_s = SmartyaApp.getInstance().getPersonalinfo().getSId();
		Account account = SmartyaApp.getInstance().getPersonalinfo().getAccount();
		String phone = "";
		if(null != account) {
			phone = account.getPhone();
		}
		if(action.equals("busTicket")) //汽车票
			return "{\"action\" : \""+action+ "\", \"userInfo\" : {\"id\" : \""+ e_id +"\",\"m_id\":\""+ m_id +"\",\"u_id\":\""+ u_id +"\",\"u_s\":\""+ u_s +"\" ,\"phone\":\""+phone+"\",\"busStation\":\"雅安西门汽车站\",\"busCity\":\"雅安市\",\"actionName\":\"汽车票\",\"isLogin\" :true}}";
		else if(action.equals("gameCharge"))
			return "{\"action\" : \""+action+ "\", \"userInfo\" : {\"id\" : \""+ e_id +"\",\"m_id\":\""+ m_id +"\",\"u_id\":\""+ u_id +"\",\"u_s\":\""+ u_s +"\" ,\"phone\":\""+phone+"\",\"actionName\":\"网游直充\",\"isLogin\" :true}}";
		else
			return "{\"action\" : \""+action+ "\", \"userInfo\" : {\"id\" : \""+ e_id +"\",\"m_id\":\""+ m_id +"\",\"u_id\":\""+ u_id +"\",\"u_s\":\""+ u_s +"\" ,\"phone\":\""+phone+"\",\"isLogin\" :true}}";
	}
}
