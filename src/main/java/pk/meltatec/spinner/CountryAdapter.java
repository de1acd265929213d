/*
 * Backs a searchable country spinner with the same two modes as the city adapter, switched by the
 * inherited filtered flag. In collapsed mode it shows one row: the country found through Navigator
 * by id or name, or the placeholder when the lookup misses. findIndexExpanded loads every country
 * by name, puts the placeholder first, and passes the list to the superclass. Later lookups then
 * search those items.
 */
package pk.meltatec.spinner;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.IdWrapper;
import pk.meltatec.sync.database.NameWrapper;

public class CountryAdapter extends SearchableAdapter {

	/**
	 * Filled lazily by getCountries with only the placeholder, since the class has no setter for
	 * it.
	 */
	private List<Countries> countries = new ArrayList<Countries>();
	private List<Countries> selectedCountries = new ArrayList<Countries>();
	private Countries selectedCountry, matchedCountry;
	
	public CountryAdapter(Context context) {
		this(context, R.layout.row_spn);
	}

	public CountryAdapter(Context context, int resource) {
		super(context, resource, new ArrayList<>());
	}

	public List<Countries> getCountries() {
    	
		// placeholder entry shown before a country is chosen
		if(countries.size() < 1)
		{
			// The placeholder carries id -100, and its label is the localized "select" and
			// "country" strings joined by a space.
			countries.add(new Countries(Long.valueOf(-100), getContext().getString(R.string.select) + " " + getContext().getString(R.string.country)));
		}
		
		return countries;
    }
	
	@Override
	public Object getItem(int position) {

		return getCountryAt(position);
	}

	/**
	 * Falls back to the placeholder at index 0 when no entry equals the IdWrapper. It returns 0
	 * for the single collapsed row.
	 */
	private int selectCountryById(String id) {
		
		int index = getCountries().indexOf(new IdWrapper(id));
		selectedCountry = getCountries().get(index > -1 ? index : 0);
		selectedCountries.clear();
		selectedCountries.add(selectedCountry);
		notifyDataSetChanged();
		return 0;
	}
	
	private int selectCountryByName(String name) {
		
		int index = getCountries().indexOf(new NameWrapper(name));
		selectedCountry = getCountries().get(index > -1 ? index : 0);
		selectedCountries.clear();
		selectedCountries.add(selectedCountry);
		notifyDataSetChanged();
		return 0;
	}
	
	@Override
	public String getIdAt(int position) {
		
		// In expanded mode the id is read from the superclass items. In collapsed mode it is the
		// selected country's id, or "" when nothing is selected.
		return filtered ? ((Countries) super.getItem(position)).get_id().toString() : selectedCountry != null ? selectedCountry.get_id().toString() : "";
	}

	@Override
	public String getTextAt(int position) {
		
		return filtered ? ((Countries) super.getItem(position)).toString(Navigator.getLanguageCode()) : selectedCountry != null ? selectedCountry.toString(Navigator.getLanguageCode()) : "";
	}

	@Override
	public int getCount() {
		
		// getFixedCount returns 1, so collapsed mode shows only the selection.
		return filtered ? super.getCount() : getFixedCount();
	}

	private int getFixedCount() {
		
		return 1;
	}
	
	public Countries getCountryAt(int position) {

		if(filtered)
			return (Countries) super.getItem(position);
		
		return selectedCountry == null ? new Countries() : selectedCountry;
	}

	@Override
	public int findIndexExpanded(String name) {

		int index = -1;
		
		if(!filtered)
		{
			filtered = true;
			// The placeholder is added at position 0 of the list Navigator returned, without
			// copying it first.
			List<Countries> allCountries = Navigator.getAllCountriesByName(getContext());
			allCountries.addAll(0, getCountries());
			setItems(allCountries);
			
			index = indexOfWrapped(name, 1);
		}
		
		setSelectable(true);
		
		return index;
	}

	@Override
	public int findIndexById(String id) {

		int index = -1;
		
		if(filtered)
		{
			index = indexOfWrapped(id, 1);
		}
		else
		{
			// On a miss, selectCountryById falls back to the placeholder, so the collapsed row is
			// never left without a selection.
			selectedCountry = Navigator.findCountryById(getContext(), id);
			
			if(selectedCountry != null)
			{
				selectedCountries.clear();
				selectedCountries.add(selectedCountry);
				notifyDataSetChanged();
				index = 0;
			}
			else
			{
				index = selectCountryById(id);
			}
		}
		
		return index;
	}

	@Override
	public int findIndexByName(String name) {

		// In expanded mode, matchedCountry only decides whether to search. The search uses the
		// name with flag 2, and the result is 0 when Navigator knows no country of that name.
		if(filtered)
		{
			int index = 0;
			matchedCountry = Navigator.findCountryByName(getContext(), name);
			
			if(matchedCountry != null)
			{
				index = indexOfWrapped(name, 2);
			}
			
			return index;
		}

		// index stays 0 on both a hit and the fallback through selectCountryByName.
		int index = 0;
		selectedCountry = Navigator.findCountryByName(getContext(), name);
		
		if(selectedCountry != null)
		{
			selectedCountries.clear();
			selectedCountries.add(selectedCountry);
			notifyDataSetChanged();
		}
		else
		{
			index = selectCountryByName(name);
		}
		
		return index;
	}
}
