/*
 * Builds a grid of medals whose items open a dialog showing the medal image in a zoomable
 * PhotoView. loadList fills the list before the adapter is built, and the adapter receives a
 * callback that creates the dialog for the tapped medal. onCreate ends by setting the grid to
 * GONE, so it is not displayed.
 */
package com.renmebex.xzdc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.renmebex.xzdc.adapters.AchievementsAdapter;
import com.renmebex.xzdc.models.Medal;

import java.util.ArrayList;
import java.util.List;

public class Achievements extends AppCompatActivity {

    GridView achieveGrid;

    List<Medal> medalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        achieveGrid = findViewById(R.id.grid_achievements);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Toolbar toolbar = findViewById(R.id.toolbar_a);
        toolbar.setNavigationIcon(R.drawable.ic_sharp_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        medalList = new ArrayList<>();
        loadList(medalList);

        AchievementsAdapter adapter = new AchievementsAdapter(
                Achievements.this, medalList,
                medal -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Inflated with a null parent because the AlertDialog supplies its own
                    // container through setView.
                    View medalDialogLayout = getLayoutInflater().inflate(R.layout.dialog_medal,
                            null);
                    PhotoView photoView = medalDialogLayout.findViewById(R.id.iv_dialog_medal);
                    // getImageUrl yields a drawable resource id here, since loadList builds each
                    // medal from an R.drawable value.
                    photoView.setImageResource(medal.getImageUrl());
                    builder.setView(medalDialogLayout);
                    final Dialog dialog = builder.create();
                    dialog.setCancelable(true);
                    // The dialog closes on back or on a touch outside it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                });

        achieveGrid.setAdapter(adapter);

        achieveGrid.setVisibility(View.GONE);
    }


    /**
     * Adds two fixed medals in order, each with a title, a drawable id and true as the third
     * argument; the list passed in is changed in place.
     */
    private void loadList(List<Medal> medalList) {
        medalList.add(new Medal("Test 1",
                R.drawable.ic_xzdc_certificate_one
                , true));
        medalList.add(new Medal("Test 2",
                R.drawable.ic_xzdc_certificate_two
                , true));
    }
}
