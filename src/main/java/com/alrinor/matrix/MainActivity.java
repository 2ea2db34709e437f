package com.alrinor.matrix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.alrinor.matrix.adapters.TextListAdapter;
import com.alrinor.matrix.widgets.RKMatrixView;
import com.mnsjfzq.jzp.R;

/**
 * Lists the four RKMatrixView types; tapping one shows the view of that type in place of the list.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // Rows appear in the order of the matrix_types array, so a row's position matches the type
        // numbering used below.
        list.setAdapter(new TextListAdapter(this, getResources().getStringArray(R.array.matrix_types)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            RKMatrixView matrix = new RKMatrixView(this);
            // Types are numbered from 1, rows from 0; the type must be set before the surface exists.
            matrix.setType(position + 1);
            // The matrix replaces the list as content; each tap builds a new view.
            setContentView(matrix);
        });
        setContentView(list);
    }
}
