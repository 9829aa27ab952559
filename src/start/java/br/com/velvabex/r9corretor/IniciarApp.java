/*
 * The start: does a phone's part and no more. It starts the web service stand-in, points the app
 * at it, has Robolectric start the launcher activity that the manifest names, and prints what that
 * screen shows. Run it with: mvn -q test-compile exec:exec@iniciar
 */
package br.com.velvabex.r9corretor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.velvabex.r9corretor.servidor.ServidorR9;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs as a JUnit test under RobolectricTestRunner, so the Android framework, resources and
 * manifest are simulated in the JVM and no device or emulator is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    /**
     * The class runs itself through JUnitCore so the start can be launched as a plain main. Each
     * failure's stack trace goes to standard error, and the process exits with 0 only when every
     * test passed, so a script can read the outcome.
     */
    public static void main(String[] args) {
        Result resultado = JUnitCore.runClasses(IniciarApp.class);
        for (Failure falha : resultado.getFailures()) {
            System.err.println(falha.getTrace());
        }
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void inicia() throws Exception {
        ServidorR9 servidor = new ServidorR9(0);
        System.setProperty("r9corretor.servidor", servidor.getEndereco());
        System.out.println("Serviço web (stand-in): " + servidor.getEndereco());

        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the screen shown is the activity
        // the manifest marks as launcher. If a package has no launcher this gives null, and the
        // next line throws.
        Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> classe = Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in order, so the layout is
        // inflated and bound before it is printed.
        Activity tela = Robolectric.buildActivity(classe, lancador).setup().get();

        System.out.println(app.getString(R.string.app_name) + " - " + classe.getSimpleName());
        imprime(tela.findViewById(android.R.id.content));
        servidor.parar();
    }

    /**
     * Walks the view tree depth first and prints one line per visible leaf; a view that is not
     * VISIBLE skips its whole subtree. EditText and Button extend TextView, so they must be tested
     * before TextView or they would print as plain text. A ViewGroup that is none of these is only
     * descended into.
     */
    private static void imprime(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText campo = (EditText) view;
            System.out.println("  [campo " + campo.getHint() + "] " + campo.getText());
        } else if (view instanceof Button) {
            System.out.println("  [botão " + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  [imagem " + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                imprime(grupo.getChildAt(i));
            }
        }
    }
}
