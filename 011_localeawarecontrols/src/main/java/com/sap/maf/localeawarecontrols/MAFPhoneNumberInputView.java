/*
 * Shows an editable list of phone-number inputs as one vertical form: a bold header, a thin
 * separator, one input row per entry in `lines`, and, when the form is editable and not
 * single-line, a tappable "add" row. Both constructors store their settings and then call init()
 * and build() in that order. init() sets up the static, process-wide pixel density, scaled
 * margins, address formatter and telephony manager, and appends one initial row. Every change to
 * the rows edits `lines` and then calls build(), which rebuilds all child views from that list.
 */
package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

public class MAFPhoneNumberInputView extends LinearLayout {

	/**
	 * Static, so one manager is fetched lazily in init() and shared by every instance.
	 */
	private static TelephonyManager telephonyManager = null;
	
	private Context ctx;
	private String title;
	/**
	 * ISO country code of the phone operator, passed to every input row; when it is still null in
	 * init() it is read from the network country.
	 */
	private String opc_code;
	private String flavor;
	
	private static final String SINGLE_LINE = "single_line";
	private static final float SEP_WIDTH = 2;
	private static final float HEADER_FONT_SIZE = 12;
	private static final String LAYOUT_TEXT =  "text";
	private static final String LOG_TAG = "MAFPhoneNumberView";

	/**
	 * Zero means not yet read; init() uses that as a first-time flag.
	 */
	private static float pix_density;
	/**
	 * Static margins in pixels, scaled in place only once per process; at density 2.0 they become
	 * {12, 0, 12, 0}, and at 1.5 the int cast gives 9 for each 6.
	 */
	private static int[] margins ={6, 0, 6, 0} ;

	private  boolean editable=true;
	private  boolean singleLine=false;

	/**
	 * Shared by all rows; if initWithSAPXML() throws, the exception is only logged and the
	 * instance stays assigned, so later views do not retry.
	 */
	private static MAFAddressFormatter formatter=null;

	/**
	 * The rows to show, in display order; build() renders exactly this list.
	 */
	private List<MAFPhoneNumberInputLine> lines = new ArrayList<MAFPhoneNumberInputLine>();

	/**
	 * 
	 * @param c
	 * @param name - name of the input form
	 * @param opc - iso name of the phone operator country
	 * @param editable
	 * @param sline - the text input field is one-line only
	 */
	public MAFPhoneNumberInputView(Context c, String name, String opc, boolean editable,boolean sline) {
		this(c,name,opc,editable,sline,"");
	}

	public MAFPhoneNumberInputView(Context c, String name, String opc, boolean editable,boolean sline, String flavor) {
		super(c);
		this.title=name;
		this.flavor=flavor;
		ctx=c;
		opc_code=opc;
		this.editable=editable;
		this.singleLine=sline;

		init();
		build();
	}

	public MAFPhoneNumberInputView(Context c, AttributeSet attr)
	{
		super(c,attr);
		ctx=c;

		// A missing flavor attribute falls back to "Default".
		String tmpFlavor=attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if(tmpFlavor != null) 
			this.flavor = tmpFlavor;
		else this.flavor = "Default";

		String sLineStr=attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", SINGLE_LINE);
		// Gives true only for the text "true" in any letter case; a missing attribute gives false.
		boolean sLine = new Boolean(sLineStr);
		singleLine=sLine;

		title=attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", LAYOUT_TEXT);
		// A value such as "@string/ab" is looked up as the string resource "ab"; it needs at least
		// two characters after the first slash, otherwise the text is used as given.
		if(title != null && title.startsWith("@") ){
			final int slash = title.indexOf("/");
			if( slash>0 && title.length() > slash+2){
				final String resourceName = title.substring(slash+1);
				final int tId =  ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, resourceName);
				this.title = getResources().getString(tId);
			}
		}

