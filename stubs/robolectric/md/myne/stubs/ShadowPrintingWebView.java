/*
 * Stand-in for the device's WebView rendering and printing, which Robolectric lacks: a shadow,
 * listed in robolectric.properties, that finishes each page load and prints the loaded markup's
 * text as a PDF through TextPdfAdapter.
 */
package md.myne.stubs;

import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPrintingWebView extends ShadowWebView {
  /*  the load ends as a finished one does: the client's onPageFinished runs on the main looper.  */
  @Implementation
  @Override
  protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
      String historyUrl) {
    performSuccessfulPageLoadClientCallbacks();
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }

  @Implementation
  protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
    LoadDataWithBaseURL loaded = getLastLoadDataWithBaseURL();
    return new TextPdfAdapter(documentName, loaded == null ? "" : loaded.data);
  }
}
