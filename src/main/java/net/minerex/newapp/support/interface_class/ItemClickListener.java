/*
 * Callback that receives the position of a clicked item through itemClick.
 */
package net.minerex.newapp.support.interface_class;

public abstract class ItemClickListener {
    public abstract void itemClick( int position);
}
