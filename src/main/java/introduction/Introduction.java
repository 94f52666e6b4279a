/*
 * Shows the introduction layout and ends the activity when its close button is tapped.
 */
package introduction;

import android.os.Bundle;
import android.view.View;

import com.eldera.compass.app.BaseActivity;
import com.eldera.compass.app.R;

/**
 * A short screen about the app's controls; its button closes it.
 */
public class Introduction extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        findViewById(R.id.intro_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish alone ends the screen; nothing is stored or returned.
                finish();
            }
        });
    }
}
