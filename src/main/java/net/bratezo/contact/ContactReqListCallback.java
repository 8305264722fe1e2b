/*
 * Callback asking the implementer to refresh its displayed list.
 */
package net.bratezo.contact;

public interface ContactReqListCallback {

    public void refreshList();

}
