package com.lantarel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lantarel.startup.R;

public class RButton extends AppCompatButton {

	/**
	 * There is only the inflation constructor, so this button is created from layout XML.
	 */
	public RButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		processCustomAttributes(context, attrs);
	}

	/**
	 * Method obtains the custom attributes and applies the default font
	 * 
	 * @param context
	 * @param attrs
	 */
	private void processCustomAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomProperties);

		// The font name always comes from the app_default_font string resource, whatever
		// attributes the layout sets.
		setFont(context, getResources().getString(R.string.app_default_font));

		// release typed array
		a.recycle();

	}

	/**
	 * Method only checks the supplied font name; no font is applied
	 * 
	 * @param context
	 * @param customFontName
	 */
	private void setFont(Context context, String customFontName) {
		TextUtils.isEmpty(customFontName);
	}
}
