package br.com.velvabex.r9corretor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import br.com.velvabex.r9corretor.servidor.ServidorR9;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The web service stand-in, started once for the run with the app pointed at it, and polling. */
final class Apoio {

    static final ServidorR9 SERVIDOR = inicia();

    private static ServidorR9 inicia() {
        try {
            ServidorR9 servidor = new ServidorR9(0);
            System.setProperty("r9corretor.servidor", servidor.getEndereco());
            return servidor;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, as the phone would, until the condition holds; fails after 10 s. */
    static void espera(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10_000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                fail("a condição não se cumpriu em 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for an alert (not a progress dialog) showing the message. */
    static AlertDialog esperaAlerta(String mensagem) {
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && mensagem.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next screen that the activity started, built from the intent it gave. */
    static <T extends Activity> T abre(Activity origem, Class<T> classe) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        if (intent == null || !classe.getName().equals(intent.getComponent().getClassName())) {
            fail("esperava " + classe.getSimpleName() + ", veio " + intent);
        }
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private Apoio() {
    }
}
