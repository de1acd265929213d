/*
 * Backs a searchable spinner for current-salary ranges, with the same collapsed and expanded modes
 * as the expected-salary adapter. It carries two fixed entries: a placeholder and a "not
 * applicable" choice. In collapsed mode it shows the range found in the database by id or value
 * for Navigator.salaryWebId, and otherwise an entry matched in the fixed list. findIndexExpanded
 * loads every range for that web id and puts both fixed entries before them, so the ranges start
 * at position 2.
 */
package pk.meltatec.spinner;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.IdWrapper;
import pk.meltatec.sync.database.NameWrapper;
import pk.meltatec.sync.database.Salaries;
import pk.meltatec.sync.database.SalariesDao;

public class SalarySpinnerAdapter extends SearchableAdapter {

	/**
	 * Filled lazily with the two fixed entries, which are built from string resources and so need
	 * getContext.
	 */
	private List<Salaries> salaries = new ArrayList<Salaries>();
	private List<Salaries> selectedSalaries = new ArrayList<Salaries>();
	private Salaries selectedSalary;
	private String selectedSalaryId;
	
	public SalarySpinnerAdapter(Context context) {
		this(context, R.layout.row_spn);
	}

	public SalarySpinnerAdapter(Context context, int resource) {
		super(context, resource, new ArrayList<>());
	}

	private List<Salaries> getSalaries() {
    	
		if(salaries.size() < 1)
		{
			// The placeholder uses the string id "-100", while the "not applicable" entry takes
			// its id from the not_applicable_id resource.
			salaries.add(new Salaries("-100", getContext().getString(R.string.current_salary)));
			
			salaries.add(new Salaries(getContext().getString(R.string.not_applicable_id), getContext().getString(R.string.not_applicable)));
		}
		
		return salaries;
    }
	
	@Override
	public Object getItem(int position) {

		return getSalaryAt(position);
	}

	/**
	 * For example, an id equal to not_applicable_id has no database row. It reaches this method,
	 * matches index 1, and selects "not applicable". Any other miss falls back to index 0, the
	 * placeholder.
	 */
	private int selectSalaryById(String id) {
		
		int index = getSalaries().indexOf(new IdWrapper(id));
		selectedSalary = getSalaries().get(index > -1 ? index : 0);
		selectedSalaries.clear();
		selectedSalaries.add(selectedSalary);
		notifyDataSetChanged();
		return 0;
	}
	
	private int selectSalaryByName(String name) {
		
		int index = getSalaries().indexOf(new NameWrapper(name));
		selectedSalary = getSalaries().get(index > -1 ? index : 0);
		selectedSalaries.clear();
		selectedSalaries.add(selectedSalary);
		notifyDataSetChanged();
		return 0;
	}
	
	@Override
	public String getIdAt(int position) {
		
		if(filtered)
		{
			// The expanded-mode id is cached in selectedSalaryId as well as returned.
			selectedSalaryId = ((Salaries) super.getItem(position)).get_id().toString();
			return selectedSalaryId;
		}
		
		return selectedSalary != null ? selectedSalary.get_id().toString() : "";
	}

	@Override
	public String getTextAt(int position) {
		
		// For "ar" the text is value_range_ar, for "ur" it is value_range_ur, and otherwise
		// value_range. The same rule applies in both modes, and collapsed mode with no selection
		// yields "".
		return filtered ? Navigator.getLanguageCode().equals("ar") ? ((Salaries) super.getItem(position)).getValue_range_ar() : Navigator.getLanguageCode().equals("ur") ? ((Salaries) super.getItem(position)).getValue_range_ur() : ((Salaries) super.getItem(position)).getValue_range() : selectedSalary != null ? Navigator.getLanguageCode().equals("ar") ? selectedSalary.getValue_range_ar() : Navigator.getLanguageCode().equals("ur") ? selectedSalary.getValue_range_ur() : selectedSalary.getValue_range() : "";
	}

	@Override
	public int getCount() {
		
		// Collapsed mode reports a single row, which is the selection or an empty Salaries.
		return filtered ? super.getCount() : 1;
	}
	
	public Salaries getSalaryAt(int position) {

		if(filtered)
			return (Salaries) super.getItem(position);
		
		return selectedSalary == null ? new Salaries() : selectedSalary;
	}

	@Override
	public int findIndexExpanded(String name) {

		int index = -1;
		
		if(!filtered)
		{
			filtered = true;
			List<Salaries> allSalaries = Navigator.getSalaryRanges(getContext(), Navigator.salaryWebId);
			// Both fixed entries are added at the front of the list Navigator returned, in their
			// order from getSalaries.
			allSalaries.addAll(0, getSalaries());
			setItems(allSalaries);
			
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
			// The id lookup is scoped to Navigator.salaryWebId. On a miss, selectSalaryById
			// searches the two fixed entries, and the result is 0 either way.
			selectedSalary = findSalaryById(getContext(), id);
			
			if(selectedSalary != null)
			{
				selectedSalaries.clear();
				selectedSalaries.add(selectedSalary);
				notifyDataSetChanged();
				index = 0;
			}
			else
			{
				index = selectSalaryById(id);
			}
		}
		
		return index;
	}

	@Override
	public int findIndexByName(String name) {

		// index starts at 0, so collapsed mode returns 0 on both a hit and the fallback.
		int index = 0;
		
		if(filtered)
		{
			index = indexOfWrapped(name, 2);
		}
		else
		{
			// The collapsed lookup matches the stored Value column. On a miss, selectSalaryByName
			// compares against the fixed entries through NameWrapper.
			selectedSalary = findSalaryByValue(getContext(), name);
			
			if(selectedSalary != null)
			{
				selectedSalaries.clear();
				selectedSalaries.add(selectedSalary);
				notifyDataSetChanged();
			}
			else
			{
				index = selectSalaryByName(name);
			}
		}
		
		return index;
	}

	private Salaries findSalaryById(Context context, String address_id) {
		
		// Both the salary id and the web id are bound as string parameters. The first matching row
		// wins.
		String query = "WHERE " + SalariesDao.Properties._id.columnName + " = ? AND " + SalariesDao.Properties.Web_id.columnName + " = ?";
		List<Salaries> list = DatabaseSync.getSession(context).getSalariesDao().queryRawCreate(query, String.valueOf(address_id), String.valueOf(Navigator.salaryWebId)).list();
		
		if(list.size() > 0)
			return list.get(0);
			
		return null;
	}
	
	private Salaries findSalaryByValue(Context context, String value) {

		// Like the id query, this is limited to the current Navigator.salaryWebId.
		String query = "WHERE " + SalariesDao.Properties.Value.columnName + " = ? AND " + SalariesDao.Properties.Web_id.columnName + " = ?";
		List<Salaries> list = DatabaseSync.getSession(context).getSalariesDao().queryRawCreate(query, String.valueOf(value), String.valueOf(Navigator.salaryWebId)).list();
		
		if(list.size() > 0)
			return list.get(0);
			
		return null;
	}
}
