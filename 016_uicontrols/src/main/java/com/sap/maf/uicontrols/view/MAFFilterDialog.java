/*
 * Shows a single-choice list of strings in a dialog whose header holds a search action that
 * toggles a hidden text box. Typing in that box swaps in a new adapter holding only the items that
 * start with the typed text, ignoring case. Clicking a row reads the row's text, and the observer
 * maps it back to its index in listItems for the ResultListener. The row is then marked selected
 * and the dialog dismisses itself half a second later. Until setList runs, the list is empty.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.adapter.MAFFilterAdapter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MAFFilterDialog extends MAFDialog {

    public interface ResultObserver {
        public void notifyObserver(String listItem);
    }

    public interface ResultListener {
        public void selectedResult(int selectelIndex);
    }

    private List<String> listItems = new ArrayList<String>();

    private MAFListView lView;
    private MAFSectionHeader header;
    private MAFEditText sBox;
    private ResultListener listener;
    private ResultObserver observer;
    private MAFFilterAdapter listAdapter;
    private SearchActionBarItem sABI;
    private String fv;
    private Context context;
    /**
     * Position in listItems of the last reported pick; -1 means none.
     */
    private int selectedIndex = -1;
    /**
     * setList cuts items longer than this.
     */
    private static final int stringsMaxLength = 25;

    //Constructors
    public MAFFilterDialog(Context context, String title) {
        this(context, title, "FilterDialog");
    }
    public MAFFilterDialog(Context context, String title, String flavor) {
        super(context, flavor);
        if (flavor != null && flavor.length() != 0){
            fv = flavor;
        } else{
            fv = "FilterDialog";
        }

        //Assign context globally
        this.context = context;

        // indexOf resolves duplicate texts to their first match and unknown text to -1. Without a
        // listener, nothing is recorded.
        observer = new ResultObserver() {
            @Override
            public void notifyObserver(String listItem){
                if(listener != null) {
                    selectedIndex = listItems.indexOf(listItem);
                    listener.selectedResult(selectedIndex);
                }
            }
        };

        //create Layout for filterAlertDialog
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        //create Header
        header = new MAFSectionHeader(context, title, MAFSectionHeader.TEXT_ALIGNMENT.LEFT, fv);
        sABI = new SearchActionBarItem(1, 17301583, -1);
        header.addAction(sABI);

        //create ListView
        LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lView = new MAFListView(context);
        lView.setLayoutParams(llps);;
        lView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lView.setClickable(true);
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row must be a ViewGroup whose first child is a CheckedTextView; the item is
                // identified by the shown text, not by its position.
                ViewGroup vg = (ViewGroup)view;
                CheckedTextView ctv = (CheckedTextView)vg.getChildAt(0);
                String listItem = ctv.getText().toString();
                observer.notifyObserver(listItem);
                //set selected
                setSelected(position);
                //Notify that the dataset has changed.
                listAdapter.notifyDataSetChanged();
                // myrunnable is created by a field initializer, so it already exists before any
                // click. The 500 ms post delays dismissal until after the selection is redrawn.
                parent.postDelayed(myrunnable, 500L);
            }
        });

        //Prepare the ListView-Adapter
        listAdapter = new MAFFilterAdapter(context, listItems, this);
        lView.setAdapter(listAdapter);

        sBox = new MAFEditText(context){
            @Override
            protected void onTextChanged(CharSequence text, int start,
                                         int before, int after){
                super.onTextChanged(text, start, before, after);
                // Filtering always restarts from the full listItems. An empty search matches every
                // item, because every string starts with "". For example, "ab" keeps "Abc" but not
                // "Cab".
                String textToSearch = text.toString();
                //Create a new List containing all Strings that start with the searchTerm
                List<String> updatedList = new ArrayList<String>();
                for(String s : listItems){
                    if(s.toLowerCase(Locale.getDefault()).startsWith(
                            textToSearch.toLowerCase(Locale.getDefault()))){
                        updatedList.add(s);
                    }
                }
                //Show the filtered list through a new adapter.
                listAdapter = new MAFFilterAdapter(context, updatedList, MAFFilterDialog.this);
                //set selected
                setSelected(selectedIndex);
                lView.setAdapter(listAdapter);
            }

            // Shadows the dialog's setSelected inside this subclass. It marks the index in the
            // freshly built filtered adapter before the list view receives it.
            private void setSelected(int index){
                if(index >= 0 && listItems.size() > index) listAdapter.setSelected(index);
            }
        };
        // Stays hidden until the header's search action toggles it.
        sBox.setVisibility(View.GONE);
        sBox.setHint(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "filterdialog_edittext_hint"));
        sBox.setContentDescription(context.getText(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "filterdialog_edittext_hint")));

        ll.addView(header);
        LinearLayout separator = new LinearLayout(mContext);
        separator.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, scale(2.0f)));
        separator.setBackgroundColor(MAFColorPalette.getInstance().getDialog_SeparatorLineColor(""));
        ll.addView(separator);
        ll.addView(sBox);
        setTitle(ll);
        setContentView(lView);
        int padding = scale(16.0f);
        setContentPadding(padding, padding, padding, padding);
    }

    private class SearchActionBarItem extends MAFActionBarItem {

        public SearchActionBarItem(int id, int iconId, int textId) {
            super(id, iconId, textId);
        }

        @Override
        public void performAction() {

            // Hiding the box keeps its text, so the list stays filtered.
            if (sBox.getVisibility() == View.GONE) {
                sBox.setVisibility(View.VISIBLE);
                sBox.requestFocus();
            } else {
                sBox.setVisibility(View.GONE);
            }
        }
    }

    public void setResultListener(ResultListener listener){
        this.listener = listener;
    }

    public ResultObserver getObserver(){
        return observer;
    }

    /**
     * Strings longer than 25 characters become their first 25 plus a suffix, and the observer
     * later looks up this cut form. A fresh adapter replaces any filtered one.
     */
    public void setList(List<String> strings){
        listItems.clear();
        for (String string: strings) {
            if(string.length() > stringsMaxLength){
                listItems.add(string.substring(0, stringsMaxLength) + " ...)");
            } else {
                listItems.add(string);
            }
        }
        //Prepare the ListView-Adapter
        listAdapter = new MAFFilterAdapter(context, listItems, this);
        lView.setAdapter(listAdapter);
    }

    /**
     * Ignores indexes outside listItems, including -1.
     */
    public void setSelected(int index){
        if(index >= 0 && listItems.size() > index) listAdapter.setSelected(index);
    }

    //Dismisses the dialog; posted after an item was picked
    private Runnable myrunnable = new Runnable(){
        public void run(){
            //dismiss dialog
            MAFFilterDialog.this.dismiss();
        }
    };
}
