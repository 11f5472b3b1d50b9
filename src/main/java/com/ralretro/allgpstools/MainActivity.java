/*
 * Shows the activity_main layout and fills the action bar from the main menu. Picking the search
 * item calls clickSearch on the MapFragment found under id mapFragment, and every other item falls
 * through to the default handling.
 */
package com.ralretro.allgpstools;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).clickSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
