/*
 * Callback that receives a page total through loadCompleter.
 */
package net.minerex.newapp.support.interface_class;

public abstract class LoadCompleteListener {

    public abstract void loadCompleter(int pageTotals);
}
