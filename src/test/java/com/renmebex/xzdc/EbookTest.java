/*
 * Tests the ebook screens. EbookList and EbookListFragment load chapters with their books, save
 * each fetched cover under the external "img" folder, and open PreviewMedia for a tapped book.
 * EbookViewer marks its window secure, downloads the PDF into the external "pdfs" folder, deletes
 * it when destroyed, and shows an error toast when the download is refused. Refused list requests
 * hide the spinners with a toast. Screens that go away before their reply arrives must show no
 * toast and leave no loading dialog showing.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.fragments.EbookListFragment;
import com.renmebex.xzdc.lists.EbookList;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.viewers.EbookViewer;
import com.renmebex.xzdc.viewers.PreviewMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EbookTest extends AppTestBase {

    @Test
    public void theEbookListsShowTheBooksWithTheirCovers() {
        signIn("ebook-list@example.com");
        EbookList list = Robolectric.buildActivity(EbookList.class).setup().get();
        RecyclerView chapters = list.findViewById(R.id.ebook_recycler_view);
        waitFor("the ebook list", () -> chapters.getChildCount() > 0);
        // Chapter headings and book titles appear one per line, chapter by chapter.
        assertEquals("FIRST STEPS\nThe Little Guide\nGROWING TOGETHER\nLetters Home\n", screen(list));
        // EbookThumbnailHelper saves each cover it fetched from the backend's img/ folder
        File cover = new File(list.getExternalFilesDir("img"), "thumb_B101.png");
        waitFor("the cover", () -> cover.length() > 0);

        // This is the first chapter's nested book list; its first book must reach PreviewMedia as
        // the "media" extra with id B101.
        RecyclerView books = chapters.getChildAt(0).findViewById(R.id.rv_main_book_child_recylcer_view);
        books.getChildAt(0).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(PreviewMedia.class.getName(), preview.getComponent().getClassName());
        assertEquals("B101", preview.<Media>getParcelableExtra("media").getMediaID());

        EbookListFragment fragment = new EbookListFragment();
        UnshownFragmentsTest.host(fragment);
        waitFor("the fragment's list", () -> screen(fragment.requireView()).contains("Letters Home"));
    }

    /**
     * PDFHelper downloads the book into the "pdfs" folder. Showing its pages needs PdfRenderer,
     * whose pdfium has no Robolectric implementation, so the pages can only be seen on a device.
     */
    @Test
    public void ebookViewerDownloadsTheBookAndDeletesItOnLeaving() throws IOException {
        signIn("ebook-viewer@example.com");
        ActivityController<EbookViewer> controller = Robolectric.buildActivity(EbookViewer.class,
                new Intent(context(), EbookViewer.class).putExtra("bookURL", "B101.pdf")).setup();
        EbookViewer viewer = controller.get();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        File book = new File(viewer.getExternalFilesDir("pdfs"), "B101.pdf");
        waitFor("the book on disk", () -> book.length() > 0);
        // ISO-8859-1 maps each byte to one char, so the binary file reads as a string without
        // decoding errors; it must start with the PDF header and contain the file name drawn as
        // text.
        String pdf = new String(Files.readAllBytes(book.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(B101.pdf) Tj"));

        // Destroying the viewer must delete the downloaded copy.
        controller.destroy();
        assertFalse(book.exists());
    }

    @Test
    public void aRefusedDownloadShowsTheError() {
        backend();
        // commit() writes synchronously, so the invalid token is in place before the viewer reads
        // it.
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", "not-a-token").commit();
        Robolectric.buildActivity(EbookViewer.class, new Intent(context(), EbookViewer.class).putExtra("bookURL", "B101.pdf")).setup();
        waitFor("the error", () -> "Error downloading.".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed once the error is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedEbookListHidesTheSpinnerAndSaysSo() {
        // The refusal is set before the activity exists, so its first list request fails with 500.
        backend().failNext("retrieveEbookList.php", 500);
        EbookList list = Robolectric.buildActivity(EbookList.class).setup().get();
        waitFor("the refusal", () -> list.findViewById(R.id.progress_circular_ebook).getVisibility() == View.GONE);
        assertEquals("Retrieve Ebook Failure: HTTP 500 Internal Server Error", ShadowToast.getTextOfLatestToast());

        // The refusal is set again for the fragment, which hides a spinner with a different id.
        backend().failNext("retrieveEbookList.php", 500);
        EbookListFragment fragment = new EbookListFragment();
        UnshownFragmentsTest.host(fragment);
        waitFor("the fragment's refusal", () -> fragment.requireView().findViewById(R.id.ebookProgressBar).getVisibility() == View.GONE);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingTheEbookFragmentBeforeItsListFailsKeepsTheAppRunning() {
        backend().failNext("retrieveEbookList.php", 500);
        EbookListFragment fragment = new EbookListFragment();
        // While the lock on backend().replies() is held, the fragment is hosted and removed, so
        // its failure arrives only after it is gone.
        synchronized (backend().replies()) {
            UnshownFragmentsTest.host(fragment).getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        waitForTheAnswers("the refusal");
        // After the answers come in, idling the main looper runs the late callback, which must
        // show no toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingTheViewerBeforeTheBookArrivesClosesItsLoadingDialog() {
        signIn("ebook-leave@example.com");
        File book;
        // Inside the lock the download reply is held back, so the viewer is destroyed while the
        // book is still loading and its dialog must already be closed.
        synchronized (backend().replies()) {
            ActivityController<EbookViewer> controller = Robolectric.buildActivity(EbookViewer.class,
                    new Intent(context(), EbookViewer.class).putExtra("bookURL", "B101.pdf")).setup();
            book = new File(controller.get().getExternalFilesDir("pdfs"), "B101.pdf");
            controller.destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released, the held reply arrives and the book is still written to disk
        // after the viewer is gone.
        waitFor("the book on disk", () -> book.length() > 0);
    }
}
