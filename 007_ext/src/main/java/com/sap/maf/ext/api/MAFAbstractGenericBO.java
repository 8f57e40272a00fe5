/*
 * Keeps a business object's attribute values as a singly linked stack of AttributeBuffer layers,
 * whose storage comes from the subclass through createStorage and createPersistentStorage. Each
 * edit is written to the top UNDO layer, which is opened on demand, and a removal that must hide a
 * lower value is recorded with a sentinel string. A save runs onStartSave first, then either
 * onSaveSucceed, which folds the saved layers into the bottom buffer, or onSaveFailed, which turns
 * them back into undo layers. persist runs the first two steps in one call.
 */
package com.sap.maf.ext.api;

import android.util.Log;

import com.sap.maf.ext.MAFExtensibilityLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps attribute values in a stack of buffers. A PERSISTENT buffer sits at the bottom, and UNDO
 * buffers are pushed above it, each holding only the attributes changed in that step. Reads go
 * top-down, so the newest layer wins. onStartSave relabels UNDO layers as SAVING, and
 * onSaveSucceed or onSaveFailed resolves them. Every public method locks on this object.
 */
public abstract class MAFAbstractGenericBO implements MAFGenericBO {
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFAbstractGenericBO";

	/**
	 * Built with new String() so it is a distinct object, and every check compares it with == or
	 * !=. A caller's value with the same characters is therefore never taken for a deletion.
	 */
	private static final String DELETE_MARKER = new String();

	/**
	 * Per-layer key/value store supplied by subclasses. Callers add to and remove from the set
	 * returned by getAttributes, so it must be modifiable.
	 */
	protected interface AttributeStorage {
		boolean hasAttribute(String attributeName);

		String getValue(String attributeName);

		String setValue(String attributeName, String value);

		String removeValue(String attributeName);

		Set<String> getAttributes();
	}

	/**
	 * Called by pushUndoBuffer once for each new UNDO layer, so each call must return fresh, empty
	 * storage.
	 */
	protected abstract AttributeStorage createStorage();

	/**
	 * Called from this class's constructor, which runs before any subclass field initializers, so
	 * an implementation cannot rely on its own fields yet.
	 */
	protected abstract AttributeStorage createPersistentStorage(MAFGenericBO persistentData);

	/**
	 * A single layer of the stack. Reads fall through to the previous layer, while setValue and
	 * removeValue touch only this layer's own storage.
	 */
	private static class AttributeBuffer implements AttributeStorage {
		private static enum BufferState {
			PERSISTENT, SAVING, UNDO
		}

		private final AttributeStorage storage;
		/**
		 * The next lower layer. It is null for the bottom PERSISTENT buffer and for layers that
		 * onSaveSucceed detaches.
		 */
		private AttributeBuffer previous;
		/**
		 * Set by the code that creates the buffer, not by the constructor, so a new buffer has no
		 * state until the caller assigns one.
		 */
		private BufferState bufferState;

		private AttributeBuffer(AttributeStorage storage) {
			this.storage = storage;
		}

		@Override
		public boolean hasAttribute(String attributeName) {
			// The id from logEntering is handed to logExiting in the finally block, so the exit is
			// logged even when the storage throws.
			long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "hasAttribute",
					"attributeName");
			try {
				// Also true when the newest value is DELETE_MARKER; the outer class filters that
				// case out.
				return this.storage.hasAttribute(attributeName)
						|| (this.previous != null && this.previous.hasAttribute(attributeName));
			} finally {
				MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
			}
		}

		@Override
		public String getValue(String attributeName) {
			long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getValue", "attributeName");
			try {
				// Presence is tested instead of a null value, so a key held in this layer shadows
				// lower layers even when its value is null.
				return this.storage.hasAttribute(attributeName) ? this.storage.getValue(attributeName)
						: this.previous != null ? this.previous.getValue(attributeName) : null;
			} finally {
				MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
			}
		}

