/*
 * Backs a searchable city spinner that has two modes, switched by the inherited filtered flag. In
 * collapsed mode it shows exactly one row: the selected city, looked up in the database by id or
 * by localized name within the current country, or the placeholder entry when the lookup misses.
 * findIndexExpanded switches to expanded mode by loading every city of the country, putting the
 * placeholder first, and handing the result to the superclass. After that, lookups search the
 * loaded items with indexOfWrapped. setCountryId returns the adapter to collapsed mode and clears
 * the selection. Every query is scoped to countryId, which starts as Navigator.countryId.
 */
package pk.meltatec.spinner;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.CitiesDao;
import pk.meltatec.sync.database.IdWrapper;
import pk.meltatec.sync.database.NameWrapper;

public class CityAdapter extends SearchableAdapter {

	/**
	 * Holds only the placeholder unless setCities supplies another list. getCities adds the
	 * placeholder lazily because its label needs getContext.
	 */
	private List<Cities> cities = new ArrayList<Cities>();
	/**
	 * Holds at most the one selected city and is cleared whenever the selection changes.
	 */
	private List<Cities> selectedCities = new ArrayList<Cities>();
	private Cities selectedCity, matchedCity;
	private String selectedCityId;
	private String countryId = Navigator.countryId;
	
	public CityAdapter(Context context) {
		this(context, R.layout.row_spn);
	}

	public CityAdapter(Context context, int resource) {
		super(context, resource, new ArrayList<>());
	}

	public List<Cities> getCities() {
    	
		// placeholder entry shown before a city is chosen
		if(cities.size() < 1)
		{
			// The placeholder carries id -100, and its label is the localized "select" and "city"
			// strings joined by a space.
			cities.add(new Cities(Long.valueOf(-100), getContext().getString(R.string.select) + " " + getContext().getString(R.string.city)));
		}
		
		return cities;
    }
	
	@Override
	public Object getItem(int position) {

		return getCityAt(position);
	}

	/** The cities that a selection by id or name picks from. */
	public void setCities(List<Cities> cities) {
		this.cities = cities;
	}

	/**
	 * List.indexOf calls IdWrapper's equals on each city. On a miss it falls back to index 0,
	 * which is the placeholder unless setCities supplied a list without one. It returns 0 because
	 * the collapsed adapter has only one row.
	 */
	private int selectCityById(String id) {
		
		int index = getCities().indexOf(new IdWrapper(id));
		selectedCity = getCities().get(index > -1 ? index : 0);
		selectedCities.clear();
		selectedCities.add(selectedCity);
		notifyDataSetChanged();
		return 0;
	}
	
	private int selectCityByName(String name) {
		
		int index = getCities().indexOf(new NameWrapper(name));
		selectedCity = getCities().get(index > -1 ? index : 0);
		selectedCities.clear();
		selectedCities.add(selectedCity);
		notifyDataSetChanged();
		return 0;
	}
	
	public String getCountryId() {
		
		return countryId == null ? "" : countryId;
	}
	
	public void setCountryId(String countryId) {
		this.countryId = countryId;
		// Clearing filtered makes the next findIndexExpanded reload the cities for the new
		// country.
		filtered = false;
		selectedCity = null;
		selectedCities.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public String getIdAt(int position) {
		
		// In expanded mode the id comes from the superclass items and is cached in selectedCityId.
		// In collapsed mode it is the selected city's id, or "" when nothing is selected.
		if(filtered)
		{
			selectedCityId = ((Cities) super.getItem(position)).get_id().toString();
			return selectedCityId;
		}
		
		return selectedCity != null ? selectedCity.get_id().toString() : "";
	}

	@Override
	public String getTextAt(int position) {
		
		if(filtered)
			return ((Cities) super.getItem(position)).toString(Navigator.getLanguageCode());
		
		return selectedCity != null ? selectedCity.toString(Navigator.getLanguageCode()) : "";
	}

	@Override
	public int getCount() {
		
		// Collapsed mode reports a single row, which is the selection or an empty Cities.
		return filtered ? super.getCount() : 1;
	}
	
	public Cities getCityAt(int position) {

		if(filtered)
			return (Cities) super.getItem(position);
		
		return selectedCity == null ? new Cities() : selectedCity;
	}

	@Override
	public int findIndexExpanded(String name) {

		int index = -1;
		
		// Only the first call builds the list. Later calls leave the items as they are and return
		// -1, but they still mark the adapter selectable.
		if(!filtered)
		{
			filtered = true;
			// The Navigator result is copied into a new ArrayList, and the placeholder is inserted
			// at position 0 of that copy.
			List<Cities> allCities = new ArrayList<Cities>(Navigator.getCitiesByCountry(getContext(), getCountryId()));
			allCities.addAll(0, getCities());
			setItems(allCities);
			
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
			// On a database hit the city becomes the selection and index 0. On a miss,
			// selectCityById picks from the in-memory list, usually the placeholder, and also
			// returns 0.
			selectedCity = findCity(getContext(), id);
			
			if(selectedCity != null)
			{
				selectedCities.clear();
				selectedCities.add(selectedCity);
				notifyDataSetChanged();
				index = 0;
			}
			else
			{
				index = selectCityById(id);
			}
		}
		
		return index;
	}

	@Override
	public int findIndexByName(String name) {

		// Expanded mode resolves the name to a city in the database and then searches the items by
		// that city's id. It returns 0 when the name is unknown, and it records the hit in
		// matchedCity without touching selectedCity.
		if(filtered)
		{
			int index = 0;
			matchedCity = findCityByName(getContext(), name);
			
			if(matchedCity != null)
			{
				index = indexOfWrapped(matchedCity.get_id().toString(), 1);
			}
			
			return index;
		}

		// index stays 0 whether the name is found in the database or falls back to
		// selectCityByName.
		int index = 0;
		selectedCity = findCityByName(getContext(), name);
		
		if(selectedCity != null)
		{
			selectedCities.clear();
			selectedCities.add(selectedCity);
			notifyDataSetChanged();
		}
		else
		{
			index = selectCityByName(name);
		}
		
		return index;
	}
	
	public Cities findCity(Context context, String cityId) {
		
		// The city id and getCountryId() are bound as ? parameters, so a city is found only inside
		// the current country.
		String query = "WHERE " + CitiesDao.Properties._id.columnName + " = ? AND " + CitiesDao.Properties.Country_id.columnName + " = ?";
		List<Cities> list = DatabaseSync.getSession(context).getCitiesDao().queryRawCreate(query, String.valueOf(cityId), getCountryId()).list();
		
		if(list.size() > 0)
			return list.get(0);
			
		return null;
	}

	private Cities findCityByName(Context context, String cityName) {

		String column = CitiesDao.Properties.Name.columnName;

		// The column follows the language: Name_ar for "ar", Name_ur for "ur", and Name otherwise.
		// For example, with "ur" active, an English city name will not match.
		if(Navigator.getLanguageCode().equals("ar"))
		{
			column = CitiesDao.Properties.Name_ar.columnName;
		}
		else if(Navigator.getLanguageCode().equals("ur"))
		{
			column = CitiesDao.Properties.Name_ur.columnName;
		}
		
		String query = "WHERE " + column + " = ? " + "AND " + CitiesDao.Properties.Country_id.columnName + " = ?";
		
		List<Cities> list = DatabaseSync.getSession(context).getCitiesDao().queryRawCreate(query, String.valueOf(cityName), getCountryId()).list();
		
		if(list.size() > 0)
			return list.get(0);
			
		return null;
	}
}
