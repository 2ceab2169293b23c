/*
 * Downloads a book through PDFHelper behind a loading dialog, then shows it page by page in a
 * RecyclerView drawn by PdfRenderer, and deletes the local copy when the screen is destroyed.
 * onCreate passes the saved JWT and the "bookURL" extra to PDFHelper with a success callback and
 * an error callback. The success callback calls showPDF, which opens the file named fileName under
 * the external "pdfs" directory; onDestroy deletes that same path. The window is marked secure, so
 * screenshots and screen recordings capture no content.
 */
package com.renmebex.xzdc.viewers;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.retrofit.PDFHelper;

import java.io.File;
import java.io.IOException;

public class EbookViewer extends AppCompatActivity {
    FloatingActionButton fabExit;
    Toolbar toolbar;
    TextView titlebar;
    ProgressDialog progressDialog;
    String fileName;
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_ebook_viewer);

        SharedPreferences sharedPrefs = this.getSharedPreferences("LOGIN", MODE_PRIVATE);
        String token = sharedPrefs.getString("jwt", null);

        fabExit = findViewById(R.id.fab_exit);

        fabExit.setOnClickListener(view -> finish());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Used both as the PDFHelper argument and as the local file name: showPDF and onDestroy
        // append it after a separator in the "pdfs" directory.
        fileName = getIntent().getStringExtra("bookURL");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // From here the dialog cannot be dismissed by back or outside touch; only the success and
        // error callbacks passed to PDFHelper dismiss it, or onDestroy when the screen goes first.
        progressDialog.setCancelable(false);

        // Only exceptions thrown while constructing PDFHelper land in this catch; download
        // failures arrive later through the error callback.
        try {
            new PDFHelper(this, token, fileName,
                () -> {
                        showPDF();
                        progressDialog.dismiss();
                        return null;
                    },
                    () -> {
                        showError();
                        progressDialog.dismiss();
                        return null;
                    }
            );
            setTitle(null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog in case the screen closes before either callback has run.
        progressDialog.dismiss();
        final File file = new File(getExternalFilesDir("pdfs") + File.separator + fileName);

        try {
            // delete returns false when the file does not exist, for example when the download
            // never finished, so only a successful removal is logged.
            if (file.delete()) {
                Log.i(TAG, "File deleted successfully.");
            }
        } catch (Exception e) {
            Log.d(TAG, "File Delete Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void showError() {
        Toast.makeText(this, "Error downloading.", Toast.LENGTH_SHORT).show();
    }

    public void showPDF() {
        final File file = new File(getExternalFilesDir("pdfs") + File.separator + fileName);
        try {
            // Opened read-only from the same path onDestroy deletes; the renderer is shared by the
            // adapter and the lifecycle observer.
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            // Open while the pages are shown; closed before onDestroy deletes the file.
            getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) renderer.close();
            });
            RecyclerView pages = findViewById(R.id.pdf_pages);
            pages.setLayoutManager(new LinearLayoutManager(this));
            // Each page is rendered at the list's width when it scrolls into view.
            pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    ImageView image = new ImageView(parent.getContext());
                    image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    image.setAdjustViewBounds(true);
                    return new RecyclerView.ViewHolder(image) {};
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the bind returns.
                    PdfRenderer.Page page = renderer.openPage(position);
                    // Before the first layout, getWidth returns 0, so the screen width is used
                    // instead.
                    int width = pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels;
                    // Integer arithmetic keeps the page's aspect ratio: a 612 by 792 page at width
                    // 1080 gives 1080 * 792 / 612 = 1397 px high.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // render draws over the bitmap as it is, so without this fill the unpainted
                    // areas of a new ARGB bitmap would stay transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    ((ImageView) holder.itemView).setImageBitmap(bitmap);
                }

                @Override
                public int getItemCount() {
                    // One list item per PDF page.
                    return renderer.getPageCount();
                }
            });
        } catch (IOException | SecurityException e) {
            // Not a PDF (such as the server's "invalid" reply), or a protected one.
            Log.e(TAG, "showPDF: " + e.getMessage());
            showError();
        }
    }

}
