/*
 * Shows help texts one page at a time, with left and right buttons stepping through the list and
 * finishing the screen when a step goes before the first page or past the last.
 */
package de.melrevex.myhair.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.melrevex.myhair.common.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	
	/**
	 * Ordered help pages; showPage only runs after left and right have checked currentPage against
	 * this list, because they finish the screen instead of stepping out of range.
	 */
	private List<HelpPage> pages = new ArrayList<HelpActivity.HelpPage>();
	private int currentPage = 0;

	private void initPages() {
		pages.add(new HelpPage(R.string.help_page_1));
		pages.add(new HelpPage(R.string.help_page_2));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		currentPage = 0;
		initPages();
		showPage();
		ImageButton btnLeft = (ImageButton) findViewById(R.id.picture_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				left();
			}
		});
		ImageButton btnRight = (ImageButton) findViewById(R.id.picture_right);
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				right();
			}
		});
	}

	private void left() {
		currentPage--;
		if (currentPage < 0) {
			finish();
		} else {
			showPage();
		}
	}
	
	private void right() {
		currentPage++;
		if (currentPage >= pages.size()) {
			finish();
		} else {
			showPage();
		}
	}
	
	private void showPage() {
		TextView helpText = (TextView) findViewById(R.id.help_text);
		helpText.setText(pages.get(currentPage).textId);
	}
	
	/**
	 * Holds the string resource id of one help page.
	 */
	public static class HelpPage {
		
		public HelpPage(int textId) {
			this.textId = textId;
		}
		
		public int textId;
	}
}
