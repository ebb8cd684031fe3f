package it.cytazo.ipetrolifera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import it.cytazo.ipetrolifera.fragments.HomeFragment;

import static org.junit.Assert.assertTrue;

/** The app's start: launcher, bootstrap from the server, Home with its data. Also README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startsToHomeWithServerData() throws Exception {
        Api api = startApp();
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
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