		@Override
		public String setValue(String attributeName, String value) {
			long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "setValue", "attributeName");
			try {
				return this.storage.setValue(attributeName, value);
			} finally {
				MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
			}
		}

		@Override
		public String removeValue(String attributeName) {
			long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "removeValue", "attributeName");
			try {
				return this.storage.removeValue(attributeName);
			} finally {
				MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
			}
		}

		@Override
		public Set<String> getAttributes() {
			long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getAttributes");
			try {
				// Builds the union by adding lower layers' names into this layer's returned set.
				Set<String> attributes = this.storage.getAttributes();
				if (previous != null) {
					attributes.addAll(this.previous.getAttributes());
				}
				return attributes;
			} finally {
				MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
			}
		}

	}

	/**
	 * Starts with a single PERSISTENT buffer, so topBuffer is never null and a new object is not
	 * dirty.
	 */
	protected MAFAbstractGenericBO(MAFGenericBO persistentData) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "MAFAbstractGenericBO",
				"persistentData");
		try {
			topBuffer = new AttributeBuffer(createPersistentStorage(persistentData));
			topBuffer.bufferState = AttributeBuffer.BufferState.PERSISTENT;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	private AttributeBuffer topBuffer;

	@Override
	public synchronized Set<String> getAttributes() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getAttributes");
		try {
			// Example: with the bottom buffer holding a=1 and an UNDO layer holding
			// a=DELETE_MARKER, the name a is dropped from the result.
			final Set<String> attributes = topBuffer.getAttributes();
			for (Iterator<String> itAttributes = attributes.iterator(); itAttributes.hasNext();) {
				if (topBuffer.getValue(itAttributes.next()) == DELETE_MARKER) {
					itAttributes.remove();
				}
			}
			return attributes;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized boolean hasAttribute(String attributeName) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "hasAttribute", "attributeName");
		try {
			return topBuffer.hasAttribute(attributeName) && topBuffer.getValue(attributeName) != DELETE_MARKER;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized String getValue(String attributeName) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getValue", "attributeName");
		try {
			String value = topBuffer.getValue(attributeName);
			// Returns null both for an absent attribute and for a deleted one.
			return value != DELETE_MARKER ? value : null;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void setValue(String attributeName, String value) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "setValue", "attributeName",
				"value");
		try {
			// The first edit after construction or after a save opens a new UNDO layer. Later
			// edits share that layer until pushUndoBuffer is called again.
			if (topBuffer.bufferState != AttributeBuffer.BufferState.UNDO) {
				pushUndoBuffer();
			}
			this.topBuffer.setValue(attributeName, value);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void removeValue(String attributeName) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "removeValue", "attributeName");
		try {
			if (topBuffer.bufferState != AttributeBuffer.BufferState.UNDO) {
				pushUndoBuffer();
			}
			// previous is set here because the top is UNDO, and pushUndoBuffer always links an
			// UNDO layer to a lower one. If a lower layer holds the name, the sentinel hides it;
			// otherwise dropping it from the top layer is enough.
			if (topBuffer.previous.hasAttribute(attributeName)) {
				// Mark attribute as deleted
				topBuffer.setValue(attributeName, DELETE_MARKER);
			} else {
				// Delete attribute
				topBuffer.removeValue(attributeName);
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void pushUndoBuffer() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "pushUndoBuffer");
		try {
			// The new layer links to the current top and becomes the top, so popping it restores
			// the earlier view unchanged.
			AttributeBuffer undoBuffer = new AttributeBuffer(createStorage());
			undoBuffer.bufferState = AttributeBuffer.BufferState.UNDO;
			undoBuffer.previous = topBuffer;
			topBuffer = undoBuffer;
			// Log the push has occurred
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New Undo Buffer has been pushed on BO");
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void popUndoBuffer() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "popUndoBuffer");
		try {
			// Only UNDO layers are popped, so this does nothing while the top is SAVING or
			// PERSISTENT.
			if (topBuffer.bufferState == AttributeBuffer.BufferState.UNDO) {
				topBuffer = topBuffer.previous;
				// Log the pop has occurred
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New Undo Buffer has been popped from BO");
			}
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void resetUndoBuffers() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "resetUndoBuffers");
		try {
			// Pops UNDO layers until the first SAVING or PERSISTENT one, discarding all edits made
			// since the last save began.
			while (topBuffer.bufferState == AttributeBuffer.BufferState.UNDO) {
				topBuffer = topBuffer.previous;
				// Log the pop has occurred
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "BO Undo Buffers of have been reseted");
			}
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized boolean isDirty() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "isDirty");
		try {
			// Only the top layer is checked. Right after onStartSave, with no further edits, this
			// returns false.
			return topBuffer.bufferState == AttributeBuffer.BufferState.UNDO;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void onStartSave() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onStartSave");
		try {
			AttributeBuffer currentBuffer = topBuffer;
			// The loop stops before the bottom buffer, whose previous is null, so the PERSISTENT
			// layer is never relabeled.
			while (currentBuffer.previous != null) {
				if (currentBuffer.bufferState == AttributeBuffer.BufferState.UNDO) {
					currentBuffer.bufferState = AttributeBuffer.BufferState.SAVING;
				}
				currentBuffer = currentBuffer.previous;
			}
			// Log the save has started
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "BO save has been started");
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized Map<String, String> getValues() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getValues");
		try {
			final Map<String, String> snapshot = new HashMap<String, String>();
			// getAttributes already drops deleted names, so the snapshot never contains
			// DELETE_MARKER. Both methods are synchronized on the same object, and Java monitors
			// are reentrant.
			for (String attributeName : getAttributes()) {
				snapshot.put(attributeName, this.topBuffer.getValue(attributeName));
			}
			return snapshot;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void onSaveSucceed(MAFGenericBO persistentData) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onSaveSucceed", "persistentData");
		try {
			// Search Saving buffer pair
			AttributeBuffer lastSavingBuffer = topBuffer;
			AttributeBuffer previousBuffer = null;
			AttributeBuffer persistentBuffer = topBuffer;
			AttributeBuffer undoBuffer = null;

			// Walks down to the PERSISTENT layer and keeps the lowest UNDO-above-SAVING pair.
			// Example: for U2 → S1 → P, undoBuffer ends as U2, lastSavingBuffer as S1, and
			// previousBuffer as S1, the layer directly above P.
			while (persistentBuffer.bufferState != AttributeBuffer.BufferState.PERSISTENT) {
				if (previousBuffer != null && previousBuffer.bufferState == AttributeBuffer.BufferState.UNDO
						&& persistentBuffer.bufferState == AttributeBuffer.BufferState.SAVING) {
					undoBuffer = previousBuffer;
					lastSavingBuffer = persistentBuffer;
				}
				previousBuffer = persistentBuffer;
				persistentBuffer = persistentBuffer.previous;
			}

			Set<String> accumulatedUndoAttributes = null;

			// previousBuffer is null when the top is already the PERSISTENT buffer, so there is
			// nothing to fold in.
			if (previousBuffer != null) {
				// When no UNDO-above-SAVING pair exists, lastSavingBuffer is still the top. It is
				// SAVING only if every layer above the bottom is SAVING; otherwise the method
				// returns, and persistentData is not applied either.
				if (lastSavingBuffer.bufferState != AttributeBuffer.BufferState.SAVING) {
					return;
				}

				// Detach the buffers above the persistent buffer from it
				previousBuffer.previous = null;

				// If no persistent data is provided, then apply saved values to the persistent storage
				if (persistentData == null) {
					// Because the link to the bottom buffer was cut just above, lastSavingBuffer's
					// reads cover only the SAVING layers. Example: for S2 → S1, a name set in S1
					// and not in S2 is copied with S1's value.
					for (String attributeName : lastSavingBuffer.getAttributes()) {
						String value = lastSavingBuffer.getValue(attributeName);
						if (value != DELETE_MARKER) {
							persistentBuffer.setValue(attributeName, value);
						} else {
							persistentBuffer.removeValue(attributeName);
						}
					}
				}

				// Remove the saving buffers and replace them with persistent storage
				if (undoBuffer != null) {
					// Cutting the link briefly makes topBuffer.getAttributes cover only the
					// remaining UNDO layers. Relinking to the bottom buffer then drops the SAVING
					// layers from the chain.
					undoBuffer.previous = null;
					// Make accumulated attribute collection of the remaining undo buffers
					accumulatedUndoAttributes = topBuffer.getAttributes();
					undoBuffer.previous = persistentBuffer;
				} else {
					// No edits were made after the save began, so the bottom buffer becomes the
					// top again.
					topBuffer = persistentBuffer;
				}
			}

			// Apply persistent data to persistent storage
			Set<String> persistentAttributes = null;
			if (persistentData != null) {
				// Runs whenever persistentData is given, including the case where previousBuffer
				// was null. A null set from persistentData is handled by the ternaries and by the
				// check before the final loop.
				persistentAttributes = persistentData.getAttributes();

				// accumulatedUndoAttributes is non-null only when UNDO layers remain above the
				// bottom buffer, and the writes below go into the top one of those.
				if (accumulatedUndoAttributes != null) {
					// Ensure that saved values, that have not been edited afterwards, are also updated with the
					// persistent values
					Set<String> fixDiffAttributes = persistentAttributes != null ? new HashSet<String>(
							persistentAttributes) : new HashSet<String>();
					fixDiffAttributes.retainAll(persistentBuffer.getAttributes());
					fixDiffAttributes.removeAll(accumulatedUndoAttributes);

					for (String attributeName : fixDiffAttributes) {
						topBuffer.setValue(attributeName, persistentBuffer.getValue(attributeName));
						accumulatedUndoAttributes.add(attributeName);
					}

					// Ensure that not persistent saved attributes are deleted
					fixDiffAttributes = persistentAttributes != null ? new HashSet<String>(persistentAttributes)
							: new HashSet<String>();
					fixDiffAttributes.removeAll(accumulatedUndoAttributes);

					for (String attributeName : fixDiffAttributes) {
						topBuffer.setValue(attributeName, DELETE_MARKER);
					}
				}

				// Apply persistent data to persistent storage
				if (persistentAttributes != null) {
					for (String attributeName : persistentAttributes) {
						// Overwrites or adds each attribute the given data reports. Attributes
						// already in the bottom buffer but missing from persistentData are kept.
						persistentBuffer.setValue(attributeName, persistentData.getValue(attributeName));
					}
				}
				// Log the persistent data has been updated
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "BO has been updated with additional persistent data");
			} else {
				// Log the persistent data has not be updated
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "BO has been updated without additional persistent data");
			}
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void onSaveFailed() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onSaveFailed");
		try {
			AttributeBuffer currentBuffer = topBuffer;
			// Turns SAVING layers back into UNDO, so they count as dirty and can be popped again.
			// The bottom buffer is left out, as in onStartSave.
			while (currentBuffer.previous != null) {
				if (currentBuffer.bufferState == AttributeBuffer.BufferState.SAVING) {
					currentBuffer.bufferState = AttributeBuffer.BufferState.UNDO;
				}
				currentBuffer = currentBuffer.previous;
			}
			// Log the failure
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "BO updated has failed");
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void persist(MAFGenericBO persistentData) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "persist", "persistentData");
		try {
			// Both steps run under this object's lock, so no other synchronized call can run
			// between relabeling the layers and resolving them.
			onStartSave();
			onSaveSucceed(persistentData);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

}
