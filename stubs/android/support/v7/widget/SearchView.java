// Stand-in for the support library's SearchView: a text field (id search_src_text) inside a plate
// (id search_plate), the ids found by name in the app's resources.
package android.support.v7.widget;

import android.app.SearchableInfo;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnCloseListener {
        boolean onClose();
    }

    private final EditText queryField;
    private OnQueryTextListener queryTextListener;

    public SearchView(Context context) {
        super(context);
        LinearLayout plate = new LinearLayout(context);
        plate.setId(getResources().getIdentifier("search_plate", "id", context.getPackageName()));
        queryField = new EditText(context);
        queryField.setId(getResources().getIdentifier("search_src_text", "id", context.getPackageName()));
        queryField.setSingleLine(true);
        plate.addView(queryField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(plate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        queryField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return queryTextListener != null && queryTextListener.onQueryTextSubmit(v.getText().toString());
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    /** This stand-in has no close button, so the listener is never called. */
    public void setOnCloseListener(OnCloseListener listener) {
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** This stand-in offers no suggestions or voice search, so the info is not used. */
    public void setSearchableInfo(SearchableInfo info) {
    }
}
