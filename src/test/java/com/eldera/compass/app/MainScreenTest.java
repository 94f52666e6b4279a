/*
 * Starts the main screen with location granted and checks that the map reports ready and loaded,
 * that the core controls show, and that the coordinate label starts at zero. It then renders the
 * whole window into a PNG under target. Native graphics mode makes the decor view draw real
 * pixels, so a non-empty file shows that something was drawn.
 */
package com.eldera.compass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    @Test
    public void startsWithMapCompassButtonsAndCoordinateLabel() throws Exception {
        grantLocation();
        MainActivity activity = startMain();

        assertTrue((Boolean) field(activity, "isMapReady"));
        assertTrue((Boolean) field(activity, "isMapLoaded"));
        for (int id : new int[]{R.id.main_image_arrow, R.id.compass_chi_so, R.id.menu_btn, R.id.zoom_in,
                R.id.zoom_out, R.id.coordinate_realtime, R.id.my_location_btn}) {
            assertTrue("shown: " + activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
        TextView label = activity.findViewById(R.id.coordinate_realtime);
        // Each coordinate prints with seven decimals on its own line, so a zero position reads
        // 0.0000000 twice.
        assertEquals("0.0000000\n0.0000000", label.getText().toString());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist; PNG is
        // lossless, so the quality of 100 has no effect.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
