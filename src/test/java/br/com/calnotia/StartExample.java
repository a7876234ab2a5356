package br.com.calnotia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import br.com.calnotia.activity.SplashActivity;

/**
 * The start (README): does the host's part and no more. Starts the stand-in backend on loopback, points the app
 * at it, starts SplashActivity as the launcher would, prints the activity it reached and writes a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * NATIVE graphics mode, set on the class, lets the drawing below produce real pixels.
     */
    @Test
    public void inicia() throws Exception {
        Ambiente ambiente = new Ambiente();
        try {
            // The splash forwards to another screen on its own. esperaProxima waits for that
            // request and starts the screen.
            Activity tela = Ambiente.esperaProxima(Ambiente.abre(SplashActivity.class));
            System.out.println("Pro-Treino started: reached " + tela.getClass().getSimpleName());

            View decor = tela.getWindow().getDecorView();
            // The decor view is measured and laid out at a fixed 480×800 before drawing, so the
            // picture has that size.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            Bitmap imagem = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(imagem));
            // The path is relative to the working directory, and the target directory must already
            // exist.
            try (FileOutputStream saida = new FileOutputStream("target/start-screen.png")) {
                imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
            }
            System.out.println("Screen picture: target/start-screen.png");
        } finally {
            // Runs even when a step fails, so the server stops and the property is cleared.
            ambiente.para();
        }
    }
}
