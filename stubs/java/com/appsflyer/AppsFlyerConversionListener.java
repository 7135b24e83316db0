/*
 * Stand-in for the AppsFlyer SDK's conversion listener type (see AppsFlyerLib): the app passes none.
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
