/*
 * Click callbacks for an order list row, which is identified by its adapter position.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

public interface OrderListener {

    public void OnOrderClicked(int position);

    public void onTrackOrderClicked(int position);

}
