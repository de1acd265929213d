/*
 * Backs a nationality spinner that shows a single row until it is expanded. While filtered is
 * false, getCount reports 1 and every getter works from selectedCountry, or from a blank Countries
 * when nothing is chosen. findIndexById and findIndexByName fill selectedCountry from the
 * database, or fall back to the placeholder entry. findIndexExpanded switches to the full country
 * list with the placeholder prepended at position 0, and later lookups search that list through
 * indexOfWrapped. Row text is the nationality in Arabic, Urdu or the default language, picked by
 * the current language code.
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
import pk.meltatec.sync.database.NameWrapper;

public class CountryAdapter3 extends SearchableAdapter {    //Countries
    /**
     * Row shown in collapsed mode; it stays null until a lookup succeeds or the placeholder
     * fallback runs.
     */
    private Countries selectedCountry;
    private List<Countries> placeholderList = new ArrayList<>();
    private List<Countries> selectedList = new ArrayList<>();
    private String selectedId;

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    public CountryAdapter3(final Context context) {
        this(context, R.layout.row_spn);
    }

    public CountryAdapter3(final Context context, final int layoutRes) {
        super(context, layoutRes, new ArrayList<Countries>());
    }

    @Override
    public int getCount() {
        // Collapsed mode reports exactly one row even with nothing selected, so the spinner always
        // has a row to draw.
        return filtered ? super.getCount() : 1;
    }

    public Countries getCountry(int position) {
        Countries item;
        if (filtered) {
            item = (Countries) super.getItem(position);
        } else {
            if (selectedCountry == null) {
                // A fresh empty Countries stands in when nothing is selected, so in collapsed mode
                // callers never receive null.
                item = new Countries();
            } else {
                item = selectedCountry;
            }
        }
        return item;
    }

    @Override
    public String getIdAt(int position) {
        String id;
        if (filtered) {
            selectedId = ((Countries) super.getItem(position)).get_id().toString();
            id = selectedId;
        } else {
            // Returns an empty string rather than null when nothing is selected, so the base class
            // isPlaceholder returns false for it.
            id = selectedCountry != null ? selectedCountry.get_id().toString() : "";
        }
        return id;
    }

    @Override
    public String getTextAt(int position) {
        String text;
        if (filtered) {
            // Language code "ar" picks the Arabic nationality and "ur" the Urdu one; any other
            // code uses the default field.
            String languageCode = Navigator.getLanguageCode();
            if (languageCode.equals("ar")) {
                text = getCountry(position).getNationality_ar();
            } else if (languageCode.equals("ur")) {
                text = getCountry(position).getNationality_ur();
            } else {
                text = getCountry(position).getNationality();
            }
        } else {
            if (selectedCountry != null) {
                String languageCode = Navigator.getLanguageCode();
                if (languageCode.equals("ar")) {
                    text = selectedCountry.getNationality_ar();
                } else if (languageCode.equals("ur")) {
                    text = selectedCountry.getNationality_ur();
                } else {
                    text = selectedCountry.getNationality();
                }
            } else {
                text = "";
            }
        }
        return text;
    }

    private List<Countries> getPlaceholderList() {
        // Built lazily because the label needs getContext(). The size check keeps the list to one
        // entry, whose id -100 is the value the base class treats as the placeholder.
        if (placeholderList.size() < 1) {
            placeholderList.add(new Countries((long) -100, getContext().getString(R.string.select_nationaltiy)));
        }
        return placeholderList;
    }

    @Override
    public int findIndexExpanded(String name) {
        int value = -1;
        if (!filtered) {
            // The flag is set before loading, so once expanded a repeat call skips the reload,
            // only re-enables selection and returns -1.
            filtered = true;
            List _items = Navigator.getAllCountriesByNationality(getContext());
            // The placeholder goes to index 0, which is the row getView tints with the hint colour
            // while filtered.
            _items.addAll(0, getPlaceholderList());
            setItems(_items);
            value = indexOfWrapped(name, 1);
        }
        setSelectable(true);
        return value;
    }

    @Override
    public int findIndexById(String id) {
        int value;
        if (filtered) {
            value = indexOfWrapped(id, 1);
        } else {
            // In collapsed mode the id is resolved against the database, and a match replaces the
            // single row, reported as position 0.
            selectedCountry = Navigator.findCountryById(getContext(), id);
            if (selectedCountry != null) {
                selectedList.clear();
                selectedList.add(selectedCountry);
                notifyDataSetChanged();
                value = 0;
            } else {
                value = selectDefault(id);
            }
        }
        return value;
    }

    private int selectDefault(String id) {
        int index = getPlaceholderList().indexOf(1);
        if (index <= -1) {
            index = 0;
        }
        // The index is forced into range, so with the one-entry placeholder list this always
        // selects the placeholder, and the method always returns 0.
        selectedCountry = getPlaceholderList().get(index);
        selectedList.clear();
        selectedList.add(selectedCountry);
        notifyDataSetChanged();
        return 0;
    }

    @Override
    public int findIndexByName(String name) {
        int value;
        if (filtered) {
            value = indexOfWrapped(name, 2);
        } else {
            selectedCountry = queryByNationality(getContext(), name);
            if (selectedCountry != null) {
                selectedList.clear();
                selectedList.add(selectedCountry);
                notifyDataSetChanged();
                value = 0;
            } else {
                value = selectByName(name);
            }
        }
        return value;
    }

    private int selectByName(String name) {
        int index = getPlaceholderList().indexOf(new NameWrapper(name));
        if (index <= -1) {
            index = 0;
        }
        selectedCountry = getPlaceholderList().get(index);
        selectedList.clear();
        selectedList.add(selectedCountry);
        notifyDataSetChanged();
        return 0;
    }

    private Countries queryByNationality(Context context, final String str_nationality) {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds a raw WHERE clause with a bound ? parameter, so the nationality text is passed as
        // an argument and not spliced into the SQL.
        stringBuilder.append("WHERE ").append(CountriesDao.Properties.Nationality.columnName).append(" = ?");
        List<Countries> countriesList = DatabaseSync.getSession(context).getCountriesDao().queryRawCreate(stringBuilder.toString(), str_nationality).list();
        // Only the first matching row is used; null when nothing matches, which sends
        // findIndexByName to the placeholder fallback.
        return countriesList.size() > 0 ? countriesList.get(0) : null;
    }
}
