/*
 * Registers the service binder and the contacts provider first, then finds the launcher activity
 * and takes it through create, start and resume. It captures the screen twice: once right after
 * setup and once after five simulated seconds on the paused main looper. Each capture walks the
 * decor view for visible texts and draws that same view into a bitmap. Nothing is asserted; a
 * failure shows only as an exception.
 */
package br.com.jalnolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.jalnolin.hospedeiro.ExecutorJalnoLin;
import br.com.jalnolin.hospedeiro.ProvedorContatos;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, under Robolectric as its host, and shows each screen it
 * reaches: its texts on the console and a PNG under target/. Run it with
 * {@code mvn -B -q test -Dtest=ExemploInicio}; the default test run leaves it out.
 */
@RunWith(ExecutorJalnoLin.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExemploInicio {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the service that the screens bind to, and the phone's contacts.
        Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
        // This must come before the activity is built, because a screen that binds during setup
        // would otherwise get no binder.
        TesteJalnoLin.servirServico(app);

        // The launch intent's component names the manifest's launcher activity, so the test starts
        // whatever screen the app opens first without naming it.
        Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> classe =
                Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity atividade = Robolectric.buildActivity(classe, lancador).setup().get();
        mostrar(atividade, "abertura");

        // idleFor moves the looper clock forward and runs every task posted or delayed up to five
        // seconds, such as a timer that leaves the opening screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        mostrar(atividade, "depois-de-5s");
    }

    private static void mostrar(Activity atividade, String nome) throws Exception {
        View tela = atividade.getWindow().getDecorView();
        System.out.println("Tela " + nome + " (" + atividade.getClass().getSimpleName() + "):");
        imprimirTextos(tela);
        // The size comes from the laid-out decor view; with a zero width or height, createBitmap
        // throws before anything is written.
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there, or FileOutputStream throws.
        try (FileOutputStream arquivo = new FileOutputStream("target/" + nome + ".png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, arquivo);
        }
        System.out.println("  imagem: target/" + nome + ".png");
    }

    private static void imprimirTextos(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print their text too, while leaf views of other
        // kinds print nothing.
        if (view instanceof TextView) {
            System.out.println("  \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
