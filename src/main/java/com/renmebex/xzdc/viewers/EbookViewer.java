package com.renmebex.xzdc.viewers;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.retrofit.PDFHelper;

import java.io.File;

public class EbookViewer extends androidx.appcompat.app.d_2 {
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
        // Set before setContentView so the window is protected from screenshots and from
        // non-secure displays from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_ebook_viewer);

        SharedPreferences sharedPrefs = this.getSharedPreferences("LOGIN", MODE_PRIVATE);
        String savedPlaybackSpeed = sharedPrefs.getString("jwt", null);
        final EbookViewer viewer = this;

        fabExit = findViewById(R.id.fab_exit);

        fabExit.setOnClickListener(view -> finish());

        if (getSupportActionBar() != null) {
            getSupportActionBar().k();
        }
        fileName = getIntent().getStringExtra("bookURL");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // From here the dialog cannot be dismissed by back or outside touch; only the success and
        // error callbacks passed to PDFHelper dismiss it.
        progressDialog.setCancelable(false);

        try {
            // Receives the value read from the "jwt" key and the "bookURL" extra. Each callback
            // updates the screen before dismissing the dialog.
            PDFHelper pdf = new PDFHelper(this, savedPlaybackSpeed, fileName,
                () -> {
                        viewer.showPDF();
                        viewer.progressDialog.dismiss();
                        return null;
                    },
                    () -> {
                        viewer.showError();
                        viewer.progressDialog.dismiss();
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
        // Uses the same path as showPDF; File.delete returns false for a missing file, so nothing
        // is logged in that case.
        final File file = new File(getExternalFilesDir("pdfs") + File.separator + fileName);

        try {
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
    }

}
