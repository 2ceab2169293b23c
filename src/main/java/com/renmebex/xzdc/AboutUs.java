/*
 * Shows a grid of medal images and a link to the guideline screen. onCreate inflates the
 * activity_download layout and wires the toolbar's back arrow to onBackPressed. It then fills a
 * new list through loadList and hands that list to an ImageAdapter bound to the GridView. Tapping
 * the guideline text starts the Guideline activity.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.adapters.ImageAdapter;
import com.renmebex.xzdc.models.Medal;

import java.util.ArrayList;
import java.util.List;

public class AboutUs extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    Toolbar toolbar;
    TextView guideline;
    GridView medalGrid;
    /**
     * Backing list for the grid's adapter, built fresh on each onCreate.
     */
    ArrayList<Medal> imageArray;

    /**
     * Appends 19 fixed medals in the order the grid shows them; each gets an empty first argument,
     * one drawable and false. It appends rather than replaces, so calling it twice on the same
     * list would show every image twice. The parameter shadows the field of the same name.
     */
    private void loadList(List<Medal> imageArray){
        imageArray.add(new Medal("", R.drawable.burger_bun_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_16_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_9_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_10_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_11_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_12_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_13_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_14_or, false));
        imageArray.add(new Medal("", R.drawable.aliens_15_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_1_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_2_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_3_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_4_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_5_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_6_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_7_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_8_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_9_or, false));
        imageArray.add(new Medal("", R.drawable.fruits_10_or, false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        guideline = findViewById(R.id.guideline);
        medalGrid = findViewById(R.id.grid_view_medals);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The list is filled before it is passed to the adapter, which then holds all 19 entries
        // in list order.
        imageArray = new ArrayList<>();
        loadList(imageArray);

        ImageAdapter adapter = new ImageAdapter(this, imageArray);
        medalGrid.setAdapter(adapter);

        // Inside the lambda, this is the activity, so the Intent opens Guideline on top of this
        // screen and back returns here.
        guideline.setOnClickListener(view -> {
            Intent moveToGuideline = new Intent(this, Guideline.class);
            startActivity(moveToGuideline);
        });
    }
}
