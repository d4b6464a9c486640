package vax.gui;

/** Interface to implement if you want to provide focus management. */
public interface Focusable {

    boolean hasFocus();

    void setFocus(final boolean focused);
}
