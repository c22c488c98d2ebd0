/*
 * Drives the main screen: a list view showing the current data source, a slide-out menu of
 * available sources, a filter popup and a banner ad. Source selection lives in
 * ORNApplicationState, which is handed across configuration changes through
 * onRetainNonConfigurationInstance and getLastNonConfigurationInstance. Selecting a source updates
 * the title bar, the right-hand button and the list adapter. The exception is the digital pride
 * card source, which instead opens the activation notice or DigitalPrideCardActivity. The filter
 * popup is a small state machine over _whichFilter (root, distance, categories), served by one
 * adapter and one click listener. Category choices are staged in _selectedCategories and reach the
 * data source only through SaveSelectedCategories.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.talsanex.outrightnow.ORNCobrandedApp;

import java.util.HashSet;
import java.util.Set;

/** This is the main activity for the app. 
 * <ul>
 * <li> The central list view displays the current data source.
 * <li> Pull out menu is used to switch between data sources.
 * </ul>
 */
public class MainActivity extends Activity {
	/**
	 * Null until the object cache has loaded categories; the categories page shows a single
	 * loading row while it is null.
	 */
	private ORNAPIAllCategories _allCategories;
	private ORNApplicationState _ornState;
	
	private AdView _adView;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. If categories arrive while the
	 * categories page is showing, the staged selection is rebuilt from the new list and the rows
	 * are redrawn.
	 */
	private BroadcastReceiver _categoriesChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_allCategories = ORNAPIObjectCache.GetInstance().GetCategories();
			if (_whichFilter == WHICH_FILTER_CATEGORIES) {
				SelectDefaultCategories();
				
				/* The categories have loaded so we can note the changes
				 * now as they should be displayed in the list.
				 */
				_filterListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
              
        // Non-null only after a configuration change, when onRetainNonConfigurationInstance handed
        // over the previous state. The menu is opened only on a fresh start.
        _ornState = (ORNApplicationState) getLastNonConfigurationInstance();
        if (_ornState == null) {
        	_ornState = new ORNApplicationState(this);
        	findViewById(R.id.menuPopupLayout).setVisibility(View.VISIBLE);
        }
        // The retained state had its context cleared before being handed over, so it must be
        // re-attached to this activity instance.
        _ornState.SetMainActivityContext(this);
        
        // Select and display the possibly most recently activated previous source
        SelectDataSource(-1);
        
        // Set up the menu list.
        ListView menuListView = (ListView) findViewById(R.id.menuPopupListView);
        menuListView.setAdapter(_ornState.listAdapter);
        menuListView.setOnItemClickListener(_menuClickListener);

        // Set up the filter list.
        ListView filterListView = (ListView) findViewById(R.id.filterPopupListView);
        filterListView.setAdapter(_filterListAdapter);
        filterListView.setOnItemClickListener(_filterClickListener);
        
        // Read once here; later loads arrive through the broadcast receiver registered next.
        _allCategories = ORNAPIObjectCache.GetInstance().GetCategories();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(_categoriesChangedReceiver, new IntentFilter(ORNAPIObjectCache.CATEGORIES_UPDATED_NOTIFICATION));
        
        String pubId = ORNCobrandedApp.appCobrand.GetAdMobPublisherId();
        _adView = new AdView(this, AdSize.BANNER, pubId);
       
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.adsLayout);
        layout1.addView(_adView);
       
        AdRequest adRequest = new AdRequest();
        _adView.loadAd(adRequest);
        
        // Show the registration page if the user is not registered.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                	// Runs off the main thread. Any exception is swallowed so the registration
                	// check cannot crash the screen. The check is skipped when it has already been
                	// done today.
                	RegistrationManager registrationManager = new RegistrationManager(MainActivity.this);
                	
