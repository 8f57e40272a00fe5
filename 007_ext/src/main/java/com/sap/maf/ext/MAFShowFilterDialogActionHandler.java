/*
 * Handles the "showFilterDialog" action by letting the user pick one value and storing it on a
 * business object. It reads its settings from the action's parameters and collects one attribute
 * value from each business object in a named data feed. It then posts a filter dialog listing
 * those values to the activity's UI thread and blocks the calling thread on a latch until the
 * dialog's result listener reports a position. Finally it writes the chosen string into an
 * attribute of the target business object. It reports itself as long running and delegated.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.uicontrols.view.MAFFilterDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("PMD.SingularField")
enum MAFShowFilterDialogActionHandler implements MAFActionExecutionHandler {
    /**
     * Single enum constant used as the handler's only instance.
     */
    inst;//NOPMD

    /**
     * Tag under which entry, exit and warning records of this handler are logged.
     */
    private static final String _MAF_LOGGER_TAG = "MAFShowModalActionHandler";

    @Override
    public String[] getActionIds() {
       // The one action id this handler is registered for.
       return new String[]{"showFilterDialog"};
    }

    @Override
    public void executeAction(final MAFDefaultTileController tileController,
                              final MAFActivityState activityState,
                              final MAFAction action,
                              final String eventId,
                              final String sourceElementId,
                              final Object sourceElement,
                              final MAFTile tile) {

        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        // The id returned here is handed to logExiting in the finally block, pairing the entry and
        // exit records.
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFShowFilterDialogActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {
            final List<MAFParameter> params = action.getParameters();
            final String title = MAFParameter.Util.getParameterValueAsString(params, "title");
            final String feed = MAFParameter.Util.getParameterValueAsString(params, "feed");
            final String feedAttribute = MAFParameter.Util.getParameterValueAsString(params, "feedAttribute");
            // The targetBo value is cast directly, so a value of another type throws
            // ClassCastException, which the InterruptedException catch below does not handle.
            final MAFGenericBO target = (MAFGenericBO) MAFParameter.Util.getParameterValue(params, "targetBo");
            final String targetAttribute = MAFParameter.Util.getParameterValueAsString(params, "targetAttribute");

            // A count of one means the single countDown in the result listener is enough to
            // release the waiting thread.
            final CountDownLatch doneSignal = new CountDownLatch(1);
            final List<String> strings = new ArrayList<String>();
            // The picked entry; the target is written by this thread, which holds its lock.
            final String[] picked = new String[1];
            // Values are added in feed order, so a dialog position is also an index into strings:
            // for attribute values "A", "B", "C", position 1 picks "B".
            final MAFGenericBOList dataFeed = tileController.getTileContext().getData(feed);
            for(MAFGenericBO mafGenericBO : dataFeed) {
                String attr = mafGenericBO.getValue(feedAttribute);
                strings.add(attr);
            }

            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (target) {
                // Creating and showing the dialog is posted to the activity's UI thread, while
                // this thread keeps the lock on target through the wait below.
                activityState.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MAFFilterDialog dialog = new MAFFilterDialog(activityState.getActivity(), title);
                        dialog.setList(strings);
                        dialog.setResultListener(new MAFFilterDialog.ResultListener() {
                            @Override
                            public void selectedResult(int position) {
                                // The listener can store into the one-element array because the
                                // array reference is final, while its slot stays writable.
                                picked[0] = strings.get(position);
                                // Releasing the latch after the store makes the write to picked[0]
                                // visible to the thread returning from await.
                                doneSignal.countDown();
                            }
                        });
                        dialog.show();
                    }
                });
                // block until the user has picked an entry in the dialog
                doneSignal.await();
                // Runs only after await returns normally, so picked[0] already holds the selected
                // string.
                target.setValue(targetAttribute, picked[0]);
            }
        } catch (InterruptedException e) {
           // On interruption the warning is logged and the target attribute is left unchanged.
           logger.log(Log.WARN, _MAF_LOGGER_TAG, "MAFFilterDialog doesn't closed properly.");
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    @Override
    public boolean isLongRunning() {
        // True because executeAction blocks until the user has chosen an entry.
        return true;
    }

    @Override
    public boolean isDelegated() {
        return true;
    }
}
