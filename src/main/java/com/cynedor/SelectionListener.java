package com.cynedor;

import java.awt.Component;
import java.util.EventListener;

/**
 * Defines a selection listener for a panel component.
 */
public interface SelectionListener extends EventListener {

    /**
     * Called when the listened-to component is selected.
     *
     * @param e the event.
     */
    void onSelect(PanelEvent e);

    /**
     * Called when the listened-to component is de-selected.
     *
     * @param e the event.
     */
    void onDeselect(PanelEvent e);

    /**
     * Returns the listened-to component.
     */
    Component getComponent();

}
