/*
 * An ArrayAdapter whose filter never narrows the list: every query returns all items, and
 * publishing only refreshes the view. Each row is drawn in the same gray.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.List;

public class SuggestionAdapter<String> extends ArrayAdapter<String> {

   private Filter filter;
   public List<String> items;

   public SuggestionAdapter(Context context, int viewResourceId, List<String> items) {
      super(context, viewResourceId, items);
      this.filter = new AllItemsFilter();
      this.items = items;
   }

   @Override
   public Filter getFilter() {
      return filter;
   }

   private class AllItemsFilter extends Filter {
      @Override
      protected FilterResults performFiltering(CharSequence prefix) {
         // Runs off the main thread and ignores the prefix, so the count always equals the full
         // list size.
         FilterResults filterResults = new FilterResults();
         filterResults.values = items;
         filterResults.count = items.size();
         return filterResults;
      }

      @Override
      protected void publishResults(CharSequence prefix, FilterResults results) {
         // The results object is not read; the adapter just redraws the list it already holds.
         notifyDataSetChanged();
      }
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // The cast below requires the row layout passed as viewResourceId to be a TextView, or
      // getView throws ClassCastException.
      View view = super.getView(position, convertView, parent);
      if(position > 0) {
         ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.dark_gray_seeker));
      } else {
         ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.dark_gray_seeker));
      }
      return view;
   }

}
