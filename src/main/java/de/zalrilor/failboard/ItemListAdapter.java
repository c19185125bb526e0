/*
 * Feeds FailItem entries to an adapter view and filters them by name. The filter always searches
 * filteredItems, the snapshot copied from the constructor's list, while items is the list
 * currently shown. Publishing a result replaces items, hands the same list to SoundboardFragment's
 * static sounds field, and asks that fragment to refresh its grid. Each position gets its own view
 * type, so rows are built once per position and then reused as they are.
 */
package de.zalrilor.failboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<FailItem> items = new ArrayList<>();
    /**
     * Copied once in the constructor and never replaced, so every search runs against the full
     * starting list rather than the previous result.
     */
    ArrayList<FailItem> filteredItems = new ArrayList<>();
    LayoutInflater inflater;
    View rootView;
    TextView textView;

    public ItemListAdapter(Context context, ArrayList<FailItem> items) {
        this.context = context;
        this.items = items;
        this.filteredItems = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                ArrayList<FailItem> matches = new ArrayList<>();
                String query = charSequence.toString().toLowerCase();
                for (int i = 0; i < ItemListAdapter.this.filteredItems.size(); i++) {
                    if (ItemListAdapter.this.filteredItems.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                        matches.add(ItemListAdapter.this.filteredItems.get(i));
                    }
                }
                filterResults.count = matches.size();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // clear() empties the list object that items pointed to before the swap. On the
                // first filter that object is the list passed to the constructor, so anything else
                // holding that reference sees it emptied.
                ItemListAdapter.this.items.clear();
                ItemListAdapter.this.items = (ArrayList) filterResults.values;
                SoundboardFragment.sounds = (ArrayList) filterResults.values;
                SoundboardFragment.refreshGrid();
            }
        };
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the FailItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // Each position has its own view type, so a recycled view always belongs to the same position
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Icon and text are bound only when a row is inflated. A recycled view keeps whatever it
        // showed when it was built.
        if (view == null) {
            // rootView and textView are fields, so after each call they refer only to the most
            // recently handled row.
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rootView = new View(this.context);
            this.rootView = this.inflater.inflate(R.layout.single_item, null);
            ImageView imageView = this.rootView.findViewById(R.id.imageView);
            this.textView = this.rootView.findViewById(R.id.textView);
            this.textView.setLines(2);
            imageView.setImageResource(this.items.get(i).getIcon());
            this.textView.setText(this.items.get(i).getName());
        } else {
            this.rootView = view;
        }
        return this.rootView;
    }

    @Override
    public int getViewTypeCount() {
        // Ties the type count to the current size of items, so it shrinks after a filter that
        // returns fewer matches.
        return getCount();
    }
}
