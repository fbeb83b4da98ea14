// Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt here): only what
// info_Activity calls. No real service is reached.
package com.facebook.android;

/**
 * Holds no message, error code or failing URL, unlike the SDK class.
 */
public class DialogError extends Throwable {
}
