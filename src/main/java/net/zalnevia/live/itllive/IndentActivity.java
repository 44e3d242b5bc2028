package net.zalnevia.live.itllive;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fragments.IndentCategoryFragment;

/**
 * Hosts the indent fragments in fragmentContainer: the category screen first, then the entry and
 * preview that it and utility.Fragments put on the back stack; Back pops them one at a time.
 */
public class IndentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent);
        getSupportActionBar().setTitle("New Indent");
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new IndentCategoryFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
