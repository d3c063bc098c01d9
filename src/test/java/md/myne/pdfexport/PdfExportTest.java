/*
 * Runs the PDF export plugin's render and cancel commands through a session and reads the written
 * files back with PDFBox. The tests cover a one-page render, the page count of overflowing text, a
 * busy answer for an overlapping render, cancellation by generation, and an unwritable path.
 */
package md.myne.pdfexport;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import java.io.File;
import java.util.List;

import md.myne.example.CommandFileExample.Session;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Session session = new Session(launcherIntent());

  /**
   * Builds a render command for a short heading and paragraph, written to the given file under the
   * given generation.
   */
  private String render(File pdf, int generation) {
    return "pdfexport render {\"html\":\"<h1>Minutes</h1><p>Everyone came.</p>\",\"title\":\"Minutes\",\"path\":\""
        + pdf + "\",\"generation\":" + generation + "}";
  }

  @Test
  public void renderPrintsTheHtmlToAPdfAtPath() throws Exception {
    File pdf = new File(folder.getRoot(), "minutes.pdf");
    session.run(render(pdf, 0));
    assertEquals("pdfexport render resolved {\"rendered\":true,\"pages\":1}", session.last());
    try (PDDocument document = Loader.loadPDF(pdf)) {
      // The heading and the paragraph come back as two lines of text.
      assertEquals("Minutes\nEveryone came.", new PDFTextStripper().getText(document).trim());
    }
  }

  @Test
  public void aLongDocumentCountsEveryPage() throws Exception {
    File pdf = new File(folder.getRoot(), "long.pdf");
    // Seventy lines separated by br tags overflow one page, so both the answer and the file show 2
    // pages.
    session.run("pdfexport render {\"html\":\"" + "Item<br>".repeat(70) + "\",\"title\":\"Long\",\"path\":\""
        + pdf + "\",\"generation\":0}");
    assertEquals("pdfexport render resolved {\"rendered\":true,\"pages\":2}", session.last());
    try (PDDocument document = Loader.loadPDF(pdf)) {
      assertEquals(2, document.getNumberOfPages());
    }
  }

  @Test
  public void aSecondRenderWhileOneRunsIsBusy() {
    // The first render is sent without awaiting its answer, so it is still running when the second
    // arrives.
    session.send(render(new File(folder.getRoot(), "a.pdf"), 0));
    session.run(render(new File(folder.getRoot(), "b.pdf"), 0));
    // The overlapping render is refused before the first one finishes, and its file is never
    // created.
    assertEquals(List.of("pdfexport render resolved {\"rendered\":false,\"pages\":0,\"error\":\"busy\"}",
        "pdfexport render resolved {\"rendered\":true,\"pages\":1}"), session.out);
    assertFalse(new File(folder.getRoot(), "b.pdf").exists());
  }

  @Test
  public void cancelStopsTheRunningRenderAndRefusesLowerGenerations() {
    File pdf = new File(folder.getRoot(), "a.pdf");
    // Generation 4 is running; a cancel at generation 5 stops it, so the render's cancelled answer
    // comes before the cancel's own.
    session.send(render(pdf, 4));
    session.run("pdfexport cancel {\"generation\":5}");
    // A new render at generation 4 is below the cancelled 5 and is refused, so the next cancel
    // finds nothing running and answers false.
    session.run(render(pdf, 4));
    session.run("pdfexport cancel {\"generation\":5}");
    assertEquals(List.of("pdfexport render resolved {\"rendered\":false,\"pages\":0,\"error\":\"cancelled\"}",
        "pdfexport cancel resolved {\"cancelled\":true}",
        "pdfexport render resolved {\"rendered\":false,\"pages\":0,\"error\":\"cancelled\"}",
        "pdfexport cancel resolved {\"cancelled\":false}"), session.out);
    assertFalse(pdf.exists());
    // Generation 5 is not below the cancelled one, so it renders.
    session.run(render(pdf, 5));
    assertEquals("pdfexport render resolved {\"rendered\":true,\"pages\":1}", session.last());
  }

  @Test
  public void anUnwritablePathAnswersTheExceptionAndLeavesNoFile() {
    File pdf = new File(folder.getRoot(), "missing/a.pdf");
    // The missing parent folder makes the write fail, and the answer carries only the exception's
    // simple class name.
    session.run(render(pdf, 0));
    assertEquals("pdfexport render resolved {\"rendered\":false,\"pages\":0,\"error\":\"FileNotFoundException\"}",
        session.last());
    assertFalse(pdf.exists());
  }
}
