/*
 * Backs a country spinner that shows country codes, uses the row_spn_out_of layout, and has no
 * placeholder entry. In collapsed mode it reports one row, the country last found by id or by
 * code. Expanded mode loads all countries from Navigator and marks the adapter not selectable. In
 * collapsed mode, a lookup that misses leaves selectedCountry null and returns -1, so the row
 * shows an empty Countries.
 */
package pk.meltatec.spinner;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.CountriesDao;

public class CountryAdapter2 extends SearchableAdapter {

	/**
	 * Refilled with just the matched country after each successful collapsed lookup.
	 */
	private List<Countries> countries = new ArrayList<Countries>();
	private Countries selectedCountry;
	
	public CountryAdapter2(Context context) {
		this(context, R.layout.row_spn_out_of);
	}

	public CountryAdapter2(Context context, int resource) {
		super(context, resource, new ArrayList<>());
	}
	
	@Override
	public Object getItem(int position) {

		return getCountryAt(position);
	}

	@Override
	public String getIdAt(int position) {
		
		return filtered ? ((Countries) super.getItem(position)).get_id().toString() : selectedCountry != null ? selectedCountry.get_id().toString() : "";
	}

	@Override
	public String getTextAt(int position) {
		
		// Both modes display the country code rather than a localized name.
		return filtered ? ((Countries) super.getItem(position)).getCountry_code() : selectedCountry != null ? selectedCountry.getCountry_code() : "";
	}

	@Override
	public int getCount() {
		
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
			// No placeholder is prepended here, unlike CountryAdapter.
			setItems(Navigator.getAllCountries(getContext()));
			index = indexOfWrapped(name, 1);
		}
		
		// This adapter marks the expanded list as not selectable.
		setSelectable(false);
		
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
			// selectedCountry takes the lookup result even when it is null, which clears an
			// earlier selection.
			selectedCountry = Navigator.findCountryById(getContext(), id);
			
			if(selectedCountry != null)
			{
				countries.clear();
				countries.add(selectedCountry);
				notifyDataSetChanged();
				index = 0;
			}
		}
		
		return index;
	}

	@Override
	public int findIndexByName(String code) {

		int index = -1;
		
		if(filtered)
		{
			index = indexOfWrapped(code, 2);
		}
		else
		{
			selectedCountry = findCountryByCode(getContext(), code);
			
			if(selectedCountry != null)
			{
				countries.clear();
				countries.add(selectedCountry);
				notifyDataSetChanged();
				index = 0;
			}
		}
		
		return index;
	}

	private Countries findCountryByCode(Context context, String code) {
		
		// only countries that have cities
		String query = "WHERE " + CountriesDao.Properties.Cities_count.columnName + " > " + "0" + " AND " + CountriesDao.Properties.Country_code.columnName + " = ?";
		List<Countries> list = DatabaseSync.getSession(context).getCountriesDao().queryRawCreate(query, String.valueOf(code)).list();
		
		if(list.size() > 0)
			return list.get(0);
			
		return null;
	}
}
