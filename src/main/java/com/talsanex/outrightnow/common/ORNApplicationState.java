/*
 * Keeps the ordered list of data sources the app offers: one per news cobrand, one per place
 * cobrand, a general places source, a digital pride card, favorites and settings. The list is
 * built in the constructor and rebuilt whenever a location or cobrand notification arrives. Each
 * rebuild reuses existing source objects by matching them, so their state survives. listAdapter
 * shows each source's title, SelectDataSource picks the current one, and Reset resets every source
 * and stops further rebuilds.
 */
package com.talsanex.outrightnow.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsanex.outrightnow.ORNCobrand;
import com.talsanex.outrightnow.ORNCobrandedApp;

import java.util.ArrayList;

public class ORNApplicationState {

	/**
	 * Null until SetMainActivityContext runs; every rebuild passes it on to all sources, including
	 * newly created ones.
	 */
	private Context _mainActivityContext;
	private Context _applicationContext;
	private ORNAPICobrands _cobrands;

	public ORNApplicationState(Context ctx) {
		_applicationContext = ctx.getApplicationContext();
		// Built before the receivers are registered, so the list exists before any notification
		// can arrive.
		UpdateDataSources();

		// Subscribe to location changed notifications so we can
		// update our data if this occurs
		LocalBroadcastManager.getInstance(_applicationContext)
				.registerReceiver(_locationChangedReceiver,
						new IntentFilter(
								ORNLocation.LOCATION_CHANGED_NOTIFICATION));

		LocalBroadcastManager.getInstance(_applicationContext)
				.registerReceiver(_cobrandsChangedReceiver,
						new IntentFilter(
								ORNAPIObjectCache.COBRANDS_UPDATED_NOTIFICATION));
	}
	
	/**
	 * Unregisters both receivers, so later notifications no longer rebuild; the current list stays
	 * in place.
	 */
	public void Reset() {
		for (ORNDataSource ds : availableDataSources) {
			ds.Reset();
		}

		// Unsubscribe from location and cobrand notifications so we stop
		// updating our data if these occur
		LocalBroadcastManager.getInstance(_applicationContext)
				.unregisterReceiver(_locationChangedReceiver);

		LocalBroadcastManager.getInstance(_applicationContext)
				.unregisterReceiver(_cobrandsChangedReceiver);		
	}
	
