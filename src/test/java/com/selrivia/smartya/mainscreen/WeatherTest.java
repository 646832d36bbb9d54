/*
 * Follows the weather card from the home carousel to WeatherActivity, changes the area on
 * LocationChooseActivity, and checks that both the weather page and the home card show the new
 * area's data. The area is shared through InfoSaveUtil's saved location number. Each screen picks
 * it up only after it is paused, resumed and given time to fetch again.
 */
package com.selrivia.smartya.mainscreen;

import static com.selrivia.smartya.mainscreen.Ui.text;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.config.InfoSaveUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherTest {
	@Rule
	public Servers servers = new Servers();

	@Test
	public void weatherPageShowsForecastAndIndexesAndFollowsTheChosenArea() throws Exception {
		ActivityController<MainActivity> main = Ui.login("13900139000", "qwe456");
		// Page 1 of the carousel is the weather card; page 0 is a copy of the last ad.
		View card = Ui.pages(main.get()).get(1);
		card.performClick();
		ActivityController<WeatherActivity> page = Ui.open(WeatherActivity.class, 1500);
		WeatherActivity w = page.get();
		assertEquals("22", text(w, R.id.weather_temp));
		assertEquals("小雨", text(w, R.id.weather_weather));
		assertEquals("湿度78% 东南风4-5 级", text(w, R.id.weather_wind));
		assertEquals("28°", text(w, R.id.weather_forecast2_high));
		assertEquals("阵雨", text(w, R.id.weather_forecast3_weather));
		assertEquals("紫外线指数", text(w, R.id.weather_index2_name));

		w.findViewById(R.id.weather_location_img).performClick();
		LocationChooseActivity choose = Ui.open(LocationChooseActivity.class, 100).get();
		ViewGroup rows = Ui.list(choose, R.id.list_choosed_layout);
		assertEquals(8, rows.getChildCount());
		// The first of the eight areas carries the selection mark.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.loc_choose_item_img).getVisibility());
		assertEquals("汉源", text(rows.getChildAt(3), R.id.loc_choose_item_data));
		rows.getChildAt(3).performClick();
		// Choosing a row saves its location number and finishes the chooser at once.
		assertTrue(choose.isFinishing());
		assertEquals("101271704", InfoSaveUtil.getLocationNum());

		// The weather page reads the saved area when it resumes, so a pause and resume plays the
		// return from the chooser.
		page.pause().resume();
		Screens.settle(1500);
		assertEquals("汉源", text(w, R.id.weather_location_text));
		assertEquals("27", text(w, R.id.weather_temp));
		main.pause().resume();
		Screens.settle(1500);
		// The card is looked up again after the resume instead of reusing the earlier reference.
		card = Ui.pages(main.get()).get(1);
		assertEquals("汉源", text(card, R.id.weather_location));
		assertEquals("31°/21°", text(card, R.id.main_home_weather_temp));
	}
}
