/*
 * Final path element after "$_value": reads the current value of the tile view whose id is the
 * segment text, and no further segment is allowed.
 */
package com.sap.maf.ext;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.maf.uicontrols.view.MAFNumberPicker;

class MAFELValueAttributeElement extends MAFELElement {

    private final String uiElementId;

    protected MAFELValueAttributeElement(MAFELParser parser, String uiElementId) {
        super(parser);
        this.uiElementId = uiElementId;
    }

    @Override
    protected MAFELElement next(String elementText) {
        return  null;
    }

    @Override
    protected Object evaluate() {
        MAFDefaultTile tile = parser.tile;
        // If the tile returns null, no instanceof check matches and the result is "".
        View view = tile.findViewById(uiElementId);

        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }

        if (view instanceof EditText) {
            return ((EditText) view).getText().toString();
        }

        if (view instanceof Button) {
            return ((Button) view).getText().toString();
        }

        // A spinner reports the text of its selected row view, or "" when nothing is selected or
        // the row is not a TextView.
        if (view instanceof Spinner) {
            View v = ((Spinner) view).getSelectedView();
            if(v instanceof TextView){
                return ((TextView) v).getText().toString();
            }
            return "";
        }

        // A number picker gives its current value as a decimal string, so 7 gives "7".
        if (view instanceof MAFNumberPicker) {
            return Integer.toString(((MAFNumberPicker) view).getCurrent());
        }
        return "";
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }

}
