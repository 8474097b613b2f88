/*
 * Inflates the shared dialog layout, shows its single-button section and hides the other, then
 * puts the title text in the message view and the confirm text on the button.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class OneButtonDialog extends BaseBottomDialog {


	public OneButtonDialog(final Context context) {
		super(context);
	}

	@Override
	protected void buildContent(final Context context) {
		contentView = View.inflate(context, R.layout.dialog_layout, null);
		View button2 = contentView.findViewById(R.id.content2);
		View button1 = contentView.findViewById(R.id.content1);
		this.hideViews(new View[] { button2 });
		this.showView(button1);
		Button ok = (Button) contentView.findViewById(R.id.ok);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		message.setText(titleText);
		ok.setText(confirmText);
		// Without a confirm listener the button just closes the dialog; a supplied listener
		// replaces that behavior, so it must dismiss the dialog itself if needed.
		if (confirmListener != null) {
			ok.setOnClickListener(confirmListener);
		} else {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}
}
