/*
 * Lets the user pick a city for the weather widget. On each resume it lists the popular cities
 * from a resource array that the city database also contains; typing in the search box runs a LIKE
 * query and shows either a result list or a failure message. Tapping an item in either list
 * broadcasts the city's name and code to the launcher package and closes the activity. Item views
 * must carry a LocationTag, which onItemClick reads.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.widget.baidu.weather.db.ForecastCacheHelper;
import com.baidu.launcher.ui.widget.baidu.weather.model.CityItem;
import com.baidu.launcher.ui.widget.baidu.weather.util.LocationUtil;
import com.baidu.launcher.ui.widget.baidu.weather.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetLocationActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {

	private static Logger logger = Logger.getLogger(SetLocationActivity.class.getName());

	private EditText searchInput;
	private GridView popularGrid;
	private SearchCityAdapter searchAdapter;
	private ListView searchList;
	private TextView searchFailText;
	private ImageView autoLocateButton;
	private ImageButton backButton;
	private PopularCityAdapter popularAdapter;

	private List<CityItem> popularCities = new ArrayList<CityItem>();

	/**
	 * Joins one exact-match term per condition with OR; for example, field name and conditions {A,
	 * B} give name like 'A' OR name like 'B'. An empty array gives an empty string.
	 */
	private String buildLikeClause(String field, String[] conditions) {
		StringBuilder clause = new StringBuilder();
		for (String condition : conditions) {
			if (clause.length() > 0) {
				clause.append(" OR ");
			}
			clause.append(field).append(" like '").append(condition).append("'");
		}
		return clause.toString();
	}

	private void loadPopularCities() {
		// Cleared first because onResume calls this again each time, and a new adapter is built
		// over the refreshed list.
		popularCities.clear();

		String[] popularCityNames = this.getResources().getStringArray(R.array.popular_cities);
		String whereClause = buildLikeClause(LocationUtil.getNameColumn(), popularCityNames);

		List<ContentValues> popularCityValues = ForecastCacheHelper.cityList(this).queryValues(whereClause);
		Map<String, String> map = new HashMap<String, String>();

		for (ContentValues cityValues : popularCityValues) {
			String locationCode = cityValues.getAsString("locationCode");
			String locationName = cityValues.getAsString(LocationUtil.getNameColumn());

			// If the query returns the same name twice, the code from the last row wins.
			map.put(locationName, locationCode);
		}

		// Iterates over the resource array rather than the query rows, so the grid keeps the
		// resource order and leaves out names the database does not have.
		for (String popularCityName : popularCityNames) {
			if (map.containsKey(popularCityName)) {
				String locationCode = map.get(popularCityName);
				CityItem cityItem = new CityItem(popularCityName, locationCode);

				popularCities.add(cityItem);
			}
		}

		popularAdapter = new PopularCityAdapter(this, 0, popularCities);
		popularGrid.setAdapter(popularAdapter);
	}

	private void searchCities(CharSequence ch) {

		String str = ch.toString();

		if (!str.isEmpty()) {

			popularGrid.setVisibility(View.GONE);
			searchFailText.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);

			// quotes are doubled so the input stays inside the SQL string literal
			String pattern = str.replace("'", "''");

			String searchClause = "";
			String orderClause = "";

			// English locales match anywhere in the English name and use no ordering. Input that
			// isPinYin accepts, such as bj, matches from the start of the pinyin or the initials,
			// giving locationNamePinYin LIKE 'bj%' OR locationNameInitials LIKE 'bj%'. Any other
			// input matches anywhere in the local name. Both of these sort by pinyin.
			if (LocationUtil.isEnglishLocale()) {
				searchClause = "locationNameEn LIKE '%" + pattern + "%'";
			}
			else if (LocationUtil.isPinYin(str)) {
				searchClause = "locationNamePinYin LIKE '" + pattern + "%' OR locationNameInitials LIKE '"
							   + pattern + "%'";

				orderClause = "locationNamePinYin ASC";
			}
			else {
				searchClause = "locationName LIKE '%" + pattern + "%'";

				orderClause = "locationNamePinYin ASC";
			}

			Cursor cursor = ForecastCacheHelper.cityList(this).queryCursor(searchClause, orderClause);

			if (cursor != null && cursor.getCount() > 0) {

				// From here the activity manages the cursor and closes it with the activity's
				// lifecycle.
				startManagingCursor(cursor);

				searchAdapter = new SearchCityAdapter(this, R.layout.search_city_list_item, cursor, new String[] {},
														 new int[] {});
				searchList.setAdapter(searchAdapter);
				searchList.setVisibility(View.VISIBLE);

			}
			else {

				// An empty cursor is not managed, so it is closed here.
				if (cursor != null) {
					cursor.close();
				}
				searchList.setVisibility(View.GONE);
				searchFailText.setVisibility(View.VISIBLE);

			}

		}
		else {

			popularGrid.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
			searchFailText.setVisibility(View.GONE);

		}
	}

	/**
	 * Delivers the choice only as a broadcast limited to the launcher package, with both values in
	 * a Bundle under location_update; no activity result is set on this path.
	 */
	void returnLocation(String locationName, String locationCode) {
		Intent intent = new Intent("location_changed_message");
		intent.setPackage("com.baidu.launcher");
		Bundle bundle = new Bundle();
		bundle.putString("location_code", locationCode);
		bundle.putString("location_name", locationName);
		intent.putExtra("location_update", bundle);
		this.sendBroadcast(intent);

		this.finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller sees a
		// cancel.
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_weather_city_list);

		popularGrid = (GridView) findViewById(R.id.popular_list);
		popularGrid.setOnItemClickListener(this);

		searchInput = (EditText) findViewById(R.id.search_city_input);
		searchInput.addTextChangedListener(this);

		searchList = (ListView) findViewById(R.id.search_list);
		searchList.setOnItemClickListener(this);
		searchFailText = (TextView) findViewById(R.id.search_city_fail);

		autoLocateButton = (ImageView) findViewById(R.id.auto_location);
		autoLocateButton.setOnClickListener(new AutoLocateClickListener(this));

		backButton = (ImageButton) findViewById(R.id.set_back);
		backButton.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shared by the popular grid and the search list; items with no tag are ignored.
		LocationTag tag = (LocationTag) view.getTag();

		if (tag != null) {

			Log.d("###", "onItemClick,locationName=" + tag.getLocationName() + ",code=" + tag.getLocationCode());

			returnLocation(tag.getLocationName(), tag.getLocationCode());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		loadPopularCities();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		searchCities(s);
	}
}
