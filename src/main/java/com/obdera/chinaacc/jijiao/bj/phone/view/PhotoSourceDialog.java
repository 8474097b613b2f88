/*
 * Uses the shared dialog layout with its two-choice section shown and the single-button section
 * hidden. It labels the choices from items and routes both of them to one confirm listener.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class PhotoSourceDialog extends BaseBottomDialog {


	public PhotoSourceDialog(final Context context) {
		super(context);
	}

	@Override
	protected void buildContent(final Context context) {
		contentView = View.inflate(context, R.layout.dialog_layout, null);
		View button1 = contentView.findViewById(R.id.content1);
		View button2 = contentView.findViewById(R.id.content2);
		this.hideViews(new View[] { button1 });
		this.showView(button2);
		View camera = contentView.findViewById(R.id.camera);
		View select = contentView.findViewById(R.id.select);
		Button cancel = (Button) contentView.findViewById(R.id.cancel2);
		TextView camera2 = (TextView) contentView.findViewById(R.id.cameratext);
		TextView select2 = (TextView) contentView.findViewById(R.id.localtext);
		// Null or empty items keep the layout's own labels; only the first two entries are used,
		// so a single item relabels just the first choice.
		if(items != null && items.length > 0) {
			camera2.setText(items[0]);
			if(items.length > 1) {
				select2.setText(items[1]);
			}
		}
		cancel.setText(cancelText);
		// Both choices share one listener, which can tell them apart by the clicked view's id.
		camera.setOnClickListener(confirmListener);
		select.setOnClickListener(confirmListener);
		if(cancelListener != null) {
			cancel.setOnClickListener(cancelListener);
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}
	}


}
