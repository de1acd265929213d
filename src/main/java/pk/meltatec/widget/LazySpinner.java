/*
 * Spinner wrapper that, once given a SearchableAdapter, keeps the current selection as a position,
 * an id and a display text read from that adapter. Selection events from the base Spinner pass
 * through handleItemSelected before they reach the caller's listener, so the three fields follow
 * each change, while selectById and selectByName set them directly by lookup. A click first
 * re-selects the stored id in the adapter and then opens the popup, and the clicking flag mutes
 * listener calls while this runs.
 */
package pk.meltatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.rey.material.widget.Spinner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pk.meltatec.spinner.SearchableAdapter;

/**
 * T is the item type returned by getSelectionObj, cast from adapter.getItem without a check.
 */
public class LazySpinner<T> extends Spinner {
    /**
     * Null until setAdapter receives a SearchableAdapter, and the accessors treat null as no
     * selection.
     */
    private SearchableAdapter adapter;
    private String selectedId;
    private String selectedName;
    private int selectedPosition;
    /**
     * Copied from the adapter's isSelectable in setAdapter; when true, each selection updates the
     * adapter's selectable flag.
     */
    private boolean persistent;
    /**
     * True only while onClick runs, so selections it causes update the fields without notifying
     * the caller.
     */
    private boolean clicking;

    public LazySpinner(Context context) {
        super(context);
        init();
    }

    public LazySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LazySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Installed even with no caller listener, so the wrapping override still routes selections
        // into handleItemSelected.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int i, long l) {

            }
        });
    }

    /**
     * Restores the selection of the current id, then calls the Spinner's private
     * method "showPopup" through reflection. Selection callbacks are not forwarded meanwhile.
     */
    private void onClick(View v) {
        clicking = true;
        if (adapter != null) {
            // A null id is searched as the empty string, and a result of -1 leaves the current
            // selection as it is.
            int index = adapter.findIndexExpanded(selectedId == null ? "" : selectedId);
            if (index > -1) {
                setSelection(index);
            }
        }
        try {
            // Any reflection failure is only printed, so no popup appears, and clicking is still
            // reset afterwards.
            Method declaredMethod = Spinner.class.getDeclaredMethod("showPopup");
            declaredMethod.setAccessible(true);
            try {
                declaredMethod.invoke(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        clicking = false;
    }

    private void handleItemSelected(Spinner spinner, View view, int position, long id) {
        if (adapter != null) {
            selectedPosition = position;
            selectedId = adapter.getIdAt(position);
            selectedName = adapter.getTextAt(position);
            // The adapter's selectable flag is set to the result of isPlaceholder for the new id,
            // through hasSelectedId.
            if (persistent) {
                if (hasSelectedId()) {
                    adapter.setSelectable(true);
                } else {
                    adapter.setSelectable(false);
                }
            }
        }
    }

    private void attachListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LazySpinner.this.onClick(v);
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // Each listener is wrapped so the internal state updates before the caller's callback,
        // which is skipped while clicking.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
                LazySpinner.this.handleItemSelected(spinner, view, position, id);
                if (!clicking) {
                    listener.onItemSelected(spinner, view, position, id);
                }
            }
        });
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // Other adapter types go only to the base Spinner, and the tracked adapter and flags stay
        // as they were.
        if (adapter instanceof SearchableAdapter) {
            this.adapter = (SearchableAdapter) adapter;
            persistent = ((SearchableAdapter) adapter).isSelectable();
            attachListeners();
            // The empty id resolves to the adapter's placeholder, so a new adapter starts on that
            // entry when it is found.
            selectById("");
        }
    }

    public int selectById(String id) {
        if (adapter != null) {
            if (id == null || id.equals("")) {
                id = adapter.getPlaceholder();
            }
            selectedPosition = adapter.findIndexById(id);
            if (selectedPosition > -1) {
                selectedId = adapter.getIdAt(selectedPosition);
                selectedName = adapter.getTextAt(selectedPosition);
                setSelection(selectedPosition);
            } else {
                // On a miss the id and name keep their old values, and the returned position is
                // whatever the widget currently shows.
                selectedPosition = getSelectedItemPosition();
            }
            return selectedPosition;
        }
        return -1;
    }

    public String getSelectedId() {
        return adapter == null ? "" : selectedId;
    }

    public int selectByName(String name) {
        if (adapter != null) {
            selectedPosition = adapter.findIndexByName(name);
            if (selectedPosition > -1) {
                selectedId = adapter.getIdAt(selectedPosition);
                selectedName = adapter.getTextAt(selectedPosition);
                setSelection(selectedPosition);
            } else {
                selectedPosition = getSelectedItemPosition();
            }
            return selectedPosition;
        }
        return -1;
    }

    public String getSelectedName() {
        return adapter == null ? "" : selectedName;
    }

    public boolean hasSelectedId() {
        return adapter == null ? false : adapter.isPlaceholder(selectedId);
    }

    public T getSelectionObj() {
        // Returns null when there is no adapter or the position lies outside 0 to getCount()-1,
        // e.g. -1.
        return adapter == null || selectedPosition <= -1 || selectedPosition >= adapter.getCount() ? null : (T) adapter.getItem(selectedPosition);
    }
}
