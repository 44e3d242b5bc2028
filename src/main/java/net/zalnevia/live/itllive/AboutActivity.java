/*
 * Shows an about screen with the installed app's version name and a fixed release text. The root
 * view is padded so its content clears the status and navigation bars that edge-to-edge mode draws
 * over.
 */
package net.zalnevia.live.itllive;

import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    String versionName;
    TextView tvAppVersion, tvReleasedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        // Top padding comes from the status bar inset and bottom padding from the navigation bar
        // inset, with both sides left at 0. The insets are returned unchanged so child views still
        // receive them.
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            Insets systemBar = windowInsets.getInsets(WindowInsets.Type.statusBars());
            Insets navigationBar = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            view.setPadding(0, systemBar.top, 0, navigationBar.bottom);
            return windowInsets;
        });

        tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        tvReleasedDate = (TextView) findViewById(R.id.tvReleasedDate);

        // The version name is read from this app's own package info with no flags; on
        // NameNotFoundException the screen shows "Not Found" instead.
        try {
            versionName = this.getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "Not Found";
        }

        tvAppVersion.setText(versionName);
        tvReleasedDate.setText("September 15, 2025");
    }
}
