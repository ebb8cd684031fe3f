package it.cytazo.ipetrolifera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import it.cytazo.ipetrolifera.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: launcher, bootstrap from the server, Home with its data. Also README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartTest extends AppTest {

    @Test
    public void startsToHomeWithServerData() throws Exception {
        Api api = startApp();
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
        // The winnings counter from the server (1520 in its data) and one indicator per promotion.
        StringBuilder counter = new StringBuilder();
        for (int id : new int[] {R.id.textView_buoni_vinti_1, R.id.textView_buoni_vinti_2, R.id.textView_buoni_vinti_3,
                R.id.textView_buoni_vinti_4, R.id.textView_buoni_vinti_5, R.id.textView_buoni_vinti_6}) {
            counter.append(((TextView) api.findViewById(id)).getText());
        }
        assertEquals("001520", counter.toString());
        assertEquals(3, SessionDataManager.getInstance().getServicesPromotionsInHomepage().size());
        assertEquals(3, ((ViewGroup) api.findViewById(R.id.linearLayout_container_circle)).getChildCount());
        // The promotion images arrive through the image loader's delayed batches: let the clock run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        String text = pageText(api);
        System.out.println("== Screen texts ==\n" + text);
        View root = api.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
