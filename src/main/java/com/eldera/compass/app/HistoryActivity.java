/*
 * Shows saved locations in two HistoryFragment tabs, built with newInstance(0) and newInstance(1)
 * and labelled tab_name_0 and tab_name_1. onCreate reads every history row from MyDataBase, trims
 * the list to 50 entries and tells the fragments to refresh through an Observable held by the
 * pager adapter. The fragments reach the database, the pager and the refresh through the SysData
 * methods. They report a chosen place through searchNotify, which returns it to the caller and
 * finishes. Search box text goes to whichever fragment is current, and switching tabs clears that
 * query.
 */
package com.eldera.compass.app;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldera.compass.model.MyDataBase;
import com.eldera.compass.object.HistoryObject;
import com.eldera.compass.utils.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, SysData{
	private final String TAG = getClass().toString();
	private Toolbar toolbar;
	protected String locationName = "";

	private Context context;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private TabLayout tabLayout;
	private MyDataBase db;
	private Cursor cursor;
	private DLog log = new DLog();
	private ArrayList<HistoryObject> historyList = new ArrayList<>();
	private ArrayList<HistoryObject> favoriteList = new ArrayList<>();
	/**
	 * Rows beyond this count are dropped by initHistory.
	 */
	private final int DATA_MAX_SIZE = 50;
	private MenuItem searchItem;
	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		context = this;
		db = new MyDataBase(context);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter must exist before initHistory, whose updateFragments call goes through
		// viewPagerAdapter, and before setupWithViewPager reads its titles.
		setupViewPager(viewPager);

		initHistory();

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// Runs after setupWithViewPager, which creates the two tabs that getTabAt(0) and
		// getTabAt(1) expect.
		setupTabIcons();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.history_menu, menu);
		initSearchActionbar(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// switchSearch(false) sets the result and finishes, and the caller receives
			// Switch_Search as false.
			case R.id.action_find_coodinate:
				switchSearch(false);
				finish();
				break;
			// The Up button returns to MainActivity through backMainActivity.
			case android.R.id.home:
				backMainActivity();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void initSearchActionbar(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.search_history_hint));

		if (null != searchView) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change is trimmed and sent to the current tab's fragment, so the filter
				// follows the text as it is typed.
				log.e(TAG, "onQueryTextChange: " + newText);
				((HistoryFragment)viewPagerAdapter.getItem(viewPager.getCurrentItem())).updateSearchQuery(newText.trim());
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Here u can get the value "query" which is entered in the
				// search box.
				log.e(TAG, "onQueryTextSubmit: " + query);
				// Returning false lets the SearchView run its default submit action.
				return false;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
	}


	private void setupTabIcons() {
		View tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView tabText = (TextView) tabOne.findViewById(R.id.text);
		ImageView img = (ImageView) tabOne.findViewById(R.id.icon_img);
		tabText.setText(R.string.tab_name_0);
		img.setImageResource(R.drawable.ic_history_white);
		tabLayout.getTabAt(0).setCustomView(tabOne);

		View tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView tabText2 = (TextView) tabTwo.findViewById(R.id.text);
		ImageView img2 = (ImageView) tabTwo.findViewById(R.id.icon_img);
		tabText2.setText(R.string.tab_name_1);
		img2.setImageResource(R.drawable.ic_favorite_white);
		tabLayout.getTabAt(1).setCustomView(tabTwo);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Clears the query of the fragment that is now current, then drops focus and
				// collapses the search action so the box starts empty on the new tab.
				log.e("changed tab");
				((HistoryFragment)viewPagerAdapter.getItem(viewPager.getCurrentItem())).updateSearchQuery("");
				searchView.clearFocus();
				searchItem.collapseActionView();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});

	}

	private void setupViewPager(ViewPager viewPager) {
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPagerAdapter.addFrag(HistoryFragment.newInstance(0), getString(R.string.tab_name_0));
		viewPagerAdapter.addFrag(HistoryFragment.newInstance(1), getString(R.string.tab_name_1));
		viewPager.setAdapter(viewPagerAdapter);
	}

	/**
	 * Observable notifies only when its changed flag is set, so this subclass sets the flag on
	 * every notifyObservers call.
	 */
	public class fragmentObserver extends Observable {
		@Override
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}
	}

	@Override
	public MyDataBase getDatabase() {
		return db;
	}

	@Override
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void updateFragments() {
		viewPagerAdapter.updateFragments();
	}

	@Override
	public void searchNotify(double latitude, double longtitude) {
		log.e(TAG, latitude + " -- " + longtitude + " <history 2");
		search(latitude, longtitude);
	}

	/**
	 * Holds the two fragments and their titles in parallel lists indexed by tab position.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();
		private Observable observers = new fragmentObserver();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			// A fragment is registered as an observer when getItem first returns it; Observable
			// skips an observer it already holds, so repeated calls add it only once.
			if (mFragmentList.get(position) instanceof Observer) {
				observers.addObserver((Observer) mFragmentList.get(position));
			}
			return mFragmentList.get(position);
		}

		/**
		 * After a recreate the pager shows the fragments that the FragmentManager restored, not the
		 * ones made in setupViewPager, so the list keeps whichever instance is really shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragmentList.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		/**
		 * Notifies every fragment registered through getItem; a fragment that getItem has not yet
		 * returned is not told.
		 */
		public void updateFragments() {
			observers.notifyObservers();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Called from onCreate on the main thread, so runOnUiThread runs the block at once. Rows are
	 * read in cursor order into historyList. A row whose latitude or longitude does not parse
	 * throws, and the catch then skips the remaining rows, the trim and the refresh.
	 */
	private void initHistory() {
		historyList.clear();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					cursor = db.getHistoryData();
					if (cursor != null && cursor.getCount() != 0) {
						String latStr, longStr, addressName, timeStr;
						int favorite, stt;
						HistoryObject object;
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							latStr = cursor.getString(cursor.getColumnIndex(MyDataBase.latitude));
							longStr = cursor.getString(cursor.getColumnIndex(MyDataBase.longitude));
							addressName = cursor.getString(cursor.getColumnIndex(MyDataBase.address_name));
							timeStr = cursor.getString(cursor.getColumnIndex(MyDataBase.time_record));
							favorite = cursor.getInt(cursor.getColumnIndex(MyDataBase.favorite));
							stt = cursor.getInt(cursor.getColumnIndex(MyDataBase.stt));
							log.e("stt = " + stt);
							object = new HistoryObject(stt, timeStr, addressName, Double.valueOf(latStr), Double.valueOf(longStr), favorite);
							historyList.add(object);
						}
					}

					// Trim the list to the maximum size, deleting non-favorite entries from the database
					int index;
					HistoryObject item;
					// Removes entries from the end until 50 remain, e.g. 53 rows drop indexes 52,
					// 51 and 50. Each removed entry is deleted from the database unless its
					// favorite value is 1, so favorites leave only the list.
					while (DATA_MAX_SIZE < historyList.size()) {
						index = historyList.size() - 1;
						item = historyList.get(index);
						if (item.getFavorite() != 1) {
							db.deleteHistoryItem(item);
						}
						historyList.remove(index);
					}
					// Tells the fragments registered so far to reload their data.
					updateFragments();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is kept in a field so it can be closed here, before the database itself is
		// closed.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is brought forward with CLEAR_TOP.
		super.onBackPressed();
		backMainActivity();
	}

}
