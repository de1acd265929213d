/*
 * Adapts DataDictionary rows of one type to a searchable spinner that works in two modes, switched
 * by the inherited filtered flag. While collapsed, it reports one row and answers every position
 * with the current selection. That selection is set by the id and name lookups from the database,
 * from getItems() or from the type's default row. The first findIndexExpanded call loads every row
 * of getType(), puts getItems() in front and hands the list to the parent; from then on, positions
 * read the parent's list. Subclasses supply getType() and getItems(), and may narrow the query
 * hooks.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.DataDictionaryLoader;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.DataDictionaryDao;
import pk.meltatec.sync.database.IdWrapper;
import pk.meltatec.sync.database.NameWrapper;
import pk.meltatec.spinner.SearchableAdapter;

public abstract class DictionarySpinnerAdapter extends SearchableAdapter {
    /**
     * This is the row shown while collapsed. It stays null until a lookup or the first read fills
     * it.
     */
    private DataDictionary selected;
    private List<DataDictionary> selectedList = new ArrayList<>();
    /**
     * Holds the last index a lookup found. In collapsed mode it is the index within getItems() or
     * 0, never the shown index, which is always 0.
     */
    private int position;

    /**
     * Subclasses fill these rows lazily in getItems(); nothing here assigns them.
     */
    protected List<DataDictionary> items2;

    public DictionarySpinnerAdapter(Context context) {
        this(context, R.layout.row_spn);
    }

    public DictionarySpinnerAdapter(Context context, int layout) {
        super(context, layout, new ArrayList<>());
    }

    @Override
    public Object getItem(int i) {
        return getDictionaryAt(i);
    }

    /**
     * While collapsed, the index is ignored and the selection is returned. If nothing is selected,
     * the first row of getItems() is used, or the type's default row when that list is empty.
     */
    public DataDictionary getDictionaryAt(int i) {
        if (filtered) {
            return (DataDictionary) super.getItem(i);
        }
        if (selected == null) {
            selected = getItems().size() > 0
                    ? getItems().get(0) : getDefaultDictionary(getContext());
        }
        return selected;
    }

    /**
     * Uses the same collapsed fallback as getDictionaryAt, then returns the row id as a string.
     */
    @Override
    public String getIdAt(int i) {
        if (filtered) {
            return ((DataDictionary) super.getItem(i)).get_id().toString();
        }
        if (selected == null) {
            selected = getItems().size() > 0
                    ? getItems().get(0) : getDefaultDictionary(getContext());
        }
        return selected.get_id().toString();
    }

    /**
     * Uses the same fallback, and renders the row text for Navigator's current language code.
     */
    @Override
    public String getTextAt(int i) {
        if (filtered) {
            return ((DataDictionary) super.getItem(i)).toString(Navigator.getLanguageCode());
        }
        if (selected == null) {
            selected = getItems().size() > 0
                    ? getItems().get(0) : getDefaultDictionary(getContext());
        }
        return selected.toString(Navigator.getLanguageCode());
    }

    public abstract List<DataDictionary> getItems();

    /**
     * Collapsed mode exposes exactly one row, which is why every collapsed lookup returns 0.
     */
    @Override
    public int getCount() {
        return filtered ? super.getCount() : 1;
    }

    /**
     * The list is loaded only on the first call. For example, five stored rows plus one prompt row
     * give six entries, so stored row 2 sits at index 3. A miss makes the spinner unselectable and
     * returns 0, the prompt row; a hit makes it selectable again.
     */
    @Override
    public int findIndexExpanded(String o) {
        if (!filtered) {
            filtered = true;
            List<DataDictionary> items = DataDictionaryLoader.getDataDictionaries(getContext(), getType());
            // The loader's list must accept addAll, since the prompt rows are inserted at its
            // front.
            items.addAll(0, getItems());
            setItems(items);
        }

        int index = indexOfWrapped(o, 1);
        if (index < 0) {
            setSelectable(false);
            return 0;
        } else {
            setSelectable(true);
            return index;
        }
    }

    /**
     * In expanded mode, the method returns the index in the parent's list, or 0 on a miss. In
     * collapsed mode, it tries the database by id and type, then getItems(), then the default row,
     * and returns 0 in each case because the single visible row now holds the result.
     */
    @Override
    public int findIndexById(String id) {
        if (filtered) {
            position = indexOfWrapped(id, 1);
            return position < 0 ? 0 : position;
        }
        selected = findById(getContext(), id);
        if (selected != null) {
            selectedList.clear();
            selectedList.add(selected);
            notifyDataSetChanged();
            return 0;
        }
        // List.indexOf calls the wrapper's equals against each row, so IdWrapper decides what
        // counts as a match.
        position = getItems().indexOf(new IdWrapper(id));
        if (position > -1) {
            selected = getItems().get(position);
            selectedList.clear();
            selectedList.add(selected);
            notifyDataSetChanged();
            return 0;
        }
        selected = getDefaultDictionary(getContext());
        notifyDataSetChanged();
        return position = 0;
    }

    /**
     * Follows the same three-step order as findIndexById, but matches on the name column and
     * NameWrapper instead.
     */
    @Override
    public int findIndexByName(String name) {
        if (filtered) {
            position = indexOfWrapped(name, 2);
            return position < 0 ? 0 : position;
        }

        selected = findByName(getContext(), name);
        if (selected != null) {
            selectedList.clear();
            selectedList.add(selected);
            notifyDataSetChanged();
            return 0;
        }

        position = getItems().indexOf(new NameWrapper(name));
        if (position > -1) {
            selected = getItems().get(position);
            selectedList.clear();
            selectedList.add(selected);
            notifyDataSetChanged();
            return 0;
        }
        selected = getDefaultDictionary(getContext());
        return position = 0;
    }

    /**
     * Takes the first row of getType() sorted by the Order_by column. Returns null when no row of
     * that type is stored.
     */
    protected DataDictionary getDefaultDictionary(Context context) {
        StringBuilder where = new StringBuilder();
        where.append("WHERE ")
                .append(DataDictionaryDao.Properties.Type.columnName)
                .append(" = '").append(getType()).append("'");
        where.append(" ORDER BY ")
                .append(DataDictionaryDao.Properties.Order_by.columnName);
        List<DataDictionary> list = DatabaseSync.getSession(context)
                .getDataDictionaryDao().queryRawCreate(where.toString()).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Binds id and type as query arguments and returns the first match, or null. Subclasses
     * override this to add filters or to reject rows.
     */
    protected DataDictionary findById(Context context, String id) {
        StringBuilder where = new StringBuilder();
        where.append("WHERE ")
                .append(DataDictionaryDao.Properties._id.columnName)
                .append(" = ? ");
        where.append(" AND ")
                .append(DataDictionaryDao.Properties.Type.columnName)
                .append(" = ?");
        List<DataDictionary> list = DatabaseSync.getSession(context)
                .getDataDictionaryDao().queryRawCreate(where.toString(), id, getType()).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Binds name and type as query arguments and returns the first match, or null.
     */
    protected DataDictionary findByName(Context context, String name) {
        StringBuilder where = new StringBuilder();
        where.append("WHERE ")
                .append(DataDictionaryDao.Properties.Name.columnName)
                .append(" = ?");
        where.append(" AND ")
                .append(DataDictionaryDao.Properties.Type.columnName)
                .append(" = ?");
        List<DataDictionary> list = DatabaseSync.getSession(context)
                .getDataDictionaryDao().queryRawCreate(where.toString(), name, getType()).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * This type key scopes every query and the expanded load.
     */
    public abstract String getType();
}
