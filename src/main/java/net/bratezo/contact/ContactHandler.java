/*
 * Single callback for an option action; no implementation is shown.
 */
package net.bratezo.contact;

public interface ContactHandler {

    public void onOption();

}
