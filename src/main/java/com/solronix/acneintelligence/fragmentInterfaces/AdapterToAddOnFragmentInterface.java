/*
 * Callback from an add-on product adapter; AddOnFragment implements it by running its continue
 * logic.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

public interface AdapterToAddOnFragmentInterface {

    public void onMoveToNextScreen();


}
