/*
 * Lists consent parties in pages of fifteen rows, each pairing a party name with an underlined
 * privacy-policy link to that party's URL. The names and URLs come from two parallel string
 * arrays. The constructor counts the pages, builds the shared prev and next buttons, and renders
 * page zero. The page listeners then call showPrevPage and showNextPage, which move currentPage,
 * set which buttons are enabled, and re-render.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class GdprPartnersDialog extends ButtonDialog {

	private final int pageSize = 15; 



	private RelativeLayout pageLayout;

	private int currentPage = 0;
	private final int pageCount;
	private final int partyCount;
	private TextButton prevButton;
	private TextButton nextButton; 
	Context context;
	/**
	 * Names of all consent parties
	 */
	private String[] partyNames;

	/**
	 * A single underlined text shared by every link button.
	 */
	private SpannableString linkText; 

	/**
	 * Indexed in parallel with partyNames and read by PolicyLinkClickListener, along with context.
	 */
	String[] policyUrls;

	public GdprPartnersDialog(Context context) {
		super(context, 0, StringResources.btn_ok, 0, 0, null);

		this.context = context; 
		Resources res = context.getResources();
		partyNames = res.getStringArray(ArrayResourceIds.gdpr_ads_parties);
		policyUrls = res.getStringArray(ArrayResourceIds.gdpr_ads_parties_policies);

		String privacyPolicyLabel = res.getString(StringResources.eula_title_privacy);
		linkText = new SpannableString(privacyPolicyLabel);
		linkText.setSpan(new UnderlineSpan(), 0, privacyPolicyLabel.length(), 0);

		// Rounds up. With 32 parties, 32 / 15 is 2 with remainder 2, giving three pages that hold
		// indexes 0-14, 15-29 and 30-31.
		partyCount = partyNames.length;
		if ((partyCount % pageSize) > 0) {
			pageCount = (partyCount / pageSize) + 1;
		} else {
			pageCount = partyCount / pageSize;
		}

		// pageCount must already be set, because initViews enables next only when there is more
		// than one page.
		initViews();
		showCurrentPage();
	}

	private void initViews() {
		pageLayout = new RelativeLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(pageLayout);

		prevButton = new TextButton(context);
		prevButton.setText(StringResources.btn_prev);
		prevButton.setEnabled(false);
		prevButton.setOnClickListener(new PrevPageClickListener(this));

		nextButton = new TextButton(context);
		nextButton.setText(StringResources.btn_next);
		nextButton.setEnabled(pageCount > 1);
		nextButton.setOnClickListener(new NextPageClickListener(this));
	}

	/**
	 * Runs from the prev button, which is enabled only above page zero. Stepping back from the
	 * last page re-enables next: with three pages, going from 2 to 1 hits pageCount - 2.
	 */
	final void showPrevPage() {
		currentPage--;
		if (currentPage == 0) {
			prevButton.setEnabled(false);
		}
		if (currentPage == (pageCount - 2)) {
			nextButton.setEnabled(true);
		}
		showCurrentPage();
	}

	/**
	 * Mirrors showPrevPage: reaching the last page disables next, and leaving page zero re-enables
	 * prev.
	 */
	final void showNextPage() {
		currentPage++;
		if (currentPage == (pageCount - 1)) {
			nextButton.setEnabled(false);
		}
		if (currentPage == 1) {
			prevButton.setEnabled(true);
		}
		showCurrentPage();
	}

	private void showCurrentPage() {
		// This also detaches the prev and next buttons, which are re-added below the new rows.
		pageLayout.removeAllViews();

		int i=currentPage*pageSize;
		boolean isFirst = true;
		for (; (i < ((currentPage + 1) * pageSize)) && (i < partyCount); i++) {
			// Each view id is the global index plus one, so a row's name and the next row can
			// refer to that link by id.
			int id = i+1;
			pageLayout.addView(createLinkButton(i, id, isFirst));
			pageLayout.addView(createPartyView(i, id));

			if (isFirst) {
				isFirst = false;
			}
		}

		RelativeLayout.LayoutParams prevParams = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		prevParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// After the loop, i equals the id of the page's last link, so both buttons sit below the
		// final row.
		prevParams.addRule(RelativeLayout.BELOW, i);
		pageLayout.addView(prevButton, prevParams);
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextParams.addRule(RelativeLayout.BELOW, i);
		pageLayout.addView(nextButton, nextParams);
	}

	private TextView createPartyView(int i, int id) {
		TextView party = new TextView(context);
		party.setText(partyNames[i]);
		party.setSingleLine();
		party.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams partyParams = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		partyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		partyParams.addRule(RelativeLayout.LEFT_OF, id);
		partyParams.addRule(RelativeLayout.ALIGN_BASELINE, id);
		party.setLayoutParams(partyParams);
		return party;
	}

	private TextButton createLinkButton(int i, int id, boolean isFirst) {
		TextButton link = new TextButton(context);
		link.setText(linkText);
		link.setId(id);
		RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		linkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The first row pins to the top, because the id before it belongs to another page.
		if (!isFirst) {
			linkParams.addRule(RelativeLayout.BELOW, id-1);
		} else {
			linkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		link.setLayoutParams(linkParams);
		link.setOnClickListener(new PolicyLinkClickListener(this,i));
		return link;
	}

}
