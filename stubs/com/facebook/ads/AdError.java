// Stand-in for the ad service's SDK, which is not rebuilt here: only what the app calls.
package com.facebook.ads;

/**
 * Empty here, unlike the SDK's AdError, which carries a code and message.
 */
public class AdError {
}
