package com.cynedor;

/**
 * The name the importers use for the SelectionListener that follows their progress.
 */
public interface ProgressListener extends SelectionListener {
}
