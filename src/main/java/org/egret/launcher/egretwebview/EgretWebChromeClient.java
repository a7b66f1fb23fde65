/*
 * Adds nothing to WebChromeClient, so every callback keeps the platform default.
 */
package org.egret.launcher.egretwebview;

import android.webkit.WebChromeClient;

class EgretWebChromeClient extends WebChromeClient {
}
