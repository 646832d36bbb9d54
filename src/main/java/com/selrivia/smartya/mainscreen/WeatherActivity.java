/*
 * Shows current weather, up to three daily forecasts and two weather indices for the selected
 * location, all read from shared fields on SmartyaApp. onCreate draws whatever is already cached.
 * Each onResume starts a GetWeatherTask that refills those shared fields for the location code at
 * selectedLocationIndex and redraws on success. The location icon opens LocationChooseActivity;
 * coming back from it runs onResume again, so the new selection is fetched then.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.CurWeather;
import com.selrivia.smartya.content.Forecast;
import com.selrivia.smartya.content.WeatherForm;
import com.selrivia.smartya.content.WeatherIndex;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.XUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherActivity extends HomePageActivity {

	private View backtext;
	/**
	 * Only one fetch is tracked at a time; updateWeather cancels the old one before starting
	 * another.
	 */
	private GetWeatherTask getWeatherTask;
	private TextView weatherLocationTextView;
	private View locationChangeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		
		backtext = findViewById(R.id.weather_text);
		weatherLocationTextView = (TextView) findViewById(R.id.weather_location_text);
		locationChangeView = findViewById(R.id.weather_location_img);
				
		backtext.setOnClickListener(mOnClickListener);
		locationChangeView.setOnClickListener(mOnClickListener);
		setWeatherView();
	}

	

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are told apart by reference against the fields set in onCreate.
			if(v == backtext){
				finish();
			}else if(v == locationChangeView){
				Intent intent = new Intent(WeatherActivity.this,LocationChooseActivity.class);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void onResume(){
		super.onResume();
		updateWeather();
	}
	private void setWeatherView(){
		// The location label is set even when no current weather is cached; arrayLocation and
		// arrayLocationNum share selectedLocationIndex.
		weatherLocationTextView.setText(SmartyaApp.getInstance().arrayLocation[SmartyaApp.getInstance().selectedLocationIndex]);
			CurWeather cur = SmartyaApp.getInstance().mCurweather;
			List<Forecast> forecasts =  SmartyaApp.getInstance().mForecasts;
			List<WeatherIndex> weatherindexs =  SmartyaApp.getInstance().mWeatherindexs;
			// With no current weather nothing else is drawn; forecasts and weatherindexs are
			// dereferenced only inside this branch.
			if(cur != null){
				ImageView weather_icon = (ImageView)findViewById(R.id.weather_icon);
				ImageView weather_forecast1_img = (ImageView)findViewById(R.id.weather_forecast1_img);
				ImageView weather_forecast2_img = (ImageView)findViewById(R.id.weather_forecast2_img);
				ImageView weather_forecast3_img = (ImageView)findViewById(R.id.weather_forecast3_img);
				TextView weather_temp = (TextView)findViewById(R.id.weather_temp);
				TextView weather_weather = (TextView)findViewById(R.id.weather_weather);
				TextView weather_wind = (TextView)findViewById(R.id.weather_wind);
				
				TextView weather_index1_name = (TextView)findViewById(R.id.weather_index1_name);
				TextView weather_index1_level = (TextView)findViewById(R.id.weather_index1_level);
				TextView weather_index1_content = (TextView)findViewById(R.id.weather_index1_content);
				
				TextView weather_index2_name = (TextView)findViewById(R.id.weather_index2_name);
				TextView weather_index2_level = (TextView)findViewById(R.id.weather_index2_level);
				TextView weather_index2_content = (TextView)findViewById(R.id.weather_index2_content);
				
				TextView weather_week1 = (TextView)findViewById(R.id.weather_week1);
				TextView weather_forecast1_high = (TextView)findViewById(R.id.weather_forecast1_high);
				TextView weather_forecast1_low = (TextView)findViewById(R.id.weather_forecast1_low);
				TextView weather_forecast1_weather = (TextView)findViewById(R.id.weather_forecast1_weather);
								
				TextView weather_week2 = (TextView)findViewById(R.id.weather_week2);
				TextView weather_forecast2_high = (TextView)findViewById(R.id.weather_forecast2_high);
				TextView weather_forecast2_low = (TextView)findViewById(R.id.weather_forecast2_low);
				TextView weather_forecast2_weather = (TextView)findViewById(R.id.weather_forecast2_weather);
				
				TextView weather_week3 = (TextView)findViewById(R.id.weather_week3);
				TextView weather_forecast3_high = (TextView)findViewById(R.id.weather_forecast3_high);
				TextView weather_forecast3_low = (TextView)findViewById(R.id.weather_forecast3_low);
				TextView weather_forecast3_weather = (TextView)findViewById(R.id.weather_forecast3_weather);
							
				// Each slot below is filled only if the list has that many entries; unused slots
				// keep their layout contents.
				int forecastsindex = forecasts.size();
				Calendar c = Calendar.getInstance();
				// Day names use the GMT+8 zone, not the device zone, and c moves forward one day
				// before each later slot.
				c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				
				if(forecastsindex > 0){
					String d1 = "周"+XUtils.getWeek(c);
					weather_week1.setText(d1);
					// Only the first forecast sets the large icon and the main weather text.
					int resid = getcurresid(forecasts.get(0));
					weather_icon.setBackgroundResource(resid);
					weather_forecast1_img.setBackgroundResource(resid);
					weather_weather.setText(WeatherForm.getName(forecasts.get(0).dayid));
					// Only the first slot turns an empty day temperature into "--"; later slots
					// append "°" to whatever daytemp holds.
					if(forecasts.get(0).daytemp.isEmpty()){
						weather_forecast1_high.setText("--");
					}else{
						weather_forecast1_high.setText(forecasts.get(0).daytemp+"°");
					}
					weather_forecast1_low.setText(forecasts.get(0).nighttemp+"°");
					weather_forecast1_weather.setText(WeatherForm.getName(forecasts.get(0).dayid));
					
				}
				if(forecastsindex > 1){
					c.add(Calendar.DATE, 1);
					String d2 = "周"+XUtils.getWeek(c);
					weather_week2.setText(d2);
					int resid = getcurresid(forecasts.get(1));

					weather_forecast2_img.setBackgroundResource(resid);
					weather_forecast2_high.setText(forecasts.get(1).daytemp+"°");
					weather_forecast2_low.setText(forecasts.get(1).nighttemp+"°");
					weather_forecast2_weather.setText(WeatherForm.getName(forecasts.get(1).dayid));
				}
				if(forecastsindex > 2){
					c.add(Calendar.DATE, 1);
					String d3 = "周"+XUtils.getWeek(c);
					weather_week3.setText(d3);
					int resid = getcurresid(forecasts.get(2));

					weather_forecast3_img.setBackgroundResource(resid);
					weather_forecast3_high.setText(forecasts.get(2).daytemp+"°");
					weather_forecast3_low.setText(forecasts.get(2).nighttemp+"°");
					weather_forecast3_weather.setText(WeatherForm.getName(forecasts.get(2).dayid));
				}

				String temp =cur.temperature;
				weather_temp.setText(temp);
				// winddirection and wind index the WindDirct and WindLevel tables directly, so
				// both must be in range; humidity 60 gives "湿度60% " followed by the two table
				// entries.
				String wind = "湿度"+cur.humidity+"% "
						+WeatherForm.WindDirct[cur.winddirection]
						+WeatherForm.WindLevel[cur.wind];
				weather_wind.setText(wind);
				
				int index = weatherindexs.size();
				if(index > 0){
					weather_index1_name.setText(weatherindexs.get(0).name);
					weather_index1_level.setText(weatherindexs.get(0).level);
					weather_index1_content.setText(weatherindexs.get(0).content);
				}
				if(index > 1){
					weather_index2_name.setText(weatherindexs.get(1).name);
					weather_index2_level.setText(weatherindexs.get(1).level);
					weather_index2_content.setText(weatherindexs.get(1).content);
				}
		}
	}
	private void updateWeather(){
		if(getWeatherTask != null){
			// cancel(true) asks the old task to stop, interrupting its thread if it is running, so
			// its result does not redraw over the newer fetch.
			getWeatherTask.cancel(true);
			getWeatherTask = null;
		}
		getWeatherTask = new GetWeatherTask();
		getWeatherTask.execute(SmartyaApp.getInstance().arrayLocationNum[SmartyaApp.getInstance().selectedLocationIndex]);
	}
	
	private class GetWeatherTask extends MAsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread and writes the shared SmartyaApp fields. It records the
			// location code and empties both lists. It then passes the current-weather object and
			// the emptied lists to NetWorking.getweather, whose Integer result becomes the status.
			SmartyaApp.getInstance().weatherLocationNum = params[0];
			SmartyaApp.getInstance().mForecasts.clear();
			SmartyaApp.getInstance().mWeatherindexs.clear();
			return NetWorking.getweather(params[0], 
					SmartyaApp.getInstance().mCurweather, 
					SmartyaApp.getInstance().mForecasts,
					SmartyaApp.getInstance().mWeatherindexs);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skips the redraw when the postExecuteFinished flag is already set or the task was
			// cancelled.
			if(postExecuteFinished)
				return;
			if(isCancelled())
				return;
			// Any status above 200 shows a failure toast; 200 or less redraws from the shared
			// fields.
			if(result > 200){
				Toast.makeText(WeatherActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
			}else{
				setWeatherView();
			}
		}
	}
	// maps the weather id to a drawable id counted from the first weather icon
	int getcurresid(Forecast forecast){
		int resid;
		// A dayid of -1 falls back to nightid with the other base. Id 53 is shifted down by 21 in
		// both branches, so dayid 53 gives 2130837866 + 53 - 21 = 2130837898.
		if(forecast.dayid == -1){
			resid = 2130837675+forecast.nightid;
			if(forecast.nightid == 53){
				resid =  resid -21;
			}
			
		}else{
			resid = 2130837866+forecast.dayid;
			if(forecast.dayid == 53){
				resid =  resid -21;
			}
		}
		return resid;
	}
}
