/*
 * Provides a Filterable spinner adapter whose visible list, items, can be narrowed by a text
 * prefix while the full list is kept aside in backupItems. The first filter pass copies items into
 * backupItems. From then on, insert, addItem, removeItem and setItems change only backupItems, and
 * publishResults replaces the visible list with each filter result. getView renders getTextAt for
 * each row and tints placeholder rows with a hint colour. Subclasses supply row ids, row text and
 * the three findIndex lookups, and flip the protected filtered flag between a collapsed and an
 * expanded list.
 */
package pk.meltatec.spinner;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.database.IdWrapper;
import pk.meltatec.sync.database.NameWrapper;
import pk.meltatec.sync.database.SyncTable;

public abstract class SearchableAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * The list currently displayed; after filtering it is the result list from publishResults, not
     * the full data.
     */
    private List<T> items;
    protected boolean filtered;
    private int layoutRes;
    private SearchFilter filter;
    /**
     * Null until the first filter pass; once set, it is the master copy, and every mutator writes
     * to it instead of items.
     */
    private List<T> backupItems;
    private LayoutInflater inflater;
    /**
     * Guards the swaps between items and backupItems, since performFiltering runs on a worker
     * thread while the mutators run on the caller's thread.
     */
    private final Object lock = new Object();
    /**
     * A weak reference, so the adapter does not keep the context alive; getContext() returns null
     * once the context is collected.
     */
    private WeakReference<Context> contextRef;
    private boolean selectable = true, rtl;

    public SearchableAdapter(final Context context, final int layoutRes, final List<T> items) {
        // Text direction is read once here, so a later locale change does not affect adapters that
        // already exist.
        rtl = Navigator.isCurrentLocaleRtl();
        contextRef = new WeakReference<>(context);
        this.layoutRes = layoutRes;
        this.items = items;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected Context getContext() {
        return contextRef.get();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are identified through getIdAt instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView == null ? inflater.inflate(layoutRes, parent, false) : convertView);
        if (rtl) {
            view.setGravity(Gravity.RIGHT);
        }
        view.setText(getTextAt(position));
        // && binds tighter than ||, so this reads selectable && ((filtered && position == 0) ||
        // placeholder id). For example, with selectable true, row 0 of an expanded list or any row
        // whose id is "-100" gets semi_gray, and every other row gets gray.
        final boolean setHintColor = selectable && (filtered && position == 0 || isPlaceholder(getIdAt(position)));
        final int color;
        if (setHintColor) {
            color = R.color.semi_gray_seeker;
        } else {
            color = R.color.gray_seeker;
        }
        view.setTextColor(view.getResources().getColor(color));
        return view;
    }

    public String getIdAt(int position) {
        return "";
    }

    public String getTextAt(int position) {
        return "";
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) : convertView;
        // The dropdown layout is passed in as convertView, so getView reuses it instead of
        // inflating layoutRes; it must therefore be a TextView.
        view = getView(position, view, parent);
        TextView textView = (TextView) view;
        // The colour is reset after getView, so dropdown rows never keep the hint colour,
        // placeholder included.
        textView.setTextColor(view.getResources().getColor(R.color.gray_seeker));
        if (rtl) {
            textView.setGravity(Gravity.RIGHT);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    public void insert(final int index, final T object) {
        synchronized (lock) {
            // Once filtering has begun, changes go to the master list and reach the visible list
            // only after the next filter pass; insert and addItem also do not call
            // notifyDataSetChanged.
            if (backupItems != null) {
                backupItems.add(index, object);
            } else {
                items.add(index, object);
            }
        }
    }

    public void addItem(final T item) {
        synchronized (lock) {
            if (backupItems != null) {
                backupItems.add(item);
            } else {
                items.add(item);
            }
        }
    }

    public void removeItem(final T item) {
        synchronized (lock) {
            if (backupItems != null) {
                backupItems.remove(item);
            } else {
                items.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        synchronized (lock) {
            if (backupItems != null) {
                // Replacing backupItems leaves the current filtered items on screen until the
                // filter runs again.
                backupItems = items;
            } else {
                this.items = items;
            }
        }
        notifyDataSetChanged();
    }

    // wrapper 1 looks the value up as an id, 2 as a name
    public int indexOfWrapped(Object object, final int wrapper) {
        switch (wrapper) {
            case 1:
                object = new IdWrapper((String) object);
                break;
            case 2:
                object = new NameWrapper((String) object);
                break;
        }
        // List.indexOf compares using the wrapper's equals, so matching depends on IdWrapper and
        // NameWrapper; any other wrapper value searches for the object itself. Only the visible
        // list is searched, not backupItems.
        return items.indexOf(object);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(final boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isPlaceholder(final String id) {
        return id != null && id.equals(getPlaceholder());
    }

    public String getPlaceholder() {
        return "-100";
    }

    public abstract int findIndexExpanded(String name);

    public abstract int findIndexById(String id);

    public abstract int findIndexByName(String name);

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // The first pass snapshots the full list; later passes filter that snapshot, so
            // narrowing and then widening the query brings back items dropped earlier.
            if (backupItems == null) {
                synchronized (lock) {
                    backupItems = new ArrayList<>(items);
                }
            }
            // A null or empty query returns a copy of the whole master list.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<T> _items;
                synchronized (lock) {
                    _items = new ArrayList<>(backupItems);
                }
                results.values = _items;
                results.count = _items.size();
            } else {
                String prefixString = constraint.toString().toLowerCase();
                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<>(backupItems);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueText;
                    // SyncTable rows are matched on their text for the current language; other
                    // rows are matched on toString().
                    if (value instanceof SyncTable) {
                        valueText = ((SyncTable) value).toString(Navigator.getLanguageCode()).toLowerCase();
                    } else {
                        valueText = value.toString().toLowerCase();
                    }

                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Falls back to word starts. For example, text "new zealand" with query
                        // "zea" fails the whole-text check but matches the second word after
                        // splitting on single spaces.
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<T>) results.values;
            // An empty result invalidates the data set instead of only signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