		init();
		build();
	}

	private void init(){
		if (pix_density==0)
		{
			pix_density = ctx.getResources().getDisplayMetrics().density;
			if (pix_density!=1.0f)
			{
				for (int i=0;i<margins.length;i++)
				{
					margins[i]*=pix_density;
				}
			}
		}

		try{
			if (formatter==null)
			{
				formatter = MAFAddressFormatter.getInstance(ctx);
				formatter.initWithSAPXML();
			}
		}catch (IllegalStateException e) {
			MAFLogger.e(LOG_TAG,"Error in format-xml parsing!",e);
		} catch (IOException e) {
			MAFLogger.e(LOG_TAG,"Error in format-xml access!",e);
		} catch (XmlPullParserException e) {
			MAFLogger.e(LOG_TAG,"Error in format-xml parsing!",e);
		} catch (ParserConfigurationException e) {
			MAFLogger.e(LOG_TAG,"Error in format-xml parsing!",e);
		}

		if (telephonyManager==null)
		{
			telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		}

		// Only the XML constructor leaves this null, so only it reads the network country.
		if (opc_code==null)
		{
			opc_code = telephonyManager.getNetworkCountryIso();
			MAFLogger.i(LOG_TAG,"Operator country code: "+opc_code);
		}

		LayoutParams llps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each view starts with one empty row built with the current flavor, formatter and country
		// code.
		MAFPhoneNumberInputLine line = new MAFPhoneNumberInputLine(ctx,this,flavor,formatter,opc_code);
		line.setLayoutParams(llps);
		lines.add(line);		
	}

	private void build(){
		// Clears all children so that repeated calls rebuild the form from `lines` instead of
		// stacking views.
		this.removeAllViews();
		MAFColorPalette cp = MAFColorPalette.getInstance();

		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(margins[0], margins[1], margins[2], margins[3]);
		this.setLayoutParams(lps);
		this.setOrientation(VERTICAL);

		MAFTextView header = new MAFTextView(ctx,flavor);
		header.setText(title);
		Typeface header_tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		header.setTypeface(header_tf);
		header.setTextSize(HEADER_FONT_SIZE);
		header.setTextColor(cp.getDialog_SeparatorLineColor(flavor));
		header.setFocusable(true);

		LinearLayout separator = new LinearLayout(ctx);
		// The 2-unit separator is scaled by density; at 2.0 it is 4 px tall.
		separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(SEP_WIDTH*pix_density)));
		separator.setBackgroundColor(cp.getDialog_SeparatorLineColor(flavor));

		addView(header);
		addView(separator);

		for (MAFPhoneNumberInputLine line : lines)
		{
			line.setEditable(editable);
			// Remove controls appear only when there are several rows and the form is editable, so
			// a lone row can never be removed from its own row.
			if (lines.size()>1)
			{
				boolean removeable = editable;
				line.setRemoveable(removeable);
			}else{
				line.setRemoveable(false);
			}

			addView(line);
		}

		float fSize = cp.getTextView_FontSize(flavor);

		// The add row is shown only when the form is editable and not limited to a single line.
		if (editable && !singleLine)
		{
			LinearLayout bContainer = new LinearLayout(ctx);
			// The height is three times the font size in pixels; a 14 font at density 2 gives 84
			// px.
			LayoutParams bclps = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(3*fSize*pix_density));
			bContainer.setLayoutParams(bclps);
			
			// The pressed state is added first because the empty state set matches every state and
			// would otherwise always win.
			StateListDrawable sld = new StateListDrawable();
			final int lid = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "add_action");
			final String addStr = ctx.getResources().getString(lid);;
			sld.addState(new int[] {android.R.attr.state_pressed}, new AddNewButton(cp.getButtonColor_pressed_start(flavor),cp.getButton_TextColor_pressed(flavor),addStr));
			sld.addState(new int[]{}, new AddNewButton(Color.TRANSPARENT,cp.getButton_TextColor_notfocused_enabled(flavor),addStr));
			bContainer.setBackgroundDrawable(sld);
			bContainer.setClickable(true);
			bContainer.setFocusable(true);
			bContainer.setContentDescription(addStr);
			bContainer.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					addLine();					
				}
			});
			addView(bContainer);
		}
	}
	
	/**
	 * Fills its bounds with a solid color and then draws a text label over it, so one drawable
	 * gives both the background and the caption for each button state.
	 */
	private class AddNewButton extends ColorDrawable
	{
		private int textColor;
		private String text;
		
		AddNewButton(int bgColor, int textColor,String text)
		{
			super(bgColor);
			this.textColor=textColor;
			this.text=text;
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			
			MAFColorPalette cp = MAFColorPalette.getInstance();
			float fSize = cp.getTextView_FontSize(flavor);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(fSize*pix_density);
			paint.setColor(textColor);
			// The label is drawn 6 units from the left with its baseline at twice the font size,
			// which is two thirds of the container's 3× height.
			canvas.drawText(this.text, 6*pix_density, 2*fSize*pix_density, paint);
		}
	}

	public void removeLine(MAFPhoneNumberInputLine line)
	{
		// The view is rebuilt even when the line is not in the list.
		lines.remove(line);
		build();
	}

	public void removeLastLine()
	{
		int lCount = lines.size();
		// Keeps at least one row; with one or zero rows nothing is removed.
		if (lCount > 1)
		{
			MAFPhoneNumberInputLine last_line = lines.get(lCount -1); 
			removeLine(last_line);
		}
	}

	public void addLine()
	{
		LayoutParams pilps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		MAFPhoneNumberInputLine piLine = new MAFPhoneNumberInputLine(ctx,this,flavor,formatter,opc_code); 
		piLine.setLayoutParams(pilps);
		lines.add(piLine);
		build();
	}

	public void setEditable(boolean isEditable)
	{
		editable=isEditable;
		build();
	}
	
	/**
	 * Returns a new list with one entry per row, in row order, copying the formatted text, raw
	 * digits and type.
	 */
	public List<MAFPhoneNumber> getPhoneNumbers()
	{
		List<MAFPhoneNumber> nList = new ArrayList<MAFPhoneNumber>();
		
		for (MAFPhoneNumberInputLine line : this.lines)
		{
			String fNumber = line.getFormattedNumber();
			String rNumber = line.getRoughNumber();
			String type = line.getNumberType();

			MAFPhoneNumber phn = new MAFPhoneNumber();
			phn.setFormattedNumber(fNumber);
			phn.setRoughNumber(rNumber);
			phn.setType(type);
			nList.add(phn);
		}
		return nList;
	}

	/**
	 * Sets the phone numbers to the view.
	 * @param numbers list of {@link MAFPhoneNumber} numbers
	 */
	public void setPhoneNumbers(List<MAFPhoneNumber> numbers)
	{
		// Replaces all rows; an empty list leaves no rows, so build() shows only the header,
		// separator and add row.
		lines.clear();
		for (MAFPhoneNumber number : numbers)
		{
			LayoutParams pilps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			MAFPhoneNumberInputLine piLine = new MAFPhoneNumberInputLine(ctx,this,flavor,formatter,opc_code); 
			piLine.setLayoutParams(pilps);

			String fNumber = number.getFormattedNumber();
			String rNumber = number.getRoughNumber();
			final String type = number.getType();

			// The formatted form is preferred, and the raw number is used only when it is null.
			if (fNumber!=null)
			{
				piLine.setPhoneNumber(fNumber);
			}else{
				piLine.setPhoneNumber(rNumber);	
			}
			piLine.setPhoneNumerType(type);

			lines.add(piLine);
		}		
		build();
	}

	public String getOpc_code() {
		return opc_code;
	}

	public void setOpc_code(String opc_code) {
		// Nothing happens when the code is unchanged; otherwise each row gets the new country and
		// its raw number is set again so that it is reformatted for that country.
		if (!this.opc_code.equals(opc_code))
		{
			this.opc_code = opc_code;

			for (MAFPhoneNumberInputLine line : lines)
			{
				line.setOpc(opc_code);
				String rough_num = line.getRoughNumber();
				if (rough_num!=null)
				{
					line.setPhoneNumber(rough_num);
				}
			}
		}
	}

	public void clearInput()
	{
		// Only the text is cleared; the number of rows stays the same.
		for (MAFPhoneNumberInputLine line : lines)
		{
			line.clearInput();
		}

	}

}
