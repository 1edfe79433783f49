/*
 * Feeds location suggestions into an AutoCompleteTextView and keeps a text filter's value in step
 * with what the user typed. Each text change first resolves the typed text against the last
 * fetched suggestions through setCheckedValue, then asks ZensanexThreadStream for fresh matches.
 * The callback stores those matches in locations and, unless a suggestion has already been picked,
 * shows them in a new dropdown adapter. The filter must be set before onTextChange or
 * setCheckedValue is called.
 */
package me.zensanex.activity.admin.datasource;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.admin.adapter.LocationAutocompleteAdapter;
import me.zensanex.api.post.filters.ZensanexPostFilterTextAutocomplete;
import me.zensanex.api.post.filters.ZensanexPostLocationSuggested;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.utils.IThreadCallback;

public class LocationDatasource {

    protected AutoCompleteTextView autocomplete;
    protected List<ZensanexPostLocationSuggested> locations;
    protected ZensanexPostFilterTextAutocomplete filter;
    protected LocationAutocompleteAdapter adapter;
    /**
     * Becomes true once the user picks a dropdown item. While it is true, fetched results still
     * replace locations but no dropdown is shown. Only cancelLocationSearch sets it back.
     */
    private boolean isFieldDetached = false;

    public void setAdapter(LocationAutocompleteAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAutocomplete(AutoCompleteTextView autocomplete) {
        this.autocomplete = autocomplete;
        this.autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isFieldDetached = true;
            }
        });
    }

    public void setFilter(ZensanexPostFilterTextAutocomplete filter) {
        this.filter = filter;
    }

    public void onTextChange(final Context context, String text) {
        setCheckedValue(text);
        ZensanexThreadStream.getLocationsByQuery(
                text,
                filter.getUrl().replace("/", ""),
                filter.getQueryParam(),
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS) {
                            if (autocomplete != null) {
                                List<String> suggestions = new ArrayList<String>();
                                // A SUCCESS result is cast to a list of suggestions. Each entry's
                                // toString() is both the text shown in the dropdown and the text
                                // setCheckedValue later compares against.
                                locations = (List<ZensanexPostLocationSuggested>) result;
                                for (ZensanexPostLocationSuggested location : locations) {
                                    suggestions.add(location.toString());
                                }
                                if (!isFieldDetached) {
                                    autocomplete.setAdapter(new LocationAutocompleteAdapter(context, suggestions));
                                    autocomplete.showDropDown();
                                }
                            }
                        }
                    }
                }
        );
    }

    public void setCheckedValue(String text) {
        // The value is cleared first, so text that matches no suggestion leaves it null. If
        // several suggestions share the same text, the last one wins. Before the first successful
        // fetch, locations is null and the value stays null.
        filter.setValue(null);
        if (locations != null) {
            for (ZensanexPostLocationSuggested location : locations) {
                if (text.equals(location.toString())) {
                    filter.setValue(location.toJSONObject());
                }
            }
        }
    }

    public void cancelLocationSearch(boolean cancelSearch) {
        isFieldDetached = cancelSearch;
    }
}
