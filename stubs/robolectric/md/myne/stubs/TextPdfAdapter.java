/*
 * Stand-in for the WebView's print adapter, which Robolectric lacks: it lays the markup's text
 * out in lines and pages and writes those pages as a PDF with Apache PDFBox.
 */
package md.myne.stubs;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

final class TextPdfAdapter extends PrintDocumentAdapter {
  /**
   * These fixed counts set the layout, whatever paper size or margins are asked for.
   */
  static final int CHARS_PER_LINE = 90;
  static final int LINES_PER_PAGE = 60;

  private final String title;
  private final List<String> lines = new ArrayList<>();

  TextPdfAdapter(String title, String html) {
    this.title = title;
    // Only the text survives; the tags' styles, tables and images are dropped, unlike the
    // WebView's rendered print.
    String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    for (String paragraph : text.split("\n")) {
      // Helvetica's encoding has Latin-1 alone; anything else is printed as '?'.
      String line = paragraph.trim().replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?");
      do {
        int end = Math.min(line.length(), CHARS_PER_LINE);
        int space = line.lastIndexOf(' ', end);
        if (end < line.length() && space > 0) end = space;
        lines.add(line.substring(0, end));
        line = line.substring(end).trim();
      } while (!line.isEmpty());
    }
  }

  int pages() {
    return Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
  }

  @Override
  public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
      CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
    if (signal != null && signal.isCanceled()) {
      callback.onLayoutCancelled();
      return;
    }
    // The new attributes are ignored and layout is always reported as changed, unlike the
    // WebView's adapter, which lays out for the requested media.
    callback.onLayoutFinished(new PrintDocumentInfo.Builder(title)
        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
        .setPageCount(pages())
        .build(), true);
  }

  @Override
  public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination,
      CancellationSignal signal, WriteResultCallback callback) {
    if (signal != null && signal.isCanceled()) {
      callback.onWriteCancelled();
      return;
    }
    try (PDDocument document = new PDDocument()) {
      PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
      // Every page is written as A4, whatever the requested ranges or paper size.
      for (int page = 0; page < pages(); page++) {
        PDPage pdfPage = new PDPage(PDRectangle.A4);
        document.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
          content.beginText();
          content.setFont(font, 10);
          content.setLeading(12.5f);
          content.newLineAtOffset(40, PDRectangle.A4.getHeight() - 50);
          int first = page * LINES_PER_PAGE;
          for (String line : lines.subList(first, Math.min(lines.size(), first + LINES_PER_PAGE))) {
            content.showText(line);
            content.newLine();
          }
          content.endText();
        }
      }
      ByteArrayOutputStream pdf = new ByteArrayOutputStream();
      document.save(pdf);
      // The descriptor stays open: its owner closes it.
      FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
      out.write(pdf.toByteArray());
      out.flush();
    } catch (Exception e) {
      callback.onWriteFailed(e.toString());
      return;
    }
    // A WebView's adapter reports back the ranges it was asked for.
    callback.onWriteFinished(ranges);
  }
}
