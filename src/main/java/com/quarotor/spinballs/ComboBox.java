/*
 * Builds a single-line editable combo box from a CustomAutoCompleteTextView and an arrow
 * ImageButton placed side by side. The text view reports popup dismissal through
 * onTextViewFocusChanged, which stamps lastChange, and the button opens the full, unfiltered
 * suggestion list only when more than a second has passed since then. setSuggestionSource supplies
 * the items and disables the button when there are none.
 */
package com.quarotor.spinballs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ComboBox extends LinearLayout 
{
	private CustomAutoCompleteTextView _text;
	private ImageButton _button;
	/**
	 * Time of the last popup dismissal in ms; a dismissal at t=5000 makes the button ignore taps
	 * until after t=6000.
	 */
	public long lastChange = 0;

	public ComboBox(Context context) {
		super(context);
		createChildControls(context);
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		createChildControls(context);
	}

	private void createChildControls(Context context) {
		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		_text = new CustomAutoCompleteTextView(context, this);
		_text.setId(34545);
		_text.setSingleLine();
		_text.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
				android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | 
				android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setRawInputType(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);		
		
		// Weight 1 gives the text field all the width the button leaves free.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		this.addView(_text, param);

		_button = new ImageButton(context);
		_button.setImageResource(R.drawable.arrow);
		// scale the arrow down to fit inside the button
		_button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastChange > 1000)
				{
					// Clearing the filter first makes the dropdown list every item, not only those
					// that match the typed text.
					_text.clearFiltering();
					_text.showDropDown();
				}				
			}
		});
		this.addView(_button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
	
	public void onTextViewFocusChanged() 
	{
		lastChange = System.currentTimeMillis();
	}

	public void setSuggestionSource(Context context, String[] items) {
		// A null array becomes an empty list, so the adapter never receives null.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, items != null ? items : new String[0]);
		_text.setAdapter(adapter);
		_button.setEnabled(items != null && items.length > 0);
	}

	public String getText() {
		return _text.getText().toString();
	}

	public void setText(String value) {
		_text.setText(value);
	}
}