	private BroadcastReceiver _locationChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UpdateDataSources();
		}
	};

	private BroadcastReceiver _cobrandsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UpdateDataSources();
		}
	};

	/**
	 * Null until SelectDataSource; a rebuild replaces the list but not this field, so it can refer
	 * to a source no longer listed.
	 */
	public ORNDataSource currentDataSource;
	public ArrayList<ORNDataSource> availableDataSources = new ArrayList<ORNDataSource>();

	/**
	 * The index must be within availableDataSources, or get throws.
	 */
	public void SelectDataSource(int index) {
		currentDataSource = availableDataSources.get(index);
		currentDataSource.PrepareToDisplay();
	}

	/**
	 * Reads availableDataSources on every call, so swapping the list and notifying is enough to
	 * refresh the view; items have no object or id of their own.
	 */
	public BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return availableDataSources.size();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A recycled view is assumed to be a TextView made here, so styling is applied only on
			// first creation and only the text is reset.
			TextView tf = (TextView) convertView;
			if (tf == null) {
				tf = new TextView(_applicationContext);
				tf.setTextColor(Color.WHITE);
				tf.setTextSize(24);
				tf.setTypeface(null, Typeface.BOLD);
				tf.setSingleLine();
				tf.setEllipsize(TextUtils.TruncateAt.END);
				tf.setPadding(6, 16, 6, 16);
			}

			ORNDataSource ds = availableDataSources.get(pos);
			tf.setText(ds.GetFullTitle());

			return tf;
		}
	};

	public void SetMainActivityContext(Context ctx) {
		_mainActivityContext = ctx;
		for (ORNDataSource ds : availableDataSources) {
			ds.SetMainActivityContext(ctx);
		}
	}

	/**
	 * Matches on cobrand id value and returns the first news source found, or null.
	 */
	private ORNNewsDataSource FindNewsDatasourceWithNewsCobrand(
			ORNAPINewsCobrand newsCobrand) {
		ORNNewsDataSource newsDs = null;
		for (ORNDataSource ds : availableDataSources) {
			if (ds instanceof ORNNewsDataSource) {
				newsDs = (ORNNewsDataSource) ds;
				if (newsCobrand.cobrandId.Value() == newsDs.GetNewsCobrand()
						.cobrandId.Value()) {
					return newsDs;
				}
			}
		}
		return null;
	}
		
	private ORNPlaceDataSource FindPlaceDatasourceWithPlaceCobrand(
			ORNAPIPlaceCobrand placeCobrand) {
		ORNPlaceDataSource placeDs = null;
		for (ORNDataSource ds : availableDataSources) {
			if (ds instanceof ORNPlaceDataSource) {
				placeDs = (ORNPlaceDataSource) ds;
				// A null cobrand matches only the general places source, which was created with a
				// null cobrand, so it is reused rather than duplicated.
				if( (placeCobrand == null && placeDs.GetPlaceCobrand() == null) || 
					(placeCobrand != null && placeDs.GetPlaceCobrand() != null && placeCobrand.cobrandId.Value() == placeDs.GetPlaceCobrand().cobrandId.Value())) {
					return placeDs;
				}
			}
		}
		return null;
	}

	private ORNSettingsDataSource FindSettingsDataSource() {
		for (ORNDataSource ds : availableDataSources) {
			if (ds instanceof ORNSettingsDataSource) {
				return (ORNSettingsDataSource) ds;
			}
		}
		return null;
	}
	
	private ORNFavoriteDataSource FindFavoriteDataSource() {
		for (ORNDataSource ds : availableDataSources) {
			if (ds instanceof ORNFavoriteDataSource) {
				return (ORNFavoriteDataSource) ds;
			}
		}
		return null;
	}

	/**
	 * Assembles the new list in fixed order: news, place cobrands, general places, pride card,
	 * favorites, settings. Sources the matchers find are reused. Ones not carried over are dropped
	 * without Reset, and the pride card is always created fresh.
	 */
	private void UpdateDataSources() {

		final ORNCobrand cobrand = ORNCobrandedApp.appCobrand;
		// When this is null, both cobrand loops are skipped, leaving at most general places, the
		// pride card, favorites and settings.
		_cobrands = cobrand.GetCobrands();

		ArrayList<ORNDataSource> newDatasources = new ArrayList<ORNDataSource>();

		boolean shouldShowFavorites = false;
		
		if (_cobrands != null) {
			for (ORNAPINewsCobrand newsCobrand : _cobrands.newsCobrands
					.GetValue()) {
				ORNNewsDataSource newsDatasource = FindNewsDatasourceWithNewsCobrand(newsCobrand);
				if (newsDatasource == null) {
					newsDatasource = new ORNNewsDataSource(_applicationContext,
							newsCobrand);
				}
				newDatasources.add(newsDatasource);
			}
		}
		if (_cobrands != null) {
			for (ORNAPIPlaceCobrand placeCobrand : _cobrands.placeCobrands
					.GetValue()) {
				ORNPlaceDataSource placeDatasource = FindPlaceDatasourceWithPlaceCobrand(placeCobrand);
				if (placeDatasource == null) {
					placeDatasource = new ORNPlaceDataSource(
							_applicationContext, placeCobrand);
				}
				newDatasources.add(placeDatasource);
				// Favorites appear only if at least one place source was added.
				shouldShowFavorites = true;
			}
		}
		
		if(cobrand.SupportsPlaces())
		{
			ORNPlaceDataSource placeDatasource = FindPlaceDatasourceWithPlaceCobrand(null);
			if (placeDatasource == null) {
				placeDatasource = new ORNPlaceDataSource(
						_applicationContext, null);
			}
			newDatasources.add(placeDatasource);
			shouldShowFavorites = true;
		}
		
		ORNDigitalPridetCard digitalPrideCard = new ORNDigitalPridetCard(_applicationContext);
		newDatasources.add(digitalPrideCard);
		
		if(shouldShowFavorites)
		{
			ORNFavoriteDataSource favoriteDatasource = FindFavoriteDataSource();
			if (favoriteDatasource == null) {
				favoriteDatasource = new ORNFavoriteDataSource(_applicationContext);
			}
			newDatasources.add(favoriteDatasource);
		}

		ORNSettingsDataSource settingsDatasource = FindSettingsDataSource();
		if (settingsDatasource == null) {
			settingsDatasource = new ORNSettingsDataSource(_applicationContext);
		}
		newDatasources.add(settingsDatasource);
		
		availableDataSources = newDatasources;
		// Tells the list view that the count and titles may have changed.
		listAdapter.notifyDataSetChanged();

		// Hands the stored context to every source, which covers the ones created in this pass.
		SetMainActivityContext(_mainActivityContext);
	}
}
