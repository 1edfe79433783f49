/*
 * Wraps one post filter in a titled section. It inflates a title and a container, picks the editor
 * view by the filter's type, and places that editor in the container with the same change
 * listener. The editors write user choices into the filter object they were given. The owner reads
 * results from the filters, and onChange serves only as a signal.
 */
package me.zensanex.activity.admin.view.filters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.api.post.filters.ZensanexPostFilter;
import me.zensanex.api.post.filters.ZensanexPostFilterCheckbox;
import me.zensanex.api.post.filters.ZensanexPostFilterRadio;
import me.zensanex.api.post.filters.ZensanexPostFilterRange;
import me.zensanex.api.post.filters.ZensanexPostFilterTextAutocomplete;
import me.zensanex.core.Fonts;

public class AdminFilterView extends LinearLayout {

    private TextView titleView;
    private LinearLayout container;
    private ZensanexPostFilter filter;
    private OnChangeListener onChangeListener;

    public AdminFilterView(Context context) {
        super(context);
    }

    public AdminFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdminFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor builds content; the framework constructors leave the view empty.
     */
    public AdminFilterView(Context context, ZensanexPostFilter filter, OnChangeListener onChangeListener) {
        this(context);

        this.filter = filter;
        this.onChangeListener = onChangeListener;

        construct();
    }

    public void construct() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A null filter leaves the view empty and inflates nothing.
        if(filter != null) {
            inflater.inflate(R.layout.admin_filter_layout, this, true);

            titleView = (TextView) findViewById(R.id.title);
            container = (LinearLayout) findViewById(R.id.container);

            titleView.setText(filter.getLabel());
            titleView.setTypeface(Fonts.helveticaNeueLight);

            // Each cast relies on getType matching the filter's concrete class; a mismatch throws
            // ClassCastException. Any other type value leaves the container empty under the title.
            switch(filter.getType()) {
                case RADIO:
                    container.addView(new AdminFilterRadioView(getContext(), (ZensanexPostFilterRadio) filter, onChangeListener));
                    break;
                case RANGE:
                    container.addView(new AdminFilterRangeView(getContext(), (ZensanexPostFilterRange) filter, onChangeListener));
                    break;
                case CHECKBOX:
                    container.addView(new AdminFilterCheckBoxView(getContext(), (ZensanexPostFilterCheckbox) filter, onChangeListener));
                    break;
                case TEXTAUTOCOMPLETE:
                    container.addView(new AdminFilterLocationView(getContext(), (ZensanexPostFilterTextAutocomplete) filter, onChangeListener));
                    break;
            }
        }
    }

    /**
     * A no-argument callback fired by the radio, range and checkbox editors after they update the
     * filter model. Implementations must read the filters again to see what changed.
     */
    public interface OnChangeListener {
        void onChange();
    }
}
