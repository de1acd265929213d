/*
 * Backs the mobile-code spinner, scoped to a country id that is taken from Navigator at
 * construction and changed with setCountryId. Collapsed, it shows one row: selectedCode, which is
 * set to the placeholder entry whenever it is null. findIndexById and findIndexByName query the
 * database for a code in the current country, then try the placeholder list, and answer 0 on
 * success or -1 on a miss. findIndexExpanded loads that country's codes with the placeholder
 * prepended and switches to filtered mode, where lookups search the loaded list.
 */
package pk.meltatec.spinner;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.IdWrapper;
import pk.meltatec.sync.database.MobileCodes;
import pk.meltatec.sync.database.MobileCodesDao;
import pk.meltatec.sync.database.NameWrapper;

public class MobileCodeAdapter extends SearchableAdapter {
    /**
     * Null means no country restriction; getCountryId turns it into an empty string, which the
     * query builders test for.
     */
    private String countryId;
    /**
     * Holds the result of the last placeholder-list search; it is only read inside the lookup that
     * sets it.
     */
    private int foundIndex;
    private List placeholderItems;
    private List<MobileCodes> selectedItems = new ArrayList<MobileCodes>();
    private MobileCodes selectedCode;

    public MobileCodeAdapter(final Context context) {
        this(context, R.layout.row_spn_out_of);
    }

    public MobileCodeAdapter(final Context context, final int layoutRes) {
        super(context, layoutRes, new ArrayList<MobileCodes>());
        countryId = Navigator.countryId;
    }

    public String getCountryId() {
        return countryId == null ? "" : countryId;
    }

    public void setCountryId(final String countryId) {
        this.countryId = countryId;
        // Dropping back to collapsed mode makes the next findIndexExpanded reload codes for the
        // new country instead of keeping the old list.
        filtered = false;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getMobileCode(position);
    }

    public MobileCodes getMobileCode(int position) {
        MobileCodes item;
        if (filtered) {
            item = (MobileCodes) super.getItem(position);
        } else {
            if (selectedCode == null) {
                // This lazy fallback means the getters never return null in collapsed mode, even
                // after a failed lookup has left selectedCode null.
                selectedCode = getPlaceholderList().get(0);
            }
            item = selectedCode;
        }
        return item;
    }

    @Override
    public String getIdAt(int position) {
        String id;
        if (filtered) {
            id = ((MobileCodes) super.getItem(position)).get_id().toString();
        } else {
            if (selectedCode == null) {
                selectedCode = getPlaceholderList().get(0);
            }
            id = selectedCode.get_id().toString();
        }
        return id;
    }

    @Override
    public String getTextAt(int position) {
        String text;
        if (filtered) {
            text = ((MobileCodes) super.getItem(position)).getCode();
        } else {
            if (selectedCode == null) {
                selectedCode = getPlaceholderList().get(0);
            }
            text = selectedCode.getCode();
        }
        return text;
    }

    @Override
    public int getCount() {
        // Collapsed mode shows getExtraCount() rows, which is 1, matching the single selectedCode.
        return filtered ? super.getCount() : getExtraCount();
    }

    public List<MobileCodes> getPlaceholderList() {
        // Created once on first call; the placeholder's id of -100 is what isPlaceholder
        // recognises.
        if (placeholderItems != null) {
            return placeholderItems;
        } else {
            placeholderItems = new ArrayList<>();
            placeholderItems.add(new MobileCodes((long) -100, getContext().getString(R.string.mobilecode)));
            return placeholderItems;
        }
    }

    public int getExtraCount() {
        return 1;
    }

    @Override
    public boolean isPlaceholder(String id) {
        return id != null && id.equals("-100");
    }

    @Override
    public int findIndexExpanded(String name) {
        int value = -1;
        if (!filtered) {
            // Setting the flag first means a second call while expanded skips the reload, only
            // re-enables selection and returns -1.
            filtered = true;
            List _items = Navigator.getMobileCodes(getContext(), getCountryId());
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
            // queryById returns null when nothing is found, which clears selectedCode before the
            // placeholder search below.
            selectedCode = queryById(getContext(), id);
            if (selectedCode != null) {
                selectedItems.clear();
                selectedItems.add(selectedCode);
                notifyDataSetChanged();
                value = 0;
            } else {
                // Matching uses IdWrapper equality against the placeholder entries. On a miss,
                // selectedCode stays null and -1 is returned, and the next getter call resets
                // selectedCode to the placeholder.
                foundIndex = getPlaceholderList().indexOf(new IdWrapper(id));
                if (foundIndex > -1) {
                    selectedCode = getPlaceholderList().get(foundIndex);
                    selectedItems.clear();
                    selectedItems.add(selectedCode);
                    notifyDataSetChanged();
                    value = 0;
                } else {
                    value = foundIndex;
                }
            }
        }
        return value;
    }

    @Override
    public int findIndexByName(String name) {
        int value;
        if (filtered) {
            value = indexOfWrapped(name, 2);
        } else {
            selectedCode = queryByCode(getContext(), name);
            if (selectedCode != null) {
                selectedItems.clear();
                selectedItems.add(selectedCode);
                notifyDataSetChanged();
                value = 0;
            } else {
                // Same fallback as findIndexById, but matching the placeholder entries through
                // NameWrapper.
                foundIndex = getPlaceholderList().indexOf(new NameWrapper(name));
                if (foundIndex > -1) {
                    selectedCode = getPlaceholderList().get(foundIndex);
                    selectedItems.clear();
                    selectedItems.add(selectedCode);
                    notifyDataSetChanged();
                    value = 0;
                } else {
                    value = foundIndex;
                }
            }
        }
        return value;
    }

    public MobileCodes queryById(Context context, final String id) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WHERE ").append(MobileCodesDao.Properties._id.columnName).append(" = ? ");
        // The country condition and its argument are added together, so placeholders and arguments
        // always match in number. With no country id there is one ? and one argument; otherwise
        // there are two of each.
        stringBuilder.append(getCountryId().equals("") ? "" : " AND " + MobileCodesDao.Properties.Country_id.columnName + " = ?");
        Object[] args = getCountryId().equals("") ? new Object[]{id} : new Object[]{id, getCountryId()};
        List<MobileCodes> mobileCodesList = DatabaseSync.getSession(context).getMobileCodesDao().queryRawCreate(stringBuilder.toString(), args).list();
        // Only the first row is used; null when nothing matches.
        return mobileCodesList.size() > 0 ? mobileCodesList.get(0) : null;
    }

    public MobileCodes queryByCode(Context context, final String name) {
        StringBuilder stringBuilder = new StringBuilder();
        // Built the same way as queryById but matching the code column, so when a country is set,
        // a code is only found within that country.
        stringBuilder.append("WHERE ").append(MobileCodesDao.Properties.Code.columnName).append(" = ? ");
        stringBuilder.append(getCountryId().equals("") ? "" : " AND " + MobileCodesDao.Properties.Country_id.columnName + " = ?");
        Object[] args = getCountryId().equals("") ? new Object[]{name} : new Object[]{name, getCountryId()};
        List<MobileCodes> mobileCodesList = DatabaseSync.getSession(context).getMobileCodesDao().queryRawCreate(stringBuilder.toString(), args).list();
        return mobileCodesList.size() > 0 ? mobileCodesList.get(0) : null;
    }
}
