/*
 * Inflates path_layout and keeps references to its path text, free-space text, folder list and
 * action button, so createContentView must run before any setter. The owning screen supplies the
 * adapter and the listeners, such as PathSelectListener for the list. It then pushes new text into
 * the two labels whenever the folder changes. The back button is wired here and does not depend on
 * the action type.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

/**
 * PathActivity's screen: the current folder, its free space, its sub-folders and the confirm
 * button. The screen is opened with the extra "actionType": "download" or "import".
 */
public class PathView {
	private TextView pathText;
	private TextView freeSpaceText;
	private ListView folderList;
	private View actionButton;

	public View createContentView(final Activity activity) {
		View root = activity.getLayoutInflater().inflate(R.layout.path_layout, null);
		pathText = (TextView) root.findViewById(R.id.path_text);
		freeSpaceText = (TextView) root.findViewById(R.id.free_space_text);
		folderList = (ListView) root.findViewById(R.id.folder_list);
		actionButton = root.findViewById(R.id.actionButton);
		((TextView) root.findViewById(R.id.titlebarTextView)).setText(R.string.select_path);
		root.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only finishes the activity; no result is set here.
				activity.finish();
			}
		});
		return root;
	}

	public String getActionType(Intent intent) {
		// Null when the intent carries no such extra.
		return intent.getStringExtra("actionType");
	}

	public void setPathSelectListener(android.widget.AdapterView.OnItemClickListener listener) {
		// The listener receives the tapped row's position, and PathSelectListener reads the row's
		// "info" entry as the new folder.
		folderList.setOnItemClickListener(listener);
	}

	public void setActionButtonListener(View.OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}

	public void setPathText(String text) {
		pathText.setText(text);
	}

	public void setFreeSpaceText(String text) {
		freeSpaceText.setText(text);
	}

	public void setAdapter(ListAdapter adapter) {
		folderList.setAdapter(adapter);
	}
}
