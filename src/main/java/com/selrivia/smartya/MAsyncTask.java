/*
 * AsyncTask base for requests that handles two shared status codes after the request finishes.
 * Status 206 logs the user out and opens the login screen, and status 0 shows a network-failure
 * toast. Both set postExecuteFinished so that subclasses can skip their own handling.
 */
package com.selrivia.smartya;

import android.os.AsyncTask;

/**
 * 在执行AsyncTask时，需要判断请求的返回值，并做出相对的操作
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class MAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	
	protected boolean postExecuteFinished = false;
	
	@Override
	protected void onPostExecute(Result status) {
		// 206：登录失效
		if((Integer)status == 206)
		{
			SmartyaApp.getInstance().logoutAndStartLogin();
			postExecuteFinished = true;
		}
		// 0：网络连接失败
		else if((Integer)status == 0)
		{
			SmartyaApp.getInstance().showNetfail();
			postExecuteFinished = true;
		}
	}
}
