// Stand-in for the Facebook SDK 3 fragment of this name: only what Hashtaggedin calls (see README).
// A plain list with one selectable row an item, under a title bar with the title and a done button.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {
	public static final String SHOW_TITLE_BAR_BUNDLE_KEY = "com.facebook.widget.PickerFragment.ShowTitleBar";
	private final List<T> items = new ArrayList<T>();
	private final List<T> selection = new ArrayList<T>();
	private final boolean showTitleBar;
	boolean multiSelect = true;
	private String titleText = "";
	private String doneButtonText = "Done";
	private OnErrorListener onErrorListener;
	private OnDoneButtonClickedListener onDoneButtonClickedListener;
	private LinearLayout rows;

	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	PickerFragment(Bundle args) {
		showTitleBar = args == null || args.getBoolean(SHOW_TITLE_BAR_BUNDLE_KEY, true);
	}

	/** The items of the open session. */
	abstract List<T> items(Session session);

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setDoneButtonText(String doneButtonText) {
		this.doneButtonText = doneButtonText;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener onDoneButtonClickedListener) {
		this.onDoneButtonClickedListener = onDoneButtonClickedListener;
	}

	public List<T> getSelection() {
		return new ArrayList<T>(selection);
	}

	/**
	 * Unlike the SDK's PickerFragment, which fetches its list from the Graph API in the
	 * background, this stub fills the list at once from items(session), redraws the rows and drops
	 * any earlier selection.
	 */
	public void loadData(boolean forceReload) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			if (onErrorListener != null) {
				onErrorListener.onError(this, new FacebookException("No open session"));
			}
			return;
		}
		items.clear();
		items.addAll(items(session));
		selection.clear();
		showItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		if (showTitleBar) {
			TextView title = new TextView(getActivity());
			title.setText(titleText);
			view.addView(title);
			Button done = new Button(getActivity());
			done.setText(doneButtonText);
			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (onDoneButtonClickedListener != null) {
						onDoneButtonClickedListener.onDoneButtonClicked(PickerFragment.this);
					}
				}
			});
			view.addView(done);
		}
		rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		view.addView(rows);
		showItems();
		return view;
	}

	private void showItems() {
		if (rows == null) {
			return;
		}
		rows.removeAllViews();
		for (final T item : items) {
			final CheckBox row = new CheckBox(getActivity());
			row.setText((String) item.getProperty("name"));
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selection.remove(item);
					if (row.isChecked()) {
						if (!multiSelect) {
							selection.clear();
							for (int i = 0; i < rows.getChildCount(); i++) {
								((CheckBox) rows.getChildAt(i)).setChecked(rows.getChildAt(i) == row);
							}
						}
						selection.add(item);
					}
				}
			});
			rows.addView(row);
		}
	}
}
