package br.com.velvabex.r9corretor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.velvabex.r9corretor.servidor.ServidorR9;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The web service stand-in, started once for the run with the app pointed at it, and polling. */
final class Apoio {

    /**
     * This is static, so the first test to touch Apoio starts the one server and sets the
     * property. Later tests share it and call recarrega on it instead of starting another.
     */
    static final ServidorR9 SERVIDOR = inicia();

    private static ServidorR9 inicia() {
        try {
            ServidorR9 servidor = new ServidorR9(0);
            System.setProperty("r9corretor.servidor", servidor.getEndereco());
            return servidor;
        } catch (Exception e) {
            // A static initializer can't throw a checked exception. Wrapping it here makes class
            // loading fail instead.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, as the phone would, until the condition holds; fails after 10 s. */
    static void espera(BooleanSupplier condicao) {
        // The deadline uses the wall clock because the looper's clock does not follow real time.
        long fim = System.currentTimeMillis() + 10_000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                fail("a condição não se cumpriu em 10 s");
            }
            try {
                // The real sleep lets background threads such as network calls make progress.
                // idleFor then runs what they posted and moves the looper clock 50 ms on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for an alert on screen with the message. */
    static AlertDialog esperaAlerta(String mensagem) {
        // The message is checked as well, so an earlier alert with other text does not satisfy the
        // wait.
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && mensagem.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until no progress dialog that a screen showed is left on screen. */
    static void esperaProgressoFechar() {
        // This returns at once if no progress dialog was ever shown.
        espera(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The broker's extras, as LoginActivity gives them. */
    static Intent corretor(Class<? extends Activity> classe) {
        return new Intent(RuntimeEnvironment.getApplication(), classe).putExtra("nome", "Ana Souza")
                .putExtra("creci", "12345").putExtra("id_corretor", 1).putExtra("id_empresa", 1);
    }

    /** The rows of the reserved lots on screen: "quadra lote" to the time left. */
    static Map<String, String> lotesReservados(Activity tela) {
        RecyclerView lista = tela.findViewById(R.id.recyclerBloqueados);
        // A TreeMap keeps the rows sorted by key, so the order on screen does not matter. Two rows
        // with the same quadra and lote would fold into one.
        Map<String, String> linhas = new TreeMap<>();
        // Only children that are laid out are read, so rows scrolled off screen are left out.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View linha = lista.getChildAt(i);
            linhas.put(texto(linha, R.id.txtQuadraBl) + " " + texto(linha, R.id.txtLoteBl), texto(linha, R.id.txtRestante));
        }
        return linhas;
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    static void digita(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    static String texto(Activity tela, int id) {
        return texto(tela.getWindow().getDecorView(), id);
    }

    /**
     * Anexar, then a picture delivered as the picker's result: one the camera wrote to the file the
     * app asked for, or one chosen in the gallery. Gives the picker's intent. The phone's media
     * provider answers the scan of the camera's file Uri that startActivity asks for
     * (targetSdkVersion 28) with a content Uri.
     */
    static Intent anexaFoto(Activity reserva, boolean daCamera) throws IOException {
        // The provider is registered before the click, so it is there when startActivity asks for
        // the scan of the camera's file Uri.
        Robolectric.setupContentProvider(Midia.class, MediaStore.AUTHORITY);
        reserva.findViewById(R.id.txtAnexar).performClick();
        Intent escolha = shadowOf(reserva).getNextStartedActivityForResult().intent;
        Bitmap imagem = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        if (daCamera) {
            // Midia.arquivo holds the path the scan asked for, which is the file the camera intent
            // named. Writing there does the camera's part.
            Files.write(Paths.get(Midia.arquivo), png.toByteArray());
            // The picker takes a null result intent as a camera result.
            shadowOf(reserva).receiveResult(escolha, Activity.RESULT_OK, null);
        } else {
            // A content Uri that is not the camera's file Uri, so the picker reads it through the
            // resolver.
            Uri uri = Uri.parse("content://media/external/images/media/7");
            shadowOf(reserva.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(reserva).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(uri));
        }
        return escolha;
    }

    public static class Midia extends ContentProvider {
        static String arquivo;

        @Override
        public Bundle call(String metodo, String arg, Bundle extras) {
            // The argument is kept so that anexaFoto can write the picture to the path the scan
            // named.
            arquivo = arg;
            Bundle resposta = new Bundle();
            resposta.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return resposta;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selecao, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String selecao, String[] args) {
            return 0;
        }
    }

    /** The next screen that the activity started, built from the intent it gave. */
    static <T extends Activity> T abre(Activity origem, Class<T> classe) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        // The class name is also checked, so a screen started by an earlier step is not taken for
        // the expected one.
        if (intent == null || !classe.getName().equals(intent.getComponent().getClassName())) {
            fail("esperava " + classe.getSimpleName() + ", veio " + intent);
        }
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private Apoio() {
    }
}
