package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.velvabex.r9corretor.Adapters.ListaBloqueadosAdapter;
import br.com.velvabex.r9corretor.Model.ItemLista;
import br.com.velvabex.r9corretor.util.Config;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LotesBloqueadosActivityTest {

    private ActivityController<LotesBloqueadosActivity> controle;
    private LotesBloqueadosActivity tela;

    @Before
    public void inicia() throws Exception {
        Apoio.SERVIDOR.recarrega();
        controle = Robolectric.buildActivity(LotesBloqueadosActivity.class,
                Apoio.corretor(LotesBloqueadosActivity.class)).setup();
        tela = controle.get();
    }

    /**
     * Builds a row model directly for the adapter, without the server. Here status 2 shows as
     * sold, and the date string drives the countdown.
     */
    private static ItemLista lote(String dataHoraReserva, int status) {
        ItemLista item = new ItemLista();
        item.setnQuadra("001");
        item.setnLote("07");
        item.setData_hora_reserva(dataHoraReserva);
        item.setStatus(status);
        return item;
    }

    @Test
    public void mostraCorretorRelogioEOTempoDeCadaLoteReservado() throws Exception {
        // The name is shown in upper case and the CRECI with a prefix.
        assertEquals("ANA SOUZA", Apoio.texto(tela, R.id.txtCorretor));
        assertEquals("CRECI: 12345", Apoio.texto(tela, R.id.txtCreci));
        assertEquals("Residencial Aurora", ((Spinner) tela.findViewById(R.id.spEmpreendimento)).getSelectedItem());
        Apoio.espera(() -> Apoio.lotesReservados(tela).size() == 6);
        Map<String, String> lotes = Apoio.lotesReservados(tela);
        // reserved 3 h ago: 45 h left, shown past 24
        assertTrue(lotes.get("001 03"), lotes.get("001 03").matches("44:5\\d:\\d\\d"));
        assertTrue(lotes.get("002 02"), lotes.get("002 02").matches("27:5\\d:\\d\\d"));
        assertEquals("00:00:00", lotes.get("001 06"));
        // A sold lot shows "Vendido" in place of a time.
        assertEquals("Vendido", lotes.get("001 04"));

        String hora = Apoio.texto(tela, R.id.txtDataHora);
        // The sleep lets real time pass a second, and idleFor runs the tick the screen scheduled
        // on the looper; both are needed for the clock text to change.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(hora, Apoio.texto(tela, R.id.txtDataHora));
    }

    @Test
    public void contagemParaAoSairDaTelaAoReusarALinhaParaVendidoESemData() throws Exception {
        Apoio.espera(() -> Apoio.lotesReservados(tela).size() == 6);
        RecyclerView lista = tela.findViewById(R.id.recyclerBloqueados);
        // The pattern checked below shows that child 0 is lot 001 03's row. The TextView is kept
        // so it can be read after the screen is gone.
        TextView tempo001_03 = lista.getChildAt(0).findViewById(R.id.txtRestante);
        String antes = tempo001_03.getText().toString();
        assertTrue(antes, antes.matches("44:5\\d:\\d\\d"));
        // After destroy, a second of real time and looper time must leave the text unchanged,
        // which shows the countdown stopped with the screen.
        controle.pause().stop().destroy();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(antes, tempo001_03.getText().toString());

        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // One holder is reused for three items. A live reservation is bound first, then a sold lot
        // on the same holder, and "Vendido" must survive a second of ticks. Last comes the literal
        // string "null" as a date, after which the main looper must have no task left to run.
        ListaBloqueadosAdapter adapter = new ListaBloqueadosAdapter(Arrays.asList(lote(agora, 1), lote(agora, 2), lote("null", 1)));
        // The FrameLayout serves only as a parent for inflating the row layout; the view type is
        // 0.
        ListaBloqueadosAdapter.ViewHolderListaItens linha = adapter.onCreateViewHolder(new FrameLayout(tela), 0);
        adapter.onBindViewHolder(linha, 0);
        adapter.onBindViewHolder(linha, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Vendido", linha.txtTempoRestante.getText().toString());
        adapter.onBindViewHolder(linha, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO from getNextScheduledTaskTime means nothing is scheduled, so no countdown
        // outlives the rebind to a row without a date.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void respostaSemJsonFechaOProgresso() {
        Apoio.espera(() -> Apoio.lotesReservados(tela).size() == 6);
        String endereco = Config.sURL_LOTES_BLOQ;
        try {
            // The refresh is pointed at a PNG, a reply that is not JSON, and the static address is
            // restored in finally.
            Config.sURL_LOTES_BLOQ = Apoio.SERVIDOR.getEndereco() + "fotos/lote1_frente.png";
            tela.findViewById(R.id.imgAtualizar).performClick();
            Apoio.esperaProgressoFechar();
        } finally {
            Config.sURL_LOTES_BLOQ = endereco;
        }
    }

    @Test
    public void atualizarRecarregaEMapaAbreAsQuadras() throws Exception {
        Apoio.espera(() -> Apoio.lotesReservados(tela).size() == 6);
        new OkHttpClient().newCall(new Request.Builder().url(Apoio.SERVIDOR.getEndereco() + "request_reserva.php")
                .post(new FormBody.Builder().add("id_empreendimento", "1").add("id_lote", "1").build())
                .build()).execute().close();
        tela.findViewById(R.id.imgAtualizar).performClick();
        Apoio.espera(() -> Apoio.lotesReservados(tela).size() == 7);
        // The new lot counts down from 48 h, so seconds after the reservation it starts with 47:5.
        assertTrue(Apoio.lotesReservados(tela).get("001 01").startsWith("47:5"));

        tela.findViewById(R.id.imgMapa).performClick();
        // peek leaves the intent for Apoio.abre, which takes it and fails unless it names
        // QuadraLotesActivity.
        Intent intent = shadowOf(tela).peekNextStartedActivity();
        assertEquals("Ana Souza", intent.getStringExtra("nome"));
        assertEquals(1, intent.getIntExtra("id_corretor", 0));
        Apoio.abre(tela, QuadraLotesActivity.class);
    }

    @Test
    public void voltarPerguntaSeSaiCancelarFicaESairFechaOApp() {
        // The lots grid must ask the same exit question on back as this screen does.
        Activity grade = Robolectric.buildActivity(QuadraLotesActivity.class,
                Apoio.corretor(QuadraLotesActivity.class)).setup().get();
        grade.onBackPressed();
        assertEquals("Deseja sair do App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        tela.onBackPressed();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja sair do App?", shadowOf(pergunta).getMessage());
        // The negative button means stay, so the activity must not be finishing.
        pergunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tela.isFinishing());

        tela.onBackPressed();
        SecurityManager antes = System.getSecurityManager();
        // The SecurityManager turns System.exit into a SecurityException so the test JVM keeps
        // running. checkPermission is overridden as empty so that installing the manager, and the
        // other checks, are not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permissao) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("Sair não encerrou o processo");
        } catch (SecurityException e) {
            // Sair must exit with status 0.
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(antes);
        }
        // isFinishing is true even though exit threw, so finish ran before the exit call.
        assertTrue(tela.isFinishing());
    }
}
