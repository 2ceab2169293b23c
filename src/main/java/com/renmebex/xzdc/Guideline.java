/*
 * Shows a guide screen as a grid of eleven fixed medal icons. onCreate builds the list through
 * loadList and hands it to ImageAdapter on the grid view. The toolbar's back icon triggers the
 * normal back behavior, and the default action bar is hidden.
 */
package com.renmebex.xzdc;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.adapters.ImageAdapter;
import com.renmebex.xzdc.models.Medal;

import java.util.ArrayList;
import java.util.List;

public class Guideline extends AppCompatActivity {

    GridView guideGrid;
    ArrayList<Medal> imageList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline);
        guideGrid = findViewById(R.id.guide_grid);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.nav_back);
        // The toolbar icon delegates to onBackPressed, so it behaves the same as the system back
        // button.
        toolbar.setNavigationOnClickListener(view -> Guideline.this.onBackPressed());

        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();
        imageList = new ArrayList<>();
        loadList(imageList);
        ImageAdapter imageAdapter = new ImageAdapter(Guideline.this,imageList);
        guideGrid.setAdapter(imageAdapter);


    }


    /**
     * Appends eleven Medal entries with an empty label and a false flag; their order here is the
     * order of cells in the grid.
     */
    private void loadList(List<Medal> list)
    {
        list.add(new Medal("",R.drawable.ic_first,false));
        list.add(new Medal("",R.drawable.ic_second,false));
        list.add(new Medal("",R.drawable.ic_third,false));
        list.add(new Medal("",R.drawable.ic_fourth,false));
        list.add(new Medal("",R.drawable.ic_fifth,false));
        list.add(new Medal("",R.drawable.ic_sixth,false));
        list.add(new Medal("",R.drawable.ic_seventh,false));
        list.add(new Medal("",R.drawable.ic_eigth,false));
        list.add(new Medal("",R.drawable.ic_night,false));
        list.add(new Medal("",R.drawable.ic_sun,false));
        list.add(new Medal("",R.drawable.ic_sad,false));
    }
}
