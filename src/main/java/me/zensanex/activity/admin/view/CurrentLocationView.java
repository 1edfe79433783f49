/*
 * Displays one entered location with an add button, and hands the displayed text to an optional
 * listener when the button is tapped. bindLocation fills in the text and shows both views; clear
 * hides them again.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;

public class CurrentLocationView extends LinearLayout {

    private TextView enteredLocationTextView;
    private Button addLocationButton;
    private OnAddLocationButtonClickListener onAddLocationButtonClickListener;

    public CurrentLocationView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(
                R.layout.current_location_layout,
                this);

        enteredLocationTextView = (TextView) findViewById(R.id.selected_location_textview);
        addLocationButton = (Button) findViewById(R.id.add_location_button);
        addLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored. The string passed is whatever the text
                // view shows at that moment, so it reflects the last bindLocation.
                if (onAddLocationButtonClickListener != null) {
                    onAddLocationButtonClickListener.onAddButtonClicked(enteredLocationTextView.getText().toString());
                }
            }
        });

    }

    public void bindLocation(String location) {
        enteredLocationTextView.setText(location);
        addLocationButton.setVisibility(VISIBLE);
        enteredLocationTextView.setVisibility(VISIBLE);
    }

    public void setOnAddLocationButtonClickListener(OnAddLocationButtonClickListener onAddLocationButtonClickListener) {
        this.onAddLocationButtonClickListener = onAddLocationButtonClickListener;
    }

    public void clear() {
        // clearComposingText leaves the text itself in place; hiding both views is what takes the
        // location off screen until the next bindLocation.
        enteredLocationTextView.clearComposingText();
        enteredLocationTextView.setVisibility(GONE);
        addLocationButton.setVisibility(GONE);
    }

    public interface OnAddLocationButtonClickListener {

        void onAddButtonClicked(String location);

    }

}
