/*
 * Offers degreeType dictionary rows under one parent id. It reuses the collapsed and expanded
 * spinner modes of its base, but adds the parent id to the load and to every lookup. A caller sets
 * the parent with setParentId; each change drops back to collapsed mode, so the next
 * findIndexExpanded reloads the list for the new parent.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.sync.DataDictionaryLoader;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.DataDictionaryDao;

/**
 * Degree types are scoped to a parent id. Loading the expanded list, every id or name lookup
 * and the default row all filter on getParentId().
 */
public class DegreeTypeSpinner extends DictionarySpinnerAdapter {
    /**
     * Stays null until setParentId runs, and is read only through getParentId.
     */
    private String parentId;

    public DegreeTypeSpinner(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "degreeType";
    }

    public String getParentId() {
        // Maps null to an empty string so the bound query arguments are never null. With no parent
        // set, the id and name queries match only rows whose parent id is the empty string.
        return parentId == null ? "" : parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
        // Clearing filtered forces the next findIndexExpanded to load the new parent's rows. The
        // collapsed selection is left as it was.
        filtered = false;
        notifyDataSetChanged();
    }

    @Override
    public List<DataDictionary> getItems() {
        if (items2 == null) {
            items2 = new ArrayList<>();
            // The prompt row here uses the degree type string alone, with no select prefix.
            items2.add(new DataDictionary("-100", getContext().getString(R.string.degree_type)));
        }
        return items2;
    }

    /**
     * Follows the base flow, except that the loader receives the parent id. After setParentId, the
     * next call builds a fresh list with the prompt row at index 0.
     */
    @Override
    public int findIndexExpanded(String o) {
        if (!filtered) {
            filtered = true;
            List<DataDictionary> items = DataDictionaryLoader.getDataDictionaries(getContext(), getType(), getParentId());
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
     * Takes the first row of this type under the parent, in the order the expanded list shows.
     * Returns null when the parent has no row.
     */
    @Override
    protected DataDictionary getDefaultDictionary(Context context) {
        List<DataDictionary> list = DataDictionaryLoader.getDataDictionaries(context, getType(), getParentId());
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    protected DataDictionary findById(Context context, String id) {
        // Adds the parent id as a third bound argument, so a matching id under another parent
        // yields null. The base lookup then falls back to getItems() and then to the default row.
        StringBuilder where = new StringBuilder();
        where.append("WHERE ")
                .append(DataDictionaryDao.Properties._id.columnName)
                .append(" = ?");
        where.append(" AND ")
                .append(DataDictionaryDao.Properties.Type.columnName)
                .append(" = ?");
        where.append(" AND ")
                .append(DataDictionaryDao.Properties.Parent_id.columnName)
                .append(" = ?");
        List<DataDictionary> list = DatabaseSync.getSession(context)
                .getDataDictionaryDao().queryRawCreate(where.toString(), id, getType(), getParentId()).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    protected DataDictionary findByName(Context context, String name) {
        // Like findById, this narrows the name match to the current parent.
        StringBuilder where = new StringBuilder();
        where.append("WHERE ")
                .append(DataDictionaryDao.Properties.Name.columnName)
                .append(" = ?");
        where.append(" AND ")
                .append(DataDictionaryDao.Properties.Type.columnName)
                .append(" = ?");
        where.append(" AND ")
                .append(DataDictionaryDao.Properties.Parent_id.columnName)
                .append(" = ?");
        List<DataDictionary> list = DatabaseSync.getSession(context)
                .getDataDictionaryDao().queryRawCreate(where.toString(), name, getType(), getParentId()).list();
        return list.size() > 0 ? list.get(0) : null;
    }
}
