/*
 * Callbacks for a show action and an accept action.
 */
package net.bratezo.contact;

public interface ContactListener {

    public void show();
    public void accept();
}
