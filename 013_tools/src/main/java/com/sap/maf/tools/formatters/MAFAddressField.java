/*
 * Describes one field of an address layout: its line, id, keyboard, weight (50 unless set) and
 * label. The label is stored raw and rebuilt on every getLabel call, with bracketed keys replaced
 * by string resources from the Context given at construction.
 */
package com.sap.maf.tools.formatters;

import android.content.Context;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.StringTokenizer;

public class MAFAddressField {
	private int line_number;
	private String id;
	private String keyboard;
	private int weight = 50;
	private String label;
	private Context ctx;
	private static final char CHAR_SPACE = ' ';
	private static final String CURLY_BRACKET_CLOSE = "}";
	private static final String CURLY_BRACKET_OPEN = "{";
	private static final String LOG_TAG = "MAFAddressField";

	public MAFAddressField(Context context) {
		this.ctx = context;
	}

	public int getLine_number() {
		return line_number;
	}

	public void setLine_number(int line_number) {
		this.line_number = line_number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyboard() {
		return keyboard;
	}

	public void setKeyboard(String keyboard) {
		this.keyboard = keyboard;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getLabel() {
		return getLocalizedLabel(label);
	}

	/**
	 * Splits the label on whitespace. For a token holding both braces, the text between the first
	 * { and the first } is looked up as a string resource name, and the key itself is used when no
	 * resource id is found, so "{zip} Code" becomes the zip resource text followed by " Code".
	 * Text outside the braces in that token is dropped, and a token with only one brace is logged
	 * and left out.
	 */
	private String getLocalizedLabel(String label) {
		StringBuffer buffer = new StringBuffer();
		StringTokenizer tokens = new StringTokenizer(label);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			int start = token.indexOf(CURLY_BRACKET_OPEN);
			int end = token.indexOf(CURLY_BRACKET_CLOSE);
			if (start > -1 && end > -1) {
				token = token.substring(start + 1, end);
				int id = ResourceIdResolver.getResourceId(this.ctx,
						ResourceIdResolver.ResourceGroupEnum.string, token);
				if (id > 0) {
					String label_segment = ctx.getResources().getString(id);
					buffer.append(label_segment);
				} else {
					buffer.append(token);
				}
			} else if (start < 0 && end < 0) {
				buffer.append(token);
			} else {
				MAFLogger
						.e(LOG_TAG,
								"Invalid country xml, the label <" + token
										+ "> key isn't properly bracketed!!!");

			}
			buffer.append(CHAR_SPACE);
		}
		// Removes the space added after the last token; a label with no tokens gives an empty
		// string.
		int bl = buffer.length();
		if (bl > 0) {
			buffer.deleteCharAt(bl - 1);
		}
		return buffer.toString();
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