                	if(!registrationManager.isRegistrationCheckedToady()) //don't check if already checked today
                		if(!registrationManager.isUserRegistered()){
                			Intent intent = new Intent(MainActivity.this, ActivationNotifcationActivity.class);
                			startActivity(intent);
                		}
                } catch (Exception e) {
                	
                }
            }
        });
        thread.start();
        // Runs after SelectDataSource(-1), so the default source is shown first and then possibly
        // replaced by the discount source.
        loadDiscountView();
	}
	
	private void loadDiscountView() {
		   
		    // The flag is set only by the back button of DigitalPrideCardActivity. The first
		    // source whose full title contains "discount", case-insensitively, is selected and the
		    // menu is hidden. If no title matches, the default source stays.
		    Boolean isBackFromDigitalPride = getIntent().getBooleanExtra(DigitalPrideCardActivity.BackFromDigitalKey, false);
		  if (isBackFromDigitalPride){
			  
			  for (int i=0; i< _ornState.availableDataSources.size(); i++ ) {
			      
			        if (_ornState.availableDataSources.get(i).GetFullTitle().toLowerCase().contains("discount")){
			            SelectDataSource(i);     
			            // Close the menu in case it is open.		
						findViewById(R.id.menuPopupLayout).setVisibility(View.INVISIBLE);
			            return;
			        }
			       
			        
			    }
		  }
		  
		}


	@Override
    protected void onResume() {
        // Favorites can change in other activities, so only the favorites source reloads on
        // resume.
        if (_ornState.currentDataSource instanceof ORNFavoriteDataSource) {
            // Update the display in case favorites changed while we were off doing other things.
            _ornState.currentDataSource.ReloadData();
        }
        
		super.onResume();
	}
	
	@Override
    public void onDestroy() {
        if (_adView != null) {
            _adView.destroy();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(_categoriesChangedReceiver);
        if (_ornState != null) {
        	// During a configuration change, onRetainNonConfigurationInstance runs first and sets
        	// _ornState to null. The retained state therefore skips this Reset, which runs only on
        	// a real teardown.
        	_ornState.Reset();
        }
        super.onDestroy();
    }
	
    @Override
    public Object onRetainNonConfigurationInstance() {
        ORNApplicationState obj = _ornState;
        // Detaches the retained state so it does not keep a reference to the activity being
        // destroyed.
        _ornState.SetMainActivityContext(null);
        _ornState = null;
        return obj;
    }
	
	/**
	 * Callback to toggle the visibility of the menu.
	 * @param v
	 */
    public void onMenu(View v) {	
    	// Closing the filter popup first also commits a pending category selection.
    	CloseFilterMenuIfOpen();
        
        View menuView = findViewById(R.id.menuPopupLayout);
		if (menuView.getVisibility() == View.VISIBLE) {
			menuView.setVisibility(View.INVISIBLE);
		} else {
			menuView.setVisibility(View.VISIBLE);
		}
    }
    
    public void onFilter(View v) {
        View menuView = findViewById(R.id.menuPopupLayout);
        View filterView = findViewById(R.id.filterPopupLayout);
        
    	menuView.setVisibility(View.INVISIBLE);
    	
    	// For sources that cannot filter, this button acts as Refresh, matching the label set in
    	// SelectDataSource. Sources that can do neither have the button hidden.
    	if (!_ornState.currentDataSource.CanFilter()) {
    		if (_ornState.currentDataSource.CanRefresh()) {
    			_ornState.currentDataSource.Refresh();
    		}
    	} else {
        	if (filterView.getVisibility() == View.VISIBLE) {
        		CloseFilterMenuIfOpen();
        	} else {
        		// Each opening starts at the root page and re-reads categories in case they loaded
        		// after the last opening.
        		ResetFilterToRoot();
        		_allCategories = ORNAPIObjectCache.GetInstance().GetCategories();
            	filterView.setVisibility(View.VISIBLE);
        	}
    	}
    }

	private void SelectDataSource(int index) {
		// -1 means keep the current source and only redraw it. It falls back to index 0 only when
		// nothing is selected yet. For example, on first launch the current source is null, so
		// source 0 is selected; after a rotation the retained source is redrawn without being
		// reselected.
		if (index == -1 && _ornState.currentDataSource == null)
			index = 0;
		
		if (index != -1)
			_ornState.SelectDataSource(index);

		// Make sure app is registered before showing the Digital Card
		if (!(_ornState.currentDataSource instanceof ORNDigitalPridetCard)) {
			// Update the title bar.
			TextView titleTextView = (TextView) findViewById(R.id.titlebarTextView);
			// A title bitmap replaces the text title. Otherwise the image is cleared so a previous
			// source's bitmap does not linger.
			Bitmap titleBitmap = _ornState.currentDataSource.GetTitleBitmap();
			ImageView titleImageView = (ImageView) findViewById(R.id.titlebarImageView);
			if (titleBitmap != null) {
				titleImageView.setImageBitmap(titleBitmap);
				titleTextView.setText("");
			} else {
				titleImageView.setImageBitmap(null);
				titleTextView.setText(_ornState.currentDataSource.GetTitle());
			}

			Button rightButton = (Button) findViewById(R.id.filterButton);
			if (rightButton != null) {
				rightButton.setVisibility(View.VISIBLE);
				// Filter takes precedence over Refresh, the same order onFilter uses when the
				// button is pressed.
				if (_ornState.currentDataSource.CanFilter()) {
					rightButton.setText("Filter");
				} else if (_ornState.currentDataSource.CanRefresh()) {
					rightButton.setText("Refresh");
        		} else {
        			rightButton.setVisibility(View.INVISIBLE);
        		}
			}

			// Update the list view.
			ListView listView = (ListView) findViewById(R.id.listView);
			// The data source itself serves as the list adapter and also supplies the row click
			// listener.
			listView.setAdapter(_ornState.currentDataSource);
			listView.setOnItemClickListener(_ornState.currentDataSource.clickListener);
		} else {

			try {

				// The card source does not replace the list. An unregistered user gets the
				// activation notice; a registered one gets the card screen with member ID, email
				// and zip code from RegistrationManager.
				boolean isRegistered = (new RegistrationManager(this)).isUserRegistered();

				if (!isRegistered) {
					Intent intent = new Intent(this, ActivationNotifcationActivity.class);
					overridePendingTransition(0, 0);
					startActivity(intent);
				}else
				{
					
					Intent intent = new Intent(this, DigitalPrideCardActivity.class);
				
					RegistrationManager registrationManager = new RegistrationManager(getApplicationContext());
					intent.putExtra(DigitalPrideCardActivity.MemberIdKey,
							registrationManager.getMemberId());
					intent.putExtra(DigitalPrideCardActivity.EmailKey,
							registrationManager.getEmail());
					intent.putExtra(DigitalPrideCardActivity.ZipCodeKey,
							registrationManager.getZipCode());
					overridePendingTransition(0, 0);
					startActivity(intent);
				}

			} catch (Exception e) {
				// A RegistrationManager failure is only printed, and no screen is opened.
				e.printStackTrace();
			}
		}
	}

	// Menu goes here.
	private AdapterView.OnItemClickListener _menuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// The menu row position is used directly as the index into the state's list of
			// sources.
			SelectDataSource(pos);
			
			// Close the menu in case it is open.		
			findViewById(R.id.menuPopupLayout).setVisibility(View.INVISIBLE);
		}
	};
	
	// Filter goes here.
	private int _whichFilter = WHICH_FILTER_ROOT;
	/**
	 * Root rows map to pages as pos + 1: row 0 gives DISTANCE (1) and row 1 gives CATEGORIES (2).
	 * These values must keep that order.
	 */
	private static final int WHICH_FILTER_ROOT = 0;
	private static final int WHICH_FILTER_DISTANCE = 1;
	private static final int WHICH_FILTER_CATEGORIES = 2;
	/**
	 * Distances offered, in miles. Values of 15000 or more are displayed as "All".
	 */
	private int[] _filterDistances = {5, 50, 500, 15000};
	
	private BaseAdapter _filterListAdapter = new BaseAdapter() {				
		@Override
		public int getCount() {
			// Rows per page: the root page has 2, the distance page has 4, and the categories page
			// has one loading row or two fixed rows ("Done", "All") plus one per category. For
			// example, 10 categories give 12 rows.
			int ret = 0;
			if (_whichFilter == WHICH_FILTER_ROOT) {
				ret = 2;
			} else if (_whichFilter == WHICH_FILTER_DISTANCE) {
				ret = _filterDistances.length;
			} else if (_whichFilter == WHICH_FILTER_CATEGORIES) {
				if (_allCategories == null) {
					ret = 1;
				} else {
					ret = _allCategories.sortedPlaceCategories.size() + 2;
				}
			}
			return ret;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// One cell layout serves every page, so recycled views are reused across page
				// switches.
				v = vi.inflate(R.layout.filter_text_cell_view, null);
			}
			
			String str1 = "";
			String str2 = "";
			boolean checkmark = false;
			if (_whichFilter == WHICH_FILTER_ROOT) {
				if (pos == 0) {
					// Filter by Distance.
					int miles = _ornState.currentDataSource.GetSearchDistance();
					str1 = "Distance";
					// For example, a distance of 1 gives "Up to 1 mile" and 50 gives "Up to 50
					// miles".
					str2 = String.format("Up to %d mile%s", miles, miles == 1 ? "" : "s");
				} else if (pos == 1) {
	            	// Filter by Categories.
					str1 = "Categories";
	            	Set<Integer> curSelectedCategories = _ornState.currentDataSource.GetSearchCategories();
						// A null selection on the data source means no category restriction and is
						// shown as "All"; otherwise the count of selected categories is shown.
						if (curSelectedCategories == null)
							str2 = "All";
						else {
							str2 = Integer.toString(curSelectedCategories.size());
						}
				}				
			} else if (_whichFilter == WHICH_FILTER_DISTANCE) {
				if (_filterDistances[pos] >= 15000) {
					str1 = "All";
				} else {
					str1 = String.format("%d mile%s", _filterDistances[pos], _filterDistances[pos] == 1 ? "" : "s");
				}				
			} else if (_whichFilter == WHICH_FILTER_CATEGORIES) {
				if (_allCategories == null) {
					str1 = "Loading... Please wait...";
				} else if (pos == 0) {
				   	str1 = "Done Selecting Categories";
				} else if (pos == 1) {
						// "All" is checked only when the staged set has as many entries as there
						// are categories.
						str1 = "All";
						
						// Display selected if All displayed and if all are selected.
						if (_selectedCategories.size() == _allCategories.sortedPlaceCategories.size())
							checkmark = true;
						else
							checkmark = false;
					} else {
					// Category rows are offset by the two fixed rows, so pos 2 is the first sorted
					// category.
					ORNAPICategory category = _allCategories.sortedPlaceCategories.get(pos-2);
						str1 = category.categoryName.Value();
						
						// Display a check mark on the category if it is selected.
						checkmark = _selectedCategories.contains(category.categoryId.Value());
					}
			}
			TextView tv1 = (TextView) v.findViewById(R.id.text1View);
			TextView tv2 = (TextView) v.findViewById(R.id.text2View);
			ImageView checkmarkView = (ImageView) v.findViewById(R.id.checkmarkImageView);
			// INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
			// checked.
			checkmarkView.setVisibility(checkmark ? View.VISIBLE : View.INVISIBLE);
			tv1.setText(str1);
			tv2.setText(str2);
				
			return v;
		}
		
	};

	/**
	 * Staged selection for the categories page. It is null until SelectDefaultCategories runs with
	 * loaded categories.
	 */
	private HashSet<Integer> _selectedCategories = null;
	private AdapterView.OnItemClickListener _filterClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {	
			if (_whichFilter == WHICH_FILTER_ROOT) {
           		// The tapped root row becomes the page, and category staging is seeded when
           		// entering the categories page.
           		_whichFilter = pos + 1;
	           	_filterListAdapter.notifyDataSetChanged();
	           	
           		if (_whichFilter == WHICH_FILTER_CATEGORIES) {
           			SelectDefaultCategories();
           		}
			} else if (_whichFilter == WHICH_FILTER_DISTANCE) {
				// A distance applies at once and closes the popup; onFilter resets the page to
				// root on the next opening.
				_ornState.currentDataSource.SetSearchDistance(_filterDistances[pos]);
				
				// Close filter menu.
				findViewById(R.id.filterPopupLayout).setVisibility(View.INVISIBLE);
			} else if (_whichFilter == WHICH_FILTER_CATEGORIES) {
				if (pos == 0) {
					// "Done" tries to save and then returns to the root page with the popup still
					// open. An empty selection only triggers the toast, and the source is left
					// unchanged.
					SaveSelectedCategories();
					_whichFilter = WHICH_FILTER_ROOT;
				} else if (pos == 1) {
					// User clicked on "All"
					
					// If all is already selected, toggle to unselect all.
					if (_selectedCategories.size() == _allCategories.sortedPlaceCategories.size())
						_selectedCategories.clear();
					else {
						// Clicked All, so select all.
						for (ORNAPICategory cat : _allCategories.sortedPlaceCategories) {
							// "All" toggles: if every category is already staged, it clears the
							// set; otherwise it adds them all, and the set ignores duplicates.
							_selectedCategories.add(cat.categoryId.Value());
						}
					}	
				} else {
					// Toggle selection of the category
					ORNAPICategory cat = _allCategories.sortedPlaceCategories.get(pos - 2);
					// Any other row toggles its own category in the staged set.
					Integer catId = cat.categoryId.Value();
					if (_selectedCategories.contains(catId)) {
						_selectedCategories.remove(catId);
					} else {
						_selectedCategories.add(catId);
					}
				}
				_filterListAdapter.notifyDataSetChanged();
			}
		}
	};	
	
	private void ResetFilterToRoot() {
		_whichFilter = WHICH_FILTER_ROOT;
		_filterListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Seeds the staged set from the data source. A null selection, meaning no restriction, becomes
	 * every category, so all rows start checked.
	 */
	private void SelectDefaultCategories() {
		if (_allCategories == null) {
			_selectedCategories = null;
		} else {
			_selectedCategories = new HashSet<Integer>();
			Set<Integer> currentSelection = _ornState.currentDataSource.GetSearchCategories();
			if (currentSelection == null) {
				for (ORNAPICategory cat : _allCategories.sortedPlaceCategories) {
					_selectedCategories.add(cat.categoryId.Value());
				}
			} else {
				_selectedCategories.addAll(currentSelection);
			}
		}
	}
	
	/**
	 * Writes the staged selection to the data source. An empty selection is refused with a toast.
	 * A full selection is stored as null so that "all" matches the unrestricted default. For
	 * example, 5 of 5 categories store null, and 3 of 5 store the set.
	 */
	private void SaveSelectedCategories() {
		if (_allCategories == null) {
			// do nothing.
		} else if (_selectedCategories == null || _selectedCategories.size() == 0) {
			Toast.makeText(MainActivity.this, "Select at least one category.", Toast.LENGTH_SHORT).show();
		} else {
			if (_selectedCategories.size() == _allCategories.sortedPlaceCategories.size()) {
				_ornState.currentDataSource.SetSearchCategories(null);
			} else {
				_ornState.currentDataSource.SetSearchCategories(_selectedCategories);
			}
		}
	}
	
	/**
	 * Also called from onMenu, so opening the menu while the categories page is showing commits
	 * the staged selection.
	 */
	private void CloseFilterMenuIfOpen() {
		View filterView = findViewById(R.id.filterPopupLayout);
		
		// If the filter menu is open, close it.
    	if (filterView.getVisibility() == View.VISIBLE) {
    		filterView.setVisibility(View.INVISIBLE);
    		
			if (_whichFilter == WHICH_FILTER_CATEGORIES) {
				// Closing the menu on the category page saves the selection.
				SaveSelectedCategories();
			}
    	}
	}
}
