package com.obdera.dlpermison.permison.callback;

/** Stand-in for the permission library's callback for a link tapped in a dialog text. */
public interface LinkClickListener {
	void onLinkClick(String linkUrl);
}
